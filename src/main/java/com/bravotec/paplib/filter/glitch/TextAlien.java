/*
 * Renders a block of text chosen by an integer mode over a mutable copy of the source bitmap. A
 * mode found in PREDEF gives a fixed phrase. Any other mode seeds a Random that builds a column
 * grid, dense noise or sparse scattered characters. A second seeded Random picks one of three
 * asset fonts, so a given mode always gives the same text and font. On API 23 and up the text is
 * laid out centred and rotated about a point offset from the image centre; older devices draw it
 * row by row from the top-left corner.
 */
package com.bravotec.paplib.filter.glitch;

import android.content.Context;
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

import org.jetbrains.annotations.NotNull;

public class TextAlien extends ImageTransform {

    /**
     * No text is passed in, and the default mode 0 is not a PREDEF key, so it yields generated
     * text.
     */
    public static Filter create(Filter source, int color) {
        Filter f = new TextAlien();
        f.setArg("source", source);
        f.setArg("blur", 15f);
        f.setArg("mode", 0);
        f.setArg("color1", color);
        f.setArg("model_x", 0f);
        f.setArg("model_y", 0f);
        f.setArg("model_scale", 0.5f);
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
        // The base text size is 7% of the source height before model_scale is applied.
        float default_size = source.getHeight()*0.07f;

        Canvas canvas = new Canvas(temp);
        String text = generateCode(mode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            TextPaint p = new TextPaint();
            p.setColor(color);
            p.setTextSize(default_size);
            p.setTypeface(getFont(ctxt.context,mode));
            // Anti-aliasing is switched off only for previews.
            p.setAntiAlias(!ctxt.preview);

            // Lines wider than 10000 px wrap, and centre alignment centres each line on the middle
            // of that width.
            StaticLayout mTextLayout = StaticLayout.Builder.obtain(text, 0, text.length(), p, 10000)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .build();

            Matrix axis = new Matrix();
            int w = temp.getWidth();
            int h = temp.getHeight();

            // The pivot is the image centre plus offsets in half-heights: with w = 800, h = 1000
            // and model_x = 0.5, it lands at x = 400 + 250 = 650.
            axis.preTranslate(model_x * h/2f + w/2f  ,model_y * h/2f + h/2f);
            axis.preScale(model_scale,model_scale);
            // The angle is negated here, so a positive model_angle turns the opposite way from the
            // older-device path below.
            float angle = (float)(-model_a*180f/Math.PI);
            axis.preRotate(angle);
            // This step is applied first to each point and moves the layout's centre to the
            // origin. Scaling and rotation then happen about the middle of the text, which ends up
            // centred on the pivot.
            axis.preTranslate(-(float)mTextLayout.getWidth()/2f,-(float)mTextLayout.getHeight()/2f);

            canvas.setMatrix(axis);

            mTextLayout.draw(canvas);
        } else
        {
            // Without StaticLayout.Builder, each "\n" row is drawn by hand one text size apart
            // from the top-left corner, with no centring or wrapping.
            Paint p = new Paint();
            p.setColor(color);
            p.setTextSize(default_size);
            p.setTypeface(getFont(ctxt.context,mode));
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

    /**
     * Modes with a fixed phrase. generateCode and getFont both check this map first, so these
     * modes always use the first asset font.
     */
    public static HashMap<Integer, String> PREDEF = new HashMap<Integer, String>();
    static
    {
        PREDEF.put(10, "Are you human?");
        PREDEF.put(20, "We come in peace");
        PREDEF.put(30, "Goto 10");
        PREDEF.put(39, "Albedo 0.39");
        PREDEF.put(40, "I love Glitch Lab");
        PREDEF.put(163, "I must not fear. Fear is the mind-killer.\nFear is the little-death that brings total obliteration.\nI will face my fear. I will permit it to pass over me\nand through me. And when it has gone past I will turn\nthe inner eye to see its path. Where the fear has gone\nthere will be nothing. Only I will remain.");
        PREDEF.put(314, "3.14159265358979323846264338327950\n2884197169399375105820974944592307\n8164062862089986280348253421170679\n8214808651328230664709384460955058\n2231725359408128481117450284102701\n9385211055596446229489549303819644");
        PREDEF.put(555, "He who controls the spice\ncontrols the universe.");
        PREDEF.put(666, "Here is Wisdom, Let him that hath\nunderstanding count the number of the beast");
        PREDEF.put(999, "Every possible thing\nthat can happen or will happen\nhas already happened somewhere");
        PREDEF.put(1000, "ET phone home");
        PREDEF.put(1111, "Fear is the path to the dark side.\nFear leads to anger.\nAnger leads to hate.\nHate leads to suffering.");
        PREDEF.put(1333, "Ship will autodestruct\nin 3 minutes");
        PREDEF.put(1337, "1337");
        PREDEF.put(2019, "I've seen things\nyou people wouldn't believe");
        PREDEF.put(3000, "They walk among us");

    }

    public String generateCode(int seed) {
        String text = PREDEF.get(seed);
        if (text != null)
            return text;

        // The Random is seeded by mode, so the same mode gives the same text every time.
        // nextInt(5) gives 0 for columns, 1 for dense, and 2, 3 or 4 for sparse, so sparse is
        // picked three times in five.
        Random r = new Random(seed);
        switch (r.nextInt(5)) {
            case 0:
                return getColumns(r);
            case 1:
                return getDense(r);
            case 2:
            default:
                return getSparse(r);
        }
    }

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789.?!:;+-";

    @NotNull
    private String getDense(Random r) {
        // The length is 0 to 4999 characters with no line breaks, and a draw of 0 gives an empty
        // string.
        int len = r.nextInt(5000);
        StringBuffer b = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            b.append(CHARS.charAt(r.nextInt(CHARS.length())));
        }
        String code = b.toString();
        return code;
    }

    @NotNull
    private String getSparse(Random r) {
        int len = r.nextInt(5000);
        StringBuffer b = new StringBuffer(len);
        // r0 is the sum of five draws from 0 to 9, so it ranges from 0 to 45 with a mean of 22.5,
        // and it sets the typical length of a space run.
        int r0 = r.nextInt(10)+r.nextInt(10)+r.nextInt(10)+r.nextInt(10)+r.nextInt(10);
        // long runs of spaces broken by short bursts of characters
        boolean spaces = true;
        for (int i = 0; i < len; i++) {
            if (spaces) {
                // While in spaces, each step has a 1 in r0 chance of starting a burst, and that
                // step already emits a character. r0 of 0 or 1 is clamped to 1, so a burst then
                // starts on every step.
                if (r.nextInt(Math.max(1, r0)) == 0) {
                    spaces = false;
                }
                // A much rarer 1 in r0 squared chance redraws r0, so run lengths drift along the
                // string; for r0 = 20 that is 1 in 400 per step.
                if (r.nextInt(Math.max(1, r0*r0)) == 0) {
                    r0 = r.nextInt(10)+r.nextInt(10)+r.nextInt(10)+r.nextInt(10)+r.nextInt(10);
                }
            } else {
                // Bursts end with even odds on each step, so they average about two characters.
                if (r.nextInt(2) == 0) {
                    spaces = true;
                }
            }
            if (!spaces)
                b.append(CHARS.charAt(r.nextInt(CHARS.length())));
            else
                b.append(" ");
        }
        String code = b.toString();
        return code;
    }

    @NotNull
    private String getColumns(Random r) {
        // A, the row count, is the product of two draws from 1 to 15, so 1 to 225. Each row has
        // mul = 2^B characters with B from 2 to 6, so 4 to 64.
        int A = (r.nextInt(16-1)+1)*(r.nextInt(16-1)+1);
        int B = r.nextInt(5)+2;

        int mul = (int)Math.pow(2, B);

        int S1 = mul;
        // S2 is mul divided by 2^k with k from 0 to B - 2, so groups are at least 4 wide. For B =
        // 4, mul = 16 and S2 is 16, 8 or 4. Because S2 divides mul, every row ends with a space
        // before its newline.
        int S2 = S1 / ((int) Math.pow(2,r.nextInt(Math.max(1,B-1))));

        // Keeps the total near 5000 characters: 225 rows of 64 would be 14400, so A drops to 5000
        // / 64 = 78.
        if (A*mul > 5000) {
            A = (int) Math.floor(5000/mul);
        }

        StringBuffer b = new StringBuffer((mul+20)*A);
        for (int y = 0; y < A; y++) {
            int s = 0;
            for (int x = 0; x < mul; x++) {
                char ci0 = CHARS.charAt(r.nextInt(CHARS.length()));
                b.append(ci0);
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
        return "glitch_text_alien";
    }

    @Override
    public Filter copy() {
        Filter f = new TextAlien();
        copyChildren(f);
        return f;
    }

    /**
     * Each of the three fonts is loaded on demand and cached in its own static field shared by all
     * instances.
     */
    public static Typeface fontA = null;

    private Typeface getFontA(Context c) {
        if (fontA == null) {
            fontA = Typeface.createFromAsset(c.getApplicationContext().getAssets(), "fonts/Alien_lines.ttf");
        }
        return fontA;
    }

    public static Typeface fontB = null;

    private Typeface getFontB(Context c) {
        if (fontB == null) {
            // Echolot
            fontB = Typeface.createFromAsset(c.getApplicationContext().getAssets(), "fonts/Echolot.ttf");

        }
        return fontB;
    }

    public static Typeface fontC = null;

    private Typeface getFontC(Context c) {
        if (fontC == null) {
            // The Calling
            fontC = Typeface.createFromAsset(c.getApplicationContext().getAssets(), "fonts/TheCalling.ttf");

        }
        return fontC;
    }

    public Typeface getFont(Context c, int mode) {
        if (PREDEF.containsKey(mode))
            return getFontA(c);

        // A separate Random seeded from mode plus a fixed offset picks the font, apart from the
        // text generator. A draw of 0 gives the second font, 1 the third, and 2 to 4 the first.
        Random r = new Random(mode+0x2710);
        switch (r.nextInt(5))
        {
            case 0:
                return getFontB(c);
            case 1:
                return getFontC(c);
            case 2:
            default:
                return getFontA(c);
        }
    }
}
