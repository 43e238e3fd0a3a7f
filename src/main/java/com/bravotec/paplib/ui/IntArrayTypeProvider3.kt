/*
 * Gives the same answer whatever it is passed: a freshly constructed array type whose elements are
 * integers.
 */
package com.bravotec.paplib.ui

import com.bravotec.paplib.filter.type.Array
import com.bravotec.paplib.filter.type.Integer
import com.bravotec.paplib.filter.type.Type
import com.bravotec.util.TypedFunction1

object IntArrayTypeProvider3 : TypedFunction1<Any, Type> {
  override fun eval(o: Any?): Type {
    return Array(Integer())
  }
}
