/*
 * Shows an elliptical overlay that follows a filter's center, scale, rotation and aspect ratio.
 * start attaches the shape, enables the view, resolves the filter by filterRef, syncs once and
 * registers a listener that flashes the shape and resyncs on each change. stop removes the shape
 * and the listener.
 */
package com.bravotec.paplib.ui.util

import android.app.Activity
import android.view.View
import com.bravotec.gui.ObjectLayerView2
import com.bravotec.paplib.effect.EffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.FilterListener

/**
 * Create an elliptical overlay for editing elliptical linear transform parameters.
 */
class EllipticalManipulator(
    val objectLayerView2: ObjectLayerView2,
    val effectType: EffectType,
    val filterRef: String,
    val centerX: String,
    val centerY: String,
    val scale: String,
    val angle: String,
    val aspectRatio: String) {

    /**
     * Placeholder geometry, used until the first sync overwrites it.
     */
    internal var shape: ObjectLayerView2.EllipticalArea = objectLayerView2.EllipticalArea(0.5f, 0.5f, 0.1f, 0.0f, 1.0f)

    fun setVisible(visible: Boolean) {
        shape.setVisible(visible)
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
        // The lambda's filter parameter is the filter that changed, and it shadows the field.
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
        val s = f.getArgAsFloat(scale)
        val g = f.getArgAsFloat(angle)
        val a = f.getArgAsFloat(aspectRatio)

        // Each argument is applied on its own, so a null one leaves that property as it was. The
        // center needs both x and y.
        if (x != null && y != null) {
            shape.setCenter(x, y)
        }
        s?.let { shape.setScale(it) }
        g?.let { shape.setRotation(it) }
        a?.let {
            // The filter's aspect value is an exponent of 1.05: 0 gives 1.0, 10 gives about 1.63,
            // and -10 gives about 0.61.
            val ssa = Math.pow(1.05, it.toDouble()).toFloat()
            shape.setAspectRatio(ssa)
        }
        // postInvalidate may be called from any thread, so sync can request a redraw whether or
        // not it runs on the UI thread.
        objectLayerView2.postInvalidate()
    }

}
