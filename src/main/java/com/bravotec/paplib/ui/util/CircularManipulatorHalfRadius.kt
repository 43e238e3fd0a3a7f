/*
 * Keeps a circular area on an ObjectLayerView2 in step with a filter's center and radius
 * arguments, drawing the circle at half the radius argument. start adds and shows the area, syncs
 * once and listens for filter changes; stop removes the area, disables the view and unregisters
 * the listener.
 */
package com.bravotec.paplib.ui.util

import android.app.Activity
import android.view.View
import com.bravotec.gui.ObjectLayerView2
import com.bravotec.paplib.effect.EffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.FilterListener

class CircularManipulatorHalfRadius (val objectLayerView2: ObjectLayerView2, val effectType: EffectType, val filterRef: String, val centerX: String, val centerY: String, val radius:String) {

    internal var shape : ObjectLayerView2.CircularArea = objectLayerView2.CircularArea(0.5f, 0.5f, 0.1f)

    internal var filter : Filter? = null
    internal var listener: FilterListener? = null

    fun start() {
        objectLayerView2.add(shape)
        (objectLayerView2.context as Activity).runOnUiThread(Runnable {
            objectLayerView2.visibility = View.VISIBLE
        })
        objectLayerView2.isDisabled = false
        filter = effectType.filter.getRef(filterRef)
        if (filter != null) {
            sync(filter!!)
        }
        // Each filter change makes the area fade in at once and fade out over 1500 units before
        // resyncing.
        listener = FilterListener { f: Filter, o: Any? ->
            shape.fadeIn(0)
            shape.fadeOut(1500)
            sync(f)
        }
        if (filter != null) {
            filter!!.addListener(listener);
        }
    }

    fun stop() {
        objectLayerView2.remove(shape)
        objectLayerView2.isDisabled = true
        if (filter != null) {
            filter!!.removeListener(listener)
        }
    }

    // take parameters and shove them into the mask
    fun sync(f: Filter) {
        val cx = f.getArgAsFloat(centerX)
        val cy = f.getArgAsFloat(centerY)
        val r = f.getArgAsFloat(radius)
        // The center moves only when both coordinates are present; a missing radius keeps the
        // previous one.
        if (cx != null && cy != null)
           shape.setCenter(cx, cy)

        if (r != null)
            // The argument is halved, so a radius argument of 0.4 gives a circle of radius 0.2.
            shape.setRadius(r / 2)

        objectLayerView2.postInvalidate()
    }

}
