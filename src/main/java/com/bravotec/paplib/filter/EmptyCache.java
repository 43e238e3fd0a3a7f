/*
 * Implements Cache with every operation as a no-op: get always returns null, so each lookup
 * misses, and set, remove, freeMemory and clear discard what they receive.
 */
package com.bravotec.paplib.filter;

/**
 * Cache that stores nothing.
 */
public class EmptyCache extends Cache {

	@Override
	public Value get(String sha1) {
		return null;
	}

	@Override
	public void set(String sha1, Object value) {}

	@Override
	public void set(String sha1, Object value, double computeSeconds) {}

	@Override
	public void set(String sha1, Object value, double computeSeconds, long mandatoryLifeMs) {}

	@Override
	public void debugLogContent() {}

	@Override
	public void remove(String sha1) {}

	@Override
	public synchronized void freeMemory(long requiredBytes) {}

	@Override
	public synchronized void clear() {}
}
