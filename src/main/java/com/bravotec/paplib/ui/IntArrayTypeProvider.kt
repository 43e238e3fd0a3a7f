/*
 * Reports an array-of-integers type for any argument, including null, and builds a new type object
 * on each call.
 */
package com.bravotec.paplib.ui

import com.bravotec.paplib.filter.type.Array
import com.bravotec.paplib.filter.type.Integer
import com.bravotec.paplib.filter.type.Type
import com.bravotec.util.TypedFunction1

object IntArrayTypeProvider : TypedFunction1<Any, Type> {
  override fun eval(o: Any?): Type {
    return Array(Integer())
  }
}
