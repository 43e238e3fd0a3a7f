/*
 * Renders a grid of random A, T, G and C letters over a mutable copy of the source bitmap. The
 * mode argument seeds generateCode, so one mode always yields the same grid. eval splits the grid
 * on "\n" and draws each row from the top-left origin, in a font loaded from assets once and
 * cached in a static field.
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
import java.util.Random;

public class TextDNA extends ImageTransform {

    /**
     * The defaults match Text's, except that mode takes the place of a text string.
     */
    public static Filter create(Filter source, int color) {
        Filter f = new TextDNA();
        f.setArg("source", source);
        f.setArg("blur", 15f);
        f.setArg("mode", 0);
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
        int mode = getInt("mode", vars, 0);

        // copy the buffer
        Bitmap temp = source.copy(Bitmap.Config.ARGB_8888, true);
        // The base text size is 7% of the source height, so 70 px on a 1000 px tall image before
        // model_scale.
        float default_size = source.getHeight()*0.07f;

        Matrix axis = new Matrix();
        int w = temp.getWidth();
        int h = temp.getHeight();

        // Glyphs are rotated, scaled, then moved; offsets count half-heights from the top-left
        // corner, and row 0's baseline sits one text size below the origin.
        axis.preTranslate(model_x * h/2f  ,model_y * h/2f);

        axis.preScale(model_scale,model_scale);

        float angle = (float)(model_a*180f/Math.PI);

        axis.preRotate(angle);

        Canvas canvas = new Canvas(temp);

        Paint p = new Paint();


        canvas.setMatrix(axis);

        String text = generateCode(mode);

        p.setColor(color);
        p.setTextSize(default_size);
        p.setTypeface(getFont(ctxt.context));
        // Anti-aliasing is switched off only for previews.
        p.setAntiAlias(!ctxt.preview);
        float line = p.getTextSize();
        String[] parts = text.split("\n");

        for (int i = 0; i < parts.length; i++) {
            canvas.drawText(parts[i],0,(i+1)*line, p);
        }

        return temp;
    }

    public String generateCode(int seed) {
        Random r = new Random(seed);
        // Rows number 1 to 225, the product of two draws from 1 to 15, and each row holds mul =
        // 2^B letters with B from 2 to 6, so 4 to 64.
        int A = (r.nextInt(16-1)+1)*(r.nextInt(16-1)+1);
        int B = r.nextInt(5)+2;

        int mul = (int)Math.pow(2, B);

        int S1 = mul;
        // A space follows every S2 letters, where S2 = mul / 2^k with k from 0 to B - 2. For B =
        // 3, mul is 8 and S2 is 8 or 4, giving rows like "ATGC GGAT ".
        int S2 = S1 / ((int) Math.pow(2,r.nextInt(Math.max(1,B-1))));

        // Caps the grid near 5000 letters: 200 rows of 32 would be 6400, so A becomes 156.
        if (A*mul > 5000) {
            A = (int) Math.floor(5000/mul);
        }

        StringBuffer b = new StringBuffer((mul+20)*A);
        for (int y = 0; y < A; y++) {
            int s = 0;
            for (int x = 0; x < mul; x++) {
                int ci0 = 0;
                // nextInt(4) covers exactly the four cases, so each letter is equally likely.
                switch(r.nextInt(4)) {
                    case 0: ci0 = 'A'; break;
                    case 1: ci0 = 'T'; break;
                    case 2: ci0 = 'G'; break;
                    case 3: ci0 = 'C'; break;
                }
                b.append((char)ci0);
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
        return "glitch_text_dna";
    }

    @Override
    public Filter copy() {
        Filter f = new TextDNA();
        copyChildren(f);
        return f;
    }

    public static Typeface font = null;

    /**
     * This uses the same asset path as Text but a separate static field, so each class loads its
     * own copy once.
     */
    public Typeface getFont(Context c) {
        if (font == null) {
            font = Typeface.createFromAsset(c.getApplicationContext().getAssets(), "fonts/VCR_OSD_MONO.ttf");
        }
        return font;
    }
}
