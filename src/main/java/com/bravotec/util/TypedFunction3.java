package com.bravotec.util;

/** A function of three typed arguments. */
public interface TypedFunction3<A, B, C, R> {
    R eval(A a, B b, C c);
}
