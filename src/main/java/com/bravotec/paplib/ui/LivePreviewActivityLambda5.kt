/*
 * No-argument function that calls onWhiteBalanceWatchdog for the captured activity, returning its
 * value.
 */
package com.bravotec.paplib.ui

class `LivePreviewActivity$setupWhiteBalanceWD$1`(
    @JvmField val activity: LivePreviewActivity
) : Function0<Any?> {

    override fun invoke(): Any? {
        return LivePreviewActivity.onWhiteBalanceWatchdog(activity)
    }
}
