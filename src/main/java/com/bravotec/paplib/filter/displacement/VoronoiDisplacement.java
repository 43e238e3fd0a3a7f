package com.bravotec.paplib.filter.displacement;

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
 * Performs a displacement of the image based on an another image.
 * Essentially a bump map
 */
public class VoronoiDisplacement extends CenteredEffectWithIntensityImage2 {
    /**
     * Class.toString() yields "class " followed by the full class name, so the tag carries that
     * prefix.
     */
    public static final String TAG = VoronoiDisplacement.class.toString();


    /**
     * Base factory for the single-image form. It sets no perturbation or count, so runForEach
     * falls back to 0 and 3 for those.
     */
    static public Filter create(Filter source, float regularity, float intensity,
                                float distortion, float radius, float scale) {
        Filter f = new VoronoiDisplacement();
        f.setArg("source", source);
        f.setArg("regularity", regularity); //50 .. 100
        f.setArg("intensity", intensity); //50 .. 100 //also indicates amount of filter
        f.setArg("distortion", distortion);
        f.setArg("radius", radius); //1 .. 100
        // Both offsets are fixed at 1000 for every instance built by these factories; callers
        // cannot choose them.
        f.setArg("offset_x", 1000f);
        f.setArg("offset_y", 1000f);
        f.setArg("angle_in_radians", 0f);
        f.setArg("scale", scale);
        f.setArg("lowres_color_bleed", 0f);
        return f;
    }

    /**
     * Creates a voronoi_displacement filter
     *
     * @param source       Child filter
     * @param source2      advanced replacement image
     * @param regularity   0 to 100
     * @param intensity    0 to 100
     * @param distortion   0 to 100. Nonlinear, 100 is normal, centered around 0 which is no distortion.
     * @param radius       0 to 100. Higher number means heavier blur
     * @param scale        0.25 to 2. The scale at which to distort. Calculated from bottom left of image.
     * @param perturbation 0 to 100. Behaves like regularity = 100 - perturbation.
     * @return the new filter
     */
    static public Filter create(Filter source, Filter source2, float regularity, float intensity,
                                float distortion, float radius, float scale, float perturbation) {
        // Builds on the base factory, so every base arg is set first and only the second image and
        // its extras are added.
        Filter f = create(source, regularity, intensity, distortion, radius, scale);
        f.setArg("source2", source2);
        f.setArg("perturbation", perturbation);
        // This is the same value runForEach uses when count is absent, so setting it does not
        // change the output.
        f.setArg("count", 3);
        return f;
    }

    /**
     * Creates a voronoi_displacement filter
     *
     * @param source       Child filter
     * @param source2      advanced replacement image
     * @param regularity   0 to 100
     * @param intensity    0 to 100
     * @param distortion   0 to 100. Nonlinear, 100 is normal, centered around 0 which is no distortion.
     * @param radius       0 to 100. Higher number means heavier blur
     * @param scale        0.25 to 2. The scale at which to distort. Calculated from bottom left of image.
     * @param perturbation 0 to 100. Behaves like regularity = 100 - perturbation.
     * @return the new filter
     */
    static public Filter create(Filter source, Filter source2, Filter source3, float regularity, float intensity,
                                float distortion, float radius, float scale, float perturbation) {
        // When source3 resolves to no bitmap, runForEach passes a zero size for it instead.
        Filter f = create(source, regularity, intensity, distortion, radius, scale);
        f.setArg("source2", source2);
        f.setArg("source3", source3);
        f.setArg("perturbation", perturbation);
        f.setArg("count", 3);
        return f;
    }


    @Override
    public String getName() {
        return "voronoi_displacement";
    }

    @Override
    public float getDefaultIntensity() {
        return 50f;
    }

    @Override
    public Filter copy() {
        VoronoiDisplacement f = new VoronoiDisplacement();
        copyChildren(f);
        return f;
    }

    @Override
    public boolean isBlendable() {
        return true;
    }

    /**
     * Only source2 asks for full resolution in previews; all other args follow the base class
     * rule.
     */
    @Override
    protected boolean prioritizeFullsizeForPreviewArg(String argName) {
        return "source2".equals(argName);
    }


    /**
     * Every script global must be assigned before rsCompute, because the kernel reads them as they
     * stand at launch.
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
        // Variability is the inverse of regularity unless given directly: regularity 70 gives 30,
        // and the default of 100 gives 0. No factory sets "variability".
        float variability = getFloat("variability", childValues, 100f - regularity);
        float radius = getFloat("radius", childValues, 100f);
        float radius_variability = getFloat("radius_variability", childValues, 0f);
        final float perturbation = getFloat("perturbation", childValues, 0f);
        final float lowres_color_bleed = getFloat("lowres_color_bleed", childValues, 0f);
        final int count = getInt("count", childValues, 3);

        Bitmap source2 = getBitmap("source2", childValues, null);
        Allocation in2 = null;
        Allocation in3 = null;
        // Without source2, nothing here resets input2, width2 or height2 on the script.
        if (source2 != null) {
            // Usage flag 1 is USAGE_SCRIPT, with no mipmaps. A new allocation is made on every
            // call.
            in2 = Allocation.createFromBitmap(context.renderScript, source2, Allocation.MipmapControl.MIPMAP_NONE, 1);
            sc.set_input2(in2);
            sc.set_width2(source2.getWidth());
            sc.set_height2(source2.getHeight());
            // Outside its bounds source2 reads as a fill color, unlike the main and third inputs,
            // which reflect.
            sc.set_extrapolation2(4); // 0: Stop, 1: Wrap, 2: Clamp, 3: Reflect, 4: Fillcolor);
        }
        Bitmap source3 = getBitmap("source3", childValues, null);
        if (source3 != null) {
            in3 = Allocation.createFromBitmap(context.renderScript, source3, Allocation.MipmapControl.MIPMAP_NONE, 1);
            sc.set_input3(in3);
            sc.set_width3(source3.getWidth());
            sc.set_height3(source3.getHeight());
            sc.set_extrapolation3(3); // 0: Stop, 1: Wrap, 2: Clamp, 3: Reflect, 4: Fillcolor);
        } else {
            // A zero size is how the kernel is told that there is no third image.
            sc.set_width3(0);
            sc.set_height3(0);
        }
        sc.set_offsetX(offset_x);
        sc.set_offsetY(offset_y);
        sc.set_scale(scale);
        sc.set_angle(angle_in_radians);
        sc.set_distortion(distortion);
        sc.set_variability(variability);
        sc.set_radius(radius);
        sc.set_radiusVariability(radius_variability);
        sc.set_perturbation(perturbation);
        sc.set_count(count);
        sc.set_lowResColorBleed(lowres_color_bleed);
        sc.set_extrapolation(3); // 0: Stop, 1: Wrap, 2: Clamp, 3: Reflect, 4: Fillcolor);


        // rsCompute picks which run variant to call, so both must launch the same kernel on the
        // same allocations.
        rsCompute(new ImageTransform.RenderscriptLauncher() {
            @Override
            public void run() {
                sc.forEach_voronoi_displace(input, output);
            }

            @Override
            public void run(Script.LaunchOptions opt) {
                sc.forEach_voronoi_displace(input, output, opt);
            }
        }, width, height, context);
        if (in2 != null) {
            in2.destroy();
        }
        if (in3 != null) {
            in3.destroy();
        }
    }

}
