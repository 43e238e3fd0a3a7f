/*
 * Renders a rainbow-style color effect with the rainbow kernel of ScriptC_color. create fixes the
 * starting arguments. runForEach reads thickness, phase, dampening and light angle from args, then
 * derives the cosine and sine of the phase. It writes all of these into script globals and
 * launches the kernel through rsCompute.
 */
package com.bravotec.paplib.filter.color;

import android.annotation.TargetApi;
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

public class Rainbow extends ColorFilterImage {
    /**
     * Thickness starts at 33, phase and dampening at 0, and the light angle at a full turn of 2π
     * radians; setArg receives a double for that angle, while the other numbers are floats.
     */
    public static Rainbow create(Filter child, float intensity) {
        Rainbow filter = new Rainbow();
        filter.setArg("source", child);
        filter.setArg("x", 0.0f);
        filter.setArg("y", 0.0f);
        filter.setArg("size", 1.0f);
        filter.setArg("intensity", intensity);
        filter.setArg("thickness", 33.0f);
        filter.setArg("phase", 0.0f);
        filter.setArg("dampening", 0.0f);
        filter.setArg("light_source_angle", 2.0 * Math.PI);
        return filter;
    }

    @Override
    @TargetApi(11)
    public void runForEach(final HashMap<String, Value> args, final ScriptC_color script, final Allocation inAllocation,
                              final Allocation outAllocation, int width, int height, final int row, final int col, EvalContext ctx) throws EvalException {
        float thickness = getFloat("thickness", args, 33.0f);
        float phase = getFloat("phase", args, 0.0f);
        float dampening = getFloat("dampening", args, 0.0f);
        // The angle is read as a float, widened to double and narrowed again at set_lightAngle, so
        // it keeps only float precision; the default is 2π ≈ 6.2832.
        double lightSourceAngle = getFloat("light_source_angle", args, (float)(2.0 * Math.PI));

        // Scale copies the script's current size global, not an argument.
        script.set_scale(script.get_size());
        script.set_thickness(thickness);

        script.set_phase(phase);
        // Cosine and sine are computed once per run on the CPU and passed next to phase itself;
        // with the default phase 0 they are 1 and 0.
        script.set_cosPhase((float) Math.cos(phase));
        script.set_sinPhase((float) Math.sin(phase));

        script.set_lightAngle((float) lightSourceAngle);
        script.set_dampening(dampening);

        // Written each run because script globals keep their previous value between launches.
        script.set_extrapolation(3);

        // Both launch forms call the same kernel, so a LaunchOptions-limited run by rsCompute
        // gives the same result as a full one on its region.
        ImageTransform.RenderscriptLauncher launcher = new ImageTransform.RenderscriptLauncher() {
            @Override
            public void run() { script.forEach_rainbow(inAllocation, outAllocation); }
            @Override
            public void run(Script.LaunchOptions lo) { script.forEach_rainbow(inAllocation, outAllocation, lo); }
        };

        rsCompute(launcher, width, height, ctx);
    }

    @Override
    public String getName() {
        return "rainbow";
    }

    @Override
    public boolean isBlendable() {
        return true;
    }

    @Override
    public Filter copy() {
        Rainbow deep = new Rainbow();
        copyChildren(deep);
        return deep;
    }

}
