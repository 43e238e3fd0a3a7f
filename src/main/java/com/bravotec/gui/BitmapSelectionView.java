/*
 * Draws a selection mask over the picture and lets a long press on a corner indicator reach the
 * listeners. setSelectionMap turns the mask into two precomputed shapes: an overlay bitmap that
 * dims the unselected part, and a path of pixel edges where the mask crosses its threshold. It
 * also starts or stops a background thread that keeps advancing the dash phase and invalidating.
 * onDraw maps map coordinates to the view with the picture matrix and a stretch to the target
 * size. setSelectionMap and onDraw are synchronized on the view, so a draw never sees half-rebuilt
 * shapes.
 */
package com.bravotec.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;

/**
 * Shows the area of effect over the picture: selectionMap is a mask (alpha or gray levels) of
 * the target size, drawn through the picture matrix as a tinted overlay, as a moving dashed
 * contour, or both. While a selection is shown an indicator sits in the top left corner; a long
 * press on it notifies the listeners.
 */
public class BitmapSelectionView extends View {
    public enum DisplayMode {
        OVERLAY, CONTOUR, BOTH
    }

    public interface Listener {
        public void onIndicatorLongPress();
    }

    protected DisplayMode displayMode = DisplayMode.BOTH;
    protected Bitmap selectionMap, overlay;
    protected Path contour;
    /**
     * When set, every mask level is inverted before the threshold, which swaps inside and outside.
     */
    protected boolean negative = false;
    /**
     * This is the size the map is stretched to. While either dimension is 0, the map is drawn at
     * its own size.
     */
    protected int targetWidth, targetHeight;
    /**
     * A private matrix. setMatrix copies values into it, so later changes to the caller's matrix
     * have no effect until setMatrix is called again.
     */
    protected Matrix matrix = new Matrix();
    protected Paint paint = new Paint();
    protected HashSet<Listener> listeners = new HashSet<Listener>();
    protected GestureDetector gestureDetector;
    protected Thread animationThread;
    /**
     * Written by the animation thread and read by onDraw on the UI thread, hence volatile.
     */
    protected volatile float dashPhase = 0;

    public BitmapSelectionView(Context context) {
        super(context);
        init(context);
    }

