package com.bravotec.util.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.Surface;

import com.bravotec.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GL view that shows a MediaPlayer's frames: the player decodes into a SurfaceTexture, each new
 * frame is drawn over the whole view, then inOnDrawFrame runs, where subclasses can read the drawn
 * frame back with createBitmapFromGLSurface.
 */
public class VideoSurfaceView extends GLSurfaceView {
    public static final String TAG = VideoSurfaceView.class.toString();

    static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";
    static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";
    // x, y, u, v of a strip covering the view
    static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
             1f, -1f, 1f, 0f,
            -1f,  1f, 0f, 1f,
             1f,  1f, 1f, 1f,
    };

    protected MediaPlayer mediaPlayer;

    public VideoSurfaceView(Context context, MediaPlayer mediaPlayer) {
        super(context);
        this.mediaPlayer = mediaPlayer;
        setEGLContextClientVersion(2);
        setRenderer(new VideoRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /** Runs on the GL thread after each video frame is drawn. */
    public void inOnDrawFrame(GL10 gl) {
    }

    /**
     * The drawn pixels of the given rectangle, top row first, or null if they cannot be read.
     */
    public Bitmap createBitmapFromGLSurface(int x, int y, int w, int h, GL10 gl) {
        int[] rgba = new int[w * h];
        int[] argb = new int[w * h];
        IntBuffer buffer = IntBuffer.wrap(rgba);
        buffer.position(0);
        try {
            gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
        } catch (GLException e) {
            Log.w(TAG, "createBitmapFromGLSurface: " + e.getMessage());
            return null;
        }
        // GL rows run bottom up and hold bytes R, G, B, A: flip and swap red with blue.
        for (int i = 0; i < h; i++) {
            int offset = i * w, flipped = (h - i - 1) * w;
            for (int j = 0; j < w; j++) {
                int pixel = rgba[offset + j];
                argb[flipped + j] = (pixel & 0xff00ff00) | ((pixel << 16) & 0x00ff0000) | ((pixel >> 16) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    class VideoRenderer implements Renderer, SurfaceTexture.OnFrameAvailableListener {
        final float[] texMatrix = new float[16];
        final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
        SurfaceTexture surfaceTexture;
        boolean frameAvailable = false;
        int program;
        int textureId;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Matrix.setIdentityM(texMatrix, 0);
            program = makeProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            textureId = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            SurfaceTexture previous = surfaceTexture;
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(this);
            Surface surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            surface.release();
            if (previous != null) previous.release();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            synchronized (this) {
                if (frameAvailable) {
                    surfaceTexture.updateTexImage();
                    surfaceTexture.getTransformMatrix(texMatrix);
                    frameAvailable = false;
                }
            }
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glUseProgram(program);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            int position = GLES20.glGetAttribLocation(program, "aPosition");
            int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
            quad.position(0);
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
            GLES20.glEnableVertexAttribArray(position);
            quad.position(2);
            GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
            GLES20.glEnableVertexAttribArray(texCoord);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            inOnDrawFrame(gl);
        }

        @Override
        public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
            frameAvailable = true;
            requestRender();
        }

        int makeProgram(String vertexCode, String fragmentCode) {
            int program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, vertexCode));
            GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentCode));
            GLES20.glLinkProgram(program);
            return program;
        }

        int compileShader(int type, String code) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, code);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) Log.w(TAG, "Shader: " + GLES20.glGetShaderInfoLog(shader));
            return shader;
        }
    }
}
