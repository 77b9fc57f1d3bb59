/*
 * Restores the saved settings from this activity's private preferences into an AppState and
 * creates the PageRenderer. saveSettings writes them back; JsBridge calls it when the page changes
 * a value or the user rates. The back key is routed by pageOpen and dialogOpen, which JsBridge
 * sets from the page's call2 messages.
 */
package com.weltevo.agecalculatorcalendar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import com.weltevo.agecalculatorcalendar.core.AppState;
import com.weltevo.agecalculatorcalendar.web.PageRenderer;

public class MainActivity extends Activity {
    public WebView webView;
    public AppState appState = new AppState();
    public PageRenderer pageRenderer;
    /** Whether the page shows one of its pages or dialogs, as it reports through call2. */
    public boolean pageOpen;
    public boolean dialogOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Keys missing on a first start give "", 0 and false. The string keys equal the page's
        // call3 message names, so a value the page reports is read back under its own name.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        appState.firstDayOfWeek = prefs.getString("afd", "");
        appState.birthDate = prefs.getString("dt", "");
        appState.startDate = prefs.getString("df2", "");
        appState.endDate = prefs.getString("dt2", "");
        appState.launchCount = prefs.getInt("launchCount", 0);
        appState.rated = prefs.getBoolean("rated", false);
        pageRenderer = new PageRenderer(this);
    }

    /**
     * Only these six values are persisted, and apply() updates the stored preferences at once, so
     * a later getPreferences read in this process sees them.
     */
    public void saveSettings() {
        getPreferences(MODE_PRIVATE).edit()
                .putString("afd", appState.firstDayOfWeek)
                .putString("dt", appState.birthDate)
                .putString("df2", appState.startDate)
                .putString("dt2", appState.endDate)
                .putInt("launchCount", appState.launchCount)
                .putBoolean("rated", appState.rated)
                .apply();
    }

    @Override
    public void onBackPressed() {
        // Closing an open page or dialog comes before the rate prompt, and the activity closes
        // normally only once rated is set.
        if (pageOpen || dialogOpen) {
            webView.loadUrl("javascript:js_back()");
        } else if (!appState.rated) {
            webView.loadUrl("javascript:js_rate('')");
        } else {
            super.onBackPressed();
        }
    }
}
