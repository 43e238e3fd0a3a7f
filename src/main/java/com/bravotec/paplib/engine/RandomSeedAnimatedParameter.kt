/*
 * Remembers each constant randomseed value found in the target filter and the filters below it,
 * shifts those seeds as time passes, and puts them back afterwards. The calls must come in order:
 * save, then animate any number of times, then restore. Without save the list is empty and animate
 * changes nothing. applyTo works the same way on another graph through a fresh instance, which is
 * never restored.
 */
package com.bravotec.paplib.engine

import com.bravotec.paplib.R
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.ui.Parameters

/**
 * Animates the random seed: a new seed every quarter second, so random effects re-roll while
 * the camera runs.
 */
class RandomSeedAnimatedParameter(targetFilter: Filter) : AnimatedParameter(
    "RANDOM", R.drawable.ic_dice5, targetFilter
) {
    private data class Saved(val filter: Filter, val original: Float)

    private val saved = mutableListOf<Saved>()

    override fun existsIn(): Boolean = hasArgInFilter(targetFilter, Parameters.RANDOMSEED)

    override fun save() {
        /**
         * Clearing first keeps a second save from recording each filter twice.
         */
        saved.clear()
        collectOriginals(targetFilter)
    }

    override fun restore() {
        saved.forEach { it.filter.setArg(Parameters.RANDOMSEED, it.original) }
        saved.clear()
    }

    override fun animate(t: Float) {
        // The offset grows by one every quarter second. For example, t = 1.3 gives (5.2).toInt() =
        // 5, so the seed becomes original + 5 for any t from 1.25 up to 1.5.
        saved.forEach { it.filter.setArg(Parameters.RANDOMSEED, it.original + (t * 4f).toInt()) }
    }

    override fun applyTo(filter: Filter, t: Float) {
        // A fresh instance keeps this instance's saved list untouched. The other graph's seeds
        // stay changed.
        RandomSeedAnimatedParameter(filter).run { save(); animate(t) }
    }

    private fun collectOriginals(filter: Filter) {
        for (i in 0 until filter.argCount) {
            val argName = filter.getArgName(i)
            if (argName == Parameters.RANDOMSEED) {
                val value = readFloat(filter, argName)
                // A seed that is not a constant number makes readFloat return null. Such seeds are
                // never recorded, so they are never changed.
                if (value != null) saved.add(Saved(filter, value))
            }
            // The walk goes through every argument except "source", so filters fed only through
            // "source" keep their seeds.
            if (argName != "source") {
                val argFilter = filter.getArg(argName)
                if (argFilter != null) collectOriginals(argFilter)
            }
        }
    }
}
