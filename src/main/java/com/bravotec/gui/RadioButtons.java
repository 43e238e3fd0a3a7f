/*
 * Makes a group of ToggleButtons act like radio buttons. In automatic mode each button's listener
 * unchecks all the others when it is checked. Otherwise callers keep the group exclusive through
 * check, toggle or uncheckAll, and getSelected reports the first checked button.
 */
package com.bravotec.gui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.bravotec.util.Collections;

import java.util.ArrayList;

public class RadioButtons {
    protected ArrayList<ToggleButton> toggleButtons;
    /**
     * Re-entry guard: unchecking the other buttons fires their own listeners, which must return
     * without looping again.
     */
    protected boolean toggling = false;
    /**
     * When false the listeners do nothing, and exclusivity is left to the callers.
     */
    protected boolean automaticMode;

    public RadioButtons(boolean automaticMode, ToggleButton... toggleButtons) {
        this.automaticMode = automaticMode;
        this.toggleButtons = Collections.arrayList(toggleButtons);
        for (ToggleButton b : toggleButtons)
            addToggleBehavior(b);
    }

    public RadioButtons(ToggleButton... toggleButtons) {
        automaticMode = true;
        this.toggleButtons = Collections.arrayList(toggleButtons);
        for (ToggleButton b : toggleButtons)
            addToggleBehavior(b);
    }

    public void add(ToggleButton b) {
        toggleButtons.add(b);
        addToggleBehavior(b);
    }

    public void add(ToggleButton... toggleButtons) {
        for (ToggleButton b : toggleButtons)
            add(b);
    }

    /**
     * Replaces any OnCheckedChangeListener the button already had.
     */
    protected void addToggleBehavior(ToggleButton toggleButton) {
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!automaticMode)
                    return;
                synchronized (RadioButtons.this) {
                    if (toggling)
                        return;
                    toggling = true;
                    // Unchecking a button touches nothing else, so the user can leave none
                    // selected.
                    if (isChecked)
                        for (ToggleButton otherButton : toggleButtons)
                            if (otherButton != buttonView)
                                otherButton.setChecked(false);
                    toggling = false;
                }
            }
        });
    }

    /**
     * Checks the given view and unchecks the rest; a view outside the group leaves all of them
     * unchecked.
     */
    public void check(View check) {
        for (ToggleButton b : toggleButtons)
            if (b != check)
                b.setChecked(false);
            else
                b.setChecked(true);
    }

    /**
     * Returns the first checked button in list order, or null when none is checked.
     */
    public Object getSelected() {
        for (ToggleButton b : toggleButtons)
            if (b.isChecked())
                return b;
        return null;
    }

    /**
     * Unlike check, this leaves the given button's own state unchanged.
     */
    public void toggle(View toggleButton) {
        for (ToggleButton b : toggleButtons)
            if (b != toggleButton)
                b.setChecked(false);
    }

    public void uncheckAll() {
        for (ToggleButton b : toggleButtons)
            b.setChecked(false);
    }
}
