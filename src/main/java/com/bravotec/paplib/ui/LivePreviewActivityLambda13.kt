/*
 * Runnable passing the activity and the Long duration fixed at construction to
 * hideUIWithBlackFrameDelay.
 */
package com.bravotec.paplib.ui

class `LivePreviewActivity$hideUIWithBlackFrame$3`(
    @JvmField val activity: LivePreviewActivity,
    @JvmField val duration: Long
) : Runnable {

    override fun run() {
        LivePreviewActivity.hideUIWithBlackFrameDelay(activity, duration)
    }
}
