/*
 * Drives the main activity under Robolectric and checks both the screen and what the web view is
 * asked to do. The areas covered are push start-up, the status bar, the welcome fade, the tool bar
 * and title bar buttons, tab selection, title and progress forwarding, links and downloads sent to
 * other apps, and the back key with its quit dialog. @Before gives every test a freshly created,
 * started and resumed activity. Calls on the web view are read back through its shadow, which
 * counts goBack, goForward and reload. Clicks and key presses idle the main looper so posted work
 * runs before asserting.
 */
package com.obnelia.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnelia.nm.view.ProgressWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivity1Test {

    private MainActivity1 activity;
    private WebView web;
    private ShadowWebView shadowWeb;

    @Before
    public void launch() {
        activity = Robolectric.setupActivity(MainActivity1.class);
        // The shadow attaches to the inner android.webkit.WebView, not to the ProgressWebView
        // wrapper.
        web = (WebView) ((ProgressWebView) activity.findViewById(R.id.main_wv)).getView();
        shadowWeb = shadowOf(web);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertOpenedOutside(String url) {
        // getNextStartedActivity consumes the intent it returns, so repeated calls walk through
        // the started intents in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void appStartStartsPush() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // The JPush stub only logs, so an entry under its tag is the evidence that init ran during
        // start-up.
        assertFalse(ShadowLog.getLogsForTag("JPushInterface").isEmpty());
    }

    @Test
    public void mainScreenColoursStatusBarAndHidesRenewalNotice() {
        // The StatusBarUtil stub scales each channel by 1 - alpha/255 and forces full opacity, so
        // this equality needs an opaque colour passed with alpha 0.
        assertEquals(activity.getColor(R.color.bar_color), activity.getWindow().getStatusBarColor());
        assertEquals(View.GONE, activity.findViewById(R.id.xufei_layout).getVisibility());
    }

    @Test
    public void welcomeFadesInThenGoes() {
        // Only create() runs, unlike setupActivity, so the welcome is caught before the main
        // looper has run.
        MainActivity1 starting = Robolectric.buildActivity(MainActivity1.class).create().get();
        View welcome = starting.findViewById(R.id.welcome_iv);
        // The welcome image starts at 0.6 alpha. One idle then runs 1500 ms of uptime, after which
        // both the image and the cover are gone.
        assertEquals(0.6f, welcome.getAlpha(), 0.01f);
        long start = SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1500, SystemClock.uptimeMillis() - start);
        assertEquals(View.GONE, welcome.getVisibility());
        assertEquals(View.GONE, starting.findViewById(R.id.cover_view).getVisibility());
    }

    @Test
    public void toolBarAndTitleBarNavigate() {
        click(R.id.b2_layout);
        click(R.id.back_tv);
        // With empty history, back_tv makes no goBack call.
        assertEquals(0, shadowWeb.getGoBackInvocations());

        shadowWeb.pushEntryToHistory(UrlConstant.IP);
        shadowWeb.pushEntryToHistory(UrlConstant.IP + "news");
        click(R.id.b2_layout);
        click(R.id.b3_layout);
        click(R.id.back_tv);
        // The counts are totals over the whole test, including the clicks made before any history
        // was pushed.
        assertEquals(2, shadowWeb.getGoBackInvocations());
        assertEquals(1, shadowWeb.getGoForwardInvocations());

        click(R.id.b4_layout);
        click(R.id.reload_tv);
        // The two reloads come one each from b4_layout and reload_tv.
        assertEquals(2, shadowWeb.getReloadInvocations());
        click(R.id.b5_layout);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabLoadsItsPageAndShowsItSelected() {
        click(R.id.channel3);
        // The chosen tab loads its fixed address and switches its icon to the s3 drawable and its
        // label to the selected colour. Other tabs keep the n drawable and the unselected colour.
        assertEquals("https://www.games.example", shadowWeb.getLastLoadedUrl());
        ImageView chosen = activity.findViewById(R.id.img03), other = activity.findViewById(R.id.img01);
        assertEquals(R.mipmap.icon_s3, shadowOf(chosen.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.icon_n1, shadowOf(other.getDrawable()).getCreatedFromResId());
        assertEquals(0xffD81E06, ((TextView) activity.findViewById(R.id.textView3)).getCurrentTextColor());
        assertEquals(0xffDBDBDB, ((TextView) activity.findViewById(R.id.textView1)).getCurrentTextColor());
    }

    @Test
    public void pageTitleGoesToTitleBarAndProgressShows() {
        // The chrome client is called directly, as a loading page would be, to check that the
        // title reaches title_tv.
        shadowWeb.getWebChromeClient().onReceivedTitle(web, "活动中心");
        assertEquals("活动中心", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());

        // addView in ProgressWebView's constructor puts the bar at child 0 of this inner view.
        ProgressBar progress = (ProgressBar) web.getChildAt(0);
        shadowWeb.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowWeb.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void otherAppsLinksOpenOutsideAndTheRestStayInTheView() {
        // A return of true means the app handled the URL itself by starting an outside ACTION_VIEW
        // intent.
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?id=1"));
        assertOpenedOutside("weixin://wap/pay?id=1");
        assertFalse(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, UrlConstant.IP + "news"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With checkActivities(true), startActivity throws when no app resolves the intent. The
        // client must still return true, so it has to absorb that failure.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "mqqapi://card/show"));
    }

    @Test
    public void downloadOpensOutside() {
        // Only the URL matters here, so the user agent, disposition and mime type are left empty.
        shadowWeb.getDownloadListener().onDownloadStart(UrlConstant.IP + "app.apk", "", "", "", 1024);
        assertOpenedOutside(UrlConstant.IP + "app.apk");
    }

    private void pressBack() {
        // onKeyDown must report the back key as handled whether it goes back or asks to quit.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerQuitDialog(int button) {
        // getLatestAlertDialog returns the most recently shown dialog, so each answer reaches the
        // dialog opened by the last back press.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backKeyGoesBackThenAsksWhetherToQuit() {
        shadowWeb.setCanGoBack(true);
        pressBack();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowWeb.setCanGoBack(false);
        pressBack();
        // Only the bracketed app label in the message is checked.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("(掌上门户)"));
        answerQuitDialog(AlertDialog.BUTTON_NEGATIVE);
        // The negative button keeps the activity running. Pressing back again opens a new dialog,
        // and its positive button finishes the activity.
        assertFalse(activity.isFinishing());
        pressBack();
        answerQuitDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
