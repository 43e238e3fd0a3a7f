package com.bravotec.paplib.filter;

import com.bravotec.paplib.engine.Task;

import java.util.HashMap;

/**
 * Placeholder for an input to be supplied later (see Filters.apply, Filter.replaceAll). It has no
 * value: evaluating it fails.
 */
public class Variable extends Filter {

    @Override
    public String getName() {
        return "variable";
    }

    @Override
    public Filter copy() {
        Variable copy = new Variable();
        copyChildren(copy);
        return copy;
    }

    @Override
    public Value eval(Task task, HashMap<String, Value> args, String sha1, EvalContext context) throws EvalException {
        throw new EvalException();
    }

    @Override
    public boolean isVariable() {
        return true;
    }
}
