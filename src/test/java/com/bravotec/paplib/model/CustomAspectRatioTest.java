/*
 * Saves three aspect ratios, one of them the reciprocal of another, in the Robolectric
 * application's storage. It checks that loading returns them in the same order with their ratios,
 * names and reciprocal flags.
 */
package com.bravotec.paplib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The list CustomAspectRatioActivity saves after an add or a delete is the one it loads next time. */
@RunWith(RobolectricTestRunner.class)
public class CustomAspectRatioTest {

    @Test
    public void savedRatiosComeBackInOrderWithTheirReciprocal() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing has been saved yet in this fresh application, so loading yields an empty list.
        assertTrue(CustomAspectRatio.load(context).isEmpty());

        CustomAspectRatio wide = new CustomAspectRatio(16f / 9f, "Cinema", false);
        CustomAspectRatio.save(context, Arrays.asList(new CustomAspectRatio(1.5f, "Photo", false), wide, wide.createReciprocal()));

        List<CustomAspectRatio> loaded = CustomAspectRatio.load(context);
        assertEquals(3, loaded.size());
        assertEquals("Photo", loaded.get(0).name);
        assertEquals(1.5f, loaded.get(0).ratio, 1e-6f);
        assertFalse(loaded.get(1).isReciprocal);
        assertTrue(loaded.get(2).isReciprocal);
        assertEquals(9f / 16f, loaded.get(2).ratio, 1e-6f);
        // Only the start of the reciprocal's name is checked: it begins with the name of the ratio
        // it came from.
        assertTrue(loaded.get(2).name.startsWith("Cinema"));
    }
}
