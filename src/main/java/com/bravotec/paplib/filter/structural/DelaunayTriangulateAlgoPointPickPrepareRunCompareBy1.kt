/*
 * Sorts Pair elements by descending numeric second value, so (a, 5) comes before (b, 2).
 */
package com.bravotec.paplib.filter.structural

import java.util.Comparator

import kotlin.Pair

internal class DelaunayTriangulateAlgoPointPickPrepareRunCompareBy1<T> : Comparator<T> {
  override fun compare(a: T, b: T): Int = compareValues(-(a as Pair<*, Number>).second.toFloat(), -(b as Pair<*, Number>).second.toFloat())
}
