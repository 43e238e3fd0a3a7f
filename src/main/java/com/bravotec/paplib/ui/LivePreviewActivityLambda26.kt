/*
 * No-argument function that runs processMediaProjectionResultAction for the captured activity,
 * returning its result.
 */
package com.bravotec.paplib.ui

class `LivePreviewActivity$processMediaProjectionPermissionResult$1$1`(
    @JvmField val activity: LivePreviewActivity
) : Function0<Any?> {

    override fun invoke(): Any? {
        return LivePreviewActivity.processMediaProjectionResultAction(activity)
    }
}
