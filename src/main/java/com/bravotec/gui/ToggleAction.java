package com.bravotec.gui;

import android.view.View;

/**
 * Action run by a ToolbarToggleButton when it is checked or unchecked.
 */
public interface ToggleAction {
    public void run(View view, boolean checked);
}
