/*
 * The offers-wall calls an activity makes: lifecycle forwarding, the buy screen, and adding,
 * reading and consuming a balance by amount.
 */
package com.dratavik.ad;

import android.app.Activity;

/** An offers wall: the calls MainActivity makes on one. */
public interface IOffersWall {
	void onResume(Activity activity);
	void onPause(Activity activity);
	void onDestroy(Activity activity);
	void showBuyUI(Activity activity);
	void addReward(Activity activity, int amount);
	void getBalance(Activity activity);
	void consume(Activity activity, int amount);
}
