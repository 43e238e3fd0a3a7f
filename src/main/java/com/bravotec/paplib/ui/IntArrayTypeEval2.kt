/*
 * Returns an array-of-integer type for every input, including null, without reading the argument.
 */
package com.bravotec.paplib.ui

import com.bravotec.paplib.filter.type.Array
import com.bravotec.paplib.filter.type.Integer
import com.bravotec.paplib.filter.type.Type
import com.bravotec.util.TypedFunction1

object IntArrayTypeEval2 : TypedFunction1<Any, Type> {
    /**
     * Each call constructs a fresh Array rather than sharing one instance.
     */
    override fun eval(value: Any?): Array {
        return Array(Integer())
    }
}
