/*
 * Passes two bitmaps and a set of vignette parameters to the vignette_blend kernel of
 * ScriptC_blend. The factories store inputs and numbers as named args. eval reads each one back by
 * name with its own default, turns the blend percentages into fractions, sets them as script
 * globals and launches the kernel through rsCompute. It then copies the result out, frees the
 * allocations and hands the script back to the EvalContext.
 */
package com.bravotec.paplib.filter;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Script;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.image.ScriptC_blend;

import java.util.HashMap;

public class VignetteBlend extends ImageTransform {

    public static final String TAG = VignetteBlend.class.toString();

    /**
     * Vignetting is fixed at 50 and the centre x and y at 0. eval reads all of these back under
     * the same names.
     */
    public static VignetteBlend create(
            Filter source,
            Filter source2,
            float blend1,
            float blend2,
            float size) {
        VignetteBlend f = new VignetteBlend();
        f.setArg("source", source);
        f.setArg("source2", source2);
        f.setArg("size", size);
        f.setArg("blend1", blend1);
        f.setArg("blend2", blend2);
        f.setArg("vignetting", 50f);
        f.setArg("x", 0f);
        f.setArg("y", 0f);
        return f;
    }

    /**
     * Stores intensity in place of blend2, so eval's blend2 lookup falls through to it.
     */
    public static VignetteBlend createWithIntensity(
            Filter source,
            Filter source2,
            float blend1,
            float intensity,
            float size) {
        VignetteBlend f = new VignetteBlend();
        f.setArg("source", source);
        f.setArg("source2", source2);
        f.setArg("size", size);
        f.setArg("blend1", blend1);
        f.setArg("intensity", intensity);
        f.setArg("vignetting", 50f);
        f.setArg("x", 0f);
        f.setArg("y", 0f);
        return f;
    }

    @Override
    @TargetApi(11)
    public Bitmap eval(final Task task, final Bitmap source1, float x, float y, HashMap<String, Value> args, String hash, EvalContext evalContext) throws EvalException {
        final Bitmap source2 = getBitmap("source2", args, null);
        final float size = getFloat("size", args, 0.75f);
        final float centerX = getFloat("x", args, 0f);
        final float centerY = getFloat("y", args, 0f);
        // Percentages become fractions, so a blend1 of 50 gives 0.5 and a missing blend1 gives 0.
        final float blend1 = 0.01f*getFloat("blend1", args, 0f);
        // blend2 takes precedence over intensity. With neither set the value is 100, which gives
        // 1.0.
        final float blend2 = 0.01f*getFloat("blend2", args, getFloat("intensity", args, 100f));
        final float vignetting = getFloat("vignetting", args, 50f);
        final RenderScript rs = evalContext.renderScript;
        final int sourceWidth = source1.getWidth();
        final int sourceHeight = source1.getHeight();
        // The output takes source1's size, and the kernel is told only source1's width and height.
        final Bitmap output = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
        final ScriptC_blend colorScript = evalContext.getScriptC_blend();

        final Allocation input = Allocation.createFromBitmap(rs, source1, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        final Allocation input2 = Allocation.createFromBitmap(rs, source2, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        final Allocation output2 = Allocation.createFromBitmap(rs, output, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

        // forEach walks only input and output2. input2 reaches the kernel only through this
        // global.
        colorScript.set_input(input);
        colorScript.set_input2(input2);
        colorScript.set_sourceWidth(sourceWidth);
        colorScript.set_sourceHeight(sourceHeight);

        colorScript.set_size(size);
        colorScript.set_centerX(centerX);
        colorScript.set_centerY(centerY);
        colorScript.set_blend1(blend1);
        colorScript.set_blend2(blend2);
        colorScript.set_vignetting(vignetting);

        // Both overloads launch the same kernel over the same allocations. The LaunchOptions form
        // lets rsCompute pass options.
        rsCompute(new RenderscriptLauncher() {
            @Override
            public void run() {
                colorScript.forEach_vignette_blend(input, output2);
            }

            @Override
            public void run(Script.LaunchOptions options) {
                colorScript.forEach_vignette_blend(input, output2, options);
            }
        }, sourceWidth, sourceHeight, evalContext);

        // The result stays in output2 until this copy, so the copy has to come before the destroy
        // calls.
        output2.copyTo(output);
        input.destroy();
        input2.destroy();
        output2.destroy();
        // Returns the script that was taken from getScriptC_blend.
        evalContext.releaseScript(colorScript);
        return output;
    }

    @Override
    public String getName() {
        return "vignette_blend";
    }

    @Override
    public Filter copy() {
        // Builds a bare instance filled by copyChildren, so the factory defaults are not applied
        // again.
        VignetteBlend f = new VignetteBlend();
        copyChildren(f);
        return f;
    }

}
