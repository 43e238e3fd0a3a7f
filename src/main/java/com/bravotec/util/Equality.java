/*
 * Provides equality helpers for objects and arrays that treat two nulls as equal, plus two
 * approximate float tests: one by ratio, one by absolute difference. The generic array overload
 * compares elements through equal(), so a null element matches only another null.
 */
package com.bravotec.util;

public class Equality {

    /**
     * @return true if the ratio a / b lies strictly within 1 +/- tolerance
     */
    public static boolean approxEqual(final float a, final float b, final float tolerance) {
        // With b = 0 the ratio is infinite or NaN, so the test fails; a = 1.05, b = 1 and
        // tolerance 0.1 give n = 1.05, inside (0.9, 1.1).
        final float n = a / b;
        boolean okay = ((n > (1f - tolerance)) && (n < (1f + tolerance)));
        return okay;
    }

    public static boolean approxEqual2(final float a, final float b, final float tolerance) {
        // Tolerance here is in value units, not a fraction: a = 1.05, b = 1 and tolerance 0.1 pass
        // since |0.05| < 0.1.
        if (Math.abs(a - b) < tolerance) return true;
        return false;
    }


    public static boolean equal(final Object a, final Object b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    public static boolean equalArrays(final byte[] a1, final byte[] a2) {
        if (a1 == null) return (a2 == null);
        if (a2 == null) return false;
        if (a1.length != a2.length) return false;
        for (int i = 0; i < a1.length; i++) {
            if (a1[i] != a2[i]) return false;
        }
        return true;
    }

    public static boolean equalArrays(final int[] a1, final int[] a2) {
        if (a1 == null) return (a2 == null);
        if (a2 == null) return false;
        if (a1.length != a2.length) return false;
        for (int i = 0; i < a1.length; i++) {
            if (a1[i] != a2[i]) return false;
        }
        return true;
    }

    public static <T> boolean equalArrays(final T[] a1, final T[] a2) {
        if (a1 == null) return (a2 == null);
        if (a2 == null) return false;
        if (a1.length != a2.length) return false;
        for (int i = 0; i < a1.length; i++) {
            if (!equal(a1[i], a2[i])) return false;
        }
        return true;
    }
}
