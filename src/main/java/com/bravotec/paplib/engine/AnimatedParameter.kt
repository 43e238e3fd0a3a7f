package com.bravotec.paplib.engine

import com.bravotec.paplib.filter.Filter

/**
 * Describes a parameter within a Model's filter graph that can be animated.
 *
 * Each implementation knows how to detect whether the parameter exists
 * in the filter graph, and how to save/animate/restore its values at
 * render time via direct filter manipulation.
 */
abstract class AnimatedParameter(
    val label: String,
    val iconResId: Int,
    val targetFilter: Filter
) {
    /** Returns true if the filter graph contains this parameter. */
    abstract fun existsIn(): Boolean

    /** Saves original values before animation begins. */
    abstract fun save()

    /** Animates the parameter at time [t] (seconds elapsed). */
    abstract fun animate(t: Float)

    /** Restores original values after animation stops. */
    abstract fun restore()

    /** Sets this parameter in [filter]'s graph to its animated value at time [t]. */
    abstract fun applyTo(filter: Filter, t: Float)
}
