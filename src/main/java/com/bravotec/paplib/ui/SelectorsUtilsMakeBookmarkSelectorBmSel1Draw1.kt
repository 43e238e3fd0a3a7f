/*
 * Callback that puts a delivered bitmap into the single slot of bitmapHolder, unwrapping a
 * ScaledBitmap to its bitmap, and then wakes one thread waiting on waiter.
 */
package com.bravotec.paplib.ui

import android.graphics.Bitmap
import com.bravotec.paplib.filter.ScaledBitmap
import com.bravotec.util.Function1

internal class SelectorsUtilsMakeBookmarkSelectorBmSel1Draw1(
        private val bitmapHolder: Array<Bitmap?>, private val waiter: Any) : Function1 {
    public override fun eval(
            value: Any?): Void? {
        if (value is Bitmap) {
            bitmapHolder[0] = value
        } else if (value is ScaledBitmap) {
            bitmapHolder[0] = value.bitmap
        }
        // The notify happens even when value is neither type, in which case the slot keeps its
        // previous content. Calling notify requires holding waiter's monitor, hence the
        // synchronized block.
        synchronized(waiter) { (waiter as java.lang.Object).notify() }
        return null
    }
}
