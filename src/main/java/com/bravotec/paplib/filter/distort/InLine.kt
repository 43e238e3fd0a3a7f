/*
 * Lays 500 points along a line, spreading outward from the origin, with random jitter that grows
 * with variability.
 */
package com.bravotec.paplib.filter.distort

import android.graphics.PointF

class InLine : Distribution() {

    override fun getCount(): Int {
        return 500
    }

    override fun getPos(i: Int, variability: Float): PointF {
        // Reseeding the shared VoronoiGL.rnd from i makes each point's jitter repeat for the same
        // index and variability.
        VoronoiGL.rnd.setSeed(Math.round(Math.sin(i.toDouble() * 454454.3) * 100000000))
        // Base x alternates sides: i = 0, 1, 2, 3, 4 give 0, −1, 1, −2, 2.
        var x = ((i + 1) / 2) * if (i % 2 == 0) 1f else -1f
        val s = 1f * variability
        x += (VoronoiGL.rnd.nextFloat() - 0.5f) * s
        val nextFloat = VoronoiGL.rnd.nextFloat()
        var y: Float
        // y stays 0 below variability 50; above that, variability 80 for example spreads y over
        // ±15.
        if (variability < 50) y = 0f else {
            y = (nextFloat - 0.5f) * (variability - 50) * 1f
        }
        return PointF(x, y)
    }
}
