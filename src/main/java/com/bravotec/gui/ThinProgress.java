package com.bravotec.gui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A Progress drawn as a thin line with no visible track.
 */
public class ThinProgress extends Progress {
    public ThinProgress(Context context) {
        super(context);
        backgroundColor = 0;
    }

    public ThinProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundColor = 0;
    }

    public ThinProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        backgroundColor = 0;
    }
}
