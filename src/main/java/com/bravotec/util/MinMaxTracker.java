package com.bravotec.util;

import java.util.HashMap;

/**
 * Keeps the smallest and largest value seen per key.
 */
public class MinMaxTracker<K, V extends Comparable<V>> {
    protected HashMap<K, V> min = new HashMap<K, V>();
    protected HashMap<K, V> max = new HashMap<K, V>();

    public void track(K key, V value) {
        V m = min.get(key);
        if (m == null || value.compareTo(m) < 0) min.put(key, value);
        m = max.get(key);
        if (m == null || value.compareTo(m) > 0) max.put(key, value);
    }

    /**
     * null for a key never tracked.
     */
    public V getMin(K key) {
        return min.get(key);
    }

    public V getMax(K key) {
        return max.get(key);
    }
}
