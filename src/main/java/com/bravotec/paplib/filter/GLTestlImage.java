/*
 * Runs a ripple distortion over a source bitmap on the GPU. create wires in the source and the
 * numeric parameters as child filters. At evaluation the parameters are read from the cache, a
 * texture matrix is built for the source, and a program whose shader text comes from the raw
 * resource distort_ripples runs through GLFrameBufferWorker at the source's size. The resulting
 * bitmap is returned, or the worker's failure is rethrown as an EvalException.
 */
package com.bravotec.paplib.filter;

import android.graphics.Bitmap;
import android.renderscript.Matrix3f;

import com.bravotec.paplib.engine.Task;
import com.bravotec.util.Chrono;
import com.bravotec.util.Files;
import com.bravotec.util.GLFrameBuffer;
import com.bravotec.util.GLFrameBufferWorker;
import com.bravotec.util.GLUtilities;
import com.bravotec.util.Generator;
import com.bravotec.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Compute a ripple effect using the GPU with some shaders.
 */
public class GLTestlImage extends ImageTransform {

    static GLFrameBuffer glFrameBuffer = new GLFrameBuffer();
    /**
     * One uid per class, set on every program this class builds.
     */
    static long uid = GLUtilities.generateUid();
    public static final String TAG = GLTestlImage.class.toString();
    // set to true to generate performance logs
    boolean LOG = true;

    /**
     * Each number is wrapped in a Constant child; the darkening value is stored under the argument
     * name dampening.
     */
    public static Filter create(Filter source, float x, float y, float size, float intensity, float darkening) {
        GLTestlImage ripples = new GLTestlImage();
        ripples.setArg("source", source);
        ripples.setArg("size", new Constant(size));
        ripples.setArg("x", new Constant(x));
        ripples.setArg("y", new Constant(y));
        ripples.setArg("intensity", new Constant(intensity));
        ripples.setArg("dampening", new Constant(darkening));
        return ripples;
    }

    @Override
    public Filter copy() {
        GLTestlImage ripples = new GLTestlImage();
        // Copies the child arguments, so the copy evaluates with the same source and parameters.
        this.copyChildren(ripples);
        return ripples;
    }

    @Override
    public Bitmap eval(Task task, Bitmap src, float width, float height, HashMap<String, Value> cache, String prefix, EvalContext eval)
            throws EvalException {

        return evalRipple3(task, src, width, height, cache, prefix, eval);
    }

    public float getDefaultIntensity() {
        return 50.0f;
    }

    @Override
    public String getName() {
        return "RipplesGL";
    }

    @Override
    public boolean isBlendable() {
        return true;
    }

    public Bitmap evalRipple3(Task task, final Bitmap src, float width, float height, HashMap<String, Value> cache,
                              String prefix, final EvalContext evalContext) throws EvalException {
        if (LOG) {
            Log.d(TAG, "GLTIME --------------------------------");
        }
        Chrono chrono = null;
        if (LOG) {
            chrono = new Chrono("ripple:prep");
        }
        if (LOG) {
            chrono.setPrefix("GLTIME ");
        }
        // Defaults apply when an argument is absent: size 0.75, centre (0, 0), intensity 50.
        float radius = getFloat("size", cache, 0.75f);
        float x = getFloat("x", cache, 0f);
        float y = getFloat("y", cache, 0f);
        float alpha = getFloat("intensity", cache, getDefaultIntensity());

        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        // For a 1600 × 900 source this is about 1.78.
        float aspectRatio = (float) src.getWidth() / (float) src.getHeight();
        Matrix3f m1 = new Matrix3f();

        // map centered coordinates to [0, 1] texture coordinates
        m1.scale(0.5f / aspectRatio, 0.5f);
        // The translate applies first and the scale after, so x in [-aspectRatio, aspectRatio] and
        // y in [-1, 1] become (x + aspectRatio) × 0.5 / aspectRatio and (y + 1) × 0.5. With a
        // ratio of 2, x = -2 maps to 0 and x = 2 to 1.
        m1.translate(aspectRatio, 1.0f);

        // adapt texture to viewport bounds
        float viewportAspectRatio = (float) srcWidth / (float) srcHeight;
        // Both ratios come from the source size, so this factor is 1 and the following scale
        // leaves the matrix unchanged.
        float adaptationFactor = Math.min(1.0f, (aspectRatio / viewportAspectRatio));
        m1.scale(adaptationFactor, adaptationFactor);

        float texMatrix[] = m1.getArray();

        // The shader text is produced only when the generator is evaluated; a read error then
        // becomes a RuntimeException that names this filter.
        Generator<String> shaderSource = new Generator<String>() {
            @Override
            public String eval() {
                String shader;
                InputStream in;
                in = evalContext.context.getResources()
                        .openRawResource(
                                evalContext.context.getResources().getIdentifier("distort_ripples", "raw",
                                        evalContext.context.getPackageName()));
                try {
                    shader = Files.inputStreamToString(in);
                } catch (IOException e) {
                    throw new RuntimeException("Could not load shader program for " + GLTestlImage.this.getName());
                }
                return shader;
            }
        };

        // Texture unit 0 carries the source with the matrix, and u_Offset, u_Scale and u_Intensity
        // feed the centre, size and intensity to the shader.
        GLFrameBufferWorker.DefaultProgram program = new GLFrameBufferWorker.DefaultProgram(shaderSource);
        program.setUid(uid);
        program.addTexture(0, src, texMatrix);
        float[] center = new float[]{x, y};
        program.add("u_Offset", GLFrameBufferWorker.FLOAT2, center);
        program.add("u_Scale", GLFrameBufferWorker.FLOAT1, radius);
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, alpha);
        if (LOG) {
            chrono.start("ripple:runProgram");
        }
        // The output has the source's size, and the run is tagged with this instance's hash code
        // as a string.
        GLFrameBufferWorker.Result result = GLFrameBufferWorker.runProgram(evalContext.task, Integer
                .toString(this.hashCode()), program, srcWidth, srcHeight);
        if (LOG) {
            chrono.start();
        }
        if (LOG) {
            chrono.logAll(TAG);
        }
        // An EvalException from the worker is rethrown as it is; any other throwable is replaced
        // by a plain EvalException without its cause.
        if (result.throwable != null) {
            if (result.throwable instanceof EvalException)
                throw (EvalException) result.throwable;
            else
                throw new EvalException();
        }
        return result.bitmap;
    }

}
