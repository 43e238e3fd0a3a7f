/*
 * Fills a new bitmap from the rounded_rectangle_gradient kernel of the shared generate script.
 * eval reads two colors, offset, angle, scale, size, sub-aspect ratio, posterize count,
 * roundedness and intensity, writes them into script globals, runs the kernel over an allocation
 * wrapping the bitmap, and copies the result back. create builds an instance whose arguments are
 * constants, so a caller gets a configured generator directly. eval reads the arguments by the
 * same names create sets, "posterize_cout" included, so a name changed in only one place leaves
 * that argument unread.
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

public class RoundedRectangleImage extends ImageGenerator {

    /**
     * Leaves "intensity" unset, so eval uses its 1.0 fallback for instances made here.
     */
    public static RoundedRectangleImage create(int color1, int color2, float offset_x, float offset_y,
                                               float angle_in_radians, float scale, float size,
                                               float roundedness, float sub_aspect_ratio, int posterize_cout) {
        RoundedRectangleImage img = new RoundedRectangleImage();
        img.setArg("color1", new Constant(color1));
        img.setArg("color2", new Constant(color2));
        img.setArg("offset_x", new Constant(offset_x));
        img.setArg("offset_y", new Constant(offset_y));
        img.setArg("angle_in_radians", new Constant(angle_in_radians));
        img.setArg("scale", new Constant(scale));
        img.setArg("size", new Constant(size));
        img.setArg("sub_aspect_ratio", new Constant(sub_aspect_ratio));
        img.setArg("posterize_cout", new Constant(posterize_cout));
        img.setArg("roundedness", new Constant(roundedness));

        return img;
    }

    @Override
    public String getName() {
        return "rounded_rectangle_gradient";
    }

    @Override
    public Filter copy() {
        RoundedRectangleImage instance = new RoundedRectangleImage();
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
        float size = getFloat("size", env, 1);
        float sub_aspect_ratio = getFloat("sub_aspect_ratio", env, 1);
        // When no argument is given, posterize_cout falls back to 256 and roundedness to 100.
        int posterize_cout = getInt("posterize_cout", env, 256);
        float roundedness = getFloat("roundedness", env, 100);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        RenderScript rs = evalContext.renderScript;
        // The script is borrowed from the eval context and is handed back with releaseScript once
        // the kernel has run.
        ScriptC_generate shader = evalContext.getScriptC_generate();

        // The allocation wraps the bitmap's pixels for script use. With no mipmaps it holds
        // exactly width × height cells, which the kernel fills.
        Allocation aOut = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

        float intensity = getFloat("intensity", env, 1.0f);

        // Set global variables in RS
        shader.set_width(width);
        // These globals, along with the width set just above, must all be assigned before
        // rsCompute launches the kernel, which uses the values in place at launch.
        shader.set_height(height);
        shader.set_intensity(intensity);
        shader.set_color1(color1);
        shader.set_color2(color2);
        shader.set_offsetX(offset_x);
        shader.set_offsetY(offset_y);
        shader.set_scale(cur_scale);
        shader.set_angle(angle_in_radians);
        shader.set_posterize_count(posterize_cout);
        shader.set_subAspectRatio(sub_aspect_ratio);
        shader.set_size(size);
        shader.set_roundedness(roundedness);

        // rsCompute decides which run variant to call. Both launch the same kernel on aOut; the
        // second passes LaunchOptions, which can restrict the launch to a range of cells.
        rsCompute(new ImageTransform.RenderscriptLauncher() {
            @Override
            public void run() {
                shader.forEach_rounded_rectangle_gradient(aOut);
            }

            @Override
            public void run(Script.LaunchOptions opt) {
                shader.forEach_rounded_rectangle_gradient(aOut, opt);
            }
        }, width, height, evalContext);
        // The results stay in the allocation until they are copied out. The copy has to come
        // before destroy, because aOut can't be used after it.
        aOut.copyTo(bitmap);
        aOut.destroy();
        evalContext.releaseScript(shader);
        long endTime = System.nanoTime();
        // The elapsed nanoTime difference is multiplied by 1e-6 to give milliseconds. It covers
        // everything from reading the arguments to releasing the script.
        Log.d(TAG, "-------------- time: " + ((endTime - startTime) * 1e-6) + "ms");

        return bitmap;
    }
}
