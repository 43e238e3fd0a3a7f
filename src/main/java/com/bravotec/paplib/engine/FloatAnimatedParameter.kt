package com.bravotec.paplib.engine

import com.bravotec.paplib.filter.Filter

/**
 * An animated parameter that oscillates a named float filter argument.
 *
 * Configured with a specific parameter name, amplitude, noise channel,
 * label, icon, and target filter.
 */
class FloatAnimatedParameter(
    private val paramName: String,
    private val amplitude: Float,
    private val channel: Int,
    label: String,
    iconResId: Int,
    targetFilter: Filter
) : AnimatedParameter(label, iconResId, targetFilter) {

    private data class Saved(val filter: Filter, val original: Float)

    private val saved = mutableListOf<Saved>()

    override fun existsIn(): Boolean = hasArgInFilter(targetFilter, paramName)

    /**
     * Clearing first keeps a repeated save from recording each argument twice.
     */
    override fun save() {
        saved.clear()
        collectOriginals(targetFilter)
    }

    override fun restore() {
        saved.forEach { it.filter.setArg(paramName, it.original) }
        saved.clear()
    }

    override fun animate(t: Float) {
        saved.forEach {
            // Offsets are taken from the saved original, not the current value, so they never
            // accumulate across frames. Before save the list is empty and nothing moves.
            it.filter.setArg(paramName, it.original + smoothNoise(t * 2f, channel) * amplitude)
        }
    }

    override fun applyTo(filter: Filter, t: Float) {
        FloatAnimatedParameter(paramName, amplitude, channel, label, iconResId, filter).run { save(); animate(t) }
    }

    /**
     * Walks the reachable filter graph (excluding "source" args)
     * to find all instances of the target argument, not just those in
     * the first filter found.
     */
    private fun collectOriginals(filter: Filter) {
        for (i in 0 until filter.argCount) {
            val argName = filter.getArgName(i)
            if (argName == paramName) {
                val value = readFloat(filter, argName)
                // Args whose value readFloat cannot read are left out and never animated.
                if (value != null) saved.add(Saved(filter, value))
            }
            if (argName != "source") {
                val argFilter = filter.getArg(argName)
                if (argFilter != null) {
                    collectOriginals(argFilter)
                }
            }
        }
    }
}
