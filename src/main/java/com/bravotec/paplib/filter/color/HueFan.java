/*
 * Applies a fan-shaped hue effect by sending a phase and a count to the hue_fan kernel of the
 * color RenderScript. create stores the source together with position, size, intensity, phase and
 * count args. runForEach reads back only phase and count and sets them as script globals. It then
 * runs the kernel through rsCompute.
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

public class HueFan extends ColorFilterImage {
    /**
     * Defaults are x = 0, y = 0, size 1, intensity 100, phase 0 and count 1. Of these, runForEach
     * passes only phase and count to the script.
     */
    public static HueFan create(Filter source) {
        HueFan e = new HueFan();
        e.setArg("source", source);
        e.setArg("x", 0.0f);
        e.setArg("y", 0.0f);
        e.setArg("size", 1.0f);
        e.setArg("intensity", 100.0f);
        e.setArg("phase", 0.0f);
        e.setArg("count", 1);
        return e;
    }

    @Override
    public Filter copy() {
        HueFan copy = new HueFan();
        copyChildren(copy);
        return copy;
    }

    @Override
    public String getName() {
        return "hue_fan";
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void runForEach(HashMap<String, Value> args, final ScriptC_color script,
                           final Allocation input, final Allocation output,
                           int width, int height, int intensity, int radius, EvalContext context) throws EvalException {
        float phase = getFloat("phase", args, 0f);
        // count is read as an int with a fallback of 1, matching the value create stores.
        int count = getInt("count", args, 1);

        script.set_phase(phase);
        script.set_count(count);
        // Extrapolation 3 is the same value the other color-script filters pass.
        script.set_extrapolation(3);
        // Both launcher methods run hue_fan; the second forwards the LaunchOptions that rsCompute
        // supplies.
        rsCompute(new ImageTransform.RenderscriptLauncher() {
            @Override
            public void run() {
                script.forEach_hue_fan(input, output);
            }

            @Override
            public void run(Script.LaunchOptions launchOptions) {
                script.forEach_hue_fan(input, output, launchOptions);
            }
        }, width, height, context);
    }

    @Override
    public boolean isBlendable() {
        return true;
    }
}
