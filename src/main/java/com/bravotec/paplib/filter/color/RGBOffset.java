/*
 * Drives the rgb_offset kernel of ScriptC_distort2 with three offset points, each with its own
 * size, plus a vignetting amount. create stores the three x/y pairs given by the caller, with unit
 * sizes and zero vignetting. runForEach reads these back from args and writes each triple into its
 * own set of script globals. It then hands a launcher to rsCompute, which runs the kernel from
 * inAllocation to outAllocation. The class extends CenteredEffectWithIntensityImage2 and works on
 * the distortion script rather than the color script.
 */
package com.bravotec.paplib.filter.color;

import android.annotation.TargetApi;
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

public class RGBOffset extends CenteredEffectWithIntensityImage2 {
    public static final String TAG = RGBOffset.class.toString();

    /**
     * Coordinates are stored exactly as given, with no range check; the three sizes start at 1 and
     * vignetting starts at 0. No intensity argument is set here.
     */
    public static Filter create(Filter child, float x1, float y1, float x2, float y2, float x3, float y3) {
        Filter filter = new RGBOffset();
        filter.setArg("source", child);
        filter.setArg("x1", x1);
        filter.setArg("y1", y1);
        filter.setArg("x2", x2);
        filter.setArg("y2", y2);
        filter.setArg("x3", x3);
        filter.setArg("y3", y3);
        filter.setArg("size1", 1.0f);
        filter.setArg("size2", 1.0f);
        filter.setArg("size3", 1.0f);
        filter.setArg("vignetting", 0.0f);
        return filter;
    }

    @Override
    public float getDefaultIntensity() {
        return 50.0f;
    }

    @Override
    public String getName() {
        return "RGB_offset";
    }

    @Override
    public boolean isBlendable() {
        return true;
    }

    @Override
    public Filter copy() {
        RGBOffset deep = new RGBOffset();
        copyChildren(deep);
        return deep;
    }

    @Override
    @TargetApi(11)
    public void runForEach(final HashMap<String, Value> args, final ScriptC_distort2 script,
                              final Allocation inAllocation, final Allocation outAllocation,
                              int width, int height, final int row, final int col, EvalContext ctx) throws EvalException {

        // The 0 fallbacks apply only when a key is absent, so a missing size arrives at the script
        // as 0 rather than the 1 that create stores.
        float x1 = getFloat("x1", args, 0.0f);
        float y1 = getFloat("y1", args, 0.0f);
        float size1 = getFloat("size1", args, 0.0f);

        float x2 = getFloat("x2", args, 0.0f);
        float y2 = getFloat("y2", args, 0.0f);
        float size2 = getFloat("size2", args, 0.0f);

        float x3 = getFloat("x3", args, 0.0f);
        float y3 = getFloat("y3", args, 0.0f);
        float size3 = getFloat("size3", args, 0.0f);

        float vignetting = getFloat("vignetting", args, 0.0f);

        // Triple one goes to the unsuffixed globals, and triples two and three go to the ones
        // ending in 2 and 3. Keeping this pairing is what ties x1/y1/size1 and the others to the
        // right point in the kernel.
        script.set_offsetX(x1);
        script.set_offsetY(y1);
        script.set_size(size1);

        script.set_offsetX2(x2);
        script.set_offsetY2(y2);
        script.set_size2(size2);

        script.set_offsetX3(x3);
        script.set_offsetY3(y3);
        script.set_size3(size3);


        script.set_vignetting(vignetting);

        // Written on every run because RenderScript globals persist between launches on the same
        // script object.
        script.set_extrapolation(4);

        // Offers both a whole-allocation launch and one bounded by Script.LaunchOptions; rsCompute
        // chooses which to call using width, height and ctx.
        ImageTransform.RenderscriptLauncher launcher = new ImageTransform.RenderscriptLauncher() {
            @Override
            public void run() { script.forEach_rgb_offset(inAllocation, outAllocation); }
            @Override
            public void run(Script.LaunchOptions lo) { script.forEach_rgb_offset(inAllocation, outAllocation, lo); }
        };

        rsCompute(launcher, width, height, ctx);
    }
}
