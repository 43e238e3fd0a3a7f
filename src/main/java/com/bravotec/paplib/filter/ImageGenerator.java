/*
 * Base for filters that create a bitmap from a requested width and height. The argument-map eval
 * works out the output size, starts a progress thread unless the subclass reports on its own, and
 * calls the subclass's sized eval. It then records render time against pixel count and wraps the
 * bitmap in a Value. preEval predicts the result type and time with the same sizing rules, and
 * rsCompute splits large RenderScript launches into tiles so progress can be reported.
 */
package com.bravotec.paplib.filter;

import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Script;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.engine.TaskCanceledException;
import com.bravotec.paplib.filter.type.Type;
import com.bravotec.util.Bitmaps;
import com.bravotec.util.Dimensions;
import com.bravotec.util.SetableBoolean;

import java.util.HashMap;

public abstract class ImageGenerator extends ImageTransform {

	/**
	 * Subclasses render at the given size. hScale and vScale give the ratio of that size to the
	 * requested one, and sig is the SHA-1 of the argument signature.
	 */
	public abstract Bitmap eval(Task task, int width, int height, float hScale, float vScale, HashMap<String, Value> args, String sig,
			EvalContext ctx) throws EvalException;

	@Override
	public Bitmap eval(Task task, Bitmap source, float hScale, float vScale, HashMap<String, Value> args, String sig, EvalContext ctx)
			throws EvalException {
		// This variant always yields null; generators render through the sized eval above.
		return null;
	};

	@Override
	public Value eval(Task task, HashMap<String, Value> args, String sig, EvalContext ctx) throws EvalException {

		long time0 = System.nanoTime();

		String valuesig = getSignatureFromValues(args);

		int width = getInt("width", args, 0);
		int height = getInt("height", args, 0);

		Value v = args.get("aspect_ratio");
		// An error value for the ratio is passed on instead of rendering.
		if (v != null && v.isError()) {
			throw new PropagateException(v);
		}

		float aspectRatio;
		if (v != null && v.getValue() instanceof Number) {
			aspectRatio = ((Number) v.getValue()).floatValue();
		} else {
			// Try to absorb the aspect ratio from the source
			Bitmap i = getBitmap("source", args, null);
			// A zero-height source is skipped so nothing is divided by zero, and the ratio stays
			// at 1.
			if (i != null && i.getHeight() != 0) {
				aspectRatio = (float) i.getWidth() / i.getHeight();
			} else {
				aspectRatio = 1.0f;
			}
		}

		int actual_width;
		int actual_height;
		float hscale;
		float vscale;

		if (width != 0 && height != 0) {
			// The basic case
			Dimensions d = getOutputSize(width, height, ctx.maxBitmapSize);
			// Example: a 4000x2000 request capped to 2000x1000 gives an hscale and vscale of 0.5.
			hscale = (float) d.width / width;
			vscale = (float) d.height / height;
			actual_width = d.width;
			actual_height = d.height;
		} else {
			// Use capped bitmap size if possible
			int maxSize = ctx.maxBitmapSize != 0 ? ctx.maxBitmapSize : 1024 * 1024;
			Dimensions d = Bitmaps.getDimensions(aspectRatio, maxSize);
			actual_width = d.width;
			actual_height = d.height;
			// So scales are just identity
			hscale = 1.0f;
			vscale = 1.0f;
		}

		SetableBoolean animate = new SetableBoolean(true);

		if (!selfReports()) {
			startReportingThread(ctx, Integer.toString(hashCode()), animate);
		}

		Bitmap bm;
		try {
			bm = eval(task, actual_width, actual_height, hscale, vscale, args, Value.getSHA1(valuesig), ctx);
		} finally {
			// Clearing the flag in finally stops the reporting thread even when the sized eval
			// throws.
			animate.value = false;
		}

		long time1 = System.nanoTime();

		// Each render adds a data point of pixel count against nanoseconds, which preEval reads
		// back for its estimate.
		getComputationTimeModel().addDataPoint(actual_width * actual_height, time1 - time0);

		// Now stop progress report for filter
		animate.value = false;
		if (ctx.task != null)
			try {
				// A cancellation reported at this point is ignored, because the bitmap is already
				// made.
				ctx.task.reportProgress(Integer.toString(hashCode()), 1.0f);
			} catch (TaskCanceledException e) {
			}

		if (ctx.preview) {
			String sha1 = Value.getSHA1(getSignatureFromValues(args));
			// Preview results carry the requested width and height with the capped bitmap. Their
			// SHA-1 is combined with the size cap through MultithreadedEvaluator.getSizeCapSHA1.
			ScaledBitmap smartbm = new ScaledBitmap(bm, width, height);
			v = Value.createWithSHA1(smartbm, MultithreadedEvaluator.getSizeCapSHA1(sha1, ctx.maxBitmapSize));
		} else {
			v = Value.createWithSig(bm, valuesig);
		}
		return v;

	}

