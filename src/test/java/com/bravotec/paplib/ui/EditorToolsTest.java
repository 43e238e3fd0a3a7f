/*
 * Tests the editor screen end to end under Robolectric with native graphics. Each test opens the
 * editor on a generated two-colour picture, presses toolbar buttons, sets selector values or sends
 * touch events, and then inspects the model's filter text, its result bitmap or the state of its
 * views. The static helpers click, select, tap and drag each idle the host afterwards, so posted
 * work finishes before the assertions run. Filter checks search the out() text of resultFilter or
 * sourceFilter for effect identifiers and constants, while the crop, rotate and eraser checks read
 * pixels of the 40x20 picture.
 */
package com.bravotec.paplib.ui;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bravotec.chroma.ChromaActivity;
import com.bravotec.chroma.Host;
import com.bravotec.gui.FluidSelector;
import com.bravotec.gui.ToolbarToggleButton;
import com.bravotec.paplib.R;
import com.bravotec.paplib.effect.EffectType;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.ui.util.ColorPickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The editing tools of the editor screen, driven through its toolbars and the picture's gestures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class EditorToolsTest {

    /** Opens the editor on a 40x20 picture: red left half, blue right half. */
    static FragmentMain openEditor() throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // The left 20 columns are red and the right 20 are blue, so pixel colours reveal how a
        // result was cropped, turned or erased.
        for (int y = 0; y < 20; y++) for (int x = 0; x < 40; x++) b.setPixel(x, y, x < 20 ? Color.RED : Color.BLUE);
        File f = File.createTempFile("pic", ".png");
        try (FileOutputStream os = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, os); }
        // The picture reaches the app as a send intent carrying a file Uri. The main fragment is
        // then looked up by its tag.
        ChromaActivity a = Host.start(new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f))).get();
        return (FragmentMain) a.getFragmentManager().findFragmentByTag(PapActivity.MAIN_FRAGMENT_TAG);
    }

    static View view(FragmentMain fm, String name) {
        return fm.rootView.findViewById(fm.viewManager.getIdFromName(name));
    }

    static void click(View v) {
        v.performClick();
        Host.idle(1000);
    }

    static void select(FluidSelector selector, Object value) {
        selector.setSelectionWithForcedNotification(value);
        Host.idle(1000);
    }

    static int count(String text, String part) {
        // Counts occurrences by splitting with limit -1, which keeps trailing empty pieces. For
        // example, a_x_x split on x gives three pieces, so the count is 2. Quoting makes any regex
        // characters in part match literally.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** Drags on the picture from one bitmap point to another. */
    static void drag(FragmentMain fm, float x1, float y1, float x2, float y2) {
        // Maps bitmap coordinates through the picture view's image matrix into view coordinates,
        // so callers can give pixel positions of the picture.
        Matrix m = fm.pictureView.getImageMatrix();
        float[] p = {x1, y1, (x1 + x2) / 2, (y1 + y2) / 2, x2, y2};
        m.mapPoints(p);
        long t = SystemClock.uptimeMillis();
        // Sends one down, a move to the midpoint, a move to the end and an up, each 50 ms apart
        // and all sharing the same down time. The 1.5 s idle lets the gesture's handling finish.
        fm.pictureView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        fm.pictureView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, p[2], p[3], 0));
        fm.pictureView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, p[4], p[5], 0));
        fm.pictureView.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, p[4], p[5], 0));
        Host.idle(1500);
    }

    @Test
    public void effectFromAGroupGoesIntoTheResultAndItsParameterChangesTheFilter() throws Exception {
        FragmentMain fm = openEditor();
        Model m = fm.model;
        click(fm.typeButtonsByName.get("Blur"));
        assertEquals("Lens Blur", fm.getCurrentEffect().name);
        assertTrue(m.resultFilter.out().contains("blur_lens"));
        click(fm.functionalViewGroups.get("blur_radius").getActivationButton());
        select((FluidSelector) fm.functionalViewGroups.get("blur_radius").getSelector(), 42f);
        // The filter text is passed as the assertion message, so a failure shows what the filter
        // held.
        assertTrue(m.resultFilter.out(), m.resultFilter.out().contains("[\"constant\" 42.0]"));
    }

    /** Colored Bloom from the Blur group shows its move-and-scale button, checked. */
    @Test
    public void coloredBloomShowsItsCheckedMoveAndScaleButton() throws Exception {
        FragmentMain fm = openEditor();
        click(fm.typeButtonsByName.get("Blur"));
        // Looks for Colored Bloom across every type selector, skipping null slots, and selects it
        // wherever its EffectType turns up.
        for (FluidSelector s : fm.typeSelectors)
            if (s != null)
                for (Object o : ((FluidSelector.ObjectSetModel) s.getModel()).objects)
                    if (o instanceof EffectType && ((EffectType) o).name.equals("Colored Bloom")) select(s, o);
        assertEquals("Colored Bloom", fm.getCurrentEffect().name);
        View button = fm.functionalViewGroups.get("moveAndScaleShape").getActivationButton();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(((ToolbarToggleButton) button).isChecked());
    }

    @Test
    public void cancelDropsTheEffect() throws Exception {
        FragmentMain fm = openEditor();
        Model m = fm.model;
        click(fm.typeButtonsByName.get("Blur"));
        // Cancel must leave no current effect, no blur in the result, no undo step, and the main
        // toolbar visible again.
        click(fm.cancelButton);
        assertNull(fm.getCurrentEffect());
        assertFalse(m.resultFilter.out().contains("blur_lens"));
        assertFalse(m.filterHistory.canUndo());
        assertEquals(View.VISIBLE, fm.mainToolbar.getVisibility());
    }

    @Test
    public void confirmMakesTheEffectTheSourceAndUndoRedoWalkTheHistory() throws Exception {
        FragmentMain fm = openEditor();
        Model m = fm.model;
        click(fm.typeButtonsByName.get("Blur"));
        // Confirming moves the blur into the source filter and enables undo. Undo and redo then
        // take it out and put it back, and redo is disabled again once the newest step is reached.
        click(fm.confirmButton);
        assertTrue(m.sourceFilter.out().contains("blur_lens"));
        assertTrue(fm.undoButton.isEnabled());
        click(fm.undoButton);
        assertFalse(m.sourceFilter.out().contains("blur_lens"));
        assertTrue(fm.redoButton.isEnabled());
        click(fm.redoButton);
        assertTrue(m.sourceFilter.out().contains("blur_lens"));
        assertFalse(fm.redoButton.isEnabled());
    }

    @Test
    public void repeatAppliesTheEffectAgainOnItsResult() throws Exception {
        FragmentMain fm = openEditor();
        click(fm.typeButtonsByName.get("Blur"));
        // Repeat is pressed while the blur is still open, and the result filter must then hold two
        // blur_lens entries.
        click(fm.repeatButton);
        assertEquals(2, count(fm.model.resultFilter.out(), "blur_lens"));
    }

    @Test
    public void adjustmentsSetBrightnessAndTint() throws Exception {
        FragmentMain fm = openEditor();
        Model m = fm.model;
        click(fm.adjustButton);
        assertEquals("Adjustments", fm.getCurrentEffect().name);
        click(fm.brightnessButton);
        select((FluidSelector) view(fm, "brightnessSelector"), 30f);
        assertTrue(m.resultFilter.out().contains("[\"constant\" 30.0]"));
        click(fm.colorsButton);
        // Color.BLUE is an int, so the expected text embeds its signed decimal value inside the
        // colorize constant.
        select((FluidSelector) view(fm, "colorsSelector"), Color.BLUE);
        String out = m.resultFilter.out();
        assertTrue(out, out.contains("color_adjust_gl") && out.contains("[\"colorize\" [\"constant\" " + Color.BLUE + "]"));
    }

    @Test
    public void cropOneToOneThenConfirmGivesASquare() throws Exception {
        FragmentMain fm = openEditor();
        click(fm.cropButton);
        click(view(fm, "crop1_1Button"));
        assertEquals(View.VISIBLE, fm.cropView.getVisibility());
        click(fm.confirmButton);
        // the frame goes with the crop mode
        assertNotEquals(View.VISIBLE, fm.cropView.getVisibility());
        // A 1:1 frame on the 40x20 picture gives 20x20. Red at x=5 and blue at x=15 show the
        // square was cut from the middle: columns 10 to 29 of the original, across the colour
        // boundary at x=20.
        assertEquals(20, fm.model.resultBitmap.getWidth());
        assertEquals(20, fm.model.resultBitmap.getHeight());
        // the middle of the picture: red then blue
        assertEquals(Color.RED, fm.model.resultBitmap.getPixel(5, 10));
        assertEquals(Color.BLUE, fm.model.resultBitmap.getPixel(15, 10));
    }

    @Test
    public void rotateTurnsTheSize() throws Exception {
        FragmentMain fm = openEditor();
        click(fm.cropButton);
        // RotateAction is run directly rather than through a button. A quarter turn makes 40x20
        // into 20x40, and red at (10,5) places the red half in the top rows.
        fm.new RotateAction(90).run();
        Host.idle(1000);
        click(fm.confirmButton);
        assertEquals(20, fm.model.resultBitmap.getWidth());
        assertEquals(40, fm.model.resultBitmap.getHeight());
        assertEquals(Color.RED, fm.model.resultBitmap.getPixel(10, 5));
    }

    @Test
    public void eraserInTheFreeModeOpensThePurchaseScreen() throws Exception {
        FragmentMain fm = openEditor();
        click(fm.eraserButton);
        // In free mode the eraser shows the purchase fragment in the container instead of starting
        // an interaction, so model.interaction stays null.
        assertTrue(fm.getActivity().getFragmentManager().findFragmentById(R.id.container) instanceof FragmentPurchase);
        assertNull(fm.model.interaction);
    }

    @Test
    public void erasingAStrokeRestoresTheOldPixelsUnderIt() throws Exception {
        FragmentMain fm = openEditor();
        Model m = fm.model;
        // turn the picture half a turn: blue left, red right
        click(fm.cropButton);
        // After a half turn the red half sits on the right. Column 5, blue now, was red before the
        // turn, which is what the eraser is expected to bring back.
        fm.new RotateAction(180).run();
        Host.idle(1000);
        click(fm.confirmButton);
        assertEquals(Color.BLUE, m.resultBitmap.getPixel(5, 10));
        m.enableProAppMode(true); // as the purchase listener does
        click(fm.eraserButton);
        // The stroke runs down column 5 from y=2 to y=18, in bitmap coordinates that drag maps
        // onto the view.
        drag(fm, 5, 2, 5, 18);
        assertEquals(Color.RED, m.resultBitmap.getPixel(5, 10));
        click(fm.confirmButton);
        // After confirming, the erased column stays red, column 15 keeps the turned blue, and the
        // source filter records an erased_image step.
        assertEquals(Color.RED, m.resultBitmap.getPixel(5, 10));
        assertEquals(Color.BLUE, m.resultBitmap.getPixel(15, 10));
        assertTrue(m.sourceFilter.out().contains("erased_image"));
    }

    @Test
    public void areaOfEffectLimitsTheEffect() throws Exception {
        FragmentMain fm = openEditor();
        Model m = fm.model;
        click(fm.areaOfEffectButton);
        FluidSelector shapes = (FluidSelector) view(fm, "shapesSelector");
        Object first = ((FluidSelector.ObjectSetModel) shapes.getModel()).objects[0];
        // Tapping the first shape creates the area and invert sets it negative.
        // confirmClearAOEButton keeps the area, so the blur opened next is limited by it.
        tap(shapes, first);
        assertNotNull(m.areaOfEffect.area);
        click(view(fm, "invertAOEButton"));
        assertTrue(m.areaOfEffect.negative);
        click(fm.confirmClearAOEButton);
        assertNotNull(m.areaOfEffect.area);
        click(fm.typeButtonsByName.get("Blur"));
        // the effect is blended with the picture through the area's shape
        assertTrue(m.resultFilter.out(), m.resultFilter.out().contains("radial_gradient_gl"));
        // The blur is cancelled first, and only clearAOEButton inside the area tool removes the
        // area.
        click(fm.cancelButton);
        click(fm.areaOfEffectButton);
        click(view(fm, "clearAOEButton"));
        assertNull(m.areaOfEffect.area);
    }

    /** Taps the cell of value on the selector. */
    static void tap(FluidSelector selector, Object value) {
        FluidSelector.Model model = selector.getModel();
        // Uses the same clamping and column scan as BookmarksTest.longPress, but the up follows
        // the down after 50 ms, so the touch is a tap.
        float pos = Math.max(model.getMinPosition(), Math.min(model.getMaxPosition(), 0));
        for (int x = 0; x < selector.getWidth(); x++) {
            if (model.getObjectAt(x, pos) == value) {
                long t = SystemClock.uptimeMillis();
                selector.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + 10, selector.getHeight() / 2f, 0));
                selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + 10, selector.getHeight() / 2f, 0));
                Host.idle(1000);
                return;
            }
        }
        // The message includes the selector's width, because a width of 0 leaves no column to
        // scan.
        fail("no cell for " + value + " on a selector " + selector.getWidth() + " wide");
    }

    @Test
    public void colorPickGivesThePictureColourUnderTheFinger() throws Exception {
        FragmentMain fm = openEditor();
        final int[] picked = {0};
        // Builds a colour toggle on a fresh View with a listener that stores the picked colour in
        // a one-element array, since the anonymous class can only write through a final reference.
        View colorButton = fm.parametersToolbar.newToggleColorSelector(new View(fm.getActivity()), fm, new ColorPickListener() {
            public void onColorChanged(int color) { picked[0] = color; }
        });
        click(colorButton);
        // Clicking the toggle puts the fragment into ColorPick delegation, so the next drag on the
        // picture picks a colour.
        assertEquals(FragmentMain.DelegationMode.ColorPick, fm.getDelegationMode());
        // Both ends of the drag, x=35 and x=37, lie in the blue half (x of 20 or more), so blue is
        // expected whichever point of the stroke is sampled.
        drag(fm, 35, 10, 37, 10);
        assertEquals(Color.BLUE, picked[0]);
    }
}
