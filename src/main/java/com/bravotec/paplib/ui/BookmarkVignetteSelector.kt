package com.bravotec.paplib.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

import com.bravotec.paplib.filter.Bookmarks
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.NamedFilter
import com.bravotec.paplib.filter.ScaledBitmap
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.util.SelectorBuilder
import com.bravotec.util.TypedFunction0

import java.util.ArrayList

class BookmarkVignetteSelector(
        private val fragment: FragmentMain,
        private val filter: Filter,
        private val argName: String,
        private val extraFilters: TypedFunction0<ArrayList<NamedFilter>>
    ) : SelectorBuilder.DynamicVignetteSelector {

    internal var paint = Paint()

    override fun getValueCount(): Int {
        // Must use the same ordering as get: extra filters first, then bookmarks.
        return fragment.model.filterBookmarks.bookmarkCount+extraFilters.eval().size
    }

    override fun get(i: Int): Any {
        val doWindow = extraFilters.eval()
        return if(i < doWindow.size) {
            doWindow[i]
        } else {
            // Bookmarks are listed newest first, after the extra filters
            val bm = i-doWindow.size
            // With 3 extra filters and 2 bookmarks, i=3 maps to order 1 and i=4 to order 0.
            fragment.model.filterBookmarks.getBookmarkByOrder(fragment.model.filterBookmarks.bookmarkCount-1-bm)!!
        }
    }

    override fun getName(t: Any): String {
        return t.toString()
    }

    override fun draw(t: Any, canvas: Canvas, xOffset: Float, yOffset: Float, maxWidth: Float, maxHeight: Float) {

        // Need a filter to compute the vignette (unless it's 'none')
        val filter = when (t) {
            is Bookmarks.Bookmark -> {
                if(t.state != null) {
                    t.state.result
                } else {
                    null
                }
            }
            is NamedFilter -> t.filter
            else -> null
        }

        if(filter == null) {
            // Only a NamedFilter without a filter means 'none'; a bookmark without state draws
            // nothing.
            if(t is NamedFilter) {
                Selectors.Utils.drawNoneVignette(canvas, xOffset, yOffset, maxWidth, maxHeight, paint)
            }

            return
        }

        // Ask the application to render the preview
        val lock = Object()
        val bmpContainer = arrayOfNulls<Bitmap>(1)
        val done = BooleanArray(1)
        fragment.activity.computePreviewBitmap(filter, maxWidth.toInt(), maxHeight.toInt()) {
            if(it is Bitmap) {
                bmpContainer[0] = it
            } else if(it is ScaledBitmap) {
                bmpContainer[0] = it.bitmap
            }
            synchronized(lock) { done[0] = true; lock.notify() }
            null
        }
        // We require this to work for this entire vignette to work. So block it
        synchronized(lock) {
            while(!done[0]) {
                try {
                    lock.wait()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    break
                }
            }
        }
        val bmp = bmpContainer[0]

        // Reached if the result was neither a Bitmap nor a ScaledBitmap, or the wait was
        // interrupted.
        if(bmp == null) {
            // No bitmap was produced
            return
        }

        val inWidth = bmp.width; val inHeight = bmp.height
        // Scale by the larger ratio so the image covers the whole vignette, centre-cropped. A
        // 200x100 bitmap in a 100x100 vignette gets scale max(0.5, 1) = 1, is drawn 200x100
        // centred, and the clip cuts it back to 100x100.
        val scale = Math.max(maxWidth / inWidth, maxHeight / inHeight)
        val imageHalfWidth = scale * inWidth/2f // Half width of the scaled image
        val imageHalfHeight = scale * inHeight/2f // Half height of the scaled image
        val xImgCenter = xOffset+maxWidth/2f // Center X of this vignette
        val yImgCenter = yOffset+maxHeight/2f // Center Y of this vignette
        // The clip keeps the overflowing scaled image inside this vignette; restore removes the
        // clip so later drawing is unaffected.
        canvas.save()
        canvas.clipRect(xOffset, yOffset, maxWidth + xOffset, maxHeight + yOffset)
        canvas.drawBitmap(bmp, Rect(0, 0, inWidth, inHeight), RectF(
                xImgCenter - imageHalfWidth, yImgCenter - imageHalfHeight,
                xImgCenter + imageHalfWidth, yImgCenter + imageHalfHeight), paint)
        canvas.restore()
    }

    override fun requiresPro(item: Any): Boolean {
        return item is NamedFilter && item.requiresPro
    }

    override fun modifyParameters(parameters: Parameters, i: Any) {

    }

    override fun modifyModel(model: Model, i: Any, priority: Int) {
        // Same logic to know when the filter is null
        val filter = when (i) {
            is Bookmarks.Bookmark -> {
                if(i.state != null) {
                    i.state.result
                } else {
                    null
                }
            }
            is NamedFilter -> i.filter
            else -> null
        }
        if(filter == null) {
            // If it's a filter consider that to be 'none'
            if(i is NamedFilter) {
                this.filter.removeArg(argName)
            }
            // But if it's just not a filter don't modify anything.
            return
        }
        // Priority 0 maps to SELECTOR_PRIORITY_0; every other value maps to SELECTOR_PRIORITY_1.
        val actualPriority = if(priority==0) { FragmentMain.SELECTOR_PRIORITY_0 } else { FragmentMain.SELECTOR_PRIORITY_1 }
        this.filter.setArgAsync(argName, filter, actualPriority)
    }

    override fun getMessageType(): String {
        return "ALL"
    }
}
