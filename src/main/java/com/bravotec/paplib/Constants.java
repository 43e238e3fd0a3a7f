/*
 * Holds public static settings read at runtime: a free resolution limit, the result file
 * extension, ad timing, share and wallpaper file names, animation durations and the ad type in
 * use.
 */
package com.bravotec.paplib;

/**
 * Miscellaneous constants / options that determine runtime behaviour.
 */
public class Constants {

    public static int MAX_FREE_RESOLUTION = 400;
    public static String SAVE_RESULT_EXTENSION = "oneline";
    public static boolean ALWAYS_SHOW_ON_TIME_TIPS_FOR_DEV = false;
    public static int AD_INTERVAL_FOR_RESET_IN_S = 12 * 60 * 60; // 12 hours
    public static int[] AD_DELAYS_IN_S = new int[]{
            50, 100, 150, 300
    };
    public static String SHARE_FILENAME = "share";
    public static String WALLPAPER_FILENAME = "wallpaper" + ".png";
    public static float FLICK_DURATION = 0.2f; // seconds
    public static float ZOOM_INTRODUCE_DURATION = 0.2f; // seconds
    public static long SHOW_PRO_DELAY = 5000; //millis

    public static enum AD_TYPES {
        NONE,
        BATCH,
        ADMOB,
        ADMOB_MEDIATING_BATCH
    }
    /**
     * Only AD_TYPE is final; every other field here is a non-final static that any code can
     * reassign at runtime.
     */
    public static final AD_TYPES AD_TYPE = AD_TYPES.ADMOB_MEDIATING_BATCH;
}
