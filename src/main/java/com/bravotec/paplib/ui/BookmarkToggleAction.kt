/*
 * Refreshes the bookmark selector's model whenever its toggle is switched on.
 */
package com.bravotec.paplib.ui

import android.view.View

import com.bravotec.gui.ToggleAction
import com.bravotec.paplib.ui.util.SelectorBuilder

internal class BookmarkToggleAction(private val bookmarksSelectorBuilder: SelectorBuilder) : ToggleAction {

  /**
   * Switching the toggle off does nothing.
   */
  override fun run(view: View, checked: Boolean) {
    if (checked) {
      bookmarksSelectorBuilder.updateModel()
    }
  }
}
