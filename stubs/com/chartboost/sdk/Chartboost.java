/*
 * Nothing is loaded or shown here. A static flag only records an open interstitial, whereas the
 * Chartboost SDK displays the ad.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Chartboost interstitial service: it logs what it shows, and an interstitial
 * stays open until it is closed or the back key is pressed.
 */
public class Chartboost {
    private static final String TAG = "Chartboost";
    private static boolean sShowing;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Log.i(TAG, "startWithAppId " + appId);
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        closeImpression();
    }

    public static void showInterstitial(String location) {
        sShowing = true;
        Log.i(TAG, "showInterstitial " + location);
    }

    public static boolean closeImpression() {
        boolean wasShowing = sShowing;
        sShowing = false;
        if (wasShowing) {
            Log.i(TAG, "closeImpression");
        }
        return wasShowing;
    }

    /** True when the back key closed an interstitial. */
    public static boolean onBackPressed() {
        return closeImpression();
    }
}
