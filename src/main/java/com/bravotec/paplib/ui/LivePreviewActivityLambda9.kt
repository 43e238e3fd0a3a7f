/*
 * Runs createSurfaceFBOThirdStep for the captured activity and returns whatever that step returns.
 */
package com.bravotec.paplib.ui

class `LivePreviewActivity$createSurfaceFBO$3`(
    @JvmField val activity: LivePreviewActivity
) : Function0<Any?> {

    override fun invoke(): Any? {
        return LivePreviewActivity.createSurfaceFBOThirdStep(activity)
    }
}
