/*
 * Fills a new bitmap from the voronoi_noise kernel of the shared generate script, driven by two
 * colors, offset, angle, scale, intensity, an iteration count and a posterize count read from the
 * arguments. The globals are set first, the kernel runs through rsCompute, and the result is
 * copied back. A finally block then destroys the allocation and returns the script. Only the
 * kernel launch is timed.
 */
package com.bravotec.paplib.filter.generator;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Script;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.ImageGenerator;
import com.bravotec.paplib.filter.ImageTransform;
import com.bravotec.paplib.filter.Value;
import com.bravotec.paplib.image.ScriptC_generate;
import com.bravotec.util.Log;

import java.util.HashMap;

public class VoronoiNoiseImage extends ImageGenerator {

    @Override
    public String getName() {
        return "voronoi_noise";
    }

    @Override
    public Filter copy() {
        VoronoiNoiseImage instance = new VoronoiNoiseImage();
        copyChildren(instance);
        return instance;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Bitmap eval(Task task, int width, int height, float scale, float aspect, HashMap<String, Value> env,
                       String bindName, EvalContext evalContext) throws EvalException {
        int color1 = getInt("color1", env, 0xff000000);
        int color2 = getInt("color2", env, 0xffffffff);
        float offset_x = getFloat("offset_x", env, 0);
        float offset_y = getFloat("offset_y", env, 0);
        float angle_in_radians = getFloat("angle_in_radians", env, 0);
        float cur_scale = getFloat("scale", env, 1);
        // Intensity is given as a percentage. The fallback of 100 becomes 1.0, and 50 would become
        // 0.5, before it reaches set_intensity.
        float intensity = getFloat("intensity", env, 100) * 0.01f;
        // When unset, iterations falls back to 1 and the posterize count to 256.
        int iterations = getInt("iterations", env, 1);

        int posterize_cout = getInt("posterize_cout", env, 256);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        RenderScript rs = evalContext.renderScript;
        ScriptC_generate shader = evalContext.getScriptC_generate();

        Allocation aOut = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

        // Set global variables in RS
        shader.set_width(width);
        // Every global must be set before the kernel launches below.
        shader.set_height(height);
        shader.set_intensity(intensity);
        shader.set_color1(color1);
        shader.set_color2(color2);
        shader.set_offsetX(offset_x);
        shader.set_offsetY(offset_y);
        shader.set_scale(cur_scale);
        shader.set_angle(angle_in_radians);
        shader.set_iterations(iterations);
        shader.set_posterize_count(posterize_cout);

        Log.d(TAG, "================== color1 = " + color1);
        Log.d(TAG, "================== color2 = " + color2);

        // Timing starts only after setup, so the logged figure leaves out bitmap creation,
        // argument reading and global assignment.
        long startTime = System.nanoTime();
        long endTime;
        // The finally block frees aOut and releases the shader even if the launch or copy throws.
        // In that case the exception propagates and the timing log below is skipped.
        try {
            rsCompute(new ImageTransform.RenderscriptLauncher() {
                @Override
                public void run() {
                    shader.forEach_voronoi_noise(aOut);
                }

                @Override
                public void run(Script.LaunchOptions opt) {
                    shader.forEach_voronoi_noise(aOut, opt);
                }
            }, width, height, evalContext);
            // endTime is read before copyTo, so copying the pixels back is left out of the
            // measurement.
            endTime = System.nanoTime();
            aOut.copyTo(bitmap);
        } finally {
            aOut.destroy();
            evalContext.releaseScript(shader);
        }
        Log.d(TAG, "-------------- time: " + ((endTime - startTime) * 1e-6) + "ms");

        return bitmap;
    }
}
