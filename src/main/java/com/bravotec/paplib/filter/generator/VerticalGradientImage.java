/*
 * Fills a new bitmap from the vertical_gradient kernel of the shared generate script, driven by
 * two colors, offset, scale, angle, intensity and a posterize count. The create factories build an
 * instance with constant arguments, taking the angle in degrees. eval reads the arguments back
 * with their fallbacks, writes them into script globals, and runs the kernel over an allocation
 * wrapping the bitmap. It then copies the pixels out and frees the allocation and the script.
 */
package com.bravotec.paplib.filter.generator;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Script;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.filter.Constant;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.ImageGenerator;
import com.bravotec.paplib.filter.ImageTransform;
import com.bravotec.paplib.filter.Value;
import com.bravotec.paplib.image.ScriptC_generate;
import com.bravotec.util.Log;

import java.util.HashMap;

public class VerticalGradientImage extends ImageGenerator {

    /**
     * Shorthand for the three-argument factory with a scale of 1.0.
     */
    public static Filter create(float angle_in_degrees, int posterize_cout) {
        return create(angle_in_degrees, posterize_cout, 1.0f);
    }

    public static Filter create(float angle_in_degrees, int posterize_cout, float scale) {
        // Converts degrees to radians, the unit eval passes to set_angle: 90 becomes π/2, about
        // 1.5708.
        float angle_in_radians = (float) (angle_in_degrees * Math.PI / 180.0);
        ImageGenerator img = new VerticalGradientImage();
        // These colors are the reverse of eval's fallbacks (black for color1, white for color2).
        // An instance built here therefore swaps them compared with one that has no color
        // arguments.
        img.setArg("color1", new Constant(0xffffffff));
        img.setArg("color2", new Constant(0xff000000));
        img.setArg("aspect_ratio", new Constant(1.0f));
        img.setArg("offset_x", new Constant(0.0f));
        img.setArg("offset_y", new Constant(0.0f));
        img.setArg("scale", new Constant(scale));
        img.setArg("angle_in_radians", new Constant(angle_in_radians));
        img.setArg("posterize_cout", new Constant(posterize_cout));

        return img;
    }

    @Override
    public String getName() {
        return "vertical_gradient";
    }

    @Override
    public Filter copy() {
        VerticalGradientImage instance = new VerticalGradientImage();
        copyChildren(instance);
        return instance;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Bitmap eval(Task task, int width, int height, float scale, float aspect, HashMap<String, Value> env,
                       String bindName, EvalContext evalContext) throws EvalException {
        long startTime = System.nanoTime();

        int color1 = getInt("color1", env, 0xff000000);
        int color2 = getInt("color2", env, 0xffffffff);
        float offset_x = getFloat("offset_x", env, 0);
        float offset_y = getFloat("offset_y", env, 0);
        float angle_in_radians = getFloat("angle_in_radians", env, 0);
        float cur_scale = getFloat("scale", env, 1);

        // The posterize count falls back to 256 when no argument is set.
        int posterize_cout = getInt("posterize_cout", env, 256);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        RenderScript rs = evalContext.renderScript;
        // The script is borrowed from the eval context and returned through releaseScript after
        // the kernel has run.
        ScriptC_generate shader = evalContext.getScriptC_generate();

        Allocation aOut = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

        // Intensity is not set by create, so instances built there use 1.0.
        float intensity = getFloat("intensity", env, 1.0f);

        // Set global variables in RS
        shader.set_width(width);
        // Every global must be in place before rsCompute, because the kernel reads them during the
        // launch.
        shader.set_height(height);
        shader.set_intensity(intensity);
        shader.set_color1(color1);
        shader.set_color2(color2);
        shader.set_offsetX(offset_x);
        shader.set_offsetY(offset_y);
        shader.set_scale(cur_scale);
        shader.set_angle(angle_in_radians);
        shader.set_posterize_count(posterize_cout);
        // rsCompute calls one of the two run variants. Both launch vertical_gradient on aOut, one
        // of them with LaunchOptions.
        rsCompute(new ImageTransform.RenderscriptLauncher() {
            @Override
            public void run() {
                shader.forEach_vertical_gradient(aOut);
            }

            @Override
            public void run(Script.LaunchOptions opt) {
                shader.forEach_vertical_gradient(aOut, opt);
            }
        }, width, height, evalContext);
        // The pixels are copied out before destroy, because aOut is unusable afterwards.
        aOut.copyTo(bitmap);
        aOut.destroy();
        evalContext.releaseScript(shader);
        long endTime = System.nanoTime();
        Log.d(TAG, "-------------- time: " + ((endTime - startTime) * 1e-6) + "ms");

        return bitmap;
    }
}
