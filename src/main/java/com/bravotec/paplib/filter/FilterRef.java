package com.bravotec.paplib.filter;

import com.bravotec.paplib.engine.Task;

import java.util.HashMap;

/**
 * A named handle on a filter that can be swapped (setRef). Reading and setting arguments act on
 * the filter referred to; fireChangeOnRefAsync fires that filter's change.
 */
public class FilterRef extends Filter {

    protected volatile Filter ref;

    public void setRef(Filter ref) {
        this.ref = ref;
    }

    public Filter getRef() {
        return ref;
    }

    public void fireChangeOnRefAsync(Object options) {
        Filter r = ref;
        if (r != null) r.fireChangeAsync(options);
    }

    @Override
    public Filter getArg(String name) {
        Filter r = ref;
        return r == null ? null : r.getArg(name);
    }

    @Override
    public void setArg(String name, Object value, Object options) {
        Filter r = ref;
        if (r != null) r.setArg(name, value, options);
    }

    @Override
    public void setArgAsync(String name, Object value, Object options) {
        Filter r = ref;
        if (r != null) r.setArgAsync(name, value, options);
    }

    @Override
    public void removeArg(String name) {
        Filter r = ref;
        if (r != null) r.removeArg(name);
    }

    @Override
    public Filter fastForward() {
        Filter r = ref;
        return r == null ? this : r.fastForward();
    }

    @Override
    public String getName() {
        return "ref";
    }

    @Override
    public Filter copy() {
        FilterRef copy = new FilterRef();
        copy.ref = ref;
        return copy;
    }

    /**
     * A ref is a handle for the UI, not a node of the graph: it has no value of its own.
     */
    @Override
    public Value eval(Task task, HashMap<String, Value> args, String sha1, EvalContext context) throws EvalException {
        throw new EvalException();
    }
}
