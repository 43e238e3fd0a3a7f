/*
 * Runnable that hands the held VideoRecorder to releaseRecorder on whichever thread runs it.
 */
package com.bravotec.paplib.ui

import com.bravotec.paplib.engine.video.VideoRecorder

class `LivePreviewActivity$onDestroy$2`(
    @JvmField val recorder: VideoRecorder
) : Runnable {

    override fun run() {
        LivePreviewActivity.releaseRecorder(recorder)
    }
}
