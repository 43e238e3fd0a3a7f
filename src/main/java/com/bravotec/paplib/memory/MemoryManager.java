package com.bravotec.paplib.memory;

import com.bravotec.util.Log;
import com.bravotec.util.TypedFunction0;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs memory hungry work and recovers from OutOfMemoryError: the registered users are asked to
 * free memory, the listeners are told memory ran low, and the work is tried again.
 */
public class MemoryManager {
    public static final String TAG = MemoryManager.class.toString();

    public interface Listener {
        void onLowMemory();

        /** A task of that priority could not get the memory it needed. */
        void taskFailed(int priority, String message);
    }

    /** Share of memory each user is asked to free on each failed attempt. */
    protected static final float FREE_RATIO = 0.5f;

    protected final CopyOnWriteArrayList<MemoryUser> users = new CopyOnWriteArrayList<MemoryUser>();
    protected final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public void addMemoryUser(MemoryUser user) {
        if (user != null) users.add(user);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Frees ratio of the memory of every user and notifies the listeners.
     */
    public void freeMemory(float ratio) {
        for (MemoryUser user : users) {
            user.freeMemory(ratio);
        }
        System.gc();
        for (Listener listener : listeners) {
            listener.onLowMemory();
        }
    }

    /** Tells the listeners that a task of that priority failed for lack of memory. */
    public void taskFailed(int priority, String message) {
        for (Listener listener : listeners) {
            listener.taskFailed(priority, message);
        }
    }

    /**
     * Evaluates f; on OutOfMemoryError frees memory and tries again, up to retries more times.
     * When every attempt fails, onFailure runs (if given) and null is returned.
     */
    public <T> T attempt(TypedFunction0<T> f, int retries, Runnable onFailure) {
        for (int i = 0; i <= retries; i++) {
            try {
                return f.eval();
            } catch (OutOfMemoryError e) {
                Log.w(TAG, "out of memory, attempt " + (i + 1) + " of " + (retries + 1));
                freeMemory(FREE_RATIO);
            }
        }
        if (onFailure != null) onFailure.run();
        return null;
    }
}
