/*
 * Permission name constants, held as static strings in a nested permission class.
 */
package com.lanvobex.dzg;

public final class Manifest {
    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String JPUSH_MESSAGE = "com.example.dzg.permission.JPUSH_MESSAGE";
    }
}
