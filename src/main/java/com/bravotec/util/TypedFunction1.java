package com.bravotec.util;

/** A function of one typed argument. */
public interface TypedFunction1<A, R> {
    R eval(A a);
}
