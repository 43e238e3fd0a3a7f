package com.bravotec.paplib.filter;

/**
 * Raised by a filter's eval when it cannot produce a value. The evaluators turn it into an error
 * Value (see Value.createError).
 */
public class EvalException extends Exception {

    public EvalException() {
    }
}
