/*
 * Only logs and returns true, whereas AppBrain actually shows an ad.
 */
package com.appbrain;

import android.content.Context;
import android.util.Log;

/** Stand-in for the AppBrain ad service: an interstitial is only logged. */
public class AppBrain {
    private static final AdService ADS = new AdService();

    public static AdService getAds() {
        return ADS;
    }

    public static class AdService {
        public boolean showInterstitial(Context context) {
            Log.i("AppBrain", "showInterstitial");
            return true;
        }
    }
}
