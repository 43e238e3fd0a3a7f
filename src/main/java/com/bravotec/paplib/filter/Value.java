package com.bravotec.paplib.filter;

import android.graphics.Bitmap;

import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;

/**
 * A filter's evaluated value with its SHA1, the key under which the caches hold it. An error value
 * holds its message.
 */
public class Value {

    protected Object x;
    protected String sha1;
    protected boolean error = false;

    /**
     * The SHA1 is taken from the content when first asked for (see getSHA1()).
     */
    public Value(Object x) {
        this.x = x;
    }

    /*
     * ------------------------------
     * Static methods
     * ------------------------------
     */

    public static Value createWithSig(Object x, String signature) {
        Value v = new Value(x);
        v.sha1 = getSHA1(signature);
        return v;
    }

    public static Value createWithSHA1(Object x, String sha1) {
        Value v = new Value(x);
        v.sha1 = sha1;
        return v;
    }

    public static Value createError(String message, String signature) {
        Value v = createWithSig(message, signature);
        v.error = true;
        return v;
    }

    /**
     * Hex SHA-1 of the UTF-8 bytes of s.
     */
    public static String getSHA1(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(40);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Text standing for the content: the type and value for plain values and arrays; bitmaps,
     * which are not hashed pixel by pixel, by identity and size.
     */
    protected static String contentSignature(Object x) {
        if (x == null) return "null";
        if (x instanceof Bitmap) {
            Bitmap b = (Bitmap) x;
            return "Bitmap@" + System.identityHashCode(b) + " " + b.getWidth() + "x" + b.getHeight();
        }
        if (x instanceof int[]) return "int[]" + Arrays.toString((int[]) x);
        if (x instanceof float[]) return "float[]" + Arrays.toString((float[]) x);
        if (x instanceof double[]) return "double[]" + Arrays.toString((double[]) x);
        if (x instanceof Object[]) return x.getClass().getSimpleName() + Arrays.deepToString((Object[]) x);
        return x.getClass().getSimpleName() + ":" + x;
    }

    /*
     * ------------------------------
     * Accessors
     * ------------------------------
     */

    public Object getValue() {
        return x;
    }

    public synchronized String getSHA1() {
        if (sha1 == null) sha1 = getSHA1(contentSignature(x));
        return sha1;
    }

    public boolean isError() {
        return error;
    }

    public boolean isSuccess() {
        return !error;
    }

    /**
     * The value as JSON, as Filter.outJSON writes constants. Values with no JSON form give null.
     */
    public String toJSON() {
        return toJSON(x);
    }

    protected static String toJSON(Object o) {
        if (o == null) return "null";
        if (o instanceof String) return new JsonPrimitive((String) o).toString();
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Enum) return new JsonPrimitive(((Enum<?>) o).name()).toString();
        StringBuilder sb = new StringBuilder("[");
        if (o instanceof int[]) {
            int[] a = (int[]) o;
            for (int i = 0; i < a.length; i++) sb.append(i == 0 ? "" : ",").append(a[i]);
        } else if (o instanceof float[]) {
            float[] a = (float[]) o;
            for (int i = 0; i < a.length; i++) sb.append(i == 0 ? "" : ",").append(a[i]);
        } else if (o instanceof Object[]) {
            Object[] a = (Object[]) o;
            for (int i = 0; i < a.length; i++) sb.append(i == 0 ? "" : ",").append(toJSON(a[i]));
        } else if (o instanceof Collection) {
            int i = 0;
            for (Object e : (Collection<?>) o) sb.append(i++ == 0 ? "" : ",").append(toJSON(e));
        } else {
            return "null";
        }
        return sb.append("]").toString();
    }

    @Override
    public String toString() {
        return (error ? "error: " : "") + String.valueOf(x);
    }
}
