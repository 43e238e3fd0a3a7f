/*
 * Turns a palette argument into a bitmap one pixel high, with one pixel per colour in order. eval
 * and preEval both go through toColors. toColors takes an int array as it is, truncates float
 * arrays and lists of numbers to ints, and returns null for anything else. eval refuses a null or
 * empty result with IncorrectArgumentException. preEval only reports the output type: a width-by-1
 * bitmap when the colours are known, and the generic bitmap type otherwise.
 */
package com.bravotec.paplib.filter.palette;

import android.graphics.Bitmap;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.IncorrectArgumentException;
import com.bravotec.paplib.filter.PreValue;
import com.bravotec.paplib.filter.Value;

import java.util.HashMap;
import java.util.List;

/**
 * Generates an image from a palette, as PaletteToImage: one pixel per colour in a single row. The
 * "palette" may be an int array, as effects set it, or an array or list of numbers, as a preset's
 * JSON gives it.
 */
public class PaletteToImageJ extends Filter {
    public static final String TAG = PaletteToImageJ.class.toString();

    @Override
    public String getName() {
        return "palette_to_image";
    }

    @Override
    public Filter copy() {
        PaletteToImageJ copy = new PaletteToImageJ();
        copyChildren(copy);
        return copy;
    }

    @Override
    public boolean isPreviewable() {
        return false;
    }

    @Override
    public Value eval(Task task, HashMap<String, Value> args, String sha1, EvalContext context) throws EvalException {
        Value argVal = args.get("palette");
        int[] colors = toColors(argVal == null ? null : argVal.getValue());
        // An empty palette is refused as well, because Bitmap.createBitmap does not accept a width
        // of 0.
        if (colors == null || colors.length == 0) throw new IncorrectArgumentException("palette", argVal);
        Bitmap out = Bitmap.createBitmap(colors.length, 1, Bitmap.Config.ARGB_8888);
        out.setPixels(colors, 0, colors.length, 0, 0, colors.length, 1);
        return Value.createWithSig(out, getSignatureFromValues(args));
    }

    @Override
    public PreValue preEval(HashMap<String, PreValue> args, EvalContext context) {
        PreValue pv = args.get("palette");
        int[] colors = toColors(pv == null ? null : pv.getValue());
        return new PreValue(null, null, colors == null ? com.bravotec.paplib.filter.type.Bitmap.INSTANCE
                : new com.bravotec.paplib.filter.type.Bitmap(colors.length, 1), 0);
    }

    protected static int[] toColors(Object o) {
        // The same int array is returned, not a copy of it.
        if (o instanceof int[]) return (int[]) o;
        if (o instanceof float[]) {
            float[] f = (float[]) o;
            int[] r = new int[f.length];
            // The cast truncates toward zero, so 255.9f becomes 255.
            for (int i = 0; i < f.length; i++) r[i] = (int) f[i];
            return r;
        }
        // An object array is wrapped as a list, so the loop below handles both forms.
        if (o instanceof Object[]) o = java.util.Arrays.asList((Object[]) o);
        if (o instanceof List) {
            List<?> l = (List<?>) o;
            int[] r = new int[l.size()];
            for (int i = 0; i < r.length; i++) {
                // A single element that is not a number rejects the whole palette.
                if (!(l.get(i) instanceof Number)) return null;
                // Going through doubleValue keeps a Long or a Double exact before the cast. A
                // value above the int range, such as 4278190080, saturates to Integer.MAX_VALUE.
                r[i] = (int) ((Number) l.get(i)).doubleValue();
            }
            return r;
        }
        return null;
    }
}
