/*
 * Runnable bundling a future, the activity, a keep-awake flag and a PreviewView; running it hands
 * all four, in that order, to setupViewKeepAwakeListener.
 */
package com.bravotec.paplib.ui

import androidx.camera.view.PreviewView
import com.google.common.util.concurrent.ListenableFuture

class `LivePreviewActivity$setupViewKeepAwake$2$1$1`(
    @JvmField val future: ListenableFuture<*>,
    @JvmField val activity: LivePreviewActivity,
    @JvmField val keepAwake: Boolean,
    @JvmField val view: PreviewView
) : Runnable {

    override fun run() {
        LivePreviewActivity.setupViewKeepAwakeListener(future, activity, keepAwake, view)
    }
}