    public BitmapSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BitmapSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // Iterating a copy lets a listener add listeners during the callback without a
                // ConcurrentModificationException.
                for (Listener l : listeners.toArray(new Listener[0])) l.onIndicatorLongPress();
            }
        });
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        postInvalidate();
    }

    public void setNegative(boolean negative) {
        this.negative = negative;
        // Re-running setSelectionMap with the current map rebuilds the overlay and contour with
        // the new polarity. With no map, it only stops the animation.
        setSelectionMap(selectionMap);
    }

    public void setTargetDimensions(int width, int height) {
        targetWidth = width;
        targetHeight = height;
        postInvalidate();
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        postInvalidate();
    }

    /**
     * null removes the selection.
     */
    public synchronized void setSelectionMap(Bitmap map) {
        selectionMap = map;
        overlay = null;
        contour = null;
        if (map != null) {
            int w = map.getWidth(), h = map.getHeight();
            int[] pixels = new int[w * h];
            map.getPixels(pixels, 0, w, 0, 0, w, h);
            int[] out = new int[w * h];
            boolean[] inside = new boolean[w * h];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                // A pixel that is not fully opaque uses its alpha; an opaque one uses the mean of
                // its channels. An opaque (200, 100, 0) gives 100, and an alpha of 60 gives 60
                // whatever the color.
                int level = Color.alpha(p) < 255 ? Color.alpha(p) : (Color.red(p) + Color.green(p) + Color.blue(p)) / 3;
                if (negative) level = 255 - level;
                // Levels of 128 and above are inside. The overlay alpha is (255 - level) / 2, so
                // level 255 is fully transparent and level 0 gets alpha 127.
                inside[i] = level >= 128;
                // outside of the selection is dimmed
                out[i] = Color.argb((255 - level) / 2, 0, 0, 0);
            }
            overlay = Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
            contour = new Path();
            // Each pixel is compared with its right and lower neighbours. A differing right
            // neighbour adds a vertical unit segment at x + 1, and a differing lower neighbour
            // adds a horizontal one at y + 1. A 2 by 1 map of inside then outside yields the
            // single segment (1,0)-(1,1). The map's outer border itself is never traced.
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    boolean in = inside[y * w + x];
                    if (x + 1 < w && in != inside[y * w + x + 1]) {
                        contour.moveTo(x + 1, y);
                        contour.lineTo(x + 1, y + 1);
                    }
                    if (y + 1 < h && in != inside[(y + 1) * w + x]) {
                        contour.moveTo(x, y + 1);
                        contour.lineTo(x + 1, y + 1);
                    }
                }
            // The animation thread runs only while a map is set.
            startAnimationThread();
        } else {
            stopAnimationThread();
        }
        postInvalidate();
    }

    protected synchronized void startAnimationThread() {
        // At most one animation thread at a time. A second start while one runs does nothing.
        if (animationThread != null) return;
        animationThread = new Thread() {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    // The phase steps through 0..19 every 80 ms. The dash pattern is 20 units
                    // long, so the marching ants repeat every 1.6 s.
                    dashPhase = (dashPhase + 1) % 20;
                    postInvalidate();
                    try {
                        Thread.sleep(80);
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep ends the thread here. An interrupt at any
                        // other moment is caught by the loop test.
                        return;
                    }
                }
            }
        };
        animationThread.start();
    }

    public synchronized void stopAnimationThread() {
        if (animationThread != null) {
            animationThread.interrupt();
            // The field is cleared at once, so a later start creates a fresh thread even if the
            // old one has not exited yet.
            animationThread = null;
        }
    }

    protected float indicatorSize() {
        return AndroidUtils.dpToPixels(getContext(), 32);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // only the indicator takes touches; the rest goes to the views below
        if (selectionMap == null) return false;
        // Only a down inside a square of 1.5 indicator sizes at the top left is accepted. If the
        // indicator is 64 px, downs beyond 96 px in x or y are declined, and the rest of that
        // gesture goes to the views below.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && (event.getX() > indicatorSize() * 1.5f || event.getY() > indicatorSize() * 1.5f))
            return false;
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        // Without a selection nothing is drawn, not even the indicator.
        if (selectionMap == null || overlay == null) return;
        canvas.save();
        canvas.concat(matrix);
        // the map may be smaller than the target image
        if (targetWidth > 0 && targetHeight > 0)
            canvas.scale((float) targetWidth / selectionMap.getWidth(), (float) targetHeight / selectionMap.getHeight());
        if (displayMode != DisplayMode.CONTOUR)
            canvas.drawBitmap(overlay, 0, 0, null);
        if (displayMode != DisplayMode.OVERLAY && contour != null) {
            float[] v = new float[9];
            canvas.getMatrix().getValues(v);
            // s is the total horizontal scale from map units to pixels. Dividing stroke width and
            // dash lengths by s keeps them constant on screen: with s = 4 the stroke is 0.375 map
            // units, or 1.5 px. The lower bound avoids a division by zero.
            float s = Math.max(1e-3f, Math.abs(v[Matrix.MSCALE_X]));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5f / s);
            // A solid black pass under white dashes keeps the contour visible on light and dark
            // pictures alike.
            paint.setColor(0xff000000);
            paint.setPathEffect(null);
            canvas.drawPath(contour, paint);
            paint.setColor(0xffffffff);
            paint.setPathEffect(new DashPathEffect(new float[]{10 / s, 10 / s}, dashPhase / s));
            canvas.drawPath(contour, paint);
            paint.setPathEffect(null);
        }
        // Restoring first puts the indicator in plain view coordinates, unaffected by the picture
        // matrix.
        canvas.restore();
        // The filled disc has radius r, half the indicator size, centred at 1.5r. The dashed inner
        // ring, radius 0.55r, turns with the same dashPhase as the contour.
        float r = indicatorSize() / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xa0000000);
        canvas.drawCircle(r * 1.5f, r * 1.5f, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r * 0.12f);
        paint.setColor(0xffffffff);
        paint.setPathEffect(new DashPathEffect(new float[]{r * 0.3f, r * 0.2f}, dashPhase));
        canvas.drawCircle(r * 1.5f, r * 1.5f, r * 0.55f, paint);
        paint.setPathEffect(null);
    }
}
