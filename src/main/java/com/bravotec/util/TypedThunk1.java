package com.bravotec.util;

/** An action taking one typed argument. */
public interface TypedThunk1<A> {
    void eval(A a);
}
