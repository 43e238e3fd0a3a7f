/*
 * Checks that the app sends nothing to Firebase Analytics and keeps crash reporting off until the
 * user agrees, and that the analytics preference then switches crash reporting on and off. A
 * Robolectric shadow replaces FirebaseAnalytics and adds each screen name, and each event name
 * joined to its action parameter, to two static lists. The tests read those lists after driving
 * the activity, with Host.idle calls letting posted work run before each check.
 */
package com.bravotec.paplib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.bravotec.chroma.Host;
import com.bravotec.util.Crash;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Analytics and crash reports go out only once the user has agreed to the analytics proposal. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalyticsTest.SentToFirebase.class)
public class AnalyticsTest {

    @Test
    public void nothingGoesOutUntilTheUserConsents() {
        // The lists are static and outlive a single test, so they are emptied before anything is
        // recorded.
        SentToFirebase.screens.clear();
        SentToFirebase.events.clear();
        PapActivity activity = Host.start(new Intent(Intent.ACTION_MAIN)).get();

        // Before consent, opening the purchase screen must leave both lists empty and crash
        // reporting disabled.
        activity.showPurchase();
        Host.idle(300);
        assertTrue(SentToFirebase.screens.isEmpty());
        assertTrue(SentToFirebase.events.isEmpty());
        assertFalse(Crash.Companion.getEnabled());

        activity.proposeAnalytics();
        Host.idle(300);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(300);
        activity.showPurchase();
        Host.idle(300);

        assertEquals(Arrays.asList("/PURCHASE"), SentToFirebase.screens);
        // Events are recorded as the name, a slash and the action parameter, so this expects
        // GA_ACTION carrying GA_PRO_PAGE as its action.
        assertEquals(Arrays.asList(PapActivity.GA_ACTION + "/" + PapActivity.GA_PRO_PAGE), SentToFirebase.events);
        assertTrue(Crash.Companion.getEnabled());
    }

    @Test
    public void crashReportsStopWhenTheUserTurnsAnalyticsOff() {
        PapActivity activity = Host.start(new Intent(Intent.ACTION_MAIN)).get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The preference is committed directly, and the idle lets the activity react to the change
        // before crash reporting is read.
        preferences.edit().putBoolean("analytics", true).commit();
        Host.idle(300);
        assertTrue(Crash.Companion.getEnabled());

        preferences.edit().putBoolean("analytics", false).commit();
        Host.idle(300);
        assertFalse(Crash.Companion.getEnabled());
    }

    /** Records what the app hands to Firebase Analytics. */
    @Implements(FirebaseAnalytics.class)
    public static class SentToFirebase {
        static final List<String> screens = new ArrayList<String>();
        static final List<String> events = new ArrayList<String>();

        @Implementation
        protected void setCurrentScreen(Activity activity, String screen, String screenClass) {
            // Only the screen name is kept; the activity and the screen class are dropped.
            screens.add(screen);
        }

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // A Bundle without an action entry returns null, which is recorded as the text null
            // after the slash.
            events.add(name + "/" + params.getString("action"));
        }
    }
}
