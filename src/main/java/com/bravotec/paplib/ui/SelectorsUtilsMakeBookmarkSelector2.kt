/*
 * Observer that keeps the bookmark selector in step with bookmark change messages. It ignores
 * updates once the fragment is detached. A "BOOKMARKS" message rebuilds the whole selector model.
 * A "BOOKMARK" message carrying exactly one bookmark only evicts that bookmark's cached drawing,
 * so that entry is repainted.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.FluidSelector
import com.bravotec.paplib.filter.Bookmarks
import com.bravotec.paplib.model.Message
import com.bravotec.paplib.ui.util.SelectorBuilder

import java.util.Observable
import java.util.Observer

internal class SelectorsUtilsMakeBookmarkSelector2(private val fragment: FragmentMain, private val bookmarksSelectorBuilder: SelectorBuilder) : Observer {
    override fun update(observable: Observable?, o: Any?) {
        if (fragment.isDetached) return
        // The payload must be a Message; the cast throws if it is any other type or null.
        val message = o as Message
        if (message.type === "BOOKMARKS") {
            bookmarksSelectorBuilder.updateModel()
        } else if (message.type === "BOOKMARK" && message.args.size == 1) {
            val bookmark = message.args[0] as Bookmarks.Bookmark
            // These casts assume the selector currently uses an ObjectSetModel with a
            // NamedObjectPainter. Dropping just one cache entry avoids rebuilding the whole model
            // for a single changed bookmark.
            val model = fragment.bookmarksSelector.getModel() as FluidSelector.ObjectSetModel
            val objectPainter = model.objectPainter as FluidSelector.NamedObjectPainter
            objectPainter.clearFromCache(bookmark)
        }
    }
}
