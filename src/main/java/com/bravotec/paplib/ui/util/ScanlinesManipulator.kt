/*
 * Overlays a scanlines feedback shape on an ObjectLayerView2 and keeps it following a filter's
 * arguments. start() adds the shape, syncs it once from the filter found by filterRef, and
 * registers a listener. stop() removes the shape and the listener. sync() reads the argument names
 * differently from their labels: centerY sets the intensity, centerX sets the line angle and
 * radius sets the line count.
 */
package com.bravotec.paplib.ui.util

import android.app.Activity
import android.view.View
import com.bravotec.gui.ObjectLayerView2
import com.bravotec.paplib.effect.EffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.FilterListener
import kotlin.math.PI
import kotlin.math.floor

/**
 * Wire up into an ObjectLayerView2. First call start(),
 * then as the effect sliders update, the shape updates
 */
class ScanlinesManipulator(val objectLayerView2: ObjectLayerView2, val effectType: EffectType, val filterRef: String, val centerX: String, val centerY: String, val radius: String) {
    internal var shape: ObjectLayerView2.ScanlinesFeedback = objectLayerView2.ScanlinesFeedback()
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
        // On every filter change the shape is faded in with 0 and out with 1500, then synced from
        // the changed filter.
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
        filter?.removeListener(listener)
    }

    fun sync(f: Filter) {
        val centerXValue = f.getArgAsFloat(centerX)
        val centerYValue = f.getArgAsFloat(centerY)
        val radiusValue = f.getArgAsFloat(radius)

        // Intensity
        if(centerYValue != null) shape.setIntensity(centerYValue)

        if(centerXValue != null) {
            // Snap the slider value to the nearest step of PI / 12
            val floorAngle = floor(centerXValue * 3.0 + 0.5) / 12.0f
            shape.angle = (floorAngle * PI).toFloat()
        }
        // The argument is scaled by 100, so 0.3 sets 30 lines.
        if(radiusValue != null) shape.setLines(radiusValue * 100.0f)
        objectLayerView2.postInvalidate()
    }

}
