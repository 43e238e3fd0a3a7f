/*
 * Mutable holder for three values with value-based equality. Two triplets are equal when each slot
 * is either equal by equals or null in both. hashCode XORs the slots' hashes, counting null as 0,
 * which keeps it consistent with that equality.
 */
package com.bravotec.util;

public class Triplet<A, B, C> {

    public A first;
    public B second;
    public C third;

    /**
     * A null source leaves all three fields null instead of throwing.
     */
    public Triplet(Triplet<A, B, C> triplet) {
        if (triplet != null) {
            first = triplet.first;
            second = triplet.second;
            third = triplet.third;
        }
    }

    public Triplet(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Triplet)) {
            return false;
        }
        // The cast is unchecked: type parameters are erased, so any Triplet passes and its slots
        // are compared with equals alone.
        Triplet<A, B, C> other = (Triplet<A, B, C>) o;
        if (first == null && other.first != null) return false;
        if (other.first == null && first != null) return false;
        if (first != null && !first.equals(other.first) ) return false;
        if (second == null && other.second != null) return false;
        if (other.second == null && second != null) return false;
        if (second != null && !second.equals(other.second) ) return false;
        if (third == null && other.third != null) return false;
        if (other.third == null && third != null) return false;
        if (third != null && !third.equals(other.third) ) return false;
        return true;
    }

    public int hashCode() {
        return (first != null ? first.hashCode() : 0) ^
                (second != null ? second.hashCode() : 0) ^
                (third != null ? third.hashCode() : 0);
    }

    public String toString() {
        return new String("Triplet{" + Strings.toString(first) + ", " + Strings.toString(second) + ", " + Strings.toString(third) + "}");
    }
}
