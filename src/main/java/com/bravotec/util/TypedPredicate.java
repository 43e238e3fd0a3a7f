package com.bravotec.util;

/** A test on one typed value. */
public interface TypedPredicate<T> {
    boolean eval(T t);
}
