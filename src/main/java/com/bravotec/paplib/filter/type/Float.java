/*
 * Float value type, shared through INSTANCE and named by getName.
 */
package com.bravotec.paplib.filter.type;

public class Float extends Type {

    public static final Float INSTANCE = new Float();

    @Override
    public java.lang.String getName() {
        return "Float";
    }
}
