/*
 * Blends the input image with a second image taken from the "source2" arg, using one of three
 * color-script kernels chosen by the mode string: emboss, dark contour or light contour. The three
 * factories differ only in the mode they store. runForEach wraps the second bitmap in a temporary
 * Allocation and passes that Allocation and the bitmap's size to the script. It sets phase, radius
 * and both extrapolation values, launches the chosen kernel through rsCompute, and then destroys
 * the temporary Allocation.
 */
package com.bravotec.paplib.filter.color;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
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

public class EmbossBlend extends ColorFilterImage {
    public static final String TAG = EmbossBlend.class.toString();
    /**
     * These are the mode values. The switch in runForEach compares against the DARK and LIGHT
     * constants, and any other string, including EMBOSS, falls to the emboss kernel.
     */
    public static final String EMBOSS = "EMBOSS";
    public static final String DARK = "DARK";
    public static final String LIGHT = "LIGHT";

    /**
     * Each factory sets intensity to 50, radius to contourHeight and phase to π/4. The phase is
     * stored as a double, from Math.PI / 4.
     */
    public static Filter create(Filter source, Filter map, float contourHeight) {
        Filter e = new EmbossBlend();
        e.setArg("intensity", 50f);
        e.setArg("radius", contourHeight);
        e.setArg("source", source);
        e.setArg("source2", map);
        e.setArg("phase", Math.PI / 4);
        e.setArg("mode", EMBOSS);
        return e;
    }

    public static Filter createDark(Filter source, Filter map, float contourHeight) {
        Filter e = new EmbossBlend();
        e.setArg("intensity", 50f);
        e.setArg("radius", contourHeight);
        e.setArg("source", source);
        e.setArg("source2", map);
        e.setArg("phase", Math.PI / 4);
        e.setArg("mode", DARK);
        return e;
    }

    public static Filter createLight(Filter source, Filter map, float contourHeight) {
        Filter e = new EmbossBlend();
        e.setArg("intensity", 50f);
        e.setArg("radius", contourHeight);
        e.setArg("source", source);
        e.setArg("source2", map);
        e.setArg("phase", Math.PI / 4);
        e.setArg("mode", LIGHT);
        return e;
    }

    @Override
    public Filter copy() {
        Filter copy = new EmbossBlend();
        copyChildren(copy);
        return copy;
    }

    @Override
    public float getDefaultIntensity() {
        return 50;
    }

    @Override
    public String getName() {
        return "emboss_blend";
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void runForEach(HashMap<String, Value> args, final ScriptC_color script,
                           final Allocation input, final Allocation output,
                           final int width, final int height, int intensity, int radius, EvalContext context) throws EvalException {
        // The contour height comes from the "radius" arg, not from the int radius parameter of
        // this method.
        float r = getFloat("radius", args, 0f);
        float phase = getFloat("phase", args, 0f);
        // The mode must be non-null when it reaches the switch, because switching on a null String
        // throws NullPointerException. A missing key yields EMBOSS.
        String mode = getString("mode", args, EMBOSS);

        // The second image's own width and height go to the script as width2 and height2, so it
        // may differ in size from the input.
        final Bitmap bitmap2 = getBitmap("source2", args, null);
        // A new script-usage Allocation without mipmaps is created on every call and released at
        // the end of this method.
        final Allocation map = Allocation.createFromBitmap(context.renderScript, bitmap2,
                Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

        // With the factories' phase of π/4, both cosine and sine are about 0.7071.
        script.set_phase(phase);
        script.set_cosPhase((float) Math.cos(phase));
        script.set_sinPhase((float) Math.sin(phase));
        script.set_radius(r);
        script.set_input2(map);
        script.set_width2(bitmap2.getWidth());
        script.set_height2(bitmap2.getHeight());
        // The main input and the second input get separate extrapolation values, 3 and 2. The
        // values are passed to the script unchanged.
        script.set_extrapolation(3);
        script.set_extrapolation2(2);
        switch (mode) {
            case DARK:
                rsCompute(new ImageTransform.RenderscriptLauncher() {
                    @Override
                    public void run() {
                        script.forEach_dark_contour_blend(input, output);
                    }

                    @Override
                    public void run(Script.LaunchOptions launchOptions) {
                        script.forEach_dark_contour_blend(input, output, launchOptions);
                    }
                }, width, height, context);
                break;

            case LIGHT:
                rsCompute(new ImageTransform.RenderscriptLauncher() {
                    @Override
                    public void run() {
                        script.forEach_light_contour_blend(input, output);
                    }

                    @Override
                    public void run(Script.LaunchOptions launchOptions) {
                        script.forEach_light_contour_blend(input, output, launchOptions);
                    }
                }, width, height, context);
                break;

            // The default case covers EMBOSS and any unrecognised mode.
            default:
                rsCompute(new ImageTransform.RenderscriptLauncher() {
                    @Override
                    public void run() {
                        script.forEach_emboss_blend(input, output);
                    }

                    @Override
                    public void run(Script.LaunchOptions launchOptions) {
                        script.forEach_emboss_blend(input, output, launchOptions);
                    }
                }, width, height, context);
                break;
        }
        // The map is destroyed after whichever kernel ran. If rsCompute throws, execution never
        // reaches this line.
        map.destroy();
    }

    @Override
    public boolean isBlendable() {
        return true;
    }
}
