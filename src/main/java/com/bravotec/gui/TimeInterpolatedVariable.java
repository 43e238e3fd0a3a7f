package com.bravotec.gui;

import android.os.Handler;
import android.os.Looper;

/**
 * A float that moves linearly to a target value: setValueTransition(target, delay, duration)
 * starts, delay ms from now, a transition of duration ms from the current value. Every step goes
 * to onValueChange (on the main thread). A transition that starts replaces the running one.
 */
public abstract class TimeInterpolatedVariable {
    protected static final long FRAME = 16;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected float value;
    protected int generation = 0;

    public abstract void onValueChange(float v);

    public void setValueTransition(final float target, long delay, final long duration) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int g = ++generation;
                final float from = value;
                final long start = System.currentTimeMillis();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (g != generation) return;
                        float t = duration <= 0 ? 1f : Math.min(1f, (System.currentTimeMillis() - start) / (float) duration);
                        value = from + (target - from) * t;
                        onValueChange(value);
                        if (t < 1f) handler.postDelayed(this, FRAME);
                    }
                });
            }
        }, Math.max(0, delay));
    }
}
