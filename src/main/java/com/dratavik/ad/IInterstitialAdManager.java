/*
 * Shows full-screen ads for an activity. Network interstitials go through AppBrain or Chartboost,
 * chosen anew from the shared remote settings on each call. There is also a self-ad dialog showing
 * an image at a path the main activity supplies. Chartboost is started by initInterstitialAd and
 * then receives the activity's start, stop, back and destroy events. The open self-ad dialog lives
 * in mSelfAd, and its dismiss listener clears that field, so at most one self ad is shown at a
 * time.
 */
package com.dratavik.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.appbrain.AppBrain;
import com.chartboost.sdk.Chartboost;
import com.dratavik.ma_explore.MainActivity;

/**
 * Full-screen ads: the interstitials of the network that the remote settings' "remaining" names
 * ("appbrain", else Chartboost), and the self ad, the first promoted app's cached image_prev.
 */
public class IInterstitialAdManager {
	static final String CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID";
	static final String CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE";
	/**
	 * Non-null only while the self-ad dialog is open: showSelfAd sets it, and the dialog's dismiss
	 * listener sets it back to null.
	 */
	private Dialog mSelfAd;

	/**
	 * Keeps nothing and starts nothing; Chartboost is started only in initInterstitialAd.
	 */
	public IInterstitialAdManager(Activity activity) {
	}

	public void initInterstitialAd(Activity activity) {
		Chartboost.startWithAppId(activity, CHARTBOOST_APP_ID, CHARTBOOST_APP_SIGNATURE);
	}

	public void onStart(Activity activity) {
		Chartboost.onStart(activity);
	}

	public void onStop(Activity activity) {
		Chartboost.onStop(activity);
	}

	/** Chartboost follows only start and stop; nothing to do on resume and pause. */
	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	/**
	 * Dismisses any open self ad before Chartboost is torn down, so the dialog does not outlive
	 * the activity.
	 */
	public void onDestroy(Activity activity) {
		hideInterstitialAd(activity);
		Chartboost.onDestroy(activity);
	}

	public void onBackPressed(Activity activity) {
		Chartboost.onBackPressed();
	}

	public void showInterstitialAd(Activity activity) {
		showRemainingInterstitialAd(activity);
	}

	public void showRemainingInterstitialAd(Activity activity) {
		// Read on every call, so once a later settings fetch lands, the next interstitial uses the
		// new choice. Any other value, null included, falls through to Chartboost.
		if ("appbrain".equals(PushAppAppManager.sRemoteSettings.remaining)) {
			AppBrain.getAds().showInterstitial(activity);
		} else {
			Chartboost.showInterstitial("Default");
		}
	}

	public void hideInterstitialAd(Activity activity) {
		if (mSelfAd != null) {
			mSelfAd.dismiss();
		}
		Chartboost.closeImpression();
	}

	/** Nothing when the image is not cached; a tap opens the app's store page. */
	public void showSelfAd(Activity activity) {
		final MainActivity main = (MainActivity) activity;
		String path = main.unityGetInsertAdImagePath();
		// A call while the dialog is already open is ignored, so repeated calls cannot stack
		// dialogs.
		if (path == null || mSelfAd != null) {
			return;
		}
		ImageView image = new ImageView(activity);
		image.setImageBitmap(BitmapFactory.decodeFile(path));
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main.unitySelfInsertAdClick(null);
				// Dismissing fires the dismiss listener, which clears mSelfAd so a later
				// showSelfAd can open a new one.
				hideInterstitialAd(main);
			}
		});
		mSelfAd = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mSelfAd.setContentView(image);
		mSelfAd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mSelfAd = null;
			}
		});
		mSelfAd.show();
	}
}

