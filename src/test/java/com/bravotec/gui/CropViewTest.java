/*
 * Lays out a crop view over a 400x300 image and fixes a 2:1 aspect ratio. It then drags the crop's
 * corner and checks the ratio, the new width, and that the crop stays inside the image.
 */
package com.bravotec.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropViewTest {

    @Test
    public void cropKeepsTheAspectRatioInsideTheImage() {
        CropView view = new CropView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 300);
        RectF image = new RectF(0, 0, 400, 300);
        view.setBounds(image);
        view.setFullImageCrop();
        // From the full 400x300 image, a 2:1 crop keeps the full width of 400 and a height of 200,
        // centred: top is (300 - 200) / 2 = 50, bottom is 250.
        view.setAspectRatio(2f);

        RectF crop = view.getCropBounds();
        assertEquals(new RectF(0, 50, 400, 250), crop);

        // dragging the bottom right corner resizes it at the same ratio
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 250, 0));
        // Down lands on the corner at (400, 250); moving to (300, 240) pulls it 100 left and 10
        // up. The expected width of 300 at ratio 2 then means a height of 150.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 240, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 240, 0));

        crop = view.getCropBounds();
        assertEquals(2f, crop.width() / crop.height(), 1e-4);
        assertEquals(300f, crop.width(), 1e-4);
        assertTrue(image.contains(crop));
    }
}
