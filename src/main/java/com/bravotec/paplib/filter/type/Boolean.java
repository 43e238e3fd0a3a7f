/*
 * Boolean value type, shared through INSTANCE and named by getName.
 */
package com.bravotec.paplib.filter.type;

public class Boolean extends Type {

    public static final Boolean INSTANCE = new Boolean();

    @Override
    public java.lang.String getName() {
        return "Boolean";
    }
}
