/*
 * Keeps a crop rectangle, in view coordinates, inside the image's on-screen bounds and lets the
 * user edit it by touch. setBounds trims the crop to the new bounds. setFullImageCrop and
 * setAspectRatio reset it to the bounds, and applyAspectRatio then shrinks it around its centre to
 * the ratio and shifts it back inside. A touch down picks a corner handle, the interior or
 * nothing. Moves then either shift the crop or resize it from the opposite corner, and onDraw
 * darkens everything outside the crop.
 */
package com.bravotec.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Crop frame over the displayed image. bounds is the image rectangle on screen; the crop
 * rectangle stays inside it and, when an aspect ratio (width / height) is set, keeps that ratio.
 * Dragging a corner resizes the crop, dragging inside it moves it.
 */
public class CropView extends View {
    protected RectF bounds = new RectF();
    /**
     * The crop starts empty, and setBounds never fills an empty crop, so nothing is drawn until
     * setFullImageCrop or setAspectRatio is called.
     */
    protected RectF crop = new RectF();
    /**
     * Width / height of the crop; 0 leaves it free.
     */
    protected float aspectRatio = 0;
    protected Paint paint = new Paint();
    /**
     * Holds a corner index 0..3 as returned by findHandle, MOVE, or NONE when no drag is active.
     */
    protected int dragged = NONE;
    protected float lastX, lastY;

    /**
     * MOVE follows the four corner indices, so one int covers every drag kind.
     */
    protected static final int NONE = -1, MOVE = 4;

