/*
 * Supplies on each evaluation a new list holding one filter named "self", which wraps the model's
 * pre-filter as read at that moment.
 */
package com.bravotec.paplib.ui

import com.bravotec.paplib.filter.NamedFilter
import com.bravotec.paplib.model.Model
import com.bravotec.util.TypedFunction0

class CurrentSourceFilters(private val model: Model) : TypedFunction0<java.util.ArrayList<NamedFilter>> {
  override fun eval(): java.util.ArrayList<NamedFilter> {
    val result = java.util.ArrayList<NamedFilter>()
    result.add(NamedFilter("self", model.preFilter))
    return result
  }
}
