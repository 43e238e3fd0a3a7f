package com.bravotec.paplib.engine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A unit of work run by BackgroundTask. Progress is declared as weighted items
 * (declareTaskItem) whose progress (0 to 1) is reported by name; listeners receive the weighted
 * overall progress. Once canceled, reportProgress throws TaskCanceledException.
 */
public class Task {

    public interface Listener {
        void notifyProgress(float progress);

        void notifyError(String errorMessage);
    }

    protected final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    protected final LinkedHashMap<String, Float> itemWeights = new LinkedHashMap<String, Float>();
    protected final LinkedHashMap<String, Float> itemProgress = new LinkedHashMap<String, Float>();
    protected volatile boolean canceled = false;
    protected int priority = 0;

    /**
     * The work itself; the default does nothing.
     */
    public void run() {
    }

    /**
     * Called by BackgroundTask when the run ends abnormally, with "OOM_ERROR" on out of memory.
     */
    public void onCancel(String message) {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Declares an item of work with its weight (an estimated duration). Declaring it again
     * replaces the weight. A null item is ignored.
     */
    public synchronized void declareTaskItem(String item, float weight) {
        if (item == null) return;
        itemWeights.put(item, weight);
        if (!itemProgress.containsKey(item)) itemProgress.put(item, 0f);
    }

    /**
     * Records the progress (0 to 1) of an item and notifies listeners of the overall progress.
     * An undeclared item counts with weight 1.
     *
     * @throws TaskCanceledException if the task has been canceled
     */
    public void reportProgress(String item, float progress) {
        if (canceled) throw new TaskCanceledException();
        float overall;
        synchronized (this) {
            if (item != null) {
                if (!itemWeights.containsKey(item)) itemWeights.put(item, 1f);
                itemProgress.put(item, progress);
            }
            overall = getProgress();
        }
        for (Listener listener : listeners) {
            listener.notifyProgress(overall);
        }
    }

    /**
     * Same as reportProgress, but a canceled task is not signalled.
     */
    public void reportProgressNoException(String item, float progress) {
        try {
            reportProgress(item, progress);
        } catch (TaskCanceledException e) {
        }
    }

    /**
     * Weighted mean of the items' progress; 0 when nothing is declared.
     */
    public synchronized float getProgress() {
        float total = 0f;
        float done = 0f;
        for (String item : new ArrayList<String>(itemWeights.keySet())) {
            float w = itemWeights.get(item);
            Float p = itemProgress.get(item);
            total += w;
            done += w * (p == null ? 0f : Math.min(1f, Math.max(0f, p)));
        }
        return total > 0f ? done / total : 0f;
    }

    public void notifyError(String errorMessage) {
        for (Listener listener : listeners) {
            listener.notifyError(errorMessage);
        }
    }
}
