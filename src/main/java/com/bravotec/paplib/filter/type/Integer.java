/*
 * Integer value type, shared through INSTANCE and named by getName.
 */
package com.bravotec.paplib.filter.type;

public class Integer extends Type {

    public static final Integer INSTANCE = new Integer();

    @Override
    public java.lang.String getName() {
        return "Integer";
    }
}
