/*
 * Robolectric tests of in-app purchases against BillingServiceStandIn, which never takes payment.
 * One test checks that choosing a store item starts a purchase intent and shows a wait dialog, and
 * that a cancelled result removes the dialog without paying. The other checks that a purchase
 * whose signature cannot verify is refused twice: when it is found as already owned at start-up,
 * and when it comes back as a purchase result.
 */
package com.dratavik.ma_explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Purchase JSON for the coin product with token t1. The signature paired with it is not made
     * with any key, so it cannot pass verification.
     */
    static final String FORGED = "{\"productId\":\"coin\",\"developerPayload\":\"coin\",\"purchaseToken\":\"t1\"}";

    /**
     * A payment counts as made once any Unity message starts with payListener notifyPaySuccess.
     */
    private static boolean paid() {
        return Host.unityMessages().stream().anyMatch(m -> m.startsWith("payListener notifyPaySuccess"));
    }

    /**
     * The wait screen is any ProgressDialog that was shown and is still showing.
     */
    private static boolean waitScreenShowing() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void storeTapStartsAPurchaseThatEndsUnpaid() throws Exception {
        Host host = new Host().serve(new File("stubs/server"));
        MainActivity activity = host.launch().get();
        activity.unityShowBuyUI();
        Host.settle(() -> false, 100);
        ShadowAlertDialog store = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The store list holds six entries, and index 4 is the 10 diamonds pack.
        assertEquals(6, store.getItems().length);
        assertEquals("10 diamonds", store.getItems()[4].toString());
        store.clickOnItem(4);
        Host.settle(() -> false, 100);
        // The purchase is launched through an IntentSender, which is how the PendingIntent from
        // getBuyIntent gets started.
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
        assertTrue(waitScreenShowing());

        // The result comes back under request code 10001. A cancel with no data must close the
        // wait screen and pay nothing.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        Host.settle(() -> false, 100);
        assertFalse(waitScreenShowing());
        assertFalse(paid());
        host.stop();
    }

    @Test
    public void forgedPurchaseIsRefusedAtStartAndOnResult() throws Exception {
        Host host = new Host().serve(new File("stubs/server"));
        host.billing.addPurchase("coin", FORGED, "Zm9yZ2Vk");
        MainActivity activity = host.launch().get();
        Host.settle(() -> false, 300);
        assertFalse(paid());
        // The refused purchase is still owned, so refusing it must not consume it.
        assertEquals(1, host.billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());

        // Starts a purchase so that the result delivered below arrives as its answer.
        activity.mBilling.buyProduct("coin");
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", FORGED).putExtra("INAPP_DATA_SIGNATURE", "Zm9yZ2Vk");
        activity.onActivityResult(10001, Activity.RESULT_OK, result);
        Host.settle(() -> false, 300);
        assertFalse(paid());
        assertFalse(waitScreenShowing());
        // The refusal is shown to the player in an alert that names the failed signature check.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Signature verification failed"));
        host.stop();
    }
}
