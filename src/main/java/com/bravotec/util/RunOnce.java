/*
 * Gates a Runnable behind a flag or counter kept in the activity's default SharedPreferences, so
 * it runs once, or up to N times, across app launches. Keys are "runOnce_" or "runNTimes_" plus
 * the caller's name, so the once and N-times variants never share state. The flag or count is
 * written only after the Runnable returns normally; a thrown Throwable is logged and leaves it
 * unchanged, so the work is tried again on the next call. Each method returns true when it ran or
 * started the work, and false when the limit was already reached.
 */
package com.bravotec.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Convenience method to encapsulate os running something only once
 * using the shared perferences
 */
public class RunOnce {

    public static final String TAG = RunOnce.class.toString();

    public static boolean run(String runOnceName, Activity activity, Runnable toRun) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String pref = "runOnce_"+runOnceName;
        if (!prefs.getBoolean(pref, false)) {
            try {
                toRun.run();
                prefs.edit().putBoolean(pref, true).commit();
            } catch (Throwable throwable) {
                Log.w(TAG, ("runOnce: "+throwable.getMessage()));
            }
            // Returns true even when toRun threw, because an attempt was made.
            return true;
        } else return false;
    }

    public static boolean runAsync(String runOnceName, final Activity activity, final Runnable toRun) {
        final String pref = "runOnce_"+runOnceName;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!prefs.getBoolean(pref, false)) {
            // The flag is checked on the calling thread but written later from this worker thread,
            // and the method returns true as soon as the thread is started.
            new Thread() {
                public void run() {
                    try {
                        toRun.run();
                        prefs.edit().putBoolean(pref, true).commit();
                    } catch (Throwable throwable) {
                        Log.w(TAG, ("runOnce: "+throwable.getMessage()));
                    }
                }
            }.start();
            return true;
        } else return false;
    }

    public static boolean runNTimes(int times, String runOnceName, Activity activity, Runnable toRun) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String pref = "runNTimes_"+runOnceName;
        int value = prefs.getInt(pref, 0);
        if (value  < times) {
            try {
                toRun.run();
                prefs.edit().putInt(pref, value+1).commit();
            } catch (Throwable throwable) {
                Log.w(TAG, ("runNTimes: " + throwable.getMessage()));
            }
            return true;
        } else return false;
    }

    public static boolean runNTimesAsync(int times, String runOnceName, final Activity activity, final Runnable toRun) {
        final String pref = "runNTimes_"+runOnceName;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The count is read here, and value+1 is written once the work completes. For example,
        // with times=3 and a stored 2, the work runs and 3 is written, and later calls return
        // false.
        final int value = prefs.getInt(pref, 0);
        if (value  < times) {
            new Thread() {
                public void run() {
                    try {
                        toRun.run();
                        prefs.edit().putInt(pref, value+1).commit();
                    } catch (Throwable throwable) {
                        Log.w(TAG, ("runOnce: "+throwable.getMessage()));
                    }
                }
            }.start();
            return true;
        } else return false;
    }

}
