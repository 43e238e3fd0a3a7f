/*
 * Binds a vignette selector to one named filter argument. An item that is a ValueForSelector first
 * runs its onModify hook with the fragment, and then its wrapped value is used. Any other item is
 * used as is. The value is sent asynchronously in a Constant, together with a type from the
 * optional typer.
 */
package com.bravotec.paplib.ui

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.type.Type
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.util.SelectorBuilder
import com.bravotec.paplib.ui.util.ValueForSelector
import com.bravotec.util.TypedFunction1

class FilterItemSelector(
        private val fragment: FragmentMain,
        private val filter: Filter,
        private val argName: String,
        private val typer: TypedFunction1<in Any, Type>?,
        private val itemSet: ArrayList<out Any>,
        items: ArrayList<out Any>) : SelectorBuilder.SimpleVignetteSelector(items) {

    override fun modifyModel(model: Model, item: Any?, priority: Int) {
        // A null item is ignored and leaves the filter argument as it was.
        if (item != null) {
            val value = if (item is ValueForSelector) {
                // onModify is called before value is read, so the hook's effect on the fragment
                // comes ahead of the argument change.
                item.onModify(fragment)
                item.value
            } else {
                item
            }
            // Without a typer the Constant gets a null type. Priority 0 selects
            // SELECTOR_PRIORITY_0, and anything else selects SELECTOR_PRIORITY_1.
            filter.setArgAsync(argName, Constant(value, typer?.eval(value)), if (priority == 0) FragmentMain.SELECTOR_PRIORITY_0 else FragmentMain.SELECTOR_PRIORITY_1)
        }
    }

    override fun modifyParameters(parameters: Parameters, item: Any) {
    }
}
