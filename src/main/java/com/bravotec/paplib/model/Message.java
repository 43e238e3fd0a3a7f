package com.bravotec.paplib.model;

/**
 * What Model sends to its observers. The type is one of the literal names Model fires ("SOURCE",
 * "RESULT", "SAVE_SUCCESS", ...), kept as the same String object, so observers may compare it
 * with == as well as equals. args holds the extra values in the order they were given, and is
 * empty (never null) when there are none.
 */
public class Message {
    public final String type;
    public final Object[] args;

    public Message(String type, Object... args) {
        this.type = type;
        this.args = args;
    }

    @Override
    public String toString() {
        return "Message " + type + " (" + args.length + " args)";
    }
}
