/*
 * No-argument function that calls onDefeatWatchdog for the captured activity.
 */
package com.bravotec.paplib.ui

class `LivePreviewActivity$setupDefeatWD$1`(
    @JvmField val activity: LivePreviewActivity
) : Function0<Any?> {

    override fun invoke(): Any? {
        return LivePreviewActivity.onDefeatWatchdog(activity)
    }
}
