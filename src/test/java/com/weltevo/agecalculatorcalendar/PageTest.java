/*
 * Runs the HTML that a started MainActivity hands to its WebView in HtmlUnit, with a recorder
 * jscall that queues the page's messages. deliver() passes the queued messages to the activity's
 * real JsBridge. Tests click through the page, compare its text with values computed by java.time,
 * and check that choices reach the app and the next start's URL. open() must run first, since the
 * other helpers use its activity and page.
 */
package com.weltevo.agecalculatorcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.weltevo.agecalculatorcalendar.core.JsBridge;

import java.net.URL;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.htmlunit.BrowserVersion;
import org.htmlunit.StringWebResponse;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Runs the page that the started app loads in HtmlUnit, its jscall messages handed to the app's JsBridge. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {
    /**
     * Each message is queued as a "kind|name|argument" string. Placing this script straight after
     * <head> defines jscall before the page's own scripts run.
     */
    private static final String RECORDER = "<script>var jscall = {sent: [],"
            + " call: function(m, n) {this.sent.push('call|' + m + '|' + n);},"
            + " call2: function(m, n) {this.sent.push('call2|' + m + '|' + n);},"
            + " call3: function(m, s) {this.sent.push('call3|' + m + '|' + s);}};</script>";
    /** The page's time zone, one with daylight saving. */
    private static final ZoneId ZONE = ZoneId.of("America/New_York");
    /**
     * The page's JavaScript dates use this zone, the same one LocalDate.now(ZONE) uses, so "today"
     * agrees on both sides.
     */
    private final WebClient client = new WebClient(new BrowserVersion.BrowserVersionBuilder(BrowserVersion.BEST_SUPPORTED)
            .setSystemTimezone(TimeZone.getTimeZone(ZONE)).build());
    private MainActivity activity;
    private HtmlPage page;

    @After
    public void close() {
        client.close();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the app with these call3 messages already saved, and loads its page. */
    private void open(String... saved) throws Exception {
        // The first start only saves: call3 persists each pair, and the second start loads them
        // into its base URL. saved holds name, value pairs, so it needs an even length.
        JsBridge first = (JsBridge) shadowOf(start().webView).getJavascriptInterface("jscall");
        for (int i = 0; i < saved.length; i += 2) {
            first.call3(saved[i], saved[i + 1]);
        }
        activity = start();
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(activity.webView).getLastLoadDataWithBaseURL();
        URL url = new URL("http://localhost/" + loaded.baseUrl.substring(loaded.baseUrl.indexOf('?')));
        client.getOptions().setCssEnabled(false);
        page = (HtmlPage) client.loadWebResponseInto(
                new StringWebResponse(loaded.data.replace("<head>", "<head>" + RECORDER), url), client.getCurrentWindow());
    }

    /** Hands the messages that the page sent so far to the app's JsBridge, as the WebView does. */
    private List<String> deliver() {
        JsBridge bridge = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("jscall");
        List<String> sent = new ArrayList<>();
        // splice(0) returns the queue and empties it, so each message is handed over once. The
        // split limit of 3 keeps the third field whole: "call3|dt|1990-5-17" is recorded as
        // "dt=1990-5-17".
        for (Object message : (Iterable<?>) page.executeJavaScript("jscall.sent.splice(0)").getJavaScriptResult()) {
            String[] m = message.toString().split("\\|", 3);
            sent.add(m[1] + "=" + m[2]);
            switch (m[0]) {
                case "call": bridge.call(m[1], Integer.parseInt(m[2])); break;
                case "call2": bridge.call2(m[1], Integer.parseInt(m[2])); break;
                default: bridge.call3(m[1], m[2]);
            }
        }
        return sent;
    }

    private void click(String xpath) throws Exception {
        page.<HtmlElement>getFirstByXPath(xpath).click();
    }

    /** The text of the elements with these ids, joined by spaces. */
    private String text(String... ids) {
        List<String> texts = new ArrayList<>();
        for (String id : ids) {
            texts.add(page.getElementById(id).getTextContent());
        }
        return String.join(" ", texts);
    }

    private static String date(LocalDate date) {
        // Month and day carry no leading zeros, so 5 January 2025 gives "2025-1-5", the form the
        // page sends back.
        return date.getYear() + "-" + date.getMonthValue() + "-" + date.getDayOfMonth();
    }

    @Test
    public void ageScreenShowsTheAgeAndSavesAnotherDay() throws Exception {
        // A birth date exactly 30 years back is expected to show 30 years, 0 months and 0 days.
        LocalDate birth = LocalDate.now(ZONE).minusYears(30);
        open("dt", date(birth));
        click("//td[@id='a13']");
        assertEquals("30 0 0", text("a117", "a107", "a129"));
        assertTrue(text("a111"), text("a111").matches(".*(Aquarius|Pisces|Aries|Taurus|Gemini|Cancer|Leo|Virgo|Libra|Scorpio|Sagittarius|Capricorn)"));
        deliver();
        // Any day other than the birth day changes the stored date: day 1, or day 2 when the birth
        // date falls on the 1st.
        int day = birth.getDayOfMonth() == 1 ? 2 : 1;
        String other = date(birth.withDayOfMonth(day));
        click("//table[@id='a90']//td[starts-with(@class,'day')][.='" + day + "']");
        assertEquals(List.of("dt=" + other), deliver());
        assertTrue(shadowOf(start().webView).getLastLoadDataWithBaseURL().baseUrl.contains("&dt=" + other + "&"));
    }

    @Test
    public void ageTotalsCountWholeDaysAcrossDaylightSaving() throws Exception {
        LocalDate today = LocalDate.now(ZONE);
        // January and July: one lies across a daylight-saving change from today; today itself has all totals 0
        for (LocalDate birth : List.of(LocalDate.of(today.getYear() - 1, 1, 15), LocalDate.of(today.getYear() - 1, 7, 15), today)) {
            open("dt", date(birth));
            click("//td[@id='a13']");
            long days = ChronoUnit.DAYS.between(birth, today);
            // Laying the day count onto 1970-01-01 yields whole years and months: 365 days gives
            // 1971-01-01, so 1 year and 1*12 + 1 - 1 = 12 months. Hours, minutes and seconds are
            // plain multiples of the days, so a daylight-saving change must not shift them.
            LocalDate sinceEpoch = LocalDate.ofEpochDay(days);
            int years = sinceEpoch.getYear() - 1970;
            assertEquals("Years" + years + "Months" + (years * 12 + sinceEpoch.getMonthValue() - 1) + "Weeks" + days / 7
                    + "Days" + days + "Hours" + days * 24 + "Minutes" + days * 1440 + "Seconds" + days * 86400, text("a134"));
        }
    }

    @Test
    public void dateScreenGivesTheDifference() throws Exception {
        open("df2", "2025-1-5", "dt2", "2025-3-10");
        click("//td[@onclick='a34();']");
        click("//td[@lng='calculate']");
        assertEquals("0 2 5", text("a96", "a80", "a112"));
        ((HtmlSelect) page.getElementById("a45")).setSelectedAttribute("2020", true);
        ((HtmlSelect) page.getElementById("a39")).setSelectedAttribute("5", true);
        ((HtmlSelect) page.getElementById("a58")).setSelectedAttribute("5", true);
        // Choosing 2020, 5 and 5 in the three selects makes the page send df2 as 2020-5-5.
        assertTrue(deliver().contains("df2=2020-5-5"));
        click("//td[@lng='calculate']");
        // 2020-5-5 plus 4 years is 2024-5-5, plus 10 months is 2025-3-5, and 5 more days reach
        // 2025-3-10.
        assertEquals("4 10 5", text("a96", "a80", "a112"));
    }

    @Test
    public void sundayStartsTheWeek() throws Exception {
        open();
        click("//td[@id='a13']");
        assertEquals("MTWTFSS", text("a90").substring(0, 7));
        click("//div[@id='a102']//td[@class='simg3']");
        click("//input[@id='a12']");
        assertTrue(deliver().contains("afd=SUN"));
        assertEquals("SUN", activity.appState.firstDayOfWeek);
        click("//div[@id='a91']//td[@class='simg1']");
        assertEquals("SMTWTFS", text("a90").substring(0, 7));
    }

    @Test
    public void birthDateLaterThisYearOpensTheAgeScreen() throws Exception {
        // Whether today is 31 December or earlier, no full year has passed since this date, so the
        // age is 0.
        open("dt", LocalDate.now(ZONE).getYear() + "-12-31");
        click("//td[@id='a13']");
        assertEquals("0", text("a117"));
    }
}
