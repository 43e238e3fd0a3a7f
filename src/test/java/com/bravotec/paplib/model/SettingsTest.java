package com.bravotec.paplib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bravotec.chroma.Host;
import com.bravotec.paplib.ui.PapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The settings come from the preferences (Model.loadSettings, again on every change), the app mode
 * only from the licence checks: the device-signed flags read at start and the promotion that sets
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static PapActivity start() {
        return Host.start(new Intent(Intent.ACTION_MAIN)).get();
    }

    @Test
    public void aChangedPreferenceReachesTheSettings() {
        PapActivity activity = start();
        Settings settings = activity.getSettings();
        assertEquals(Settings.SaveFormat.JPEG, settings.saveFormat);
        assertFalse(settings.collectData);

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("file_format", "PNG")
                .putBoolean("analytics", true)
                .putString("output_save_resolution", "min")
                .putBoolean("hide_grid_button", true)
                .commit();
        Host.idle(100);
        assertEquals(Settings.SaveFormat.PNG, settings.saveFormat);
        assertTrue(settings.collectData);
        // "min" saves at the picture's own size
        assertEquals(1, settings.destinationSaveOutputPixelSize);
        assertEquals(0, settings.destinationSaveResolution);
        assertFalse(settings.showGridButton);

        // a format it doesn't know leaves the format as it was
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("file_format", "GIF").commit();
        Host.idle(100);
        assertEquals(Settings.SaveFormat.PNG, settings.saveFormat);
    }

    @Test
    public void onlyTheLicenceChecksMakeTheAppPro() {
        PapActivity activity = start();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("FREE", activity.getSettings().appMode);
        assertFalse(activity.getSettings().hasFull());

        // a bare PRO flag, not signed for this device, is refused
        preferences.edit().putLong("app_flags", 1L).commit();
        assertEquals("FREE", start().getSettings().appMode);

        // a promotion outside its dates does nothing; within them the app is PRO, and stays so
        Calendar now = new GregorianCalendar();
        Calendar before = (Calendar) now.clone();
        before.add(Calendar.DAY_OF_MONTH, -1);
        Calendar after = (Calendar) now.clone();
        after.add(Calendar.DAY_OF_MONTH, 1);
        activity.activateProWithinDates(after, after, "PRO");
        assertEquals("FREE", activity.getSettings().appMode);
        activity.activateProWithinDates(before, after, "PRO");
        assertTrue(activity.getSettings().hasFull());
        assertFalse(activity.getSettings().hasMax());
        assertFalse(preferences.getBoolean("quick_save", true));
        activity = start();
        assertEquals("PRO", activity.getSettings().appMode);

        activity.removeProMode();
        assertEquals("FREE", start().getSettings().appMode);
    }
}
