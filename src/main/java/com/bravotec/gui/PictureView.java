package com.bravotec.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Shows a bitmap through a matrix that the user pans with one finger and zooms with two. A fast
 * horizontal or vertical swipe while the image is not zoomed in calls flickLeft/Right/Top/Bottom.
 * With setDelegateTouchMotion(true) the gestures leave the image in place and go to the listeners
 * instead (positions on screen, and in image coordinates divided by the image width).
 */
public class PictureView extends View {
    private static final String TAG = PictureView.class.toString();

    public interface Listener {
        public void onMatrixChange(Matrix matrix);

        public void onClick();

        /**
         * x, y: current touch on screen; xStart, yStart: where it went down; nx, ny and nxStart,
         * nyStart: the same in image coordinates divided by the image width; dx, dy and ndx, ndy:
         * the move since the previous event; imageWidth, imageHeight: the image size.
         */
        public void onTranslation(float x, float y, float xStart, float yStart, float nx, float ny,
                                  float nxStart, float nyStart, float dx, float dy, float ndx, float ndy,
                                  int imageWidth, int imageHeight);

        /**
         * Two-finger scaling around (x, y) by scaling = span / startSpan.
         */
        public void onScale(float x, float y, float scaling, float startSpan, float span);

        public void onTouchDown(float x, float y, float pressure, float orientation, float nx, float ny,
                                int pointerIndex, int pointerCount);

        public void onTouchUp(float x, float y, float pressure, float orientation, float nx, float ny,
                              int pointerIndex, int pointerCount);

        public void onNonConsumedMouseUp();
    }

    public static class DefaultListener implements Listener {
        public void onMatrixChange(Matrix matrix) {
        }

        public void onClick() {
        }

        public void onTranslation(float x, float y, float xStart, float yStart, float nx, float ny,
                                  float nxStart, float nyStart, float dx, float dy, float ndx, float ndy,
                                  int imageWidth, int imageHeight) {
        }

        public void onScale(float x, float y, float scaling, float startSpan, float span) {
        }

        public void onTouchDown(float x, float y, float pressure, float orientation, float nx, float ny,
                                int pointerIndex, int pointerCount) {
        }

        public void onTouchUp(float x, float y, float pressure, float orientation, float nx, float ny,
                              int pointerIndex, int pointerCount) {
        }

        public void onNonConsumedMouseUp() {
        }
    }

    protected Bitmap bitmap;
    protected int imageWidth, imageHeight;
    protected float pixelAspectRatio = 1f;
    protected Matrix matrix = new Matrix();
    protected Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    protected HashSet<Listener> listeners = new HashSet<Listener>();
    /** The margins of a fit asked for before the view had its size. */
    protected float[] pendingFit;
    protected boolean delegateTouchMotion = false;

    /**
     * Fitted scales (computeMinMaxScaling), and the zoom limits.
     */
    protected ArrayList<Float> scaleSteps = new ArrayList<Float>();
    protected float minScale = 0.01f, maxScale = 100f;
    /**
     * Room left around the image when it is fitted (pixels, both sides together).
     */
    protected float dezoomedBorder = 0;
    /**
     * Horizontal and vertical speed of the last move, in pixels per second.
     */
    protected float currentSpeedX, currentSpeedY;

    protected float downX, downY, lastX, lastY, startSpan, lastSpan;
    protected long downTime, lastTime;
    protected boolean moved, scaling;

    public PictureView(Context context) {
        super(context);
    }

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setDelegateTouchMotion(boolean delegateTouchMotion) {
        this.delegateTouchMotion = delegateTouchMotion;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getImageMatrix() {
        return matrix;
    }

    /**
     * Replaces the bitmap, keeping the current matrix.
     */
    public void setImageBitmap(Bitmap bitmap, float pixelAspectRatio, Resources resources) {
        this.bitmap = bitmap;
        this.pixelAspectRatio = pixelAspectRatio;
        imageWidth = bitmap == null ? 0 : bitmap.getWidth();
        imageHeight = bitmap == null ? 0 : bitmap.getHeight();
        computeMinMaxScaling();
        postInvalidate();
    }

    public void setImageBitmapAndFit(Bitmap bitmap, float pixelAspectRatio, Resources resources) {
        setImageBitmap(bitmap, pixelAspectRatio, resources);
        fitImageToViewBounds(0, 0, 0, 0);
    }

    /**
     * Replaces the bitmap so that it covers the same area of the screen as the previous one, even
     * at another resolution.
     */
    public void setImageBitmapAndPreserveTransform(Bitmap bitmap, float pixelAspectRatio, Resources resources) {
        int oldWidth = imageWidth;
        setImageBitmap(bitmap, pixelAspectRatio, resources);
        if (oldWidth > 0 && imageWidth > 0 && oldWidth != imageWidth) {
            float s = (float) oldWidth / imageWidth;
            matrix.preScale(s, s);
            fireMatrixChange();
        }
    }

    /**
     * Fits the image, centered, in the view less the given margins.
     */
    public void fitImageToViewBounds(float left, float top, float right, float bottom) {
        if (imageWidth == 0 || imageHeight == 0) return;
        // before the view has its size, the fit is done when it gets it (onSizeChanged)
        pendingFit = getWidth() == 0 || getHeight() == 0 ? new float[]{left, top, right, bottom} : null;
        float w = getWidth() - left - right, h = getHeight() - top - bottom;
        if (w <= 0 || h <= 0) return;
        float s = Math.min(w / (imageWidth * pixelAspectRatio), h / imageHeight);
        matrix.reset();
        matrix.setScale(s * pixelAspectRatio, s);
        matrix.postTranslate(left + (w - imageWidth * pixelAspectRatio * s) / 2, top + (h - imageHeight * s) / 2);
        fireMatrixChange();
    }

    /**
     * The scale that fits the image in the view is the only step; zoom goes from half of it to
     * 100.
     */
    public void computeMinMaxScaling() {
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0 || imageWidth == 0 || imageHeight == 0)
            return;
        float fit = Math.min(w / (imageWidth * pixelAspectRatio), h / (float) imageHeight);
        synchronized (this) {
            scaleSteps.clear();
            scaleSteps.add(fit);
        }
        minScale = fit / 2;
        maxScale = Math.max(minScale, 100);
    }

