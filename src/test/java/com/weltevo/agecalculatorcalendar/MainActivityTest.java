package com.weltevo.agecalculatorcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.weltevo.agecalculatorcalendar.core.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String baseUrl(MainActivity activity) {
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
        for (int launch = 1; launch <= 3; launch++) {
            MainActivity activity = start();
            assertTrue(shadowOf(activity.webView).getLastLoadDataWithBaseURL().data.contains("window.js_init"));
            assertEquals("file:///android_asset/?lng=en&s=.&afd=&dft=DMY&dt=&df2=&dt2=", baseUrl(activity));
            bridge(activity).call("i", 0);
            assertEquals(launch, activity.appState.launchCount);
            assertEquals(launch < 3 ? "javascript:js_hs('')" : "javascript:js_pro2()", lastUrl(activity));
        }
    }

    @Test
    public void pickedDatesAndFirstDayAreSentBackOnTheNextStart() {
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
        assertTrue(url, url.contains("lng=ja&") && url.contains("&dft=YMD&"));
    }
}
