package com.bravotec.util;

/** A function of one argument. */
public interface Function1<A, R> {
    R eval(A a);
}
