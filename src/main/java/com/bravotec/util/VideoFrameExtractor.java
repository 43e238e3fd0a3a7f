/*
 * Gets one still image at a requested time by playing the video into a GL surface and reading its
 * pixels back. getFrame seeks the MediaPlayer and stores the target time and the listener. Each
 * inOnDrawFrame call then compares the player position with the target. Before the target it keeps
 * the latest capture and starts playback. At or past the target it stops and re-prepares the
 * player, hands over the matching or nearer frame, and clears the listener. release detaches the
 * view and frees the player.
 */
package com.bravotec.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravotec.util.video.VideoSurfaceView;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * This encapsulates a hidden video view that is used to extract frames from video for use
 * in other components.
 */
public class VideoFrameExtractor {
    public static final String TAG = VideoFrameExtractor.class.toString();

    protected Uri path;
    protected ViewGroup container;
    protected MediaPlayer mediaPlayer;
    protected VideoSurfaceView videoSurfaceView;
    /**
     * Non-null exactly while a request is pending; it is volatile so the write in getFrame is
     * visible to whichever thread runs inOnDrawFrame.
     */
    protected volatile FrameListener frameListener = null;
    protected int seekingTo = 0;
    /**
     * Last capture taken before the target and its position in ms, kept as the fallback candidate;
     * both are reset to null and 0 after each request is answered.
     */
    protected Bitmap prevFrame;
    protected int prevFrameTimeInMs;

    /**
     * Any failure here, including MediaPlayer.create returning null, ends the constructor with a
     * RuntimeException, so no half-built extractor is handed out.
     */
    public VideoFrameExtractor(Context context, ViewGroup container, Uri videoFile) {
        this.path = videoFile;
        this.container = container;
        try {
            mediaPlayer = MediaPlayer.create(context, path);
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    Log.d(TAG, ":::::::::seek complete currentPos="+mediaPlayer.getCurrentPosition());
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                }
            });
            videoSurfaceView = new VideoSurfaceView(context, mediaPlayer) {
                @Override
                public void inOnDrawFrame(GL10 gl) {
                    Log.d(TAG, ":::::::::inOnDrawFrame frameListener="+frameListener);
                    if (frameListener != null) {
                        int pos = mediaPlayer.getCurrentPosition();
                        Log.d(TAG, ":::::::::inOnDrawFrame frameListener!=null seekingTo=" + seekingTo +" currentPos="+ pos);
                        int vWidth = mediaPlayer.getVideoWidth(), vHeight = mediaPlayer.getVideoHeight();
                        // Reads the video-sized area on every draw while a request is pending; a
                        // null result is handled by the branches below.
                        Bitmap result = createBitmapFromGLSurface(0, 0, vWidth, vHeight, gl);
                        if (seekingTo == pos) {
                            // After stop, a MediaPlayer must be prepared again before it can seek
                            // or start, so it is prepared here, ready for the next getFrame.
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                try {
                                    mediaPlayer.prepare();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.d(TAG, ":::::::::perfect match");
                            if (prevFrame != null) prevFrame.recycle();
                            prevFrame = null;
                            prevFrameTimeInMs = 0;
                            // The listener is copied and the field cleared before the callback, so
                            // the callback can call getFrame again without tripping the
                            // pending-request check.
                            FrameListener fLiestener = frameListener;
                            frameListener = null;
                            if (result != null) fLiestener.gotFrame(result);
                            else fLiestener.noFrame();
                        } else if (seekingTo < pos) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                try {
                                    mediaPlayer.prepare();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            final FrameListener fLiestener = frameListener;
                            frameListener = null;
                            // Returns whichever candidate is nearer the target. For example, with
                            // target 1000, previous capture at 960 and position 1033, 40 < 33 is
                            // false, so the current frame wins; a tie also goes to the current
                            // frame. The frame that is not returned is recycled.
                            if (prevFrame != null &&
                                    (seekingTo - prevFrameTimeInMs < pos - seekingTo || result == null ) ) {
                                Log.d(TAG, ":::::::::returning prevFrame");
                                if (result != null) result.recycle();
                                fLiestener.gotFrame(prevFrame);
                            } else if (result != null && (seekingTo - prevFrameTimeInMs >= pos - seekingTo || prevFrame == null)) {
                                Log.d(TAG, ":::::::::returning frame");
                                if (prevFrame != null) prevFrame.recycle();
                                fLiestener.gotFrame(result);
                            } else {
                                Log.d(TAG, ":::::::::returning no frame");
                                fLiestener.noFrame();
                            }
                            // Only the reference is dropped, without recycling, because the
                            // returned bitmap now belongs to the listener.
                            prevFrame = null;
                            prevFrameTimeInMs = 0;
                        } else {
                            // Still before the target: this capture replaces the older fallback,
                            // and playback starts so that later draws move toward the target.
                            Log.d(TAG, ":::::::::not passed seekingTo");
                            if (prevFrame != null) prevFrame.recycle();
                            prevFrame = result;
                            prevFrameTimeInMs = pos;
                            if (!mediaPlayer.isPlaying()) {
                                Log.d(TAG, ":::::::::mediaPlayer.start");
                                mediaPlayer.start();
                            }
                        }
                    }
                }
            };
            // The view is sized to the video's pixel dimensions; with no container it is not added
            // here, and getSurfaceView exposes it.
            if (container != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight() );
                container.addView( videoSurfaceView, params );
            }
        } catch (Exception e) {
            throw new RuntimeException("Can't open video " + path, e);
        }
    }

    public int getDurationInMs() {
        return mediaPlayer.getDuration();
    }

    // only a single getFrame call may be pending at a time
    public void getFrame(int timeInMs, final FrameListener frameListener) {
        if (this.frameListener != null) throw new RuntimeException("call to getFrame while previous call has not finished");
        Log.d(TAG, ":::::::::getFrame at "+timeInMs);
        mediaPlayer.seekTo(timeInMs);
        Log.d(TAG, ":::::::::after seekTo: "+mediaPlayer.getCurrentPosition());
        // seekingTo is set before frameListener, since a non-null listener is what makes
        // inOnDrawFrame act on seekingTo.
        seekingTo = timeInMs;
        this.frameListener = frameListener;
    }

    public GLSurfaceView getSurfaceView() {
        return videoSurfaceView;
    }

    public void release() {
        if (container != null) container.removeView(videoSurfaceView);
        mediaPlayer.release();
    }

    /**
     * At most one of these methods is called per getFrame. The Bitmap passed to gotFrame is no
     * longer referenced by the extractor.
     */
    public interface FrameListener {
        public void gotFrame(Bitmap frame);
        public void noFrame();
    }
}
