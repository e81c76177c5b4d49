/*
 * Integer codes naming the app's screens and sub-screen groups.
 */
package com.ixnetro;

public class ActivityId {
    static final int SHABBAT_ACTIVITY = 257;
    static final int ADMIN_ACTIVITY = 256;
    static final int CONFIG_ACTIVITY = 258;
    static final int ERRS_ACTIVITY = 259;
    static final int LASTERRS_ACTIVITY = 260;
    static final int LOGGER_ACTIVITY = 261;
    static final int STATUS_ACTIVITY = 262;
    static final int PHONE_ACTIVITY = 263;
    static final int PORTE_ACTIVITY = 264;
    static final int RUNS_ACTIVITY = 265;
    static final int SERVIZI_ACTIVITY = 273;
    static final int TIME_ACTIVITY = 274;

    /**
     * 0x110 is 272, which falls between RUNS_ACTIVITY (265) and SERVIZI_ACTIVITY (273), so it
     * matches none of the screen codes.
     */
    static final int SEARCH_BT_DEVICE = 0x110;

    /**
     * Groups sit 0x1000 apart; ActivityPhone's own request codes 0x4B00 to 0x4FFF lie in the
     * 0x4000 block.
     */
    public static final int SUB_ACTIVITY_SHABBAT = 0x3000;
    public static final int SUB_ACTIVITY_ADMIN = 0x1000;
    public static final int SUB_ACTIVITY_CONFIG = 0x2000;
    public static final int SUB_ACTIVITY_PHONE = 0x4000;
    public static final int SUB_ACTIVITY_PORTE = 0x5000;
    public static final int SUB_ACTIVITY_SERVIZI = 0x6000;
    public static final int SUB_ACTIVITY_TIME = 0x7000;
}
