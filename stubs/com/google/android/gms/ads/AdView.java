package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/** Stand-in for AdMob's banner view: a solid placeholder bar with the word "Ad". */
public class AdView extends TextView {
    private static final String TAG = "AdView";

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
        setMinimumWidth(320);
        setMinimumHeight(50);
    }

    /**
     * Only logs; AdMob's AdView fetches an ad and needs its size and unit id set first.
     */
    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void destroy() {
        Log.i(TAG, "destroy");
    }
}
