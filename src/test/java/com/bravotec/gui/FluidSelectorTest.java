/*
 * Builds a three-item selector whose listener logs every callback as a string. It taps the third
 * cell with a down and an up at the same point, then checks both the selection and the order of
 * the callbacks.
 */
package com.bravotec.gui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FluidSelectorTest {

    @Test
    public void tapSelectsTheItemUnderTheFingerAndNotifies() {
        FluidSelector selector = new FluidSelector(RuntimeEnvironment.getApplication());
        // The items are plain strings, drawn by a callback that draws nothing, in 100x100 cells,
        // so only the hit test matters.
        selector.setModel(new FluidSelector.ObjectSetModel(new Object[]{"a", "b", "c"},
                (o, canvas, w, h) -> { }, 100, 100));
        selector.setMoveToTap(false);
        selector.layout(0, 0, 300, 100);
        final ArrayList<Object> events = new ArrayList<Object>();
        selector.addListener(new FluidSelector.Listener() {
            @Override
            public void onTap(Object o) {
                events.add("tap " + o);
            }

            @Override
            public void onValueChange(Object value, int priority) {
                events.add("value " + value + " " + priority);
            }
        });

        // cells are 110 px apart: the third one spans x 225..325
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at x 270 fall inside the third cell, with no movement between
        // them.
        selector.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 270, 50, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 270, 50, 0));

        assertEquals("c", selector.getSelection());
        // The log shows that onTap fires before onValueChange, and that the change arrives with
        // priority 0.
        assertEquals("[tap c, value c 0]", events.toString());
    }
}
