package com.weltevo.agecalculatorcalendar.core;

/**
 * What the page is started with and what the app counts. An empty String makes the page use its
 * own default for that value.
 */
public class AppState {
    /** The page's afd: "SUN", "MON" or "SAT". */
    public String firstDayOfWeek = "";
    /** The page's dt, the birth date on the age screen, as "Y-M-D". */
    public String birthDate = "";
    /** The page's df2 and dt2, the two dates of the date difference screen, as "Y-M-D". */
    public String startDate = "";
    public String endDate = "";
    public int launchCount;
    /** Handed to the page's js_n1n2 and js_hs; nothing in this app sets them. */
    public String n1 = "";
    public String n2 = "";
    public String hs = "";
    /** Set once the user chose "Rate" in the rate dialog; back then leaves without asking. */
    public boolean rated;
}
