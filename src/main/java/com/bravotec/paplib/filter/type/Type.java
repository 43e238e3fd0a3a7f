package com.bravotec.paplib.filter.type;

/**
 * Type of a filter's value, as inferred by Constant and carried by PreValue. outJSON gives the
 * form used by Filter.outJSON / Filter.inJSON: a quoted name, or a list for composite types.
 */
public abstract class Type {

    public abstract java.lang.String getName();

    public java.lang.String outJSON() {
        return "\"" + getName() + "\"";
    }

    @Override
    public java.lang.String toString() {
        return getName();
    }
}
