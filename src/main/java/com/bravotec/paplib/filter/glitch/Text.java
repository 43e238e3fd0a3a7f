/*
 * Draws a caller-supplied string onto a mutable ARGB_8888 copy of the source bitmap and returns
 * that copy, with one row per "\n" segment. The factory stores the default arguments, and eval
 * reads them back through vars. eval then builds a canvas matrix from the model_* offset, scale
 * and angle and draws the rows in a font that is loaded from assets once and kept in a static
 * field.
 */
package com.bravotec.paplib.filter.glitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.ImageTransform;
import com.bravotec.paplib.filter.Value;

import java.util.HashMap;

public class Text extends ImageTransform {

    /**
     * Defaults place the text at the top-left corner, unrotated, at a fifth of the base size.
     */
    public static Filter create(Filter source, String text, int color) {
        Filter f = new Text();
        f.setArg("source", source);
        f.setArg("text", text);
        f.setArg("blur", 15f);
        f.setArg("color1", color);
        f.setArg("model_x", 0f);
        f.setArg("model_y", 0f);
        f.setArg("model_scale", 0.2f);
        f.setArg("model_angle", 0f);
        return f;
    }

    @Override
    public Bitmap eval(Task task, Bitmap source, float width, float height, HashMap<String, Value> vars, String file, EvalContext ctxt) throws EvalException {
        float blur = getFloat("blur", vars, 0f);
        int color = getInt("color1", vars, 0xffffffff);
        float model_x = getFloat("model_x",vars,0f);
        float model_y = getFloat("model_y",vars,0f);
        float model_scale = getFloat("model_scale",vars,1f);
        float model_a = getFloat("model_angle",vars,0f);

        // copy the buffer
        Bitmap temp = source.copy(Bitmap.Config.ARGB_8888, true);
        // The base text size is 7% of the source height, so a 1000 px tall image gives 70 px
        // glyphs before scaling, and 14 px with the factory's 0.2.
        float default_size = source.getHeight()*0.07f;

        Matrix axis = new Matrix();
        int w = temp.getWidth();
        int h = temp.getHeight();

        // Offsets are measured in half-heights of the bitmap, not pixels: on a 1000 px tall image,
        // model_x = 1 shifts the text 500 px right.
        axis.preTranslate(model_x * h/2f  ,model_y * h/2f);

        axis.preScale(model_scale,model_scale);

        // model_angle is in radians, but Matrix rotation takes degrees, so pi/2 becomes 90.
        float angle = (float)(model_a*180f/Math.PI);

        axis.preRotate(angle);

        Canvas canvas = new Canvas(temp);

        Paint p = new Paint();


        canvas.setMatrix(axis);

        String text = getString("text",vars,"");

        p.setColor(color);
        p.setTextSize(default_size);
        p.setTypeface(getFont(ctxt.context));
        float line = p.getTextSize();
        String[] parts = text.split("\n");

        for (int i = 0; i < parts.length; i++) {
            // Row i's baseline is at (i+1) times the text size, so row 0 sits just below the origin.
            canvas.drawText(parts[i],0,(i+1)*line, p);
        }

        return temp;
    }

    @Override
    public String getName() {
        return "glitch_text";
    }

    @Override
    public Filter copy() {
        Filter f = new Text();
        copyChildren(f);
        return f;
    }

    public static Typeface font = null;

    /**
     * The font is loaded on first use through the application context and then reused by every
     * instance.
     */
    public Typeface getFont(Context c) {
        if (font == null) {
            font = Typeface.createFromAsset(c.getApplicationContext().getAssets(), "fonts/VCR_OSD_MONO.ttf");
        }
        return font;
    }
}
