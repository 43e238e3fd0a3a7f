/*
 * Keeps a hue-selection shape on an ObjectLayerView2 in step with three float arguments of a
 * filter taken from the effect type. start() adds the shape, syncs it once from the filter's
 * current values, and registers a listener that syncs it again on each change. stop() undoes those
 * steps. sync() maps the arguments named by centerX, centerY and radius onto the shape's center
 * and radius.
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
class HueSelectionManipulator(val objectLayerView2: ObjectLayerView2, val effectType: EffectType, val filterRef: String, val centerX: String, val centerY: String, val radius: String) {
    internal var shape: ObjectLayerView2.HueSelection = objectLayerView2.HueSelection(0.0f, 0.0f, 1.0f)
    internal var filter: Filter? = null
    internal var listener: FilterListener? = null

    fun setVisible(visible: Boolean) {
        shape.setVisible(visible)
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
        // The listener is kept in a field so that stop() removes the same instance that was added
        // here.
        listener = newListener
        filter?.addListener(newListener)
    }

    fun stop() {
        objectLayerView2.remove(shape)
        objectLayerView2.isDisabled = true
        filter?.removeListener(listener)
    }

    fun sync(f: Filter) {
        val centerXValue = f.getArgAsFloat(centerX)
        val centerYValue = f.getArgAsFloat(centerY)
        val radiusValue = f.getArgAsFloat(radius)
        // The center moves only when both coordinates are present. A missing radius leaves the old
        // radius as it was.
        if((centerXValue != null) && (centerYValue != null)) shape.setCenter(centerXValue, centerYValue)
        if(radiusValue != null) shape.setRadius(radiusValue)
        objectLayerView2.postInvalidate()
    }
}
