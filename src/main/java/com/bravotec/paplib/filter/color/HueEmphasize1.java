/*
 * Emphasizes colors near one hue by running the hue_emphasize1 kernel of the color RenderScript.
 * create wraps hue, intensity and radius in Constant objects and stores them as args. runForEach
 * reads hue and radius back, turns the radius into an outer hue radius, and fixes the inner radius
 * at 0. It then runs the kernel through rsCompute.
 */
package com.bravotec.paplib.filter.color;

import android.annotation.TargetApi;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Script;

import com.bravotec.paplib.filter.ColorFilterImage;
import com.bravotec.paplib.filter.Constant;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.ImageTransform;
import com.bravotec.paplib.filter.Value;
import com.bravotec.paplib.image.ScriptC_color;

import java.util.HashMap;

public class HueEmphasize1 extends ColorFilterImage {
    /**
     * Unlike the other factories in this package, this one wraps each number in a Constant instead
     * of passing the raw float to setArg. The class does not override getDefaultIntensity.
     */
    public static HueEmphasize1 create(Filter source, float hue, float radius, float intensity) {
        HueEmphasize1 e = new HueEmphasize1();
        e.setArg("source", source);
        e.setArg("hue", new Constant(hue));
        e.setArg("intensity", new Constant(intensity));
        e.setArg("radius", new Constant(radius));
        return e;
    }

    @Override
    public Filter copy() {
        HueEmphasize1 copy = new HueEmphasize1();
        copyChildren(copy);
        return copy;
    }

    @Override
    public String getName() {
        return "hue_emphasize1";
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void runForEach(HashMap<String, Value> args, final ScriptC_color script,
                           final Allocation input, final Allocation output,
                           int width, int height, int intensity, int radius, EvalContext context) throws EvalException {
        float hue = getFloat("hue", args, 0f);
        // The "radius" arg is read as a float size with a fallback of 30. It is separate from the
        // int radius parameter.
        float size = getFloat("radius", args, 30f);

        script.set_hue(hue);
        // The inner radius is always 0 and the outer radius is 1.8 × size, so the fallback size of
        // 30 gives 54.
        script.set_hueInRadius(0f);
        script.set_hueOutRadius(1.8f * size);
        script.set_extrapolation(3);
        // The hue globals must be set before this launch, because the kernel reads them during the
        // pass.
        rsCompute(new ImageTransform.RenderscriptLauncher() {
            @Override
            public void run() {
                script.forEach_hue_emphasize1(input, output);
            }

            @Override
            public void run(Script.LaunchOptions launchOptions) {
                script.forEach_hue_emphasize1(input, output, launchOptions);
            }
        }, width, height, context);
    }

    @Override
    public boolean isBlendable() {
        return true;
    }
}
