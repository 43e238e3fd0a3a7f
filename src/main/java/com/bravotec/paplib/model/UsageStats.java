package com.bravotec.paplib.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Counts of what the user did, kept in the default shared preferences. loadFromPreferences is
 * called once per start of the activity and counts that start as a new session, so a first run
 * has sessionCount 1. Each event is written back as it happens.
 */
public class UsageStats {
    public int sessionCount = 0;
    public int imageLoadCount = 0;
    public int imageSaveCount = 0;
    public int imageShareCount = 0;
    public int filterRunCount = 0;

    /**
     * In ms; 0 means no ad is scheduled yet (PapActivity.onResume sets it back to 0).
     */
    public long timeOfNextAd = 0;

    public void loadFromPreferences(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sessionCount = sp.getInt("usage_session_count", 0) + 1;
        imageLoadCount = sp.getInt("usage_image_load_count", 0);
        imageSaveCount = sp.getInt("usage_image_save_count", 0);
        imageShareCount = sp.getInt("usage_image_share_count", 0);
        filterRunCount = sp.getInt("usage_filter_run_count", 0);
        sp.edit().putInt("usage_session_count", sessionCount).apply();
    }

    public void imageLoad(Context context) {
        save(context, "usage_image_load_count", ++imageLoadCount);
    }

    public void imageSave(Context context) {
        save(context, "usage_image_save_count", ++imageSaveCount);
    }

    public void imageShare(Context context) {
        save(context, "usage_image_share_count", ++imageShareCount);
    }

    public void filterRun(Context context) {
        save(context, "usage_filter_run_count", ++filterRunCount);
    }

    protected void save(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
