/*
 * Float selector whose values are angles in radians. The raw radian value is sent to the filter
 * argument argName, while the label converts it to degrees. Model updates are asynchronous, and
 * Parameters are not changed.
 */
package com.bravotec.paplib.ui

import com.bravotec.gui.FluidSelector
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.util.SelectorBuilder
import kotlin.math.PI

class SelectorsUtilsMakeAngleInRadiansSelectorPhaseSel1(private val filter: Filter, private val argName: String, private val minAngle: Float, private val maxAngle: Float, private val name: String,
        size: Float, min: Float, max: Float, shortName: String?, fullName: String?) : SelectorBuilder.FloatSelector(size, min, max, shortName, fullName) {
    public override fun modifyModel(model: Model, x: Float, priority: Int) {
        // The filter receives x in radians. A priority of 0 selects SELECTOR_PRIORITY_0, and any
        // other priority selects SELECTOR_PRIORITY_1.
        filter.setArgAsync(argName, Constant(x), if (priority == 0) FragmentMain.SELECTOR_PRIORITY_0 else FragmentMain.SELECTOR_PRIORITY_1)
    }

    override fun getValueText(value: Float): String {
        // The conversion applies to the label only. For example, a value of PI/2 gives
        // (PI/2)*180/PI = 90, shown as 90 followed by "°". Dividing by the Double PI makes the
        // formatted value a Double.
        return FluidSelector.format.format(value * 180 / PI) + "°"
    }

    override fun modifyParameters(parameters: Parameters, x: Float) {
        // Nothing.
    }
}
