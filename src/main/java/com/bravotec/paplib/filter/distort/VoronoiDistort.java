package com.bravotec.paplib.filter.distort;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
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

/**
 * Distorts the image using voronoi pattern
 */
public class VoronoiDistort extends CenteredEffectWithIntensityImage2 {
    /**
     * Class.toString() yields "class " followed by the full class name, so the tag carries that
     * prefix.
     */
    public static final String TAG = VoronoiDistort.class.toString();

    /**
     * @param source     Child filter
     * @param regularity 0 to 100. The regularity of the voronoi pattern. Higher number is more regular.
     * @param distortion 0 to 100. Nonlinear, 100 is normal, centered around 0 which is no distortion.
     * @param scale      0.25 to 2. The scale at which to distort. Calculated from bottom left of image.
     * @return the new filter
     */
    static public Filter create(Filter source, float regularity, float distortion, float scale) {
        // Base factory. It sets no perturbation, count or radius variability, so runForEach uses
        // 0, 3 and 0.
        Filter f = new VoronoiDistort();
        f.setArg("source", source);
        f.setArg("regularity", regularity); //50 .. 100
        f.setArg("distortion", distortion);
        // Both offsets are fixed at 1000 for every instance built here.
        f.setArg("offset_x", 1000f);
        f.setArg("offset_y", 1000f);
        f.setArg("angle_in_radians", 0f);
        f.setArg("scale", scale);
        return f;
    }

    /**
     * @param source       Child filter
     * @param source2      advanced replacement image
     * @param regularity   0 to 100. The regularity of the voronoi pattern. Higher number is more regular.
     * @param distortion   0 to 100. Nonlinear, 100 is normal, centered around 0 which is no distortion.
     * @param scale        0.25 to 2. The scale at which to distort. Calculated from bottom left of image.
     * @param perturbation 0 to 100. Behaves like regularity = 100 - perturbation.
     * @return The new filter
     */
    static public Filter create(Filter source, Filter source2, float regularity, float distortion,
                                float scale, float perturbation) {
        // Base args are set first, then the second image and its extras.
        Filter f = create(source, regularity, distortion, scale);
        f.setArg("source2", source2);
        f.setArg("perturbation", perturbation);
        // This is the same value runForEach uses when count is absent.
        f.setArg("count", 3);
        return f;
    }


    @Override
    public String getName() {
        return "voronoi_distort";
    }

    @Override
    public float getDefaultIntensity() {
        return 50f;
    }

    @Override
    public Filter copy() {
        VoronoiDistort f = new VoronoiDistort();
        copyChildren(f);
        return f;
    }

    @Override
    public boolean isBlendable() {
        return true;
    }

    /**
     * Only source2 asks for full resolution in previews.
     */
    @Override
    protected boolean prioritizeFullsizeForPreviewArg(String argName) {
        return "source2".equals(argName);
    }


    /**
     * Every script global must be assigned before rsCompute launches voronoi_distort. This filter
     * passes no radius and no third image.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void runForEach(HashMap<String, Value> childValues, final ScriptC_distort2 sc,
                           final Allocation input, final Allocation output,
                           int width, int height, int x, int y, EvalContext context) throws EvalException {
        float offset_x = getFloat("offset_x", childValues, 0f);
        float offset_y = getFloat("offset_y", childValues, 0f);
        float angle_in_radians = getFloat("angle_in_radians", childValues, 0f);
        float scale = getFloat("scale", childValues, 1f);

        float distortion = getFloat("distortion", childValues, 100f);
        //slider to control regular / irregular
        float regularity = getFloat("regularity", childValues, 100f);
        // Regularity 60 gives variability 40. An explicit "variability" arg overrides this, though
        // no factory sets one.
        float variability = getFloat("variability", childValues, 100f - regularity);
        float radius_variability = getFloat("radius_variability", childValues, 0f);
        float perturbation = getFloat("perturbation", childValues, 0f);
        int count = getInt("count", childValues, 3);

        Bitmap source2 = getBitmap("source2", childValues, null);
        Allocation in2 = null;
        // Without source2, the script's input2 fields are left as they are.
        if (source2 != null) {
            // Usage flag 1 is USAGE_SCRIPT, with no mipmaps. A new allocation is made on every
            // call.
            in2 = Allocation.createFromBitmap(context.renderScript, source2, Allocation.MipmapControl.MIPMAP_NONE, 1);
            sc.set_input2(in2);
            sc.set_width2(source2.getWidth());
            sc.set_height2(source2.getHeight());
            // source2 gives a fill color outside its bounds, while the main input reflects.
            sc.set_extrapolation2(4); // 0: Stop, 1: Wrap, 2: Clamp, 3: Reflect, 4: Fillcolor);
        }
        sc.set_offsetX(offset_x);
        sc.set_offsetY(offset_y);
        sc.set_scale(scale);
        sc.set_angle(angle_in_radians);
        sc.set_distortion(distortion);
        sc.set_variability(variability);
        sc.set_radiusVariability(radius_variability);
        sc.set_perturbation(perturbation);
        sc.set_count(count);
        sc.set_extrapolation(3); // 0: Stop, 1: Wrap, 2: Clamp, 3: Reflect, 4: Fillcolor);


        // rsCompute picks which run variant to call, so both must launch the same kernel on the
        // same allocations.
        rsCompute(new ImageTransform.RenderscriptLauncher() {
            @Override
            public void run() {
                sc.forEach_voronoi_distort(input, output);
            }

            @Override
            public void run(Script.LaunchOptions opt) {
                sc.forEach_voronoi_distort(input, output, opt);
            }
        }, width, height, context);
        if (in2 != null) {
            in2.destroy();
        }
    }

}
