/*
 * Test harness shared by the start example and the tests. serve starts an HTTP server over a
 * folder on a free local port and repoints the app's static settings and time URLs at it, so it
 * must run before launch. launch binds the billing service and brings MainActivity to the resumed
 * state. settle runs the main looper in real time. unityMessages and logged read Robolectric's
 * captured log, which is how messages to Unity and calls into the stubbed services are observed.
 */
package com.dratavik.ma_explore;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.dratavik.remote.RemoteGetter;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part in the start example and the tests: the phone, the servers and the engine's ears. */
class Host {
    HttpServer server;
    /**
     * Each Host makes its own instance, so every test starts with no owned purchases.
     */
    final BillingServiceStandIn billing = new BillingServiceStandIn(RuntimeEnvironment.getApplication());

    /** Serves dir's files on 127.0.0.1 (every answer carries a Date header) and points the app at it. */
    Host serve(final File dir) throws Exception {
        // Port 0 lets the system pick a free port; the chosen port is read back below to build the
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The request path is resolved under dir, so a request for /x.json serves dir/x.json.
            File file = new File(dir, ex.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            boolean head = "HEAD".equals(ex.getRequestMethod());
            // A length of -1 makes HttpServer send no body. HEAD requests and empty bodies take
            // that path, so an empty existing file answers 200 with no body and a missing one
            // answers 404.
            ex.sendResponseHeaders(file.isFile() ? 200 : 404, head || body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(head ? new byte[0] : body);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        RemoteGetter.BASE_URL = url;
        // Both time URLs point at the server root, which answers 404 but still sends a Date
        // header.
        MainActivity.TIME_URL_BAIDU = url + "/";
        MainActivity.TIME_URL_GOOGLE = url + "/";
        return this;
    }

    /** Hands in the billing stand-in, then creates, starts and resumes MainActivity. */
    ActivityController<MainActivity> launch() {
        // This must run before setup, so that a bind to the com.android.vending
        // InAppBillingService component made during start-up receives this Host's billing
        // instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // 300 ms gives start-up's posted work and network callbacks time to run.
        settle(() -> false, 300);
        return controller;
    }

    /** Runs the main looper's work until done holds, or ms have passed. */
    static boolean settle(BooleanSupplier done, long ms) {
        // done is checked after each idle, at least once even when ms is 0. The 20 ms sleeps let
        // background threads post their work, so ms 100 gives about five rounds.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait and reports it as not done.
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Every message that reached Unity so far, as "object method text". */
    static List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * True when any log line under tag contains text as a substring.
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    void stop() {
        // server is null when serve was never called.
        if (server != null) {
            server.stop(0);
        }
    }
}
