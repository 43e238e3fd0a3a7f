package com.bravotec.util;

/** An action taking two typed arguments. */
public interface TypedThunk2<A, B> {
    void eval(A a, B b);
}
