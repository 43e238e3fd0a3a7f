/*
 * Applies a hue-hills effect by sending a phase, with its cosine and sine, to the hue_hills kernel
 * of the color RenderScript. create stores the source with position, size, intensity and phase
 * args. runForEach reads only the phase, computes its cosine and sine, sets all three on the
 * script, and runs the kernel through rsCompute.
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

public class HueHills extends ColorFilterImage {
    /**
     * Defaults are x = 0, y = 0, size 1, intensity 100 and phase 0. Only phase is passed to the
     * script.
     */
    public static HueHills create(Filter source) {
        HueHills e = new HueHills();
        e.setArg("source", source);
        e.setArg("x", 0.0f);
        e.setArg("y", 0.0f);
        e.setArg("size", 1.0f);
        e.setArg("intensity", 100.0f);
        e.setArg("phase", 0.0f);
        return e;
    }

    @Override
    public Filter copy() {
        HueHills copy = new HueHills();
        copyChildren(copy);
        return copy;
    }

    @Override
    public String getName() {
        return "hue_hills";
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void runForEach(HashMap<String, Value> args, final ScriptC_color script,
                           final Allocation input, final Allocation output,
                           int width, int height, int intensity, int radius, EvalContext context) throws EvalException {
        float phase = getFloat("phase", args, 0f);
        getInt("count", args, 1);

        script.set_phase(phase);
        // Cosine and sine are computed here and sent along with the raw phase. The default phase
        // of 0 gives cos = 1 and sin = 0.
        script.set_cosPhase((float) Math.cos(phase));
        script.set_sinPhase((float) Math.sin(phase));
        script.set_extrapolation(3);
        // All three phase globals must be set before this launch, because the kernel reads them
        // during the pass.
        rsCompute(new ImageTransform.RenderscriptLauncher() {
            @Override
            public void run() {
                script.forEach_hue_hills(input, output);
            }

            @Override
            public void run(Script.LaunchOptions launchOptions) {
                script.forEach_hue_hills(input, output, launchOptions);
            }
        }, width, height, context);
    }

    @Override
    public boolean isBlendable() {
        return true;
    }
}
