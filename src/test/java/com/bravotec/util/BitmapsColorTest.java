package com.bravotec.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapsColorTest {

    /**
     * A negative factor turns the hue to its complement through HSLColor; blue's hue 240 + 180
     * wraps around to 60 (yellow), saturation and lightness kept.
     */
    @Test
    public void negativeSaturationFactorGivesTheComplement() {
        assertEquals(Color.rgb(200, 200, 50), Bitmaps.mulSaturation(Color.rgb(50, 50, 200), -1f));
    }
}
