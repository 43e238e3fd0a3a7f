/*
 * Builds a new one-element list on each call, holding the model's pre-filter under the name
 * "self".
 */
package com.bravotec.paplib.ui

import com.bravotec.paplib.filter.NamedFilter
import com.bravotec.paplib.model.Model
import com.bravotec.util.TypedFunction0

import java.util.ArrayList

class CurrentSourceExtraFilters(private val model: Model) : TypedFunction0<ArrayList<NamedFilter>> {
    override fun eval(): ArrayList<NamedFilter> {
        val list = ArrayList<NamedFilter>()
        // preFilter is read at each eval, not when the object is constructed.
        list.add(NamedFilter("self", model.preFilter))
        return list
    }
}
