/*
 * Thin wrappers over android.util.Log at the info, warning and error levels. String.valueOf turns
 * a null message into the text "null" before it reaches Log.
 */
package ru.jalnezo.simedpatientcommon;

import android.util.Log;

public class SLogger {

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
