/*
 * Tests of the remote settings and the promoted-app list fetched from Host's server. They check
 * that the values reach the game's getters and that the first promoted app opens its store page
 * and fills the hot-apps dialog. They also check that a truncated settings file keeps the defaults
 * and that installing a promoted app grants its reward only once.
 */
package com.dratavik.ma_explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavik.ad.PushAppAppManager;
import com.dratavik.remote.RemoteSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RemoteAndAppPushTest {
    @Before
    public void defaults() {
        // The settings object is a static shared by every test, so without this reset, values
        // fetched by an earlier test would leak into badSettingsFileKeepsTheDefaults.
        PushAppAppManager.sRemoteSettings = new RemoteSettings();
    }

    @Test
    public void settingsAndPromotedAppsReachTheGame() throws Exception {
        Host host = new Host().serve(new File("stubs/server"));
        MainActivity activity = host.launch().get();
        // Polls until the served settings give 50 and both image paths are set.
        assertTrue(Host.settle(() -> activity.unityAdPercent() == 50 && activity.unityGetHotAppIconPath() != null
                && activity.unityGetInsertAdImagePath() != null, 10000));
        assertTrue(activity.unityAlwaysShowBarAD());
        assertFalse(activity.unityIsChrist());

        activity.unityOnMyOneHotApp();
        Host.settle(() -> false, 100);
        assertEquals(Uri.parse("market://details?id=com.example.jungle_explore"),
                shadowOf(activity).getNextStartedActivity().getData());

        activity.unityShowHotApps();
        Host.settle(() -> false, 100);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The first row's text is the promoted app's title.
        assertEquals("Jungle Explore", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        host.stop();
    }

    @Test
    public void badSettingsFileKeepsTheDefaults() throws Exception {
        File dir = Files.createTempDirectory("server").toFile();
        // This JSON is cut off, so parsing fails and every default must survive: the percent stays
        // 0 and the network stays chartboost.
        Files.write(new File(dir, "com.kuyou.desert_explore.json").toPath(), "[{\"unityad_percent\": ".getBytes());
        Host host = new Host().serve(dir);
        MainActivity activity = host.launch().get();
        // One second gives the fetch and the failed parse time to finish.
        Host.settle(() -> false, 1000);
        assertEquals(0, activity.unityAdPercent());
        assertEquals("chartboost", PushAppAppManager.sRemoteSettings.remaining);
        host.stop();
    }

    @Test
    public void installingAPromotedAppGrantsItsRewardOnce() throws Exception {
        Host host = new Host().serve(new File("stubs/server"));
        MainActivity activity = host.launch().get();
        // Waits until the promoted list is loaded, so that the added package can be matched
        // against it.
        Host.settle(() -> activity.getAppPushMain().GetMyfirstAppInList() != null, 10000);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.jungle_explore")));
        // The reward is announced as type:amount, here 30 diamonds.
        assertTrue(Host.settle(() -> Host.unityMessages().contains("payListener notifyRewardInstallSuccess diamond:30"), 2000));

        activity.unityNotifyReceivedInstallRewardSuccess("diamond:30");
        // idleFor moves the looper clock six seconds ahead so that delayed work runs. After that,
        // the stored diamond count must be 0 and no second notice may have been sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, activity.getSharedPreferences("install_reward", 0).getInt("diamond", -1));
        assertEquals(1, Host.unityMessages().stream().filter(m -> m.contains("notifyRewardInstallSuccess")).count());
        host.stop();
    }
}
