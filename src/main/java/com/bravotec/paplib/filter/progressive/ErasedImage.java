/*
 * Supplies the two images that Progressive mixes for the eraser. getBase returns the source
 * unchanged. getRevealed returns the "source2" bitmap, rescaled with filtering when its size
 * differs from the source's. If source2 is missing, evaluation fails with EvalException.
 */
package com.bravotec.paplib.filter.progressive;

import android.graphics.Bitmap;

import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.Value;

import java.util.HashMap;

/**
 * The eraser: strokes on "source" (the current image) bring back "source2" (the image before the
 * last effect) under them; negative values paint the source back.
 */
public class ErasedImage extends Progressive {
    public static final String TAG = ErasedImage.class.toString();

    @Override
    public String getName() {
        return "erased_image";
    }

    @Override
    public Filter copy() {
        ErasedImage copy = new ErasedImage();
        copyChildren(copy);
        return copy;
    }

    @Override
    protected Bitmap getBase(Bitmap source, float sx, HashMap<String, Value> args, EvalContext context) {
        return source;
    }

    @Override
    protected Bitmap getRevealed(Bitmap source, float sx, HashMap<String, Value> args, EvalContext context) throws EvalException {
        Bitmap source2 = getBitmap("source2", args, null);
        if (source2 == null) throw new EvalException();
        // Matching the sizes lets Progressive's dab read the same pixel rectangle from the base
        // and from the revealed image.
        if (source2.getWidth() != source.getWidth() || source2.getHeight() != source.getHeight()) {
            source2 = Bitmap.createScaledBitmap(source2, source.getWidth(), source.getHeight(), true);
        }
        return source2;
    }
}
