/*
 * Adapts a ToggleAction to Selectors.Utils.onBuilderToggle, passing the stored SelectorBuilder
 * along with the clicked view and the aClicked flag.
 */
package com.bravotec.paplib.ui

import android.view.View

import com.bravotec.gui.ToggleAction
import com.bravotec.paplib.ui.util.SelectorBuilder

internal class SelectorsUtilsLambda2(
    private val builder: SelectorBuilder
) : ToggleAction {
    override fun run(view: View?, aClicked: Boolean) {
        Selectors.Utils.onBuilderToggle(builder, view, aClicked)
    }
}
