package com.bravotec.paplib.filter.type;

/**
 * Array of elements of one type; written to JSON as ["Array", elementType].
 */
public class Array extends Type {

    protected Type elementType;

    public Array(Type elementType) {
        this.elementType = elementType;
    }

    public Type getElementType() {
        return elementType;
    }

    @Override
    public java.lang.String getName() {
        return "Array";
    }

    @Override
    public java.lang.String outJSON() {
        return "[\"Array\", " + elementType.outJSON() + "]";
    }

    @Override
    public java.lang.String toString() {
        return "Array<" + elementType + ">";
    }
}
