package com.bravotec.paplib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravotec.chroma.model.ChromaSettings;

import org.junit.Test;

/**
 * The app starts unpaid, and the mode the licence checks set decides the features: PRO and above
 * have the full version, MAX and DEV the MAX features, only DEV the developer ones.
 */
public class SettingsTest {

    @Test
    public void modesUnlockFeaturesInOrderAndTheAppStartsFree() {
        Settings settings = new ChromaSettings();
        assertEquals("FREE", settings.appMode);
        assertFalse(settings.hasFull() || settings.hasMax() || settings.hasDev());

        settings.appMode = "PRO";
        assertTrue(settings.hasFull());
        assertFalse(settings.hasMax() || settings.hasDev());

        settings.appMode = "MAX";
        assertTrue(settings.hasFull() && settings.hasMax());
        assertFalse(settings.hasDev());

        settings.appMode = "DEV";
        assertTrue(settings.hasFull() && settings.hasMax() && settings.hasDev());
    }
}
