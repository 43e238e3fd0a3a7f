package com.bravotec.paplib.filter;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.image.ScriptC_color;

import java.util.HashMap;

/**
 * Base of the ScriptC_color colour effects: the source and a writable output go to allocations, the
 * subclass sets its globals and launches its kernel in runForEach, and the output is read back.
 */
public abstract class ColorFilterImage extends ImageTransform {

    public float getDefaultIntensity() {
        return 50;
    }

    /**
     * Sets the script's globals and launches the kernel on input to output (x, y: where the
     * output starts in the image).
     */
    public abstract void runForEach(HashMap<String, Value> args, ScriptC_color script, Allocation input, Allocation output,
                                    int width, int height, int x, int y, EvalContext context) throws EvalException;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Bitmap eval(Task task, Bitmap source, float sx, float sy, HashMap<String, Value> args, String sha1, EvalContext context)
            throws EvalException {
        if (source == null) throw new EvalException();
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = context.getWritableBitmap(null, width, height);

        RenderScript rs = RenderScript.create(context.context);
        Allocation input = null;
        Allocation result = null;
        ScriptC_color script = null;
        try {
            input = Allocation.createFromBitmap(rs, source);
            result = Allocation.createFromBitmap(rs, output);
            script = new ScriptC_color(rs);

            runForEach(args, script, input, result, width, height, 0, 0, context);

            result.copyTo(output);
            return output;
        } finally {
            if (script != null) script.destroy();
            if (result != null) result.destroy();
            if (input != null) input.destroy();
            rs.destroy();
        }
    }
}
