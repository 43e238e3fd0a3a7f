/*
 * Runnable that calls hideUIWithBlackFrameValue with the activity and the Float captured at
 * construction.
 */
package com.bravotec.paplib.ui

class `LivePreviewActivity$hideUIWithBlackFrame$2`(
    @JvmField val activity: LivePreviewActivity,
    @JvmField val value: Float
) : Runnable {

    override fun run() {
        LivePreviewActivity.hideUIWithBlackFrameValue(activity, value)
    }
}
