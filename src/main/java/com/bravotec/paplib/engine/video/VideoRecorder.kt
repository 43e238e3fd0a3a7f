package com.bravotec.paplib.engine.video

import android.graphics.Bitmap
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.media.MediaRecorder
import com.bravotec.util.Log
import com.bravotec.util.video.VideoEncoder
import java.io.File

/**
 * Records frames pushed one by one (the live preview's processed frames) into an H.264 MP4 file,
 * with AAC sound from the microphone when withAudio. Video frames are stamped with the time they
 * arrive, so the video plays at the pace they were pushed; fps only guides the encoder. The sound
 * is read and encoded on its own thread.
 */
class VideoRecorder(
    private val outputFile: File,
    private val width: Int,
    private val height: Int,
    private val fps: Int,
    private val withAudio: Boolean
) {

    interface RecorderCallback {
        fun onRecordingStarted()
        fun onRecordingProgress(durationMs: Long, frameCount: Int)
        fun onRecordingStopped(file: File)
        fun onRecordingError(error: Exception)
    }

    companion object {
        private val TAG = VideoRecorder::class.java.toString()
        private const val TIMEOUT_US = 10000L
        private const val AUDIO_MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC
        private const val SAMPLE_RATE = 44100
        private const val AUDIO_BIT_RATE = 128000
    }

    private var callback: RecorderCallback? = null
    private var videoCodec: MediaCodec? = null
    private var audioCodec: MediaCodec? = null
    private var audioRecord: AudioRecord? = null
    private var audioThread: Thread? = null
    private var muxer: MediaMuxer? = null
    private var colorFormat = 0
    private lateinit var yuv: ByteArray
    private var startTimeNs = 0L
    private var frameCount = 0
    @Volatile private var recording = false
    // Set by the sound thread when it fails before the audio track is known; the next frame then
    // ends the recording on the frame thread and reports the error.
    @Volatile private var audioError: Exception? = null

    // Muxer state, guarded by itself: samples that come before both tracks are known wait in
    // pendingSamples, so the first key frame is kept.
    private val muxerLock = Any()
    private var videoTrack = -1
    private var audioTrack = -1
    private var muxerStarted = false
    private val pendingSamples = ArrayList<Pair<Int, Pair<ByteArray, MediaCodec.BufferInfo>>>()

    fun setCallback(callback: RecorderCallback) {
        this.callback = callback
    }

    /** Opens the encoders and the muxer and starts the sound; failures go to onRecordingError. */
    fun start() {
        try {
            val codecInfo = VideoEncoder.selectCodec(VideoEncoder.MIME_TYPE)
                ?: throw IllegalStateException("No encoder for " + VideoEncoder.MIME_TYPE)
            colorFormat = VideoEncoder.selectColorFormat(codecInfo, VideoEncoder.MIME_TYPE)
            val format = MediaFormat.createVideoFormat(VideoEncoder.MIME_TYPE, width, height)
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat)
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 8)
            format.setInteger(MediaFormat.KEY_FRAME_RATE, fps)
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            yuv = ByteArray(width * height * 3 / 2)
            val codec = MediaCodec.createByCodecName(codecInfo.name)
            videoCodec = codec
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
            muxer = MediaMuxer(outputFile.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            startTimeNs = System.nanoTime()
            recording = true
            if (withAudio) startAudio()
            callback?.onRecordingStarted()
        } catch (e: Exception) {
            Log.w(TAG, "start failed", e)
            recording = false
            release()
            callback?.onRecordingError(e)
        }
    }

    /** Encodes frame, scaled to the recorder's size; ignored when not recording. */
    @Synchronized
    fun queueFrame(frame: Bitmap) {
        val codec = videoCodec ?: return
        if (!recording) return
        try {
            audioError?.let { throw it }
            VideoEncoder.toYuv420(frame, width, height, colorFormat, yuv)
            val timeUs = (System.nanoTime() - startTimeNs) / 1000
            queueInput(codec, yuv, yuv.size, timeUs, 0)
            drain(codec, false)
            frameCount++
            callback?.onRecordingProgress(timeUs / 1000, frameCount)
        } catch (e: Exception) {
            Log.w(TAG, "queueFrame failed", e)
            recording = false
            release()
            callback?.onRecordingError(e)
        }
    }

    /** Ends both streams, closes the file and reports it through onRecordingStopped. */
    @Synchronized
    fun stop() {
        val codec = videoCodec ?: return
        recording = false
        try {
            audioThread?.join()
            queueInput(codec, yuv, 0, (System.nanoTime() - startTimeNs) / 1000,
                MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            drain(codec, true)
            muxer?.stop()
            release()
            callback?.onRecordingStopped(outputFile)
        } catch (e: Exception) {
            Log.w(TAG, "stop failed", e)
            release()
            callback?.onRecordingError(e)
        }
    }

    private fun startAudio() {
        val minBufferSize = AudioRecord.getMinBufferSize(
            SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val record = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2)
        audioRecord = record
        val format = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, SAMPLE_RATE, 1)
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        format.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE)
        val codec = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE)
        audioCodec = codec
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        codec.start()
        record.startRecording()
        audioThread = Thread {
            try {
                while (recording) {
                    val inIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                    if (inIndex >= 0) {
                        val buffer = codec.getInputBuffer(inIndex)!!
                        buffer.clear()
                        val read = record.read(buffer, buffer.remaining())
                        val timeUs = (System.nanoTime() - startTimeNs) / 1000
                        codec.queueInputBuffer(inIndex, 0, maxOf(read, 0), timeUs, 0)
                    }
                    drain(codec, false)
                }
                record.stop()
                queueInput(codec, ByteArray(0), 0, (System.nanoTime() - startTimeNs) / 1000,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                drain(codec, true)
            } catch (e: Exception) {
                Log.w(TAG, "audio failed", e)
                // Without an audio track the muxer never starts. release() joins this thread, so
                // the frame thread ends the recording (queueFrame) instead of this one.
                if (synchronized(muxerLock) { audioTrack < 0 }) audioError = e
            }
        }
        audioThread?.start()
    }

    /** Waits for a free input buffer, draining meanwhile, and queues size bytes of data. */
    private fun queueInput(codec: MediaCodec, data: ByteArray, size: Int, timeUs: Long, flags: Int) {
        var inIndex = codec.dequeueInputBuffer(TIMEOUT_US)
        while (inIndex < 0) {
            drain(codec, false)
            inIndex = codec.dequeueInputBuffer(TIMEOUT_US)
        }
        val buffer = codec.getInputBuffer(inIndex)!!
        buffer.clear()
        buffer.put(data, 0, size)
        codec.queueInputBuffer(inIndex, 0, size, timeUs, flags)
    }

    /** Hands the codec's output to the muxer; with endOfStream, until the codec's last buffer. */
    private fun drain(codec: MediaCodec, endOfStream: Boolean) {
        val info = MediaCodec.BufferInfo()
        while (true) {
            val outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)
            if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) return
            } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                addTrack(codec, codec.outputFormat)
            } else if (outIndex >= 0) {
                val out = codec.getOutputBuffer(outIndex)!!
                if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && info.size > 0) {
                    val sample = ByteArray(info.size)
                    out.position(info.offset)
                    out.get(sample)
                    val sampleInfo = MediaCodec.BufferInfo()
                    sampleInfo.set(0, info.size, info.presentationTimeUs, info.flags)
                    writeSample(if (codec === videoCodec) videoTrack else audioTrack, sample, sampleInfo)
                }
                codec.releaseOutputBuffer(outIndex, false)
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
            }
        }
    }

    private fun addTrack(codec: MediaCodec, format: MediaFormat) {
        synchronized(muxerLock) {
            val muxer = muxer ?: return
            if (codec === videoCodec) videoTrack = muxer.addTrack(format)
            else audioTrack = muxer.addTrack(format)
            if (videoTrack >= 0 && (!withAudio || audioTrack >= 0)) {
                muxer.start()
                muxerStarted = true
                for ((track, sample) in pendingSamples) {
                    muxer.writeSampleData(track, java.nio.ByteBuffer.wrap(sample.first), sample.second)
                }
                pendingSamples.clear()
            }
        }
    }

    private fun writeSample(track: Int, sample: ByteArray, info: MediaCodec.BufferInfo) {
        synchronized(muxerLock) {
            if (muxerStarted) muxer?.writeSampleData(track, java.nio.ByteBuffer.wrap(sample), info)
            else pendingSamples.add(Pair(track, Pair(sample, info)))
        }
    }

    private fun release() {
        audioThread?.join()
        audioRecord?.release()
        audioRecord = null
        for (codec in listOf(videoCodec, audioCodec)) {
            try {
                codec?.stop()
            } catch (e: IllegalStateException) {
            }
            codec?.release()
        }
        videoCodec = null
        audioCodec = null
        synchronized(muxerLock) {
            muxer?.release()
            muxer = null
        }
    }
}
