/*
 * Lays 400 points on a 20-by-20 hexagonal lattice centered near the origin.
 */
package com.bravotec.paplib.filter.distort

import android.graphics.PointF
import kotlin.math.sqrt

class Hex : Distribution() {

    override fun getCount(): Int {
        return 400
    }

    override fun getPos(i: Int): PointF {
        val sqrt = Math.round(sqrt(count.toDouble())).toInt()
        var x: Double = (i % sqrt) - sqrt * 0.5
        val y: Double = sqrt(3.0) / 2 * ((i / sqrt) - sqrt * 0.5)
        // Rows alternate between a -0.25 and a +0.25 shift. For example, i = 21 is column 1, row
        // 1, so x = 1 − 10 + 0.25 = −8.75.
        x += if (i / sqrt % 2 == 0) -0.25 else 0.25
        return PointF(x.toFloat(), y.toFloat())
    }

}
