/*
 * Fills a new bitmap from the square kernel of the shared generate script. eval reads the colors,
 * offset, angle, scale and intensity from the arguments and loads them into script globals. It
 * then runs the kernel over an allocation wrapping the bitmap and copies the pixels back. A
 * try/finally block ties the allocation and the borrowed script to this call.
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

public class SquareImage extends ImageGenerator {

    @Override
    public String getName() {
        return "square";
    }

    @Override
    public Filter copy() {
        SquareImage instance = new SquareImage();
        copyChildren(instance);
        return instance;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Bitmap eval(Task task, int width, int height, float scale, float aspect, HashMap<String, Value> env,
                       String bindName, EvalContext evalContext) throws EvalException {
        Log.d(TAG, "}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}================= SquareImage " + width + " " + height);
        long startTime = System.nanoTime();
        int color1 = getInt("color1", env, 0xff000000);
        int color2 = getInt("color2", env, 0xffffffff);
        float offset_x = getFloat("offset_x", env, 0);
        float offset_y = getFloat("offset_y", env, 0);
        float angle_in_radians = getFloat("angle_in_radians", env, 0);
        float cur_scale = getFloat("scale", env, 1);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        RenderScript rs = evalContext.renderScript;
        // The script is borrowed from the eval context, and the finally block below must return it
        // through releaseScript.
        ScriptC_generate shader = evalContext.getScriptC_generate();

        Allocation aOut = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // From here on, the finally block frees the allocation and returns the script, even if
        // setting globals, the launch or the copy throws. In that case the exception still
        // propagates to the caller.
        try {

        float intensity = getFloat("intensity", env, 1.0f);

        // Set global variables in RS
        shader.set_width(width);
        // All of these, along with the width set above, must be assigned before rsCompute starts
        // the kernel, which reads them during the launch.
        shader.set_height(height);
        shader.set_intensity(intensity);
        shader.set_color1(color1);
        shader.set_color2(color2);
        shader.set_offsetX(offset_x);
        shader.set_offsetY(offset_y);
        shader.set_scale(cur_scale);
        shader.set_angle(angle_in_radians);

        // rsCompute picks between run() and run(LaunchOptions). Both launch the square kernel over
        // the same output allocation.
        rsCompute(new ImageTransform.RenderscriptLauncher() {
            @Override
            public void run() {
                shader.forEach_square(aOut);
            }

            @Override
            public void run(Script.LaunchOptions opt) {
                shader.forEach_square(aOut, opt);
            }
        }, width, height, evalContext);
        // The copy has to happen inside the try, before the finally block destroys aOut.
        aOut.copyTo(bitmap);
        } finally {
            aOut.destroy();
            evalContext.releaseScript(shader);
        }
        long endTime = System.nanoTime();
        // Milliseconds from the start of eval through releasing the script.
        Log.d(TAG, "-------------- time: " + ((endTime - startTime) * 1e-6) + "ms");

        return bitmap;
    }

}
