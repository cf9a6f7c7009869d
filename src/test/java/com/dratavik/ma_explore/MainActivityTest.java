/*
 * Checks that start-up tells Unity's tk2dCamera object the pay platform state 0 and that revive
 * does not leave the level, and that the activity can then be paused, stopped and destroyed.
 */
package com.dratavik.ma_explore;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void lifecycleTellsUnityTheGameIsBack() throws Exception {
        Host host = new Host().serve(new File("stubs/server"));
        ActivityController<MainActivity> controller = host.launch();
        assertTrue(Host.unityMessages().contains("tk2dCamera payPlatformStateListener 0"));
        assertTrue(Host.unityMessages().contains("tk2dCamera androidSetReviveNoLeaveLevel true"));
        controller.pause().stop().destroy();
        assertTrue(controller.get().isDestroyed());
        host.stop();
    }
}
