/*
 * Callbacks that Iplat4mHelper fires for an app refused access and for one under maintenance.
 */
package com.renrirex.iplat4mlibrary.listener;

/**
 * 应用当前状态监听：未授权、检修中
 */
public interface AppCurStatusListener {

    void notifyNotAuth();

    void notifyOnServing();
}
