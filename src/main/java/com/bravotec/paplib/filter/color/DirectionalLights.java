/*
 * Renders a pattern of directional lights by filling many color-script globals and running the
 * directional_lights kernel. create maps its parameters onto arg keys and fixes offset, scale,
 * angle, blur, variability and count. runForEach reads the args back and derives some values,
 * namely variability, phase cosine and sine, and hue radius. It sets all of them on the script and
 * then runs the kernel through rsCompute.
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

public class DirectionalLights extends ColorFilterImage {
    public static final String TAG = DirectionalLights.class.toString();

    /**
     * Parameters are renamed on the way in: pattern is stored as "regularity" and distortions as
     * "light_source_angle". Offset is 0, scale 1, angle 0, blur 20, both variabilities 0 and count
     * 15.
     */
    public static Filter create(Filter source, float intensity, int color1, float distortions, float phase, float pattern) {
        Filter e = new DirectionalLights();

        e.setArg("source", source);
        e.setArg("intensity", intensity);
        //pattern = regularity
        e.setArg("regularity", pattern);
        e.setArg("color1", color1);
        e.setArg("offset_x", 0f);
        e.setArg("offset_y", 0f);
        e.setArg("scale", 1f);
        e.setArg("angle_in_radians", 0f);
        e.setArg("phase", phase);
        //Sun params
        e.setArg("light_source_angle", distortions);
        e.setArg("blur", 20f);
        e.setArg("radius_variability", 0f);
        e.setArg("color_variability", 0f);
        e.setArg("count", 15);

        return e;
    }

    @Override
    public Filter copy() {
        Filter copy = new DirectionalLights();
        copyChildren(copy);
        return copy;
    }

    @Override
    public float getDefaultIntensity() {
        return 50;
    }

    @Override
    public String getName() {
        return "directional_lights";
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void runForEach(HashMap<String, Value> args, final ScriptC_color script,
                           final Allocation input, final Allocation output,
                           final int width, final int height, int intensity, int radius, EvalContext context) throws EvalException {
        int color1 = getInt("color1", args, 0xFF0000FF);
        float x = getFloat("offset_x", args, 0f);
        float y = getFloat("offset_y", args, 0f);
        float angle = getFloat("angle_in_radians", args, 0f);
        float scale = getFloat("scale", args, 1.0f);
        // create sets no "distortion" key, so this fallback of 100 is what the script normally
        // receives.
        float distortion = getFloat("distortion", args, 100f);
        // When no "variability" key is present, the value is derived as 100 minus regularity. For
        // example, regularity 70 gives 30, and a missing regularity gives 100 - 100 = 0.
        float variability = getFloat("variability", args, 100f - getFloat("regularity", args, 100.f));
        // The light_source_angle arg, which create fills from its distortions parameter, is what
        // later goes to set_radius.
        float sunSize = getFloat("light_source_angle", args, 0f);
        float radiusVariability = getFloat("radius_variability", args, 0f);
        float colorVariability = getFloat("color_variability", args, 0f);
        float phase = getFloat("phase", args, 0f);
        float blur = getFloat("blur", args, 0f);

        script.set_color1(color1);
        script.set_offsetX(x);
        script.set_offsetY(y);
        script.set_scale(scale);
        script.set_phase(phase);
        // Cosine and sine are computed here and passed along with the phase itself. For example,
        // phase π/2 gives cos ≈ 0 and sin = 1.
        script.set_cosPhase((float) Math.cos(phase));
        script.set_sinPhase((float) Math.sin(phase));
        script.set_angle(angle);
        script.set_distortion(distortion);
        script.set_variability(variability);
        script.set_radius(sunSize);
        script.set_radiusVariability(radiusVariability);
        // Color variability is scaled by 1.8 into hueOutRadius, so 50 becomes 90. HueEmphasize1
        // applies the same factor to its radius.
        script.set_hueOutRadius(colorVariability * 1.8f);
        //Blur
        script.set_blur(blur);
        script.set_extrapolation(3);
        // Every global above must be set before this launch, because the kernel reads them during
        // the pass.
        rsCompute(new ImageTransform.RenderscriptLauncher() {
            @Override
            public void run() {
                script.forEach_directional_lights(input, output);
            }

            @Override
            public void run(Script.LaunchOptions launchOptions) {
                script.forEach_directional_lights(input, output, launchOptions);
            }
        }, width, height, context);
    }

    @Override
    public boolean isBlendable() {
        return true;
    }
}
