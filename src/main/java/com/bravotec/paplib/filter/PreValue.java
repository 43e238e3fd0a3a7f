/*
 * Carries a value produced by pre-evaluation together with its type, the SHA1 that identifies it
 * and the time it took to compute. The public constructors hash the given signature with
 * Value.getSHA1, and a null signature leaves the SHA1 null. createWithSHA1 takes an already
 * computed hash instead.
 */
package com.bravotec.paplib.filter;

import com.bravotec.paplib.filter.type.Type;

/**
 * To represent a value obtained from a preeval.
 */
public class PreValue {

    protected double computationTime;
    protected String sha1;
    protected Type type;
    /**
     * The value itself, which setValue can replace without updating the SHA1.
     */
    protected Object x;

    /*
     * -----------------------------------------------------------
     * Constructors
     * -----------------------------------------------------------
     */

    protected PreValue() {
    }

    /**
     * SHA1 of the signature which will be computed here
     *
     * @param x
     * @param signature
     */
    public PreValue(Object x, String signature) {
        this.x = x;
        this.sha1 = signature == null ? null : Value.getSHA1(signature);
    }

    public PreValue(Object x, String signature, Type type) {
        this.x = x;
        this.sha1 = signature == null ? null : Value.getSHA1(signature);
        this.type = type;
    }

    /**
     * As in the other constructors, the signature is hashed here rather than stored.
     */
    public PreValue(Object x, String signature, Type type, double computationTime) {
        this.x = x;
        this.sha1 = signature == null ? null : Value.getSHA1(signature);
        this.type = type;
        this.computationTime = computationTime;
    }


    /*
     * ------------------------------
     * Static methods
     * ------------------------------
     */

    public static PreValue createWithSHA1(Object x, String sha1, Type type, double computationTime) {
        // Uses the protected no-argument constructor so the hash is stored as given, without
        // passing through Value.getSHA1.
        PreValue ret = new PreValue();
        ret.x = x;
        ret.sha1 = sha1;
        ret.type = type;
        ret.computationTime = computationTime;
        return ret;
    }

    /** Return the time it has taken to compute value from scratch */
    public double getComputationTime() {
        return computationTime;
    }

    public String getSHA1() {
        return sha1;
    }

    public Type getType() {
        return type;
    }

    public Object getValue() {
        return x;
    }

    /**
     * Takes a float but stores it in a double field.
     */
    public void setComputationTime(float computationTime) {
        this.computationTime = computationTime;
    }

    public void setValue(Object x) {
        this.x = x;
    }

    public String toFullString() {
        return "(" + this.x + ", " + this.sha1 + ", type: " + this.type + ", time:" + this.computationTime + ")";
    }

    @Override
    public String toString() {
        return toFullString();
    }


}
