/*
 * Applies a vignette to an image by loading settings into a RenderScript color script and running
 * one of four vignette kernels from an input allocation into a result allocation. The static
 * factories build a Vignette with its argument map filled: source, intensity, vignetting, mode,
 * shape type, position and size. Later, runForEach reads those arguments back, with defaults for
 * any that are missing, and copies them into the script's globals. Only after that does it hand
 * rsCompute a launcher that picks the kernel by the mode string. The globals have to be set before
 * the launch, because the kernels read them during the pass.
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

public class Vignette extends ColorFilterImage {

    public static final String TAG = Vignette.class.toString();

    @Override
    public String getName() {
        return "vignette";
    }

    @Override
    public boolean isBlendable() {
        return true;
    }

    @Override
    public float getDefaultIntensity() {
        return 50;
    }

    /**
     * Builds a fresh Vignette and hands it to the base class's copyChildren, so the copy keeps the
     * Vignette type rather than a generic filter.
     */
    @Override
    public Filter copy() {
        Vignette vignette = new Vignette();
        copyChildren(vignette);
        return vignette;
    }


    /**
     * Mode strings are compared in runForEach's switches to choose the kernel. CIRCLE and SQUARE
     * are values for the type argument.
     */
    public static final String DARKEN = "DARKEN";
    public static final String LIGHTEN = "LIGHTEN";
    public static final String DESATURATE = "DESATURATE";
    public static final String COLOR_BLEND = "COLOR_BLEND";
    public static final String CIRCLE = "CIRCLE";
    public static final String SQUARE = "SQUARE";

    /**
     * The darken, lighten and desaturate factories differ only in the mode string. Each sets the
     * type to CIRCLE and the position to 0,0, and sets no color1.
     */
    public static Filter createDarken(Filter source, float intensity, float size, float vignetting) {
        Filter f = new Vignette();
        f.setArg("source", source);
        f.setArg("intensity", intensity);
        f.setArg("vignetting", vignetting);
        f.setArg("mode", DARKEN);
        f.setArg("type", CIRCLE);
        f.setArg("x", 0.0f);
        f.setArg("y", 0.0f);
        f.setArg("size", size);
        return f;
    }

    public static Filter createLighten(Filter source, float intensity, float size, float vignetting) {
        Filter f = new Vignette();
        f.setArg("source", source);
        f.setArg("intensity", intensity);
        f.setArg("vignetting", vignetting);
        f.setArg("mode", LIGHTEN);
        f.setArg("type", CIRCLE);
        f.setArg("x", 0.0f);
        f.setArg("y", 0.0f);
        f.setArg("size", size);
        return f;
    }

    public static Filter createDesaturate(Filter source, float intensity, float size, float vignetting) {
        Filter f = new Vignette();
        f.setArg("source", source);
        f.setArg("intensity", intensity);
        f.setArg("vignetting", vignetting);
        f.setArg("mode", DESATURATE);
        f.setArg("type", CIRCLE);
        f.setArg("x", 0.0f);
        f.setArg("y", 0.0f);
        f.setArg("size", size);
        return f;
    }

    /**
     * This is the only factory that sets color1. For the other three, runForEach falls back to
     * Color.BLUE, a value their kernels receive but that has no effect on which kernel is chosen.
     */
    public static Filter createColorBlend(Filter source, float intensity, float size, float vignetting, int color) {
        Filter f = new Vignette();
        f.setArg("source", source);
        f.setArg("intensity", intensity);
        f.setArg("vignetting", vignetting);
        f.setArg("mode", COLOR_BLEND);
        f.setArg("type", CIRCLE);
        f.setArg("x", 0.0f);
        f.setArg("y", 0.0f);
        f.setArg("size", size);
        f.setArg("color1", color);
        return f;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void runForEach(final HashMap<String, Value> args,
                              final ScriptC_color script,
                              final Allocation alloc1,
                              final Allocation result,
                              int width, int height, int xstart, int ystart,
                              EvalContext context)
            throws EvalException {
        // Take the arguments
        final int color1 = getInt("color1", args, Color.BLUE);
        // Each getter returns the given default when the key is absent from args. For example, a
        // filter built without "size" runs with 0.75.
        final float saturation = getFloat("saturation", args, 50.0f);
        final float intensity = getFloat("intensity", args, 50.0f);
        final float size = getFloat("size", args, 0.75f);
        final float vignetting = getFloat("vignetting", args, 50.0f);
        // Filters built without a mode run the darken kernel.
        final String mode = getString("mode", args, DARKEN);
        final String type = getString("mode", args, CIRCLE);
        final float x = getFloat("x", args, 0.0f);
        final float y = getFloat("y", args, 0.0f);

        // All globals are written before rsCompute starts, so every launch variant sees the same
        // settings.
        script.set_centerX(x);
        script.set_centerY(y);
        script.set_size(size);
        script.set_vignetting(vignetting);
        script.set_color1(color1);
        // The script's saturation global is loaded from intensity, not from the saturation
        // argument read above. With defaults, the global gets 50.
        script.set_saturation(intensity);
        script.set_extrapolation(3);

        // Both launcher overloads must dispatch the same kernel for a given mode, so the output
        // does not depend on whether rsCompute passes LaunchOptions.
        rsCompute(new ImageTransform.RenderscriptLauncher() {

            @Override
            public void run() {
                // A mode outside the four constants matches no case, so no kernel runs and result
                // is left as it was.
                switch (mode) {
                    case DARKEN:
                        script.forEach_vignette_darken(alloc1, result);
                        break;
                    case LIGHTEN:
                        script.forEach_vignette_lighten(alloc1, result);
                        break;
                    case DESATURATE:
                        script.forEach_vignette_desaturate(alloc1, result);
                        break;
                    case COLOR_BLEND:
                        script.forEach_vignette_color_blend(alloc1, result);
                        break;
                }
            }

            // This mirrors run() case for case and forwards opts, which lets rsCompute restrict
            // the launch.
            @Override
            public void run(Script.LaunchOptions opts) {
                switch (mode) {
                    case DARKEN:
                        script.forEach_vignette_darken(alloc1, result, opts);
                        break;
                    case LIGHTEN:
                        script.forEach_vignette_lighten(alloc1, result, opts);
                        break;
                    case DESATURATE:
                        script.forEach_vignette_desaturate(alloc1, result, opts);
                        break;
                    case COLOR_BLEND:
                        script.forEach_vignette_color_blend(alloc1, result, opts);
                        break;
                }
            }
        }, width, height, context);
    }

}
