package com.umeng.update;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Umeng update check: it finds no update. */
public class UmengUpdateAgent {
    private static boolean sOnlyWifi = true;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        sOnlyWifi = onlyWifi;
    }

    public static void update(Context context) {
        // The wifi setting is only logged; no network or server is checked.
        Log.i("UmengUpdateAgent", "update check (only wifi: " + sOnlyWifi + "): no update");
    }
}
