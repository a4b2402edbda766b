/*
 * Log helpers that write messages at four levels under one fixed tag; the capitalized methods
 * forward to the lower-case ones.
 */
package apps.utils;

import android.util.Log;

/**
 * 自定义的Log标签，方便定位log
 */
public class HTagUtils {
    /**
     * Constant false, so every call logs nothing. Setting it to true enables all eight methods,
     * and msg + "" then prints a null msg as the text null.
     */
    private static final boolean isShowLog = false;
    private final static String TAG = "H_TAG";

    public static void i(String msg) {
        if (isShowLog) {
            Log.i(TAG, msg + "");
        }
    }

    public static void d(String msg) {
        if (isShowLog) {
            Log.d(TAG, msg + "");
        }
    }

    public static void w(String msg) {
        if (isShowLog) {
            Log.w(TAG, msg + "");
        }
    }

    public static void e(String msg) {
        if (isShowLog) {
            Log.e(TAG, msg + "");
        }
    }

    public static void I(String msg) {
        i(msg);
    }

    public static void D(String msg) {
        d(msg);
    }

    public static void W(String msg) {
        w(msg);
    }

    public static void E(String msg) {
        e(msg);
    }
}
