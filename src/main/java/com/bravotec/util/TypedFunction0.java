package com.bravotec.util;

/** A function of no argument. */
public interface TypedFunction0<R> {
    R eval();
}
