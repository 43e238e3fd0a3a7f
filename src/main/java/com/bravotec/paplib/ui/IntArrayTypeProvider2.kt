/*
 * Ignores its argument, null included, and returns a newly built array-of-integers type on every
 * evaluation.
 */
package com.bravotec.paplib.ui

import com.bravotec.paplib.filter.type.Array
import com.bravotec.paplib.filter.type.Integer
import com.bravotec.paplib.filter.type.Type
import com.bravotec.util.TypedFunction1

object IntArrayTypeProvider2 : TypedFunction1<Any, Type> {
  override fun eval(o: Any?): Type {
    return Array(Integer())
  }
}
