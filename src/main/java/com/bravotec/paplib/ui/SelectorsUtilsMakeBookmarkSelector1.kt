/*
 * Toggle handler that calls updateModel on the bookmark selector builder when it is switched on.
 * Switching it off does nothing.
 */
package com.bravotec.paplib.ui

import android.view.View
import com.bravotec.gui.ToggleAction
import com.bravotec.paplib.ui.util.SelectorBuilder

internal class SelectorsUtilsMakeBookmarkSelector1(private val bookmarksSelectorBuilder: SelectorBuilder) : ToggleAction {
    override fun run(view: View, checked: Boolean) {
        if (checked) bookmarksSelectorBuilder.updateModel()
    }
}
