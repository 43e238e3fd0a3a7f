/*
 * A filter leaf that always evaluates to one fixed value. The type is inferred from the value's
 * runtime class unless a type is given. The signature is the filter name plus the value's SHA1, so
 * two constants holding equal values share a signature whatever their type. eval wraps the value
 * with that signature, while preEval returns it with no signature and zero computation time.
 */
package com.bravotec.paplib.filter;

import android.graphics.Bitmap;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.filter.type.Array;
import com.bravotec.paplib.filter.type.Type;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Very basic filter with a value and a given type.
 */
public class Constant extends Filter {

    /**
     * Describes the value for pre-evaluation and JSON output; it takes no part in equals or in the
     * signature.
     */
    protected Type type;
    protected Value value;
    /**
     * getSHA1 hashes the signature afresh whenever this is null.
     */
    protected String sha1 = null;
    /*
     * -----------------------------------------------------------
     * Constructors
     * -----------------------------------------------------------
     */

    public Constant(Object v) {
        this.value = new Value(v);
        this.type = inferType(v);
    }

    public Constant(Object v, Type type) {
        this.value = new Value(v);
        // A null type falls back to inference from the value.
        if (type == null)
            this.type = inferType(v);
        else
            this.type = type;
    }

    public Constant(Value v) {
        this.value = v;
        this.type = inferType(v.getValue());
    }

    @Override
    public Filter copy() {
        // Shares the same Value object, and the type is inferred again from the value rather than
        // copied.
        return new Constant(this.value);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Constant))
            return false;
        Constant c = (Constant) obj;
        // Compares only the wrapped values with equals, ignoring type.
        return (this.value.getValue().equals(c.value.getValue()));
    }

    /*
     * -----------------------------------------------------------
     * Eval & PEval
     * -----------------------------------------------------------
     */

    @Override
    public Value eval(Task task, HashMap<String, Value> cache, String prefix, EvalContext eval) {
        // No key map is passed, because the signature depends only on the value.
        String sha = getSignature(null);
        return Value.createWithSig(this.value.getValue(), sha);
    }

    @Override
    public String getName() {
        return "constant";
    }

    @Override
    public String getSHA1() {
        if (this.sha1 == null) {
            String sig = getSignature(null);
            return Value.getSHA1(sig);
        }
        return this.sha1;
    }

    @Override
    public String getSignature(HashMap<String, String> keyMap) {
        return getName() + " " + this.value.getSHA1();
    }

    public Value getValue() {
        return value;
    }

    /**
     * Checks run in order and the first match wins. Double maps to the Float type, any ArrayList
     * to an Array of Object, and anything unmatched, null included, to Object. A Bitmap's type
     * records its width and height.
     */
    public final Type inferType(Object val) {
        if (val instanceof Integer)
            return new com.bravotec.paplib.filter.type.Integer();
        if (val instanceof Float)
            return new com.bravotec.paplib.filter.type.Float();
        if (val instanceof Double)
            return new com.bravotec.paplib.filter.type.Float();
        if (val instanceof Boolean)
            return new com.bravotec.paplib.filter.type.Boolean();
        if (val instanceof String)
            return new com.bravotec.paplib.filter.type.String();
        if (val instanceof Enum)
            return new com.bravotec.paplib.filter.type.Enum();

        if (val instanceof Bitmap) {
            Bitmap res = (Bitmap) val;
            return new com.bravotec.paplib.filter.type.Bitmap(res.getWidth(), res.getHeight());
        }

        if (val instanceof ArrayList<?>)
            return new Array(new com.bravotec.paplib.filter.type.Object());
        if (val instanceof int[])
            return new Array(new com.bravotec.paplib.filter.type.Integer());
        if (val instanceof float[])
            return new Array(new com.bravotec.paplib.filter.type.Float());
        if (val instanceof String[])
            return new Array(new com.bravotec.paplib.filter.type.String());

        return new com.bravotec.paplib.filter.type.Object();
    }

    @Override
    public String out() {
        return "[\"constant\" " + this.value + "]";
    }

    @Override
    public String outJSON() {
        // The hash code acts as an id for this node in the JSON, followed by the type and the
        // value.
        return "[" + this.hashCode() + ", \"constant\", " + this.type.outJSON() + ", " + this.value.toJSON() + "]";
    }

    @Override
    public String outShort() {
        return value.getValue().toString();
    }

    @Override
    public PreValue preEval(HashMap<String, PreValue> cache, EvalContext eval) {
        // The null signature gives a PreValue with a null SHA1, and the computation time is 0.
        return new PreValue(this.value.getValue(), null, this.type, 0);
    }
}
