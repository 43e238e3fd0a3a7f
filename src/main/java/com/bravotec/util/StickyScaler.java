/*
 * Tracks a zoom factor that is multiplied by successive increments and clamped to [minScale,
 * maxScale]. When a multiplication would carry the scale across a registered step, the scale is
 * held at that step and the increments build up in stepScale. Only after their product rises past
 * stickiness (going up), or falls below 1/stickiness (going down), does the scale move on to the
 * new value.
 */
package com.bravotec.util;

import java.util.ArrayList;

/**
 * This is a convinience class which manages a scale with stickiness, to support
 * semantic zoom
 */
public class StickyScaler {

    public static final String TAG = StickyScaler.class.toString();

    protected float currentScale = 1.0f;

    protected float maxScale = 100f;
    protected float minScale = 1.0f;

    protected ArrayList<Float> scaleSteps = new ArrayList<>();
    /**
     * Product of the increments collected while the scale is held at a step; 0 means no hold is
     * under way.
     */
    protected float stepScale = 0.0f;

    protected float stickiness = 1.5f;

    public StickyScaler() {
    }

    public StickyScaler(float aMinScale, float aMaxScale) {
        minScale = aMinScale;
        maxScale = aMaxScale;
    }

    /**
     * Registers each whole number strictly between the bounds, e.g. min 1 and max 4 add the steps
     * 2 and 3.
     */
    public void addIntegerScaleSteps() {
        for (int scaleInt = (int) Math.ceil(minScale); scaleInt <= (int) Math.floor(maxScale); ++scaleInt) {
            float fScale = scaleInt;
            if (fScale != minScale && fScale != maxScale) {
                addScaleStep(fScale);
            }
        }
    }

    public void addScaleStep(float value) {
        scaleSteps.add(value);
    }

    public void clearScaleSteps() {
        scaleSteps.clear();
    }

    public float getScale() {
        return currentScale;
    }

    public void setMaxScale(float value) {
        maxScale = value;
        if (currentScale > maxScale) currentScale = maxScale;
    }

    public void setMinScale(float value) {
        minScale = value;
        if (currentScale < minScale) currentScale = minScale;
    }

    public void setScale(float value) {
        currentScale = value;
    }

    public void setStickiness(float value) {
        stickiness = value;
    }

    public void updateCurrentScale(float increment) {
        float newScale = currentScale * increment;
        boolean hasStepped = false;
        // A NaN accumulator is reset and the step checks are skipped for this call, so the plain
        // product is used below.
        if (Float.isNaN(stepScale)) stepScale = 0.0f;
        else for (float step: scaleSteps) {
            // Downward crossing, e.g. from 2.0 with step 2, stickiness 1.5 and increment 0.9:
            // stepScale goes 0.9, 0.81, 0.729 while the scale stays at 2, and the fourth call
            // gives 0.656, below 0.667, which releases the scale to 1.8.
            if (newScale < step && currentScale >= step) {
                if (stepScale == 0.0f) stepScale = 1.0f;
                stepScale *= increment;
                if (stepScale < 1 / stickiness) {
                    currentScale = newScale;
                    stepScale = 0.0f;
                }
                else {
                    currentScale = step;
                }
                Log.d(TAG, ">>>>>>>>>>> Scale step at "+step+" currentScale = "+currentScale
                        +" stepScale="+stepScale+" scaleFactor="+increment);
                hasStepped = true;
            }
            else if (newScale > step && currentScale <= step) {
                if (stepScale == 0.0f) stepScale = 1.0f;
                stepScale *= increment;
                if (stepScale > stickiness) {
                    currentScale = newScale;
                    stepScale = 0.0f;
                }
                else {
                    currentScale = step;
                }
                Log.d(TAG, "<<<<<<<<<<<<< Scale step at "+step+" currentScale = "+currentScale
                        +" stepScale="+stepScale+" scaleFactor="+increment);
                hasStepped = true;
            }
        }
        if (!hasStepped) currentScale = newScale;
        currentScale = Math.max(minScale, Math.min(maxScale, currentScale));
    }

}
