/*
 * No-argument function returning processMediaProjectionResultFollowUp's result for the captured
 * activity when invoked.
 */
package com.bravotec.paplib.ui

class `LivePreviewActivity$processMediaProjectionPermissionResult$1$2`(
    @JvmField val activity: LivePreviewActivity
) : Function0<Any?> {

    override fun invoke(): Any? {
        return LivePreviewActivity.processMediaProjectionResultFollowUp(activity)
    }
}
