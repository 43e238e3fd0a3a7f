package com.bravotec.paplib.filter;

/**
 * Notified when a filter, or any filter below it, changes. options are the change's extra
 * arguments (e.g. Filter.PRIORITY_0, or a map holding "PRIORITY").
 */
public interface FilterListener {
    void onChange(Filter filter, Object options);
}
