/*
 * Shows a circular overlay that mirrors a filter's center and radius through an inverse mapping.
 * start attaches the shape, enables the view, resolves the filter by filterRef, syncs once and
 * registers a listener that flashes the shape and resyncs on every filter change. stop detaches
 * the shape and that listener, so it assumes start ran first.
 */
package com.bravotec.paplib.ui.util

import android.app.Activity
import android.view.View
import com.bravotec.gui.ObjectLayerView2
import com.bravotec.paplib.effect.EffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.FilterListener

/**
 * Create a circular overlay for editing circular parameters with inverted center / radius.
 */
class CircularManipulatorInverse(
    val objectLayerView2: ObjectLayerView2,
    val effectType: EffectType,
    val filterRef: String,
    val centerX: String,
    val centerY: String,
    val radius: String) {

    /**
     * Placeholder geometry, kept until the first sync replaces it.
     */
    internal var shape: ObjectLayerView2.CircularArea = objectLayerView2.CircularArea(0.5f, 0.5f, 0.1f)

    fun setVisible(visible: Boolean) {
        shape.isVisible = visible
    }

    internal var filter: Filter? = null
    internal var listener: FilterListener? = null

    /**
     * Start drawing the interactive parts / make gestures live
     */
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
        // Shows the shape at once, starts a 1500 fade-out, then pulls in the filter's new values.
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

    /**
     * sync parameters from the filter
     */
    fun sync(f: Filter) {
        val x = f.getArgAsFloat(centerX)
        val y = f.getArgAsFloat(centerY)
        val r = f.getArgAsFloat(radius)
        if (x != null && y != null && r != null) {
            // Inverse mapping: x=0.2, y=0.4, r=0.5 gives center (-0.4, -0.8) and radius 2. If any
            // argument is null, the shape keeps its old geometry.
            shape.setCenter(-x / r, -y / r)
            shape.setRadius(1.0f / r)
        }
        objectLayerView2.postInvalidate()
    }

}
