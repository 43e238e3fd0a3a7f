package com.bravotec.paplib.filter.structural

import java.util.Comparator

import kotlin.Pair
import kotlin.comparisons.compareValues

/**
 * Orders pairs by their numeric second value, largest first.
 */
class DelaunayTriangulateAlgoPointPickPrepareRunInlinedCompareBy1<T> : Comparator<T> {
    /**
     * Negating both keys turns ascending order into descending order. Anything other than a Pair
     * with a Number second throws ClassCastException.
     */
    override fun compare(a: T, b: T): Int = compareValues(
            -((a as Pair<*, *>).second as Number).toFloat(),
            -((b as Pair<*, *>).second as Number).toFloat())
}
