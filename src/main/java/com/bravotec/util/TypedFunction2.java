package com.bravotec.util;

/** A function of two typed arguments. */
public interface TypedFunction2<A, B, R> {
    R eval(A a, B b);
}
