package com.bravotec.paplib;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Application stuff, e.g. Google Analytics tracker.
 */
public class PapApplication extends Application {

    private static String PROPERTY_ID;
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER // Tracker used by all the apps from a company. eg: roll-up tracking.
        , ECOMMERCE_TRACKER, // Tracker ECommerce
    }
    public static int GENERAL_TRACKER;

    private static final String TAG = PapApplication.class.toString();

    protected HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Gets the {@link Tracker} for the given name, creating it on first use.
     * @return tracker
     */
    synchronized public Tracker getTracker(TrackerName trackerId, int xmlAppTracker) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(xmlAppTracker);
            } else {
                t = analytics.newTracker(PROPERTY_ID);
            }
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }
}
