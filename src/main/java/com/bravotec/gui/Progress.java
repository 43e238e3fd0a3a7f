/*
 * Draws the whole view in backgroundColor, then a rectangle from the left edge over progress times
 * the width in foregroundColor. setProgress clamps its argument and asks for a redraw.
 */
package com.bravotec.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress bar filled from the left, for a progress from 0 to 1.
 */
public class Progress extends View {
    protected float progress = 0;
    protected Paint paint = new Paint();
    protected int backgroundColor = 0x40000000;
    protected int foregroundColor = 0xffffb300;

    public Progress(Context context) {
        super(context);
    }

    public Progress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Progress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setProgress(float progress) {
        // Clamping keeps the bar inside the view: 1.5 becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(0, Math.min(1, progress));
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(foregroundColor);
        // For example, a width of 200 with progress 0.25 fills the first 50 pixels.
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
    }
}
