/*
 * Sets up the color_replace kernel of the color RenderScript with two colors and a tolerance, then
 * runs it over the image. create records the source, both colors and the tolerance as args.
 * runForEach reads them back, with fallbacks of 0xFF0000FF, 0xFFFF0000 and 10, and writes them to
 * script globals before handing rsCompute a launcher for the kernel.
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

public class ColorReplace extends ColorFilterImage {
    public static final String TAG = ColorizedImage2.class.toString();

    /**
     * The tolerance is stored as given, with no clamping. No intensity arg is set here.
     */
    public static Filter create(Filter source, int color1, int color2, float tolerance) {
        Filter e = new ColorReplace();
        e.setArg("source", source);
        e.setArg("tolerance", tolerance);
        e.setArg("color1", color1);
        e.setArg("color2", color2);
        return e;
    }

    @Override
    public Filter copy() {
        Filter copy = new ColorReplace();
        copyChildren(copy);
        return copy;
    }

    @Override
    public float getDefaultIntensity() {
        return 50;
    }

    @Override
    public String getName() {
        return "color_replace";
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void runForEach(HashMap<String, Value> args, final ScriptC_color script,
                           final Allocation input, final Allocation output,
                           int width, int height, int intensity, int radius, EvalContext context) throws EvalException {
        // The fallbacks are used only when a key is absent. A filter built by create always has
        // all three keys.
        int color1 = getInt("color1", args, 0xFF0000FF);
        int color2 = getInt("color2", args, 0xFFFF0000);
        float tolerance = getFloat("tolerance", args, 10f);

        script.set_color1(color1);
        script.set_color2(color2);
        script.set_tolerance(tolerance);
        // Extrapolation 3 matches the other color-script filters in this package.
        script.set_extrapolation(3);
        // rsCompute picks which launcher method to call; the second one forwards the LaunchOptions
        // it is given.
        rsCompute(new ImageTransform.RenderscriptLauncher() {
            @Override
            public void run() {
                script.forEach_color_replace(input, output);
            }

            @Override
            public void run(Script.LaunchOptions launchOptions) {
                script.forEach_color_replace(input, output, launchOptions);
            }
        }, width, height, context);
    }

    /**
     * Reports true, as every filter in this package does.
     */
    @Override
    public boolean isBlendable() {
        return true;
    }
}
