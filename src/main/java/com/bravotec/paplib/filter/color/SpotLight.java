/*
 * Drives the spot_light kernel of ScriptC_color with a color, a position offset, a scale, a phase,
 * a radius, a spot count and a variability value. create stores the caller's choices plus a zero
 * offset, unit scale and zero phase. runForEach reads these back and derives variability from
 * regularity when no variability argument exists. It also computes the phase's cosine and sine,
 * writes everything into script globals and launches through rsCompute.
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

public class SpotLight extends ColorFilterImage {
    public static final String TAG = SpotLight.class.toString();

    /**
     * color1 is a packed int color. Regularity is stored, but no variability argument is, so
     * runForEach works out variability from regularity.
     */
    public static Filter create(Filter child, float intensity, int color1, int count, float regularity, float radius) {
        Filter f = new SpotLight()
            .setArg("source", child)
            .setArg("intensity", intensity)
            .setArg("regularity", regularity)
            .setArg("color1", color1)
            .setArg("offset_x", 0.0f)
            .setArg("offset_y", 0.0f)
            .setArg("scale", 1.0f)
            .setArg("phase", 0.0f)
            .setArg("radius", radius)
            .setArg("count", count);
        return f;
    }

    @Override
    @TargetApi(11)
    public void runForEach(final HashMap<String, Value> args, final ScriptC_color script,
                              final Allocation inAllocation, final Allocation outAllocation,
                              int width, int height, final int row, final int col,
                              EvalContext ctx) throws EvalException {

        // This fallback color applies only when no color1 argument exists; create always stores
        // one.
        int color1 = getInt("color1", args, 0xff0000ff);
        float offset_x = getFloat("offset_x", args, 0);
        float offset_y = getFloat("offset_y", args, 0);
        float scale = getFloat("scale", args, 1);

        // A missing regularity defaults to 100, which makes the derived variability 0.
        float regularity = getFloat("regularity", args, 100);
        // Variability falls back to 100 minus regularity: regularity 100 gives 0 and regularity 30
        // gives 70. An explicit variability argument overrides this. Regularity itself is never
        // sent to the script.
        float variability = getFloat("variability", args, 100 - regularity);

        // A missing radius falls back to 0, while a missing count falls back to 6.
        float radius = getFloat("radius", args, 0f);
        float phase = getFloat("phase", args, 0);
        int count = getInt("count", args, 6);

        script.set_color1(color1);
        script.set_offsetX(offset_x);
        script.set_offsetY(offset_y);
        script.set_scale(scale);
        script.set_phase(phase);
        // Cosine and sine are computed once per run and passed next to phase; with phase 0 they
        // are 1 and 0.
        script.set_cosPhase((float) Math.cos(phase));
        script.set_sinPhase((float) Math.sin(phase));
        script.set_variability(variability);
        script.set_radius(radius);
        script.set_count(count);
        // Written each run because script globals keep their last value between launches.
        script.set_extrapolation(3);

        // Both launch forms run the same kernel; rsCompute decides whether to run it over the
        // whole allocation or over a region set by LaunchOptions.
        ImageTransform.RenderscriptLauncher launcher = new ImageTransform.RenderscriptLauncher() {
            @Override
            public void run() {
                script.forEach_spot_light(inAllocation, outAllocation);
            }

            @Override
            public void run(Script.LaunchOptions lo) { script.forEach_spot_light(inAllocation, outAllocation, lo); }
        };

        rsCompute(launcher, width, height, ctx);
    }

    @Override
    public float getDefaultIntensity() {
        return 50.0f;
    }

    @Override
    public String getName() {
        return "spot_light";
    }

    @Override
    public boolean isBlendable() {
        return true;
    }

    @Override
    public Filter copy() {
        SpotLight deep = new SpotLight();
        copyChildren(deep);
        return deep;
    }
}
