/*
 * Draws three or four stacked gradient bars (hue, saturation, value, and opacity when showAlpha)
 * and lets a touch gesture drag the component of the bar it started on. ACTION_DOWN picks the bar
 * from y into touchedBar. Later moves keep editing that bar even if the finger leaves its row, and
 * ACTION_UP writes a final value and clears the selection. onDraw rebuilds every gradient from the
 * current colorModel, so each bar previews colours at the other components' current settings, and
 * it marks each component's value.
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
 * Edits colorModel with one bar per component: hue, saturation, brightness and, when showAlpha,
 * opacity. Touching a bar sets its component.
 */
public class MultiModeColorSelector extends View {
    public ColorModel colorModel = new ColorModel();
    public boolean showAlpha = true;
    protected Paint paint = new Paint();
    /**
     * -1 means no gesture is in progress, and moves are then passed to View.
     */
    protected int touchedBar = -1;

    public MultiModeColorSelector(Context context) {
        super(context);
    }

    public MultiModeColorSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected int barCount() {
        return showAlpha ? 4 : 3;
    }

    protected float margin() {
        return getHeight() * 0.05f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        float m = margin();
        // Picks the bar from y, clamped so touches in the margins select the end bars. Example:
        // height 400 with 4 bars gives m 20 and barH 95; y 200 gives 180 / 95 ≈ 1.9, which is bar
        // 1 (saturation).
        if (action == MotionEvent.ACTION_DOWN)
            touchedBar = (int) Math.max(0, Math.min(barCount() - 1, (event.getY() - m) / ((getHeight() - 2 * m) / barCount())));
        if (touchedBar >= 0 && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
            float t = Math.max(0, Math.min(1, (event.getX() - m) / Math.max(1, getWidth() - 2 * m)));
            // Hue takes degrees, up to 359.99 at the right end. The other components take 0..1.
            colorModel.setComponent(touchedBar, touchedBar == 0 ? t * 359.99f : t);
            if (action == MotionEvent.ACTION_UP) touchedBar = -1;
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(0x80000000);
        float m = margin(), w = getWidth(), barH = (getHeight() - 2 * m) / barCount();
        // Only the first three components are needed to build the solid colours. Opacity enters
        // through HSVToColor's alpha argument.
        float[] hsv = {colorModel.getComponent(0), colorModel.getComponent(1), colorModel.getComponent(2)};
        for (int bar = 0; bar < barCount(); bar++) {
            int[] colors;
            if (bar == 0) {
                colors = new int[7];
                for (int i = 0; i < 7; i++) colors[i] = Color.HSVToColor(new float[]{i * 60f % 360f, hsv[1], hsv[2]});
            } else if (bar == 3) {
                // Fades the current colour from alpha 0 to 255.
                colors = new int[]{Color.HSVToColor(0, hsv), Color.HSVToColor(255, hsv)};
            } else {
                // Clones keep the shared hsv array unchanged for later bars. For bars 1 and 2 the
                // bar index is also the hsv index being swept from 0 to 1.
                float[] a = hsv.clone(), b = hsv.clone();
                a[bar] = 0;
                b[bar] = 1;
                colors = new int[]{Color.HSVToColor(a), Color.HSVToColor(b)};
            }
            // Each bar is inset by 15% of its slot height at top and bottom, leaving gaps between
            // bars.
            float top = m + bar * barH + barH * 0.15f, bottom = m + (bar + 1) * barH - barH * 0.15f;
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(new LinearGradient(m, 0, w - m, 0, colors, null, Shader.TileMode.CLAMP));
            canvas.drawRect(m, top, w - m, bottom, paint);
            paint.setShader(null);
            float v = colorModel.getComponent(bar);
            // Hue is divided by 360 to match the 0..1 mapping used in onTouchEvent.
            float x = m + (bar == 0 ? v / 360f : v) * (w - 2 * m);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(2f, barH * 0.06f));
            paint.setColor(0xffffffff);
            // The marker is 0.2 barH wide and reaches 0.1 barH beyond the bar's top and bottom.
            canvas.drawRect(x - barH * 0.1f, top - barH * 0.1f, x + barH * 0.1f, bottom + barH * 0.1f, paint);
        }
    }
}
