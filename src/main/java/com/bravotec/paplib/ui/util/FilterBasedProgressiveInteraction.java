package com.bravotec.paplib.ui.util;

import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.progressive.Progressive;
import com.bravotec.paplib.filter.progressive.ProgressiveState;
import com.bravotec.paplib.ui.PapActivity;

import java.util.ArrayList;

/**
 * A progressive interaction run by a Progressive filter: each gesture queues its arguments
 * (runProgressiveInteraction) and asks the activity to compute the result with this interaction
 * in its context; the filter takes the queued arguments (takeArgs, merged into one when
 * hasMergeableArgs) and its ProgressiveState comes back through setState. With a back buffer the
 * state's two results are swapped after each computation.
 */
public abstract class FilterBasedProgressiveInteraction extends ProgressiveInteraction {
    protected final Progressive progressive;
    protected final boolean hasBack;
    protected ProgressiveState state;
    protected final ArrayList<Object> pendingArgs = new ArrayList<Object>();

    public FilterBasedProgressiveInteraction(Progressive progressive) {
        this(progressive, false);
    }

    public FilterBasedProgressiveInteraction(Progressive progressive, boolean hasBack) {
        this.progressive = progressive;
        this.hasBack = hasBack;
    }

    public Filter getFilter() {
        return (Filter) progressive;
    }

    public synchronized ProgressiveState getState() {
        return state;
    }

    public synchronized void setState(ProgressiveState state) {
        this.state = state;
        if (hasBack && state != null) swap();
    }

    /**
     * Whether queued arguments can be merged into one by mergeArgs.
     */
    public boolean hasMergeableArgs() {
        return false;
    }

    public Object mergeArgs(ArrayList<Object> args) {
        return args.get(args.size() - 1);
    }

    /**
     * Exchanges the front and back results of the state.
     */
    public void swap() {
    }

    /**
     * The arguments queued since the last call (merged when hasMergeableArgs, else the oldest
     * one), or null when none.
     */
    public synchronized Object takeArgs() {
        if (pendingArgs.isEmpty()) return null;
        if (hasMergeableArgs()) {
            Object merged = mergeArgs(new ArrayList<Object>(pendingArgs));
            pendingArgs.clear();
            return merged;
        }
        return pendingArgs.remove(0);
    }

    protected void runProgressiveInteraction(PapActivity activity, Object args) {
        synchronized (this) {
            pendingArgs.add(args);
        }
        // the interaction's filter is computed again, with this interaction in its context
        activity.computeBitmap(getFilter(), null, this);
    }
}
