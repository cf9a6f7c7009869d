/*
 * Wraps an IabHelper for a Unity game: onCreate sets up billing and queries owned items,
 * buyProduct starts a purchase, and the host activity must pass the purchase screen's result to
 * onActivityResult so the helper can finish it. Purchases that pass the payload check, whether
 * found in the inventory or just bought, are consumed. The consume listener maps each SKU to an
 * item type and amount, which it sends to the Unity object payListener. A single wait dialog
 * covers a running purchase and is dismissed on the failure, inventory and consume paths.
 * onDestroy disposes the helper and nulls it, and every callback checks for that before acting.
 */
package com.dratavik.ma_explore.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class Billing {
	
	static final String TAG = "Billing";
	/**
	 * The same code passed to launchPurchaseFlow must come back through onActivityResult, or
	 * handleActivityResult will not recognise the result as this purchase.
	 */
	static final int RC_REQUEST = 10001; // 请求码。google in-app billing 发起购买的时候需要这个码

	/**
	 * Null before onCreate and after onDestroy; each listener returns early when it is null, so
	 * results that arrive after disposal are ignored.
	 */
	IabHelper mHelper;
	
    /**
     * Each SKU here has to appear in four places to be sold and granted: the inventory query list,
     * the inventory consume checks, the purchase consume check and the consume listener's mapping.
     */
    public static final String SKU_COIN = "coin";
    
    public static final String SKU_DIAMOND = "diamond";
    
    public static final String SKU_BULLET = "bullet";
    
    public static final String SKU_COINS = "coins";
    
    public static final String SKU_DIAMONDS = "diamonds";
    
    public static final String SKU_BULLETS = "bullets";
	
	//test product
	public static final String SKU_TEST = "android.test.purchased";
	
	/**
	 * Hosts the purchase flow and the wait and alert dialogs; it is set only in onCreate.
	 */
	private Activity mActivity;
	
	public Billing() {
		
	}
	
	/**
	 * Must run before buyProduct. Setup is asynchronous, and on success the inventory query starts
	 * from the setup callback, so leftover purchases are consumed and granted without any user
	 * action.
	 */
	public void onCreate(Activity activity) {
		mActivity = activity;
		
		String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0440QZngtenYWy2YY0IJwT8gRwc3QD5OZ5tnlTF6BLUmKPXZrsJ7unWuFuwM8eSmlGclk3wUEeKXtTmaZ6i2+m6HnNR3py/t50jh3me0H8PTSLRdGJl8OiJLv4xRi7P0EZoJmuZKraqFeSGEXpwC+YD60MO7F2QgS+Z5yVeOidd+Dv5w8iXI74K4LTEQc+tMgkQeHF8YzXTCWmZZyjk7cKjhjamPQMoCqIe/tH88Jc7AXgqAPue4GW8p5QoZ3IEuROk9wymOy2sBEOVOgFzI1JbInpVa+Ij4tN+SB0VlrgzTzemA9dOyNQv+Hg4DjbHRUh2LC1ED8GRDon+hxikm0QIDAQAB";

		try {
			mHelper = new IabHelper(activity, base64EncodedPublicKey);
			mHelper.enableDebugLogging(false);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished.");

					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						Log.e(TAG, "Problem setting up in-app billing: " + result);
						return;
					}

					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null)
						return;

					// IAB is fully set up. Now, let's get an inventory of stuff we own.
					Log.d(TAG, "Setup successful. Querying inventory.");
					// Extra SKUs whose details are requested along with the owned purchases.
					ArrayList<String> additionalSkuList = new ArrayList<String>();
		            additionalSkuList.add(SKU_COIN);
		            additionalSkuList.add(SKU_COINS);
		            additionalSkuList.add(SKU_BULLET);
		            additionalSkuList.add(SKU_DIAMOND);
		            additionalSkuList.add(SKU_BULLETS);
		            additionalSkuList.add(SKU_DIAMONDS);
					mHelper.queryInventoryAsync(true,additionalSkuList,mGotInventoryListener);
				}
			});
		} catch (Exception exception) {
		}
	}

	// Listener that's called when we finish querying the items and subscriptions we
	// own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Consumes any owned consumable that is still in the inventory, for example one whose
		// earlier consume did not succeed, so the consume listener grants it now.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			/*
			 * Check for items we own and consume each one whose developer payload passes verifyDeveloperPayload().
			 */

			Purchase coinPurchase = inventory.getPurchase(SKU_COIN);

			if (coinPurchase != null && verifyDeveloperPayload(coinPurchase)) {
				Log.d(TAG, "We have coin. Consuming it.");
				mHelper.consumeAsync(inventory.getPurchase(SKU_COIN), mConsumeFinishedListener);
			}
			
			Purchase coinsPurchase = inventory.getPurchase(SKU_COINS);

			if (coinsPurchase != null && verifyDeveloperPayload(coinsPurchase)) {
				Log.d(TAG, "We have coins. Consuming it.");
				mHelper.consumeAsync(inventory.getPurchase(SKU_COINS), mConsumeFinishedListener);
			}
			
			Purchase testPurchase = inventory.getPurchase(SKU_TEST);

			if (testPurchase != null && verifyDeveloperPayload(testPurchase)) {
				Log.d(TAG, "We have coins. Consuming it.");
				mHelper.consumeAsync(inventory.getPurchase(SKU_TEST), mConsumeFinishedListener);
			}
			
			Purchase diamondPurchase = inventory.getPurchase(SKU_DIAMOND);

			if (diamondPurchase != null && verifyDeveloperPayload(diamondPurchase)) {
				Log.d(TAG, "We have diamond. Consuming it.");
				mHelper.consumeAsync(inventory.getPurchase(SKU_DIAMOND), mConsumeFinishedListener);
			}
			
			Purchase diamondsPurchase = inventory.getPurchase(SKU_DIAMONDS);

			if (diamondsPurchase != null && verifyDeveloperPayload(diamondsPurchase)) {
				Log.d(TAG, "We have diamonds. Consuming it.");
				mHelper.consumeAsync(inventory.getPurchase(SKU_DIAMONDS), mConsumeFinishedListener);
			}
			
			Purchase bulletPurchase = inventory.getPurchase(SKU_BULLET);

			if (bulletPurchase != null && verifyDeveloperPayload(bulletPurchase)) {
				Log.d(TAG, "We have bullet. Consuming it.");
				mHelper.consumeAsync(inventory.getPurchase(SKU_BULLET), mConsumeFinishedListener);
			}
			
			Purchase bulletsPurchase = inventory.getPurchase(SKU_BULLETS);

			if (bulletsPurchase != null && verifyDeveloperPayload(bulletsPurchase)) {
				Log.d(TAG, "We have bullets. Consuming it.");
				mHelper.consumeAsync(inventory.getPurchase(SKU_BULLETS), mConsumeFinishedListener);
			}
			// Runs right after the consumes above are started, not when they finish; the consume
			// listener calls setWaitScreen(false) again, which does nothing when no dialog is
			// showing.
			setWaitScreen(false);
			
		}
	};

	/**
	 * Shows the wait dialog, then starts the purchase with the SKU itself passed as the developer
	 * payload; the result comes back through onActivityResult and mPurchaseFinishedListener.
	 */
	public void buyProduct(String pid) {
		setWaitScreen(true);
		try {
			mHelper.launchPurchaseFlow(mActivity, pid, RC_REQUEST, mPurchaseFinishedListener, pid);
		} catch (Exception exception) {
			
		}
	}

	/**
	 * Returns true only when the helper recognised and handled the result; false tells the host
	 * activity to handle it itself, and is also returned before onCreate or after onDestroy.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (mHelper == null) {
			return false;
		} else {
			try {
				// Pass on the activity result to the helper for handling
				if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
					return false;
				}
			} catch (Exception exception) {
				return false;
			}
			return true;
		}
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) {
				return;
			}

			// Both early returns dismiss the wait dialog here because no consume follows to
			// dismiss it.
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				setWaitScreen(false);
				return;
			} else if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				setWaitScreen(false);
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// Only these SKUs are consumed, and so only these reach the consume listener, which
			// reports the grant.
			if (purchase.getSku().equals(SKU_COIN) || purchase.getSku().equals(SKU_COINS) || purchase.getSku().equals(SKU_BULLET) || purchase.getSku().equals(SKU_DIAMOND) || purchase.getSku().equals(SKU_BULLETS) || purchase.getSku().equals(SKU_DIAMONDS) || purchase.getSku().equals(SKU_TEST)) {
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}

		}
	};

	/**
	 * Logs the payload and returns true for every purchase.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		Log.i(TAG, " payload : " + payload);
		/*
		 * TODO: verify that the developer payload of the purchase is correct. It will be the same one that was sent when initiating the purchase.
		 */

		return true;
	}
    
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				return;
			}
			
			// On a failed consume nothing is granted; the purchase stays owned and is consumed
			// again on the next inventory query.
			if (result.isSuccess() && purchase != null) {
				// successfully consumed, so tell the game which item and how many to grant
				String payType = null;
				int orderTbeanWorth = 0;
				// This check is a separate if, so SKU_COIN and SKU_TEST then pass through the
				// chain below unmatched and keep coin 15000, while SKU_COINS skips this check and
				// gets coin 200000.
				if (purchase.getSku().equals(Billing.SKU_COIN) || purchase.getSku().equals(Billing.SKU_TEST)) {
					payType = "coin";
					orderTbeanWorth = 15000;
				}
				
				if (purchase.getSku().equals(Billing.SKU_COINS)) {
					payType = "coin";
					orderTbeanWorth = 200000;
				} else if (purchase.getSku().equals(Billing.SKU_BULLET)) {
					payType = "bullet";
					orderTbeanWorth = 100;
				}else if (purchase.getSku().equals(Billing.SKU_BULLETS)) {
					payType = "bullet";
					orderTbeanWorth = 1000;
				} else if (purchase.getSku().equals(Billing.SKU_DIAMOND)) {
					payType = "diamond";
					orderTbeanWorth = 10;
				}  else if (purchase.getSku().equals(Billing.SKU_DIAMONDS)) {
					payType = "diamond";
					orderTbeanWorth = 100;
				}

				// An unmapped SKU leaves payType null and sends nothing; otherwise type and amount
				// are joined by a colon, e.g. SKU_BULLETS gives "bullet:1000", for payListener's
				// notifyPaySuccess.
				if (payType != null) {
					String info = payType + ":" + String.valueOf(orderTbeanWorth);
					UnityPlayer.UnitySendMessage("payListener", "notifyPaySuccess", info);
				}
			} else {
				complain("Error while consuming: " + result);
			}
			setWaitScreen(false);
			Log.d(TAG, "End consumption flow.");
		}
	};
	
	/**
	 * Nulling the helper makes any pending callbacks exit early; buying again needs a new
	 * onCreate.
	 */
	public void onDestroy() {
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	private ProgressDialog mWaitDialog;

	/**
	 * Keeps at most one dialog: asking to show while one exists, or to dismiss when none exists,
	 * does nothing.
	 */
	void setWaitScreen(boolean set) {
		if (set && mWaitDialog == null) {
			mWaitDialog = ProgressDialog.show(mActivity, null, "Please wait...", true);
		} else if (!set && mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	void complain(String message) {
		alert("Error: " + message);
	}

	/**
	 * Logs the message as an error and shows an alert whose OK button only closes it.
	 */
	void alert(String message) {
		Log.e(TAG, message);
		new AlertDialog.Builder(mActivity).setMessage(message).setNeutralButton("OK", null).show();
	}
}
