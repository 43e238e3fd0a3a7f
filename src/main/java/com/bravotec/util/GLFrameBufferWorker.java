/*
 * Runs fragment shaders on one background thread that owns an offscreen EGL context, and returns
 * the rendered image as a bitmap, a frame buffer id or a new texture. Callers describe a run with
 * a DefaultProgram, which holds a shader source generator, a uid and a map from uniform names to
 * GLValue entries tagged with the int type codes below. Each runProgram variant wraps the GL work
 * in a Runnable, hands it to the looper thread through post, and blocks on a private monitor until
 * the job sets its done flag. start must come first: it creates the looper thread and queues init,
 * which sets up EGL and the shared glFrameBuffer that every job uses. stop quits the looper, and
 * the thread then calls release on itself, so all GL state is created, used and torn down on that
 * one thread.
 */
package com.bravotec.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravotec.paplib.R;
import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.engine.TaskCanceledException;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.ImageTransformGL;
import com.bravotec.paplib.filter.Value;
import com.bravotec.paplib.ui.PapActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GLFrameBufferWorker {
 /**
  * Texture type codes. Their GLValue holds a Bitmap and their index is the texture unit.
  * runProgram3 picks the loader that matches the code: plain, repeat, nearest-neighbour, or repeat
  * with nearest-neighbour.
  */
 public static final int TEXTURE = 100;
    public static final int TEXTURE_NN = 101;
    public static final int TEXTURE_REPEAT = 102;
    public static final int TEXTURE_REPEAT_NN = 103;
    /**
     * The value is an existing GL texture name stored as an Integer, not a Bitmap. With the plain
     * ID code the caller keeps ownership. With the DAU codes the name is added to the program's
     * handle list, so runProgram3 deletes it after drawing.
     */
    public static final int TEXTURE_ID = 110;
    public static final int TEXTURE_ID_NN = 111;
    public static final int TEXTURE_ID_DAU = 120;
    public static final int TEXTURE_ID_NN_DAU = 121;
    /**
     * Scalar, vector and array codes. For INT1 and FLOAT1 the value is read through Number, so an
     * Integer, Float or Double all work. For the vector codes the value is a float[] of at least
     * 2, 3 or 4 elements.
     */
    public static final int INT1 = 10;
    public static final int INTARRAY = 205;
    public static final int FLOAT1 = 21;
    public static final int FLOAT2 = 22;
    public static final int FLOAT3 = 23;
    public static final int FLOAT4 = 24;
    /**
     * For the array codes, the element count handed to GL is the array length divided by the
     * components per element. For example, a 10-float FLOAT2ARRAY uploads 5 vec2 values, and a
     * 7-float one uploads 3, leaving the last float unused.
     */
    public static final int FLOATARRAY = 210;
    public static final int FLOAT2ARRAY = 220;
    public static final int FLOAT3ARRAY = 230;
    public static final int FLOAT4ARRAY = 240;
    /**
     * Each matrix code uploads exactly one matrix, with transpose false, so the float[] must be
     * column-major and hold 9 or 16 entries.
     */
    public static final int MATRIX3 = 33;
    public static final int MATRIX4 = 34;
    static final boolean LOG = false;
    /**
     * EGL handles created by initEGL14 on the looper thread and destroyed by releaseEGL14. release
     * checks display for null to decide whether there is any EGL state to tear down.
     */
    private static EGLSurface surface;
    private static EGLContext ctx;
    private static EGLDisplay display;

    /**
     * Leaves index at 0, which matters only for texture codes. Any Number works as the value
     * because the upload reads it through intValue.
     */
    public static GLValue makeInt1(int i) {
        return new GLValue(INT1, new Integer(i));
    }

    /**
     * One typed uniform value. type selects the GL upload call, index is the texture unit and is
     * used only by texture codes, and value is a Number, float[], int[], Bitmap or Integer texture
     * name, depending on type.
     */
    public static class GLValue {
        public int type;
        public int index;
        public Object value;

        public GLValue(int type, int index, Object value) {
            this.type = type;
            this.index = index;
            this.value = value;
        }

        public GLValue(int type, Object value) {
            this.type = type;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            // Equality compares type and value but not index, so the same bitmap bound on two
            // different units counts as equal. A float[] or int[] value is compared by reference,
            // because Java arrays do not override equals.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GLValue glValue = (GLValue) o;

            if (type != glValue.type) return false;
            return !(value != null ? !value.equals(glValue.value) : glValue.value != null);
        }

        @Override
        public int hashCode() {
            // Kept consistent with equals by leaving index out. For example, INT1 with Integer 3
            // hashes to 31 * 10 + 3 = 313.
            int result = type;
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }
    }

    /**
     * A render job as the workers consume it. A run first clears textureHandlesArray. preParamCode
     * then runs once the program is in use and the frame buffer is bound, before any uniform is
     * set. postParamCode runs after all uniforms and attribute locations are set, just before
     * drawing. Every handle left in textureHandlesArray is deleted when the run ends.
     */
    public abstract static class Program {
        public ArrayList<Runnable> preParamCode = new ArrayList<>();
        public ArrayList<Runnable> postParamCode = new ArrayList<>();
        public ArrayList<Integer> textureHandlesArray = new ArrayList<>();
        /**
         * Written by the worker job before any pre or post code runs, so those runnables can read
         * it to look up their own uniform or attribute locations.
         */
        public int programHandle;
        /**
         * Passed as the key to compileShader and makeProgram. runProgram3 also asks
         * getProgramHandleById for it and links a new program only when that returns a negative
         * value.
         */
        public abstract long getUid();
        public abstract Generator<String> getFragmentShaderString();
        public abstract HashMap<String, GLValue> getParameters();
    }

    /**
     * Concrete Program whose parameters live in a HashMap. uid stays 0 until setUid is called, so
     * callers that reuse the worker should set a distinct uid per shader.
     */
    public static class DefaultProgram extends Program {
        public long uid;
        public Generator<String> shaderString;
        public HashMap<String, GLValue> params = new HashMap<String, GLValue>();

        /**
         * A fixed source string is wrapped in a Generator that returns the same string on every
         * eval, which lets both kinds of program go through the same code path.
         */
        public DefaultProgram(final String shaderString) {
            this.shaderString = new Generator<String>() {
                @Override
                public String eval() {
                    return shaderString;
                }
            };
        }

        /**
         * A lazy source. runProgram and runProgram2 hand the generator itself to compileShader on
         * the GL thread, whereas runProgram3 calls eval on the caller's thread before posting the
         * job.
         */
        public DefaultProgram(Generator<String> shaderString) {
            this.shaderString = shaderString;
        }

        /**
         * The only overload that sets the texture unit index. It returns void, so it cannot be
         * chained like the overloads below.
         */
        public void add(String name, int type, int index, Object value) {
            add(name, new GLValue(type, index, value));
        }

        public DefaultProgram add(String name, int type, Object value) {
            return add(name, new GLValue(type, value));
        }

        public DefaultProgram add(String name, GLValue value) {
            // HashMap.put replaces any earlier entry with the same name. A later add for a name
            // therefore overrides an earlier one, and uniform upload order follows HashMap
            // iteration order, not insertion order.
            params.put(name, value);
            return this;
        }

        public void add(HashMap<String, Value> params, String name, float defolt, int type) throws EvalException {
            // Reads the filter parameter under its original name, falling back to defolt, and
            // stores it under the GL-style name. For example, "radius" becomes the uniform
            // u_Radius with the given type.
            add(glVarNamify(name), type, Filter.getFloat(name, params, defolt));
        }

        public String glVarNamify(String name) {
            // Upper-cases the first character and lower-cases the rest, so "blurAmount" becomes
            // "u_Bluramount", not "u_BlurAmount". An empty name yields just "u_".
            return name.isEmpty()?"u_":"u_" +
                    Character.toUpperCase(name.charAt(0)) +
                    name.substring(1).toLowerCase();
        }

        /**
         * Runnables run on the GL thread in insertion order on every run. Nothing clears this
         * list, so code added once runs again each time the same program object is rendered.
         */
        public void addPreCode(Runnable code) {
            preParamCode.add(code);
        }

        public void addPostCode(Runnable code) {
            postParamCode.add(code);
        }

        @Override
        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        @Override
        public HashMap<String, GLValue> getParameters() {
            return params;
        }

        @Override
        public Generator<String> getFragmentShaderString() {
            return shaderString;
        }

        // in bitmaps
        public void addTexture(int index, Bitmap bmp, float[] uvTransPipe) {
            // Each texture helper registers three uniforms for unit N: the sampler u_TexN, the 3x3
            // u_TexNTransform, and u_TexNDim as (width, height). For example, index 1 with a
            // 640x480 bitmap sets u_Tex1Dim to (640, 480).
            add("u_Tex" + index, TEXTURE, index, bmp);
            add("u_Tex" + index + "Transform", MATRIX3, uvTransPipe);
            add("u_Tex" + index + "Dim", FLOAT2, new float[]{bmp.getWidth(), bmp.getHeight()});
        }

        public void addTextureRepeat(int index, Bitmap bmp, float[] uvTransPipe) {
            // Same three uniforms as addTexture. runProgram3 uploads the bitmap with
            // loadTextureRepeat; runProgram and runProgram2 handle only the plain TEXTURE code.
            add("u_Tex" + index, TEXTURE_REPEAT, index, bmp);
            add("u_Tex" + index + "Transform", MATRIX3, uvTransPipe);
            add("u_Tex" + index + "Dim", FLOAT2, new float[]{bmp.getWidth(), bmp.getHeight()});
        }

        public void addTextureNN(int index, Bitmap bmp, float[] uvTransPipe) {
            // Same three uniforms. runProgram3 uploads this code through loadTextureNN.
            add("u_Tex" + index, TEXTURE_NN, index, bmp);
            add("u_Tex" + index + "Transform", MATRIX3, uvTransPipe);
            add("u_Tex" + index + "Dim", FLOAT2, new float[]{bmp.getWidth(), bmp.getHeight()});
        }

        public void addTextureRepeatNN(int index, Bitmap bmp, float[] uvTransPipe) {
            // Same three uniforms. runProgram3 uploads this code through loadTextureRepeatNN.
            add("u_Tex" + index, TEXTURE_REPEAT_NN, index, bmp);
            add("u_Tex" + index + "Transform", MATRIX3, uvTransPipe);
            add("u_Tex" + index + "Dim", FLOAT2, new float[]{bmp.getWidth(), bmp.getHeight()});
        }

        // in mem textures
        public void addInMemTexture(int index, int textureId, float[] uvTransPipe, int w, int h) {
            // The texture already lives in GL memory, so there is no bitmap to measure and w and h
            // supply the Dim uniform. runProgram3 binds the name and sets mirrored-repeat wrapping
            // on it, and that wrap setting stays on the texture after the run.
            add("u_Tex" + index, TEXTURE_ID, index, textureId);
            add("u_Tex" + index + "Transform", MATRIX3, uvTransPipe);
            add("u_Tex" + index + "Dim", FLOAT2, new float[]{w, h});
        }

        public void addInMemTextureWithDeleteAfterUse(int index, int textureId, float[] uvTransPipe, int w, int h) {
            // Hands ownership of textureId to the run. runProgram3 adds it to the handle list and
            // deletes it afterwards, so the caller must not use that name once the run has
            // finished.
            add("u_Tex" + index, TEXTURE_ID_DAU, index, textureId);
            add("u_Tex" + index + "Transform", MATRIX3, uvTransPipe);
            add("u_Tex" + index + "Dim", FLOAT2, new float[]{w, h});
        }
    }

    /**
     * Both are filled by init from GL queries on the looper thread and stay 0 until then.
     * maxArraySize holds GL_MAX_VERTEX_UNIFORM_VECTORS.
     */
    public static int maxTextureSize;
    public static int maxArraySize;
    /**
     * Created in init on the looper thread, so it stays null until init has run there. A job that
     * starts before that fails with a NullPointerException, which the job catches and stores in
     * its Result.
     */
    public static GLFrameBuffer glFrameBuffer;
    /**
     * Class.toString prefixes the name with "class ", so the tag reads "class
     * com.bravotec.util.GLFrameBufferWorker".
     */
    public static final String TAG = GLFrameBufferWorker.class.toString();

    /**
     * Draws one triangle given in clip space. It must run on the GL thread with a program in use
     * and the frame buffer bound, which every caller in this class ensures. The ratio is passed
     * through to derive the texture coordinates.
     */
    private static void drawTriangle(float x0, float y0, float x1, float y1, float x2, float y2,
                       int aPositionLocation, int aOutCoordinateLocation, float ratio) {
        // Every z is 0. Combined with the identity MVP matrix set by the jobs, the x and y values
        // act directly as clip-space positions.
        float[] triangleXYZ =
                {
                        x0, y0,  0.0f,
                        x1, y1,  0.0f,
                        x2, y2,  0.0f
                };

        // This buffer will hold our position data.
        FloatBuffer triangleXYZFloatBuffer = ByteBuffer.allocateDirect(9 * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Transfer data from the float[] to the FloatBuffer.
        triangleXYZFloatBuffer.put(triangleXYZ).position(0);

        // Texture coordinates are derived from the same positions, so a sub-triangle of a tile
        // samples the matching part of the output rather than the whole image.
        float triangleUV[] = GLFrameBuffer.positionToTextureCoordinates(triangleXYZ, ratio);
        FloatBuffer triangleUVFloatBuffer = ByteBuffer.allocateDirect(triangleUV.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        // put leaves the position at the end of the buffer, and GL reads from the current
        // position. Both buffers must therefore be rewound to 0 before drawing.
        triangleUVFloatBuffer.put(triangleUV).position(0);

        glFrameBuffer.drawTriangle(triangleXYZFloatBuffer,
                triangleUVFloatBuffer, aPositionLocation, aOutCoordinateLocation);
    }

    /**
     * Runs as the first job on the looper thread, queued by start. Without GLES 2.0 it reports an
     * analytics event, shows an alert and returns, leaving glFrameBuffer null and both size limits
     * at 0.
     */
    protected static void init(Context context) {
        // context must be a PapActivity, because analytics and alerts go through it.
        PapActivity papActivity = (PapActivity) context;
        if (GLUtilities.hasGLES20(context)) {
            initEGL14(context);
        } else {
            papActivity.sendGoogleAnalyticsEvent("Error", "OpenGL", "Device does not have opengl ES 2.0");
            papActivity.alert(papActivity.getString(R.string.cannot_init_opengl));
            return;
        }
        // Created after initEGL14 so that its GL setup runs against the context that was just made
        // current on this thread.
        glFrameBuffer = new GLFrameBuffer();
        glFrameBuffer.init();

        // One-element array reused for both queries. Each value is copied out before the next
        // query overwrites it.
        int[] ints = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, ints, 0);
        maxTextureSize = ints[0];
        GLES20.glGetIntegerv(GLES20.GL_MAX_VERTEX_UNIFORM_VECTORS, ints, 0);
        maxArraySize = ints[0];
        // Reports the two limits as strings, for example a maximum texture size of 4096 is sent as
        // "4096".
        papActivity.sendGoogleAnalyticsEvent("OpenGL", "max_texture_size", Integer.toString(maxTextureSize));
        papActivity.sendGoogleAnalyticsEvent("OpenGL", "max_array_size", Integer.toString(maxArraySize));
    }

    /**
     * Builds a small pbuffer surface and an ES 2 context and makes them current on the calling
     * thread. The EGL14 class needs API 17 (JELLY_BEAN_MR1), so on older devices this returns
     * without creating anything.
     */
    protected static void initEGL14(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return;
        if (!GLUtilities.hasGLES20(context)) return;

        display  = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // Writes the EGL major version into version[0] and the minor version into version[1].
        EGL14.eglInitialize(display, version, 0, version, 1);
        // Requests an RGB colour buffer at level 0 that can render ES 2 and back a pbuffer
        // surface. The list ends with EGL_NONE, as EGL requires.
        int[] attribs = { EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
                          EGL14.EGL_LEVEL, 0,
                          EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                          EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                          EGL14.EGL_NONE};
        // Only one config is requested. numConfigs reports how many matched, and zero aborts with
        // a RuntimeException because there is nothing to create a surface from.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        EGL14.eglChooseConfig(display,
                attribs, 0, configs, 0, configs.length,
                numConfigs, 0);
        throwIfEglError("eglChooseConfig");

        if (numConfigs[0] == 0) {
            throw new RuntimeException("TROUBLE! No config found.");
        }
        EGLConfig config = configs[0];

        // Now that we have a config, we can create an offscreen pbuffer surface.
        int[] surfaceAttribs = {
                EGL14.EGL_WIDTH, 64,
                EGL14.EGL_HEIGHT, 64,
                EGL14.EGL_NONE
        };
        // The pbuffer exists so a context can be made current without a window. Jobs draw into the
        // frame buffer that bindFbo sets up at the requested size, which is why 64x64 is enough
        // here.
        surface = EGL14.eglCreatePbufferSurface(display, config, surfaceAttribs, 0);
        throwIfEglError("eglCreatePbufferSurface");

        // We also need to create a context
        int[] contextAttribs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE};
        // EGL_NO_CONTEXT means no sharing, so the textures and programs created here exist only in
        // this context and can only be used from the thread it is current on.
        ctx = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        throwIfEglError("eglCreateContext");

        // Make it current.
        EGL14.eglMakeCurrent(display, surface, surface, ctx);
        // The context is current only on the thread that ran this, so every later GL call must run
        // on the looper thread. That is why the workers post their jobs rather than calling GL
        // directly.
        throwIfEglError("eglMakeCurrent");
    }

    /**
     * Called by LooperThread once its loop has ended, on the thread that owns the context. EGL
     * teardown happens first, then the frame buffer's state and the cached shaders and programs
     * are dropped.
     */
    protected static void release() {
        if (display != null) releaseEGL14();
        if (glFrameBuffer != null) glFrameBuffer.clear();
        GLUtilities.clearShadersAndPrograms();
    }

    protected static void releaseEGL14() {
        // Detaches the current context from this thread before the surface and context are
        // destroyed.
        EGL14.eglReleaseThread();

        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, ctx);
    }

    /**
     * Renders one output of w by h using a shader found by programId. Each input bitmap is bound
     * as u_Tex0, u_Tex1 and so on, with a fit transform that maps its aspect ratio into the
     * output's. u_AspectRatio and u_BlendType 0 are set before fillParameters runs. Rendering goes
     * through runProgram3 in BITMAP mode, and the call blocks until the GL thread has finished.
     */
    public static Bitmap runPerPixelProgram(final EvalContext ectx, final Bitmap[] bitmaps,
                                            final Task task, final String taskId, final String programId,
                                            long uid, TypedThunk1<Program> fillParameters, int w, int h, int tileSize)
            throws EvalException {

        // The shader source is resolved only when runProgram3 evaluates this generator, and that
        // happens on the calling thread before the job is posted.
        Generator<String> code = new Generator<String>() {
            @Override
            public String eval() {
                return GLUtilities.getCodeFromProgramFileName(programId, ectx);
            }
        };

        final DefaultProgram program = new DefaultProgram(code);

        program.setUid(uid);

        // Float division, so 1920 by 1080 gives about 1.778. An h of 0 produces Infinity, or NaN
        // when w is also 0, rather than an exception.
        float ratio = (float) w / h;

        // Bitmaps take texture units in array order, starting at 0.
        int count = 0;
        for (Bitmap bitmap : bitmaps) {
            program.addTexture(count++,
                    bitmap,
                    ImageTransformGL.getFitTransform(((float) bitmap.getWidth() / bitmap.getHeight()),
                            ratio,
                            0.0f, 0.0f, 1.0f, 0.0f).getArray());
        }
        program.add("u_AspectRatio", FLOAT1, ratio);

        program.add("u_BlendType", INT1, 0);

        // fillParameters runs after the defaults, so any entry it adds under u_AspectRatio,
        // u_BlendType or a u_TexN name replaces the default through HashMap.put.
        if (fillParameters != null)
            fillParameters.eval(program);

        GLFrameBufferWorker.Result result = runProgram3(task, taskId, program, w, h, tileSize, RunMode.BITMAP);
        // An EvalException from the job is rethrown as-is. Any other failure, including a GL error
        // or an interrupted wait, becomes a bare EvalException without its cause.
        if (result.throwable != null) {
            if (result.throwable instanceof EvalException) {
                throw (EvalException) result.throwable;
            } else {
                throw new EvalException();
            }
        }
        return result.bitmap;
    }

    public static void readUnlock(int id) {
        // Runs on the calling thread rather than through post, and needs init to have created
        // glFrameBuffer.
        glFrameBuffer.setReadLock(id, false);
    }

    /**
     * Only some fields are filled, depending on the path. BITMAP mode and the older workers fill
     * bitmap, FBO mode fills fboId and texId, and TEXTURE mode fills texId. throwable is set
     * whenever the job failed, the worker was not running, or the caller's wait was interrupted.
     */
    public static class Result {
        public Bitmap bitmap;
        public Integer fboId;
        public Integer texId;
        public Throwable throwable;
    }

    /**
     * Renders the whole output with two triangles and reads the frame buffer into a bitmap. It
     * always goes through makeProgram and uploads only the plain TEXTURE code among the texture
     * types. The shader generator is handed over unevaluated, so compileShader runs it on the GL
     * thread.
     */
    public static Result runProgram(final Task task, final String taskId, final Program program, final int width, final int height) {
        final Result result = new Result();
        final Object wait = new Object();
        // done is set under the monitor before notify. The caller loops on it, so a job that
        // finishes before the caller starts waiting is still seen and spurious wakeups do not end
        // the wait.
        final boolean[] done = {false};
        Runnable job = new Runnable() {
            @Override
            public void run() {
                try {
                    GLUtilities.compileShader(program.getUid(),
                            program.getFragmentShaderString(),
                            GLES20.GL_FRAGMENT_SHADER);

                    int programHandle = GLUtilities.makeProgram(program.getUid(),
                            GLFrameBufferWorker.glFrameBuffer.getVertexShaderUid(),
                            program.getUid(),
                            "a_Color",
                            "a_TexCoordinate");

                    // Stored before any pre code runs, so those runnables can query locations in
                    // this program.
                    program.programHandle = programHandle;

                    GLES20.glUseProgram(programHandle);

                    // Bound before clearing and drawing, so both act on a width by height frame
                    // buffer and not on the 64x64 pbuffer.
                    GLFrameBufferWorker.glFrameBuffer.bindFbo(width, height);

                    // run preparation code
                    program.textureHandlesArray.clear();
                    // textureHandlesArray was just emptied, so handles from an earlier run of the
                    // same program are not deleted a second time.
                    for (Runnable pretty : program.preParamCode)
                        pretty.run();

                    // setup parameters
                    for (Map.Entry<String, GLValue> entry : program.getParameters().entrySet()) {
                        String name = entry.getKey();
                        GLValue value = entry.getValue();
                        // For a name the shader does not use, the location is -1, and GL silently
                        // ignores uniform calls at -1. Extra parameters are therefore harmless.
                        int ref = GLES20.glGetUniformLocation(programHandle, name);
                        // The switch has no default branch, so any type code not listed here sets
                        // nothing for its entry.
                        switch (value.type) {
                            case INT1:
                                GLES20.glUniform1i(ref, ((Number) value.value).intValue());
                                break;

                            case FLOATARRAY:
                                float[] ref_items = (float[])value.value;
                                // One float per element, so the count is the full length.
                                GLES20.glUniform1fv(ref, ref_items.length, ref_items, 0);
                                break;

                            case FLOAT1:
                                GLES20.glUniform1f(ref, ((Number) value.value).floatValue());
                                break;

                            case FLOAT2:
                                float[] float2 = (float[]) value.value;
                                GLES20.glUniform2f(ref, float2[0], float2[1]);
                                break;

                            case FLOAT3:
                                float[] float3 = (float[]) value.value;
                                GLES20.glUniform3f(ref, float3[0], float3[1], float3[2]);
                                break;

                            case FLOAT4:
                                float[] float4 = (float[]) value.value;
                                GLES20.glUniform4f(ref, float4[0], float4[1], float4[2], float4[3]);
                                break;

                            case FLOAT2ARRAY:
                                float[] float2Array = (float[]) value.value;
                                // Integer division by 2 gives the vec2 count. For example, 6
                                // floats upload 3 vec2 values.
                                GLES20.glUniform2fv(ref, float2Array.length / 2,float2Array, 0);
                                break;

                            case FLOAT3ARRAY:
                                float[] float3Array = (float[]) value.value;
                                GLES20.glUniform3fv(ref, float3Array.length / 3,float3Array, 0);
                                break;

                            case FLOAT4ARRAY:
                                float[] float4Array = (float[]) value.value;
                                GLES20.glUniform4fv(ref, float4Array.length / 4,float4Array, 0);
                                break;

                            case INTARRAY:
                                int[] ref_int_items = (int[])value.value;
                                GLES20.glUniform1iv(ref, ref_int_items.length, ref_int_items, 0);
                                break;

                            case MATRIX3:
                                // Uploads one matrix. Transpose must be false in GLES 2.0, so the
                                // array is taken as column-major.
                                GLES20.glUniformMatrix3fv(ref, 1, false, (float[]) value.value, 0);
                                break;

                            case MATRIX4:
                                GLES20.glUniformMatrix4fv(ref, 1, false, (float[]) value.value, 0);
                                break;

                            case TEXTURE:
                                int index = value.index;
                                // Selects the unit first, so the bind below attaches the texture
                                // to unit index.
                                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
                                Bitmap texture = (Bitmap) value.value;
                                // The uploaded handle is recorded so that the finally block
                                // deletes it, whether the run succeeds or fails.
                                int textureHandle = GLUtilities.loadTexture(texture);
                                program.textureHandlesArray.add(textureHandle);
                                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);
                                // A sampler uniform takes the unit number, not the texture handle.
                                GLES20.glUniform1i(ref, index);
                                break;
                        }

                        GLFrameBuffer.checkGLES20Error("setting uniform: "+ref);
                    }

                    float ratio = (float) width / height;
                    // u_Ratio is set only when the shader declares it, because an unused name
                    // yields -1.
                    int ref = GLES20.glGetUniformLocation(programHandle, "u_Ratio");
                    if (ref != -1) {
                        GLES20.glUniform1f(ref, ratio);
                    }

                    // Identity matrix, so the clip-space vertices below reach the rasteriser
                    // unchanged.
                    float[] mvpMatrix =
                            {
                                    1.0f, 0.0f, 0.0f, 0.0f,
                                    0.0f, 1.0f, 0.0f, 0.0f,
                                    0.0f, 0.0f, 1.0f, 0.0f,
                                    0.0f, 0.0f, 0.0f, 1.0f,
                            };

                    // Any pixel that the two triangles do not cover keeps this clear colour.
                    GLES20.glClearColor(1.0f, 0f, 0f, 1.f); // set background red
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                    GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(programHandle, "u_MVPMatrix"),
                            1,
                            false,
                            mvpMatrix,
                            0);

                    // The two triangles split the square from (-1,-1) to (1,1) along the diagonal
                    // from (1,-1) to (-1,1), covering the whole viewport.
                    float[] triangle1XYZ =
                            {
                                    // X, Y, Z
                                    -1.0f, -1.0f,  0.0f,
                                     1.0f, -1.0f,  0.0f,
                                    -1.0f,  1.0f,  0.0f
                            };

                    FloatBuffer triangle1XYZFloatBuffer = ByteBuffer.allocateDirect(triangle1XYZ.length * 4)
                            .order(ByteOrder.nativeOrder())
                            .asFloatBuffer();

                    triangle1XYZFloatBuffer.put(triangle1XYZ).position(0);

                    float[] triangle2XYZ =
                            {
                                    // X, Y, Z
                                     1.0f, -1.0f,  0.0f,
                                     1.0f,  1.0f,  0.0f,
                                    -1.0f,  1.0f,  0.0f
                            };

                    FloatBuffer triangle2XYZFloatBuffer = ByteBuffer.allocateDirect(triangle2XYZ.length * 4)
                            .order(ByteOrder.nativeOrder())
                            .asFloatBuffer();

                    triangle2XYZFloatBuffer.put(triangle2XYZ).position(0);

                    // Each triangle gets its own coordinates, derived from its positions with the
                    // output ratio.
                    float triangle1UV[] = GLFrameBuffer.positionToTextureCoordinates(triangle1XYZ, ratio);
                    FloatBuffer triangle1UVFloatBuffer = ByteBuffer.allocateDirect(triangle1UV.length * 4)
                            .order(ByteOrder.nativeOrder())
                            .asFloatBuffer();

                    triangle1UVFloatBuffer.put(triangle1UV).position(0);

                    float triangle2UV[] = GLFrameBuffer.positionToTextureCoordinates(triangle2XYZ, ratio);

                    FloatBuffer triangle2UVFloatBuffer = ByteBuffer.allocateDirect(triangle2UV.length * 4)
                            .order(ByteOrder.nativeOrder())
                            .asFloatBuffer();

                    triangle2UVFloatBuffer.put(triangle2UV).position(0);

                    int aPositionLocation = GLES20.glGetAttribLocation(programHandle, "a_Position");
                    int aColorLocation  = GLES20.glGetAttribLocation(programHandle, "a_Color");
                    int aOutCoordinateLocation = GLES20.glGetAttribLocation(programHandle, "a_OutCoordinate");

                    GLFrameBuffer.checkGLES20Error("glGetAttribLocation");

                    float[] triangle4Colors =
                            {
                                    // R, G, B, A
                                    1.0f, 0.0f, 0.0f, 1.0f,
                                    0.0f, 0.0f, 1.0f, 1.0f,
                                    0.0f, 1.0f, 0.0f, 1.0f
                            };

                    FloatBuffer triangle4ColorsFloatBuffer = ByteBuffer.allocateDirect(triangle4Colors.length * 4)
                            .order(ByteOrder.nativeOrder())
                            .asFloatBuffer();

                    triangle4ColorsFloatBuffer.put(triangle4Colors).position(0);

                    // Post code runs after every uniform is set, so anything it sets overrides the
                    // parameter map.
                    for (Runnable pretty : program.postParamCode)
                        pretty.run();

                    // Progress goes to 0 before the first triangle, 0.5 between the two triangles,
                    // and 1 once the bitmap has been read.
                    if (task != null) task.reportProgress(taskId, 0);
                    GLFrameBufferWorker.glFrameBuffer.drawTriangle(triangle1XYZFloatBuffer,
                            triangle1UVFloatBuffer, aPositionLocation, aOutCoordinateLocation);
                    // glFinish blocks until the GPU has drawn the triangle, so each progress
                    // report follows finished work.
                    GLES20.glFinish();

                    if (task != null) task.reportProgress(taskId, 0.5f);
                    GLFrameBufferWorker.glFrameBuffer.drawTriangle(triangle2XYZFloatBuffer,
                            triangle2UVFloatBuffer, aPositionLocation, aOutCoordinateLocation);
                    GLES20.glFinish();

                    // Reads the full width by height area, starting at the frame buffer's origin.
                    result.bitmap = GLFrameBuffer.fboToBitmap(0, 0, width, height);

                    if (task != null) task.reportProgress(taskId, 1.0f);
                } catch (Throwable e) {
                    // Catching Throwable keeps the looper thread alive and hands the failure to
                    // the waiting caller through result.
                    result.throwable = e;
                } finally {
                    // Runs on success and on failure. Every handle recorded during the run is
                    // deleted, and the frame buffer is unbound.
                    int[] textureIds = Collections.intArray(program.textureHandlesArray);
                    GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
                    if (GLFrameBufferWorker.glFrameBuffer != null) GLFrameBufferWorker.glFrameBuffer.unbindFbo();
                }
                synchronized (wait) {
                    done[0] = true;
                    wait.notify();
                }
            }
        };
        // post returns false when no looper thread exists or its Handler refuses the job. In that
        // case nothing will ever signal, so the method returns at once instead of waiting.
        if (!post(job)) {
            result.throwable = new OpenGLException("GL worker is not running");
            return result;
        }
        synchronized (wait) {
            try {
                while (!done[0]) wait.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt ends the wait early and is reported through result.throwable.
                result.throwable = e;
            }
        }
        return result;
    }

    /**
     * Like runProgram, but it splits large outputs into tiles of at most tileSize pixels per side.
     * Each tile is drawn as two triangles and read back with glReadPixels into a Canvas-backed
     * bitmap, so the whole image is never read in one call. tileSize must be positive.
     */
    public static Result runProgram2(final Task task, final String taskId, final Program program,
                                     final int width, final int height, final int tileSize) {
        final Result result = new Result();
        final Object wait = new Object();
        final boolean[] done = {false};
        Runnable job = new Runnable() {
            @Override
            public void run() {
                try {
                    GLUtilities.compileShader(program.getUid(),
                            program.getFragmentShaderString(),
                            GLES20.GL_FRAGMENT_SHADER);

                    int programHandle = GLUtilities.makeProgram(program.getUid(),
                            GLFrameBufferWorker.glFrameBuffer.getVertexShaderUid(),
                            program.getUid(),
                            "a_Color",
                            "a_TexCoordinate");

                    program.programHandle = programHandle;

                    GLES20.glUseProgram(programHandle);

                    // The frame buffer covers the full output. Tiles are regions inside it, not
                    // separate buffers.
                    GLFrameBufferWorker.glFrameBuffer.bindFbo(width, height);

                    // run preparation code
                    program.textureHandlesArray.clear();
                    for (Runnable pretty : program.preParamCode)
                        pretty.run();

                    // setup parameters
                    for (Map.Entry<String, GLValue> entry : program.getParameters().entrySet()) {
                        String name = entry.getKey();
                        GLValue value = entry.getValue();
                        int ref = GLES20.glGetUniformLocation(programHandle, name);
                        switch (value.type) {
                            case INT1:
                                GLES20.glUniform1i(ref, ((Number) value.value).intValue());
                                break;

                            case FLOATARRAY:
                                float[] ref_items = (float[])value.value;
                                GLES20.glUniform1fv(ref, ref_items.length, ref_items, 0);
                                break;

                            case FLOAT1:
                                GLES20.glUniform1f(ref, ((Number) value.value).floatValue());
                                break;

                            case FLOAT2:
                                float[] float2 = (float[]) value.value;
                                GLES20.glUniform2f(ref, float2[0], float2[1]);
                                break;

                            case FLOAT3:
                                float[] float3 = (float[]) value.value;
                                GLES20.glUniform3f(ref, float3[0], float3[1], float3[2]);
                                break;

                            case FLOAT4:
                                float[] float4 = (float[]) value.value;
                                GLES20.glUniform4f(ref, float4[0], float4[1], float4[2], float4[3]);
                                break;

                            case FLOAT2ARRAY:
                                float[] float2Array = (float[]) value.value;
                                GLES20.glUniform2fv(ref, float2Array.length / 2,float2Array, 0);
                                break;

                            case FLOAT3ARRAY:
                                float[] float3Array = (float[]) value.value;
                                GLES20.glUniform3fv(ref, float3Array.length / 3,float3Array, 0);
                                break;

                            case FLOAT4ARRAY:
                                float[] float4Array = (float[]) value.value;
                                GLES20.glUniform4fv(ref, float4Array.length / 4,float4Array, 0);
                                break;

                            case INTARRAY:
                                int[] ref_int_items = (int[])value.value;
                                GLES20.glUniform1iv(ref, ref_int_items.length, ref_int_items, 0);
                                break;

                            case MATRIX3:
                                GLES20.glUniformMatrix3fv(ref, 1, false, (float[]) value.value, 0);
                                break;

                            case MATRIX4:
                                GLES20.glUniformMatrix4fv(ref, 1, false, (float[]) value.value, 0);
                                break;

                            case TEXTURE:
                                int index = value.index;
                                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
                                Bitmap texture = (Bitmap) value.value;
                                int textureHandle = GLUtilities.loadTexture(texture);
                                program.textureHandlesArray.add(textureHandle);
                                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);
                                GLES20.glUniform1i(ref, index);
                                break;
                        }

                        GLFrameBuffer.checkGLES20Error("setting uniform: "+ref);
                    }

                    float ratio = (float) width / height;
                    int ref = GLES20.glGetUniformLocation(programHandle, "u_Ratio");
                    if (ref != -1) {
                        GLES20.glUniform1f(ref, ratio);
                    }

                    float[] mvpMatrix =
                            {
                                    1.0f, 0.0f, 0.0f, 0.0f,
                                    0.0f, 1.0f, 0.0f, 0.0f,
                                    0.0f, 0.0f, 1.0f, 0.0f,
                                    0.0f, 0.0f, 0.0f, 1.0f,
                            };

                    GLES20.glClearColor(1.0f, 0f, 0f, 1.f); // set background red
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                    GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(programHandle, "u_MVPMatrix"),
                            1,
                            false,
                            mvpMatrix,
                            0);

                    int aPositionLocation = GLES20.glGetAttribLocation(programHandle, "a_Position");
                    int aOutCoordinateLocation = GLES20.glGetAttribLocation(programHandle, "a_OutCoordinate");
                    GLFrameBuffer.checkGLES20Error("glGetAttribLocation");

                    for (Runnable pretty : program.postParamCode)
                        pretty.run();

                    if (task != null) task.reportProgress(taskId, 0);

                    // Tile counts per axis, rounded up. For example, width 1000 with tileSize 512
                    // gives ceil(1.95) = 2. When both counts are 1, the whole output is drawn as
                    // one quad and read in one call.
                    int divideX = (int) Math.ceil((float) width / tileSize);
                    int divideY = (int) Math.ceil((float) height / tileSize);
                    if (divideX == 1 && divideY == 1) {
                        drawTriangle(-1.0f,-1.0f, 1.0f, -1.0f, -1.0f, 1.0f,
                                aPositionLocation, aOutCoordinateLocation, ratio);
                        if (task != null) task.reportProgress(taskId, 0.5f);
                        drawTriangle(1.0f,-1.0f, 1.0f, 1.0f, -1.0f, 1.0f,
                                aPositionLocation, aOutCoordinateLocation, ratio);
                        result.bitmap = GLFrameBuffer.fboToBitmap(0, 0, width, height);
                    } else {
                        // render tile by tile and copy each tile into the result bitmap
                        int divW = (int) Math.ceil((float) width / tileSize);
                        int divH = (int) Math.ceil((float) height / tileSize);
                        int tileX = tileSize;
                        int tileY = tileSize;
                        result.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(result.bitmap);

                        for (int px = 0; px < divW; px += 1) {
                            for (int py = 0; py < divH; py += 1) {
                                int posX = px * tileX;
                                int posY = py * tileY;
                                // Last pixel of the tile, clamped to the image. For example, width
                                // 1000 and tileSize 512 give tile 1 columns 512 to 999, so viewW
                                // is 488 instead of 512.
                                int viewX = Math.min(width - 1, (px + 1) * tileX - 1);
                                int viewY = Math.min(height - 1, (py + 1) * tileY - 1);
                                int viewW = viewX - posX + 1;
                                int viewH = viewY - posY + 1;
                                // Converts pixel edges to clip space with p / size * 2 - 1.
                                // Continuing the example, x1 is 512 / 1000 * 2 - 1 = 0.024 and x2
                                // is 1000 / 1000 * 2 - 1 = 1.
                                float x1 = (float) posX / width  * 2 - 1;
                                float y1 = (float) posY / height * 2 - 1;
                                float x2 = (float) (viewX + 1) / width  * 2 - 1;
                                float y2 = (float) (viewY + 1) / height * 2 - 1;

                                drawTriangle(x1,y1, x2, y1, x1, y2,
                                        aPositionLocation, aOutCoordinateLocation, ratio);
                                // Tiles are numbered column by column as py + px * divH. With 2 by
                                // 2 tiles, tile px 1, py 0 reports (0 + 2 + 0.5) / 4 = 0.625 after
                                // its first triangle.
                                if (task != null) task.reportProgress(taskId, (py + px * divH + 0.5f) / (divW*divH));
                                drawTriangle(x2,y1, x2, y2, x1, y2,
                                        aPositionLocation, aOutCoordinateLocation, ratio);

                                if (task != null) task.reportProgress(taskId, (py + px * divH + 1.0f) / (divW*divH));

                                // 4 bytes per RGBA pixel. For example, a 488 by 512 tile needs
                                // 999424 bytes. The buffer must be direct for glReadPixels.
                                ByteBuffer bb = ByteBuffer.allocateDirect(viewW * viewH * 4);
                                bb.order(ByteOrder.LITTLE_ENDIAN);
                                bb.rewind();
                                long time;
                                time = System.currentTimeMillis();
                                // Reads only this tile's rectangle from the frame buffer, starting
                                // at its pixel offset.
                                GLES20.glReadPixels(posX, posY, viewW, viewH, GLES20.GL_RGBA,
                                        GLES20.GL_UNSIGNED_BYTE, bb);
                                time = System.currentTimeMillis();

                                // Each tile is copied into its own bitmap and drawn into the
                                // result at the tile's pixel offset.
                                Bitmap bmp = Bitmap.createBitmap(viewW, viewH, Bitmap.Config.ARGB_8888);
                                bmp.copyPixelsFromBuffer(bb);
                                canvas.drawBitmap(bmp, posX, posY, null);
                                time = System.currentTimeMillis();
                            }
                        }
                    }
                    if (task != null) task.reportProgress(taskId, 1f);
                } catch (Throwable e) {
                    // The stack trace is printed for every failure, and the throwable is stored
                    // for the caller.
                    e.printStackTrace();
                    result.throwable = e;
                }
                // The caller is released before textures are deleted and the frame buffer is
                // unbound. That cleanup still runs on this thread before the looper takes the next
                // job, because the Handler runs jobs one at a time.
                synchronized (wait) {
                    done[0] = true;
                    wait.notify();
                }
                int[] textureIds = Collections.intArray(program.textureHandlesArray);
                GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
                if (GLFrameBufferWorker.glFrameBuffer != null) GLFrameBufferWorker.glFrameBuffer.unbindFbo();
            }
        };
        if (!post(job)) {
            result.throwable = new OpenGLException("GL worker is not running");
            return result;
        }
        synchronized (wait) {
            try {
                while (!done[0]) wait.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                result.throwable = e;
            }
        }
        return result;
    }

    /**
     * Picks what runProgram3 returns. BITMAP reads the frame buffer into result.bitmap. FBO
     * returns the current frame buffer and its texture ids without copying. TEXTURE copies the
     * pixels into a new texture that the caller then owns.
     */
    public enum RunMode { BITMAP, FBO, TEXTURE }

    /**
     * The most complete worker. It evaluates the shader source on the caller's thread, reuses a
     * linked program for the uid when one exists, rejects bitmaps above the maximum texture size,
     * and handles every texture code. It waits for the GPU and checks for errors after each
     * triangle, then delivers the output in the requested mode. An OpenGLException from the job
     * stops the worker.
     */
    public static Result runProgram3(final Task task, final String taskId, final Program program,
                                     final int width, final int height, final int tileSize,
                                     final RunMode outputFBO) {
        final Result result = new Result();
        final Object wait = new Object();
        final boolean[] done = {false};
        // Evaluated before posting, so the GL thread compiles a fixed string. Any exception from
        // eval is thrown here on the caller's thread rather than stored in result.
        final String codeSnapshot = program.getFragmentShaderString().eval();
        Runnable job = new Runnable() {
            @Override
            public void run() {
                // Stays null while the job is still compiling or linking. The finally block
                // deletes textures only once this has been set, which happens after the handle
                // list is cleared.
                int[] textureIds = null;
                try {
                    // Shared with the progress thread. Any negative value tells that thread to
                    // stop reporting.
                    float[] compileProgress = new float[] { 0f };

                    GLUtilities.compileShader(program.getUid(), codeSnapshot, GLES20.GL_FRAGMENT_SHADER);
                    long vertUid = GLFrameBufferWorker.glFrameBuffer.getVertexShaderUid();
                    int programHandle = GLUtilities.getProgramHandleById(program.getUid());
                    // A negative handle means no program is linked for this uid yet. Only then
                    // does the slow link run, with simulated compile progress shown while it runs.
                    if (programHandle < 0){
                        if (task != null) {
                            // Registers a separate "compile" progress item, so the simulated
                            // values do not move the main task's progress.
                            task.declareTaskItem("compile", 1);
                            // reports fake progress while the program is being compiled
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    long start = System.currentTimeMillis();
                                    float progress = 0f;
                                    // Ends when linking marks compileProgress negative, or after
                                    // 60 seconds at most. Steps of 0.05 every 100 ms wrap back to
                                    // 0 after passing 1, so the bar cycles roughly every two
                                    // seconds.
                                    while (compileProgress[0] >= 0f && System.currentTimeMillis() - start < 60000L) {
                                        try {
                                            Thread.sleep(50 * 2);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // Checked again after the sleep, so the thread does not
                                        // report once linking has finished during that sleep.
                                        if (compileProgress[0] >= 0f) {
                                            progress += 0.05f;
                                            if (progress > 1f) progress = 0f;
                                            Log.d(TAG, "reporting compilation progress for "+this.hashCode()+" : "+progress);
                                            task.reportProgressNoException("compile", progress);
                                        }
                                    }
                                }
                            };
                            // Runs at minimum priority so the reporter competes as little as
                            // possible with other threads.
                            thread.setPriority(Thread.MIN_PRIORITY);
                            thread.start();
                        }
                        try {
                            programHandle = GLUtilities.makeProgramForceNew(program.getUid(),
                                    vertUid,
                                    program.getUid(),
                                    "a_Color",
                                    "a_TexCoordinate");
                        } finally {
                            // Runs even if linking throws, so the reporter thread always stops.
                            compileProgress[0] = -1f;
                        }
                    }
                    program.programHandle = programHandle;
                    // Also covers the path where a cached handle was reused and no reporter was
                    // started.
                    compileProgress[0] = -1f;

                    GLES20.glUseProgram(programHandle);

                    GLFrameBufferWorker.glFrameBuffer.bindFbo(width, height);

                    // run preparation code
                    program.textureHandlesArray.clear();
                    // From here on the finally block deletes whatever the handle list holds,
                    // including handles added by pre code or by the switch below before a failure.
                    textureIds = new int[0];
                    for (Runnable pretty : program.preParamCode)
                        pretty.run();

                    // setup parameters
                    for (Map.Entry<String, GLValue> entry : program.getParameters().entrySet()) {
                        String name = entry.getKey();
                        GLValue value = entry.getValue();
                        int ref = GLES20.glGetUniformLocation(programHandle, name);
                        switch (value.type) {
                            case INT1:
                                GLES20.glUniform1i(ref, ((Number) value.value).intValue());
                                break;

                            case INTARRAY:
                                int[] ref_int_items = (int[])value.value;
                                GLES20.glUniform1iv(ref, ref_int_items.length, ref_int_items, 0);
                                break;

                            case FLOAT1:
                                GLES20.glUniform1f(ref, ((Number) value.value).floatValue());
                                break;

                            case FLOATARRAY:
                                float[] ref_items = (float[])value.value;
                                GLES20.glUniform1fv(ref, ref_items.length, ref_items, 0);
                                break;

                            case FLOAT2:
                                float[] float2 = (float[]) value.value;
                                GLES20.glUniform2f(ref, float2[0], float2[1]);
                                break;

                            case FLOAT3:
                                float[] float3 = (float[]) value.value;
                                GLES20.glUniform3f(ref, float3[0], float3[1], float3[2]);
                                break;

                            case FLOAT4:
                                float[] float4 = (float[]) value.value;
                                GLES20.glUniform4f(ref, float4[0], float4[1], float4[2], float4[3]);
                                break;

                            case FLOAT2ARRAY:
                                float[] float2Array = (float[]) value.value;
                                GLES20.glUniform2fv(ref, float2Array.length / 2,float2Array, 0);
                                break;

                            case FLOAT3ARRAY:
                                float[] float3Array = (float[]) value.value;
                                GLES20.glUniform3fv(ref, float3Array.length / 3,float3Array, 0);
                                break;

                            case FLOAT4ARRAY:
                                float[] float4Array = (float[]) value.value;
                                GLES20.glUniform4fv(ref, float4Array.length / 4,float4Array, 0);
                                break;

                            case MATRIX3:
                                GLES20.glUniformMatrix3fv(ref, 1, false, (float[]) value.value, 0);
                                break;

                            case MATRIX4:
                                GLES20.glUniformMatrix4fv(ref, 1, false, (float[]) value.value, 0);
                                break;

                            /* ================================== */
                            case TEXTURE:
                                int index = value.index;
                                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);

                                // Checked right after changing the unit. A unit index beyond what
                                // GL supports raises an error there, and the message names that
                                // index.
                                GLFrameBuffer.throwIfGLES20Error("setting uniform: "+ref+" error after glActiveTexture "+index);
                                Bitmap texture = (Bitmap) value.value;
                                // Rejects a bitmap whose width or height exceeds the device limit
                                // before any upload. For example, a 5000-pixel-wide bitmap fails
                                // when the limit is 4096.
                                if (texture.getWidth() > GLUtilities.getMaxTextureSize() ||
                                        texture.getHeight() > GLUtilities.getMaxTextureSize())
                                    throw new RuntimeException("Bitmap larger than max texture size "+GLUtilities.getMaxTextureSize());
                                int textureHandle = GLUtilities.loadTexture(texture);
                                program.textureHandlesArray.add(textureHandle);
                                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);
                                GLES20.glUniform1i(ref, index);
                                break;

                            // index was declared in the TEXTURE case above, and that declaration
                            // is in scope for the whole switch block. Removing or bracing that
                            // case would break these assignments.
                            case TEXTURE_ID: {
                                index = value.index;
                                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);

                                GLFrameBuffer.throwIfGLES20Error("setting uniform: "+ref+" error after glActiveTexture "+index);

                                // The caller's texture is bound as-is and is not recorded, so this
                                // run never deletes it.
                                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, (Integer) value.value);
                                GLES20.glUniform1i(ref, index);
                                // The wrap mode is set on the bound texture object, so mirrored
                                // repeat stays in effect on the caller's texture after the run.
                                GLES20.glTexParameteri(
                                        GLES20.GL_TEXTURE_2D,
                                        GLES20.GL_TEXTURE_WRAP_S,
                                        GLES20.GL_MIRRORED_REPEAT );
                                GLES20.glTexParameteri(
                                        GLES20.GL_TEXTURE_2D,
                                        GLES20.GL_TEXTURE_WRAP_T,
                                        GLES20.GL_MIRRORED_REPEAT);
                            }
                            break;

                            case TEXTURE_ID_DAU: {
                                index = value.index;
                                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);

                                GLFrameBuffer.throwIfGLES20Error("setting uniform: "+ref+" error after glActiveTexture "+index);

                                // registered so that it is deleted after use
                                Integer textureIndex = (Integer)value.value;
                                // Recorded just like a freshly loaded bitmap texture, so the
                                // finally block deletes it even when the run fails.
                                program.textureHandlesArray.add(textureIndex);
                                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIndex);
                                GLES20.glUniform1i(ref, index);
                                GLES20.glTexParameteri(
                                        GLES20.GL_TEXTURE_2D,
                                        GLES20.GL_TEXTURE_WRAP_S,
                                        GLES20.GL_MIRRORED_REPEAT );
                                GLES20.glTexParameteri(
                                        GLES20.GL_TEXTURE_2D,
                                        GLES20.GL_TEXTURE_WRAP_T,
                                        GLES20.GL_MIRRORED_REPEAT);
                            }
                            break;

                            case TEXTURE_REPEAT: {
                                index = value.index;
                                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);

                                GLFrameBuffer.throwIfGLES20Error("setting uniform: "+ref+" error after glActiveTexture "+index);
                                Bitmap textureRepeat = (Bitmap) value.value;
                                if (textureRepeat.getWidth() > GLUtilities.getMaxTextureSize() ||
                                        textureRepeat.getHeight() > GLUtilities.getMaxTextureSize())
                                    throw new RuntimeException("Bitmap larger than max texture size "+GLUtilities.getMaxTextureSize());
                                // Same size check and bookkeeping as TEXTURE. Only the loader
                                // differs.
                                int textureRepeatHandle = GLUtilities.loadTextureRepeat(textureRepeat);
                                program.textureHandlesArray.add(textureRepeatHandle);
                                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureRepeatHandle);
                                GLES20.glUniform1i(ref, index);
                            }
                            break;

                            case TEXTURE_NN: {
                                index = value.index;
                                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);

                                GLFrameBuffer.throwIfGLES20Error("setting uniform: "+ref+" error after glActiveTexture "+index);
                                Bitmap textureNN = (Bitmap) value.value;
                                if (textureNN.getWidth() > GLUtilities.getMaxTextureSize() ||
                                        textureNN.getHeight() > GLUtilities.getMaxTextureSize())
                                    throw new RuntimeException("Bitmap larger than max texture size "+GLUtilities.getMaxTextureSize());
                                // Same as TEXTURE except for the nearest-neighbour loader.
                                int textureNNHandle = GLUtilities.loadTextureNN(textureNN);
                                program.textureHandlesArray.add(textureNNHandle);
                                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureNNHandle);
                                GLES20.glUniform1i(ref, index);
                            }
                            break;

                            case TEXTURE_REPEAT_NN: {
                                index = value.index;
                                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);

                                GLFrameBuffer.throwIfGLES20Error("setting uniform: "+ref+" error after glActiveTexture "+index);
                                Bitmap textureRepeatNN = (Bitmap) value.value;
                                if (textureRepeatNN.getWidth() > GLUtilities.getMaxTextureSize() ||
                                        textureRepeatNN.getHeight() > GLUtilities.getMaxTextureSize())
                                    throw new RuntimeException("Bitmap larger than max texture size "+GLUtilities.getMaxTextureSize());
                                // Same as TEXTURE except for the loader that combines repeat and
                                // nearest-neighbour.
                                int textureRepeatNNHandle = GLUtilities.loadTextureRepeatNN(textureRepeatNN);
                                program.textureHandlesArray.add(textureRepeatNNHandle);
                                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureRepeatNNHandle);
                                GLES20.glUniform1i(ref, index);
                            }
                            break;
                        }

                        // Checked after every entry, so the first failing uniform aborts the run,
                        // and its location appears in the message.
                        GLFrameBuffer.throwIfGLES20Error("setting uniform: "+ref);
                    }

                    float ratio = (float) width / height;
                    int ref = GLES20.glGetUniformLocation(programHandle, "u_Ratio");
                    if (ref != -1) {
                        GLES20.glUniform1f(ref, ratio);
                    }

                    float[] mvpMatrix =
                            {
                                    1.0f, 0.0f, 0.0f, 0.0f,
                                    0.0f, 1.0f, 0.0f, 0.0f,
                                    0.0f, 0.0f, 1.0f, 0.0f,
                                    0.0f, 0.0f, 0.0f, 1.0f,
                            };

                    GLES20.glClearColor(1.0f, 0f, 0f, 1.f); // set background red
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                    GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(programHandle, "u_MVPMatrix"),
                            1,
                            false,
                            mvpMatrix,
                            0);

                    int aPositionLocation = GLES20.glGetAttribLocation(programHandle, "a_Position");
                    int aOutCoordinateLocation = GLES20.glGetAttribLocation(programHandle, "a_OutCoordinate");
                    GLFrameBuffer.throwIfGLES20Error("glGetAttribLocation");

                    for (Runnable pretty : program.postParamCode)
                        pretty.run();

                    // Catches errors raised by post code before any drawing starts.
                    GLFrameBuffer.throwIfGLES20Error("program post code");
                    // Handles to delete are snapshotted here; the finally block takes them again
                    // from textureHandlesArray, so textures added before a throw are deleted too.
                    textureIds = Collections.intArray(program.textureHandlesArray);

                    if (task != null) task.reportProgress(taskId, 0);

                    // Same tile counts as runProgram2. Here, though, every tile is drawn into the
                    // frame buffer, and the output is read once at the end according to the
                    // RunMode. Tiling only splits the draw calls.
                    int divideX = (int) Math.ceil((float) width / tileSize);
                    int divideY = (int) Math.ceil((float) height / tileSize);
                    if (divideX == 1 && divideY == 1) {
                        drawTriangle(-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f,
                                aPositionLocation, aOutCoordinateLocation, ratio);
                        // Waits for the GPU before checking for errors, so an error is attributed
                        // to this triangle.
                        GLES20.glFinish();
                        GLFrameBuffer.throwIfGLES20Error("draw triangle 1");
                        if (task != null) task.reportProgress(taskId, 0.5f);
                        drawTriangle(1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f,
                                aPositionLocation, aOutCoordinateLocation, ratio);
                        GLES20.glFinish();
                        GLFrameBuffer.throwIfGLES20Error("draw triangle 2");
                        if (task != null) task.reportProgress(taskId, 1.0f);
                    } else {
                        // render the frame buffer tile by tile
                        double divWd = Math.ceil((float) width / tileSize);
                        double divHd = Math.ceil((float) height / tileSize);
                        int tileX = tileSize;
                        int tileY = tileSize;
                        result.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        for (int px = 0; px < divideX; px += 1) {
                            for (int py = 0; py < divideY; py += 1) {
                                // Same tile bounds and clip-space mapping as runProgram2. With
                                // width 1000 and tileSize 512, tile 1 spans x from 0.024 to 1.
                                int posX = px * tileX;
                                int posY = py * tileY;
                                int viewX = Math.min(width - 1, (px + 1) * tileX - 1);
                                int viewY = Math.min(height - 1, (py + 1) * tileY - 1);
                                float x1 = (float) posX / width  * 2 - 1;
                                float y1 = (float) posY / height * 2 - 1;
                                float x2 = (float) (viewX + 1) / width  * 2 - 1;
                                float y2 = (float) (viewY + 1) / height * 2 - 1;

                                drawTriangle(x1,y1, x2, y1, x1, y2,
                                        aPositionLocation, aOutCoordinateLocation, ratio);
                                // Each tile finishes on the GPU before the next one is submitted,
                                // so an error shows up at the tile that caused it.
                                GLES20.glFinish();
                                GLFrameBuffer.throwIfGLES20Error("draw triangle 1");
                                // Same column-by-column tile numbering, now based on divideY. With
                                // 3 by 2 tiles, px 2 and py 1 reports (1 + 4 + 1) / 6 = 1 after
                                // its second triangle.
                                if (task != null) task.reportProgress(taskId, (py + px * divideY + 0.5f) / (divideX * divideY));
                                drawTriangle(x2,y1, x2, y2, x1, y2,
                                        aPositionLocation, aOutCoordinateLocation, ratio);
                                GLES20.glFinish();
                                GLFrameBuffer.throwIfGLES20Error("draw triangle 2");
                                if (task != null) task.reportProgress(taskId, (py + px * divideY + 1.0f) / (divideX * divideY));
                            }
                        }
                    }
                    switch (outputFBO) {
                        case FBO:
                            // Returns the ids of the frame buffer that glFrameBuffer bound for
                            // this run, without copying anything. The unbindFbo below still runs
                            // after this switch.
                            result.fboId = glFrameBuffer.getCurrentFBOId();
                            result.texId = glFrameBuffer.getCurrentFBOTexId();
                            break;
                        case BITMAP:
                            // Reads the whole width by height output into a new bitmap. In the
                            // tiled path this replaces the bitmap created there.
                            result.bitmap = GLFrameBuffer.fboToBitmap(0, 0, width, height);
                            GLFrameBuffer.throwIfGLES20Error("fboToBitmap");
                            break;
                        case TEXTURE:
                            int[] tempTex = new int[1];
                            // The new texture is not added to the handle list, so it survives the
                            // run. The caller owns it and could, for example, pass it back with
                            // addInMemTextureWithDeleteAfterUse to have a later run delete it.
                            GLES20.glGenTextures(1,tempTex,0);
                            result.texId = tempTex[0];
                            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tempTex[0]);
                            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                                    GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
                            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                                    GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
                            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                                    GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_REPEAT );

                            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                                    GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_REPEAT);

                            // Copies width by height pixels from the bound frame buffer, starting
                            // at its origin, into level 0 of the new texture as RGBA.
                            GLES20.glCopyTexImage2D(GLES20.GL_TEXTURE_2D,0,GLES20.GL_RGBA, 0, 0, width, height, 0);
                            break;
                    }
                    // A pending EGL error also fails the run as an OpenGLException, which then
                    // stops the worker.
                    throwIfEglError("end runProgram3");
                    if (task != null) task.reportProgress(taskId, 1f);
                } catch (Throwable e) {
                    // Cancellation is expected, so only other failures print a stack trace. Every
                    // failure is still stored in result.
                    if (!(e instanceof TaskCanceledException)) {
                        e.printStackTrace();
                    }
                    result.throwable = e;
                } finally {
                    if (textureIds != null) textureIds = Collections.intArray(program.textureHandlesArray);
                    if (textureIds != null) GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
                }
                // Placed after the catch, which takes every Throwable, so it runs on every path
                // before the caller is signalled.
                if (GLFrameBufferWorker.glFrameBuffer != null) GLFrameBufferWorker.glFrameBuffer.unbindFbo();
                if (result.throwable instanceof OpenGLException) {
                    // After a GL or EGL failure the looper is quit. Later posts then fail with "GL
                    // worker is not running" until start is called again, and release runs once
                    // this job returns and the loop exits.
                    stop();
                }
                synchronized (wait) {
                    done[0] = true;
                    wait.notify();
                }
            }
        };
        // Without a running worker the job is never queued, so the method returns at once instead
        // of waiting forever.
        if (!post(job)) {
            result.throwable = new OpenGLException("GL worker is not running");
            return result;
        }
        synchronized (wait) {
            try {
                while (!done[0]) wait.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                result.throwable = e;
            }
        }
        return result;
    }

    /**
     * The single GL thread. It is created, read by post and cleared by stop, each under lock, so a
     * post cannot race with stop.
     */
    static private LooperThread looperThread;
    static private Object lock = new Object();

    public static void schedule(Runnable job) {
        // Fire and forget: the result of post is ignored, so a job scheduled while the worker is
        // stopped is dropped without notice.
        post(job);
    }

    private static boolean post(Runnable job) {
        synchronized (lock) {
            if (looperThread == null) return false;
            // Handler.post returns false once the looper is quitting, and the worker methods turn
            // that into an OpenGLException in their Result.
            return looperThread.handler.post(job);
        }
    }

    public static void start(final Context context) {
        synchronized (lock) {
            // Calling start again while a thread exists does nothing, so init runs only once per
            // started thread.
            if (looperThread != null) return;
            looperThread = new LooperThread();
            looperThread.setPriority(Thread.MIN_PRIORITY);
            looperThread.start();
        }
        // The handler is created inside the new thread after Looper.prepare. This waits on the
        // thread object's monitor, which that thread notifies, and the loop also covers the case
        // where the handler already exists.
        synchronized (looperThread) {
            try {
                while (looperThread.handler == null) looperThread.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Posted before any caller can post through this thread's new handler, so init runs before
        // every worker job.
        looperThread.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    GLFrameBufferWorker.init(context);
                } catch (final Throwable _e) {
                    // Init failures are logged, and the user sees the formatted message. No
                    // exception reaches the caller of start.
                    Crash.logException(_e);
                    final PapActivity papActivity = (PapActivity) context;
                    final String s = String.format(papActivity.getString(R.string.error_gl_init),
                            _e.getMessage());
                    // alert touches the UI, so it runs on the UI thread, not the GL thread.
                    papActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            papActivity.alert(s);
                        }
                    });
                }
            }
        });
    }

    public static void stop() {
        synchronized (lock) {
            if (looperThread == null) return;
            // Looper.quit ends the loop without running jobs still in the queue. The thread then
            // runs release on itself.
            looperThread.looper.quit();
            looperThread = null;
        }
    }

    private static void throwIfEglError(String op) {
        // Reads and clears the last EGL error on this thread. For example, a code of 12293 gives
        // the message suffix 0x3005.
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            throw new OpenGLException(op + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Thread that owns the EGL context and runs every GL job in order through its Handler.
     */
    static class LooperThread extends Thread {
        public Looper looper;
        public Handler handler;

        @Override
        public void run() {
            Looper.prepare();
            looper = Looper.myLooper();
            // The handler is assigned and notify is called under this thread's monitor, which is
            // the one start waits on.
            synchronized (this) {
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        msg.getCallback().run();
                    }
                };
                notify();
            }
            // Blocks until stop quits the looper. release then frees EGL and GL state on the same
            // thread that created it.
            Looper.loop();
            release();
        }
    }
    /**
     * Unchecked, so it can cross Runnable.run. When runProgram3 ends with this type, the worker
     * stops.
     */
    public static class OpenGLException extends RuntimeException {

        public OpenGLException(Throwable throwable) {
            super(throwable);
        }

        public OpenGLException(String s) {
            super(s);
        }
    }
}
