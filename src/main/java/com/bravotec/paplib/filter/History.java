/*
 * Keeps an undo/redo history of filter states around one current state, and can shed stored states
 * when memory runs short. push makes a new state current, moves the old current one to the end of
 * the undo list and drops every redo; undo and redo swap the current state with the undo tail or
 * the redo head. memorySizes holds an estimated size for each stored state, the current one
 * included, and freeMemory removes the largest undo or redo states by those sizes. Each change
 * ends in fireHistoryChanged, which calls every registered listener.
 */
package com.bravotec.paplib.filter;

import com.bravotec.paplib.memory.MemoryUser;
import com.bravotec.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;

public class History implements MemoryUser {

	public static final String TAG = History.class.toString();

	public interface Listener {

		public void historyChanged();

	}

	/**
	 * Oldest state first; the last element is the one undo makes current.
	 */
	protected LinkedList<FilterState> undoStates = new LinkedList<FilterState>();
	/**
	 * The next state to redo comes first, so undo adds at the front and redo takes from the front.
	 */
	protected LinkedList<FilterState> redoStates = new LinkedList<FilterState>();

	/**
	 * Held outside both lists; null until the first push.
	 */
	protected FilterState currentState = null;

	protected HashMap<FilterState, Long> memorySizes = new HashMap<FilterState, Long>();
	protected HashSet<Listener> listeners = new HashSet<Listener>();

	/**
	 * Changed only by push, and read by isEmpty.
	 */
	private int size;

	private int maxSize;

	public History(int maxSize) {
		this.maxSize = maxSize;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public boolean canRedo() {
		return !redoStates.isEmpty();
	}

	public boolean canUndo() {
		return !undoStates.isEmpty();
	}

	public void clear() {
		{
			ListIterator<FilterState> it = undoStates.listIterator();
			while (it.hasNext()) {
				FilterState val = it.next();
				memorySizes.remove(val);
				it.remove();
			}
		}
		{
			ListIterator<FilterState> it = redoStates.listIterator();
			while (it.hasNext()) {
				FilterState val = it.next();
				memorySizes.remove(val);
				it.remove();
			}
		}
		fireHistoryChanged();
	}

	public void fireHistoryChanged() {
		for (Listener listener : listeners) {
			listener.historyChanged();
		}
		;
	}

	@Override
	public synchronized void freeMemory(float ratio) {
		try {
			// Example: with 100 stored units and a ratio of 0.5, 50 must be freed. Given undo
			// sizes 40, 30 and 20, the loop drops 40 and then 30, and stops once freeMem reaches
			// -20. The current state is not in the list, so it is always kept.
			long freeMem = (long) Math.ceil(getTotalMemory() * ratio);

			ArrayList<FilterState> all = new ArrayList<FilterState>();
			all.addAll(undoStates);
			all.addAll(redoStates);

			Collections.sort(all, new Comparator<FilterState>() {

				@Override
				public int compare(FilterState o1, FilterState o2) {
					// States with no recorded size count as 1 here and in the loop below, so the
					// sort and the amount freed agree.
					long t1 = memorySizes.containsKey(o1) ? memorySizes.get(o1) : 1;
					long t2 = memorySizes.containsKey(o2) ? memorySizes.get(o2) : 1;
					return t1 < t2 ? -1 : (t1 > t2 ? 1 : 0);
				}
			});

			// Drop the largest states first until enough memory is freed
			for (int i = all.size() - 1; freeMem > 0 && i >= 0; i--) {
				FilterState fs = all.get(i);
				long t = memorySizes.containsKey(fs) ? memorySizes.get(fs) : 1;
				freeMem -= t;
				removeState(fs);
			}
			fireHistoryChanged();
		} catch (OutOfMemoryError oom) {
			// If memory runs out while copying or sorting, the whole undo and redo history is
			// dropped instead.
			clear();
		}
	}

	public synchronized long getTotalMemory() {
		long result = 0;
		for (long l : memorySizes.values()) {
			result += l;
		}
		;

		return result;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	/**
	 * Returns the state undo would make current, without changing anything.
	 */
	public synchronized FilterState poll() {
		if (!canUndo()) {
			return null;
		}
		FilterState fs = undoStates.getLast();
		return fs;
	}

	public void push(Filter filter, Filter target, Filter original) {
		push(new FilterState(filter, target, original));
	}

	public synchronized void push(FilterState state) {
		// The first push adds nothing to the undo list because currentState is still null. Once
		// the list holds maxSize entries, removing the oldest before appending keeps it at
		// maxSize.
		if (undoStates.size() == maxSize) {
			// Queue is full; must throw away oldest element.
			FilterState removed = undoStates.removeFirst();
			memorySizes.remove(removed);
		} else {
			size++;
		}
		if (currentState != null) {
			undoStates.addLast(currentState);
		}
		currentState = state;
		// Filters.getValueSize of the state's result is the figure that getTotalMemory and
		// freeMemory add up.
		memorySizes.put(currentState, (long) Filters.getValueSize(currentState.result));

		if (!redoStates.isEmpty()) {
			// Must throw away all Redos as well...
			size -= redoStates.size();
			for (FilterState filterState : redoStates) {
				memorySizes.remove(filterState);
			}
			redoStates.clear();
		}

		Log.d(TAG, "&&&&&&&&&&&&&&&&&&&&& PUSHED : " + state);
		fireHistoryChanged();
	}

	public synchronized FilterState redo() {
		if (!canRedo()) {
			return null;
		}
		undoStates.addLast(currentState);

		currentState = redoStates.removeFirst();

		Log.d(TAG, "&&&&&&&&&&&&&&&&&&&&& UNPOPPED : " + currentState);

		fireHistoryChanged();
		return currentState;
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	protected void removeState(FilterState state) {
		undoStates.remove(state);
		redoStates.remove(state);
		memorySizes.remove(state);
	}

	public synchronized FilterState undo() {
		if (!canUndo()) {
			return null;
		}

		// undo needs a non-empty undo list, which exists only after a second push, so currentState
		// is non-null here.
		redoStates.addFirst(currentState);
		currentState = undoStates.removeLast();

		Log.d(TAG, "&&&&&&&&&&&&&&&&&&&&& POPPED : " + currentState);

		fireHistoryChanged();
		return currentState;
	}

}
