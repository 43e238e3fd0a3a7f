/*
 * Reacts to bookmark notifications for the fragment's bookmark selector. A BOOKMARKS message
 * rebuilds the selector's model. A single-bookmark message drops that bookmark's cached painting.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.FluidSelector
import com.bravotec.paplib.filter.Bookmarks
import com.bravotec.paplib.model.Message
import com.bravotec.paplib.ui.util.SelectorBuilder

import java.util.Observable
import java.util.Observer

internal class BookmarkObserver(val fragment: FragmentMain, private val bookmarksSelectorBuilder: SelectorBuilder) : Observer {

  override fun update(observable: Observable?, o: Any?) {
    // Once the fragment is detached, every notification is ignored.
    if (fragment.isDetached) return
    val message = o as Message
    if (message.type === "BOOKMARKS") {
      bookmarksSelectorBuilder.updateModel()
    } else if (message.type === "BOOKMARK") {
      // Only messages carrying exactly one argument are handled. The casts that follow throw if
      // the selector's model or painter is of another type.
      if (message.args.size == 1) {
        val bookmark = message.args[0] as Bookmarks.Bookmark
        val model = fragment.bookmarksSelector.model as FluidSelector.ObjectSetModel
        val objectPainter = model.objectPainter as FluidSelector.NamedObjectPainter
        objectPainter.clearFromCache(bookmark)
      }
    }
  }
}
