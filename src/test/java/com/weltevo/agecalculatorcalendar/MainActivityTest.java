/*
 * Robolectric tests that start MainActivity, take the jscall object registered on its WebView and
 * call it as the page would. They then check the URL the page was loaded with, the javascript:
 * URLs sent back, started intents, finishing and the clipboard. Preferences last across starts
 * within one test, so a later start() sees what an earlier one saved.
 */
package com.weltevo.agecalculatorcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.weltevo.agecalculatorcalendar.core.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static MainActivity start() {
        // setup() runs the activity through create, start and resume, so the page has been loaded
        // when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String baseUrl(MainActivity activity) {
        // The settings reach the page as the query of the loadDataWithBaseURL base URL, so tests
        // read them here.
        return shadowOf(activity.webView).getLastLoadDataWithBaseURL().baseUrl;
    }

    private static String lastUrl(MainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    private static JsBridge bridge(MainActivity activity) {
        return (JsBridge) shadowOf(activity.webView).getJavascriptInterface("jscall");
    }

    @Test
    public void startLoadsThePageAndCountsLaunches() {
        // Each pass is a new start that reads the count left by the previous one. After the page's
        // "i" message, starts 1 and 2 end on js_hs('') and start 3 ends on js_pro2().
        for (int launch = 1; launch <= 3; launch++) {
            MainActivity activity = start();
            assertTrue(shadowOf(activity.webView).getLastLoadDataWithBaseURL().data.contains("window.js_init"));
            // With nothing saved, afd, dt, df2 and dt2 are empty, lng is en and dft is DMY for the
            // default locale.
            assertEquals("file:///android_asset/?lng=en&s=.&afd=&dft=DMY&dt=&df2=&dt2=", baseUrl(activity));
            bridge(activity).call("i", 0);
            assertEquals(launch, activity.appState.launchCount);
            assertEquals(launch < 3 ? "javascript:js_hs('')" : "javascript:js_pro2()", lastUrl(activity));
        }
    }

    @Test
    public void pickedDatesAndFirstDayAreSentBackOnTheNextStart() {
        // call3 saves each value as it arrives, so the second start() puts all four into its URL.
        JsBridge bridge = bridge(start());
        bridge.call3("afd", "SUN");
        bridge.call3("dt", "1990-5-17");
        bridge.call3("df2", "2025-1-5");
        bridge.call3("dt2", "2025-3-10");
        assertEquals("file:///android_asset/?lng=en&s=.&afd=SUN&dft=DMY&dt=1990-5-17&df2=2025-1-5&dt2=2025-3-10",
                baseUrl(start()));
    }

    @Test
    @Config(qualifiers = "ja")
    public void japaneseGetsYearFirst() {
        String url = baseUrl(start());
        // The ja qualifier switches both the language and the date order, here to year first.
        assertTrue(url, url.contains("lng=ja&") && url.contains("&dft=YMD&"));
    }

    @Test
    public void backClosesScreensThenAsksForARatingUntilRated() {
        MainActivity activity = start();
        JsBridge bridge = bridge(activity);
        // This runs for a page and then a dialog. Back while it is open asks the page to close it,
        // and back once it is closed asks for a rating, since nothing has set rated yet.
        for (String[] open : new String[][] {{"po", "pc"}, {"do", "dc"}}) {
            bridge.call2(open[0], 0);
            activity.onBackPressed();
            assertEquals("javascript:js_back()", lastUrl(activity));
            bridge.call2(open[1], 0);
            activity.onBackPressed();
            assertEquals("javascript:js_rate('')", lastUrl(activity));
        }
        assertFalse(activity.isFinishing());
        // rla finishes without setting rated, so the next start still asks.
        bridge.call("rla", 0);
        assertTrue(activity.isFinishing());

        MainActivity rating = start();
        bridge(rating).call("ra", 0);
        assertEquals("market://details?id=com.weltevo.agecalculatorcalendar",
                shadowOf(rating).getNextStartedActivity().getDataString());
        assertTrue(rating.isFinishing());

        // This start reads rated as true, so back falls through to the default handling: the
        // activity finishes and no javascript: URL is loaded.
        MainActivity rated = start();
        rated.onBackPressed();
        assertTrue(rated.isFinishing());
        assertNull(lastUrl(rated));
    }

    @Test
    public void menuItemsOpenTheirPages() {
        MainActivity activity = start();
        String[][] views = {
                {"pro", "market://details?id=com.weltevo.agecalculatorcalendarpro"},
                {"ma", "market://search?q=pub:Weltevo"},
                {"pp", "https://www.weltevo.com/privacy"}};
        for (String[] view : views) {
            bridge(activity).call(view[0], 0);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(view[1], intent.getDataString());
        }
        bridge(activity).call("sh", 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the share intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.weltevo.agecalculatorcalendar",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copyPutsTextOnTheClipboard() {
        MainActivity activity = start();
        activity.pageRenderer.copyToClipboard("30 years");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("30 years", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }
}
