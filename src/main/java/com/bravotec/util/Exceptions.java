/*
 * Formats a throwable as its toString() followed by at most max_stack stack frames, each prefixed
 * by "; ". A max_stack of zero or less yields only the toString().
 */
package com.bravotec.util;

public class Exceptions {

    public static String toString(final Throwable e, final int max_stack) {
        if (max_stack == 0) return e.toString();
        final StringBuffer buf = new StringBuffer(e.toString());
        final StackTraceElement[] stack = e.getStackTrace();
        for (int i = 0; i < max_stack && i < stack.length; i++) {
            final StackTraceElement ste = stack[i];
            buf.append("; " + ste);
        }
        return buf.toString();
    }

}
