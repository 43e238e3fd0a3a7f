package com.bravotec.paplib.filter;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.engine.TaskCanceledException;
import com.bravotec.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Evaluates filter graphs on named queues of worker threads ("main" for the result, others such
 * as "vignettes" for thumbnails), sharing one cache. Each node's value is cached under its SHA1;
 * in previews (EvalContext.preview) scaled results are cached under the size-capped SHA1.
 * Results and errors go to an EvalListener on the worker thread.
 */
public class MultithreadedEvaluator {
    public static final String TAG = MultithreadedEvaluator.class.toString();

    public static abstract class EvalListener {
        public abstract void onEvalResult(Filter filter, String queueName, Value result);

        /** A first, reduced result; none by default. */
        public void onEvalPartialResult(Filter filter, String queueName, Value result) {
        }

        public abstract void onEvalError(Filter filter, String queueName, String message);
    }

    protected static class Queue {
        final ExecutorService executor;
        final long delayMs;

        Queue(int threadCount, float delaySeconds) {
            this.executor = Executors.newFixedThreadPool(Math.max(1, threadCount));
            this.delayMs = (long) (1000 * delaySeconds);
        }
    }

    protected final Cache cache;
    protected final ConcurrentHashMap<String, Queue> queues = new ConcurrentHashMap<String, Queue>();
    protected final TreeSet<Integer> previewSizes = new TreeSet<Integer>();
    protected final Object pauseLock = new Object();
    protected boolean paused = false;

    public MultithreadedEvaluator(Cache cache) {
        this.cache = cache;
    }

    /**
     * A evaluator with a "main" queue of one thread and a cache of a quarter of the heap.
     */
    public static MultithreadedEvaluator createDefault() {
        UsageCache cache = new UsageCache(Runtime.getRuntime().maxMemory() / 4);
        cache.startGarbageCollection();
        MultithreadedEvaluator evaluator = new MultithreadedEvaluator(cache);
        evaluator.createQueue("main", 1, 0f);
        return evaluator;
    }

    /**
     * Adds a queue of threadCount workers; each evaluation waits delaySeconds before it starts.
     */
    public void createQueue(String name, int threadCount, float delaySeconds) {
        queues.put(name, new Queue(threadCount, delaySeconds));
    }

    public Cache getCache() {
        return cache;
    }

    /** Evaluations not yet started wait until resume(). */
    public void pause() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public void resume() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    /**
     * Pixel count for a preview shown on width x height pixels.
     */
    public int getRecommendedMaxBitmapSize(int width, int height) {
        return Math.max(1, width * height);
    }

    /**
     * The size caps previews have been evaluated at.
     */
    public synchronized ArrayList<Integer> getPreviewSizes() {
        return new ArrayList<Integer>(previewSizes);
    }

    /*
     * ------------------------------
     * Keys
     * ------------------------------
     */

    public static String getSizeCapSHA1(String sha1, int maxBitmapSize) {
        return Value.getSHA1(sha1 + "@" + maxBitmapSize);
    }

    public static String getAbbreviatedSHA1(String sha1) {
        return sha1 == null ? "null" : sha1.substring(0, Math.min(6, sha1.length()));
    }

    public static String debugGetFilterType(Filter f) {
        return f == null ? "null" : f.getClass().getSimpleName();
    }

    /*
     * ------------------------------
     * Evaluation
     * ------------------------------
     */

