package com.bravotec.paplib.filter;

/**
 * One argument slot: an argument name on a filter.
 */
public class Argument {
    public Filter filter;
    public String argName;

    public Argument(Filter filter, String argName) {
        this.filter = filter;
        this.argName = argName;
    }

    @Override
    public String toString() {
        return (filter == null ? "null" : filter.getName()) + "." + argName;
    }
}
