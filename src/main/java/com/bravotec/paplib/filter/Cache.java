package com.bravotec.paplib.filter;

import com.bravotec.paplib.memory.MemoryUser;

/**
 * Store of evaluated values by SHA1. computeSeconds is the time the value took to compute; the
 * long of the four-argument set is the entry's memory size for the caches that weigh it.
 */
public abstract class Cache implements MemoryUser {

    public abstract Value get(String sha1);

    public abstract void set(String sha1, Object value);

    public abstract void set(String sha1, Object value, double computeSeconds);

    public abstract void set(String sha1, Object value, double computeSeconds, long mandatoryLifeMs);

    public abstract void remove(String sha1);

    public abstract void clear();

    public abstract void debugLogContent();

    /**
     * Trims the content to at most requiredBytes.
     */
    public abstract void freeMemory(long requiredBytes);

    /**
     * Caches without a size budget free nothing.
     */
    @Override
    public void freeMemory(float ratio) {
    }

    /** Labels an entry for debugging; caches without tags ignore it. */
    public void addTag(String sha1, String tagName, String tagValue) {
    }

    public void startGarbageCollection() {
    }

    public void stopGarbageCollection() {
    }
}
