/*
 * Forwards each nullable Boolean it receives, with the held activity, to onAutoHideLockChanged.
 */
package com.bravotec.paplib.ui

class `LivePreviewActivity$setupAutoHideLock$1$1`(
    @JvmField val activity: LivePreviewActivity
) : Function1<Boolean?, Any?> {

    override fun invoke(value: Boolean?): Any? {
        return LivePreviewActivity.onAutoHideLockChanged(activity, value)
    }
}
