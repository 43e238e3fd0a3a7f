/*
 * Turns VideoRecorder events into LivePreviewActivity state, and each handler writes that state
 * only inside runOnUiThread. A stopped recording is saved to the gallery on cameraExecutor before
 * the state returns to READY with the new savedVideoUri. Progress events also enforce the length
 * limit by calling stopRecording.
 */
package com.bravotec.paplib.ui

import android.widget.Toast
import com.bravotec.paplib.engine.video.VideoRecorder
import com.bravotec.paplib.engine.video.saveVideoToGallery
import java.io.File

/** Video recorder callback — dispatches recording lifecycle events to the activity's UI thread. */
class LivePreviewRecorderCallback(
    private val activity: LivePreviewActivity,
) : VideoRecorder.RecorderCallback {

    override fun onRecordingStarted() {
        activity.runOnUiThread {
            activity.recordingState = LivePreviewActivity.RecordingState.RECORDING
        }
    }

    override fun onRecordingStopped(file: File) {
        // The gallery save runs on cameraExecutor, so the UI thread is not blocked; the recording
        // state keeps its previous value until the save finishes.
        activity.cameraExecutor.execute {
            val uri = saveVideoToGallery(activity, file, activity.saveVideoDir)
            activity.runOnUiThread {
                activity.recordingState = LivePreviewActivity.RecordingState.READY
                activity.recordingDurationMs = 0
                activity.savedVideoUri = uri
            }
        }
    }

    override fun onRecordingProgress(durationMs: Long, frameCount: Int) {
        activity.runOnUiThread {
            activity.recordingDurationMs = durationMs
            // Uses >=, so a tick exactly at the limit stops recording; with a 30000 ms limit, a
            // tick at 30000 calls stopRecording.
            if (durationMs >= activity.maxRecordingDurationMs) {
                activity.stopRecording()
            }
        }
    }

    /**
     * The error path resets the state and duration like a stop, but it leaves savedVideoUri
     * unchanged.
     */
    override fun onRecordingError(error: Exception) {
        activity.runOnUiThread {
            activity.recordingState = LivePreviewActivity.RecordingState.READY
            activity.recordingDurationMs = 0
            Toast.makeText(
                activity,
                "Recording failed: ${error.message}",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
