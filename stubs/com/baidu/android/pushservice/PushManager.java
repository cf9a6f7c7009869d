/*
 * startWork here only logs, unlike Baidu push, which starts the push service.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

/** Stand-in for Baidu push: starting the push work is only logged. */
public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i("PushManager", "startWork " + loginType + " " + apiKey);
    }
}
