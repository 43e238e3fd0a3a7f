package com.bravotec.paplib.ui.util;

import com.bravotec.paplib.ui.PapActivity;

/**
 * A tool that works on the picture touch by touch (e.g. the eraser): while it is the model's
 * interaction, the picture gestures come here. Every gesture method does nothing by default.
 */
public abstract class ProgressiveInteraction {
    protected PapActivity activity;

    public void start(PapActivity activity) {
        this.activity = activity;
    }

    /**
     * confirm tells whether the work is kept.
     */
    public void stop(boolean confirm) {
    }

    public void onClick() {
    }

    public void onTranslation(float x, float y, float xStart, float yStart, float normalizedX, float normalizedY,
                              float normalizedXStart, float normalizedYStart, float dx, float dy,
                              float normalizedDX, float normalizedDY, int imageWidth, int imageHeight) {
    }

    public void onScale(float x, float y, float scaling, float startSpan, float span) {
    }

    public void onTouchDown(float x, float y, float pressure, float orientation, float normalizedX, float normalizedY,
                            int pointerIndex, int pointerCount) {
    }

    public void onTouchUp(float x, float y, float pressure, float orientation, float normalizedX, float normalizedY,
                          int pointerIndex, int pointerCount) {
    }
}
