package com.bravotec.paplib.ui

import android.graphics.Bitmap

import com.bravotec.paplib.filter.ScaledBitmap
import com.bravotec.util.Function1

// Stores the rendered bitmap and wakes the thread waiting on it
internal class BookmarkDrawCallback(private val bitmapHolder: Array<Bitmap?>, private val waiter: Any) : Function1 {

  override fun eval(o: Any?): Void? {
    if (o is Bitmap) {
      bitmapHolder[0] = o
    } else if (o is ScaledBitmap) {
      bitmapHolder[0] = o.bitmap
    }
    // Notifies even when o is neither type, leaving the slot unchanged for the woken thread.
    synchronized(waiter) { (waiter as Object).notify() }
    return null
  }

}
