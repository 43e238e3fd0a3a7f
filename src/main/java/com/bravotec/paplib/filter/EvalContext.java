package com.bravotec.paplib.filter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;

import com.bravotec.paplib.engine.DataProvider;
import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.filter.progressive.ProgressiveState;
import com.bravotec.paplib.image.ScriptC_blend;
import com.bravotec.paplib.memory.MemoryManager;
import com.bravotec.paplib.ui.util.FilterBasedProgressiveInteraction;
import com.bravotec.util.Log;

import java.util.ArrayList;

public class EvalContext {
	public static final String TAG = EvalContext.class.toString();

	public Task task;
	public Context context;
	public Cache cache;
	public ProgressiveState progressiveState;
	public DataProvider dataProvider;
	public MemoryManager memoryManager;
	/** The RenderScript context the RenderScript filters run their kernels in. */
	public android.renderscript.RenderScript renderScript;
	public long computeTime;
	public long transformTime;
	public long startTime;
	public long endTime;
	public int maxBitmapSize = 0;
	public boolean preview = false;
	public String requestedSHA1;
	/** When false, run times are not fed to the filters' computation time models. */
	public boolean recordComputationTime = true;

	// Error counters
	public int outOfMemoryErrors = 0;
	public FilterBasedProgressiveInteraction interaction = null;

	// Evaluation counters
	public int cachedFilters = 0;
	public int evaluatedFilters = 0;
	public int evaluatedIdFilters = 0;
	public int previewCachedFilters = 0;
	public int previewEvaluatedFilters = 0;
	public int previewEvaluatedIdFilters = 0;
	public int previewResizes = 0;

	public int SHA1computed = 0;
	public int SHA1notComputed = 0;

	public ArrayList<String> evaluatedFilterNames = new ArrayList<String>();
	public ArrayList<String> evaluatedFilterSHA1s = new ArrayList<String>();

	public EvalContext() {
	}

	@Deprecated
	@TargetApi(11)
	public EvalContext(Context context) {
		this.context = context;
	}

	@TargetApi(11)
	public EvalContext(Context context, Task task) {
		this.context = context;
		this.task = task;
	}

	/**
	 * Returns a bitmap of exactly width x height whose pixels may be stale, so the caller must
	 * overwrite all of them.
	 */
	public Bitmap getWritableBitmap(String fromSHA1, int width, int height) {
		// try and get a writable bitmap from the cache
		if ((fromSHA1 != null) && (cache instanceof UsageCache)) {
			Value value = cache.get(fromSHA1);

			Log.d(TAG, "%%%%%%%%%%% getWritableBitmap for " + fromSHA1 + " got " + value);

			if (value != null) {
				if (value.getValue() instanceof Bitmap) {
					Bitmap bitmap = (Bitmap) value.getValue();

					// reuse the bitmap if it's of exactly the requested size
					if ((bitmap.getWidth() == width) && (bitmap.getHeight() == height)) {
						// The entry is removed so the cache no longer hands out a bitmap that the
						// caller is about to overwrite.
						cache.remove(fromSHA1); // reuse this one (don't forget to remove it...
						Log.d(TAG, "%%%%%%%%%%% Reusing bitmap " + bitmap);
						return bitmap;
					}
				} else if (value.getValue() instanceof ScaledBitmap) {
					Bitmap bitmap = ((ScaledBitmap)value.getValue()).bitmap;

					// reuse the bitmap if it's of exactly the requested size
					if ((bitmap.getWidth() == width) && (bitmap.getHeight() == height)) {
						cache.remove(fromSHA1); // reuse this one (don't forget to remove it...
						Log.d(TAG, "%%%%%%%%%%% Reusing scaled bitmap " + bitmap);
						return bitmap;
					}
				}
			}
		}

		// didn't get anything back...
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public void addComputeTime(long amount) {
		computeTime += amount;
	}
	public void addTransformTime(long amount) { transformTime += amount; }

	/** A blend kernel on renderScript; give it back with releaseScript once done. */
	public ScriptC_blend getScriptC_blend() {
		return new ScriptC_blend(renderScript);
	}

	public void releaseScript(android.renderscript.Script script) {
		if (script != null) script.destroy();
	}
}
