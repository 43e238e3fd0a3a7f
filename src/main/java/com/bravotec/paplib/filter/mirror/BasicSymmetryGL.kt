/*
 * Extension returning the inverse matrix's nine row-major values, not this matrix's own values.
 */
package com.bravotec.paplib.filter.mirror

import android.graphics.Matrix

fun Matrix.array() : FloatArray {
    val inverseMatrix = Matrix()
    // A non-invertible matrix leaves inverseMatrix as the identity.
    this.invert(inverseMatrix)

    val values = FloatArray(9)
    inverseMatrix.getValues(values)
    return values
}
