package com.bravotec.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.bravotec.paplib.filter.EvalContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Shader sources and GL objects shared by every GL filter.
 *
 * Shader code is plain GLSL in which a line "#include name arg1 arg2 ..." is replaced by the
 * snippet registered under name with addInclude. The words after the name are handed to a
 * generated snippet as IncludeArgs.strings. The inserted text is expanded again, so a snippet can
 * include others, and each #include line is expanded where it stands: including a snippet twice
 * inserts it twice.
 *
 * Shaders and programs are compiled once per uid (see generateUid) and kept until
 * clearShadersAndPrograms; a uid must therefore stand for one source only. All methods that
 * call GLES20 must run on the thread holding the EGL context (the GLFrameBufferWorker thread).
 */
public class GLUtilities {
    public static final String TAG = GLUtilities.class.toString();
    public static final String INCLUDE = "#include";

    /**
     * What a generated snippet receives: the words that follow its name on the #include line,
     * and whether anti-aliased code is wanted (true for final renders, false for previews).
     */
    public static class IncludeArgs {
        public String[] strings;
        public boolean useAntiAliasing;

        public IncludeArgs(String[] strings, boolean useAntiAliasing) {
            this.strings = strings;
            this.useAntiAliasing = useAntiAliasing;
        }
    }

    private static final AtomicLong lastUid = new AtomicLong(0);
    private static final ConcurrentHashMap<String, TypedFunction1<IncludeArgs, String>> includes =
            new ConcurrentHashMap<>();
    private static final HashMap<Long, Integer> shaders = new HashMap<>();
    private static final HashMap<Long, Integer> programs = new HashMap<>();
    private static int maxTextureSize = 0;

    /**
     * A new id on every call, never 0; filters take one per distinct shader source.
     */
    public static long generateUid() {
        return lastUid.incrementAndGet();
    }

    /**
     * Registers a fixed snippet; a later registration under the same name replaces it.
     */
    public static void addInclude(String name, final String code) {
        addInclude(name, new TypedFunction1<IncludeArgs, String>() {
            @Override
            public String eval(IncludeArgs args) {
                return code;
            }
        });
    }

    /**
     * Registers a snippet generated from the #include line's arguments.
     */
    public static void addInclude(String name, TypedFunction1<IncludeArgs, String> generator) {
        includes.put(name, generator);
    }

