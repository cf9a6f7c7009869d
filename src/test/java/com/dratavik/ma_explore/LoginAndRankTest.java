/*
 * Tests of the daily login reward, the fallback when a time server fails, leaderboard submission
 * and small utility calls. A reward is counted only as an exact LoginReward notifyReward 5 message
 * sent to Unity. The leaderboard test reads the private mLeaderboardScores list by reflection, so
 * renaming that field breaks the test.
 */
package com.dratavik.ma_explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginAndRankTest {
    private static long rewards() {
        return Host.unityMessages().stream().filter(m -> m.equals("LoginReward notifyReward 5")).count();
    }

    @Test
    public void dailyRewardComesOncePerDay() throws Exception {
        Host host = new Host().serve(new File("stubs/server"));
        ActivityController<MainActivity> controller = host.launch();
        // Start-up alone should grant exactly one reward within five seconds.
        assertTrue(Host.settle(() -> rewards() == 1, 5000));
        // Once the game acknowledges the reward, a pause and resume on the same day must not grant
        // another; the one-second settle gives any second grant time to appear.
        controller.get().UnityNotifyReceivedAward();
        controller.pause().resume();
        Host.settle(() -> false, 1000);
        assertEquals(1, rewards());
        host.stop();
    }

    @Test
    public void whenTheFirstTimeServerFailsTheRetryStillChecks() throws Exception {
        Host host = new Host().serve(new File("stubs/server"));
        // Only the Google URL is replaced after serve, with port 1, where nothing listens, so that
        // fetch fails and the reward must still arrive.
        MainActivity.TIME_URL_GOOGLE = "http://127.0.0.1:1/";
        host.launch();
        assertTrue(Host.settle(() -> rewards() == 1, 5000));
        // The failure is logged under StatService along with the URL that failed.
        assertTrue(Host.logged("StatService", "NetTimeTask fail: http://127.0.0.1:1/"));
        host.stop();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void scoreSentSignedOutOnlySignsInThenLands() throws Exception {
        Host host = new Host().serve(new File("stubs/server"));
        MainActivity activity = host.launch().get();
        Field scores = MainActivity.class.getDeclaredField("mLeaderboardScores");
        scores.setAccessible(true);
        activity.unityUpdateRank(50);
        activity.unityShowRank();
        Host.settle(() -> false, 100);
        // While signed out, the first score only starts sign-in and is not recorded.
        assertTrue(((List<LeaderboardScore>) scores.get(activity)).isEmpty());

        activity.unityUpdateRank(70);
        activity.unityShowRank();
        Host.settle(() -> false, 100);
        List<LeaderboardScore> ranked = (List<LeaderboardScore>) scores.get(activity);
        // After sign-in, the next score lands in the list with its raw value and the
        // leaderboard_score id.
        assertEquals(1, ranked.size());
        assertEquals(70, ranked.get(0).getRawScore());
        assertEquals("leaderboard_score", ranked.get(0).getLeaderboardId());
        host.stop();
    }

    @Test
    public void smallCallsReachStatsAndTheStore() throws Exception {
        Host host = new Host().serve(new File("stubs/server"));
        MainActivity activity = host.launch().get();
        activity.updatePassedLevel(3);
        activity.unityShareMe();
        Host.settle(() -> false, 100);
        // logged matches a substring, so the count that the StatService stub appends after the
        // label is not checked.
        assertTrue(Host.logged("StatService", "onEvent pass_level 3 : com.kuyou.desert_explore"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a share intent whose text ends with the game's store link.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("details?id=com.kuyou.desert_explore"));
        // The locale and the version number are expected to be en-US and 1 under this Robolectric
        // setup.
        assertEquals("en-US", activity.getLocaleLanguage());
        assertEquals(1, activity.getVersionNumber());
        host.stop();
    }
}
