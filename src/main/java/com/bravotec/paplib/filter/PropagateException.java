package com.bravotec.paplib.filter;

/**
 * Carries an argument's error Value up unchanged, so the caller receives the original error.
 */
public class PropagateException extends EvalException {

    public Value errorValue;

    public PropagateException(Value errorValue) {
        this.errorValue = errorValue;
    }

    @Override
    public String toString() {
        return "Propagated error: " + errorValue;
    }
}
