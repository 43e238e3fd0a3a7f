/*
 * Animates a filter graph's model position, scale and angle by offsetting each found value with
 * smooth noise over time. save records the original float of every matching argument in the graph,
 * animate rewrites each from its original, and restore writes them back and empties the list, so
 * save must come before animate and restore. applyTo repeats save and animate on another graph and
 * never restores it.
 */
package com.bravotec.paplib.engine

import com.bravotec.paplib.R
import com.bravotec.paplib.filter.Filter

class TransformAnimatedParameter(targetFilter: Filter) : AnimatedParameter(
    "MOVE", R.drawable.ic_pan, targetFilter
) {
    private val argNames = setOf("model_x", "model_y", "model_scale", "model_angle")
    private val amplitudes = mapOf(
        "model_x" to 0.5f,
        "model_y" to 0.5f,
        "model_scale" to 0.5f,
        "model_angle" to 1.0f
    )
    private val channels = mapOf(
        "model_x" to 0,
        "model_y" to 1,
        "model_scale" to 2,
        "model_angle" to 3
    )

    private data class Saved(val filter: Filter, val argName: String, val original: Float)

    private val saved = mutableListOf<Saved>()

    override fun existsIn(): Boolean = argNames.any { hasArgInFilter(targetFilter, it) }

    override fun save() {
        saved.clear()
        collectOriginals(targetFilter)
    }

    override fun restore() {
        saved.forEach { it.filter.setArg(it.argName, it.original) }
        saved.clear()
    }

    override fun animate(t: Float) {
        saved.forEach {
            val amp = amplitudes[it.argName] ?: 0.05f
            val ch = channels[it.argName] ?: 0
            // Offsets start from the saved original, not the current value, so repeated frames
            // don't drift; e.g. model_angle saved as 2.0 with noise 0.5 becomes 2.5.
            it.filter.setArg(it.argName, it.original + smoothNoise(t * 4f, ch) * amp)
        }
    }

    override fun applyTo(filter: Filter, t: Float) {
        TransformAnimatedParameter(filter).run { save(); animate(t) }
    }

    private fun collectOriginals(filter: Filter) {
        for (i in 0 until filter.argCount) {
            val argName = filter.getArgName(i)
            if (argName in argNames) {
                val value = readFloat(filter, argName)
                if (value != null) saved.add(Saved(filter, argName, value))
            }
            // Arguments named "source" are not descended into. Every other filter-valued argument
            // is searched recursively, so a filter reached by two paths is recorded twice.
            if (argName != "source") {
                val argFilter = filter.getArg(argName)
                if (argFilter != null) {
                    collectOriginals(argFilter)
                }
            }
        }
    }
}