    /**
     * Reads res/raw/name (looked up by name in the context's package) and expands its includes.
     */
    public static String getCodeFromProgramFileName(String name, EvalContext evalContext) {
        Context context = evalContext.context;
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "raw", context.getPackageName());
        InputStream in = resources.openRawResource(id);
        try {
            return getCodeFromInputStream(in, evalContext);
        } catch (IOException e) {
            throw new RuntimeException("Could not load shader program " + name, e);
        }
    }

    /**
     * Reads the whole stream (and closes it), then expands its includes.
     */
    public static String getCodeFromInputStream(InputStream in, EvalContext evalContext) throws IOException {
        return decodeLines(Files.inputStreamToString(in), evalContext);
    }

    /**
     * Replaces every "#include name args..." line by the expansion of the snippet registered under
     * name; other lines are kept as they are. An unknown name throws a RuntimeException.
     */
    public static String decodeLines(String code, EvalContext evalContext) {
        boolean useAntiAliasing = evalContext != null && !evalContext.preview;
        String[] lines = code.split("\n", -1);
        StringBuilder sb = new StringBuilder(code.length());
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) sb.append('\n');
            String line = lines[i];
            String trimmed = line.trim();
            if (!trimmed.startsWith(INCLUDE + " ") && !trimmed.startsWith(INCLUDE + "\t")) {
                sb.append(line);
                continue;
            }
            String[] words = trimmed.substring(INCLUDE.length()).trim().split("\\s+");
            String name = words[0];
            TypedFunction1<IncludeArgs, String> include = includes.get(name);
            if (include == null) {
                throw new RuntimeException("Unknown shader include: " + name);
            }
            String[] strings = new String[words.length - 1];
            System.arraycopy(words, 1, strings, 0, strings.length);
            sb.append(decodeLines(include.eval(new IncludeArgs(strings, useAntiAliasing)), evalContext));
        }
        return sb.toString();
    }

    public static boolean hasGLES20(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info.reqGlEsVersion >= 0x20000;
    }

    /**
     * GL_MAX_TEXTURE_SIZE of the current context, asked once.
     */
    public static int getMaxTextureSize() {
        if (maxTextureSize == 0) {
            int[] ints = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, ints, 0);
            maxTextureSize = ints[0];
        }
        return maxTextureSize;
    }

    /**
     * The code is only evaluated when no shader is compiled yet under uid.
     */
    public static int compileShader(long uid, Generator<String> code, int shaderType) {
        Integer handle = shaders.get(uid);
        if (handle != null) return handle;
        return compileNewShader(uid, code.eval(), shaderType);
    }

    public static int compileShader(long uid, String code, int shaderType) {
        Integer handle = shaders.get(uid);
        if (handle != null) return handle;
        return compileNewShader(uid, code, shaderType);
    }

    private static int compileNewShader(long uid, String code, int shaderType) {
        int handle = GLES20.glCreateShader(shaderType);
        if (handle == 0) {
            throw new RuntimeException("Error creating shader " + uid);
        }
        GLES20.glShaderSource(handle, code);
        GLES20.glCompileShader(handle);
        int[] status = new int[1];
        GLES20.glGetShaderiv(handle, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(handle);
            GLES20.glDeleteShader(handle);
            Log.w(TAG, "Error compiling shader " + uid + ": " + log + "\n" + code);
            throw new RuntimeException("Error compiling shader: " + log);
        }
        shaders.put(uid, handle);
        return handle;
    }

    /**
     * The program linked under uid, or -1 when there is none.
     */
    public static int getProgramHandleById(long uid) {
        Integer handle = programs.get(uid);
        return handle == null ? -1 : handle;
    }

    /**
     * Links the two compiled shaders unless a program already exists under uid. The attributes are
     * bound to locations 0, 1, ... in order.
     */
    public static int makeProgram(long uid, long vertexShaderUid, long fragmentShaderUid, String... attributes) {
        Integer handle = programs.get(uid);
        if (handle != null) return handle;
        return makeProgramForceNew(uid, vertexShaderUid, fragmentShaderUid, attributes);
    }

    /**
     * Links a new program under uid, deleting the one it replaces.
     */
    public static int makeProgramForceNew(long uid, long vertexShaderUid, long fragmentShaderUid, String... attributes) {
        Integer vertexShader = shaders.get(vertexShaderUid);
        Integer fragmentShader = shaders.get(fragmentShaderUid);
        if (vertexShader == null || fragmentShader == null) {
            throw new RuntimeException("Shader not compiled for program " + uid);
        }
        int handle = GLES20.glCreateProgram();
        if (handle == 0) {
            throw new RuntimeException("Error creating program " + uid);
        }
        GLES20.glAttachShader(handle, vertexShader);
        GLES20.glAttachShader(handle, fragmentShader);
        for (int i = 0; i < attributes.length; i++) {
            GLES20.glBindAttribLocation(handle, i, attributes[i]);
        }
        GLES20.glLinkProgram(handle);
        int[] status = new int[1];
        GLES20.glGetProgramiv(handle, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(handle);
            GLES20.glDeleteProgram(handle);
            throw new RuntimeException("Error linking program: " + log);
        }
        Integer old = programs.put(uid, handle);
        if (old != null) GLES20.glDeleteProgram(old);
        return handle;
    }

    /**
     * Deletes every program and shader and forgets them; called when the GL context goes away.
     */
    public static void clearShadersAndPrograms() {
        for (int handle : programs.values()) GLES20.glDeleteProgram(handle);
        for (int handle : shaders.values()) GLES20.glDeleteShader(handle);
        programs.clear();
        shaders.clear();
        maxTextureSize = 0;
    }

    /** Linear filtering, edges clamped. */
    public static int loadTexture(Bitmap bitmap) {
        return loadTexture(bitmap, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
    }

    /** Nearest-neighbour filtering, edges clamped. */
    public static int loadTextureNN(Bitmap bitmap) {
        return loadTexture(bitmap, GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE);
    }

    /** Linear filtering, repeated beyond the edges. */
    public static int loadTextureRepeat(Bitmap bitmap) {
        return loadTexture(bitmap, GLES20.GL_LINEAR, GLES20.GL_REPEAT);
    }

    /** Nearest-neighbour filtering, repeated beyond the edges. */
    public static int loadTextureRepeatNN(Bitmap bitmap) {
        return loadTexture(bitmap, GLES20.GL_NEAREST, GLES20.GL_REPEAT);
    }

    /**
     * Uploads the bitmap to a new texture, left bound to GL_TEXTURE_2D; the caller deletes it.
     */
    private static int loadTexture(Bitmap bitmap, int filter, int wrap) {
        int[] handle = new int[1];
        GLES20.glGenTextures(1, handle, 0);
        if (handle[0] == 0) {
            throw new RuntimeException("Error generating texture");
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return handle[0];
    }
}
