/*
 * String value type, shared through INSTANCE and named by getName.
 */
package com.bravotec.paplib.filter.type;

public class String extends Type {

    public static final String INSTANCE = new String();

    @Override
    public java.lang.String getName() {
        return "String";
    }
}
