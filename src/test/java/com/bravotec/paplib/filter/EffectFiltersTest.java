/*
 * Checks the CPU filters on tiny bitmaps, built and evaluated with EditorFiltersTest's helpers,
 * against hand-computed pixels or sizes.
 */
package com.bravotec.paplib.filter;

import static com.bravotec.paplib.filter.EditorFiltersTest.bitmap;
import static com.bravotec.paplib.filter.EditorFiltersTest.eval;
import static com.bravotec.paplib.filter.EditorFiltersTest.pixels;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravotec.paplib.filter.color.LinearBlend;
import com.bravotec.paplib.filter.palette.PaletteToImageJ;
import com.bravotec.paplib.filter.progressive.PixelSortedImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * CPU filters the effects and presets build: pixel sort, resolution scaling, mirror, linear blend,
 * mask combination, palettes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectFiltersTest {

    static final int K = Color.BLACK, W = Color.WHITE, R = Color.RED, B = Color.BLUE;

    @Test
    public void pixelSortOrdersTheBrightRunsByBrightness() throws EvalException {
        int g1 = Color.rgb(200, 200, 200), g2 = Color.rgb(230, 230, 230);
        Bitmap source = bitmap(5, 1, W, g1, K, g2, g1);
        Bitmap out = eval(new PixelSortedImage(), "source", source, "intensity", 50f, "phase", 0f, "strokes", new ArrayList<Object>());
        // Black splits the row into runs, each sorted darker first: W, g1 becomes g1, W and g2, g1
        // becomes g1, g2, while K stays put.
        assertEquals(Arrays.toString(new int[]{g1, W, K, g1, g2}), Arrays.toString(pixels(out)));
    }

    @Test
    public void resolutionScalingBringsTheLongerSideDown() throws EvalException {
        // Only the size is checked, so the all-zero pixels do not matter. The longer side, 8, goes
        // to 4, and the height follows the ratio from 4 to 2.
        Bitmap out = eval(new ScaledImage(), "source", bitmap(8, 4, new int[32]), "mode", "RESOLUTION", "resolution", 4f);
        assertEquals(4, out.getWidth());
        assertEquals(2, out.getHeight());
    }

    @Test
    public void horizontalMirrorReflectsTheLeftHalf() throws EvalException {
        Bitmap source = bitmap(4, 1, R, B, K, W);
        Bitmap out = eval(new MirrorImage(), "source", source, "orientation", true);
        // With orientation true, the left half R, B is copied mirrored onto the right.
        assertEquals(Arrays.toString(new int[]{R, B, B, R}), Arrays.toString(pixels(out)));
    }

    @Test
    public void linearBlendWeighsTheTwoSources() throws EvalException {
        Bitmap out = eval(new LinearBlend(), "source", bitmap(1, 1, Color.rgb(100, 100, 100)),
                "source2", bitmap(1, 1, Color.rgb(50, 200, 0)), "blend1", 1.6f, "blend2", -0.6f);
        // Each channel is 1.6 times the first source minus 0.6 times the second: red 160 - 30 =
        // 130, green 160 - 120 = 40, blue 160 - 0 = 160.
        assertEquals(Color.rgb(130, 40, 160), pixels(out)[0]);
    }

    @Test
    public void blendAddsAreaMasks() throws EvalException {
        Bitmap out = eval(new Blend(), "source", bitmap(2, 1, K, Color.rgb(200, 0, 0)),
                "source2", bitmap(2, 1, W, Color.rgb(100, 50, 0)), "blend_type", "ADD");
        // Channels add and clamp at 255: black plus white is white, and red 200 + 100 = 300
        // becomes 255 while green becomes 0 + 50 = 50.
        assertEquals(Arrays.toString(new int[]{W, Color.rgb(255, 50, 0)}), Arrays.toString(pixels(out)));
    }

    @Test
    public void presetPaletteGivesOnePixelPerColor() throws EvalException {
        // Palette entries come as floats, as from a preset's JSON. Both magnitudes are below 2^24,
        // so they are exact floats and turn back into the same ints.
        ArrayList<Object> palette = new ArrayList<Object>(Arrays.asList(-561720.0f, -16660490.0f));
        Bitmap out = eval(new PaletteToImageJ(), "palette", palette);
        assertEquals(Arrays.toString(new int[]{-561720, -16660490}), Arrays.toString(pixels(out)));
    }
}
