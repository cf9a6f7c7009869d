/*
 * Each call only logs its arguments; Baidu's library sends them as statistics.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/** Stand-in for Baidu statistics: every call is logged under the tag "StatService". */
public class StatService {
    private static final String TAG = "StatService";

    public static void setOn(Context context, int exceptionAnalysisFlag) {
        Log.i(TAG, "setOn " + exceptionAnalysisFlag);
    }

    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, 1);
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
        Log.i(TAG, "onEvent " + eventId + " " + label + " " + count);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause");
    }
}
