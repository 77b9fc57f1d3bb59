package com.weltevo.agecalculatorcalendar.core;

import android.webkit.JavascriptInterface;

import com.weltevo.agecalculatorcalendar.MainActivity;

/** The page's jscall object: the messages that the page sends to Java. */
public class JsBridge {
    private final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void call(String msg, int num) {
        switch (msg) {
            case "i":
                activity.runOnUiThread(activity.pageRenderer::refreshPage);
                break;
        }
    }

    @JavascriptInterface
    public void call3(String msg, String str) {
        switch (msg) {
            case "afd": activity.appState.firstDayOfWeek = str; break;
            case "dt": activity.appState.birthDate = str; break;
            case "df2": activity.appState.startDate = str; break;
            case "dt2": activity.appState.endDate = str; break;
            default: return;
        }
        activity.saveSettings();
    }
}
