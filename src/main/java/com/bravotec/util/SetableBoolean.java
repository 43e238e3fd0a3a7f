/*
 * Mutable boolean holder, false unless it is set, that callers can share and update by reference.
 */
package com.bravotec.util;

public class SetableBoolean {
    public boolean value = false;

    public SetableBoolean() { }

    public SetableBoolean(boolean v) {
        value = v;
    }
}
