package com.bravotec.paplib.filter;

import com.bravotec.paplib.engine.Task;
import com.bravotec.util.Log;
import com.bravotec.util.Strings;

import java.util.HashMap;

/**
 * A Filter evaluator, using a pre-eval step and caching.
 */
public class Evaluator {
	public final static String TAG = Evaluator.class.toString();
	protected Cache cache = new UsageCache(40000000L);
	protected long evalStartTime = 0;
	protected long evalProperTime = 0;

	/**
	 * Evaluate filter: a pre-eval pass over the filter tree, then the cached evaluation.
	 */
	public Value eval(final Filter f, Task task, EvalContext context) {
		// The timers are reset per call, so the log reflects only this evaluation.
		evalStartTime = System.nanoTime();
		evalProperTime = 0;
		
		HashMap<Filter, PreValue> preValues = new HashMap<Filter, PreValue>();
		
		// pre-eval and get estimated task length
		preEval(f, preValues, task, context);
		getTotalComputationTime(preValues);
		
		// do the eval
		Value value = doEval(f, task, context);
		
		long evalTotalTime = System.nanoTime() - evalStartTime;
		Log.d(TAG, "////////////!!!!!!!!!!!! eval complete - total time: " + (1.0e-6*evalTotalTime) + " compute time: " + (1.0e-6*evalProperTime));

		return value;
	}
	
	/**
	 * Evaluate filter. Second stage of the evaluation.
	 */
	protected Value doEval(Filter f, Task task, EvalContext context) {
		int n = f.getArgCount();
		HashMap<String, Value> values = new HashMap<String, Value>();
		HashMap<String, String> signatures = new HashMap<String, String>();
		
		for (int i = 0; i < n; i++) {
			String argName = f.getArgName(i);
			
			// recurse
			values.put(argName, doEval(f.getArg(argName), task, context));

			if (values.get(argName) == null) {
				Log.d(TAG, "!!!!!!!!!!!!!!!!!!!!!!! " + f.getArg(argName).out() + " returned null");
			}
			
			// A node's SHA1 depends on its children's SHA1s, so identical subtrees share one cache
			// entry.
			signatures.put(argName, values.get(argName).getSHA1());
		}
		
		String signature = f.getSignature(signatures);
		String sha1 = Value.getSHA1(signature);
		
		Value value = cache.get(sha1);
		
		Log.d(TAG, "//////// eval: " + f.out());
		Log.d(TAG, "//////// sig: " + signature);
		Log.d(TAG, "//////// sha: " + sha1);
		Log.d(TAG, "//////// value: " + value);
		Log.d(TAG, "////////");

		// use value from the cache if present
		if (value != null) {
			task.reportProgress(sha1, 1f);
			return value;
		}
		
		Log.d(TAG, "///////// direct eval for " + f.out() + " with values: " + Strings.toString(values));
		
		// Timing starts after the children are evaluated, so each node's time excludes its
		// subtree.
		long startTime = System.nanoTime();
		
		try {
			value = f.eval(task, values, sha1, context);
		} catch (PropagateException e) {
			// propagated exception, simple
			value = e.errorValue;
		} catch (IncorrectArgumentException e) {
			// internally generated error
			Object incorrectValueObject = e.value;
			value = Value.createError(incorrectValueObject.toString(), signature);
		} catch (EvalException e) {
			value = Value.createError("Unknown error", signature);
		}
		
		long stopTime = System.nanoTime();

		evalProperTime += (stopTime - startTime);

		cache.set(sha1, value.getValue(), 1.0e-9 * (stopTime - startTime));

		task.reportProgress(sha1, 1f);
		
		return value;
	}

	/**
	 * First stage of the eval preparsing process, we traverse all the arguments
	 * of a node (recursively) then perform the preEval method, for each node.
	 */
	public PreValue preEval(Filter f, HashMap<Filter, PreValue> preValues, Task task, EvalContext context) {
		// Post-order: children are pre-evaluated before their parent's preEval sees their values.
		int n = f.getArgCount();
		HashMap<String, PreValue> values = new HashMap<String, PreValue>();
		
		for (int i = 0; i < n; i++) {
			String argName = f.getArgName(i);
			
			// recurse
			PreValue value = preEval(f.getArg(argName), preValues, task, context);
			values.put(argName, value);
		}
		
		PreValue preValue = f.preEval(values, context);
		preValues.put(f, preValue);
		
		task.declareTaskItem(preValue.getSHA1(), (float) preValue.computationTime);
		
		return preValue;
	}
	
	public float getTotalComputationTime(HashMap<Filter, PreValue> preValues) {
		float totalTime = 0.0f;
		
		for (PreValue preValue: preValues.values()) {
			totalTime += preValue.getComputationTime();
		}
		
		return totalTime;
	}
	
	static protected class ComputationTime {
		public float time = 0.0f;
	}
}
