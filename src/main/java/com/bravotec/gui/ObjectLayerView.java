package com.bravotec.gui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The first object layer of the picture screen; the same view as ObjectLayerView2 (its Listener
 * and Shape types are reached as ObjectLayerView.Listener and ObjectLayerView.Shape).
 */
public class ObjectLayerView extends ObjectLayerView2 {
    public ObjectLayerView(Context context) {
        super(context);
    }

    public ObjectLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObjectLayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
