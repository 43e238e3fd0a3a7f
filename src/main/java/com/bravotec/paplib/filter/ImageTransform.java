package com.bravotec.paplib.filter;

import android.graphics.Bitmap;
import android.renderscript.Script;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.engine.TaskCanceledException;
import com.bravotec.paplib.filter.type.Type;
import com.bravotec.util.Dimensions;
import com.bravotec.util.SetableBoolean;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A filter computing a bitmap from its "source" bitmap. Subclasses implement the bitmap eval; a
 * source that is a ScaledBitmap (preview) is passed with its scale (sx, sy: computed size over
 * represented size) and the result is again a ScaledBitmap, keyed by the size-capped SHA1.
 */
public abstract class ImageTransform extends Filter {
    public static final String TAG = ImageTransform.class.toString();

    /** Computation time models by filter class, learnt from the runs. */
    protected static final ConcurrentHashMap<Class<?>, ComputationTimeModel> computationTimeModels = new ConcurrentHashMap<Class<?>, ComputationTimeModel>();

    /**
     * Launches a RenderScript kernel, on the whole allocation or on the part given by the options.
     */
    public interface RenderscriptLauncher {
        void run();

        void run(Script.LaunchOptions options);
    }

    public abstract Bitmap eval(Task task, Bitmap source, float sx, float sy, HashMap<String, Value> args, String sha1,
                                EvalContext context) throws EvalException;

    @Override
    public Value eval(Task task, HashMap<String, Value> args, String sha1, EvalContext context) throws EvalException {
        Value source = args.get("source");
        if (source != null && source.isError()) throw new PropagateException(source);

        Object o = source == null ? null : source.getValue();
        Bitmap bitmap = null;
        ScaledBitmap scaled = null;
        float sx = 1f;
        float sy = 1f;
        if (o instanceof Bitmap) {
            bitmap = (Bitmap) o;
        } else if (o instanceof ScaledBitmap) {
            scaled = (ScaledBitmap) o;
            bitmap = scaled.bitmap;
            sx = (float) bitmap.getWidth() / scaled.width;
            sy = (float) bitmap.getHeight() / scaled.height;
        }

        long time0 = System.nanoTime();
        Bitmap result = eval(task, bitmap, sx, sy, args, sha1, context);
        if (result == null) throw new EvalException();
        if (context == null || context.recordComputationTime) {
            getComputationTimeModel().addDataPoint(result.getWidth() * result.getHeight(), System.nanoTime() - time0);
        }

        String sig = getSignatureFromValues(args);
        if (scaled != null) {
            ScaledBitmap out = new ScaledBitmap(result, Math.round(result.getWidth() / sx), Math.round(result.getHeight() / sy));
            return Value.createWithSHA1(out, MultithreadedEvaluator.getSizeCapSHA1(Value.getSHA1(sig),
                    context == null ? 0 : context.maxBitmapSize));
        }
        return Value.createWithSig(result, sig);
    }

    /**
     * A bitmap of the size getOutputSize gives for the source's, when known.
     */
    @Override
    public PreValue preEval(HashMap<String, PreValue> args, EvalContext context) {
        PreValue source = args.get("source");
        Type type = source != null ? getResultType(source.getType()) : com.bravotec.paplib.filter.type.Bitmap.INSTANCE;
        int maxBitmapSize = context == null ? 0 : context.maxBitmapSize;
        int count = maxBitmapSize > 0 ? maxBitmapSize : 1024 * 1024;
        if (type instanceof com.bravotec.paplib.filter.type.Bitmap) {
            com.bravotec.paplib.filter.type.Bitmap bm = (com.bravotec.paplib.filter.type.Bitmap) type;
            if (bm.getWidth() != null && bm.getHeight() != null) {
                Dimensions d = getOutputSize(bm.getWidth(), bm.getHeight(), maxBitmapSize, args);
                type = new com.bravotec.paplib.filter.type.Bitmap(d.width, d.height);
                count = maxBitmapSize > 0 ? Math.min(d.width * d.height, maxBitmapSize) : d.width * d.height;
            }
        }
        return new PreValue(null, null, type, getComputationTimeModel().getComputationTimeEstimate(count));
    }

    /**
     * Size of the result for a width x height source; the source's by default.
     */
    public Dimensions getOutputSize(int width, int height, int maxPixelCount, HashMap<String, PreValue> args) {
        return new Dimensions(width, height);
    }

    /**
     * Type of the result for a source of the given type: that bitmap type, or an unsized bitmap.
     */
    public Type getResultType(Type sourceType) {
        return sourceType instanceof com.bravotec.paplib.filter.type.Bitmap ? sourceType
                : com.bravotec.paplib.filter.type.Bitmap.INSTANCE;
    }

    public ComputationTimeModel getComputationTimeModel() {
        ComputationTimeModel model = computationTimeModels.get(getClass());
        if (model == null) {
            computationTimeModels.putIfAbsent(getClass(), new BucketComputationTimeModel(getName()));
            model = computationTimeModels.get(getClass());
        }
        return model;
    }

    /**
     * Whether the filter reports its progress itself; otherwise a reporting thread estimates it.
     */
    public boolean selfReports() {
        return false;
    }

    /**
     * Reports an estimated progress for item on context's task every 100 ms while animate is
     * true, approaching 1 as the elapsed time passes one second.
     */
    public void startReportingThread(final EvalContext context, final String item, final SetableBoolean animate) {
        if (context == null || context.task == null) return;
        new Thread() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                try {
                    while (animate.value) {
                        float seconds = 0.001f * (System.currentTimeMillis() - start);
                        context.task.reportProgress(item, 0.95f * (1f - (float) Math.exp(-seconds)));
                        Thread.sleep(100);
                    }
                } catch (TaskCanceledException e) {
                } catch (InterruptedException e) {
                }
            }
        }.start();
    }

    /**
     * Runs the kernel on the whole width x height output.
     */
    public void rsCompute(RenderscriptLauncher launcher, int width, int height, EvalContext context) {
        launcher.run();
    }
}