    public CropView(Context context) {
        super(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBounds(RectF bounds) {
        this.bounds.set(bounds);
        // intersect trims the crop in place to its overlap with the new bounds. A crop that does
        // not overlap the bounds at all is reset to them.
        if (!crop.isEmpty() && !crop.intersect(this.bounds)) crop.set(this.bounds);
        applyAspectRatio();
        postInvalidate();
    }

    /**
     * The crop covers the whole image, or the largest centered rectangle of the aspect ratio.
     */
    public void setFullImageCrop() {
        crop.set(bounds);
        applyAspectRatio();
        postInvalidate();
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // a new ratio starts again from the largest frame of that ratio
        setFullImageCrop();
    }

    public RectF getCropBounds() {
        // A copy, so callers cannot change the internal rectangle.
        return new RectF(crop);
    }

    /**
     * Shrinks the crop around its center to the aspect ratio, then brings it back inside bounds.
     */
    protected void applyAspectRatio() {
        // With no ratio, or an empty crop, the rectangle is left as it is.
        if (aspectRatio <= 0 || crop.isEmpty()) return;
        float w = crop.width(), h = crop.height();
        // The side that is too long is cut: a 400 by 300 crop with ratio 1 becomes 300 by 300.
        if (w / h > aspectRatio) w = h * aspectRatio;
        else h = w / aspectRatio;
        // the frame must also fit in the image
        float s = Math.min(1f, Math.min(bounds.width() / w, bounds.height() / h));
        // s is at most 1 and only shrinks both sides together. Example: bounds 200 by 400 with
        // ratio 2 give 200 by 100 and s = 1.
        w *= s;
        h *= s;
        float cx = crop.centerX(), cy = crop.centerY();
        // The crop is recentred on its previous centre, then keepInside slides it back within the
        // bounds without resizing it.
        crop.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        keepInside();
    }

    protected void keepInside() {
        float dx = 0, dy = 0;
        if (crop.left < bounds.left) dx = bounds.left - crop.left;
        else if (crop.right > bounds.right) dx = bounds.right - crop.right;
        if (crop.top < bounds.top) dy = bounds.top - crop.top;
        else if (crop.bottom > bounds.bottom) dy = bounds.bottom - crop.bottom;
        crop.offset(dx, dy);
    }

    protected float handleSize() {
        return AndroidUtils.dpToPixels(getContext(), 24);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down on a handle or inside the crop returns true, which claims the rest of the
                // gesture. Any other down returns false, and the following events go elsewhere.
                dragged = findHandle(x, y);
                lastX = x;
                lastY = y;
                return dragged != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragged == MOVE) {
                    // The crop moves by the finger's change since the last event, which lastX and
                    // lastY track.
                    crop.offset(x - lastX, y - lastY);
                    keepInside();
                } else if (dragged != NONE) {
                    dragCorner(dragged, x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Corner 0 is top left, 1 top right, 2 bottom right, 3 bottom left.
     */
    protected int findHandle(float x, float y) {
        float hs = handleSize();
        // A corner is hit within handleSize of it on both axes. Corners are tested in index order,
        // so on a small crop with overlapping boxes the lower index wins. Otherwise a touch inside
        // means MOVE.
        float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.right, crop.bottom}, {crop.left, crop.bottom}};
        for (int i = 0; i < 4; i++)
            if (Math.abs(x - corners[i][0]) < hs && Math.abs(y - corners[i][1]) < hs) return i;
        return crop.contains(x, y) ? MOVE : NONE;
    }

    protected void dragCorner(int corner, float x, float y) {
        float minSize = handleSize();
        // The finger is clamped to the bounds first, so a resize never reaches past the image.
        x = Math.max(bounds.left, Math.min(bounds.right, x));
        y = Math.max(bounds.top, Math.min(bounds.bottom, y));
        // the opposite corner stays in place
        float ax = (corner == 0 || corner == 3) ? crop.right : crop.left;
        float ay = (corner == 0 || corner == 1) ? crop.bottom : crop.top;
        // Each side is at least handleSize. Example with ratio 1: anchor (100,100) and corner 2
        // dragged to (400,250) give w 300 and h 150, then w becomes 150, so the crop is
        // (100,100)-(250,250).
        float w = Math.max(minSize, Math.abs(x - ax)), h = Math.max(minSize, Math.abs(y - ay));
        if (aspectRatio > 0) {
            if (w / h > aspectRatio) w = h * aspectRatio;
            else h = w / aspectRatio;
        }
        // sx and sy point from the anchor toward the dragged corner, so the new rectangle grows on
        // the dragged side.
        float sx = (corner == 0 || corner == 3) ? -1 : 1, sy = (corner == 0 || corner == 1) ? -1 : 1;
        RectF r = new RectF(Math.min(ax, ax + sx * w), Math.min(ay, ay + sy * h), Math.max(ax, ax + sx * w), Math.max(ay, ay + sy * h));
        // If the minimum size would push the rectangle past the bounds, the step is dropped and
        // the crop stays as it was.
        if (bounds.contains(r)) crop.set(r);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (crop.isEmpty()) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x80000000);
        // darken outside the crop
        canvas.drawRect(0, 0, getWidth(), crop.top, paint);
        // The top and bottom bands span the full width. The side bands cover only crop.top to
        // crop.bottom, so no area is darkened twice.
        canvas.drawRect(0, crop.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, paint);
        canvas.drawRect(crop.right, crop.top, getWidth(), crop.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(Math.max(1f, AndroidUtils.dpToPixels(getContext(), 1)));
        canvas.drawRect(crop, paint);
        // rule of thirds
        paint.setAlpha(128);
        // Lines at one third and two thirds of the crop in each direction, at half opacity.
        for (int i = 1; i < 3; i++) {
            float x = crop.left + i * crop.width() / 3, y = crop.top + i * crop.height() / 3;
            canvas.drawLine(x, crop.top, x, crop.bottom, paint);
            canvas.drawLine(crop.left, y, crop.right, y, paint);
        }
        // Full opacity is restored for the corner marks.
        paint.setAlpha(255);
        paint.setStrokeWidth(Math.max(3f, AndroidUtils.dpToPixels(getContext(), 3)));
        // Each corner mark has two legs of half the handle size, running along the crop's edges.
        float l = handleSize() / 2;
        canvas.drawLine(crop.left, crop.top, crop.left + l, crop.top, paint);
        canvas.drawLine(crop.left, crop.top, crop.left, crop.top + l, paint);
        canvas.drawLine(crop.right, crop.top, crop.right - l, crop.top, paint);
        canvas.drawLine(crop.right, crop.top, crop.right, crop.top + l, paint);
        canvas.drawLine(crop.right, crop.bottom, crop.right - l, crop.bottom, paint);
        canvas.drawLine(crop.right, crop.bottom, crop.right, crop.bottom - l, paint);
        canvas.drawLine(crop.left, crop.bottom, crop.left + l, crop.bottom, paint);
        canvas.drawLine(crop.left, crop.bottom, crop.left, crop.bottom - l, paint);
    }
}
