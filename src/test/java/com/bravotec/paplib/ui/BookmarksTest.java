/*
 * Drives the editor's bookmark buttons and the selector that lists bookmarks, and checks that
 * bookmarks survive a round trip through their JSON text. The UI test reuses the openEditor, click
 * and tap helpers from EditorToolsTest, so it shares that file's 40x20 picture and screen
 * qualifiers. longPress works like tap, except that it holds the finger for a second of
 * main-looper time so that a long press can register and open the bookmark's popup menu.
 */
package com.bravotec.paplib.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.PopupMenu;

import com.bravotec.chroma.Host;
import com.bravotec.gui.FluidSelector;
import com.bravotec.paplib.filter.Bookmarks;
import com.bravotec.paplib.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

/** Bookmarks of the editor: add the current state, recall it after another effect, delete it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class BookmarksTest {

    @Test
    public void addRecallAndDelete() throws Exception {
        // the bookmark buttons, as the settings screen's "show_bookmark_ui" turns them on
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("show_bookmark_ui", true).commit();
        FragmentMain fm = EditorToolsTest.openEditor();
        Model m = fm.model;
        // Bookmarking the untouched picture gives one entry. The Blur effect is then confirmed so
        // that recalling the bookmark has a change to take back.
        EditorToolsTest.click(fm.bookmarkAddButton);
        assertEquals(1, m.filterBookmarks.size());

        EditorToolsTest.click(fm.typeButtonsByName.get("Blur"));
        EditorToolsTest.click(fm.confirmButton);
        assertTrue(m.resultFilter.out().contains("blur_lens"));

        EditorToolsTest.click(fm.bookmarkLoadButton);
        FluidSelector selector = fm.bookmarksSelector;
        Object bookmark = ((FluidSelector.ObjectSetModel) selector.getModel()).objects[0];
        // Recalling the only bookmark returns the filter to its state before the blur, so
        // blur_lens disappears from the result.
        EditorToolsTest.tap(selector, bookmark);
        assertFalse(m.resultFilter.out().contains("blur_lens"));

        longPress(selector, bookmark);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Picks the second popup item, which the final assertion expects to delete the bookmark.
        // The one-second idle lets the deletion finish.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        Host.idle(1000);
        assertEquals(0, m.filterBookmarks.size());
    }

    @Test
    public void bookmarksFoundOnlyInTheSavedDataKeepTheirKeys() {
        Bookmarks saved = new Bookmarks();
        // The keys k1 and k2 exist only in this JSON text. outJSONExtra must write them back out
        // so that a fresh Bookmarks reads both entries.
        saved.setBookmarksFromJSONStr("{\"k1\":{\"name\":\"a\"},\"k2\":{\"name\":\"b\"}}");
        assertEquals("a", saved.getBookmarkByKey("k1").name);

        Bookmarks reloaded = new Bookmarks();
        reloaded.setBookmarksFromJSONStr(saved.outJSONExtra());
        assertEquals(2, reloaded.size());
    }

    static void longPress(FluidSelector selector, Object value) {
        FluidSelector.Model model = selector.getModel();
        // Clamps 0 into the model's position range: a range of -3 to 5 gives 0, and a range of 2
        // to 5 gives 2.
        float pos = Math.max(model.getMinPosition(), Math.min(model.getMaxPosition(), 0));
        // Scans pixel columns left to right and presses at the first column whose cell is the
        // value, 10 pixels further in and at mid-height. The comparison is by identity, so the
        // exact object taken from the model must be passed.
        for (int x = 0; x < selector.getWidth(); x++) {
            if (model.getObjectAt(x, pos) == value) {
                long t = SystemClock.uptimeMillis();
                selector.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + 10, selector.getHeight() / 2f, 0));
                // Advancing the looper by one second between down and up, with event times also
                // one second apart, is what makes this a long press rather than a tap.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + 10, selector.getHeight() / 2f, 0));
                Host.idle(500);
                return;
            }
        }
        fail("no cell for " + value);
    }
}
