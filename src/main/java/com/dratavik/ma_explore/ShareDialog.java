/*
 * Opens the system share chooser with a plain-text Play Store link built from the running app's
 * package name.
 */
package com.dratavik.ma_explore;

import android.app.Activity;
import android.content.Intent;

public class ShareDialog {
	/** A share chooser with the game's store link. */
	public static void showShareDialog(Activity activity) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT,
				"https://play.google.com/store/apps/details?id=" + activity.getPackageName());
		activity.startActivity(Intent.createChooser(share, "Share"));
	}
}
