/*
 * Receives the page's messages and turns them into app actions. call runs one-off actions:
 * refreshing, finishing, rating, and opening store, share or privacy pages. call2 tracks open
 * screens for MainActivity's back handling. call3 stores a setting and persists it at once. A
 * message with any other name falls through its switch and does nothing.
 */
package com.weltevo.agecalculatorcalendar.core;

import android.content.Intent;
import android.net.Uri;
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
                // Methods marked @JavascriptInterface run on a WebView background thread, so the
                // refresh is posted to the UI thread.
                activity.runOnUiThread(activity.pageRenderer::refreshPage);
                break;
            case "rla":
                activity.finish();
                break;
            case "ra":
                // rated is saved before leaving, so the next start's back key closes the app
                // instead of asking again.
                activity.appState.rated = true;
                activity.saveSettings();
                view("market://details?id=" + activity.getPackageName());
                activity.finish();
                break;
            case "pro":
                view("market://details?id=com.weltevo.agecalculatorcalendarpro");
                break;
            case "ma":
                view("market://search?q=pub:Weltevo");
                break;
            case "sh":
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                activity.startActivity(Intent.createChooser(send, null));
                break;
            case "pp":
                view("https://www.weltevo.com/privacy");
                break;
        }
    }

    /** Screens of the page: "po"/"pc" a page opened/closed, "do"/"dc" a dialog opened/closed. */
    @JavascriptInterface
    public void call2(String msg, int num) {
        switch (msg) {
            case "po": activity.pageOpen = true; break;
            case "pc": activity.pageOpen = false; break;
            case "do": activity.dialogOpen = true; break;
            case "dc": activity.dialogOpen = false; break;
        }
    }

    @JavascriptInterface
    public void call3(String msg, String str) {
        // Only the four setting names are stored; any other name returns before saveSettings and
        // causes no write. Each stored value is written together with all other settings.
        switch (msg) {
            case "afd": activity.appState.firstDayOfWeek = str; break;
            case "dt": activity.appState.birthDate = str; break;
            case "df2": activity.appState.startDate = str; break;
            case "dt2": activity.appState.endDate = str; break;
            default: return;
        }
        activity.saveSettings();
    }

    private void view(String uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
