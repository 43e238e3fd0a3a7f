/*
 * Evaluation rewraps the source value under this node's own SHA1, pre-evaluation keeps the
 * source's value and type at no cost, and fastForward follows the "source" argument through
 * chained identities to the first filter that does work.
 */
package com.bravotec.paplib.filter;

import com.bravotec.paplib.engine.Task;

import java.util.HashMap;

/**
 * Passes its "source" on unchanged. Marks places in the graph (result, pre, source) that can be
 * rewired without touching the filters around them.
 */
public class Identity extends Filter {

    @Override
    public String getName() {
        return "identity";
    }

    @Override
    public Filter copy() {
        Identity copy = new Identity();
        copyChildren(copy);
        return copy;
    }

    @Override
    public Value eval(Task task, HashMap<String, Value> args, String sha1, EvalContext context) throws EvalException {
        Value source = args.get("source");
        if (source == null) throw new EvalException();
        // An error from below is passed upward rather than wrapped as a value.
        if (source.isError()) throw new PropagateException(source);
        return Value.createWithSHA1(source.getValue(), sha1);
    }

    @Override
    public PreValue preEval(HashMap<String, PreValue> args, EvalContext context) {
        PreValue source = args.get("source");
        if (source == null) return super.preEval(args, context);
        // Nothing is computed here, so the time estimate is zero.
        return PreValue.createWithSHA1(source.getValue(), null, source.getType(), 0);
    }

    @Override
    public Filter fastForward() {
        // With no source, the walk stops at this node.
        Filter source = getArg("source");
        return source == null ? this : source.fastForward();
    }
}
