/*
 * The banner calls an activity makes: initBanner once, then show, hide and the lifecycle
 * forwarding.
 */
package com.dratavik.ad;

import android.app.Activity;

/** A banner ad at the bottom of the game's screen. */
public interface IBarAD {
	void initBanner(Activity activity);
	void showBanner(Activity activity);
	void hideBanner(Activity activity);
	void resume();
	void pause();
	void destroy();
}
