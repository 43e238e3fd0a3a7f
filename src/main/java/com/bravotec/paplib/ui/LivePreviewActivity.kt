/*
 * Shows a full-screen camera feed that can run live through a model's effect, and either returns
 * one still frame to the caller or records the effected frames as a video. CameraX hands each
 * frame to processImageProxy on the single camera thread. That method turns the frame into an
 * upright Bitmap, passes it through LivePreviewProcessor and publishes the result as Compose
 * state, drawn over the hidden preview. The model and the calling activity must be placed in the
 * companion fields before launch. Video mode unlocks only after 20 effected frames measure at
 * least 5 frames per second, and the effect switches itself off when frames get too slow.
 */
package com.bravotec.paplib.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Cameraswitch
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.bravotec.paplib.engine.AnimatedParameter
import com.bravotec.paplib.engine.LivePreviewProcessor
import com.bravotec.paplib.engine.video.saveVideoToGallery
import com.bravotec.paplib.engine.video.VideoRecorder
import com.bravotec.paplib.model.Model
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.collections.ArrayDeque

/**
 * Its inputs arrive through the companion's static fields rather than intent extras. Its output is
 * a result intent carrying EXTRA_IMAGE_PATH and EXTRA_FILTER_ACTIVE, set only when a photo is
 * captured.
 */
class LivePreviewActivity : ComponentActivity() {

    /**
     * A single thread created in onCreate. It runs the frame analyzer, recorder stops, gallery
     * saves, photo compression and the final release, so these never overlap one another or a
     * frame in progress.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Reassigned on every successful provider lookup in bindCamera.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Built in onCreate from pendingModel and released on the camera thread in onDestroy; it is
     * called from both the main thread (setActiveParameter) and the camera thread (processFrame).
     */
    private var processor: LivePreviewProcessor? = null
    /**
     * The parameters offered by the processor; cycleAnimationParam walks them after a leading null
     * entry that means "off".
     */
    private var availableParameters: List<AnimatedParameter> = emptyList()
    /**
     * Photo and video keep separate choices, so switching mode restores each mode's own parameter.
     * Photo starts off (null) and video starts at the first available parameter.
     */
    private var photoActiveParameter: AnimatedParameter? by mutableStateOf(null)
    private var videoActiveParameter: AnimatedParameter? by mutableStateOf(null)
    /**
     * Opened by a long press on the animation button and closed by any menu choice or dismissal.
     */
    private var showAnimMenu by mutableStateOf(false)
    /**
     * The latest non-null processor output, written on the camera thread. It drives the overlay
     * image and fixes the video size when a recording starts.
     */
    private var processedBitmap: Bitmap? by mutableStateOf(null)
    /**
     * Copied from the processor once in onCreate. When false, the effect switch is disabled and
     * the effect starts off.
     */
    private var hasFilter = false
    /**
     * Set by the switch on the main thread, and cleared on the camera thread when the adaptive
     * check finds the effect too slow.
     */
    private var filterEnabled by mutableStateOf(true)
    /**
     * Read on the camera thread for every frame. UNFILTERED skips the processor entirely, while
     * ADAPTIVE runs it and watches its timing.
     */
    private var filterMode: FilterMode = FilterMode.ADAPTIVE
    /**
     * The key of CameraPreview's effect, so flipping it rebinds the camera with the other lens.
     */
    private var useFrontCamera by mutableStateOf(false)
    /**
     * Set only after bindToLifecycle succeeds, to the lens that was actually bound.
     */
    private var boundCameraFront: Boolean? = null
    /**
     * This field is written on the camera thread, where captureFrame also reads it.
     */
    @Volatile private var latestRawBitmap: Bitmap? = null

    /**
     * Refreshed about once per second by the analyzer.
     */
    private var fpsText by mutableStateOf("")
    private var cameraPermissionGranted by mutableStateOf(false)
    private var captureMode by mutableStateOf(CaptureMode.PHOTO)
    private var recordingState by mutableStateOf(RecordingState.IDLE)
    private var videoRecorder: VideoRecorder? = null
    /**
     * False until calibration finishes. It gates the photo/video toggle and therefore video mode.
     */
    private var isVideoCapable by mutableStateOf(false)
    /**
     * Calibrated frame rate, clamped to 1..30, handed to VideoRecorder as the recording frame
     * rate.
     */
    private var estimatedFps by mutableStateOf(0)
    /**
     * Updated from the recorder's progress callback and reset to 0 after a save or an error.
     */
    private var recordingDurationMs by mutableStateOf(0L)
    private var isMuted by mutableStateOf(false)
    /**
     * Remembers that a recording was asked for while the audio permission dialog is open, so the
     * permission callback knows to start it.
     */
    private var pendingRecordingStart = false
    /**
     * Volatile because bindCamera sets it on the main thread while the analyzer reads and clears
     * it on the camera thread.
     */
    @Volatile private var isCalibrating = false
    /**
     * Processing times in ms of the filtered frames since the last bind; 20 of them end
     * calibration.
     */
    private val calibrationFrameTimes = mutableListOf<Long>()
    /**
     * Default gallery folder, replaced in onCreate when the caller is a PapActivity with an app.
     */
    private var saveVideoDir = "lab"
    /**
     * Default 10 s, replaced in onCreate by the model's setting converted to ms.
     */
    private var maxRecordingDurationMs = 10000L

