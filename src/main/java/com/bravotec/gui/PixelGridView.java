/*
 * Draws grid lines on the integer pixel edges of the image area set by setBounds, mapping each
 * line to the screen through a copy of the matrix given to setMatrix. Nothing is drawn while
 * disabled, when the area is empty, or while one image pixel covers fewer than MIN_PIXEL_SIZE_DP
 * on screen. Otherwise only the lines inside the part of the image now visible in the view are
 * drawn. Every touch returns false, so this view consumes no touch.
 */
package com.bravotec.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the pixel grid of the image area (left, top, right, bottom, in image pixels) through the
 * picture matrix once pixels are shown large enough for the grid to be useful.
 */
public class PixelGridView extends View {
    /**
     * The limit is in dp and is converted to pixels through AndroidUtils.dpToPixels each time the
     * view draws.
     */
    protected static final float MIN_PIXEL_SIZE_DP = 12;
    protected int left, top, right, bottom;
    protected boolean disabled = false;
    protected Matrix matrix = new Matrix();
    protected Paint paint = new Paint();

    public PixelGridView(Context context) {
        super(context);
    }

    public PixelGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PixelGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        postInvalidate();
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        postInvalidate();
    }

    public void setMatrix(Matrix matrix) {
        // The values are copied, so later changes to the caller's matrix don't move the grid until
        // setMatrix is called again.
        this.matrix.set(matrix);
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // An empty or inverted area, where right <= left or bottom <= top, draws nothing.
        if (disabled || right <= left || bottom <= top) return;
        float[] v = new float[9];
        matrix.getValues(v);
        // The horizontal scale is taken as the on-screen size of one pixel; abs keeps a mirrored
        // matrix from reading as negative.
        float pixelSize = Math.abs(v[Matrix.MSCALE_X]);
        if (pixelSize < AndroidUtils.dpToPixels(getContext(), MIN_PIXEL_SIZE_DP)) return;
        // only the visible pixels
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF visible = new RectF(0, 0, getWidth(), getHeight());
        // Maps the view rectangle back through the inverse, giving the image area that is on
        // screen.
        inverse.mapRect(visible);
        // floor and ceil round outward, so a partly visible pixel still gets both of its edges: a
        // visible left of 10.4 gives 10. When the view shows nothing of the area, x0 > x1 and the
        // loop below draws no line.
        int x0 = Math.max(left, (int) Math.floor(visible.left)), x1 = Math.min(right, (int) Math.ceil(visible.right));
        int y0 = Math.max(top, (int) Math.floor(visible.top)), y1 = Math.min(bottom, (int) Math.ceil(visible.bottom));
        paint.setColor(0x60808080);
        paint.setStrokeWidth(1);
        float[] p = new float[4];
        // The bound is inclusive, so both outer edges are drawn: an area from 0 to 3 gives 4
        // vertical lines.
        for (int x = x0; x <= x1; x++) {
            p[0] = x; p[1] = y0; p[2] = x; p[3] = y1;
            matrix.mapPoints(p);
            canvas.drawLine(p[0], p[1], p[2], p[3], paint);
        }
        for (int y = y0; y <= y1; y++) {
            p[0] = x0; p[1] = y; p[2] = x1; p[3] = y;
            matrix.mapPoints(p);
            canvas.drawLine(p[0], p[1], p[2], p[3], paint);
        }
    }
}
