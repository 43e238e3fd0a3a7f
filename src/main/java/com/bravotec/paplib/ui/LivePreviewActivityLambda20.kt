/*
 * Camera image analyzer: each frame's ImageProxy goes to analyzeFrame together with the activity
 * and the includeFaceDetectAndOverlays flag chosen at construction.
 */
package com.bravotec.paplib.ui

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

class `LivePreviewActivity$setupOpenCV$2$1`(
    @JvmField val activity: LivePreviewActivity,
    @JvmField val includeFaceDetectAndOverlays: Boolean
) : ImageAnalysis.Analyzer {

    override fun analyze(image: ImageProxy) {
        LivePreviewActivity.analyzeFrame(activity, includeFaceDetectAndOverlays, image)
    }
}