    private enum class FilterMode { FILTERED, ADAPTIVE, UNFILTERED }

    /**
     * Sliding window holding the processing times of the last WINDOW_SIZE frames, used only in
     * ADAPTIVE mode. The switch clears it on re-enable so old slow timings cannot trip the check
     * at once.
     */
    private val frameTimes = ArrayDeque<Long>(10)
    /**
     * Frames counted since lastFpsTime; both are reset whenever at least 1000 ms have passed.
     */
    private var fpsFrameCount = 0
    private var lastFpsTime = System.currentTimeMillis()

    /**
     * Adaptive limits: the effect is dropped when one frame takes over 700 ms, or when a full
     * window of 10 frames averages over 200 ms (slower than 5 frames per second).
     */
    private val WINDOW_SIZE = 10
    private val AVG_THRESHOLD_MS = 200L
    private val SINGLE_THRESHOLD_MS = 700L

    /**
     * IDLE in photo mode, READY in video mode while waiting to start, RECORDING once the recorder
     * reports it started, and STOPPING from the stop request until the save or error callback.
     */
    private enum class RecordingState { IDLE, READY, RECORDING, STOPPING }
    private enum class CaptureMode { PHOTO, VIDEO }

    companion object {
        const val EXTRA_IMAGE_PATH = "extra_image_path"
        const val EXTRA_FILTER_ACTIVE = "extra_filter_active"
        const val REQUEST_CODE = 112
        private const val TAG = "LivePreviewActivity"

        /**
         * Must be set before the activity starts, or onCreate finishes at once. Both fields are
         * cleared in onDestroy, so each launch needs them set again.
         */
        @JvmStatic @Volatile var pendingModel: Model? = null
        @JvmStatic @Volatile var pendingActivity: Activity? = null
    }

