/*
 * Runs a main-thread frame loop that recomputes a scale-and-translate matrix for the ImageView
 * every 40 ms, based on the time since construction. The constructor posts the first frame, and
 * each frame re-posts itself until stop() sets the flag and removes pending callbacks. Over a 20 s
 * cosine cycle the zoom grows from 1.1 to 1.25 times the cover scale and back, while the image
 * slides from bottom-left to top-right alignment and back.
 */
package com.bravotec.gui;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Slow pan and zoom over the drawable of an ImageView (whose scale type is MATRIX), going back and
 * forth until stop().
 */
public class ImageViewAnimation {
    protected static final long FRAME = 40;
    protected static final long PERIOD = 20000;
    protected final ImageView imageView;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final long start = System.currentTimeMillis();
    protected boolean stopped = false;
    protected final Matrix matrix = new Matrix();

    protected final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Ends the loop even if a frame is already running when stop() is called, since that
            // frame would otherwise post itself again.
            if (stopped) return;
            update();
            handler.postDelayed(this, FRAME);
        }
    };

    public ImageViewAnimation(ImageView imageView) {
        this.imageView = imageView;
        handler.post(frame);
    }

    protected void update() {
        Drawable d = imageView.getDrawable();
        int vw = imageView.getWidth(), vh = imageView.getHeight();
        // Skips frames until the view is laid out and the drawable has a size; the loop keeps
        // polling meanwhile.
        if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        // 0 -> 1 -> 0 over a period
        float t = ((System.currentTimeMillis() - start) % PERIOD) / (float) PERIOD;
        // Cosine ease: t 0 gives 0, t 0.25 gives 0.5, t 0.5 gives 1.
        float p = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * t));
        // Smallest scale at which the drawable fills the view. Example: a 1000x500 view and a
        // 500x500 image give 2, so s moves between 2.2 and 2.5.
        float cover = Math.max(vw / dw, vh / dh);
        float s = cover * (1.1f + 0.15f * p);
        matrix.setScale(s, s);
        // The offsets are negative because the scaled image is larger than the view. p 0 aligns it
        // left and bottom, and p 1 aligns it right and top.
        matrix.postTranslate((vw - dw * s) * p, (vh - dh * s) * (1 - p));
        imageView.setImageMatrix(matrix);
    }

    public void stop() {
        stopped = true;
        handler.removeCallbacks(frame);
    }
}
