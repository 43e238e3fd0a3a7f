/*
 * Float selector for an angle held in degrees. Each value the user picks is sent to the filter
 * argument argName as a Constant, and it is shown with a degree sign. The model is updated
 * asynchronously, and the Parameters object is left untouched.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.FluidSelector
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.util.SelectorBuilder

class SelectorsUtilsMakeAngleInDegreesSelectorPhaseSel1(private val filter: Filter, private val argName: String, private val minAngle: Float, private val maxAngle: Float, private val name: String,
        size: Float, min: Float, max: Float, shortName: String?, fullName: String?) : SelectorBuilder.FloatSelector(size, min, max, shortName, fullName) {
    public override fun modifyModel(model: Model, x: Float, priority: Int) {
        // x is sent as is, in degrees. A priority of 0 maps to SELECTOR_PRIORITY_0, and every
        // other value, including negatives, maps to SELECTOR_PRIORITY_1.
        filter.setArgAsync(argName, Constant(x), if (priority == 0) FragmentMain.SELECTOR_PRIORITY_0 else FragmentMain.SELECTOR_PRIORITY_1)
    }

    override fun getValueText(value: Float): String {
        // No conversion is done here, because the value is already in degrees. For example, 45 is
        // shown as "45" formatted by FluidSelector.format, followed by "°".
        return FluidSelector.format.format(value) + "°"
    }

    override fun modifyParameters(parameters: Parameters, x: Float) {
        // Nothing.
    }
}
