/*
 * Defines the "Triangulate" effect, a Delaunay triangulation of the pre-filter output created with
 * a count of 200, and binds iteration and count to that filter.
 */
package com.bravotec.paplib.effect.style

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.structural.DelaunayTriangulate
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters

class Triangulation(model: Model) : DynamicEffectType(
    "Triangulate",
    { DelaunayTriangulate.createWithCount(model.preFilter, 200) }, Parameters.Utils.COUNT_1_10000
) {
    init {
        applySetRefAction(model, "iteration", "this")
        applySetRefAction(model, "count", "this")
    }
}
