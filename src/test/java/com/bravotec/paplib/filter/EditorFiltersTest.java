/*
 * Runs editor filters directly on small ARGB bitmaps and compares the output pixels, read row by
 * row, with the expected colors. The static helpers build a bitmap from a color list, evaluate a
 * filter from alternating argument names and values, and read the pixels back. EffectFiltersTest
 * imports these helpers too.
 */
package com.bravotec.paplib.filter;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravotec.paplib.filter.progressive.ErasedImage;
import com.bravotec.paplib.filter.transform.Rotate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The editor's tools on real pixels: crop, rotate, area of effect (mask blend), tint, eraser.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorFiltersTest {

    /**
     * Colors are in row-major order with a stride of width, and at least width times height of
     * them are needed.
     */
    static Bitmap bitmap(int width, int height, int... colors) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.setPixels(colors, 0, width, 0, 0, width, height);
        return b;
    }

    /**
     * Arguments come in name, value pairs, each value wrapped in a Value; an odd count throws
     * ArrayIndexOutOfBoundsException. The filter's eval gets a null first argument and a fixed
     * "sha1" string, and its result is cast to Bitmap.
     */
    static Bitmap eval(Filter filter, Object... namesAndValues) throws EvalException {
        HashMap<String, Value> args = new HashMap<String, Value>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            args.put((String) namesAndValues[i], new Value(namesAndValues[i + 1]));
        }
        EvalContext context = new EvalContext();
        context.recordComputationTime = false;
        return (Bitmap) filter.eval(null, args, "sha1", context).getValue();
    }

    /**
     * Returns the pixels row by row, the same order bitmap takes them in.
     */
    static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    /** 4x2 image, rows R G B W / K R G B. */
    static final int R = Color.RED, G = Color.GREEN, B = Color.BLUE, W = Color.WHITE, K = Color.BLACK;

    @Test
    public void cropKeepsTheRectangleGivenInFractionsOfTheWidth() throws EvalException {
        Bitmap source = bitmap(4, 2, R, G, B, W, K, R, G, B);
        // y is also measured in widths: x from 0.25 to 0.75 of 4 gives columns 1 and 2, and y from
        // 0.25 to 0.5 of 4 gives row 1 (K R G B), hence R, G.
        Bitmap out = eval(new CroppedImage(), "source", source, "x1", 0.25f, "x2", 0.75f, "y1", 0.25f, "y2", 0.5f);
        assertEquals(2, out.getWidth());
        assertEquals(1, out.getHeight());
        assertEquals(Arrays.toString(new int[]{R, G}), Arrays.toString(pixels(out)));
    }

    @Test
    public void quarterTurnSwapsTheSidesAndMovesThePixelsClockwise() throws EvalException {
        Bitmap source = bitmap(4, 2, R, G, B, W, K, R, G, B);
        // Output row c is source column c read bottom to top, so column 1, G over R, gives the
        // second row R, G.
        Bitmap out = eval(new Rotate(), "source", source, "angle_in_degrees", 90f);
        assertEquals(2, out.getWidth());
        assertEquals(4, out.getHeight());
        // the left column (R over K) becomes the top row, K on the left
        assertEquals(Arrays.toString(new int[]{K, R, R, G, G, B, B, W}), Arrays.toString(pixels(out)));
    }

    @Test
    public void maskBlendShowsTheEffectWhereTheMaskIsWhite() throws EvalException {
        Bitmap effect = bitmap(2, 1, R, R);
        Bitmap before = bitmap(2, 1, B, B);
        Bitmap mask = bitmap(2, 1, W, K);
        // Pixel 0 has a white mask and pixel 1 a black one. With invert_area true the effect's red
        // shows at pixel 0, with false at pixel 1, and the other pixel keeps the earlier blue.
        Bitmap out = eval(new MaskBlend(), "source", effect, "source2", before, "source mask", mask,
                "blend_type", "NORMAL", "invert_area", true);
        assertEquals(Arrays.toString(new int[]{R, B}), Arrays.toString(pixels(out)));
        out = eval(new MaskBlend(), "source", effect, "source2", before, "source mask", mask,
                "blend_type", "NORMAL", "invert_area", false);
        assertEquals(Arrays.toString(new int[]{B, R}), Arrays.toString(pixels(out)));
    }

    @Test
    public void tintMultipliesTheChannels() throws EvalException {
        // Each channel is multiplied by the tint's channel over 255: 200*255/255 = 200, 100*0/255
        // = 0, and 50*128/255 ≈ 25.1, so blue is checked within 1.
        Bitmap out = eval(new ColorizedImage(), "source", bitmap(1, 1, Color.rgb(200, 100, 50)), "color", Color.rgb(255, 0, 128));
        int c = pixels(out)[0];
        assertEquals(200, Color.red(c));
        assertEquals(0, Color.green(c));
        assertEquals(25, Color.blue(c), 1);
    }

    @Test
    public void eraserStrokeRestoresTheEarlierImageUnderIt() throws EvalException {
        Bitmap current = bitmap(4, 1, R, R, R, R);
        Bitmap earlier = bitmap(4, 1, B, B, B, B);
        HashMap<String, Object> stroke = new HashMap<String, Object>();
        stroke.put("xy", new ArrayList<Object>(Arrays.asList(0.1f, 0.125f)));
        stroke.put("radius", 0.2f);
        stroke.put("hardness", 100f);
        stroke.put("value", 100f);
        stroke.put("step", 0.05f);
        ArrayList<Object> strokes = new ArrayList<Object>();
        strokes.add(stroke);
        // The strokes list holds one map per stroke. Only the first pixel lies under this stroke,
        // so only it turns to the earlier blue.
        Bitmap out = eval(new ErasedImage(), "source", current, "source2", earlier, "strokes", strokes);
        assertEquals(Arrays.toString(new int[]{B, R, R, R}), Arrays.toString(pixels(out)));
    }
}
