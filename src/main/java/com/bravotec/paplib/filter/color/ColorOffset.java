/*
 * Builds and runs a filter that sends two points, two sizes, two colors and a vignetting amount to
 * the color_offset kernel of a distort2 RenderScript. create stores these values as named args,
 * with both sizes set to 1 and vignetting to 0. At evaluation time, runForEach reads each arg back
 * with its own fallback and writes it into a script global. It then gives rsCompute a launcher
 * that runs the kernel from input to output, so the globals must be set before that call.
 */
package com.bravotec.paplib.filter.color;

import android.annotation.TargetApi;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Script;

import com.bravotec.paplib.filter.CenteredEffectWithIntensityImage2;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.ImageTransform;
import com.bravotec.paplib.filter.Value;
import com.bravotec.paplib.image.ScriptC_distort2;

import java.util.HashMap;

public class ColorOffset extends CenteredEffectWithIntensityImage2 {
    public static final String TAG = ColorOffset.class.toString();

    /**
     * The caller supplies both points and both colors; size1, size2 and vignetting are fixed here
     * and have to be changed with setArg afterwards.
     */
    public static Filter create(Filter source, float x1, float y1, float x2, float y2, int color1, int color2) {
        Filter e = new ColorOffset();
        e.setArg("source", source);
        e.setArg("x1", x1);
        e.setArg("y1", y1);
        e.setArg("x2", x2);
        e.setArg("y2", y2);
        e.setArg("color1", color1);
        e.setArg("color2", color2);
        e.setArg("size1", 1.0f);
        e.setArg("size2", 1.0f);
        e.setArg("vignetting", 0.0f);
        return e;
    }

    @Override
    public Filter copy() {
        Filter copy = new ColorOffset();
        copyChildren(copy);
        return copy;
    }

    @Override
    public float getDefaultIntensity() {
        return 50;
    }

    @Override
    public String getName() {
        return "color_offset";
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void runForEach(HashMap<String, Value> args, final ScriptC_distort2 script,
                           final Allocation input, final Allocation output,
                           int width, int height, int intensity, int radius, EvalContext context) throws EvalException {
        // These fallbacks apply only when a key is missing from args. The size fallbacks are 0,
        // while create sets 1, so a filter made by create runs with size 1.
        float x1 = getFloat("x1", args, 0.0f);
        float y1 = getFloat("y1", args, 0.0f);
        float s1 = getFloat("size1", args, 0.0f);
        float x2 = getFloat("x2", args, 0.0f);
        float y2 = getFloat("y2", args, 0.0f);
        float s2 = getFloat("size2", args, 0.0f);
        // Colors are packed ARGB ints, and both fallbacks have full alpha (0xFF).
        int c1 = getInt("color1", args, 0xFFff00ff);
        int c2 = getInt("color2", args, 0xFFffff00);
        float vignetting = getFloat("vignetting", args, 0.0f);

        script.set_offsetX(x1);
        script.set_offsetY(y1);
        script.set_size(s1);
        script.set_offsetX2(x2);
        script.set_offsetY2(y2);
        script.set_size2(s2);
        script.set_color1(c1);
        script.set_color2(c2);
        script.set_vignetting(vignetting);
        // This kernel gets extrapolation 4, while the color-script filters in this package pass 3;
        // the value goes to the script unchanged.
        script.set_extrapolation(4);

        // Both launcher methods run the same kernel; the second one passes on whatever
        // LaunchOptions rsCompute supplies.
        rsCompute(new ImageTransform.RenderscriptLauncher() {
            @Override
            public void run() {
                script.forEach_color_offset(input, output);
            }

            @Override
            public void run(Script.LaunchOptions launchOptions) {
                script.forEach_color_offset(input, output, launchOptions);
            }
        }, width, height, context);
    }

    @Override
    public boolean isBlendable() {
        return true;
    }
}
