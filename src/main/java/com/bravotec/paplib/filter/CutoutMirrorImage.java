/*
 * Builds a two-layer mirror effect: the input bitmap is drawn once, moved, scaled and optionally
 * flipped, over the whole output. It is then drawn a second time with its own position, scale and
 * flips, but shown only inside a shape centred on the image. A blurred shadow can be drawn under
 * that shape. eval reads the arguments, builds the shape with makePath, paints it white into a
 * mask with drawMask, and composites layer 2 through that mask in the masked drawImage.
 * validateArgs repeats the same geometry on pre-values and rewrites the scale and position
 * arguments so layer 1 covers the whole image and layer 2 covers the whole shape.
 */
package com.bravotec.paplib.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.bravotec.paplib.engine.Task;
import com.bravotec.util.Paths;

import java.util.HashMap;

public class CutoutMirrorImage extends ImageTransform {
	// -- Constants --

	public static final String TAG = CutoutMirrorImage.class.toString();
	/**
	 * Values of the "type" argument that makePath switches on; any other string gives an empty
	 * path.
	 */
	public static final String CIRCLE = "CIRCLE";
	public static final String HEART = "HEART";
	public static final String RECTANGLE = "RECTANGLE";
	public static final String DIAMOND = "DIAMOND";

	public static final String SUN = "SUN";
	public static final String TRIANGLE = "TRIANGLE";
	public static final String PENTAGON = "PENTAGON";
	public static final String HEXAGON = "HEXAGON";
	public static final String STAR4 = "STAR4";
	public static final String STAR5 = "STAR5";
	public static final String STAR6 = "STAR6";

	public CutoutMirrorImage() {

	}

