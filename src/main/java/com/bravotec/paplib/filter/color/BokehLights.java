/*
 * Configures and launches the bokeh_lights kernel of ScriptC_color as a blendable color filter.
 * create stores named args. runForEach reads them back with defaults, derives variability and hue
 * radius, and sets them as script globals. It also sets an angular table built from
 * getRadiusModifier, which shapes a rim as a regular count-sided polygon, and then launches
 * through rsCompute.
 */
package com.bravotec.paplib.filter.color;

import android.annotation.TargetApi;
import android.renderscript.Allocation;
import android.renderscript.Script;

import com.bravotec.paplib.filter.ColorFilterImage;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.Filters;
import com.bravotec.paplib.filter.ImageTransform;
import com.bravotec.paplib.filter.Value;
import com.bravotec.paplib.image.ScriptC_color;
import com.bravotec.util.TypedFunction2;

import java.util.HashMap;

public class BokehLights extends ColorFilterImage
{
    public static final String TAG = BokehLights.class.toString();

    /**
     * count is fixed at 15 here, while runForEach would default to 100.
     */
    public static Filter create(
            Filter source,
            float intensity,
            float regularity,
            int color,
            float radius,
            float scale)
    {
        Filter f = new BokehLights();
        f.setArg("source", source);
        f.setArg("intensity", intensity);
        f.setArg("regularity", regularity);
        f.setArg("color1", color);
        f.setArg("offset_x", 1000f);
        f.setArg("offset_y", 1000f);
        f.setArg("angle_in_radians", 0f);
        f.setArg("scale", scale);
        f.setArg("radius", radius);
        f.setArg("radius_variability", 0f);
        f.setArg("color_variability", 0f);
        f.setArg("count", 15);
        return f;
    }

    @TargetApi(11)
    @Override
    public void runForEach(HashMap<String, Value> args, final ScriptC_color colorScript, final Allocation input, final Allocation output2, int sourceWidth, int sourceHeight, int x, int y, EvalContext evalContext) throws EvalException {
        final int color1 = getInt("color1", args, 0xFF0000FF);
        final float offsetX = getFloat("offset_x", args, 0f);
        final float offsetY = getFloat("offset_y", args, 0f);
        final float angle = getFloat("angle_in_radians", args, 0f);
        final float scale = getFloat("scale", args, 1f);
        final float distortion = getFloat("distortion", args, 100f);
        // An explicit variability takes precedence. Otherwise it is 100 minus regularity, so
        // regularity 70 gives 30 and no regularity gives 0.
        final float variability = getFloat("variability", args, 100f - getFloat("regularity", args, 100f));
        final float radius = getFloat("radius", args, 100f);
        final float radiusVariability = getFloat("radius_variability", args, 0f);
        final float colorVariability = getFloat("color_variability", args, 0f);
        final float phase = getFloat("phase", args, 0f);
        final int count = getInt("count", args, 100);
        colorScript.set_color1(color1);
        colorScript.set_offsetX(offsetX);
        colorScript.set_offsetY(offsetY);
        colorScript.set_scale(scale);
        colorScript.set_angle(angle);
        colorScript.set_distortion(distortion);
        colorScript.set_variability(variability);
        colorScript.set_radius(radius);
        colorScript.set_radiusVariability(radiusVariability);
        // Color variability is scaled by 1.8, so 50 gives 90.
        colorScript.set_hueOutRadius(colorVariability * 1.8f);
        colorScript.set_count(count);
        colorScript.set_extrapolation(3);

        // compute rim amplitude
        colorScript.set_angleTable(Filters.generateAngularLookupTable(10, new TypedFunction2<Float, Float, Float>() {
            @Override
            public Float eval(Float angle, Float sinAngle) {
                return (float) getRadiusModifier(phase, count, sinAngle, angle);
            }
        }));

        rsCompute(new ImageTransform.RenderscriptLauncher() {
            @Override
            public void run() {
                colorScript.forEach_bokeh_lights(input, output2);
            }

            @Override
            public void run(Script.LaunchOptions options) {
                colorScript.forEach_bokeh_lights(input, output2, options);
            }
        }, sourceWidth, sourceHeight, evalContext);
    }

    /**
     * Gives a regular count-sided polygon's rim radius, with a vertex radius of 1. The direction
     * is opened out to 0..2π, reduced into one sector and mirrored about the sector's middle.
     * cos(h)/cos(h-angle) then runs from 1 at a vertex to cos(h) at an edge centre, where h is
     * half a sector. factor is 1 at vertices and largest mid-edge. For count 6, h≈0.524, so an
     * edge centre gives 0.866×1.069≈0.926.
     */
    private double getRadiusModifier(float phase, int count, double y, double x) {
        double angle = Math.acos(x);
        double angularSize = 2*Math.PI / (double)count;
        double halfAngularSize = angularSize / 2;
        angle = y < 0 ? 2*Math.PI-angle : angle;
        angle = angle % angularSize;
        angle = angle > halfAngularSize ? angularSize - angle : angle;
        double distance = halfAngularSize - angle;
        double factor = (halfAngularSize*halfAngularSize - distance*distance)*0.25 + 1;
        // phase is added after folding and after factor, so it shifts only the polygon term.
        angle += phase;
        return (Math.cos(halfAngularSize) / Math.cos(halfAngularSize - angle) * factor);
    }

    @Override
    public String getName() {
        return "bokeh_lights";
    }

    @Override
    public float getDefaultIntensity() {
        return 50;
    }

    @Override
    public boolean isBlendable() {
        return true;
    }

    @Override
    public Filter copy() {
        // Builds a bare instance filled by copyChildren, so create's defaults are not applied
        // again.
        BokehLights f = new BokehLights();
        copyChildren(f);
        return f;
    }
}
