package com.bravotec.util;

/** Produces a value on demand, e.g. a fresh filter graph each time an effect is applied. */
public interface Generator<T> {
    T eval();
}
