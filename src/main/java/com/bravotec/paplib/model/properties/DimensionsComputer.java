package com.bravotec.paplib.model.properties;

import android.graphics.Bitmap;

import com.bravotec.util.Dimensions;
import com.bravotec.util.Function1;

/**
 * Source property computer: the size of the result bitmap that Model.computeSourceProperties
 * hands to it.
 */
public class DimensionsComputer implements Function1<Bitmap, Dimensions> {
    @Override
    public Dimensions eval(Bitmap bitmap) {
        return new Dimensions(bitmap.getWidth(), bitmap.getHeight());
    }
}
