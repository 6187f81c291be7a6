/*
 * Checks how the main activity reacts to the backend. A site lookup must be loaded into the web
 * view at launch and again from the home button, and a licence refusal must reveal the renewal
 * layout. Answers without a usable URL must load nothing. Each test puts its own server on the
 * proxy port, and the @After hook stops it. Waits alternate a sleep with an idle of the main
 * looper, so that work posted to the UI thread gets to run.
 */
package com.obnelia.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.obnelia.nm.view.ProgressWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CloudBackendTest {

    /**
     * This is read once at class load, and a missing property makes class initialization fail.
     */
    private static final int PORT = Integer.getInteger("http.proxyPort");
    private HttpServer server;
    private MainActivity1 activity;
    private ShadowWebView web;
    /**
     * Both are volatile because the server's handler thread writes them while the test thread
     * reads them.
     */
    private volatile String answer;
    private volatile int lookups;

    @After
    public void stopServer() {
        // server is still null here if a test threw before assigning it.
        server.stop(0);
    }

    private void launch() {
        activity = Robolectric.setupActivity(MainActivity1.class);
        // getView gives the inner android.webkit.WebView, which is the object Robolectric shadows.
        web = shadowOf((WebView) ((ProgressWebView) activity.findViewById(R.id.main_wv)).getView());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 100 rounds of 50 ms, about five seconds. A timeout returns
        // silently, so the assertions that follow report the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void siteLookupLoadsTheSiteAtStartAndOnHomeAndLicenceRefusalShowsRenewal() throws Exception {
        server = CloudServer.start(PORT);
        launch();
        View renewal = activity.findViewById(R.id.xufei_layout);
        // Both conditions are awaited because the site answer and the licence answer arrive
        // separately.
        await(() -> web.getLastLoadedUrl() != null && renewal.getVisibility() == View.VISIBLE);
        assertEquals("https://m.portal.example/", web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, renewal.getVisibility());

        // channel2 is opened first so that the web view has left the site, and the wait below then
        // needs b1_layout's lookup to load it again.
        activity.findViewById(R.id.channel2).performClick();
        activity.findViewById(R.id.b1_layout).performClick();
        await(() -> "https://m.portal.example/".equals(web.getLastLoadedUrl()));
        assertEquals("https://m.portal.example/", web.getLastLoadedUrl());
    }

    @Test
    public void noUrlEmptyAnswerOrErrorLoadsNothing() throws Exception {
        // A bare server replaces CloudServer so that each round can choose its own answer body.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer.getBytes();
            // A length of -1 tells the HTTP server to send no body, so the empty answer arrives
            // truly empty. "error" gets status 500 with a body.
            exchange.sendResponseHeaders(answer.equals("error") ? 500 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // The count goes up only after the reply is closed, so reaching the round's number
            // means the app already has its answer.
            lookups += exchange.getRequestURI().getPath().endsWith("/WebSite") ? 1 : 0;
        });
        server.start();
        // The three rounds answer with JSON that has no url, then an empty body, then a 500 error.
        String[] answers = {"{\"msg\": \"none\"}", "", "error"};
        for (int i = 0; i < answers.length; i++) {
            answer = answers[i];
            // The first round starts its lookup by launching, and later rounds start theirs with
            // the home button.
            if (i == 0) {
                launch();
            } else {
                activity.findViewById(R.id.b1_layout).performClick();
            }
            int asked = i + 1;
            await(() -> lookups >= asked);
            // The extra 200 ms and idle let the app finish handling the reply before the check
            // that no URL was loaded.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(web.getLastLoadedUrl());
        }
    }
}
