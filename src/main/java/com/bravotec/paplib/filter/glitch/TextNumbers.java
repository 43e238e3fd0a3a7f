/*
 * Renders a grid of random binary, hexadecimal or decimal digits over a mutable copy of the source
 * bitmap in the platform monospace typeface. generateCode is seeded by mode and draws the grid
 * shape, then the base, then the digits. eval centres the text about an offset pivot on API 23 and
 * up, or draws rows from the top-left corner on older devices.
 */
package com.bravotec.paplib.filter.glitch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.ImageTransform;
import com.bravotec.paplib.filter.Value;

import java.util.HashMap;
import java.util.Random;

public class TextNumbers extends ImageTransform {

    public static Filter create(Filter source, int color) {
        Filter f = new TextNumbers();
        f.setArg("source", source);
        f.setArg("blur", 15f);
        f.setArg("mode", 0);
        f.setArg("color1", color);
        f.setArg("model_x", 0f);
        f.setArg("model_y", 0f);
        // The default scale is a fifth of the base size, which is 7% of the source height.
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
        int mode = getInt("mode", vars, 0);

        // copy the buffer
        Bitmap temp = source.copy(Bitmap.Config.ARGB_8888, true);
        float default_size = source.getHeight()*0.07f;

        Canvas canvas = new Canvas(temp);

        String text = generateCode(mode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            TextPaint p = new TextPaint();
            p.setColor(color);
            p.setTextSize(default_size);
            p.setTypeface(Typeface.MONOSPACE);
            p.setAntiAlias(!ctxt.preview);

            // Lines wider than 10000 px wrap, and centre alignment centres each line on the middle
            // of that width.
            StaticLayout mTextLayout = StaticLayout.Builder.obtain(text, 0, text.length(), p, 10000)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .build();

            Matrix axis = new Matrix();
            int w = temp.getWidth();
            int h = temp.getHeight();

            // The pivot is the image centre plus offsets in half-heights: h = 1000 and model_y =
            // -1 moves it 500 px up from the centre.
            axis.preTranslate(model_x * h/2f + w/2f  ,model_y * h/2f + h/2f);
            axis.preScale(model_scale,model_scale);
            // The angle is negated here, unlike in the older-device path below, so the two paths
            // turn in opposite directions.
            float angle = (float)(-model_a*180f/Math.PI);
            axis.preRotate(angle);
            // This step runs first on each point and puts the layout's centre at the origin, so
            // the text scales and rotates about its middle.
            axis.preTranslate(-(float)mTextLayout.getWidth()/2f,-(float)mTextLayout.getHeight()/2f);

            canvas.setMatrix(axis);

            mTextLayout.draw(canvas);
        } else
        {
            // Without StaticLayout.Builder, the rows are drawn one text size apart from the
            // top-left corner, with no centring or wrapping.
            Paint p = new Paint();
            p.setColor(color);
            p.setTextSize(default_size);
            p.setTypeface(Typeface.MONOSPACE);
            p.setAntiAlias(!ctxt.preview);
            float line = p.getTextSize();
            String[] parts = text.split("\n");

            Matrix axis = new Matrix();
            int w = temp.getWidth();
            int h = temp.getHeight();

            axis.preTranslate(model_x * h/2f  ,model_y * h/2f);
            axis.preScale(model_scale,model_scale);
            float angle = (float)(model_a*180f/Math.PI);
            axis.preRotate(angle);

            canvas.setMatrix(axis);

            for (int i = 0; i < parts.length; i++) {
                canvas.drawText(parts[i],0,(i+1)*line, p);
            }
        }
        return temp;
    }

    public String generateCode(int seed) {
        Random r = new Random(seed);
        // The same draws in the same order as TextDNA.generateCode, so a given mode yields the
        // same rows and grouping in both filters.
        int A = (r.nextInt(16-1)+1)*(r.nextInt(16-1)+1);
        int B = r.nextInt(5)+2;

        int mul = (int)Math.pow(2, B);

        int S1 = mul;
        int S2 = S1 / ((int) Math.pow(2,r.nextInt(Math.max(1,B-1))));

        int base = 10;
        // The base is drawn only after the shape, so the shape does not depend on it; each of
        // binary, hex and decimal comes up one time in three.
        switch(r.nextInt(3)) {
            case 0: base=2; break;
            case 1: base=16; break;
            case 2: base=10; break;
        }

        // Caps the grid near 5000 digits: 225 rows of 64 would be 14400, so A drops to 78.
        if (A*mul > 5000) {
            A = (int) Math.floor(5000/mul);
        }

        StringBuffer b = new StringBuffer((mul+20)*A);
        for (int y = 0; y < A; y++) {
            int s = 0;
            for (int x = 0; x < mul; x++) {
                // The value is always below base, so each cell prints as a single character (0 or
                // 1, 0 to 9, or 0 to f in lowercase), which keeps the S2-wide groups aligned.
                int temp = r.nextInt(base);


                if (base == 2)
                    b.append(Integer.toBinaryString(temp));
                else if (base == 16)
                    b.append(Integer.toHexString(temp));
                else
                    b.append(Integer.toString(temp));

                s++;
                if (s == S2) {
                    b.append(" ");
                    s = 0;
                }
            }
            b.append("\n");
        }
        String code = b.toString();
        return code;
    }

    @Override
    public String getName() {
        return "glitch_text_numbers";
    }

    @Override
    public Filter copy() {
        Filter f = new TextNumbers();
        copyChildren(f);
        return f;
    }
}
