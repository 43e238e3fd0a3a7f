/*
 * General helpers. One converts an ASCII digit to its value. One finds the maximum element and
 * returns it with its key. Two wrappers run a block, pass the elapsed time to a callback and then
 * return the block's result. A fixed nested loop logs its sum and duration.
 */
package com.bravotec.util

/**
 * Only '0'..'9' are accepted, e.g. '7' gives 7. Any other char, including non-ASCII digits, throws
 * NumberFormatException.
 */
fun Char.getNumericValue() : Int {
        if (this in '0'..'9') {
            return this - '0'
        }
        throw NumberFormatException()
    }


/**
 * Returns null for an empty iterable and calls the selector once per element. Ties keep the
 * earliest element, since only a strictly greater value replaces the current maximum.
 */
inline fun <T, R : Comparable<R>> Iterable<T>.maxByWithValue(selector: (T) -> R): Pair<T, R>? {
    val iterator = iterator()
    if (!iterator.hasNext()) return null
    var maxElem = iterator.next()
    var maxValue = selector(maxElem)
    if (!iterator.hasNext()) return Pair(maxElem, maxValue)
    do {
        val e = iterator.next()
        val v = selector(e)
        if (maxValue < v) {
            maxElem = e
            maxValue = v
        }
    } while (iterator.hasNext())
    return Pair(maxElem, maxValue)
}

fun runTimingTest() {
    val start = System.nanoTime()

    var sum = 0.0
    // Both ranges are inclusive, so the body runs 1701 × 1701 times.
    for(a in 0..(85 * 20)) {
        for(b in 0..(85 * 20)) {
            val lim = 85 * 20
            val p0 = lim/2.0 + (a - lim/2.0)/(lim/2) * (lim/2)
            val p1 = lim/2.0 + (b - lim/2.0)/(lim/2) * (lim/2)

            val x0 = MathUtils.clamp(p0, 0.0, lim - 1.0)
            val x1 = MathUtils.clamp(p1, 0.0, lim - 1.0)

            sum += x0 + x1
        }
    }

    Log.d("TEST", "sum=$sum")

    val end = System.nanoTime()
    Log.d("TEST", "Loop in ${(end - start) * 1e-6} ms")
}


/**
 * Nanoseconds are scaled by 1e-6, so 2,500,000 ns reports 2.5 ms. The callback runs before the
 * result is returned.
 */
inline fun <T> withTimeInMs(blockToTime: () -> T, withTime: (Double) -> Unit): T {
    val start = System.nanoTime()
    val ret = blockToTime()
    withTime((System.nanoTime() - start) * 1e-6)
    return ret
}


inline fun <T> withTimeInNs(blockToTime: () -> T, withTime: (Long) -> Unit): T {
    val start = System.nanoTime()
    val ret = blockToTime()
    withTime(System.nanoTime() - start)
    return ret
}
