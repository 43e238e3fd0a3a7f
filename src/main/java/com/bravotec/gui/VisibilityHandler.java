/*
 * Moves a view's alpha toward a target on the main thread, one alphaDelta per 16 ms frame; the
 * step runnable reposts itself until alpha equals target. show sets the target to maxAlpha and,
 * for a positive duration, schedules hide. hide sets the target to 0. Both first remove the
 * pending step and hide posts, so only one animation chain runs at a time.
 */
package com.bravotec.gui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Fades a view in on show(duration) and out again once duration ms have passed (or on hide()),
 * by steps of alphaDelta per frame up to maxAlpha.
 */
public class VisibilityHandler {
    protected static final long FRAME = 16;
    protected final View view;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected float alpha;
    protected float target;
    protected float alphaDelta = 0.1f;
    protected float maxAlpha = 1f;

    protected final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Clamping to target makes alpha land on it exactly, which ends the reposting. Fading
            // in from 0 with a delta of 0.1 takes ten steps, about 160 ms.
            if (alpha < target) alpha = Math.min(target, alpha + alphaDelta);
            else if (alpha > target) alpha = Math.max(target, alpha - alphaDelta);
            view.setAlpha(alpha);
            // INVISIBLE hides the view at alpha 0 but keeps its place in the layout.
            view.setVisibility(alpha > 0 ? View.VISIBLE : View.INVISIBLE);
            if (alpha != target) handler.postDelayed(this, FRAME);
        }
    };

    protected final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * With hidden, the view starts invisible.
     */
    public VisibilityHandler(View view, boolean hidden) {
        this.view = view;
        alpha = target = hidden ? 0 : maxAlpha;
        view.setAlpha(alpha);
        if (hidden) view.setVisibility(View.INVISIBLE);
    }

    public VisibilityHandler setAlphaDelta(float alphaDelta) {
        this.alphaDelta = alphaDelta;
        return this;
    }

    public VisibilityHandler setMaxAlpha(float maxAlpha) {
        this.maxAlpha = maxAlpha;
        // No step is posted here, so the view keeps its current alpha until show or hide runs.
        if (target > maxAlpha) target = maxAlpha;
        return this;
    }

    public void show(long duration) {
        target = maxAlpha;
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(step);
        handler.post(step);
        // A duration of 0 or less shows the view with no automatic hide.
        if (duration > 0) handler.postDelayed(hideRunnable, duration);
    }

    public void hide() {
        target = 0;
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(step);
        handler.post(step);
    }
}
