/*
 * Wraps evalBookmarkIcon as a Function1, passing the stored icon array and empty value along with
 * each input it receives.
 */
package com.bravotec.paplib.ui

import android.graphics.Bitmap

import com.bravotec.util.Function1

internal class BookmarkSelectorLambda0(
    private val bookmarkIcons: Array<Bitmap>,
    private val empty: Any
) : Function1 {
    override fun eval(`in`: Any?): Any? {
        return evalBookmarkIcon(bookmarkIcons, empty, `in`)
    }
}
