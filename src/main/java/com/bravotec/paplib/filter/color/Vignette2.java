/*
 * Applies a position-dependent vignette that moves brightness, saturation and contrast between a
 * start value and an end value in a single RenderScript kernel, vignette_multi. The factories each
 * set one start/end pair and zero the other two pairs, choosing a CIRCLE shape at 0,0. At run
 * time, runForEach maps the saturation and contrast arguments from a user scale onto multipliers
 * where 0 means 1.0. It passes brightness through unchanged, loads every value into the script's
 * globals, and then launches the kernel through rsCompute.
 */
package com.bravotec.paplib.filter.color;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Script;

import com.bravotec.paplib.filter.ColorFilterImage;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.ImageTransform;
import com.bravotec.paplib.filter.Value;
import com.bravotec.paplib.image.ScriptC_color;

import java.util.HashMap;

public class Vignette2 extends ColorFilterImage {

    public static final String TAG = Vignette2.class.toString();

    @Override
    public String getName() {
        return "vignette2";
    }

    @Override
    public boolean isBlendable() {
        return true;
    }

    @Override
    public float getDefaultIntensity() {
        return 50;
    }

    @Override
    public Filter copy() {
        // Creates a fresh Vignette2 and hands it to the base class's copyChildren, so the copy
        // keeps this subclass type.
        Vignette2 vignette2 = new Vignette2();
        copyChildren(vignette2);
        return vignette2;
    }


    /**
     * These are shape names. The factories only ever set CIRCLE.
     */
    public static final String CIRCLE = "CIRCLE";
    public static final String SQUARE = "SQUARE";
    public static final String RECTANGLE = "RECTANGLE";

    /**
     * Saturation and contrast are set to 0, which runForEach turns into a neutral 1.0 multiplier.
     * Brightness 0 reaches the script unchanged.
     */
    public static Filter createBrightness(Filter source, float startBrightness, float endBrightness, float size, float vignetting) {
        Filter f = new Vignette2();
        f.setArg("source", source);

        f.setArg("brightness", startBrightness);
        f.setArg("brightness2", endBrightness);

        f.setArg("saturation", 0.0f);
        f.setArg("saturation2", 0.0f);

        f.setArg("contrast", 0.0f);
        f.setArg("contrast2", 0.0f);

        f.setArg("vignetting", vignetting);
        f.setArg("type", CIRCLE);
        f.setArg("x", 0.0f);
        f.setArg("y", 0.0f);
        f.setArg("size", size);
        return f;
    }

    /**
     * Only the saturation pair differs from neutral. For example, a start of -50 and an end of 30
     * reach the script as 0.5 and 1.9.
     */
    public static Filter createSaturation(Filter source, float saturationStart, float saturationEnd, float size, float vignetting) {
        Filter f = new Vignette2();
        f.setArg("source", source);

        f.setArg("brightness", 0.0f);
        f.setArg("brightness2", 0.0f);

        f.setArg("saturation", saturationStart);
        f.setArg("saturation2", saturationEnd);

        f.setArg("contrast", 0.0f);
        f.setArg("contrast2", 0.0f);

        f.setArg("vignetting", vignetting);
        f.setArg("type", CIRCLE);
        f.setArg("x", 0.0f);
        f.setArg("y", 0.0f);
        f.setArg("size", size);
        return f;
    }
    /**
     * Only the contrast pair differs from neutral. For example, contrast -50 and contrast2 20
     * reach the script as 0.5 and 3.0.
     */
    public static Filter createContrast(Filter source, float contrast, float contrast2, float size, float vignetting) {
        Filter f = new Vignette2();
        f.setArg("source", source);

        f.setArg("brightness", 0.0f);
        f.setArg("brightness2", 0.0f);

        f.setArg("saturation", 0.0f);
        f.setArg("saturation2", 0.0f);

        f.setArg("contrast", contrast);
        f.setArg("contrast2", contrast2);

        f.setArg("vignetting", vignetting);
        f.setArg("type", CIRCLE);
        f.setArg("x", 0.0f);
        f.setArg("y", 0.0f);
        f.setArg("size", size);
        return f;
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void runForEach(final HashMap<String, Value> args,
                              final ScriptC_color script,
                              final Allocation alloc1, final Allocation result,
                              int width, int height, int xstart, int ystart,
                              EvalContext context)
            throws EvalException {
        // Take the arguments
        final int color1 = getInt("color1", args, Color.BLUE);

        // Missing values default to 0, which is the neutral point of the mappings below.
        float saturation = getFloat("saturation", args, 0.0f);
        float saturation2 = getFloat("saturation2", args, 0.0f);

        // 0 is neutral; below 0 scales down, above 0 boosts quadratically
        saturation = saturation < 0 ? (saturation + 100f)/100f : (saturation*saturation/1000f + 1.0f);
        // For example, -50 becomes (-50+100)/100 = 0.5, 0 becomes 1.0, 30 becomes 900/1000+1 =
        // 1.9, and 100 becomes 11. An input of -100 yields 0.
        saturation2 = saturation2 < 0 ? (saturation2 + 100f)/100f : (saturation2 *saturation2/1000f + 1.0f);

        // Brightness is not remapped and goes to the script on its raw scale.
        float brightness = getFloat("brightness", args, 0.0f);
        float brightness2 = getFloat("brightness2", args, 0.0f);

        float contrast = getFloat("contrast", args, 0.0f);
        float contrast2 = getFloat("contrast2", args, 0.0f);

        // 0 is neutral; below 0 goes gray; above 0 goes to extremes
        contrast = contrast < 0 ? (contrast + 100f)/100f : (contrast/10f + 1.0f);
        // For example, -50 becomes 0.5, -100 becomes 0, and 20 becomes 20/10+1 = 3.0. Above zero
        // the growth is linear, unlike saturation's quadratic curve.
        contrast2 = contrast2 < 0 ? (contrast2 + 100f)/100f : (contrast2/10f + 1.0f);

        final float size = getFloat("size", args, 0.75f);
        final float vignetting = getFloat("vignetting", args, 50.0f);
        final String mode = getString("mode", args, CIRCLE);
        final float x = getFloat("x", args, 0.0f);
        final float y = getFloat("y", args, 0.0f);

        // Every global is written before rsCompute launches the kernel, which reads them during
        // the pass.
        script.set_centerX(x);
        script.set_centerY(y);
        script.set_size(size);
        script.set_vignetting(vignetting);
        script.set_color1(color1);

        script.set_saturation(saturation);
        script.set_saturation2(saturation2);
        script.set_brightness(brightness);
        script.set_brightness2(brightness2);
        script.set_contrast(contrast);
        script.set_contrast2(contrast2);

        script.set_extrapolation(3);

        // Both overloads launch the same kernel, so the result is the same whether rsCompute
        // passes LaunchOptions or not.
        rsCompute(new ImageTransform.RenderscriptLauncher() {

            @Override
            public void run() {
                script.forEach_vignette_multi(alloc1, result);
            }

            @Override
            public void run(Script.LaunchOptions opts) {
                script.forEach_vignette_multi(alloc1, result, opts);
            }
        }, width, height, context);

    }

}
