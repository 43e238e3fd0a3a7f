/*
 * Passes each nullable Boolean it receives, with the captured activity, to
 * onAutoFocusWatchdogResult and returns the result.
 */
package com.bravotec.paplib.ui

class `LivePreviewActivity$setupAutoFocusWD$5`(
    @JvmField val activity: LivePreviewActivity
) : Function1<Boolean?, Any?> {

    override fun invoke(value: Boolean?): Any? {
        return LivePreviewActivity.onAutoFocusWatchdogResult(activity, value)
    }
}
