/*
 * Applies a hue-tunnel color effect by writing settings into the ScriptC_color script and running
 * its hue_tunnel kernel from inAllocation to outAllocation. create builds the argument map that
 * runForEach later reads. runForEach copies the needed values into script globals before any
 * kernel launch. The launch itself goes through rsCompute, which receives an anonymous launcher.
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

public class HueTunnel extends ColorFilterImage {

    /**
     * Seeds the arguments the filter starts with: the source filter, an origin at 0,0, a unit
     * size, intensity 100 and a hue offset of zero.
     */
    public static HueTunnel create(Filter source) {
        HueTunnel filter = new HueTunnel();
        filter.setArg("source", source);
        filter.setArg("x", 0.0f);
        filter.setArg("y", 0.0f);
        filter.setArg("size", 1.0f);
        filter.setArg("intensity", 100.0f);
        filter.setArg("hue_offsets", 0.0f);
        return filter;

    }

    @Override
    @TargetApi(11)
    public void runForEach(final HashMap<String, Value> args, final ScriptC_color script, final Allocation inAllocation,
                              final Allocation outAllocation, int width, int height, final int row, final int col, EvalContext ctx) throws EvalException {
        // Scale comes from the script's current size global, not from args, so it follows whatever
        // size the script held before this call.
        float scale = script.get_size();
        // A missing "hue_offsets" entry means no hue shift, the same value create stores.
        float hueOffset = getFloat("hue_offsets", args, 0.0f);

        script.set_scale(scale);
        script.set_hueOffset(hueOffset);
        // Set on each run because RenderScript globals keep their last stored value between
        // launches.
        script.set_extrapolation(3);

        ImageTransform.RenderscriptLauncher launcher = new ImageTransform.RenderscriptLauncher() {
            @Override
            public void run() { script.forEach_hue_tunnel(inAllocation, outAllocation); }
            @Override
            public void run(Script.LaunchOptions lo) { script.forEach_hue_tunnel(inAllocation, outAllocation, lo); }
        };

        rsCompute(launcher, width, height, ctx);
    }

    @Override
    public String getName() {
        return "hue_tunnel";
    }

    @Override
    public boolean isBlendable() {
        return true;
    }

    @Override
    public Filter copy() {
        HueTunnel deep = new HueTunnel();
        copyChildren(deep);
        return deep;
    }

}
