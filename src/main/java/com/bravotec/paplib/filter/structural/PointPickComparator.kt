package com.bravotec.paplib.filter.structural

import kotlin.comparisons.compareValues

// orders pairs by their second value, highest first
internal class PointPickComparator<T> : Comparator<T> {
    /**
     * Both arguments must be Pairs whose second is a Number, or the cast throws
     * ClassCastException.
     */
    override fun compare(left: T, right: T): Int {
        return compareValues(
                -((left as Pair<*, *>).second as Number).toFloat(),
                -((right as Pair<*, *>).second as Number).toFloat())
    }
}