	/**
	 * Output size for the requested width and height, capped to maxBitmapSize pixels when it is positive.
	 */
	public Dimensions getOutputSize(int width, int height, int maxBitmapSize) {
		return maxBitmapSize <= 0 ? new Dimensions(width, height) : Bitmaps.getDimensions(width, height, 0, 0, maxBitmapSize);
	}

	@Override
	public PreValue preEval(HashMap<String, PreValue> args, EvalContext ctx) {
		int width = getPreValue(Integer.class, "width", args, 0);
		int height = getPreValue(Integer.class, "height", args, 0);

		PreValue sourcePV = args.get("source");

		Type resType = com.bravotec.paplib.filter.type.Bitmap.INSTANCE;

		float aspectRatio = 1.0f;
		if (sourcePV != null) {
			resType = getResultType(sourcePV.getType());

			if (resType instanceof com.bravotec.paplib.filter.type.Bitmap) {
				com.bravotec.paplib.filter.type.Bitmap bm = (com.bravotec.paplib.filter.type.Bitmap) resType;
				if (bm.getWidth() != null && bm.getHeight() != null) {
					aspectRatio = (float) bm.getWidth() / bm.getHeight();
				}
			}
		}

		aspectRatio = getPreValue(Float.class, "aspect_ratio", args, aspectRatio);

		ComputationTimeModel ctm = getComputationTimeModel();

		int size = width * height;

		// We want to estimate how long this would take if we were
		// limiting
		// the resource use down to maxBitmapSize, NOT if the user
		// always
		// wanted a massive render
		Dimensions dims;
		if (size == 0) {
			// Turns out that the size is not of the task, but
			// actual resultant size
			int maxSize = ctx.maxBitmapSize != 0 ? ctx.maxBitmapSize : 1024 * 1024;
			dims = Bitmaps.getDimensions(aspectRatio, maxSize);
			// Easy
			size = maxSize;
		} else {
			// Example: a 3000x3000 request with a 1,000,000 cap is estimated as 1,000,000 pixels,
			// not 9,000,000.
			if (ctx.maxBitmapSize > 0) {
				// We need to limit the render size artificially
				size = Math.min(size, ctx.maxBitmapSize);
			}

			dims = getOutputSize(width, height, ctx.maxBitmapSize);
		}

		double eta = ctm.getComputationTimeEstimate(size);

		Type finalResType = dims != null ? new com.bravotec.paplib.filter.type.Bitmap(dims.width, dims.height) : resType;

		return new PreValue(null, null, finalResType, eta);
	}

	@Override
	public void rsCompute(RenderscriptLauncher task, int width, int height, EvalContext ctx) {

		boolean useWholeScreen = true;

		// Tiling uses Script.LaunchOptions and is applied only from API 18 (JELLY_BEAN_MR2) and
		// above 1,000,000 pixels. Anything else runs in one launch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && width * height > 1000000) {
			// Use tiling on large renders so progress can be reported
			useWholeScreen = false;
			Script.LaunchOptions opts = new Script.LaunchOptions();
			float STEP = 256;
			// Example: a 1500x1000 render gives nx 6 and ny 4, so 24 tiles of 256x256. Progress
			// after each tile is that tile's index over 24, so the last report is 23/24.
			int nx = (int) Math.ceil((float) width / STEP);
			int ny = (int) Math.ceil((float) height / STEP);

			for (int i = 0; i < ny; i++) {
				for (int j = 0; j < nx; j++) {
					opts.setX(j * 256, (j + 1) * 256);
					opts.setY(i * 256, (i + 1) * 256);
					task.run(opts);
					if (ctx.task != null)
						ctx.task.reportProgress(Integer.toString(hashCode()), (i * nx + j) / (float) (nx * ny));
				}
			}
		}

		if (useWholeScreen) {

			task.run();

		}
	}

}
