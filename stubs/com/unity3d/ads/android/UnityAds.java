package com.unity3d.ads.android;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity Ads service. init fetches one video; show plays it to the end, unskipped,
 * and uses it up; the next one is fetched when the game's activity changes (changeActivity).
 */
public class UnityAds {
    private static final String TAG = "UnityAds";
    private static IUnityAdsListener sListener;
    private static boolean sVideoReady;

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        sListener = listener;
        fetch();
    }

    public static void changeActivity(Activity activity) {
        if (!sVideoReady) {
            fetch();
        }
    }

    private static void fetch() {
        sVideoReady = true;
        sListener.onFetchCompleted();
    }

    public static boolean canShow() {
        return sVideoReady;
    }

    public static boolean canShowAds() {
        return sVideoReady;
    }

    public static boolean show() {
        if (!sVideoReady) {
            return false;
        }
        sVideoReady = false;
        Log.i(TAG, "show video");
        // These callbacks all fire before show returns, whereas Unity Ads sends them as the video
        // plays.
        sListener.onShow();
        sListener.onVideoStarted();
        sListener.onVideoCompleted("rewardedVideo", false);
        sListener.onHide();
        return true;
    }
}
