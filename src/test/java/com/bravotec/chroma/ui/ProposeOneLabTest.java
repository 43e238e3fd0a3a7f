/*
 * Checks when the editor offers the other app. A session counter is seeded in the default
 * preferences and the editor is started twice. After each start, the views of every shown dialog
 * are searched for the proposal's text.
 */
package com.bravotec.chroma.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;

import com.bravotec.chroma.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The editor proposes the other app, with its own layout, from the fifth session on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProposeOneLabTest {

    /** Opens the editor once more and counts the dialogs showing the proposal's layout. */
    private static int proposalsOnStart() throws Exception {
        // Clearing Robolectric's record of shown dialogs keeps those from an earlier start out of
        // the count.
        ShadowDialog.reset();
        FragmentSettingsTest.startEditor();
        String text = RuntimeEnvironment.getApplication().getString(R.string.propose_onelab_text);
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText adds each view whose text contains the string, ignoring case, so
            // the count is per matching view, not per dialog.
            dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            count += found.size();
        }
        return count;
    }

    @Test
    public void proposedFromTheFifthSession() throws Exception {
        // With 3 stored, the two starts are labelled the fourth and fifth sessions, which assumes
        // each start adds one to the count.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("usage_session_count", 3).commit();
        assertEquals("fourth session", 0, proposalsOnStart());
        assertEquals("fifth session", 1, proposalsOnStart());
    }
}
