/*
 * Holds one global debug switch that is mutable and starts out false.
 */
package com.example.baowu;

/**
 * 调试标志
 */
public class L {
	public static boolean isDebug = false;
}
