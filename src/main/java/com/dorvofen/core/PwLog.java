/*
 * Wraps android.util.Log behind a single static switch that is off until setShowLog(true) is
 * called. Each d, e, i, v and w method checks that switch before forwarding to the Log method of
 * the same name. The p methods ignore the switch and log at verbose level only when Config.DEBUG
 * is true.
 */
package com.dorvofen.core;

import android.util.Log;

/**
 * Helper to log out information when turned on with setShowLog.
 */
public final class PwLog {
    /**
     * Static and shared by every caller, so one setShowLog call turns logging on or off for the
     * whole process.
     */
    private static boolean mShowLog = false;

    public static void setShowLog(boolean showLog) {
        mShowLog = showLog;
    }

    /**
     * The three-argument forms hand the throwable to Log so its stack trace is printed with the
     * message.
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (mShowLog)
            Log.d(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        if (mShowLog)
            Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (mShowLog)
            Log.e(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        if (mShowLog)
            Log.e(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (mShowLog)
            Log.i(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        if (mShowLog)
            Log.i(tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (mShowLog)
            Log.v(tag, msg, tr);
    }

    public static void v(String tag, String msg) {
        if (mShowLog)
            Log.v(tag, msg);
    }

    /**
     * Because it checks Config.DEBUG, this method logs even after setShowLog(false) and stays
     * silent when DEBUG is false, whatever the switch says.
     */
    public static void p(String tag, String msg) {
        if (Config.DEBUG)
            Log.v(tag, msg);
    }

    public static void p(String tag, String msg, Throwable tr) {
        if (Config.DEBUG)
            Log.v(tag, msg, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (mShowLog)
            Log.w(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        if (mShowLog)
            Log.w(tag, msg);
    }

}
