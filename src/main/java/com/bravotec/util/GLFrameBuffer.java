package com.bravotec.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * The off-screen targets GLFrameBufferWorker renders into, and the vertex shader every program
 * shares. Each frame buffer object has one RGBA texture as its colour attachment. A frame buffer
 * handed out by getCurrentFBOId is read-locked: it is not drawn into again until
 * setReadLock(id, false) (GLFrameBufferWorker.readUnlock). All methods run on the GL thread.
 */
public class GLFrameBuffer {
    public static final String TAG = GLFrameBuffer.class.toString();

    /**
     * Positions come in clip space; a_OutCoordinate carries the centred output coordinates (see
     * positionToTextureCoordinates) on to the fragment shader as v_OutCoordinate.
     */
    public static final String VERTEX_SHADER =
            "uniform mat4 u_MVPMatrix;\n" +
            "attribute vec4 a_Position;\n" +
            "attribute vec2 a_OutCoordinate;\n" +
            "varying vec2 v_OutCoordinate;\n" +
            "void main() {\n" +
            "    v_OutCoordinate = a_OutCoordinate;\n" +
            "    gl_Position = u_MVPMatrix * a_Position;\n" +
            "}\n";

    static class FBO {
        int fboId;
        int texId;
        int width;
        int height;
        boolean readLocked;
    }

    protected long vertexShaderUid = GLUtilities.generateUid();
    protected ArrayList<FBO> fbos = new ArrayList<>();
    protected FBO current;

    /**
     * Compiles the shared vertex shader; needs a current context.
     */
    public void init() {
        GLUtilities.compileShader(vertexShaderUid, VERTEX_SHADER, GLES20.GL_VERTEX_SHADER);
    }

    public long getVertexShaderUid() {
        return vertexShaderUid;
    }

    /**
     * Binds a width x height frame buffer that is not read-locked, making one when none fits, and
     * sets the viewport to it. Unlocked frame buffers of other sizes are deleted then.
     */
    public void bindFbo(int width, int height) {
        current = null;
        for (FBO fbo : fbos) {
            if (!fbo.readLocked && fbo.width == width && fbo.height == height) {
                current = fbo;
                break;
            }
        }
        if (current == null) {
            for (int i = fbos.size() - 1; i >= 0; i--) {
                if (!fbos.get(i).readLocked) delete(fbos.remove(i));
            }
            current = create(width, height);
            fbos.add(current);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, current.fboId);
        GLES20.glViewport(0, 0, width, height);
        throwIfGLES20Error("bindFbo");
    }

    public void unbindFbo() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        current = null;
    }

    /**
     * The bound frame buffer, which is read-locked from now on.
     */
    public int getCurrentFBOId() {
        current.readLocked = true;
        return current.fboId;
    }

    /**
     * The texture the bound frame buffer draws into.
     */
    public int getCurrentFBOTexId() {
        return current.texId;
    }

    public void setReadLock(int fboId, boolean locked) {
        for (FBO fbo : fbos) {
            if (fbo.fboId == fboId) fbo.readLocked = locked;
        }
    }

    /**
     * Deletes every frame buffer and its texture.
     */
    public void clear() {
        for (FBO fbo : fbos) delete(fbo);
        fbos.clear();
        current = null;
    }

    private static FBO create(int width, int height) {
        FBO fbo = new FBO();
        fbo.width = width;
        fbo.height = height;
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        fbo.texId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fbo.texId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glGenFramebuffers(1, ids, 0);
        fbo.fboId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo.fboId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, fbo.texId, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            delete(fbo);
            throw new RuntimeException("Frame buffer " + width + "x" + height + " incomplete: 0x"
                    + Integer.toHexString(status));
        }
        throwIfGLES20Error("create FBO");
        return fbo;
    }

    private static void delete(FBO fbo) {
        GLES20.glDeleteFramebuffers(1, new int[]{fbo.fboId}, 0);
        GLES20.glDeleteTextures(1, new int[]{fbo.texId}, 0);
    }

    /**
     * Draws one triangle: xyz holds 3 positions of 3 floats, uv 3 output coordinates of 2 floats.
     */
    public void drawTriangle(FloatBuffer xyz, FloatBuffer uv, int aPositionLocation, int aOutCoordinateLocation) {
        xyz.position(0);
        GLES20.glVertexAttribPointer(aPositionLocation, 3, GLES20.GL_FLOAT, false, 0, xyz);
        GLES20.glEnableVertexAttribArray(aPositionLocation);
        uv.position(0);
        GLES20.glVertexAttribPointer(aOutCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, uv);
        GLES20.glEnableVertexAttribArray(aOutCoordinateLocation);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 3);
    }

    /**
     * Clip-space positions (x, y, z per vertex) to centred output coordinates (x, y per vertex):
     * x is scaled by the width/height ratio, so the output spans [-ratio, ratio] x [-1, 1].
     */
    public static float[] positionToTextureCoordinates(float[] xyz, float ratio) {
        int n = xyz.length / 3;
        float[] uv = new float[n * 2];
        for (int i = 0; i < n; i++) {
            uv[2 * i] = xyz[3 * i] * ratio;
            uv[2 * i + 1] = xyz[3 * i + 1];
        }
        return uv;
    }

    /**
     * Reads a rectangle of the bound frame buffer; its row y becomes the bitmap's row 0.
     */
    public static Bitmap fboToBitmap(int x, int y, int width, int height) {
        ByteBuffer bb = ByteBuffer.allocateDirect(width * height * 4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bb);
        bb.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(bb);
        return bitmap;
    }

    public static void throwIfGLES20Error(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Logs a pending GL error instead of throwing.
     */
    public static void checkGLES20Error(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.w(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
