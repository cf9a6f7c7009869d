/*
 * Robolectric tests of the activity's ad paths: the bottom banner, the self-promoted interstitial,
 * the coin video and the exit dialog. Each test starts a Host over a folder of served files and
 * launches MainActivity through it. It then makes the calls Unity would make and runs the main
 * looper with Host.settle. Results are checked through messages logged under the Unity tag, shown
 * dialogs, toasts or started intents. Each test stops its server at the end, so the next test gets
 * a fresh port.
 */
package com.dratavik.ma_explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void bannerShowsAndHides() throws Exception {
        Host host = new Host().serve(new File("stubs/server"));
        MainActivity activity = host.launch().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is expected to be the last child added to the content frame.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner instanceof AdView);
        activity.hideBanner();
        // A condition that is never true makes settle simply run the looper for the full 50 ms, so
        // that posted visibility changes take effect.
        Host.settle(() -> false, 50);
        assertEquals(View.GONE, banner.getVisibility());
        activity.showBanner();
        Host.settle(() -> false, 50);
        assertEquals(View.VISIBLE, banner.getVisibility());
        host.stop();
    }

    @Test
    public void readyAdIsTheSelfAdOnlyWhenItsImageIsCached() throws Exception {
        // An empty temporary folder answers 404 to every request, so no settings and no
        // promoted-app image ever arrive.
        Host empty = new Host().serve(Files.createTempDirectory("server").toFile());
        MainActivity first = empty.launch().get();
        first.unityNotifyImReady();
        first.unityNotifyImReady();
        Host.settle(() -> false, 100);
        // With no cached self-ad image, the ready notice falls back to a Chartboost interstitial,
        // the default network, and sends no InsertAD message.
        assertTrue(Host.logged("Chartboost", "showInterstitial"));
        assertTrue(Host.unityMessages().stream().noneMatch(m -> m.startsWith("InsertAD")));
        empty.stop();

        Host host = new Host().serve(new File("stubs/server"));
        MainActivity activity = host.launch().get();
        // Waits up to ten seconds for the promoted app's image to be cached before the game
        // reports it is ready.
        assertTrue(Host.settle(() -> activity.unityGetInsertAdImagePath() != null, 10000));
        activity.unityNotifyImReady();
        Host.settle(() -> false, 100);
        // Messages read as object, method and text; the trailing space means the text part is
        // empty.
        assertTrue(Host.unityMessages().contains("InsertAD ShowMyselfInsertAd "));

        activity.unityAskAndroidShowSelfAD();
        Host.settle(() -> false, 100);
        Dialog selfAd = ShadowDialog.getLatestDialog();
        assertTrue(selfAd.isShowing());
        ((ViewGroup) selfAd.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0).performClick();
        Host.settle(() -> false, 100);
        // The tap must open the promoted app's store page and close the dialog.
        assertEquals(Uri.parse("market://details?id=com.example.jungle_explore"),
                shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(!selfAd.isShowing());
        host.stop();
    }

    @Test
    public void coinVideoPaysOnceThenNoneIsReady() throws Exception {
        Host host = new Host().serve(new File("stubs/server"));
        ActivityController<MainActivity> controller = host.launch();
        MainActivity activity = controller.get();
        activity.unityGetFreeCoins();
        Host.settle(() -> false, 100);
        // The video pays 500 coins and announces it twice: once to Unity and once with a single
        // toast.
        assertTrue(Host.unityMessages().contains("VideoAD androidNotifyPlayVideoSucess coin:500"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("You have got 500 coins!", ShadowToast.getTextOfLatestToast());

        activity.unityGetFreeCoins();
        Host.settle(() -> false, 100);
        // A second request right away finds no video ready.
        assertEquals("No video ad available", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming the activity makes a video ready again, so this call pays a second
        // time; the count below includes the payment from the first request.
        controller.pause().resume();
        activity.unitShowUnityAD(MainActivity.PLAY_VIDEO_FOR_COINS);
        Host.settle(() -> false, 100);
        assertEquals(2, Host.unityMessages().stream().filter(m -> m.endsWith("coin:500")).count());
        host.stop();
    }

    @Test
    public void exitDialogOpensOnceAtATime() throws Exception {
        Host host = new Host().serve(new File("stubs/server"));
        MainActivity activity = host.launch().get();
        // Two back requests in a row must still open only one dialog.
        activity.unityAskBack();
        activity.unityAskBack();
        Host.settle(() -> false, 100);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button closes the dialog without leaving, so another back request opens a
        // second dialog; the positive button finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        activity.unityAskBack();
        Host.settle(() -> false, 100);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(() -> false, 50);
        assertTrue(activity.isFinishing());
        host.stop();
    }
}
