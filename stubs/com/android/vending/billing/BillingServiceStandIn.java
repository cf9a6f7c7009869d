package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for Google Play's billing service, handed in as the bound service by the start example
 * and the tests. It answers unpaid: nothing is owned, and a buy opens a purchase screen that no one
 * pays on. Only a test's own addPurchase call adds an owned item; no key is made, so such a
 * purchase fails the app's signature check.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {
    private final Context mContext;
    private final ArrayList<String> mSkus = new ArrayList<String>();
    private final ArrayList<String> mData = new ArrayList<String>();
    private final ArrayList<String> mSignatures = new ArrayList<String>();

    public BillingServiceStandIn(Context context) {
        mContext = context;
    }

    /** For tests only: the player owns this purchase. */
    public void addPurchase(String sku, String purchaseData, String signature) {
        mSkus.add(sku);
        mData.add(purchaseData);
        mSignatures.add(signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Always answers 0 for any API version and type, where Play reports an unsupported version
        // with an error code.
        return 0;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mSkus));
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mData));
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(mSignatures));
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).contains("\"" + purchaseToken + "\"")) {
                mSkus.remove(i);
                mData.remove(i);
                mSignatures.remove(i);
                return 0;
            }
        }
        return 8; // item not owned
    }
}
