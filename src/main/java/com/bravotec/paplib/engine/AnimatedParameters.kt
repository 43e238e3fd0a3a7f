package com.bravotec.paplib.engine

import com.bravotec.paplib.R
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.ui.Parameters
import kotlin.math.floor
import kotlin.math.sin

/**
 * The parameters of [filter]'s graph that the live preview can animate: the move/scale transform,
 * the random seed, and each float parameter the applied effect exposes ([exposedParams]).
 */
fun detectAnimatedParameters(filter: Filter, exposedParams: List<String>?): List<AnimatedParameter> {
    val found = mutableListOf<AnimatedParameter>()
    val transform = TransformAnimatedParameter(filter)
    if (transform.existsIn()) found.add(transform)
    val seed = RandomSeedAnimatedParameter(filter)
    if (seed.existsIn()) found.add(seed)
    exposedParams?.forEachIndexed { i, name ->
        if (name == Parameters.RANDOMSEED || name.startsWith("model_")) return@forEachIndexed
        val p = FloatAnimatedParameter(name, 0.25f, i % 4, name.uppercase(), R.drawable.ic_intensity, filter)
        if (p.existsIn() && found.none { it.label == p.label }) found.add(p)
    }
    return found
}

/** True when [filter] or a filter below it (not through "source") has the argument [name]. */
fun hasArgInFilter(filter: Filter, name: String): Boolean {
    for (i in 0 until filter.argCount) {
        val argName = filter.getArgName(i)
        if (argName == name) return true
        if (argName != "source") {
            val arg = filter.getArg(argName)
            if (arg != null && hasArgInFilter(arg, name)) return true
        }
    }
    return false
}

/** The float value of a constant argument, or null when it is no constant number. */
fun readFloat(filter: Filter, name: String): Float? =
    Filter.getConstantValue(Number::class.java, filter, name, null)?.toFloat()

/**
 * Smooth noise in -1..1: values at whole times are pseudo-random per [channel], blended with a
 * cosine ease in between, so the animation wanders without jumps.
 */
fun smoothNoise(t: Float, channel: Int): Float {
    val i = floor(t)
    val f = t - i
    val a = hashNoise(i.toInt(), channel)
    val b = hashNoise(i.toInt() + 1, channel)
    val k = (1f - kotlin.math.cos(f * Math.PI.toFloat())) / 2f
    return a + (b - a) * k
}

private fun hashNoise(n: Int, channel: Int): Float {
    val x = sin(n * 12.9898f + channel * 78.233f) * 43758.547f
    return (x - floor(x)) * 2f - 1f
}