    /**
     * Registered as a property initializer so it exists before the activity reaches STARTED, which
     * the Activity Result API requires.
     */
    private val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            // Compose state, so setContent recomposes and shows the screen once this turns true.
            cameraPermissionGranted = true
        } else {
            // Without the camera the screen has nothing to show, so a denial closes it.
            Toast.makeText(this, "Camera permission required", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Recording starts only if the permission is granted and a start was pending. A denial just
     * drops the request and leaves video mode in READY.
     */
    private val audioPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted && pendingRecordingStart) {
            pendingRecordingStart = false
            doStartRecording()
        } else {
            pendingRecordingStart = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableFullscreen()

        // Read once; with no model there is nothing to process, so the activity ends before any
        // camera or UI setup.
        val model = pendingModel
        if (model == null) {
            finish()
            return
        }

        val activity = pendingActivity
        // The activity may be null here; it is handed to the processor as it is.
        processor = LivePreviewProcessor(model, activity)
        hasFilter = processor?.hasFilter ?: false
        availableParameters = processor?.availableParameters ?: emptyList()
        // The processor starts in photo mode, so it gets the photo choice (null) even though video
        // mode has its own default ready.
        videoActiveParameter = availableParameters.firstOrNull()
        photoActiveParameter = null
        processor?.setActiveParameter(null)
        // With no filter, the analyzer never calls the processor. Calibration runs only in the
        // filtered path, so it never completes and video mode stays unavailable.
        if (!hasFilter) {
            filterEnabled = false
            filterMode = FilterMode.UNFILTERED
        }

        // Created before setContent, because composing CameraPreview binds an analyzer that runs
        // on this executor.
        cameraExecutor = Executors.newSingleThreadExecutor()

        // Only a PapActivity caller with a non-null app overrides the gallery folder.
        val papActivity = activity as? PapActivity
        papActivity?.app?.let { app ->
            saveVideoDir = app.saveVideoDir
        }
        val videoDuration = model.settings.videoMaxDurationInS
        // For example, a setting of 15 s gives 15000 ms, which both ends the recording and scales
        // the progress bar.
        maxRecordingDurationMs = videoDuration * 1000L

        isCalibrating = true

        // If the permission is already held, the screen composes at once; otherwise it appears
        // only after the launcher callback grants it.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            cameraPermissionGranted = true
        } else {
            cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
        }

        setContent {
            if (cameraPermissionGranted) {
                LivePreviewScreen()
            }
        }
    }

    /**
     * Only a RECORDING recorder is stopped here. In STOPPING the recorder was already handed to
     * the camera executor by stopRecording and will be stopped there.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (recordingState == RecordingState.RECORDING) {
            videoRecorder?.stop()
            videoRecorder = null
        }
        // The processor and the last frame are released on the camera thread, after the frame it
        // may still be processing. shutdown() still runs tasks already queued, such as a pending
        // recorder stop or gallery save, but accepts no new ones.
        cameraExecutor.execute {
            processor?.release()
            latestRawBitmap?.recycle()
            latestRawBitmap = null
        }
        cameraExecutor.shutdown()
        // Cleared so a later launch that does not set them again finishes instead of reusing stale
        // objects.
        pendingModel = null
        pendingActivity = null
    }

    /**
     * Content is drawn edge to edge with the system bars hidden; a swipe shows them for a moment.
     * The bars of the screen pad only for the display cutout.
     */
    private fun enableFullscreen() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    /**
     * A request for video is ignored until calibration has marked the device capable. Leaving
     * video mode stops a recording first. Each branch reapplies that mode's stored parameter to
     * the processor.
     */
    private fun onModeChanged(newMode: Boolean) {
        if (newMode && isVideoCapable) {
            captureMode = CaptureMode.VIDEO
            recordingState = RecordingState.READY
            processor?.setActiveParameter(videoActiveParameter)
        } else if (!newMode) {
            if (recordingState == RecordingState.RECORDING) {
                stopRecording()
            }
            captureMode = CaptureMode.PHOTO
            recordingState = RecordingState.IDLE
            processor?.setActiveParameter(photoActiveParameter)
        }
    }

    /**
     * The cycle is off followed by each parameter. Identity lookup finds the current entry and
     * moves one step, wrapping around. With parameters [A, B] the list is [null, A, B]: A at index
     * 1 goes to B, and B at index 2 goes to (2+1)%3 = 0, off. An active value not in the list
     * gives index -1, which becomes 0 (off).
     */
    private fun cycleAnimationParam() {
        val modes = listOf<AnimatedParameter?>(null) + availableParameters
        val active = if (captureMode == CaptureMode.VIDEO) videoActiveParameter else photoActiveParameter
        val currentIndex = modes.indexOfFirst { it === active }
        val nextIndex = (currentIndex + 1) % modes.size
        val newActive = modes[nextIndex]
        if (captureMode == CaptureMode.VIDEO) {
            videoActiveParameter = newActive
        } else {
            photoActiveParameter = newActive
        }
        processor?.setActiveParameter(newActive)
    }

    /**
     * Used by the dropdown. It stores the choice for the current mode only and applies it to the
     * processor at once.
     */
    private fun selectAnimationParam(param: AnimatedParameter?) {
        if (captureMode == CaptureMode.VIDEO) {
            videoActiveParameter = param
        } else {
            photoActiveParameter = param
        }
        processor?.setActiveParameter(param)
    }

    private fun hasAudioPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
    }

    /**
     * Starts only from READY. The audio permission is needed only when not muted; if it is
     * missing, the start is deferred to the permission callback.
     */
    private fun startRecording() {
        if (recordingState != RecordingState.READY) return
        if (!isMuted && !hasAudioPermission()) {
            pendingRecordingStart = true
            audioPermissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO)
            return
        }
        doStartRecording()
    }

    /**
     * The file goes in the app's own Movies folder with a timestamped name. Without a processed
     * frame yet, the method returns and nothing is recorded.
     */
    private fun doStartRecording() {
        val outputFile = File(
            getExternalFilesDir(Environment.DIRECTORY_MOVIES),
            "pap_live_${System.currentTimeMillis()}.mp4"
        )

        val frame = processedBitmap ?: return
        // Integer halving then doubling rounds each side down to an even number, e.g. a 721x1281
        // frame records at 720x1280.
        val width = (frame.width / 2) * 2
        val height = (frame.height / 2) * 2

        // The frame rate is the calibrated estimate, and audio is recorded unless muted.
        val recorder = VideoRecorder(outputFile, width, height, estimatedFps, !isMuted)

        // Each callback applies its state change on the main thread through runOnUiThread.
        recorder.setCallback(object : VideoRecorder.RecorderCallback {
            override fun onRecordingStarted() {
                runOnUiThread {
                    // State moves to RECORDING only on this confirmation; until then it stays
                    // READY.
                    recordingState = RecordingState.RECORDING
                }
            }

            override fun onRecordingProgress(durationMs: Long, frameCount: Int) {
                runOnUiThread {
                    recordingDurationMs = durationMs
                    // The automatic stop: with the default 10000 ms limit, the first progress
                    // report at 10000 ms or more stops the recording.
                    if (durationMs >= maxRecordingDurationMs) {
                        stopRecording()
                    }
                }
            }

            override fun onRecordingStopped(file: File) {
                // The gallery save runs on the camera executor to keep file work off the main
                // thread, queued behind frame analysis. The state returns to READY only after the
                // save finishes. After onDestroy the executor takes no new task; a stop it still
                // runs then calls here on its own thread, which saves at once.
                val save = Runnable {
                    saveVideoToGallery(this@LivePreviewActivity, file, saveVideoDir)
                    runOnUiThread {
                        recordingState = RecordingState.READY
                        recordingDurationMs = 0
                        Toast.makeText(this@LivePreviewActivity, "Video saved", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                if (cameraExecutor.isShutdown) save.run() else cameraExecutor.execute(save)
            }

            // A failure returns to READY, so a new recording can be started right away.
            override fun onRecordingError(error: Exception) {
                runOnUiThread {
                    recordingState = RecordingState.READY
                    recordingDurationMs = 0
                    Toast.makeText(
                        this@LivePreviewActivity,
                        "Recording failed: ${error.message}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        })

        // Stored only after start(), and frames are queued only while the state is RECORDING,
        // which the started callback sets.
        recorder.start()
        videoRecorder = recorder
    }

    /**
     * The recorder is taken out of videoRecorder first, so the analyzer queues no further frames.
     * Its stop runs on the camera executor, after any frame that thread is handling. STOPPING
     * disables the record button and shows the finalizing indicator until the save callback.
     */
    private fun stopRecording() {
        if (recordingState != RecordingState.RECORDING) return
        recordingState = RecordingState.STOPPING
        val recorder = videoRecorder
        videoRecorder = null
        cameraExecutor.execute { recorder?.stop() }
    }

    /**
     * Reads the activity's Compose state fields directly, so changes made on either thread
     * recompose it.
     */
    @Composable
    private fun LivePreviewScreen() {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
        ) {
            // Live camera background
            val processed = processedBitmap
            // When the effected frame is shown, the preview stays composed at alpha 0 rather than
            // removed, keeping its PreviewView and its binding effect alive.
            val showFiltered = processed != null && filterEnabled

            CameraPreview(
                useFrontCamera = useFrontCamera,
                modifier = if (showFiltered) Modifier
                    .fillMaxSize()
                    .alpha(0f)
                else Modifier.fillMaxSize()
            )

            // Filtered image overlay
            if (processed != null && filterEnabled) {
                // Fit keeps the processed frame's aspect ratio and letterboxes it on the black
                // background.
                Image(
                    bitmap = processed.asImageBitmap(),
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.fillMaxSize()
                )
            }

            // Top bar
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .background(Color(0x88000000))
                    .windowInsetsPadding(WindowInsets.displayCutout)
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                IconButton(
                    onClick = { finish() },
                    modifier = Modifier.size(40.dp)
                ) {
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = Color(0x55000000),
                        modifier = Modifier.size(32.dp)
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Text("✕", fontSize = 15.sp, color = Color.White)
                        }
                    }
                }

                Spacer(modifier = Modifier.weight(1f))

                // Filter toggle
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Turning the switch on always selects ADAPTIVE, so the slowness check resumes
                    // with an empty window. Turning it off leaves video mode, stopping any
                    // recording, and clears the processor's parameter while keeping both stored
                    // choices. The switch is locked while recording and when the model has no
                    // filter.
                    Switch(
                        checked = filterEnabled,
                        onCheckedChange = { checked ->
                            filterEnabled = checked
                            filterMode = if (checked) FilterMode.ADAPTIVE else FilterMode.UNFILTERED
                            if (checked) frameTimes.clear()
                            if (!checked && captureMode == CaptureMode.VIDEO) {
                                onModeChanged(false)
                            }
                            val active = if (captureMode == CaptureMode.VIDEO) videoActiveParameter else photoActiveParameter
                            processor?.setActiveParameter(if (checked) active else null)
                        },
                        enabled = hasFilter && recordingState != RecordingState.RECORDING,
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Color.White,
                            checkedTrackColor = Color.Gray,
                            uncheckedThumbColor = Color.LightGray,
                            uncheckedTrackColor = Color.DarkGray,
                            disabledCheckedThumbColor = Color.Gray,
                            disabledCheckedTrackColor = Color.DarkGray,
                            disabledUncheckedThumbColor = Color.DarkGray,
                            disabledUncheckedTrackColor = Color(0xFF333333),
                        )
                    )
                    Text(
                        if (filterEnabled) "EFFECT ON" else "EFFECT OFF",
                        color = Color.White,
                        fontSize = 10.sp
                    )
                }

                Spacer(modifier = Modifier.width(8.dp))

                // Shows the measured camera frame rate, counted in both filtered and unfiltered
                // modes.
                Text(
                    fpsText,
                    color = Color.LightGray,
                    fontSize = 12.sp
                )

                // Appears only after calibration. With the effect off it is made invisible by
                // alpha but still takes its space in the bar.
                if (isVideoCapable) {
                    Spacer(modifier = Modifier.width(8.dp))
                    ModeToggle(
                        isVideo = captureMode == CaptureMode.VIDEO,
                        onModeChanged = { isVideo -> onModeChanged(isVideo) },
                        enabled = recordingState != RecordingState.RECORDING && filterEnabled,
                        modifier = Modifier.alpha(if (filterEnabled) 1f else 0f),
                    )
                }
            }

            // Bottom bar
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(Color(0x88000000))
                    .windowInsetsPadding(WindowInsets.displayCutout)
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Recording indicator
                if (recordingState == RecordingState.RECORDING) {
                    // Shown while recording; STOPPING swaps it for the finalizing spinner.
                    Spacer(modifier = Modifier.height(8.dp))
                    RecordingIndicator(recordingDurationMs, maxRecordingDurationMs)
                } else if (recordingState == RecordingState.STOPPING) {
                    Spacer(modifier = Modifier.height(8.dp))
                    StoppingIndicator()
                }

                // One fixed-height box holds three controls: mute and animation at the start,
                // capture or record in the center, and the camera flip at the end.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp)
                        .height(72.dp)
                ) {
                    Row(
                        modifier = Modifier.align(Alignment.CenterStart),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Mute button (video mode only)
                        if (captureMode == CaptureMode.VIDEO) {
                            // Locked while recording, because the audio choice is passed to the
                            // recorder only when it starts.
                            IconButton(
                                onClick = { isMuted = !isMuted },
                                enabled = recordingState != RecordingState.RECORDING,
                                modifier = Modifier
                                    .size(48.dp)
                                    .clip(CircleShape)
                                    .background(
                                        if (!isMuted) Color(0x66FFFFFF)
                                        else Color(0x33FFFFFF)
                                    )
                            ) {
                                Icon(
                                    imageVector = if (isMuted) Icons.Default.MicOff else Icons.Default.Mic,
                                    contentDescription = "Toggle mute",
                                    modifier = Modifier.size(24.dp),
                                    tint = if (!isMuted) Color.White else Color(0x99FFFFFF)
                                )
                            }
                        }

                        // Animation button
                        val currentParam = if (captureMode == CaptureMode.VIDEO) videoActiveParameter else photoActiveParameter
                        // Shown only when the model offers parameters, and in photo mode only
                        // while the effect is on.
                        if (availableParameters.isNotEmpty() && (captureMode == CaptureMode.VIDEO || filterEnabled)) {
                            val hasCurrentParam = currentParam != null
                            Box(modifier = Modifier.size(48.dp)) {
                                Box {
                                    // A tap cycles to the next parameter and a long press opens
                                    // the menu for a direct choice.
                                    Box(
                                        modifier = Modifier
                                            .size(48.dp)
                                            .clip(CircleShape)
                                            .background(
                                                if (hasCurrentParam) Color(0x66FFFFFF)
                                                else Color(0x33FFFFFF)
                                            )
                                            .combinedClickable(
                                                onClick = { cycleAnimationParam() },
                                                onLongClick = { showAnimMenu = true }
                                            ),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        if (currentParam != null) {
                                            Icon(
                                                painter = painterResource(currentParam.iconResId),
                                                contentDescription = "Animation mode",
                                                modifier = Modifier.size(24.dp),
                                                tint = Color.White
                                            )
                                        } else {
                                            Icon(
                                                imageVector = Icons.Default.Block,
                                                contentDescription = "Animation off",
                                                modifier = Modifier.size(24.dp),
                                                tint = Color(0x99FFFFFF)
                                            )
                                        }
                                    }
                                    // Lists "Off" followed by each parameter; the current one is
                                    // found by identity and gets a black icon.
                                    DropdownMenu(
                                        expanded = showAnimMenu,
                                        onDismissRequest = { showAnimMenu = false }
                                    ) {
                                        DropdownMenuItem(
                                            text = { Text("Off") },
                                            onClick = {
                                                selectAnimationParam(null)
                                                showAnimMenu = false
                                            },
                                            leadingIcon = {
                                                Icon(
                                                    imageVector = Icons.Default.Block,
                                                    contentDescription = null,
                                                    modifier = Modifier.size(20.dp)
                                                )
                                            }
                                        )
                                        availableParameters.forEach { param ->
                                            DropdownMenuItem(
                                                text = { Text(param.label) },
                                                onClick = {
                                                    selectAnimationParam(param)
                                                    showAnimMenu = false
                                                },
                                                leadingIcon = {
                                                    Icon(
                                                        painter = painterResource(param.iconResId),
                                                        contentDescription = null,
                                                        modifier = Modifier.size(20.dp),
                                                        tint = if (param === currentParam) Color.Black else Color.Gray
                                                    )
                                                }
                                            )
                                        }
                                    }
                                }
                                // The label under the button names the current parameter, or OFF.
                                Text(
                                    currentParam?.label ?: "OFF",
                                    modifier = Modifier
                                        .align(Alignment.BottomCenter)
                                        .padding(top = 50.dp),
                                    color = if (hasCurrentParam) Color.White else Color(0x99FFFFFF),
                                    fontSize = 9.sp
                                )
                            }
                        }
                    }

                    // Capture/Record button (center)
                    if (captureMode == CaptureMode.VIDEO) {
                        // Clicks act only in READY (start) and RECORDING (stop). IDLE and STOPPING
                        // are disabled, and the when ignores them anyway.
                        Box(modifier = Modifier.align(Alignment.Center)) {
                            VideoRecordButton(
                                isRecording = recordingState == RecordingState.RECORDING,
                                enabled = recordingState == RecordingState.READY || recordingState == RecordingState.RECORDING,
                                onClick = {
                                    when (recordingState) {
                                        RecordingState.READY -> startRecording()
                                        RecordingState.RECORDING -> stopRecording()
                                        else -> {}
                                    }
                                }
                            )
                        }
                    } else {
                        // The photo capture button; captureFrame ends the activity once the file
                        // is written.
                        Box(modifier = Modifier.align(Alignment.Center)) {
                            IconButton(
                                onClick = { captureFrame() },
                                modifier = Modifier
                                    .size(72.dp)
                                    .clip(CircleShape)
                                    .background(Color.White)
                            ) {
                                Icon(
                                    imageVector = Icons.Default.PhotoCamera,
                                    contentDescription = "Capture",
                                    modifier = Modifier.size(32.dp),
                                    tint = Color.Black
                                )
                            }
                        }
                    }

                    // Flip camera button
                    IconButton(
                        onClick = { useFrontCamera = !useFrontCamera },
                        enabled = recordingState != RecordingState.RECORDING,
                        modifier = Modifier
                            .size(48.dp)
                            .clip(CircleShape)
                            .background(Color(0x66FFFFFF))
                            .align(Alignment.CenterEnd)
                    ) {
                        // The flip button toggles useFrontCamera, which rebinds the camera; it is
                        // locked and dimmed while recording.
                        Icon(
                            imageVector = Icons.Default.Cameraswitch,
                            contentDescription = "Switch camera",
                            modifier = Modifier.size(24.dp),
                            tint = if (recordingState != RecordingState.RECORDING) Color.White else Color(0x66FFFFFF)
                        )
                    }
                }
            }
        }
    }

    /**
     * Two round buttons, photo and video, where the white background marks the active one. Both
     * are disabled together when enabled is false.
     */
    @Composable
    private fun ModeToggle(
        isVideo: Boolean,
        onModeChanged: (Boolean) -> Unit,
        enabled: Boolean,
        modifier: Modifier = Modifier
    ) {
        Column(
            modifier = modifier,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier
                    .background(Color(0x44FFFFFF), RoundedCornerShape(20.dp))
                    .padding(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .background(if (!isVideo) Color.White else Color.Transparent)
                        .clickable(enabled = enabled) { onModeChanged(false) },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.PhotoCamera,
                        contentDescription = "Photo mode",
                        modifier = Modifier.size(18.dp),
                        tint = if (!isVideo) Color.Black else Color.White
                    )
                }
                Spacer(modifier = Modifier.width(4.dp))
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .background(if (isVideo) Color.White else Color.Transparent)
                        .clickable(enabled = enabled) { onModeChanged(true) },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.Videocam,
                        contentDescription = "Video mode",
                        modifier = Modifier.size(18.dp),
                        tint = if (isVideo) Color.Black else Color.White
                    )
                }
            }
            // An empty line at the switch label's 10 sp size, so this column takes the same height
            // as the switch column.
            Text(
                "",
                fontSize = 10.sp,
            )
        }
    }

    /**
     * The red dot becomes a rounded square while recording; the caller decides when it is enabled.
     */
    @Composable
    private fun VideoRecordButton(
        isRecording: Boolean,
        enabled: Boolean,
        onClick: () -> Unit
    ) {
        IconButton(
            onClick = onClick,
            enabled = enabled,
            modifier = Modifier
                .size(72.dp)
                .clip(CircleShape)
                .background(Color.White)
                .border(3.dp, Color.White, CircleShape)
                .padding(4.dp)
        ) {
            val shape = if (isRecording) RoundedCornerShape(4.dp) else CircleShape
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(shape)
                    .background(Color.Red)
            )
        }
    }

    @Composable
    private fun RecordingIndicator(durationMs: Long, maxMs: Long) {
        // Whole seconds split into minutes and seconds, e.g. 65000 ms gives 01:05 and a 10000 ms
        // limit gives 00:10.
        val seconds = (durationMs / 1000).toInt()
        val minutes = seconds / 60
        val secs = seconds % 60
        val maxSeconds = (maxMs / 1000).toInt()
        val maxMinutes = maxSeconds / 60
        val maxSecs = maxSeconds % 60
        val timeText = String.format("%02d:%02d", minutes, secs)
        val maxTimeText = String.format("%02d:%02d", maxMinutes, maxSecs)
        // Fraction of the limit used, clamped to 0..1; 5000 of 10000 ms fills half the bar.
        val progress = (durationMs.toFloat() / maxMs).coerceIn(0f, 1f)

        val infiniteTransition = rememberInfiniteTransition(label = "recording")
        // The dot's alpha runs from 1 to 0.3 over 500 ms and back, repeating for as long as the
        // indicator is shown.
        val alpha by infiniteTransition.animateFloat(
            initialValue = 1f,
            targetValue = 0.3f,
            animationSpec = infiniteRepeatable(
                animation = tween(500),
                repeatMode = RepeatMode.Reverse
            ),
            label = "pulse"
        )

        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(12.dp)
                        .alpha(alpha)
                        .background(Color.Red, CircleShape)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    "$timeText / $maxTimeText",
                    color = Color.White,
                    fontSize = 16.sp
                )
            }
            Spacer(modifier = Modifier.height(6.dp))
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier
                    .fillMaxWidth(0.5f)
                    .height(3.dp)
                    .clip(RoundedCornerShape(1.5.dp)),
                color = Color.Red,
                trackColor = Color(0x66FFFFFF)
            )
        }
    }

    /**
     * Shown in STOPPING, between the stop request and the save or error callback.
     */
    @Composable
    private fun StoppingIndicator() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                "Finalizing video...",
                color = Color.White,
                fontSize = 14.sp
            )
        }
    }

    @Composable
    private fun CameraPreview(useFrontCamera: Boolean, modifier: Modifier = Modifier) {
        // Remembered so the same PreviewView survives recompositions and rebinds. COMPATIBLE mode
        // makes it use a TextureView, which follows the alpha used to hide it under the effected
        // overlay.
        val previewView = remember {
            PreviewView(this@LivePreviewActivity).apply {
                implementationMode = PreviewView.ImplementationMode.COMPATIBLE
            }
        }

        // Keyed on the lens, so the camera binds on first composition and again on each flip.
        // Nothing is unbound on dispose; the next bind's unbindAll and the activity lifecycle
        // handle that.
        DisposableEffect(useFrontCamera) {
            bindCamera(previewView, useFrontCamera)
            onDispose {}
        }

        AndroidView(
            factory = { previewView },
            modifier = modifier
        )
    }

    /**
     * Resets calibration, so each lens is measured afresh and video mode can be unlocked again
     * after a flip. The binding itself runs on the main thread once the provider future completes.
     */
    private fun bindCamera(previewView: PreviewView, useFrontCamera: Boolean) {
        calibrationFrameTimes.clear()
        isCalibrating = true

        val cameraProviderFuture = ProcessCameraProvider.getInstance(this@LivePreviewActivity)
        cameraProviderFuture.addListener({
            val provider = cameraProviderFuture.get()
            cameraProvider = provider

            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(previewView.surfaceProvider)
            }

            // KEEP_ONLY_LATEST drops frames that arrive while one is still being processed, so a
            // slow effect lowers the frame rate instead of building a backlog.
            val imageAnalysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
                .also {
                    // The lens flag is the bindCamera parameter captured at bind time, so each
                    // analyzer mirrors according to the camera it was bound with.
                    it.setAnalyzer(cameraExecutor) { imageProxy ->
                        val isFront = useFrontCamera
                        processImageProxy(imageProxy, isFront)
                    }
                }

            val cameraSelector = if (useFrontCamera) {
                CameraSelector.DEFAULT_FRONT_CAMERA
            } else {
                CameraSelector.DEFAULT_BACK_CAMERA
            }

            try {
                // Unbinding first replaces the previous lens's use cases instead of adding to
                // them. A failure is only logged and leaves the preview without a camera.
                provider.unbindAll()
                provider.bindToLifecycle(
                    this@LivePreviewActivity,
                    cameraSelector,
                    preview,
                    imageAnalysis
                )
                boundCameraFront = useFrontCamera
                Log.d(TAG, "Camera bound: front=$useFrontCamera")
            } catch (exc: Exception) {
                Log.e(TAG, "Camera binding failed", exc)
            }
        }, ContextCompat.getMainExecutor(this@LivePreviewActivity))
    }

    /**
     * Runs on the camera thread for every delivered frame. Because the Bitmap is a separate copy,
     * the proxy is closed as soon as conversion ends, which lets CameraX deliver the next frame. A
     * failed conversion drops the frame.
     */
    private fun processImageProxy(imageProxy: ImageProxy, isFrontCamera: Boolean) {
        val bitmap = imageProxyToBitmap(imageProxy, isFrontCamera)
        if (bitmap == null) {
            imageProxy.close()
            return
        }

        imageProxy.close()

        // The new frame is published before the previous one is recycled, so captureFrame, queued
        // on this same thread, sees either one or the other, never a recycled frame.
        val oldRawBitmap = latestRawBitmap
        latestRawBitmap = bitmap

        // FPS counting (always, regardless of filter mode)
        fpsFrameCount++
        val now = System.currentTimeMillis()
        // For example, 24 frames over 1200 ms give 20.0 FPS; the counter then restarts from this
        // moment.
        val elapsed = now - lastFpsTime
        if (elapsed >= 1000) {
            val fps = fpsFrameCount * 1000f / elapsed
            fpsFrameCount = 0
            lastFpsTime = now
            runOnUiThread { fpsText = "%.1f FPS".format(fps) }
        }

        // Without the effect the processor is skipped and the visible image comes from
        // PreviewView, so only the old raw frame needs recycling.
        if (filterMode == FilterMode.UNFILTERED) {
            // Raw frames are displayed directly by CameraX
            if (oldRawBitmap != null && oldRawBitmap != bitmap && !oldRawBitmap.isRecycled) {
                oldRawBitmap.recycle()
            }
        } else {
            val startTime = System.currentTimeMillis()
            // Only the processor call is timed; these milliseconds feed both calibration and the
            // adaptive check.
            val result = processor?.processFrame(bitmap)
            val elapsedMs = System.currentTimeMillis() - startTime

            if (oldRawBitmap != null && oldRawBitmap != bitmap && !oldRawBitmap.isRecycled) {
                oldRawBitmap.recycle()
            }

            // A null result keeps the previous processed frame on screen. Frames reach the
            // recorder only while the state is RECORDING and a recorder is stored.
            if (result != null) {
                processedBitmap = result
                if (recordingState == RecordingState.RECORDING) {
                    videoRecorder?.queueFrame(result)
                }
            }

            // Calibration phase
            if (isCalibrating) {
                // After 20 filtered frames the average time sets the rate. An 80 ms average gives
                // 12 fps and unlocks video; 250 ms gives 4 fps and keeps video locked; 20 ms gives
                // 50, clamped to 30.
                calibrationFrameTimes.add(elapsedMs)
                if (calibrationFrameTimes.size >= 20) {
                    val avgCalibration = calibrationFrameTimes.average()
                    val calibratedFps = (1000.0 / avgCalibration).toInt().coerceIn(1, 30)
                    estimatedFps = calibratedFps
                    isVideoCapable = calibratedFps >= 5
                    isCalibrating = false
                    Log.d(TAG, "FPS calibration complete: avgMs=%.1f, estimatedFps=$calibratedFps, videoCapable=$isVideoCapable".format(avgCalibration))
                }
            }

            // The window keeps the last 10 timings. One 750 ms frame trips the check at once. The
            // average is compared only once all 10 slots are filled, so nine 300 ms frames do not
            // yet trip it.
            if (filterMode == FilterMode.ADAPTIVE) {
                frameTimes.addLast(elapsedMs)
                if (frameTimes.size > WINDOW_SIZE) frameTimes.removeFirst()

                val avgMs = frameTimes.average().toLong()
                if (elapsedMs > SINGLE_THRESHOLD_MS ||
                    (frameTimes.size >= WINDOW_SIZE && avgMs > AVG_THRESHOLD_MS)
                ) {
                    // Written here on the camera thread. The next frame therefore skips the
                    // processor, and the overlay disappears because filterEnabled is false.
                    filterMode = FilterMode.UNFILTERED
                    filterEnabled = false
                    runOnUiThread {
                        // As when the switch is turned off, video mode ends, and with it a
                        // recording in progress, which would get no more frames.
                        if (captureMode == CaptureMode.VIDEO) onModeChanged(false)
                        Toast.makeText(
                            this@LivePreviewActivity,
                            "Filter too slow (${avgMs}ms avg), switching to unfiltered",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
    }

    /**
     * The Y plane is copied first, then the V plane, then the U plane, so the array follows NV21's
     * Y then VU order. Each plane's size is its buffer's remaining bytes. The array is encoded to
     * JPEG at quality 85 and decoded back into a Bitmap. Any exception is logged and gives null.
     */
    private fun imageProxyToBitmap(imageProxy: ImageProxy, isFrontCamera: Boolean): Bitmap? {
        return try {
            val yBuffer = imageProxy.planes[0].buffer
            val uBuffer = imageProxy.planes[1].buffer
            val vBuffer = imageProxy.planes[2].buffer

            val ySize = yBuffer.remaining()
            val uSize = uBuffer.remaining()
            val vSize = vBuffer.remaining()

            val nv21 = ByteArray(ySize + uSize + vSize)

            yBuffer.get(nv21, 0, ySize)
            vBuffer.get(nv21, ySize, vSize)
            uBuffer.get(nv21, ySize + vSize, uSize)

            val yuvImage = YuvImage(
                nv21,
                ImageFormat.NV21,
                imageProxy.width,
                imageProxy.height,
                null
            )

            val out = ByteArrayOutputStream()
            yuvImage.compressToJpeg(
                Rect(0, 0, imageProxy.width, imageProxy.height),
                85,
                out
            )

            val imageBytes = out.toByteArray()
            val bitmap = BitmapFactory.decodeByteArray(
                imageBytes, 0, imageBytes.size
            ) ?: return null

            // The frame is rotated by the camera's reported rotation so it shows upright. A
            // front-camera frame is then mirrored horizontally, after the rotation, so it looks
            // like a mirror.
            val rotation = imageProxy.imageInfo.rotationDegrees.toFloat()
            val needsTransform = rotation != 0f || isFrontCamera

            if (needsTransform) {
                val matrix = Matrix().apply {
                    postRotate(rotation)
                    if (isFrontCamera) postScale(-1f, 1f)
                }
                // A new transformed bitmap is returned, with filtering on for smoother rotation.
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            } else {
                bitmap
            }
        } catch (e: Exception) {
            Log.e(TAG, "imageProxyToBitmap failed", e)
            null
        }
    }

    private fun captureFrame() {
        // The saved image is the raw camera frame, never the filtered one. EXTRA_FILTER_ACTIVE
        // reports whether the effect was on. Nothing is saved before the first frame arrives.
        // The frame is compressed on the camera thread, which recycles each frame only once a
        // newer one is published, so it stays valid meanwhile.
        cameraExecutor.execute {
            val capturedBitmap = latestRawBitmap ?: return@execute

            try {
                val file = File(
                    cacheDir,
                    "live_preview_capture_${System.currentTimeMillis()}.jpg"
                )
                // Written as JPEG at quality 95 into the app's cache folder under a timestamped
                // name; the caller receives the absolute path.
                file.outputStream().use { out ->
                    capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
                }

                val resultIntent = Intent().apply {
                    putExtra(EXTRA_IMAGE_PATH, file.absolutePath)
                    // Read on the camera thread; reports whether the effect switch was on when the
                    // frame was saved.
                    putExtra(EXTRA_FILTER_ACTIVE, filterEnabled)
                }
                runOnUiThread {
                    // The result is set and the activity finished on the main thread, right after
                    // the file is written.
                    setResult(RESULT_OK, resultIntent)
                    finish()
                }
            } catch (e: Exception) {
                // On failure the activity stays open, so the user can try again.
                runOnUiThread { Toast.makeText(this, "Failed to save capture", Toast.LENGTH_SHORT).show() }
            }
        }
    }
}
