/*
 * Draws a rainbow strip inset by margin(), a quarter of the view height, and turns touch x
 * positions along it into component 0 of colorModel. onTouchEvent writes the value and
 * invalidates, and onDraw reads colorModel.getHue() back to place a white outline marker, so both
 * paths rely on the same margin geometry and the same colorModel instance.
 */
package com.bravotec.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A rainbow strip: touching or dragging along it picks the hue of colorModel.
 */
public class HueSelector extends View {
    public ColorModel colorModel = new ColorModel();
    protected Paint paint = new Paint();

    public HueSelector(Context context) {
        super(context);
    }

    public HueSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected float margin() {
        return getHeight() * 0.25f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float m = margin();
            // Maps x to 0..1 across the strip and clamps it, so touches in the margins pin to the
            // ends; Math.max(1, ...) avoids dividing by zero or a negative width on tiny views.
            // Example: width 400, height 40 gives m 10, and x 210 gives 200 / 380 ≈ 0.53.
            float t = Math.max(0, Math.min(1, (event.getX() - m) / Math.max(1, getWidth() - 2 * m)));
            colorModel.setComponent(0, t * 359.99f);
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(0x80000000);
        float m = margin(), w = getWidth(), h = getHeight();
        int[] colors = new int[7];
        // Stops at 0, 60, … 300 degrees, and 360 % 360 gives 0, so the last stop is red again and
        // the strip closes the colour wheel.
        for (int i = 0; i < 7; i++) colors[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        paint.setShader(new LinearGradient(m, 0, w - m, 0, colors, null, Shader.TileMode.CLAMP));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(m, m, w - m, h - m, paint);
        paint.setShader(null);
        // Inverse of the touch mapping, so the marker lands where the finger was.
        float x = m + colorModel.getHue() / 360f * (w - 2 * m);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2f, m * 0.2f));
        paint.setColor(0xffffffff);
        // The marker is 0.6 m wide and reaches 0.4 m above and below the strip.
        canvas.drawRect(x - m * 0.3f, m * 0.6f, x + m * 0.3f, h - m * 0.6f, paint);
    }
}
