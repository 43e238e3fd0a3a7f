/*
 * Renders a Julia-style distortion of the source bitmap with the distort RenderScript's julia
 * kernel. eval reads the fractal and view arguments, with defaults, and hands them to rsEval.
 * rsEval sizes the output from the aspect ratio and pixel cap, binds the input and output
 * allocations, sets the script globals and launches through rsCompute. It then copies the result
 * out and frees the allocations and the script. getOutputSize applies the same sizing rule for
 * planning.
 */
package com.bravotec.paplib.filter;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Script;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.image.ScriptC_distort;
import com.bravotec.util.Bitmaps;
import com.bravotec.util.Dimensions;

import java.util.HashMap;

/**
 * Renders the Julia fractal of the source image through the distort
 * RenderScript.
 */

public class JuliaImage extends ImageTransform {

	public static final String TAG = JuliaImage.class.toString();
	
	@Override
	public Filter copy() {
		JuliaImage cp = new JuliaImage();
		copyChildren(cp);
		return cp;
	}

	@Override
	public Bitmap eval(Task task, Bitmap source,  float hScale, float vScale,
			HashMap<String, Value> args, String sig, EvalContext ctx) throws EvalException {

		
		float centerX = getFloat("x", args, 0.0f);
		float centerY = getFloat("y", args, 0.0f);
		
		float offsetX2 = getFloat("x2", args, 0.0f);
		float offsetY2 = getFloat("y2", args, 0.0f);
		
		float offsetX = getFloat("offset_x", args, 0.0f);
		float offsetY = getFloat("offset_y", args, 0.0f);
		
		float size = getFloat("size", args, 3.0f);
		
		float mappedWidth = getFloat("mapped_width", args, 3.0f);
		float mappedHeight = getFloat("mapped_height", args, 3.0f);
		
		// Iterations are clamped to 0..1000: a request of 5000 runs 1000, and a negative one runs
		// 0.
		int fractalIterations = Math.min(1000, Math.max(0, getInt("iterations", args, 2)));
		
		int count = getInt("count", args, 20);
		
		float angle = getFloat("angle_in_radians", args, 0.0f);
		
		// The argument is turned into pi/2 minus itself, and rsEval passes on its tangent. So 0
		// gives a value of very large magnitude, and pi/4 gives 1.
		float perspective = 0.5f * (float) Math.PI - getFloat("perspective", args, 0.0f);
		
		// Without an aspect_ratio argument, the source's own proportions are kept.
		float aspectRatio = getFloat("aspect_ratio", args, (float) source.getWidth() / source.getHeight());
		
		return rsEval(source, offsetX2, offsetY2, size, aspectRatio, offsetX, offsetY, centerX, centerY, fractalIterations, count, angle, perspective, ctx);
	}

	@Override
	public String getName() {
		return "julia";
	}

	@Override
	public Dimensions getOutputSize(int width, int height, int maxBitmapSize, HashMap<String, PreValue> preValues) {
		// Same rule as rsEval: a cap of 0 keeps the pixel count of width times height.
		float aspectRatio = getPreValue(Float.class, "aspect_ratio", preValues, (float) width / height);
		
		return Bitmaps.getDimensions(aspectRatio, maxBitmapSize == 0 ? width * height : maxBitmapSize);
	}

	@Override
	public boolean isGeometricallyLinked(String input, String output) {
		// Only the size input paired with an x, y, x2 or y2 output answers true.
		return ("size".equals(input) && ("x".equals(output) || "y".equals(output) || "x2".equals(output) || "y2".equals(output)));
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Bitmap rsEval(Bitmap source, float offsetX2, float offsetY2, float size, float aspectRatio, float offsetX, float offsetY, float centerX, float centerY, int fractalIterations, int count, float angle, float perspective, EvalContext ctx) {
		
		long time0 = System.nanoTime();
		
		final RenderScript rs = ctx.renderScript;

		int width = source.getWidth();
		int height = source.getHeight();

		// Example: a 1000x500 source with no cap keeps a 500,000-pixel budget, shaped by
		// aspectRatio.
		Dimensions d = Bitmaps.getDimensions(aspectRatio, ctx.maxBitmapSize == 0 ? source.getWidth() * source.getHeight() : ctx.maxBitmapSize);

		int outWidth = d.width;
		int outHeight = d.height;

		// The writable bitmap is keyed by the last preview or last evaluated SHA-1, matching the
		// mode of this run.
		String sha1 = ctx.preview ? lastPreviewSHA1 : lastEvaluatedSHA1;

		final Bitmap outputBitmap = ctx.getWritableBitmap(sha1, outWidth, outHeight);

		final ScriptC_distort script = ctx.getScriptC_distort();
		
		Allocation allocIn32 = Allocation.createFromBitmap(rs, source, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
		final Allocation allocOut32 = Allocation.createFromBitmap(rs, outputBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
		
		script.set_input(allocIn32);
		script.set_width(width);
		script.set_height(height);
		script.set_outWidth(outWidth);
		script.set_outHeight(outHeight);
		script.set_centerX(centerX);
        script.set_centerY(centerY);
        // Only this offset pair is multiplied by 4 before it reaches the script; x2 and y2 pass
        // through unchanged.
        script.set_offsetX(4 * offsetX);
        script.set_offsetY(4 * offsetY);
        script.set_offsetX2(offsetX2);
        script.set_offsetY2(offsetY2);
        script.set_size(size);
        script.set_fractalIterations(fractalIterations);
        script.set_extrapolation(3);
        script.set_count(count);
        script.set_angle(angle);
        // The script receives the angle together with its cosine and sine, all computed here.
        script.set_cosAngle((float) Math.cos(angle));
        script.set_sinAngle((float) Math.sin(angle));
        script.set_perspective((float) Math.tan(perspective));
        script.set_perspectiveFit(false);

		rsCompute(new RenderscriptLauncher() {
			@Override
			public void run() {
				script.forEach_julia(allocOut32);
			}

			@Override
			public void run(Script.LaunchOptions opts) {
			    script.forEach_julia(allocOut32, opts);
			}
		}, outWidth, outHeight, ctx);

		// The kernel writes into the allocation, so the pixels must be copied into outputBitmap
		// before the allocations are destroyed.
		allocOut32.copyTo(outputBitmap);
		allocIn32.destroy();
		allocOut32.destroy();
		
		// The script is handed back to the context only after its allocations are finished with.
		ctx.releaseScript(script);
		
		long time1 = System.nanoTime();
		
		return outputBitmap;
	}

	@Override
	public boolean selfReports() {
		return true;
	}

}
