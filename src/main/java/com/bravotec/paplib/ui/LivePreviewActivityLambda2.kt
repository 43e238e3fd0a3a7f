/*
 * No-argument function that runs onAutoFocusWatchdog for the captured activity and returns its
 * result.
 */
package com.bravotec.paplib.ui

class `LivePreviewActivity$setupAutoFocusWD$2`(
    @JvmField val activity: LivePreviewActivity
) : Function0<Any?> {

    override fun invoke(): Any? {
        return LivePreviewActivity.onAutoFocusWatchdog(activity)
    }
}
