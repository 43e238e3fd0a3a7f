/*
 * Mutable pair with public fields and null-aware equality and hashing.
 */
package com.bravotec.util;

public class Pair<A, B> {
    public A left;
    public B right;

    /**
     * Copies both references, and a null source leaves both fields null.
     */
    public Pair(Pair<A, B> p) {
        if (p != null) {
            left = p.left;
            right = p.right;
        }
    }

    public Pair(A a, B b) {
        this.left = a;
        this.right = b;
    }

    public A component1() {
        return left;
    }

    public B component2() {
        return right;
    }

    @Override
    public boolean equals(Object o) {
        // check if obj is of same class
        if (!(o instanceof Pair))
            return false;

        // A null field equals only null. The others are compared with their own equals.
        Pair p = (Pair) o;

        if (left == null && p.left != null)
            return false;
        if (p.left == null && left != null)
            return false;

        if (left != null && !left.equals(p.left))
            return false;

        if (right == null && p.right != null)
            return false;
        if (p.right == null && right != null)
            return false;

        if (right != null && !right.equals(p.right))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // XOR makes (a, b) and (b, a) hash alike.
        return (left == null ? 0 : left.hashCode()) ^ (right == null ? 0 : right.hashCode());
    }

    @Override
    public String toString() {
        return new String("Pair{" + Strings.toString(left) + ", " + Strings.toString(right) + "}");
    }

}
