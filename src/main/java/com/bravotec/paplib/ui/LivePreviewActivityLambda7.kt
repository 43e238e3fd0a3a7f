/*
 * Runs createSurfaceFBOFirstStep for the captured activity and returns whatever that step returns.
 */
package com.bravotec.paplib.ui

class `LivePreviewActivity$createSurfaceFBO$1`(
    @JvmField val activity: LivePreviewActivity
) : Function0<Any?> {

    override fun invoke(): Any? {
        return LivePreviewActivity.createSurfaceFBOFirstStep(activity)
    }
}
