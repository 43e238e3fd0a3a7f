/*
 * Clicks a ToolbarToggleButton twice and checks that its toggle action ran twice, first checked
 * and then unchecked.
 */
package com.bravotec.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ToolbarToggleButtonTest {

    @Test
    public void clicksRunTheToggleActionCheckedThenUnchecked() {
        final ToolbarToggleButton button = new ToolbarToggleButton(RuntimeEnvironment.getApplication());
        final ArrayList<Boolean> runs = new ArrayList<Boolean>();
        // Each run records true only if checked is true and the view passed in is this very
        // button.
        button.setToggleAction((view, checked) -> runs.add(checked && view == button));

        button.performClick();
        button.performClick();

        assertEquals("[true, false]", runs.toString());
    }
}
