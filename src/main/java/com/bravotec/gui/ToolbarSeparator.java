/*
 * A 9 dp wide, parent-high view in a LinearLayout that draws a horizontally centred vertical line,
 * leaving 20% of the height empty above and below it.
 */
package com.bravotec.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.LinearLayout;

/**
 * Thin vertical line between groups of toolbar buttons.
 */
public class ToolbarSeparator extends android.view.View {
    protected Paint paint = new Paint();

    public ToolbarSeparator(Context context) {
        super(context);
        paint.setColor(0x40000000);
        int width = Math.round(AndroidUtils.dpToPixels(context, 9));
        setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onDraw(Canvas canvas) {
        float x = canvas.getWidth() / 2f;
        float margin = canvas.getHeight() * 0.2f;
        // The stroke is 1 dp but at least one pixel. For a height of 100, the line runs from 20 to
        // 80.
        paint.setStrokeWidth(Math.max(1f, AndroidUtils.dpToPixels(getContext(), 1)));
        canvas.drawLine(x, margin, x, canvas.getHeight() - margin, paint);
    }
}
