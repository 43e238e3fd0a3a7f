package com.bravotec.paplib.memory;

/**
 * Holder of memory that can be asked to release a share of it.
 */
public interface MemoryUser {

    /**
     * Release about ratio (0 to 1) of the memory held.
     */
    void freeMemory(float ratio);
}