    /**
     * Queues the evaluation of filter; an unknown queue name uses "main".
     */
    public void eval(final Filter filter, final String queueName, final EvalContext context, final EvalListener listener) {
        Queue queue = queues.get(queueName);
        if (queue == null) queue = queues.get("main");
        final long delayMs = queue.delayMs;
        queue.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (delayMs > 0) Thread.sleep(delayMs);
                    waitWhilePaused();
                    Value value = eval(filter, context);
                    if (value.isError()) {
                        listener.onEvalError(filter, queueName, String.valueOf(value.getValue()));
                    } else {
                        listener.onEvalResult(filter, queueName, value);
                    }
                } catch (TaskCanceledException e) {
                    listener.onEvalError(filter, queueName, "Canceled");
                } catch (InterruptedException e) {
                    listener.onEvalError(filter, queueName, "Canceled");
                } catch (OutOfMemoryError e) {
                    if (context.memoryManager != null) {
                        context.memoryManager.freeMemory(0.5f);
                        context.memoryManager.taskFailed(context.task != null ? context.task.getPriority() : 0, null);
                    }
                    listener.onEvalError(filter, queueName, "Unexpected error: out of memory");
                } catch (RuntimeException e) {
                    Log.w(TAG, "evaluation failed for " + filter.outShort(), e);
                    listener.onEvalError(filter, queueName, "Unexpected error: " + e);
                }
            }
        });
    }

    protected void waitWhilePaused() throws InterruptedException {
        synchronized (pauseLock) {
            while (paused) pauseLock.wait();
        }
    }

    /**
     * Evaluates filter now, on the calling thread.
     */
    public Value eval(Filter filter, EvalContext context) {
        context.startTime = System.currentTimeMillis();
        if (context.preview && context.maxBitmapSize > 0) {
            synchronized (this) {
                previewSizes.add(context.maxBitmapSize);
            }
        }
        preEval(filter, null, context.task, context);
        Value value = doEval(filter, context);
        context.endTime = System.currentTimeMillis();
        return value;
    }

    protected Cache getCache(EvalContext context) {
        return context.cache != null ? context.cache : cache;
    }

    /**
     * The arguments first, then the filter itself unless its value is cached. An error in an
     * argument is the filter's value, without evaluating it.
     */
    protected Value doEval(Filter f, EvalContext context) {
        Task task = context.task;
        if (task != null && task.isCanceled()) throw new TaskCanceledException();
        if (f == null) return Value.createError("Missing argument", "null");

        HashMap<String, Value> values = new HashMap<String, Value>();
        HashMap<String, String> signatures = new HashMap<String, String>();
        Value error = null;
        for (String name : f.getArgNamesSnapshot()) {
            Value v = doEval(f.getArg(name), context);
            values.put(name, v);
            signatures.put(name, v.getSHA1());
            if (v.isError() && error == null) error = v;
        }
        if (error != null) return error;

        String signature = f.getSignature(signatures);
        String sha1 = Value.getSHA1(signature);
        Cache c = getCache(context);
        // the running interaction's filter paints its new strokes at each step: never from the cache
        boolean progressive = context.interaction != null && f == context.interaction.getFilter();

        Value value = progressive ? null : c.get(sha1);
        if (value == null && context.preview && context.maxBitmapSize > 0) {
            value = c.get(getSizeCapSHA1(sha1, context.maxBitmapSize));
        }
        if (value != null) {
            if (context.preview) context.previewCachedFilters++;
            else context.cachedFilters++;
            reportDone(task, f);
            return value;
        }

        long start = System.nanoTime();
        try {
            value = f.eval(task, values, sha1, context);
        } catch (PropagateException e) {
            value = e.errorValue;
        } catch (IncorrectArgumentException e) {
            value = Value.createError(String.valueOf(e), signature);
        } catch (EvalException e) {
            value = Value.createError("Unknown error", signature);
        }
        long time = System.nanoTime() - start;
        context.addComputeTime(time);
        if (f instanceof Identity) {
            if (context.preview) context.previewEvaluatedIdFilters++;
            else context.evaluatedIdFilters++;
        } else {
            if (context.preview) context.previewEvaluatedFilters++;
            else context.evaluatedFilters++;
            context.evaluatedFilterNames.add(f.getName());
            context.evaluatedFilterSHA1s.add(sha1);
        }

        if (value == null) value = Value.createError("Unknown error", signature);
        if (!value.isError() && !progressive) {
            c.set(value.getSHA1(), value.getValue(), 1.0e-9 * time);
            if (context.preview) f.lastPreviewSHA1 = value.getSHA1();
            else f.lastEvaluatedSHA1 = value.getSHA1();
        }
        reportDone(task, f);
        return value;
    }

    protected void reportDone(Task task, Filter f) {
        if (task != null) task.reportProgress(Integer.toString(f.hashCode()), 1f);
    }

    /**
     * Pre-evaluates the graph: the value's type and its computation time, that of the filter and
     * its arguments, 0 for what is cached. preValues, when given, receives each filter's
     * pre-value; task, when given, gets an item per filter weighted by its own time.
     */
    public PreValue preEval(Filter f, HashMap<Filter, PreValue> preValues, Task task, EvalContext context) {
        if (f == null) return null;
        HashMap<String, PreValue> values = new HashMap<String, PreValue>();
        double argsTime = 0;
        for (String name : f.getArgNamesSnapshot()) {
            PreValue pv = preEval(f.getArg(name), preValues, task, context);
            if (pv != null) {
                values.put(name, pv);
                argsTime += pv.getComputationTime();
            }
        }
        PreValue own = f.preEval(values, context);
        if (own == null) return null;
        double ownTime = own.getComputationTime();
        boolean cached = getCache(context).get(f.getSHA1()) != null;
        PreValue pv = PreValue.createWithSHA1(own.getValue(), own.getSHA1(), own.getType(), cached ? 0 : ownTime + argsTime);
        if (preValues != null) preValues.put(f, pv);
        if (task != null) task.declareTaskItem(Integer.toString(f.hashCode()), cached ? 0f : (float) ownTime);
        return pv;
    }

    /**
     * Lets filter bring its arguments back into range for its source, whose size comes from the
     * pre-evaluation or, when that cannot tell, from the cached source value. The model is the
     * one the filter belongs to.
     */
    public void validateArgs(Observable model, Filter filter, int maxPixelCount) {
        EvalContext context = new EvalContext();
        context.maxBitmapSize = maxPixelCount;
        context.cache = cache;
        HashMap<String, PreValue> values = new HashMap<String, PreValue>();
        for (String name : filter.getArgNamesSnapshot()) {
            PreValue pv = preEval(filter.getArg(name), null, null, context);
            if (pv != null) values.put(name, pv);
        }
        int width = -1;
        int height = -1;
        PreValue source = values.get("source");
        if (source != null && source.getType() instanceof com.bravotec.paplib.filter.type.Bitmap) {
            com.bravotec.paplib.filter.type.Bitmap type = (com.bravotec.paplib.filter.type.Bitmap) source.getType();
            if (type.getWidth() != null && type.getHeight() != null) {
                width = type.getWidth();
                height = type.getHeight();
            }
        }
        Filter sourceFilter = filter.getArg("source");
        if (width < 0 && sourceFilter != null) {
            Value v = cache.get(sourceFilter.getSHA1());
            android.graphics.Bitmap b = v == null ? null : Filter.getBitmap("source", singleton(v));
            if (b != null) {
                width = b.getWidth();
                height = b.getHeight();
            }
        }
        if (width > 0 && height > 0) filter.validateArgs(width, height, width, values);
    }

    protected static HashMap<String, Value> singleton(Value v) {
        HashMap<String, Value> m = new HashMap<String, Value>();
        m.put("source", v);
        return m;
    }
}
