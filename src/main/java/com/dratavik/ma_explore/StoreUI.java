/*
 * Lists the store products in a dialog and starts a Billing purchase for the row tapped. Nothing
 * is granted here.
 */
package com.dratavik.ma_explore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dratavik.ma_explore.billing.Billing;

/** The store: the six products with what each grants; a tap buys that product. */
public class StoreUI {
	/**
	 * Parallel to GRANTS: row i shows GRANTS[i] and buys SKUS[i], so both arrays must keep the
	 * same length and order.
	 */
	static final String[] SKUS = { Billing.SKU_COIN, Billing.SKU_COINS, Billing.SKU_BULLET, Billing.SKU_BULLETS,
			Billing.SKU_DIAMOND, Billing.SKU_DIAMONDS };
	static final String[] GRANTS = { "15000 coins", "200000 coins", "100 bullets", "1000 bullets", "10 diamonds",
			"100 diamonds" };

	private final Activity mActivity;
	private final Billing mBilling;

	public StoreUI(Activity activity, Billing billing) {
		mActivity = activity;
		mBilling = billing;
	}

	public void showStore() {
		new AlertDialog.Builder(mActivity).setTitle("Store")
				.setItems(GRANTS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mBilling.buyProduct(SKUS[which]);
					}
				})
				.setNegativeButton("Close", null).show();
	}
}
