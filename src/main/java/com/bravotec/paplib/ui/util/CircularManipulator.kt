/*
 * Keeps a circular area on an ObjectLayerView2 in step with three named float arguments of a
 * filter found by reference on the effect type. start adds and shows the area, copies the current
 * arguments and listens for changes; stop removes the area, disables the view and unregisters that
 * listener.
 */
package com.bravotec.paplib.ui.util

import android.app.Activity
import android.view.View
import com.bravotec.gui.ObjectLayerView2
import com.bravotec.paplib.effect.EffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.FilterListener

class CircularManipulator(val objectLayerView2: ObjectLayerView2, val effectType: EffectType, val filterRef: String, val centerX: String, val centerY: String, val radius:String) {

    /**
     * The area sits at 0.5, 0.5 with radius 0.1 until the first sync replaces these.
     */
    internal var shape : ObjectLayerView2.CircularArea = objectLayerView2.CircularArea(0.5f, 0.5f, 0.1f)

    fun setVisible(visible: Boolean) {
        shape.setVisible(visible)
    }

    internal var filter : Filter? = null
    internal var listener: FilterListener? = null

    fun start() {
        objectLayerView2.add(shape)
        (objectLayerView2.context as Activity).runOnUiThread(Runnable {
            objectLayerView2.visibility = View.VISIBLE
        })
        objectLayerView2.isDisabled = false
        // getRef may return null; the area then stays at its defaults and no listener is
        // registered.
        filter = effectType.filter.getRef(filterRef)
        if (filter != null) {
            sync(filter!!)
        }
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
            shape.setRadius(r)

        objectLayerView2.postInvalidate()
    }

}
