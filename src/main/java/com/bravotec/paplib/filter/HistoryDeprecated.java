/*
 * Keeps filter states in a fixed ring of maxSize slots, using absolute indices for the oldest
 * entry (start), the current entry and the slot one past the newest (lastItem). push writes after
 * the current entry, overwrites the oldest entry when the ring is full and nulls everything newer.
 * pop and unpop only move the current index back or forward, and poll peeks at what pop would
 * return.
 */
package com.bravotec.paplib.filter;

import com.bravotec.util.Log;

import java.util.ArrayList;

public class HistoryDeprecated {

	public static final String TAG = HistoryDeprecated.class.toString();

	private ArrayList<FilterState> states;
	private int maxSize;
	private int startAbsoluteIndex = 0;
	private int currentAbsoluteIndex = 0;
	private int currentRelativeIndex = 0;
	private int lastItemAbsoluteIndex = 0;
	private int size = 0;

	public HistoryDeprecated(int maxSize) {
		this.maxSize = maxSize;
		states = new ArrayList<FilterState>(maxSize);
		// Slots are pre-filled with null so that set() can address any index; maxSize must be at
		// least 1 for the modulo steps.
		for (int i = 0; i < maxSize; i++) {
			states.add(null);
		}
	}

	public boolean canPop() {
		if (size == 0) {
			if (startAbsoluteIndex == lastItemAbsoluteIndex) {
				return false;
			}
		}
		return startAbsoluteIndex != currentAbsoluteIndex;
	}

	public boolean canUnpop() {
		// Redo is possible only while current is not the newest entry, which sits just before
		// lastItem.
		return size != 0 && currentAbsoluteIndex != (lastItemAbsoluteIndex + maxSize - 1) % maxSize;
	}

	public void debugLog() {
		Log.d(TAG, "&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&");
		Log.d(TAG, "&&&&&&&&&& [" + startAbsoluteIndex + " - " + currentAbsoluteIndex + " - " + lastItemAbsoluteIndex + "] : " + size);
		if (size > 0) {
			int i = startAbsoluteIndex;
			do {
				Log.d(TAG, (i == currentAbsoluteIndex ? "&&&-----> " : "&&&       ") + i + ": " + states.get(i));
				i = (i + 1) % maxSize;
			} while (i != lastItemAbsoluteIndex);
		}
		Log.d(TAG, "&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&");
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public FilterState poll() {
		if (!canPop()) {
			return null;
		}
		int i = (currentAbsoluteIndex + maxSize - 1) % maxSize;
		return states.get(i);
	}

	public FilterState pop() {
		if (!canPop()) {
			return null;
		}
		// Stepping back returns the entry that becomes current.
		currentAbsoluteIndex = (currentAbsoluteIndex + maxSize - 1) % maxSize;
		FilterState fs = states.get(currentAbsoluteIndex);
		Log.d(TAG, "&&&&&&&&&&&&&&&&&&&&& POPPED : " + fs);
		debugLog();

		return fs;
	}

	public void push(Filter filter, Filter target, Filter original) {
		push(new FilterState(filter, target, original));
	}

	public void push(FilterState state) {
		if (size != 0) {
			currentAbsoluteIndex = (currentAbsoluteIndex + 1) % maxSize;

			// Wrapping onto start means the ring is full, so the oldest entry is given up.
			if (currentAbsoluteIndex == startAbsoluteIndex) {
				startAbsoluteIndex = (startAbsoluteIndex + 1) % maxSize;
			}
		}
		states.set(currentAbsoluteIndex, state);
		lastItemAbsoluteIndex = (currentAbsoluteIndex + 1) % maxSize;
		// Clear every slot after the pushed item up to the start, recounting the size
		int nullit = lastItemAbsoluteIndex;
		size = maxSize;
		while (nullit != startAbsoluteIndex) {
			states.set(nullit, null);
			nullit = (nullit + 1) % maxSize;
			size--;
		}

		Log.d(TAG, "&&&&&&&&&&&&&&&&&&&&& PUSHED : " + state);

		debugLog();
	}

	public FilterState unpop() {
		if (!canUnpop()) {
			return null;
		}
		currentAbsoluteIndex = (currentAbsoluteIndex + 1) % maxSize;

		FilterState fs = states.get(currentAbsoluteIndex);

		Log.d(TAG, "&&&&&&&&&&&&&&&&&&&&& UNPOPPED : " + fs);
		debugLog();

		return fs;
	}

}