    protected void flickRight() {
    }

    protected void flickLeft() {
    }

    protected void flickTop() {
    }

    protected void flickBottom() {
    }

    protected float getScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        return v[Matrix.MSCALE_Y];
    }

    protected void fireMatrixChange() {
        postInvalidate();
        for (Listener l : listeners.toArray(new Listener[0])) l.onMatrixChange(matrix);
    }

    /**
     * Image coordinates of a screen point, divided by the image width.
     */
    protected float[] normalized(float x, float y) {
        float[] p = {x, y};
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(p);
        float w = imageWidth == 0 ? 1 : imageWidth;
        p[0] /= w;
        p[1] /= w;
        return p;
    }

    protected static float span(MotionEvent e) {
        if (e.getPointerCount() < 2) return 0;
        float dx = e.getX(0) - e.getX(1), dy = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeMinMaxScaling();
        if (pendingFit != null) fitImageToViewBounds(pendingFit[0], pendingFit[1], pendingFit[2], pendingFit[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        float x = event.getX(), y = event.getY();
        Listener[] ls = listeners.toArray(new Listener[0]);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downX = lastX = x;
                downY = lastY = y;
                downTime = lastTime = event.getEventTime();
                moved = scaling = false;
                currentSpeedX = currentSpeedY = 0;
                float[] n = normalized(x, y);
                if (delegateTouchMotion)
                    for (Listener l : ls) l.onTouchDown(x, y, event.getPressure(), event.getOrientation(), n[0], n[1], 0, 1);
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    scaling = true;
                    startSpan = lastSpan = span(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                long dt = Math.max(1, event.getEventTime() - lastTime);
                if (scaling && event.getPointerCount() >= 2) {
                    float s = span(event);
                    float fx = (event.getX(0) + event.getX(1)) / 2, fy = (event.getY(0) + event.getY(1)) / 2;
                    if (lastSpan > 0 && s > 0) {
                        if (delegateTouchMotion) {
                            for (Listener l : ls) l.onScale(fx, fy, s / startSpan, startSpan, s);
                        } else {
                            float f = s / lastSpan;
                            float scale = getScale();
                            f = Math.max(minScale / scale, Math.min(maxScale / scale, f));
                            matrix.postScale(f, f, fx, fy);
                            fireMatrixChange();
                        }
                    }
                    lastSpan = s;
                    moved = true;
                } else if (!scaling) {
                    float dx = x - lastX, dy = y - lastY;
                    if (!moved && Math.hypot(x - downX, y - downY) < AndroidUtils.dpToPixels(getContext(), 8))
                        return true;
                    moved = true;
                    currentSpeedX = dx * 1000f / dt;
                    currentSpeedY = dy * 1000f / dt;
                    if (delegateTouchMotion) {
                        float[] n = normalized(x, y), n0 = normalized(downX, downY), np = normalized(lastX, lastY);
                        for (Listener l : ls)
                            l.onTranslation(x, y, downX, downY, n[0], n[1], n0[0], n0[1], dx, dy,
                                    n[0] - np[0], n[1] - np[1], imageWidth, imageHeight);
                    } else {
                        matrix.postTranslate(dx, dy);
                        fireMatrixChange();
                    }
                }
                lastX = x;
                lastY = y;
                lastTime = event.getEventTime();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                float[] n = normalized(x, y);
                if (delegateTouchMotion)
                    for (Listener l : ls) l.onTouchUp(x, y, event.getPressure(), event.getOrientation(), n[0], n[1], 0, 1);
                if (!moved) {
                    for (Listener l : ls) l.onClick();
                    performClick();
                } else if (!delegateTouchMotion && !scaling) {
                    flickIfFast();
                }
                for (Listener l : ls) l.onNonConsumedMouseUp();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                moved = scaling = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A swipe faster than 3 cm per second while the image is at most at its fitted scale flicks.
     */
    protected void flickIfFast() {
        float threshold = AndroidUtils.cmToPixels(getContext(), 3f);
        float fitted;
        synchronized (this) {
            fitted = scaleSteps.isEmpty() ? Float.MAX_VALUE : scaleSteps.get(0);
        }
        if (getScale() > fitted * 1.01f) return;
        if (Math.abs(currentSpeedX) > Math.abs(currentSpeedY)) {
            if (currentSpeedX > threshold) flickRight();
            else if (currentSpeedX < -threshold) flickLeft();
        } else {
            if (currentSpeedY > threshold) flickBottom();
            else if (currentSpeedY < -threshold) flickTop();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) return;
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
