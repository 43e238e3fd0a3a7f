/*
 * Tints the image with one color at a given saturation by running the colorize kernel of the color
 * RenderScript. create stores the source, intensity, saturation and color as args. runForEach
 * reads back only color1 and saturation (fallbacks 0xFF0000FF and 50) and sets them as script
 * globals. It then passes rsCompute a launcher that runs the kernel from input to output.
 */
package com.bravotec.paplib.filter.color;

import android.annotation.TargetApi;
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

public class ColorizedImage2 extends ColorFilterImage {
    public static final String TAG = ColorizedImage2.class.toString();

    /**
     * The intensity value is stored under the "intensity" key, but runForEach does not read that
     * key; only color1 and saturation reach the script from this method.
     */
    public static Filter create(Filter source, float intensity, float saturation, int color1) {
        Filter e = new ColorizedImage2();
        e.setArg("source", source);
        e.setArg("intensity", intensity);
        e.setArg("saturation", saturation);
        e.setArg("color1", color1);
        return e;
    }

    @Override
    public Filter copy() {
        Filter copy = new ColorizedImage2();
        copyChildren(copy);
        return copy;
    }

    @Override
    public float getDefaultIntensity() {
        return 50;
    }

    @Override
    public String getName() {
        return "colorize2";
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void runForEach(HashMap<String, Value> args, final ScriptC_color script,
                           final Allocation input, final Allocation output,
                           int width, int height, int intensity, int radius, EvalContext context) throws EvalException {
        // The fallbacks matter only when args lacks a key, because create always sets both.
        int color1 = getInt("color1", args, 0xFF0000FF);
        float saturation = getFloat("saturation", args, 50f);

        script.set_color1(color1);
        script.set_saturation(saturation);
        // Extrapolation is fixed at 3, the same value the other color-script filters use.
        script.set_extrapolation(3);
        // Both launcher variants run the colorize kernel; the LaunchOptions one forwards the
        // options rsCompute passes in.
        rsCompute(new ImageTransform.RenderscriptLauncher() {
            @Override
            public void run() {
                script.forEach_colorize(input, output);
            }

            @Override
            public void run(Script.LaunchOptions launchOptions) {
                script.forEach_colorize(input, output, launchOptions);
            }
        }, width, height, context);
    }

    @Override
    public boolean isBlendable() {
        return true;
    }
}
