/*
 * Enum value type, shared through INSTANCE and named by getName.
 */
package com.bravotec.paplib.filter.type;

public class Enum extends Type {

    public static final Enum INSTANCE = new Enum();

    @Override
    public java.lang.String getName() {
        return "Enum";
    }
}