	/**
	 * Draws the first layer over the whole image, then the second layer cut out by the shape mask.
	 */
	@Override
	public Bitmap eval(Task task, Bitmap bitmap, float xStart, float xEnd, HashMap<String, Value> values, String sha1, EvalContext context) throws EvalException {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		String type = getString("type", values, DIAMOND);
		boolean flipX1 = getBoolean("flip_x1", values, false);
		boolean flipY1 = getBoolean("flip_y1", values, false);
		boolean flipX2 = getBoolean("flip_x2", values, false);
		boolean flipY2 = getBoolean("flip_y2", values, false);
		// Positions and offsets are fractions of the image width on both axes, so x1 = 0.1 on an
		// 800-wide image shifts layer 1 by 80 pixels.
		float x1 = width * getFloat("x1", values, 0);
		float y1 = width * getFloat("y1", values, 0);
		float x2 = width * getFloat("x2", values, 0);
		float y2 = width * getFloat("y2", values, 0);
		float scale1 = getFloat("scale1", values, 1);
		float scale2 = getFloat("scale2", values, 1);
		float shadow = getFloat("shadow", values, 0);
		// Fraction of the shorter image side the shape spans; the radius passed to makePath is min
		// * size / 2.
		float size = getFloat("size", values, 0.75f);
		float offsetX = width * getFloat("offset_x", values, 0);
		float offsetY = width * getFloat("offset_y", values, 0);

		// -- Create path which will be used both for the mask and the shadow drawing --
		int min = Math.min(width, height);
		// For example, an 800x600 image with size 0.75 gives a shape of radius 225 centred at
		// (400, 300).
		Path path = makePath(width / 2, height / 2, min * size / 2, type);

		Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas resultCanvas = new Canvas(resultBitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setFlags(paint.getFlags() | Paint.ANTI_ALIAS_FLAG);

		// Layer 1 is drawn unmasked straight onto the result, so it forms the background
		// everywhere outside the shape.
		drawImage(resultCanvas, bitmap, x1, y1, scale1, flipX1, flipY1, paint);

		// -- Create bitmap for mask layer (used for the second part of the cutout) --
		Bitmap maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas maskCanvas = new Canvas(maskBitmap);

		// Clears the new mask to transparent so that only the shape drawn next carries alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		maskCanvas.drawRect(0, 0, width, height, paint);

		paint.setXfermode(null);
		paint.setColor(Color.WHITE);

		// Only the alpha of this white shape matters; the DST_IN step in drawImage keeps layer 2
		// pixels where it is opaque.
		drawMask(maskCanvas, offsetX, offsetY, path, paint);

		if (shadow != 0.0f) {
			// draw a shadow on the result layer. Normalise value.
			Paint shadowPaint = new Paint();
			// For example, shadow 100 on an 800x600 image with size 0.75 gives a blur radius of
			// 0.2 * 600 * 0.75 = 90 pixels.
			float shadowDiameter = (shadow / 500f) * ((float) Math.min(width, height)) * size;
			shadowPaint.setShadowLayer(shadowDiameter, 0, 0, Color.BLACK);
			// Drawn before layer 2, so the masked layer paints over the shape itself and mainly
			// the blur outside the shape stays visible.
			drawMask(resultCanvas, offsetX, offsetY, path, shadowPaint);
		}

		drawImage(resultCanvas, bitmap, x2, y2, scale2, flipX2, flipY2, maskBitmap, paint);

		return resultBitmap;
	}

	/**
	 * Draw an image into a canvas with the specified parameters.
	 *
	 * @param canvas The destination canvas.
	 * @param scale  Scale factor from the canvas, this is the ratio between final and initial size.
	 * @param paint  Paint to use.
	 */
	public void drawImage(Canvas canvas, Bitmap bitmap, float cx, float cy, float scale, boolean flipX, boolean flipY, Paint paint) {
		// Scales and flips about the bitmap centre, then shifts by (cx, cy); with width 100, scale
		// 2 and cx 0, the left edge 0 maps to -50 → -100 → -50, so the image spans -50 to 150.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Matrix matrix = new Matrix();
		matrix.postTranslate(-width / 2, -height / 2);
		matrix.postScale(flipX ? -scale : scale, flipY ? -scale : scale);
		matrix.postTranslate(width / 2, height / 2);
		matrix.postTranslate(cx, cy);

		canvas.drawBitmap(bitmap, matrix, paint);
	}

	/**
	 * Draw an image into a canvas with the specified parameters using an alpha mask.
	 *
	 * @param canvas The destination canvas.
	 * @param scale  Scale factor from the canvas, this is the ratio between final and initial size.
	 * @param paint  Paint to use.
	 */
	public void drawImage(Canvas canvas, Bitmap bitmap, float cx, float cy, float scale, boolean flipX, boolean flipY, Bitmap mask, Paint paint) {
		// Uses the canvas size for the centre and the layer; in eval the canvas has the same size
		// as the bitmap.
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		Matrix matrix = new Matrix();
		matrix.postTranslate(-width / 2, -height / 2);
		matrix.postScale(flipX ? -scale : scale, flipY ? -scale : scale);
		matrix.postTranslate(width / 2, height / 2);
		matrix.postTranslate(cx, cy);

		// With DST_IN, drawing the mask multiplies the layer by the mask alpha, so every pixel
		// outside the white shape becomes transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		Bitmap layer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas newCanvas = new Canvas(layer);
		newCanvas.drawBitmap(bitmap, matrix, null);
		newCanvas.drawBitmap(mask, 0, 0, paint);
		// Reset before the final draw so the masked layer is composited over the canvas normally,
		// and the shared paint returns to the caller without a transfer mode.
		paint.setXfermode(null);

		canvas.drawBitmap(layer, 0, 0, paint);
		// The temporary full-size layer is freed right away; each call allocates one width x
		// height ARGB buffer.
		layer.recycle();
	}

	/**
	 * Builds a closed shape centred at (x, y), where size is the radius or half-side; star types
	 * pass an inner radius as a fraction of size, e.g. STAR5 uses 0.45 * size.
	 */
	public static Path makePath(float x, float y, float size, String type) {
		Path path = new Path();

		switch (type) {
			case RECTANGLE:
				path.addRect(x - size, y - size, x + size, y + size, Path.Direction.CW);
			case DIAMOND:
				path.moveTo(x - size, y);
				path.lineTo(x, y - size);
				path.lineTo(x + size, y);
				path.lineTo(x, y + size);
				path.close();
				break;
			case CIRCLE:
				path.addCircle(x, y, size, Path.Direction.CW);
				path.close();
				break;
			case HEART: {
				// ih sets how wide the lower curves run; with size 100 the heart's tip is at y +
				// 100, its sides at x ± 100 and the notch between the lobes at y - 18.5.
				float ih = 1.25f * size / 2;

				path.moveTo(x, y + size);
				path.cubicTo(x - ih, y + size / 2, x - size, y + 0.5f * (size / 2), x - size, y - 0.37f * (size / 2));
				path.cubicTo(x - size, y - size, x, y - size, x, y - 0.37f * (size / 2));
				path.cubicTo(x, y - size, x + size, y - size, x + size, y - 0.37f * (size / 2));
				path.cubicTo(x + size, y + 0.5f * (size / 2), x + ih, y + size / 2, x, y + size);
				path.close();

				break;
			}
			case STAR4:
				Paths.makeStarPath(path, 4, x, y, 0.41f * size, size, 0);
				break;
			case STAR5:
				Paths.makeStarPath(path, 5, x, y, 0.45f * size, size, 0);
				break;
			case STAR6:
				Paths.makeStarPath(path, 6, x, y, 0.60f * size, size, 0);
				break;
			case SUN:
				Paths.makeStarPath(path, 24, x, y, 0.93f * size, size, 0);
				break;
			case TRIANGLE:
				Paths.makeRegularPolygon(path, 3, x, y, size, 0);
				break;
			case PENTAGON:
				Paths.makeRegularPolygon(path, 5, x, y, size, 0);
				break;
			case HEXAGON:
				Paths.makeRegularPolygon(path, 6, x, y, size, 0);
				break;
		}

		return path;
	}

	/**
	 * save/restore keeps the offset from leaking into later draws on the same canvas, such as
	 * layer 2 drawn onto the result canvas at (0, 0).
	 */
	public void drawMask(Canvas canvas, float x, float y, Path path, Paint paint) {
		canvas.save();
		canvas.translate(x, y);
		canvas.drawPath(path, paint);
		canvas.restore();
	}

	@Override
	public boolean validateArgs(
		int x,
		int y,
		int enclosingWidth,
		HashMap<String, PreValue> args) {

		// Here x and y are the image width and height.
		int width = x;
		int height = y;

		final String type = getPreValue(String.class, "type", args, DIAMOND);
		final boolean flipX1 = getPreValue(Boolean.class, "flip_x1", args, false);
		final boolean flipY1 = getPreValue(Boolean.class, "flip_y1", args, false);
		final boolean flipX2 = getPreValue(Boolean.class, "flip_x2", args, false);
		final boolean flipY2 = getPreValue(Boolean.class, "flip_y2", args, false);
		float x1 = width * getPreValue(Float.class, "x1", args, 0f);
		float y1 = width * getPreValue(Float.class, "y1", args, 0f);
		float x2 = width * getPreValue(Float.class, "x2", args, 0f);
		float y2 = width * getPreValue(Float.class, "y2", args, 0f);
		float scale1 = getPreValue(Float.class, "scale1", args, 1f);
		float scale2 = getPreValue(Float.class, "scale2", args, 1f);
		float shadow = getPreValue(Float.class, "shadow", args, 0f);
		final float relativeSize = getPreValue(Float.class, "size", args, 0.75f);
		// Unlike eval, size is the pixel radius here; min * relativeSize / 2 matches what eval
		// passes to makePath.
		float size = relativeSize * Math.min(width, height) / 2;
		final float relOffsetX = getPreValue(Float.class, "offset_x", args, 0f);
		final float relOffsetY = getPreValue(Float.class, "offset_y", args, 0f);
		float offsetX = width * relOffsetX;
		float offsetY = width * relOffsetY;

		final Path path = makePath(width / 2, height / 2, size, type);
		final RectF rect = new RectF();
		path.computeBounds(rect, true);
		// Bounds of the shape as drawn, including the mask offset.
		rect.offset(offsetX, offsetY);

		// An empty path, for example from an unknown type, has zero-size bounds, so nothing is
		// adjusted.
		if (rect.width() == 0 || rect.height() == 0)
			return false; // no mask at all

		// Smallest layer 2 scale whose scaled image is as large as the shape bounds on both axes;
		// 450x450 bounds on an 800x600 image give max(0.5625, 0.75) = 0.75.
		final float minScale = Math.max(rect.width() / width, rect.height() / height);

		boolean changed = false;

		// Check scale2
		if (scale2 < minScale) {
			// Rewritten arguments are stored through setArg in the same units eval reads: scales
			// as ratios, positions divided by width.
			setArg("scale2", new Constant(minScale), "SILENT");
			scale2 = minScale;
			changed = true;
		}

		// Check layer 2 x/y positioning so that at least the mask is entirely visible in layer 2
		float startX2Scaled = width / 2 + (-width / 2) * scale2 + x2;
		if (startX2Scaled > rect.left) {
			x2 += (rect.left - startX2Scaled);
			setArg("x2", new Constant(x2 / width), "SILENT");
			changed = true;
		}
		// Uses x2 after the left-edge shift, so both edges are satisfied whenever scale2 is at
		// least minScale.
		float startXScaled = width / 2 + (width / 2) * scale2 + x2;
		if (startXScaled < rect.right) {
			x2 += (rect.right - startXScaled);
			setArg("x2", new Constant(x2 / width), "SILENT");
			changed = true;
		}
		float startY2Scaled = height / 2 + (-height / 2) * scale2 + y2;
		if (startY2Scaled > rect.top) {
			y2 += (rect.top - startY2Scaled);
			setArg("y2", new Constant(y2 / width), "SILENT");
			changed = true;
		}
		float startYScaled = height / 2 + (height / 2) * scale2 + y2;
		if (startYScaled < rect.bottom) {
			y2 += (rect.bottom - startYScaled);
			setArg("y2", new Constant(y2 / width), "SILENT");
			changed = true;
		}

		// Check scale1
		if (scale1 < 1) {
			scale1 = 1;
			setArg("scale1", new Constant(scale1), "SILENT");
			changed = true;
		}
		// Check layer 1 x/y positioning so that layer 1 covers the whole image
		float startX1Scaled = width / 2 + (-width / 2) * scale1 + x1;
		if (startX1Scaled > 0) {
			x1 += (0 - startX1Scaled);
			setArg("x1", new Constant(x1 / width), "SILENT");
			changed = true;
		}
		startXScaled = width / 2 + (width / 2) * scale1 + x1;
		if (startXScaled < width) {
			x1 += (width - startXScaled);
			setArg("x1", new Constant(x1 / width), "SILENT");
			changed = true;
		}
		float startY1Scaled = height / 2 + (-height / 2) * scale1 + y1;
		if (startY1Scaled > 0) {
			y1 += (0 - startY1Scaled);
			setArg("y1", new Constant(y1 / width), "SILENT");
			changed = true;
		}
		startYScaled = height / 2 + (height / 2) * scale1 + y1;
		if (startYScaled < height) {
			y1 += (height - startYScaled);
			setArg("y1", new Constant(y1 / width), "SILENT");
			changed = true;
		}

		// True when any argument was rewritten.
		return changed;

	}

	@Override
	public Filter copy() {
		// A fresh instance, filled from this one by copyChildren.
		CutoutMirrorImage v = new CutoutMirrorImage();
		copyChildren(v);
		return v;
	}

	@Override
	public String getName() {
		// Name under which this filter is identified.
		return "cutout_mirror";
	}
}
