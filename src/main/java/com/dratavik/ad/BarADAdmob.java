/*
 * Shows one AdMob banner at the bottom centre of the activity, laid over its existing content, and
 * passes visibility and lifecycle calls on to that AdView.
 */
package com.dratavik.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/** The banner from AdMob, over the bottom of the activity's content. */
public class BarADAdmob implements IBarAD {
	/**
	 * Set only by initBanner, and every other method reads it, so initBanner has to run before any
	 * of them.
	 */
	private AdView mAdView;

	@Override
	public void initBanner(Activity activity) {
		mAdView = new AdView(activity);
		activity.addContentView(mAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mAdView.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void showBanner(Activity activity) {
		mAdView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideBanner(Activity activity) {
		// GONE rather than INVISIBLE, so the hidden banner also gives up its layout space.
		mAdView.setVisibility(View.GONE);
	}

	@Override
	public void resume() {
		mAdView.resume();
	}

	@Override
	public void pause() {
		mAdView.pause();
	}

	@Override
	public void destroy() {
		mAdView.destroy();
	}
}
