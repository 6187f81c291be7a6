/*
 * Runs the app end to end against the local backend server and prints the visible view tree as
 * indented lines, one per view, with id names and TextView text. The server has to be up before
 * the activity is set up, because the lookups made at launch go to it.
 */
package com.obnelia.nm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnelia.nm.view.ProgressWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cloud.CloudServer;

/**
 * Starts the app in its host, Robolectric (not a test; README: mvn -q test -Dtest=AppStart):
 * the cloud backend's stand-in, then MainActivity1 under MyApplication as the manifest declares
 * them; the main looper runs for two seconds, then what the screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // http.proxyPort must be set, since a missing property makes Integer.getInteger return
        // null, and unboxing that into the int parameter throws NullPointerException.
        HttpServer cloud = CloudServer.start(Integer.getInteger("http.proxyPort"));
        MainActivity1 activity = Robolectric.setupActivity(MainActivity1.class);
        // Forty rounds of a 50 ms sleep followed by an idle of the main looper give background
        // replies about two seconds to post their results to the UI thread.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(activity.findViewById(android.R.id.content), "");
        cloud.stop(0);
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without a positive id get no name.
        String id = view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // The web view is shown by its current URL, and its children, such as the progress bar,
        // are not walked.
        if (view instanceof ProgressWebView) {
            System.out.println(indent + "ProgressWebView" + id + " showing " + ((ProgressWebView) view).getUrl());
            return;
        }
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        // Testing instanceof in the loop condition ends the loop at once for leaf views, before
        // any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
