/*
 * A ScrollView that also reports single taps: every touch event goes to a tap detector before
 * normal scrolling, and a completed single tap runs the optional onTap callback.
 */
package com.bravotec.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that still scrolls but runs onTap when it is tapped, so a tap on its content can
 * close what it belongs to.
 */
public class BypassableScrollview extends ScrollView {
    protected Runnable onTap;
    protected GestureDetector tapDetector;

    public BypassableScrollview(Context context) {
        super(context);
        init(context);
    }

    public BypassableScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BypassableScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // onTap may be null. The true returned here is discarded by dispatchTouchEvent.
                if (onTap != null) onTap.run();
                return true;
            }
        });
    }

    public void setOnTap(Runnable onTap) {
        this.onTap = onTap;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored and the event always continues to ScrollView, so
        // scrolling and child touches work as usual. A drag never counts as a single tap.
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
