/*
 * Object value type, shared through INSTANCE and named by getName.
 */
package com.bravotec.paplib.filter.type;

public class Object extends Type {

    public static final Object INSTANCE = new Object();

    @Override
    public java.lang.String getName() {
        return "Object";
    }
}
