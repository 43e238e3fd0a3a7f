/*
 * Applies two sets of brightness, contrast, saturation and hue adjustments, the plain values and
 * those suffixed 2, through a shape kernel of ScriptC_color chosen by a mode string. The create
 * overloads fill the argument map. runForEach reads those arguments and turns the raw adjustment
 * values into the factors the script takes. It stores them in script globals together with center,
 * scale, angle and count, then passes a launcher to rsCompute. Each of the launcher's two switches
 * picks one kernel per mode and sends unrecognized modes to the bottom-left triangle kernel.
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

public class ShapeAdjustments extends ColorFilterImage {
    public static final String TAG = ColorizedImage2.class.toString();
    /**
     * Mode identifiers. The launcher switches compare the "mode" argument against these string
     * values, so a mode must equal one of them exactly, including case, or the default kernel
     * runs.
     */
    public static final String BORDERED_TRIANGLE = "BORDERED_TRIANGLE";
    public static final String BORDERED_CIRCLE = "BORDERED_CIRCLE";
    public static final String THIN_RECT_BORDER = "THIN_RECT_BORDER";
    public static final String TRIANGLE_BORDER = "TRIANGLE_BORDER";
    public static final String BOTTOM_LEFT_TRIANGLE = "BOTTOM_LEFT_TRIANGLE";
    public static final String UPPER_LEFT_TRIANGLE = "UPPER_LEFT_TRIANGLE";
    public static final String TRIANGLE = "TRIANGLE";
    public static final String CIRCLE = "CIRCLE";
    public static final String TRIPLE_CIRCLE = "TRIPLE_CIRCLE";
    /**
     * The switch matches on the string stored here, not on the constant's name, so callers should
     * pass ShapeAdjustments.SQUARE itself rather than a literal they type by hand.
     */
    public static final String SQUARE = "THIN_RECT_BOSQUARERDER";
    public static final String DISCRETE_GRADIENT = "DISCRETE_GRADIENT";
    public static final String DISCRETE_GRADIENT2 = "DISCRETE_GRADIENT2";
    public static final String DISCRETE_GRADIENT3 = "DISCRETE_GRADIENT3";
    public static final String STAR = "STAR";
    public static final String POLYGON = "POLYGON";
    public static final String SMOOTH_STAR = "SMOOTH_STAR";
    public static final String FLOWER = "FLOWER";
    public static final String GEAR = "GEAR";
    public static final String LOTUS = "LOTUS";
    public static final String QUAD_TRIANGLES = "QUAD_TRIANGLES";

    /**
     * Shortcut that sets every second-set adjustment to 0 and uses the count of 6 from the next
     * overload.
     */
    public static Filter create(Filter child, String mode, float brightness, float contrast, float saturation, float hue) {
        return create(child, mode, brightness, contrast, saturation, hue, 0, 0, 0, 0);
    }

    /**
     * Fixes the count at 6 for kernels that take a count.
     */
    public static Filter create(Filter child, String mode, float brightness, float contrast, float saturation, float hue, float brightness2, float contrast2, float saturation2, float hue2) {
        return create(child, mode, 6, brightness, contrast, saturation, hue, brightness2, contrast2, saturation2, hue2);
    }

    /**
     * Chains setArg calls and relies on each call returning the filter. Position starts at 0,0
     * with size 1 and no rotation. The adjustments are stored raw; runForEach converts them on
     * every run.
     */
    public static Filter create(Filter child, String mode, int count, float brightness, float contrast, float saturation, float hue, float brightness2, float contrast2, float saturation2, float hue2) {
        Filter filter = new ShapeAdjustments()
            .setArg("mode", mode)
            .setArg("source", child)
            .setArg("brightness", brightness)
            .setArg("brightness2", brightness2)
            .setArg("contrast", contrast)
            .setArg("contrast2", contrast2)
            .setArg("saturation", saturation)
            .setArg("saturation2", saturation2)
            .setArg("hue", hue)
            .setArg("hue2", hue2)
            .setArg("x", 0.0f)
            .setArg("y", 0.0f)
            .setArg("size", 1.0f)
            .setArg("angle_in_radians", 0.0f)
            .setArg("count", count);
        return filter;
    }

    @Override
    @TargetApi(11)
    public void runForEach(final HashMap<String, Value> args, final ScriptC_color script,
                              final Allocation inAllocation, final Allocation outAllocation,
                              int width, int height, final int row, final int col,
                              EvalContext ctx) throws EvalException {

        // A missing mode falls back to BOTTOM_LEFT_TRIANGLE, the same kernel the switch uses for
        // unrecognized values.
        final String mode = getString("mode", args, BOTTOM_LEFT_TRIANGLE);

        float brightness = (float) getInt("brightness", args, 0);
        float brightness2 = (float) getInt("brightness2", args, 0);

        float contrast = (float) getInt("contrast", args, 0);
        float contrast2 = (float) getInt("contrast2", args, 0);

        float saturation = (float) getInt("saturation", args, 0);
        float saturation2 = (float) getInt("saturation2", args, 0);

        float hue = (float) getInt("hue", args, 0);
        float hue2 = (float) getInt("hue2", args, 0);

        float angle = getFloat("angle_in_radians", args, 0);

        // A missing count gives 6, matching what the create overloads store.
        int count = getInt("count", args, 6);

        // Brightness values are percentages turned into fractions: brightness2 is divided here and
        // brightness at set_brightness below, so 50 reaches the script as 0.5 in both cases.
        brightness2 /= 100;

        // Negative saturation maps linearly from -100..0 onto 0..1, and zero or above grows
        // quadratically from 1. For example, -50 gives (−50+100)/100 = 0.5, 0 gives 1, and 30
        // gives 1 + 900/1000 = 1.9. Inputs below -100 produce a negative factor.
        if (saturation < 0) {
            saturation = (saturation + 100) / 100;
        } else {
            saturation = (1 + saturation * saturation / 1000);
        }

        // Same mapping for the second set, so equal inputs give equal factors.
        if (saturation2 < 0) {
            saturation2 = (saturation2 + 100) / 100;
        } else {
            saturation2 = (1 + saturation2 * saturation2 / 1000);
        }

        // Below zero, contrast uses the same linear map as saturation. From zero up it grows
        // linearly by a tenth per unit: -25 gives 0.75, 0 gives 1 and 20 gives 1 + 20/10 = 3.
        if (contrast < 0) {
            contrast = (contrast + 100) / 100;
        } else {
            contrast = 1 + contrast / 10;
        }

        if (contrast2 < 0) {
            contrast2 = (contrast2 + 100) / 100;
        } else {
            contrast2 = 1 + contrast2 / 10;
        }

        script.set_brightness(brightness / 100);
        script.set_brightness2(brightness2);
        script.set_contrast(contrast);
        script.set_contrast2(contrast2);
        script.set_saturation(saturation);
        script.set_saturation2(saturation2);
        // Hue values reach the script unchanged, with no scaling or wrapping here.
        script.set_hue(hue);
        script.set_hue2(hue2);
        // offsetX and offsetY take the script's centerX and centerY globals, and scale takes its
        // size global. The shape's placement therefore follows values already held in the script,
        // not anything read from args in this method.
        script.set_offsetX(script.get_centerX());
        script.set_offsetY(script.get_centerY());
        script.set_scale(script.get_size());
        // Angle is in radians and defaults to 0.
        script.set_angle(angle);
        script.set_count(count);
        // Written each run because RenderScript globals persist between launches.
        script.set_extrapolation(3);

        // mode is a final local so the anonymous launcher can switch on it. Both run overloads
        // must list the same cases, so a LaunchOptions-limited launch uses the same kernel as a
        // full one.
        ImageTransform.RenderscriptLauncher launcher = new ImageTransform.RenderscriptLauncher() {
            @Override
            public void run() {
                switch (mode) {
                    case BORDERED_TRIANGLE:
                        script.forEach_shape_bordered_triangle(inAllocation, outAllocation);
                        break;
                    case BORDERED_CIRCLE:
                        script.forEach_shape_bordered_circle(inAllocation, outAllocation);
                        break;
                    case THIN_RECT_BORDER:
                        script.forEach_shape_thin_rect_border(inAllocation, outAllocation);
                        break;
                    case TRIANGLE_BORDER:
                        script.forEach_shape_triangle_border(inAllocation, outAllocation);
                        break;
                    // default shares this branch even though it sits mid-switch: Java takes
                    // default only when no case matches, and the break keeps it from falling into
                    // UPPER_LEFT_TRIANGLE.
                    case BOTTOM_LEFT_TRIANGLE:
                    default:
                        script.forEach_shape_bottom_left_triangle(inAllocation, outAllocation);
                        break;
                    case UPPER_LEFT_TRIANGLE:
                        script.forEach_shape_upper_left_triangle(inAllocation, outAllocation);
                        break;
                    case TRIANGLE:
                        script.forEach_shape_triangle(inAllocation, outAllocation);
                        break;
                    case CIRCLE:
                        script.forEach_shape_circle(inAllocation, outAllocation);
                        break;
                    case TRIPLE_CIRCLE:
                        script.forEach_shape_triple_circle(inAllocation, outAllocation);
                        break;
                    case SQUARE:
                        script.forEach_shape_square(inAllocation, outAllocation);
                        break;
                    case DISCRETE_GRADIENT:
                        script.forEach_shape_discrete_gradient(inAllocation, outAllocation);
                        break;
                    case DISCRETE_GRADIENT2:
                        script.forEach_shape_discrete_gradient2(inAllocation, outAllocation);
                        break;
                    case DISCRETE_GRADIENT3:
                        script.forEach_shape_discrete_gradient3(inAllocation, outAllocation);
                        break;
                    case STAR:
                        script.forEach_shape_star(inAllocation, outAllocation);
                        break;
                    case POLYGON:
                        script.forEach_shape_polygon(inAllocation, outAllocation);
                        break;
                    case SMOOTH_STAR:
                        script.forEach_shape_smooth_star(inAllocation, outAllocation);
                        break;
                    case FLOWER:
                        script.forEach_shape_flower(inAllocation, outAllocation);
                        break;
                    case LOTUS:
                        script.forEach_shape_lotus(inAllocation, outAllocation);
                        break;
                    case GEAR:
                        script.forEach_shape_gear(inAllocation, outAllocation);
                        break;
                    case QUAD_TRIANGLES:
                        script.forEach_shape_quad_eq_triangles(inAllocation, outAllocation);
                        break;
                }
            }

            // Mirror of run() with LaunchOptions added; a mode added to one switch has to be added
            // to the other too, or the two launch paths choose different kernels.
            @Override
            public void run(Script.LaunchOptions lo) {
                switch (mode) {
                    case BORDERED_TRIANGLE:
                        script.forEach_shape_bordered_triangle(inAllocation, outAllocation, lo);
                        break;
                    case BORDERED_CIRCLE:
                        script.forEach_shape_bordered_circle(inAllocation, outAllocation, lo);
                        break;
                    case THIN_RECT_BORDER:
                        script.forEach_shape_thin_rect_border(inAllocation, outAllocation, lo);
                        break;
                    case TRIANGLE_BORDER:
                        script.forEach_shape_triangle_border(inAllocation, outAllocation, lo);
                        break;
                    // Same default placement as above, so unknown modes behave alike on both
                    // paths.
                    case BOTTOM_LEFT_TRIANGLE:
                    default:
                        script.forEach_shape_bottom_left_triangle(inAllocation, outAllocation, lo);
                        break;
                    case UPPER_LEFT_TRIANGLE:
                        script.forEach_shape_upper_left_triangle(inAllocation, outAllocation, lo);
                        break;
                    case TRIANGLE:
                        script.forEach_shape_triangle(inAllocation, outAllocation, lo);
                        break;
                    case CIRCLE:
                        script.forEach_shape_circle(inAllocation, outAllocation, lo);
                        break;
                    case TRIPLE_CIRCLE:
                        script.forEach_shape_triple_circle(inAllocation, outAllocation, lo);
                        break;
                    case SQUARE:
                        script.forEach_shape_square(inAllocation, outAllocation, lo);
                        break;
                    case DISCRETE_GRADIENT:
                        script.forEach_shape_discrete_gradient(inAllocation, outAllocation, lo);
                        break;
                    case DISCRETE_GRADIENT2:
                        script.forEach_shape_discrete_gradient2(inAllocation, outAllocation, lo);
                        break;
                    case DISCRETE_GRADIENT3:
                        script.forEach_shape_discrete_gradient3(inAllocation, outAllocation, lo);
                        break;
                    case STAR:
                        script.forEach_shape_star(inAllocation, outAllocation, lo);
                        break;
                    case POLYGON:
                        script.forEach_shape_polygon(inAllocation, outAllocation, lo);
                        break;
                    case SMOOTH_STAR:
                        script.forEach_shape_smooth_star(inAllocation, outAllocation, lo);
                        break;
                    case FLOWER:
                        script.forEach_shape_flower(inAllocation, outAllocation, lo);
                        break;
                    case LOTUS:
                        script.forEach_shape_lotus(inAllocation, outAllocation, lo);
                        break;
                    case GEAR:
                        script.forEach_shape_gear(inAllocation, outAllocation, lo);
                        break;
                    case QUAD_TRIANGLES:
                        script.forEach_shape_quad_eq_triangles(inAllocation, outAllocation, lo);
                        break;
                }
            }
        };

        rsCompute(launcher, width, height, ctx);
    }

    /**
     * create sets no intensity argument, and this returns 50.
     */
    @Override
    public float getDefaultIntensity() {
        return 50.0f;
    }

    @Override
    public String getName() {
        return "shape_adjustments";
    }

    @Override
    public boolean isBlendable() {
        return true;
    }

    /**
     * Builds a fresh instance and passes it to copyChildren; the class keeps no instance fields of
     * its own, only static constants.
     */
    @Override
    public Filter copy() {
        ShapeAdjustments deep = new ShapeAdjustments();
        copyChildren(deep);
        return deep;
    }
}
