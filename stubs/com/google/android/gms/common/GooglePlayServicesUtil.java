package com.google.android.gms.common;

import android.content.Context;

/** Stand-in for Google Play services' availability check: always available (0, SUCCESS). */
public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        // Ignores context; no installed package is checked.
        return 0;
    }
}
