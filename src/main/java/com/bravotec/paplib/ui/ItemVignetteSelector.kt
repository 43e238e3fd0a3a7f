/*
 * Writes the item picked on a vignette selector into a named filter argument asynchronously. A
 * ValueForSelector item first runs its onModify hook on the fragment and is then replaced by its
 * wrapped value.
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

internal class ItemVignetteSelector(private val fragment: FragmentMain, private val filter: Filter, private val argName: String, private val typer: TypedFunction1<in Any, *>?, private val itemSet: ArrayList<*>, itemList: ArrayList<*>) : SelectorBuilder.SimpleVignetteSelector(itemList) {
    override fun modifyModel(model: Model, o: Any?, priority: Int) {
        // A null selection returns early and leaves the filter unchanged.
        var o = o ?: return
        if (o is ValueForSelector) {
            val vvs = o as ValueForSelector
            vvs.onModify(fragment)
            o = vvs.value
        }
        // If typer is set, it derives the Constant's Type from the unwrapped value; otherwise the
        // Type is null. Priority 0 maps to SELECTOR_PRIORITY_0, and any other priority maps to
        // SELECTOR_PRIORITY_1.
        filter.setArgAsync(argName, Constant(o, typer?.eval(o) as Type?), if (priority == 0) FragmentMain.SELECTOR_PRIORITY_0 else FragmentMain.SELECTOR_PRIORITY_1)
    }

    override fun modifyParameters(parameters: Parameters, o: Any) {}
}
