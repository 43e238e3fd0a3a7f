/*
 * Holds a filter offered under a name, either as one fixed graph or as a generator. When a
 * generator was given, getFilter() calls it on every request, so each caller gets a graph of its
 * own; otherwise the one stored filter is returned.
 */
package com.bravotec.paplib.filter;

import com.bravotec.util.Generator;

/**
 * A filter offered under a name. Built from a generator, each getFilter() gives a fresh graph.
 */
public class NamedFilter {
    public String name;
    public boolean requiresPro = false;
    protected Filter filter;
    protected Generator<Filter> generator;

    public NamedFilter(String name, Filter filter) {
        this.name = name;
        this.filter = filter;
    }

    public NamedFilter(String name, Filter filter, boolean requiresPro) {
        this(name, filter);
        this.requiresPro = requiresPro;
    }

    public NamedFilter(String name, Generator<Filter> generator) {
        this.name = name;
        this.generator = generator;
    }

    public NamedFilter(String name, Generator<Filter> generator, boolean requiresPro) {
        this.name = name;
        this.generator = generator;
        this.requiresPro = requiresPro;
    }

    /**
     * Each constructor sets exactly one of generator and filter. A filter given directly is handed
     * out as the same object every time, so callers share it.
     */
    public Filter getFilter() {
        return generator != null ? generator.eval() : filter;
    }

    @Override
    public String toString() {
        return name;
    }
}
