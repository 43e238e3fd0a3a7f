/*
 * Shows a value-scale shape on an ObjectLayerView2 that is tied to a filter's arguments. start()
 * adds the shape, syncs it once, and registers a listener that fades the shape and syncs it again
 * on each filter change. stop() removes the shape and the listener. Only the centerX and centerY
 * arguments reach the shape.
 */
package com.bravotec.paplib.ui.util

import android.app.Activity
import android.view.View
import com.bravotec.gui.ObjectLayerView2
import com.bravotec.paplib.effect.EffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.FilterListener

/**
 * Wire up into an ObjectLayerView2. First call start(),
 * then as the effect sliders update, the shape updates
 */
class ValueManipulator(val objectLayerView2: ObjectLayerView2, val effectType: EffectType, val filterRef: String, val centerX: String, val centerY: String, val radius: String) {
    internal var shape: ObjectLayerView2.ValueScale = objectLayerView2.ValueScale()
    internal var filter: Filter? = null
    internal var listener: FilterListener? = null

    fun setVisible(visible: Boolean) {
        shape.visible = visible
    }

    fun start() {
        objectLayerView2.add(shape)
        (objectLayerView2.context as Activity).runOnUiThread {
            objectLayerView2.visibility = View.VISIBLE
        }
        objectLayerView2.isDisabled = false
        filter = effectType.filter.getRef(filterRef)
        filter?.let {
            sync(it)
        }
        val newListener = FilterListener { filter, parent ->
            shape.fadeIn(0)
            shape.fadeOut(1500)
            sync(filter!!)
        }
        listener = newListener
        filter?.addListener(newListener)
    }

    fun stop() {
        objectLayerView2.remove(shape)
        objectLayerView2.isDisabled = true
        // This uses the listener stored by start(). If start() was never called, filter is still
        // null and nothing is removed.
        filter?.removeListener(listener)
    }

    fun sync(f: Filter) {
        val centerXValue = f.getArgAsFloat(centerX)
        val centerYValue = f.getArgAsFloat(centerY)
        f.getArgAsFloat(radius)
        if((centerXValue != null) && (centerYValue != null)) {
            // The shape shows the difference of the two arguments: for example, centerY 0.8 and
            // centerX 0.2 give 0.6. A negative difference is passed on as it is.
            shape.setValue(centerYValue - centerXValue)
        }
        objectLayerView2.postInvalidate()
    }

}
