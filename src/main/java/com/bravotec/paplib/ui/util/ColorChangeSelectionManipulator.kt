/*
 * Shows a color-change selection overlay that tracks a filter's center and radius directly,
 * without inversion. start attaches the shape, enables the view, resolves the filter from
 * filterRef, syncs once, and then flashes and resyncs the shape on every filter change. stop
 * detaches the shape and removes that listener.
 */
package com.bravotec.paplib.ui.util

import android.app.Activity
import android.view.View
import com.bravotec.gui.ObjectLayerView2
import com.bravotec.paplib.effect.EffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.FilterListener

class ColorChangeSelectionManipulator(val objectLayerView2: ObjectLayerView2, val effectType: EffectType, 
    val filterRef: String, val centerX: String, val centerY: String, val radius: String) {

    /**
     * Starts at the origin with radius 1 until sync sets real values.
     */
    internal var shape: ObjectLayerView2.ColorChangeSelection = objectLayerView2.ColorChangeSelection(0.0f, 0.0f, 1.0f)

    fun setVisible(visible: Boolean) {
        shape.setVisible(visible)
    }

    internal var filter: Filter? = null
    internal var listener: FilterListener? = null

    fun start() {
        objectLayerView2.add(shape)
        // ensure that the layer view is visible
        (objectLayerView2.context as Activity).runOnUiThread {
            objectLayerView2.visibility = View.VISIBLE
        }
        objectLayerView2.setDisabled(false)
        filter = effectType.filter.getRef(filterRef)
        filter?.apply {
            sync(this)
        }
        listener = FilterListener { filter, sender ->
            shape.fadeIn(0)
            shape.fadeOut(1500)
            sync(filter!!)
        }
        filter?.addListener(listener!!)
    }

    fun stop() {
        objectLayerView2.remove(shape)
        objectLayerView2.setDisabled(true)
        filter?.removeListener(listener)
    }

    fun sync(f: Filter) {
        val x = f.getArgAsFloat(centerX)
        val y = f.getArgAsFloat(centerY)
        val r = f.getArgAsFloat(radius)
        // The center needs both coordinates, but the radius is applied on its own. A filter that
        // gives only a radius still updates it.
        if (x != null && y != null) {
            shape.setCenter(x, y)
        }
        r?.let { shape.setRadius(it) }
        objectLayerView2.postInvalidate()
    }

}
