/*
 * Static helpers for Android bitmaps and packed ARGB colour ints. They cover decoding images from
 * content URIs or stream factories at a bounded size with EXIF or MediaStore rotation, geometric
 * transforms, several blur and sharpening methods, and colour analysis such as k-means palettes
 * and average, dominant and closest colours. Loading reads the image header first, derives a
 * target size and a power-of-two inSampleSize, decodes, shrinks with scaleIfNeeded and finally
 * rotates. The palette methods sample pixels, cluster them with getKMeansColors or its
 * hue/saturation variant, and score alternative runs with the distance functions defined here.
 * setContext must be called before rsBlur, the two-argument rsAndResizeBlur or blur2, and the
 * first RenderScript blur builds a RenderScript context and blur intrinsic in static fields that
 * later calls reuse.
 */
package com.bravotec.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;

/**
 * All members are static and no instance is needed; the only state lives in the three static
 * fields below and is shared by every caller.
 */
public class Bitmaps {

    /**
     * Log tag for the debug and warning messages; Class.toString yields "class " followed by the
     * fully qualified name.
     */
    private static final String TAG = Bitmaps.class.toString();
    /**
     * Written by setContext and cleared by clearContext. rsBlur, the two-argument rsAndResizeBlur
     * and blur2 read it, so it has to be set before any of them runs.
     */
    private static Context context;
    /**
     * Created from context on the first call to rsBlur or the two-argument rsAndResizeBlur and
     * reused afterwards; clearing the context does not reset it.
     */
    private static RenderScript renderScript;
    /**
     * Blur intrinsic built once for the RGBA_8888 element of renderScript and shared by both lazy
     * blur entry points; each use sets its radius again before running, so no radius carries over
     * between calls.
     */
    private static ScriptIntrinsicBlur intrinsicBlur;

    /**
     * Reads outWidth and outHeight from options that a bounds-only decode has filled, then doubles
     * the factor while both halved sides would still be strictly larger than requested. Example: a
     * 4000x3000 source with a 1000x700 request gives 2 (2000x1500), because at 4 the width 1000 is
     * not above 1000. An image already smaller than the request keeps factor 1, so the final fit
     * is left to scaleIfNeeded.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Largest power of two for which both halved dimensions stay above the requested size
        while ((height / (inSampleSize * 2)) > reqHeight && (width / (inSampleSize * 2)) > reqWidth) {
            inSampleSize *= 2;
        }
        android.util.Log.d(TAG, "source is " + width + "x" + height + " required is " + reqWidth + "x" + reqHeight + " inSampleSize=" + inSampleSize);
        return inSampleSize;
    }

    /**
     * Tints every pixel toward the hue and saturation of color while keeping its HSV value and
     * alpha, then blends tinted and original RGB with weight amount. Amount 0 gives an unchanged
     * copy and 1 the full tint; with amount 0.25, an original red of 200 and a tinted red of 100
     * give round(150 + 25) = 175. The result is a new bitmap with the source's config.
     */
    public static Bitmap cast(Bitmap bitmap, @ColorInt int color, float amount) {
        Bitmap castimage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas c = new Canvas(castimage);
        Paint paint = new Paint();
        int l = bitmap.getWidth() * bitmap.getHeight();
        int[] pixels = new int[l];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The cast colour is converted to HSV once, outside the loop; only its hue and saturation
        // are used.
        float[] castHsv = new float[3];
        Color.colorToHSV(color, castHsv);
        float[] hsv = new float[3];
        for (int i = 0; i < l; i++) {
            int p2 = pixels[i];
            // Take hue and saturation from the cast color, keep the pixel's value
            Color.colorToHSV(p2, hsv);
            hsv[0] = castHsv[0];
            hsv[1] = castHsv[1];
            int np2 = Color.HSVToColor(Color.alpha(p2), hsv);
            // inv is the weight of the original pixel, so the two weights always sum to 1 and
            // channels stay within 0..255 when amount is within 0..1.
            float inv = 1 - amount;
            pixels[i] = Color.argb(Color.alpha(p2),
                    Math.round(Color.red(p2) * inv + Color.red(np2) * amount),
                    Math.round(Color.green(p2) * inv + Color.green(np2) * amount),
                    Math.round(Color.blue(p2) * inv + Color.blue(np2) * amount));
        }
        castimage.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return castimage;
    }

    /**
     * Scales the third HSL component returned by HSLColor by factor and caps it at 100 on the
     * upper side only. A factor above 1 brightens and one below 1 darkens.
     */
    public static int changeColorLuminosity(@ColorInt int color, float factor) {
        float[] hsl = HSLColor.fromRGB(color);
        hsl[2] = Math.min(100, hsl[2] * factor);
        return HSLColor.toRGB(hsl);
    }

    /**
     * Same idea in HSV, where value lies in 0..1 and is capped at 1: a value of 0.6 with factor 2
     * becomes 1.0 rather than 1.2. Alpha is not passed to HSVToColor, so the result is opaque.
     */
    public static int changeColorValue(@ColorInt int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.min(1, hsv[2] * factor);
        return Color.HSVToColor(hsv);
    }

    /**
     * Returns min when n <= min and max when n >= max; the min test runs first, so it wins if min
     * > max, and a NaN input fails both tests and comes back unchanged.
     */
    public static float clamp(float n, float min, float max) {
        if (n <= min)
            n = min;
        else if (n >= max)
            n = max;
        return n;
    }

    /**
     * Draws with the CLEAR transfer mode, which sets covered pixels to fully transparent in place;
     * the bitmap must be mutable for Canvas to wrap it.
     */
    public static void clearBitmap(@NonNull Bitmap bitmap) {
        Paint mClearPaint = new Paint();
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1, mClearPaint);
    }

    /**
     * Drops only the stored context; the RenderScript objects created from it are kept and reused.
     */
    public static void clearContext() {
        setContext(null);
    }

    /**
     * Linear scan for the palette entry with the smallest Euclidean RGB distance, skipping values
     * contained in occupied. Only a strictly smaller distance replaces the best, so ties keep the
     * earliest entry. If colors is empty or every entry is occupied, the input colour itself is
     * returned. Alpha plays no part in the distance.
     */
    public static int closestColor(@ColorInt int color, @ColorInt @NonNull int[] colors, @Nullable ArrayList<Integer> occupied) {
        int id = -1;
        // @TODO Consider using the CIE delta = sqrt(r^2+g^2+b^2 + 2*((r1-r2)^2+(g1-g2)^2+(b1-b2)^2) + 3*((r1-r2)^2+(g1-g2)^2+(b1-b2)^2))
        float lowestdelta = Float.MAX_VALUE;
        for (int i = 0; i < colors.length; i++) {
            if ((occupied != null) && occupied.contains(colors[i]))
                continue;
            float dist = rgbDistanceQuadratic(color, colors[i]);
            if (dist < lowestdelta) {
                id = i;
                lowestdelta = dist;
            }
        }
        return id >= 0 ? colors[id] : color;
    }

    /**
     * Same search as closestColor, but returns the position in colors, or -1 when no entry is
     * eligible; callers must check for -1 before indexing.
     */
    public static int closestColorIndex(@ColorInt int color, @ColorInt @NonNull int[] colors, @Nullable ArrayList<Integer> occupied) {
        int id = -1;
        // @TODO Consider using the CIE delta = sqrt(r^2+g^2+b^2 + 2*((r1-r2)^2+(g1-g2)^2+(b1-b2)^2) + 3*((r1-r2)^2+(g1-g2)^2+(b1-b2)^2))
        float lowestdelta = Float.MAX_VALUE;
        for (int i = 0; i < colors.length; i++) {
            if ((occupied != null) && occupied.contains(colors[i]))
                continue;
            float dist = rgbDistanceQuadratic(color, colors[i]);
            if (dist < lowestdelta) {
                id = i;
                lowestdelta = dist;
            }
        }
        return (id >= 0) ? id : -1;
    }

    /**
     * Places i2 either to the right of i1 or below it, choosing the layout whose w*h/(w+h) score
     * is larger. Two 100x100 images score 20000/300 in both layouts; the tie is not strictly
     * greater, so they are stacked vertically into 100x200. Area not covered by either image stays
     * transparent.
     */
    public static Bitmap collage(Bitmap i1, Bitmap i2) {
        Bitmap collage;
        Canvas canvas;
        int cw = i1.getWidth() + i2.getWidth();
        int ch = Math.max(i1.getHeight(), i2.getHeight());
        int cw2 = Math.max(i1.getWidth(), i2.getWidth());
        int ch2 = i1.getHeight() + i2.getHeight();
        float collage1Area = (float) (cw * ch) / (cw + ch);
        float collage2Area = (float) (cw2 * ch2) / (cw2 + ch2);
        if (collage1Area > collage2Area) {
            collage = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(collage);
            Paint paint = new Paint();
            canvas.drawBitmap(i1, 0, 0, paint);
            canvas.drawBitmap(i2, i1.getWidth(), 0, paint);
        } else {
            collage = Bitmap.createBitmap(cw2, ch2, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(collage);
            Paint paint = new Paint();
            canvas.drawBitmap(i1, 0, 0, paint);
            canvas.drawBitmap(i2, 0, i1.getHeight(), paint);
        }
        return collage;
    }

    /**
     * Formats only RGB as "(r,g,b)"; alpha is dropped, so opaque and transparent versions of a
     * colour print the same.
     */
    public static String colorToString(@ColorInt int color) {
        return "(" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + ")";
    }

    /**
     * Draws the source at 1:1 onto a new ARGB_8888 bitmap with antialiasing and filtering off, so
     * pixels are copied unchanged. The result is mutable and separate from the source, whatever
     * config the source had.
     */
    public static Bitmap copy(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Bitmap newbitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setFilterBitmap(false);
        Canvas c = new Canvas(newbitmap);
        c.drawBitmap(bitmap, 0, 0, paint);
        return newbitmap;
    }

    /**
     * Copies the cw x ch window whose top-left corner is (tx, ty) into a new ARGB_8888 bitmap; any
     * part of the window outside the source stays transparent instead of throwing.
     */
    public static Bitmap crop(Bitmap bitmap, int tx, int ty, int cw, int ch) {
        Bitmap dst = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Canvas canvas = new Canvas(dst);
        canvas.drawBitmap(bitmap, new android.graphics.Rect(tx, ty, tx + cw, ty + ch),
                new android.graphics.Rect(0, 0, cw, ch), paint);

        return dst;
    }

    /**
     * Estimates the block size left by nearest-neighbour upscaling and undoes it. Each row yields
     * runs of equal horizontal neighbours and each column runs of equal vertical neighbours; the
     * shortest run in each direction becomes the divisor for that dimension. A 300x300 image made
     * of uniform 3x3 blocks gives minw = minh = 3 and a 100x100 result, while a single-colour
     * image has one run per direction and collapses to 1x1.
     */
    public static Bitmap descale(Bitmap square) {

        long startTime = System.currentTimeMillis();

        int w = square.getWidth();
        int h = square.getHeight();

        // Only two rows are held at once: pcur is the row being scanned and pprev the row above
        // it.
        int pcur[] = new int[w];
        int pprev[] = new int[w];

        // cw[x] is the length of the horizontal run ending at column x of the current row; ch[x]
        // is the length of the vertical run ending at the current row in column x.
        int cw[] = new int[w];
        int ch[] = new int[w];

        int minw = Integer.MAX_VALUE;
        int minh = Integer.MAX_VALUE;

        // One extra pass with y == h reads no pixels; it only closes the vertical run still open
        // in every column so its length is counted.
        for (int y = 0; y <= h; y++) {
            if (y < h) {
                square.getPixels(pcur, 0, w, 0, y, w, 1);
            }
            // x likewise runs to w inclusive so the last horizontal run of each row is closed.
            for (int x = 0; x <= w; x++) {
                // A length is recorded only when a run ends; v stays -1 while a run continues.
                int v = -1; // -1 is not considered
                if (x == 0) {
                    cw[x] = 1;
                    v = -1; // -1 is not considered
                } else if (x == w) {
                    v = cw[x - 1];
                } else if (pcur[x] == pcur[x - 1]) {
                    cw[x] = cw[x - 1] + 1;
                } else {
                    v = cw[x - 1];
                    cw[x] = 1;
                }
                if (v >= 0) {
                    minw = Math.min(minw, v);
                }

                // The extra x == w step has no pixel, so vertical tracking is skipped for it.
                if (x == w) {
                    continue;
                }

                v = -1;
                if (y == 0) {
                    ch[x] = 1;
                    v = -1; // -1 is not considered
                } else if (y == h) {
                    v = ch[x];
                } else if (pprev[x] == pcur[x]) {
                    ch[x] = ch[x] + 1;
                } else {
                    v = ch[x];
                    ch[x] = 1;
                }
                if (v >= 0) {
                    minh = Math.min(minh, v);
                }
            }
            // A run of 1 is the smallest possible in both directions, so further rows cannot
            // change the outcome and scanning stops early.
            if (minw == 1 && minh == 1) {
                break;
            }
            // The current line becomes the previous one
            int[] temp = pprev;
            pprev = pcur;
            pcur = temp;

        }
        long stopTime = System.currentTimeMillis();
        // resize filters while shrinking, so the colour of each block is kept but its edges are
        // interpolated.
        return Bitmaps.resize(square, square.getWidth() / minw, square.getHeight() / minh);

    }

    /**
     * Blurs by shrinking each side by about 2r and enlarging back with filtering. A 400x300 image
     * with r = 10 goes to 20x15 and back to 400x300. Each side of the small image is at least 1
     * pixel, so a very large r leaves an almost flat colour.
     */
    public static Bitmap downsamplingBlur(Bitmap bitmap, float r) {
        float rx = r;
        float ry = r;
        int sw = Math.max(1, Math.round(bitmap.getWidth() / (2 * rx)));
        int sh = Math.max(1, Math.round(bitmap.getHeight() / (2 * ry)));
        Bitmap downsampled = resize(bitmap, sw, sh);
        return resize(downsampled, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Draws the centred square crop of bitmap, scaled to the circle's bounding box and clipped to
     * the circle, into dst in place; dst must be mutable. For a 400x300 source the crop spans x
     * 50..350 at full height.
     */
    public static void drawBitmapInCircle(Bitmap bitmap, Bitmap dst, float cx, float cy, float r) {
        Canvas can = new Canvas(dst);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Path circle = new Path();
        circle.addCircle(cx, cy, r, Path.Direction.CCW);
        can.clipPath(circle);
        if (bitmap.getWidth() > bitmap.getHeight()) {
            can.drawBitmap(bitmap, new Rect(bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getWidth() / 2 + bitmap.getHeight() / 2, bitmap.getHeight()), new RectF(cx - r, cy - r, cx + r, cy + r), paint);
        } else {
            can.drawBitmap(bitmap, new Rect(0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getHeight() / 2 + bitmap.getWidth() / 2), new RectF(cx - r, cy - r, cx + r, cy + r), paint);
        }
    }

    /**
     * Shrinks the image so its longer side is effort pixels (a square image becomes effort x
     * effort). For each pixel it takes the largest absolute grey difference to its four
     * neighbours, with grey values normalised to 0..1, and averages that over all pixels. The
     * result lies in 0..1, with 0 for a flat image. An 800x400 image with effort 100 is sampled at
     * 100x50.
     */
    public static float estimateContrast(Bitmap bitmap, int effort) {
        int size = Math.max(bitmap.getWidth(), bitmap.getHeight());
        int smallw = (bitmap.getWidth() > bitmap.getHeight()) ? effort : Math.max(1, Math.round((bitmap.getWidth() * effort) / (float) bitmap.getHeight()));
        int smallh = (bitmap.getWidth() < bitmap.getHeight()) ? effort : Math.max(1, Math.round((bitmap.getHeight() * effort) / (float) bitmap.getWidth()));
        // Every pixel of the small image contributes one value, so the sum is divided by the pixel
        // count.
        int sampleCount = smallw * smallh;
        Bitmap tiny = Bitmap.createScaledBitmap(bitmap, smallw, smallh, true);
        float delta = 0;
        for (int y = 0; y < smallh; y++) {
            for (int x = 0; x < smallw; x++) {
                float p = getGreyValue(tiny.getPixel(x, y)) / 255.0f;
                float dl = 0;
                if (x > 0) {
                    dl = Math.max(0, Math.abs(p - getGreyValue(tiny.getPixel(x - 1, y)) / 255.0f));
                }
                if (x < smallw - 1) {
                    dl = Math.max(dl, Math.abs(p - getGreyValue(tiny.getPixel(x + 1, y)) / 255.0f));
                }
                if (y > 0) {
                    dl = Math.max(dl, Math.abs(p - getGreyValue(tiny.getPixel(x, y - 1)) / 255.0f));
                }
                if (y < smallh - 1) {
                    dl = Math.max(dl, Math.abs(p - getGreyValue(tiny.getPixel(x, y + 1)) / 255.0f));
                }
                delta += dl;
            }
        }
        return delta / sampleCount;
    }

    /**
     * Extract all the distinct colors from an image.
     *
     * @param bitmap The input bitmap.
     * @return The colors as ints, in the order found.
     */
    public static int[] extractColorsFromBitmap(Bitmap bitmap) {
        return extractColorsFromBitmap(bitmap, false);
    }

    /**
     * Extract the colors from an image
     *
     * @param bitmap  The input bitmap.
     * @param allowDupes Allow duplicate colors (which are then kept in scan order).
     * @return The colors as ints, in the order found.
     */
    public static int[] extractColorsFromBitmap(Bitmap bitmap, boolean allowDupes) {
        // Reads all pixels into one array; a HashSet remembers values already seen and colorlist
        // keeps them in row-major order of first appearance. With allowDupes every pixel is
        // appended, so the result equals the full pixel array. Values include alpha, so the same
        // RGB with different alpha counts as two colours.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int cc = w * h;
        HashSet<Integer> colors = new HashSet<>();
        ArrayList<Integer> colorlist = new ArrayList<>();
        android.util.Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> extractColorsFromBitmap " + bitmap.toString() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
        int[] pixels = new int[cc];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < cc; i++) {
            if (allowDupes || !colors.contains(pixels[i])) {
                colors.add(pixels[i]);
                colorlist.add(pixels[i]);
            }
        }
        // The boxed list is copied into a primitive array of exactly the collected size.
        int[] pixelRet = new int[colorlist.size()];
        int i = 0;
        for (int fc : colorlist) {
            pixelRet[i++] = fc;
        }

        return pixelRet;
    }

    /**
     * Mirrors the image across its anti-diagonal.
     */
    public static Bitmap flipRotate270(Bitmap in) {
        Bitmap out = Bitmap.createBitmap(in.getHeight(), in.getWidth(), in.getConfig());
        Matrix m = new Matrix();
        // The matrix maps source (x, y) to (H - y, W - x) for a W x H source, which lands inside
        // the H-wide, W-tall output.
        m.setValues(new float[]{
                0, -1, in.getHeight(),
                -1, 0, in.getWidth(),
                0, 0, 1});
        applyMatrix(in, out, m);
        return out;
    }

    public static Bitmap flipRotate90(Bitmap in) {
        Bitmap out = Bitmap.createBitmap(in.getHeight(), in.getWidth(), in.getConfig());
        Matrix m = new Matrix();
        // The matrix maps (x, y) to (y, x), mirroring across the main diagonal into the H-wide,
        // W-tall output.
        m.setValues(new float[]{
                0, 1, 0,
                1, 0, 0,
                0, 0, 1});
        applyMatrix(in, out, m);
        return out;
    }

    /**
     * Packs each r, g, b triple into an opaque colour, reversing separateColorComponents; entries
     * that do not complete a triple are ignored. [255,0,0, 0,0,255] gives red then blue.
     */
    public static int[] fuseComponentSeparatedColors(int[] components) {
        int count = components.length / 3;
        int[] colors = new int[count];
        for (int i = 0; i < count; i++) {
            colors[i] = Color.rgb(components[i * 3], components[i * 3 + 1], components[i * 3 + 2]);
        }
        return colors;
    }

    /**
     * Takes every 100th pixel of the clamped region, in row-major order, and returns the pair of
     * samples with the largest Manhattan RGB distance, the earlier sample first. The region spans
     * floor(x)..floor(x+w) by floor(y)..floor(y+h), inclusive. A 50x40 region has 2000 pixels, so
     * 20 samples are compared in 190 pairs. The region must hold at least 200 pixels so that two
     * samples exist.
     */
    public static int[] get2Colors(Bitmap bitmap, double x, double y, float w, float h) {
        int x1 = Math.max(0, (int) Math.floor(x));
        int x2 = Math.min(bitmap.getWidth() - 1, (int) Math.floor(x + w));
        int y1 = Math.max(0, (int) Math.floor(y));
        int y2 = Math.min(bitmap.getHeight() - 1, (int) Math.floor(y + h));
        int lsx = x2 - x1 + 1;
        int lsy = y2 - y1 + 1;
        int cc = lsx * lsy;
        int colorDataSourceStep = 100;
        int colorCount = cc / colorDataSourceStep;
        int[] pixels = new int[cc];
        bitmap.getPixels(pixels, 0, lsx, x1, y1, lsx, lsy);
        int[] datapoints = new int[colorCount];
        for (int i = 0; i < colorCount; i++) {
            datapoints[i] = pixels[i * colorDataSourceStep];
        }
        // mindist starts at -1 so even identical samples at distance 0 are accepted; it holds the
        // largest distance found so far.
        float mindist = -1;
        int x3 = -1;
        int y3 = -1;
        for (int p = 0; p < colorCount; p++) {
            int r1 = Color.red(datapoints[p]);
            int g1 = Color.green(datapoints[p]);
            int b1 = Color.blue(datapoints[p]);
            for (int i = p + 1; i < colorCount; i++) {
                int r2 = Color.red(datapoints[i]);
                int g2 = Color.green(datapoints[i]);
                int b2 = Color.blue(datapoints[i]);
                float d = Math.abs(r1 - r2) + Math.abs(g1 - g2) + Math.abs(b1 - b2);
                if (d > mindist) {
                    mindist = d;
                    x3 = p;
                    y3 = i;
                }
            }
        }
        int[] colors = new int[2];
        colors[0] = datapoints[x3];
        colors[1] = datapoints[y3];
        return colors;
    }

    /**
     * Averages RGB over the inclusive range floor(x)..floor(x+w) by floor(y)..floor(y+h), clamped
     * to the bitmap, and returns the mean as an opaque colour; alpha does not weight the mean. For
     * example, x = 10.7 with w = 5 covers columns 10 to 15, six columns. A region that collapses
     * to one column or one row after clamping returns black.
     */
    public static int getAverageColor(Bitmap bitmap, double x, double y, float w, float h) {
        int x1 = Math.max(0, (int) Math.floor(x));
        int x2 = Math.min(bitmap.getWidth() - 1, (int) Math.floor(x + w));
        int y1 = Math.max(0, (int) Math.floor(y));
        int y2 = Math.min(bitmap.getHeight() - 1, (int) Math.floor(y + h));
        if ((x2 <= x1) || (y2 <= y1)) {
            return Color.BLACK;
        }
        int lsx = x2 - x1 + 1;
        int lsy = y2 - y1 + 1;
        int cc = lsx * lsy;
        int[] pixels = new int[cc];
        bitmap.getPixels(pixels, 0, lsx, x1, y1, lsx, lsy);
        float r = 0, g = 0, b = 0, n = 0;
        for (int i = 0; i < cc; i++) {
            int c = pixels[i];
            r += Color.red(c);
            g += Color.green(c);
            b += Color.blue(c);
            n++;
        }
        return Color.argb(255, Math.round(r / n), Math.round(g / n), Math.round(b / n));
    }

    /**
     * Same as getAverageColor, but pixels with alpha 0 are skipped; partly transparent pixels
     * count fully, and a region with no visible pixel returns black.
     */
    public static int getAverageColorIgnoringTransparent(Bitmap bitmap, double x, double y, float w, float h) {
        int x1 = Math.max(0, (int) Math.floor(x));
        int x2 = Math.min(bitmap.getWidth() - 1, (int) Math.floor(x + w));
        int y1 = Math.max(0, (int) Math.floor(y));
        int y2 = Math.min(bitmap.getHeight() - 1, (int) Math.floor(y + h));
        if ((x2 <= x1) || (y2 <= y1)) {
            return Color.BLACK;
        }
        int lsx = x2 - x1 + 1;
        int lsy = y2 - y1 + 1;
        int cc = lsx * lsy;
        int[] pixels = new int[cc];
        bitmap.getPixels(pixels, 0, lsx, x1, y1, lsx, lsy);
        float r = 0, g = 0, b = 0, n = 0;
        for (int i = 0; i < cc; i++) {
            int c = pixels[i];
            if (Color.alpha(c) > 0) {
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
                n++;
            }
        }
        return (n == 0) ? Color.BLACK : Color.argb(255, Math.round(r / n), Math.round(g / n), Math.round(b / n));
    }

    /**
     * Opens the URI through the application context's content resolver, reads only the header and
     * closes the stream; returns null if opening throws.
     */
    public static Dimensions getBitmapDimensions(@NonNull Context context, @NonNull Uri bitmapUri) {
        InputStream is;
        try {
            is = context.getApplicationContext().getContentResolver().openInputStream(bitmapUri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Dimensions dimensions = getBitmapDimensions(is);
        closeQuietly(is);
        return dimensions;
    }

    @Deprecated
    public static Dimensions getBitmapDimensions(@NonNull Context context, @NonNull Uri bitmapUri, @Nullable Integer maxWidth, @Nullable Integer maxHeight) {
        InputStream is = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            is = context.getApplicationContext().getContentResolver().openInputStream(bitmapUri);
            BitmapFactory.decodeStream(is, null, options);
            int w = (maxWidth == null || maxWidth <= 0) ? options.outWidth : Math.min(options.outWidth, maxWidth);
            int h = (maxHeight == null || maxHeight <= 0) ? options.outHeight : Math.min(options.outHeight, maxHeight);
            return new Dimensions(w, h);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(is);
        }
    }

    /**
     * Decodes only the header. When the data is not a decodable image, BitmapFactory leaves
     * outWidth and outHeight at -1, so a -1x-1 Dimensions comes back rather than null. The stream
     * belongs to the caller, who must close it.
     */
    public static Dimensions getBitmapDimensions(InputStream is) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            return new Dimensions(options.outWidth, options.outHeight);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Formats the colour as eight uppercase hex digits in ARGB order and drops the alpha pair only
     * when it is FF: opaque red gives "#FF0000" and half-transparent red "#80FF0000".
     */
    public static String getColorHexString(@ColorInt int color) {
        String hex = String.format("%08X", color);
        if (hex.startsWith("FF")) {
            return "#" + hex.substring("FF".length());
        }
        return "#" + hex;
    }

    /**
     * Solves w*h = maxArea with w/h = aspectRatio: h = sqrt(maxArea / aspectRatio) and w =
     * aspectRatio * h. Aspect 1.5 with maxArea 600000 gives h 632.46 -> 632 and w 948.68 -> 949,
     * so the product is close to maxArea but not exact (599,768 here).
     */
    public static Dimensions getDimensions(float aspectRatio, int maxArea) {
        float h = (float) Math.sqrt((float) maxArea / aspectRatio);
        float w = aspectRatio * h;
        int wi = Math.round(w);
        int hi = Math.round(h);
        return new Dimensions(wi, hi);
    }

    /**
     * Non-positive limits mean no limit for that constraint. A size that already fits every limit
     * is returned unchanged. Otherwise one uniform factor is derived so the aspect ratio holds up
     * to rounding. Example: 4000x3000 with maxArea 3,000,000 and no side limits gives s just under
     * 0.5, candidates 2000x1500 (exactly 3,000,000, allowed), and a final factor of 0.5.
     */
    public static Dimensions getDimensions(int originalWidth, int originalHeight, int maxWidth, int maxHeight, int maxArea) {
        int fmw = (maxWidth <= 0) ? Integer.MAX_VALUE : maxWidth;
        int fmh = (maxHeight <= 0) ? Integer.MAX_VALUE : maxHeight;
        int fma = (maxArea <= 0) ? Integer.MAX_VALUE : maxArea;
        int originalArea = originalWidth * originalHeight;

        // If all fit, then don't rescale
        if ((originalArea <= fma) && (originalWidth <= fmw) && (originalHeight <= fmh)) {
            return new Dimensions(originalWidth, originalHeight);
        }

        // Using maxArea - 1 under the root leaves room so that rounding up rarely pushes the
        // product past the limit.
        float s = (float) Math.sqrt(((float) (fma - 1)) / originalArea);
        float sw = originalWidth * s;
        float sh = originalHeight * s;
        int swi = Math.max(1, Math.round(sw));
        int shi = Math.max(1, Math.round(sh));
        // If rounding still overshoots, truncating both sides is tried next.
        if (swi * shi > fma) {
            swi = Math.max(1, (int) Math.floor(sw));
            shi = Math.max(1, (int) Math.floor(sh));
        }
        // As a last resort the scale is applied a second time, which lands well below the area
        // limit.
        if (swi * shi > fma) {
            swi = Math.max(1, Math.round(sw * s));
            shi = Math.max(1, Math.round(sh * s));
        }

        // os is the tightest of the width limit, the height limit and the area-derived sizes, so a
        // single factor is applied to both sides.
        float os = Math.min((float) fmw / originalWidth, Math.min((float) fmh / originalHeight, Math.min(((float) swi) / originalWidth, ((float) shi) / originalHeight)));
        int wfinal = Math.round(os * originalWidth);
        int hfinal = Math.round(os * originalHeight);
        return new Dimensions(wfinal, hfinal);
    }

    /**
     * Solves the area the same way as getDimensions(float, int), then shrinks uniformly so neither
     * side exceeds maxLength; the factor is capped at 1, so it never enlarges, and a maxLength of
     * 0 disables the length limit. Aspect 2 with area 20000 gives 200x100, and maxLength 150
     * scales by 0.75 to 150x75.
     */
    public static Dimensions getDimensionsWithMaxLength(float aspectRatio, int maxArea, int maxLength) {
        float h = (float) Math.sqrt(((float) maxArea) / aspectRatio);
        float w = aspectRatio * h;
        float s = (maxLength == 0) ? 1 : Math.min(1, Math.min(((float) maxLength) / w, ((float) maxLength) / h));
        w = w * s;
        h = h * s;
        int wint = Math.round(w);
        int hint = Math.round(h);
        return new Dimensions(wint, hint);
    }

    public static int getDominantColor(Bitmap image) {
        return getDominantColor(image, 0, 0, image.getWidth(), image.getHeight());
    }

    /**
     * Downsizes the image so its longer side is 100 pixels and uses all of those pixels as input
     * to 5-cluster k-means. It returns the cluster colour that has the most downsized pixels
     * within Manhattan RGB distance 50; ties keep the earlier cluster. The initial centres come
     * from Numeric.rnd, so the result depends on that source.
     */
    public static int getDominantColor(Bitmap image, double x, double y, double w, double h) {
        int reductionFactor = 5;
        // Reduce colors
        int[] pixels = getPixelsFromDownsizedImage(image, 100);
        int[] reduced = getKMeansColors(image, reductionFactor, pixels, x, y, w, h);
        // Count occurrences
        int maxcount = -1, mxccol = 0;
        for (int col : reduced) {
            int c = 0;
            for (int p : pixels) {
                if (rgbDistanceInt(col, p) < 50) {
                    c++;
                }
            }
            if (maxcount < c) {
                maxcount = c;
                mxccol = col;
            }
        }
        return mxccol;
    }

    /**
     * Scales so the longer side becomes newsize, truncating both sides: 1000x750 with newsize 100
     * gives 100x75. The filtered draw averages neighbouring pixels rather than picking single
     * ones.
     */
    private static Bitmap getDownsizedBitmap(Bitmap bitmap, int newsize) {
        float f = ((float) newsize) / Math.max(bitmap.getWidth(), bitmap.getHeight());
        int w2 = (int) (bitmap.getWidth() * f);
        int h2 = (int) (bitmap.getHeight() * f);
        Bitmap smallbitmap = Bitmap.createBitmap(w2, h2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(smallbitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Rect from = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF to = new RectF(0, 0, w2, h2);
        canvas.drawBitmap(bitmap, from, to, paint);
        return smallbitmap;
    }

    /**
     * Unweighted mean of R, G and B in 0..255, ignoring alpha; getLuminance instead weights green
     * most.
     */
    public static float getGreyValue(@ColorInt int color) {
        return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3.0f;
    }

    /**
     * Hue distance on the 0..360 circle, taking the shorter way round: hues 350 and 10 give
     * min(340, 700, 20) = 20.
     */
    public static float getHueDistance(@ColorInt int col1, @ColorInt int col2) {
        float[] hsv = new float[3];
        float h1 = 0, h2 = 0;
        Color.colorToHSV(col1, hsv);
        h1 = hsv[0];
        Color.colorToHSV(col2, hsv);
        h2 = hsv[0];
        return Math.min(Math.abs(h1 - h2), Math.min(Math.abs(h1 + 360 - h2), Math.abs(h1 - h2 - 360)));
    }

    /**
     * Slides a ww x wh window over a grid of about 20 steps per axis. For each position it builds
     * a 512-bin RGB histogram (8 levels per channel) and keeps the position with the smallest sum
     * of squared bin counts, meaning the colours are spread over the most bins. A window larger
     * than the image is clamped to the image size. If an Error is thrown, for example while
     * allocating the full pixel array, it falls back to a centred crop.
     */
    public static Bitmap getInterestingCrop(Bitmap bitmap, int ww, int wh) {
        int canvasWidth = bitmap.getWidth();
        int canvasHeight = bitmap.getHeight();
        if (ww >= canvasWidth) {
            ww = canvasWidth;
        }
        if (wh >= canvasHeight) {
            wh = canvasHeight;
        }
        int tx = 0, ty = 0;
        float bestdelta = Float.MAX_VALUE;
        try {
            int[] pixels = new int[canvasWidth * canvasHeight];
            bitmap.getPixels(pixels, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);

            final int bins = 8;
            // Each bin counts pixels whose three channels each fall into the same 32-wide band.
            int h[] = new int[bins * bins * bins]; // red, green, blue

            // Step sizes between tested tiles
            int xsteps = Math.max(1, canvasWidth / 20);
            int ysteps = Math.max(1, canvasHeight / 20);
            // Go over different tiles
            for (int ay = 0; ay < bitmap.getHeight() - wh + 1; ay += ysteps) {
                for (int ax = 1; ax < bitmap.getWidth() - ww + 1; ax += xsteps) {
                    // Clear histogram
                    for (int i = 0; i < bins * bins * bins; i++) {
                        h[i] = 0;
                    }
                    // Sample tile and compute histogram
                    for (int y = ay; y < ay + wh; y++) {
                        for (int x = 0; x < ww; x++) {
                            int p = pixels[ax + x + y * canvasWidth];
                            // Bin index r/32 + 8*(g/32 + 8*(b/32)): colour (200, 100, 40) lands in
                            // 6 + 8*(3 + 8*1) = 94.
                            h[(Color.red(p) / 32) + bins * (Color.green(p) / 32 + bins * (Color.blue(p) / 32))]++;
                        }
                    }
                    // Get histogram variety
                    float delta = 0;
                    for (int p : h) {
                        delta += (float) p * p;
                    }
                    if (delta < bestdelta) {
                        tx = ax;
                        ty = ay;
                        bestdelta = delta;
                    }

                }
            }


            android.util.Log.d(TAG, "----------- bestVariety=" + bestdelta + " bestTx=" + tx + " bextTy=" + ty + " tx=" + tx + " ty=" + ty + " cw=" + ww + " ch=" + wh);

            // crop copies the chosen window at 1:1 into a new ARGB_8888 bitmap.
            return crop(bitmap, tx, ty, ww, wh);
        } catch (Error e) {
            android.util.Log.w(TAG, "Problem in getInterestingCrop: " + e.getMessage());
            return crop(bitmap, (bitmap.getWidth() - ww) / 2, (bitmap.getHeight() - wh) / 2, ww, wh);
        }
    }

    /**
     * Draws colorCount sample pixels at positions from Numeric.rndRealRange within the region,
     * rounded and clamped to the bitmap, then clusters them with the int[] overload.
     */
    public static int[] getKMeansColors(Bitmap bitmap, int n, int colorCount, double x_offsetFrom,
                                        double y_offsetFrom, double x_offsetRange, double y_offsetRange) {
        int[] origPoints = new int[colorCount];
        int W = bitmap.getWidth();
        int H = bitmap.getHeight();
        for (int i = 0; i < colorCount; i++) {
            int x = Math.round(Numeric.rndRealRange((float) x_offsetFrom, (float) (x_offsetFrom + x_offsetRange)));
            int y = Math.max(0, Math.round(Numeric.rndRealRange((float) y_offsetFrom, (float) (y_offsetFrom + y_offsetRange))));
            int col = bitmap.getPixel(Math.min(W - 1, Math.max(0, x)), Math.min(H - 1, Math.max(0, y)));
            origPoints[i] = col;
        }
        return getKMeansColors(bitmap, n, origPoints, x_offsetFrom, y_offsetFrom, W, H);
    }

    /**
     * Same sampling, but each sample goes through adjustGammaContrastSaturation first, so
     * clustering and the returned centres use the adjusted colours.
     */
    public static int[] getKMeansColors(Bitmap bitmap, int n, int colorCount, double x_offsetFrom,
                                        double y_offsetFrom, double x_offsetRange, double y_offsetRange, float gamma, float contrast, float saturation) {
        int[] origPoints = new int[colorCount];
        int W = bitmap.getWidth();
        int H = bitmap.getHeight();
        for (int i = 0; i < colorCount; i++) {
            int x = Math.round(Numeric.rndRealRange((float) x_offsetFrom, (float) (x_offsetFrom + x_offsetRange)));
            int y = Math.max(0, Math.round(Numeric.rndRealRange((float) y_offsetFrom, (float) (y_offsetFrom + y_offsetRange))));
            int col = bitmap.getPixel(Math.min(W - 1, Math.max(0, x)), Math.min(H - 1, Math.max(0, y)));
            col = adjustGammaContrastSaturation(col, gamma, contrast, saturation);
            origPoints[i] = col;
        }
        return getKMeansColors(bitmap, n, origPoints, x_offsetFrom, y_offsetFrom, W, H);
    }

    /**
     * Lloyd-style k-means in RGB with n centres. Each pass assigns every sample to its nearest
     * centre by Euclidean distance (ties go to the lower index), moves each centre to the mean of
     * its members, and repeats until the summed centre movement is at most 1. A centre with no
     * members takes origPoints[c] instead, so origPoints should hold at least n samples.
     */
    public static int[] getKMeansColors(Bitmap bitmap, int n, int[] origPoints, double x_offsetFrom, double y_offsetFrom, double x_offsetRange, double y_offsetRange) {
        int colorCount = origPoints.length;
        int[] colors = new int[n];
        for (int c = 0; c < n; c++) {
            // Initial centres are built from three Numeric.rnd(256) calls per centre, so two runs
            // can converge to different palettes.
            colors[c] = Color.rgb(Numeric.rnd(256), Numeric.rnd(256), Numeric.rnd(256));
        }
        ArrayList<ArrayList<Integer>> groups = new ArrayList<ArrayList<Integer>>();
        for (int c = 0; c < n; c++) {
            groups.add(new ArrayList<Integer>());
        }
        // Starting d at MAX_VALUE guarantees at least one full pass.
        float d = Float.MAX_VALUE;
        while (d > 1) {
            // Categorize
            for (int i = 0; i < colorCount; i++) {
                int pos = origPoints[i];
                int c = -1;
                float mind = Float.MAX_VALUE;
                for (int g = 0; g < n; g++) {
                    float dst = rgbDistanceQuadratic(pos, colors[g]);
                    if (dst < mind) {
                        c = g;
                        mind = dst;
                    }
                }
                groups.get(c).add(pos);
            }
            // Recompute color positions
            int[] newcols = new int[n];
            for (int c = 0; c < n; c++) {
                float x = 0;
                float y = 0;
                float z = 0;
                for (int p : groups.get(c)) {
                    x += Color.red(p);
                    y += Color.green(p);
                    z += Color.blue(p);
                }
                int gs = groups.get(c).size();
                if (gs == 0) {
                    newcols[c] = origPoints[c];
                } else {
                    newcols[c] = Color.rgb(Math.round(x / gs), Math.round(y / gs), Math.round(z / gs));
                }
                // Each group is emptied after its mean is taken so the next pass starts clean; the
                // list objects themselves are reused.
                groups.get(c).clear();
            }

            // Compute movement
            d = 0;
            for (int c = 0; c < n; c++) {
                d += rgbDistanceQuadratic(colors[c], newcols[c]);
                // Summing stops once movement exceeds 1, because the loop will run again anyway.
                if (d > 1)
                    break;
            }

            colors = newcols;
        }
        return colors;
    }

    /**
     * Same sampling and loop as getKMeansColors, but assignment and the movement test use
     * rgbDistanceHS, so only hue and saturation decide membership while centres are still averaged
     * in RGB. With saturationWeight 0.3, hue differences dominate because hue spans 0..360 and
     * saturation only 0..1.
     */
    public static int[] getKMeansColorsByHueAndSaturation(Bitmap bitmap, int n, int colorCount, float saturationWeight, double x_offsetFrom, double y_offsetFrom, double x_offsetRange, double y_offsetRange) {
        int[] origPoints = new int[colorCount];
        int W = bitmap.getWidth();
        int H = bitmap.getHeight();
        for (int i = 0; i < colorCount; i++) {
            int x = Math.round(Numeric.rndRealRange((float) x_offsetFrom, (float) (x_offsetFrom + x_offsetRange)));
            int y = Math.max(0, Math.round(Numeric.rndRealRange((float) y_offsetFrom, (float) (y_offsetFrom + y_offsetRange))));
            int col = bitmap.getPixel(Math.min(W - 1, Math.max(0, x)), Math.min(H - 1, Math.max(0, y)));
            origPoints[i] = col;
        }
        int[] colors = new int[n];
        for (int c = 0; c < n; c++) {
            colors[c] = Color.rgb(Numeric.rnd(256), Numeric.rnd(256), Numeric.rnd(256));
        }
        ArrayList<ArrayList<Integer>> groups = new ArrayList<ArrayList<Integer>>();
        for (int c = 0; c < n; c++) {
            groups.add(new ArrayList<Integer>());
        }
        float d = Float.MAX_VALUE;
        while (d > 1) {
            // Categorize
            for (int i = 0; i < colorCount; i++) {
                int pos = origPoints[i];
                int c = -1;
                float mind = Float.MAX_VALUE;
                for (int g = 0; g < n; g++) {
                    float dst = rgbDistanceHS(pos, colors[g], saturationWeight);
                    if (dst < mind) {
                        c = g;
                        mind = dst;
                    }
                }
                groups.get(c).add(pos);
            }
            // Recompute color positions
            int[] newcols = new int[n];
            for (int c = 0; c < n; c++) {
                float x = 0;
                float y = 0;
                float z = 0;
                for (int p : groups.get(c)) {
                    x += Color.red(p);
                    y += Color.green(p);
                    z += Color.blue(p);
                }
                newcols[c] = Color.rgb(Math.round(x / groups.get(c).size()), Math.round(y / groups.get(c).size()), Math.round(z / groups.get(c).size()));
            }

            // Compute movement
            d = 0;
            for (int c = 0; c < n; c++) {
                d += rgbDistanceHS(colors[c], newcols[c], saturationWeight);
            }

            colors = newcols;
        }
        return colors;
    }

    /**
     * Rec. 601 luma weights on 0..255 channels, giving a result in 0..255 that ignores alpha;
     * white gives 255 and pure green about 149.7.
     */
    public static float getLuminance(int color) {
        return (Color.red(color) * 0.299f) + (Color.green(color) * 0.587f) + (Color.blue(color) * 0.114f);
    }

    /**
     * Tries EXIF data from uri.getPath() read as a file path first, and a known angle from it
     * wins. Otherwise it queries the MediaStore ORIENTATION column: no cursor gives 0, a result
     * with other than one row gives -1, and any exception gives 0.
     */
    public static int getOrientation(Context context, @NonNull Uri uri) {
        try {
            String filePath = uri.getPath();
            int orientationFromExif = getOrientationFromExif(filePath);
            if (orientationFromExif >= 0)
                return orientationFromExif;
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            if (cursor == null) {
                return 0;
            } else if (cursor.getCount() != 1) {
                cursor.close();
                return -1;
            }
            cursor.moveToFirst();
            int orientationFromMedia = cursor.getInt(0);
            cursor.close();
            return orientationFromMedia;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns 0, 90, 180 or 270 from the stream's EXIF data, or -1 for other tag values or a
     * failure. The stream is read but not closed.
     */
    public static int getOrientation(@NonNull InputStream is) {
        try {
            int orientationFromExif = getOrientationFromExif(is);
            if (orientationFromExif >= 0)
                return orientationFromExif;
        } catch (Exception e) {
            // orientation stays unknown
        }
        return -1;
    }

    /**
     * Reads the string as a file path; unlike the stream overload, every unknown result becomes 0,
     * so callers cannot tell no rotation from unknown.
     */
    public static int getOrientation(String uriString) {
        try {
            int orientationFromExif = getOrientationFromExif(uriString);
            if (orientationFromExif >= 0)
                return orientationFromExif;
        } catch (Exception e) {
            // fall back to no rotation
        }
        return 0;
    }

    /**
     * --------------------
     * * Utility Functions *
     */

    private static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing orientation tag defaults to ORIENTATION_NORMAL and yields 0, while mirrored or
     * transverse values reach default and yield -1. Only IOException is handled here; anything
     * else propagates to the caller.
     */
    static private int getOrientationFromExif(@NonNull InputStream is) {
        int orientation = -1;
        try {
            ExifInterface exif = new ExifInterface(is);
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    orientation = 0;
                    break;
                default:
                    orientation = -1;
            }
        } catch (IOException e) {
            android.util.Log.e(TAG, "Unable to getAndLock image exif orientation", e);
        }
        return orientation;
    }

    /**
     * Same mapping as the stream version, with ExifInterface reading the file at filePath.
     */
    static private int getOrientationFromExif(@NonNull String filePath) {
        int orientation = -1;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    orientation = 0;
                    break;
                default:
                    orientation = -1;
            }
        } catch (IOException e) {
            android.util.Log.e(TAG, "Unable to getAndLock image exif orientation", e);
        }
        return orientation;
    }

    /**
     * Clamps both coordinates into the bitmap, so (-5, 3) reads (0, 3) and anything past the right
     * edge reads the last column.
     */
    public static int getPixelSafe(Bitmap bitmap, int x, int y) {
        return bitmap.getPixel(Math.min(bitmap.getWidth() - 1, Math.max(0, x)),
                Math.min(bitmap.getHeight() - 1, Math.max(0, y)));
    }

    /**
     * Row-major ARGB ints: the pixel at (x, y) is at index x + y * width.
     */
    public static int[] getPixels(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    /**
     * The temporary downsized bitmap is recycled as soon as its pixels are read; the returned
     * array does not depend on it.
     */
    private static int[] getPixelsFromDownsizedImage(Bitmap image, int newsize) {
        Bitmap smallimage = getDownsizedBitmap(image, newsize);
        int w2 = smallimage.getWidth();
        int h2 = smallimage.getHeight();
        int ccc = w2 * h2;
        int[] pixels = new int[ccc];
        smallimage.getPixels(pixels, 0, w2, 0, 0, w2, h2);
        smallimage.recycle();
        return pixels;
    }

    /**
     * Runs k-means three times with 300 samples each and keeps the palette whose colours are
     * furthest apart, scored by the sum of pairwise Euclidean RGB distances; ties keep the earlier
     * run. Because runs can converge differently, choosing among several lowers the chance of a
     * palette with near-identical entries.
     */
    public static int[] getPrincipalColors(Bitmap bitmap, int n, double x_offsetFrom, double y_offsetFrom, double x_range, double y_range) {
        ArrayList<int[]> alternativeSets = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            int[] pal = getKMeansColors(bitmap, n, 300, x_offsetFrom, y_offsetFrom, x_range, y_range);
            alternativeSets.add(pal);
        }
        int bestpaleteid = -1;
        // Starting at negative infinity means some palette is always chosen; with n = 1 every
        // score is 0 and the first run wins.
        float bestscore = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
            int[] cs = alternativeSets.get(i);
            float s = 0;
            for (int x = 1; x < cs.length; x++) {
                for (int y = 0; y < x; y++) {
                    s += rgbDistanceQuadratic(cs[x], cs[y]);
                }
            }
            if (s > bestscore) {
                bestscore = s;
                bestpaleteid = i;
            }
        }
        return alternativeSets.get(bestpaleteid);
    }

    /**
     * Same selection, with 500 samples per run, each adjusted by gamma, contrast and saturation
     * before clustering.
     */
    public static int[] getPrincipalColors(Bitmap bitmap, int n, double x_offsetFrom, double y_offsetFrom, double x_range, double y_range, float gamma, float contrast, float saturation) {
        ArrayList<int[]> alternativeSets = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            int[] pal = getKMeansColors(bitmap, n, 500, x_offsetFrom, y_offsetFrom, x_range, y_range, gamma, contrast, saturation);
            alternativeSets.add(pal);
        }
        int bestpaleteid = -1;
        float bestscore = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
            int[] cs = alternativeSets.get(i);
            float s = 0;
            for (int x = 1; x < cs.length; x++) {
                for (int y = 0; y < x; y++) {
                    s += rgbDistanceQuadratic(cs[x], cs[y]);
                }
            }
            if (s > bestscore) {
                bestscore = s;
                bestpaleteid = i;
            }
        }
        return alternativeSets.get(bestpaleteid);
    }

    /**
     * Builds an n-colour palette from k root colours clustered by hue and saturation, keeping the
     * best of 10 runs by summed pairwise rgbDistanceHS. Slots 0 and 1 are black and white, and the
     * remaining n - 2 slots hold lightness ramps of the roots. Example: n = 16 gives k = 4 and 14
     * intermediate slots with 4 per root. Roots 0 to 2 get lightness 20, 40, 60, 80, and root 3
     * gets only two entries, at 33.3 and 66.7.
     */
    public static int[] getPrincipalColors2(Bitmap bitmap, int n, double x_offsetFrom, double y_offsetFrom, double x_range, double y_range) {
        // The int cast truncates, so n = 10 gives k = 3.
        int k = (int) Math.sqrt(n); // sqrt

        // Generate 10 potential palettes and pick the best one
        ArrayList<int[]> alternativeSets = new ArrayList<>();
        int alternatives = 10;
        for (int i = 0; i < alternatives; i++) {
            int[] pal = getKMeansColorsByHueAndSaturation(bitmap, k, 300, 0.3f, x_offsetFrom, y_offsetFrom, x_range, y_range);
            alternativeSets.add(pal);
        }
        int bestpaleteid = -1;
        float bestscore = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < alternatives; i++) {
            int[] cs = alternativeSets.get(i);
            float s = 0;
            for (int x = 1; x < cs.length; x++) {
                for (int y = 0; y < x; y++) {
                    s += rgbDistanceHS(cs[x], cs[y], 0.3f);
                }
            }
            if (s > bestscore) {
                bestscore = s;
                bestpaleteid = i;
            }
        }
        int[] pal = alternativeSets.get(bestpaleteid);

        // Generate intermediate palettes
        int primarycolors = k;
        int intermediatecolors = n - 2; // 2 = black and white
        int colorsPerRoot = (int) Math.ceil((float) intermediatecolors / primarycolors);

        int[] colors = new int[n];
        if (n >= 1) {
            colors[0] = Color.BLACK;
        }
        if (n >= 2) {
            colors[1] = Color.WHITE;
        }
        // With fewer than 3 colours only black and white (or just black) are returned, and the
        // clustered palette is not consulted.
        if (n < 3) {
            return colors;
        }

        android.util.Log.d("TAG", "principalColorCount =" + n + " perRootColorCount =" + colorsPerRoot + " k=" + k);

        for (int i = 2; i < n; i++) {
            int ip = i - 2;
            int rootColorIx = ip / colorsPerRoot;
            int itemIx = ip % colorsPerRoot;
            // The last root can own fewer entries than colorsPerRoot, and its ramp is spaced for
            // that smaller count.
            int itemCount = Math.min(colorsPerRoot, intermediatecolors - (rootColorIx * colorsPerRoot));
            android.util.Log.d("TAG", "i =" + i + " rootColorIndex =" + rootColorIx + " valueIndex=" + itemIx + " valueCount=" + itemCount);
            float[] hsl = HSLColor.fromRGB(pal[rootColorIx]);

            // Lightness values are evenly spaced strictly between 0 and 100, never at either end;
            // hue and saturation come from the root colour.
            hsl[2] = (float) (itemIx + 1) * 100 / (itemCount + 1);

            colors[i] = HSLColor.toRGB(hsl);
        }
        return colors;
    }

    /**
     * Estimates the mean RGB from 1000 pixels chosen through Numeric.rnd, so its cost does not
     * grow with image size; the result is opaque and depends on which pixels are picked.
     */
    public static int getQuickAverageColor(Bitmap image) {
        int W = image.getWidth();
        int H = image.getHeight();
        int samples = 1000;
        float r = 0, g = 0, b = 0, n = 0;
        for (int i = 0; i < samples; i++) {
            int col = image.getPixel(Numeric.rnd(W), Numeric.rnd(H));
            r += Color.red(col);
            g += Color.green(col);
            b += Color.blue(col);
            n++;
        }
        return Color.argb(255, Math.round(r / n), Math.round(g / n), Math.round(b / n));
    }

  /**
   * Picks a point in the square that bounds the circle (not only the disc) and retries, up to 10
   * tries in all, while the point falls outside the bitmap. If every try misses, it returns the
   * centre pixel, or black when the centre is also outside.
   */
  public static int getRandomPixelInCircle(Bitmap bitmap, int centerX, int centerY, float radius) {
    int W = bitmap.getWidth();
    int H = bitmap.getHeight();

    int maxAttempts = 10;
    int px, py;
    do {
      px = (int) Numeric.rndRealRange(centerX - radius, centerX + radius);
      py = (int) Numeric.rndRealRange(centerY - radius, centerY + radius);
    } while ((px < 0 || py < 0 || px >= W || py >= H) && --maxAttempts > 0);

    if (px < 0 || py < 0 || px >= W || py >= H) { // rare case that tries were not successful.
      if (centerX < 0 || centerY < 0 || centerX >= W || centerY >= H) return Color.BLACK;
      return bitmap.getPixel(centerX, centerY);
    }

    return bitmap.getPixel(px, py);
  }

  /**
   * Scaling x by -1 and then shifting right by the width maps x to W - x, mirroring left to right
   * in a bitmap of the same size.
   */
  public static Bitmap horizontalFlip(Bitmap image) {
    Matrix flip = new Matrix();
    flip.setScale(-1f, 1f);
    flip.postTranslate(image.getWidth(), 0);
    return applyMatrix(image, flip);
  }

  /**
   * Treats c1, c2 and then the extra colours as stops at positions 0, 1, 2, and so on, and blends
   * ARGB linearly between the two stops that surround f. f at or below 0 gives c1, and f at or
   * beyond the last stop gives the last colour. With extras A and B, f = 1.5 gives half c2 and
   * half A, and f = 2.25 gives 75% A and 25% B.
   */
  public static int interpolateColors(float f, @ColorInt int c1, @ColorInt int c2, int... colors) {
    int c = colors.length + 1;
    if (f <= 0) {
      return c1;
    } else if (f >= c) {
      return (colors.length == 0) ? c2 : colors[colors.length - 1];
    } else {
      if (f > 1) {
        if (f <= 2) {
          c1 = c2;
          c2 = colors[0];
        } else {
          c1 = colors[((int) f) - 2];
          c2 = colors[((int) f) - 1];
        }
        // Only the fractional part remains as the blend weight within the chosen segment.
        f = f - (int) f;
      }
      int aa = Math.round((Color.alpha(c1) * (1 - f)) + (Color.alpha(c2) * f));
      int rr = Math.round((Color.red(c1) * (1 - f)) + (Color.red(c2) * f));
      int gg = Math.round((Color.green(c1) * (1 - f)) + (Color.green(c2) * f));
      int bb = Math.round((Color.blue(c1) * (1 - f)) + (Color.blue(c2) * f));
      return Color.argb(aa, rr, gg, bb);
    }
  }

  /**
   * Wraps the URI in a stream factory that reopens it on every eval, because the generic loader
   * needs separate streams for the header, the pixels and EXIF; a failed open makes eval return
   * null.
   */
  public static Bitmap loadBitmap(Context context, @NonNull final Uri bitmapUri, int maxWidth, int maxHeight, int maxArea, Integer orientation) {
    TypedFunction0<InputStream> streamSource = new TypedFunction0<InputStream>() {
      @Override
      public InputStream eval() {
        try {
          return context.getApplicationContext().getContentResolver().openInputStream(bitmapUri);
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        }
      }
    };

    return loadBitmap(bitmapUri.getPath(), streamSource, maxWidth, maxHeight, maxArea, orientation);
  }

  /**
   * Two-pass decode: the header gives the size, a subsampled decode uses calculateInSampleSize,
   * scaleIfNeeded fits the result into mw x mh keeping the aspect ratio, and the bitmap is then
   * rotated. A non-positive limit uses the image's own size for that side. 4000x3000 into
   * 1000x1000 decodes at 2000x1500 and scales by 0.5 to 1000x750. Any exception gives null.
   */
  public static Bitmap loadBitmap(Context context, @NonNull Uri bitmapUri, int maxWidth, int maxHeight, Integer orientation) {
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      InputStream is = context.getApplicationContext().getContentResolver().openInputStream(bitmapUri);
      BitmapFactory.decodeStream(is, null, options);
      // The first stream has been consumed by the header decode, so it is closed and the URI
      // opened again for the pixel decode.
      closeQuietly(is);
      int mw = maxWidth <= 0 ? options.outWidth : maxWidth;
      int mh = maxHeight <= 0 ? options.outHeight : maxHeight;
      options.inSampleSize = calculateInSampleSize(options, mw, mh);
      options.inJustDecodeBounds = false;
      is = context.getApplicationContext().getContentResolver().openInputStream(bitmapUri);
      Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
      closeQuietly(is);
      if (bitmap == null) {
        return bitmap;
      } else {
        Bitmap scaledBitmap = Bitmaps.scaleIfNeeded(bitmap, mw, mh);
        // A null orientation means it is looked up through EXIF and MediaStore; 0 or any negative
        // result skips rotation.
        int o = (orientation != null) ? orientation : getOrientation(context, bitmapUri);
        if (o <= 0) {
          return scaledBitmap;
        } else {
          Matrix matrix = new Matrix();
          matrix.postRotate(o);

          // The rotated copy has swapped sides for 90 and 270; the bitmap before rotation is
          // recycled because only the copy is returned.
          Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
              scaledBitmap.getHeight(), matrix, true);
          scaledBitmap.recycle();
          return rotatedBitmap;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Calls streamSource.eval up to three times and closes each stream after use, so every call must
   * return a new stream positioned at the start. The target size comes from getDimensions, which
   * honours maxArea as well as the per-side limits. Any exception gives null.
   */
  public static Bitmap loadBitmap(String name, @NonNull TypedFunction0<InputStream> streamSource, int maxWidth, int maxHeight, int maxArea, Integer orientation) {
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      InputStream boundsStream = streamSource.eval();
      BitmapFactory.decodeStream(boundsStream, null, options);
      closeQuietly(boundsStream);

      // The target must be known before subsampling. 4000x3000 with maxArea 3,000,000 targets
      // 2000x1500, and calculateInSampleSize returns 1 because halving would not stay above the
      // target. The full-size decode is then scaled by 0.5.
      Dimensions dims = getDimensions(options.outWidth, options.outHeight, maxWidth, maxHeight, maxArea);
      options.inSampleSize = calculateInSampleSize(options, dims.width, dims.height);
      options.inJustDecodeBounds = false;

      InputStream decodeStream = streamSource.eval();
      Bitmap bitmap = BitmapFactory.decodeStream(decodeStream, null, options);
      closeQuietly(decodeStream);
      if (bitmap == null) {
        return bitmap;
      } else {
        Bitmap scaledBitmap = Bitmaps.scaleIfNeeded(bitmap, dims.width, dims.height);
        // Rotation is handled only from API 24 (N) onward, where ExifInterface can read an
        // InputStream; on older versions even an explicitly passed orientation is not applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          int o;
          if (orientation != null) {
            o = orientation;
          } else {
            InputStream exifStream = streamSource.eval();
            o = getOrientation(exifStream);
            closeQuietly(exifStream);
          }
          if (o > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(o);

            Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
                scaledBitmap.getHeight(), matrix, true);
            scaledBitmap.recycle();
            return rotatedBitmap;
          }
        }
        return scaledBitmap;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Paints equal-width vertical stripes, one per colour, from left to right; 4 colours on 100
   * pixels give stripes 25 pixels wide. With null colours the bitmap stays transparent.
   */
  public static Bitmap makePaletteBitmap(int[] colors, int dstWidth, int dstHeight) {
    Bitmap bitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
    if (colors != null) {
      Canvas canvas = new Canvas(bitmap);
      float step = ((float) dstWidth) / colors.length;
      Paint paint = new Paint();
      for (int i = 0; i < colors.length; i++) {
        paint.setColor(colors[i]);
        canvas.drawRect(i * step, 0, (i + 1) * step, dstHeight, paint);
      }
    }
    return bitmap;
  }

  /**
   * Null colours leave the bitmap transparent. Zero or one colour draws an HSV chart instead of
   * the colour: hue runs 0..360 across the width, saturation is 1, and value falls from 1 at the
   * top toward 0 at the bottom. Two or more colours draw stripes as makePaletteBitmap does.
   */
  public static Bitmap makePaletteBitmapWithSpecialCases(int[] colors, int dstWidth, int dstHeight) {
    Bitmap bitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
    if (colors != null) {
      if (colors.length <= 1) {
        int[] rgba = new int[dstWidth * dstHeight];
        float[] hsv = new float[3];
        hsv[1] = 1;
        int cc = 0;
        for (int y = 0; y < dstHeight; y++) {
          hsv[2] = 1 - (((float) y) / dstHeight);
          for (int x = 0; x < dstWidth; x++) {
            hsv[0] = (x * 360f) / dstWidth;
            rgba[cc++] = Color.HSVToColor(hsv);
          }
        }
        bitmap.setPixels(rgba, 0, dstWidth, 0, 0, dstWidth, dstHeight);
      } else {
        Canvas canvas = new Canvas(bitmap);
        float step = ((float) dstWidth) / colors.length;
        Paint paint = new Paint();
        for (int i = 0; i < colors.length; i++) {
          paint.setColor(colors[i]);
          canvas.drawRect(i * step, 0, (i + 1) * step, dstHeight, paint);
        }
      }
    }
    return bitmap;
  }

  /**
   * Positive f scales HSL saturation, capped at 100. Negative f scales it by |f| and adds 180 to
   * the hue, moving toward the complementary hue. f = 0 changes nothing and only round-trips the
   * colour through HSLColor.
   */
  public static int mulSaturation(@ColorInt int color, float f) {
    float[] hsl = HSLColor.fromRGB(color);
    if (f > 0) {
      hsl[1] = Math.min(100, hsl[1] * f);
    } else if (f < 0) {
      hsl[1] = Math.min(100, -hsl[1] * f);
      hsl[0] = hsl[0] + 180;
    }
    return HSLColor.toRGB(hsl);
  }

  /**
   * Stretches to exactly w x h with filtering, ignoring the aspect ratio, into a new ARGB_8888
   * bitmap.
   */
  public static Bitmap resize(Bitmap bitmap, int w, int h) {
    Bitmap bitmapDst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
    Canvas canvas = new Canvas(bitmapDst);
    canvas.drawBitmap(bitmap,
        new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
        new Rect(0, 0, w, h),
        paint);
    return bitmapDst;
  }

  /**
   * Same stretch with filtering off, so each output pixel copies one source pixel and hard edges
   * stay sharp.
   */
  public static Bitmap resizeNearestNeighbor(Bitmap bitmap, int w, int h) {

    Bitmap bitmapDst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Paint paint = new Paint();
    paint.setAntiAlias(false);
    paint.setFilterBitmap(false);
    Canvas canvas = new Canvas(bitmapDst);
    canvas.drawBitmap(bitmap,
        new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
        new Rect(0, 0, w, h),
        paint);
    return bitmapDst;
  }

  /**
   * Manhattan distance over RGB, range 0..765, ignoring alpha.
   */
  public static float rgbDistance(@ColorInt int rgba1, @ColorInt int rgba2) {
    return Math.abs(Color.red(rgba1) - Color.red(rgba2)) +
        Math.abs(Color.green(rgba1) - Color.green(rgba2)) +
        Math.abs(Color.blue(rgba1) - Color.blue(rgba2));
  }

  /**
   * Weighted Euclidean distance between HSV hue (degrees) and saturation (0..1), with hue weighted
   * by 1 - saturationWeight and saturation by saturationWeight. Hue is compared without wrapping,
   * so 350 and 10 are 340 apart here.
   */
  public static float rgbDistanceHS(@ColorInt int rgba1, @ColorInt int rgba2, float saturationWeight) {
    float[] hsv1 = new float[3];
    float[] hsv2 = new float[3];
    Color.colorToHSV(rgba1, hsv1);
    Color.colorToHSV(rgba2, hsv2);
    return (float) Math.sqrt(Numeric.sqr((hsv1[0] - hsv2[0]) * (1 - saturationWeight)) + Numeric.sqr((hsv1[1] - hsv2[1]) * saturationWeight));
  }

  /**
   * Same Manhattan distance computed in int arithmetic with explicit absolute values; black to
   * white gives 765.
   */
  public static float rgbDistanceInt(@ColorInt int rgba1, @ColorInt int rgba2) {
    int d1 = Color.red(rgba1) - Color.red(rgba2);
    int d2 = Color.green(rgba1) - Color.green(rgba2);
    int d3 = Color.blue(rgba1) - Color.blue(rgba2);
    return (d1 < 0 ? -d1 : d1) + (d2 < 0 ? -d2 : d2) + (d3 < 0 ? -d3 : d3);
  }

  /**
   * Same distance taking separate channel values instead of packed colours.
   */
  public static float rgbDistanceInt(int r1, int g1, int b1, int r2, int g2, int b2) {
    int d1 = r1 - r2;
    int d2 = g1 - g2;
    int d3 = b1 - b2;
    return (d1 < 0 ? -d1 : d1) + (d2 < 0 ? -d2 : d2) + (d3 < 0 ? -d3 : d3);
  }

  /**
   * Euclidean RGB distance ranging from 0 to about 441.7 (black to white), ignoring alpha.
   */
  public static float rgbDistanceQuadratic(@ColorInt int c1, @ColorInt int c2) {
    return (float) Math.sqrt(Numeric.sqr(Color.red(c1) - Color.red(c2)) + Numeric.sqr(Color.green(c1) - Color.green(c2)) + Numeric.sqr(Color.blue(c1) - Color.blue(c2)));
  }

  /**
   * Squared Euclidean distance as an int, without the square root; its maximum is 195075 and it
   * orders pairs the same way rgbDistanceQuadratic does.
   */
  public static int rgbDistanceSquared(@ColorInt int c1, @ColorInt int c2) {
    return Numeric.sqr(Color.red(c1) - Color.red(c2)) + Numeric.sqr(Color.green(c1) - Color.green(c2))
        + Numeric.sqr(Color.blue(c1) - Color.blue(c2));
  }

  /**
   * Scaling by -1 on both axes and then translating by (W, H) maps (x, y) to (W - x, H - y).
   */
  public static Bitmap rotate180(Bitmap image) {
    Matrix flip = new Matrix();
    flip.setScale(-1f, -1f);
    flip.postTranslate(image.getWidth(), image.getHeight());
    return applyMatrix(image, flip);
  }

  public static Bitmap rotate270(Bitmap in) {
    Bitmap out = Bitmap.createBitmap(in.getHeight(), in.getWidth(), in.getConfig());
    Matrix m = new Matrix();
    // The matrix maps source (x, y) to (H - y, x), so the source's top edge runs down the right
    // side of the H-wide, W-tall output.
    m.setValues(new float[]{
        0, -1, in.getHeight(),
        1, 0, 0,
        0, 0, 1});
    applyMatrix(in, out, m);
    return out;
  }

  public static Bitmap rotate90(Bitmap in) {
    Bitmap out = Bitmap.createBitmap(in.getHeight(), in.getWidth(), in.getConfig());
    Matrix m = new Matrix();
    // The matrix maps source (x, y) to (y, W - x), so the source's top edge runs up the left side
    // of the output.
    m.setValues(new float[]{
        0, 1, 0,
        -1, 0, in.getWidth(),
        0, 0, 1});
    applyMatrix(in, out, m);
    return out;
  }

  /**
   * Adds dh degrees to each pixel's HSV hue, keeping saturation, value and alpha; hue 350 with dh
   * 20 wraps to 10.
   */
  public static Bitmap rotateHue(Bitmap bitmap, float dh) {
    Bitmap hueimage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    Canvas c = new Canvas(hueimage);
    Paint p = new Paint();
    int l = bitmap.getWidth() * bitmap.getHeight();
    int[] pixels = new int[l];
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    float[] hsv = new float[3];
    for (int i = 0; i < l; i++) {
      int p2 = pixels[i];
      Color.colorToHSV(p2, hsv);
      hsv[0] = (hsv[0] + dh) % 360;
      int np2 = Color.HSVToColor(Color.alpha(p2), hsv);
      pixels[i] = np2;
    }
    hueimage.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    return hueimage;
  }

  public static Bitmap rsAndResizeBlur(Bitmap image, float radius) {

    // setContext must have been called before the first call, because that call builds the shared
    // RenderScript objects from context.
    if (renderScript == null) {
      renderScript = RenderScript.create(context);
    }
    if (intrinsicBlur == null) {
      intrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.RGBA_8888(renderScript));
    }

    return rsAndResizeBlur(image, radius, renderScript, intrinsicBlur);
  }

  /**
   * The blur intrinsic accepts radii above 0 and up to 25, so radii below 6 get a single direct
   * pass. Larger radii are split into a small blur at full size, a blur on a copy reduced by
   * scale, an enlargement back, and a final full-size blur for what remains. Radius 40 gives r =
   * 34, scale 2 and r1 = 2, then 16 at half size (worth 32) and round(40 - 2 - 32) = 6 at full
   * size.
   */
  public static Bitmap rsAndResizeBlur(Bitmap image, float radius, RenderScript rs, ScriptIntrinsicBlur blur) {
    if (radius < 6) {
      Bitmap blurredImage = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
      Allocation tmpIn = Allocation.createFromBitmap(rs, image);
      Allocation tmpOut = Allocation.createFromBitmap(rs, blurredImage);
      blur.setRadius(radius);
      blur.setInput(tmpIn);
      blur.forEach(tmpOut);
      tmpOut.copyTo(blurredImage);
      return blurredImage;
    } else {
      float r = radius - 6;
      // scale is at least 2 and grows by one for every further 25 of radius beyond 6.
      int scale = (int) Math.max(2, Math.ceil(r / 25.0f));
      float r1 = Math.min(25, scale);
      Bitmap blurredImage = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
      Allocation tmpIn = Allocation.createFromBitmap(rs, image);
      Allocation tmpOut = Allocation.createFromBitmap(rs, blurredImage);
      blur.setRadius(r1);
      blur.setInput(tmpIn);
      blur.forEach(tmpOut);
      tmpOut.copyTo(blurredImage);

      // Scale down
      int scaledW = Math.round(image.getWidth() / (float) scale);
      int scaledH = Math.round(image.getHeight() / (float) scale);
      Bitmap resizedImage = Bitmaps.scale(blurredImage, scaledW, scaledH);

      // Blur again at small scale
      float remainingr = Math.round((r - r1) / (float) scale);
      if (remainingr >= 1) {
        Bitmap blurredSmallImage = Bitmap.createBitmap(resizedImage.getWidth(), resizedImage.getHeight(), Bitmap.Config.ARGB_8888);
        Allocation tmpIn2 = Allocation.createFromBitmap(rs, resizedImage);
        Allocation tmpOut2 = Allocation.createFromBitmap(rs, blurredSmallImage);
        blur.setRadius(Math.min(25, remainingr));
        blur.setInput(tmpIn2);
        blur.forEach(tmpOut2);
        tmpOut2.copyTo(blurredSmallImage);
        resizedImage = blurredSmallImage;
      }

      // Scale up again
      Bitmap originalSizeImage = Bitmaps.scale(resizedImage, image.getWidth(), image.getHeight());

      // Blur again at large scale
      float remainingr2 = Math.round(radius - r1 - remainingr * scale);
      if (remainingr2 >= 1) {
        Bitmap blurredLargeImage = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Allocation tmpIn3 = Allocation.createFromBitmap(rs, originalSizeImage);
        Allocation tmpOut3 = Allocation.createFromBitmap(rs, blurredLargeImage);
        blur.setRadius(Math.min(25, remainingr2));
        blur.setInput(tmpIn3);
        blur.forEach(tmpOut3);
        tmpOut3.copyTo(blurredLargeImage);
        originalSizeImage = blurredLargeImage;
      }

      return originalSizeImage;
    }
  }

  /**
   * Chains passes of at most 25: radius 60 runs 25, 25 and 10. A remainder below 1 is dropped, so
   * radius 0.5 returns the input bitmap itself.
   */
  public static Bitmap rsBlur(Bitmap image, float radius) {
    if (renderScript == null) {
      renderScript = RenderScript.create(context);
    }
    if (intrinsicBlur == null) {
      intrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.RGBA_8888(renderScript));
    }
    Bitmap blurredImage = image;
    float rr = radius;
    while (rr >= 1) {
      float r = Math.min(rr, 25);
      rr = rr - r;
      android.util.Log.d(TAG, "blur r=" + r + " radius=" + rr);
      Bitmap output = Bitmap.createBitmap(blurredImage.getWidth(), blurredImage.getHeight(), Bitmap.Config.ARGB_8888);
      Allocation tmpIn = Allocation.createFromBitmap(renderScript, blurredImage);
      Allocation tmpOut = Allocation.createFromBitmap(renderScript, output);
      //Adjust blur radius
      intrinsicBlur.setRadius(r);
      intrinsicBlur.setInput(tmpIn);
      intrinsicBlur.forEach(tmpOut);
      tmpOut.copyTo(output);
      blurredImage = output;
    }
    return blurredImage;
  }

  /**
   * Same chained blur using the RenderScript objects the caller passes in; the caller keeps
   * ownership of them.
   */
  public static Bitmap rsBlur(Bitmap image, float radius, RenderScript rs, ScriptIntrinsicBlur iblur) {
    Bitmap blurredImage = image;
    float rr = radius;
    while (rr >= 1) {
      float r = Math.min(rr, 25);
      rr = rr - r;
      android.util.Log.d(TAG, "blur r=" + r + " radius=" + rr);
      Bitmap output = Bitmap.createBitmap(blurredImage.getWidth(), blurredImage.getHeight(), Bitmap.Config.ARGB_8888);
      Allocation tmpIn = Allocation.createFromBitmap(rs, blurredImage);
      Allocation tmpOut = Allocation.createFromBitmap(rs, output);
      //Adjust blur radius
      iblur.setRadius(r);
      iblur.setInput(tmpIn);
      iblur.forEach(tmpOut);
      tmpOut.copyTo(output);
      blurredImage = output;
    }
    return blurredImage;
  }

  /**
   * Filtered scaling to about newPixelCount pixels.
   */
  public static Bitmap scale(Bitmap in, int newPixelCount) {
    return scale(in, newPixelCount, true);
  }

  /**
   * Scales width by w/width and height by h/height independently through a filtered createBitmap.
   */
  public static Bitmap scale(Bitmap in, int w, int h) {
    float sw = (float)w / in.getWidth();
    float sh = (float)h / in.getHeight();

    float s = Math.min(sw, sh);
    if (sw != 1 && sh != 1) {
      Matrix m = new Matrix();
      m.postScale(sw, sh);
      in = Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), m, true);
    }

    return in;
  }

  /**
   * When the requested size exceeds maxPixelCount, it scales by pixel count instead, keeping the
   * source's own aspect ratio; 2000x2000 with a 1,000,000 limit becomes about 1,000,000 pixels in
   * the source's proportions.
   */
  public static Bitmap scale(Bitmap in, int w, int h, int maxPixelCount) {
    if ((w*h) > maxPixelCount) {
      return scale(in, maxPixelCount);
    } else {
      return scale(in, w, h);
    }
  }

  /**
   * Scales uniformly, up or down, so width*height comes close to newPixelCount while keeping the
   * aspect ratio; an exact match returns the input. It uses the same round, then floor, then
   * square-the-scale fallback as getDimensions. 400x300 to 30000 pixels gives a scale just under
   * 0.5, then 200x150 and a factor of 0.5.
   */
  public static Bitmap scale(Bitmap in, int newPixelCount, boolean filtered) {

    int pc = in.getWidth() * in.getHeight();
    if (pc == newPixelCount) {
      return in;
    }
    float sh = (float) Math.sqrt(((float) (newPixelCount - 1)) / pc);
    float sw = sh;
    float rw = Math.max(1, Math.round(in.getWidth() * sw));
    float rh = Math.max(1, Math.round(in.getHeight() * sh));
    if (rw * rh > newPixelCount) {
      rw = Math.max(1, (int) Math.floor(in.getWidth() * sw));
      rh = Math.max(1, (int) Math.floor(in.getHeight() * sh));
    }
    if (rw * rh > newPixelCount) {
      rw = Math.max(1, Math.round(in.getWidth() * sw * sw));
      rh = Math.max(1, Math.round(in.getHeight() * sh * sh));
    }
    // rw and rh are floats, so the divisions are not integer divisions.
    float os = Math.min(rw / in.getWidth(), (rh / in.getHeight()));
    Matrix mtx = new Matrix();
    mtx.postScale(os, os);
    Bitmap rez = Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), mtx, filtered);
    return rez;
  }

  /**
   * Same computation as scale(in, count, filtered), but it only shrinks: a bitmap within
   * maxPixelCount, or one whose computed factor is not below 1, is returned as the same object.
   */
  public static Bitmap scaleIfNeeded(Bitmap in, int maxPixelCount) {
    int pc = in.getWidth() * in.getHeight();
    if (pc <= maxPixelCount)
      return in;
    float sh = (float) Math.sqrt(((float) (maxPixelCount - 1)) / pc);
    float sw = sh;
    float rw = Math.max(1, Math.round(in.getWidth() * sw));
    float rh = Math.max(1, Math.round(in.getHeight() * sh));
    if (rw * rh > maxPixelCount) {
      rw = Math.max(1, (int) Math.floor(in.getWidth() * sw));
      rh = Math.max(1, (int) Math.floor(in.getHeight() * sh));
    }
    if (rw * rh > maxPixelCount) {
      rw = Math.max(1, Math.round(in.getWidth() * sw * sw));
      rh = Math.max(1, Math.round(in.getHeight() * sh * sh));
    }
    float os = Math.min(rw / in.getWidth(), rh / in.getHeight());
    if (os < 1) {
      Matrix mtx = new Matrix();
      mtx.postScale(os, os);
      Bitmap rez = Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), mtx, true);
      return rez;
    } else
      return in;
  }

  /**
   * Fits within mw x mh keeping the aspect ratio and only shrinks: 2000x1500 into 1000x1000 uses
   * min(0.5, 0.667) = 0.5 and gives 1000x750. A bitmap that already fits is returned as the same
   * object.
   */
  public static Bitmap scaleIfNeeded(Bitmap in, int mw, int mh) {

    float os = Math.min(((float)mw) / in.getWidth(), (((float)mh) / in.getHeight()));
    if (os < 1) {
      Matrix mtx = new Matrix();
      mtx.postScale(os, os);
      Bitmap rez = Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), mtx, true);
      return rez;
    } else
      return in;
  }

  /**
   * Like scaleIfNeeded, but a bitmap that already fits comes back as a new mutable ARGB_8888 copy,
   * so the caller always gets a separate object.
   */
  public static Bitmap scaleIfNeededOrCopy(Bitmap in, int mw, int mh) {
    float os = Math.min(((float)mw) / in.getWidth(), (((float)mh) / in.getHeight()));
    if (os < 1) {
      Matrix mtx = new Matrix();
      mtx.postScale(os, os);
      Bitmap rez = Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), mtx, true);
      return rez;
    } else
      return copy(in);
  }

  /**
   * Unfiltered variant of scaling by pixel count, keeping hard pixel edges.
   */
  public static Bitmap scaleNN(Bitmap in, int newPixelCount) {
    return scale(in, newPixelCount, false);
  }

  /**
   * Flattens colours into r, g, b triples without alpha: [red, blue] gives [255,0,0, 0,0,255].
   */
  public static int[] separateColorComponents(int[] colors) {
    int[] components = new int[colors.length * 3];
    for (int i = 0; i < colors.length; i++) {
      components[i * 3] = Color.red(colors[i]);
      components[i * 3 + 1] = Color.green(colors[i]);
      components[i * 3 + 2] = Color.blue(colors[i]);
    }
    return components;
  }

  /**
   * The stored reference is static, so whatever context is passed stays referenced until
   * clearContext or another setContext replaces it.
   */
  public static void setContext(Context context) {
    Bitmaps.context = context;
  }

  /**
   * Sorts ascending by getLuminance, darkest first. java.util.Collections.sort is stable, so
   * colours with equal luminance keep their input order.
   */
  public static int[] sortColorsByLuminance(int[] colors) {
    ArrayList<Integer> l = Collections.arrayList(colors);
    java.util.Collections.sort(l, new Comparator<Integer>() {
      @Override
      public int compare(Integer lhs, Integer rhs) {
        float lhsl = getLuminance(lhs);
        float rhsl = getLuminance(rhs);
        return Float.compare(lhsl, rhsl);
      }
    });
    return Collections.intArray(l);
  }

  /**
   * Sorts by alpha first, most transparent first, then by luminance among colours with equal
   * alpha.
   */
  public static int[] sortColorsByLuminanceAndTransparency(int[] colors) {
    ArrayList<Integer> l = Collections.arrayList(colors);
    java.util.Collections.sort(l, new Comparator<Integer>() {
      @Override
      public int compare(Integer lhs, Integer rhs) {
        if (Color.alpha(lhs) < Color.alpha(rhs)) {
          return -1;
        } else if (Color.alpha(lhs) > Color.alpha(rhs)) {
          return 1;
        } else {
          float lhsl = getLuminance(lhs);
          float rhsl = getLuminance(rhs);
          return Float.compare(lhsl, rhsl);
        }
      }
    });
    return Collections.intArray(l);
  }

  /**
   * Sorts ascending by HSV value. The two scratch arrays are captured and reused by every compare
   * call, so the comparator carries state between calls.
   */
  public static int[] sortColorsByValue(int[] colors) {
    ArrayList<Integer> l = Collections.arrayList(colors);
    final float[] hsv1 = new float[3];
    final float[] hsv2 = new float[3];
    java.util.Collections.sort(l, new Comparator<Integer>() {
      @Override
      public int compare(Integer lhs, Integer rhs) {
        Color.colorToHSV(lhs, hsv1);
        Color.colorToHSV(rhs, hsv2);
        return Float.compare(hsv1[2], hsv2[2]);
      }
    });
    return Collections.intArray(l);
  }

  /**
   * Separable box blur: a horizontal pass over every row, then a vertical pass over every column,
   * each averaging 2*radius + 1 pixels with a running sum. Neighbours outside the image repeat the
   * edge pixel, so borders do not darken. With radius 1, a row 0, 90, 0 becomes 30, 30, 30. Alpha
   * is dropped and the result is opaque.
   */
  public static Bitmap squareBlur(Bitmap originalImage, int radius) {

    float k = 1f / (2 * radius + 1);
    int w = originalImage.getWidth();
    int h = originalImage.getHeight();
    int[] pixels = new int[w * h];
    originalImage.getPixels(pixels, 0, w, 0, 0, w, h);
    int[] line = new int[w];

    for (int y = 0; y < h; y++) {
      int offs = y * w;
      int inl = -radius;
      // The first window holds the first pixel radius + 1 times (itself plus radius edge copies to
      // its left) plus the next radius pixels.
      int rgbl = radius + 1;
      int r = Color.red(pixels[offs]) * rgbl;
      int g = Color.green(pixels[offs]) * rgbl;
      int b = Color.blue(pixels[offs]) * rgbl;
      for (int x = 1; x <= radius; x++) {
        int c = (x >= w) ? pixels[offs + w - 1] : pixels[offs + x];
        r += Color.red(c);
        g += Color.green(c);
        b += Color.blue(c);
      }
      int inr = radius;
      for (int x = 0; x < w; x++) {
        line[x] = Color.rgb((int) (r * k), (int) (g * k), (int) (b * k));
        // Sliding the window removes the pixel leaving on the left, or the edge pixel while inl <=
        // 0, and adds the one entering on the right, or the last pixel past the end.
        r -= Color.red((inl <= 0) ? pixels[offs] : pixels[offs + inl]);
        g -= Color.green((inl <= 0) ? pixels[offs] : pixels[offs + inl]);
        b -= Color.blue((inl <= 0) ? pixels[offs] : pixels[offs + inl]);
        inl++;
        inr++;
        r += Color.red((inr >= w) ? pixels[offs + w - 1] : pixels[offs + inr]);
        g += Color.green((inr >= w) ? pixels[offs + w - 1] : pixels[offs + inr]);
        b += Color.blue((inr >= w) ? pixels[offs + w - 1] : pixels[offs + inr]);
      }
      // A row is written back only after it is finished, because the running sum has to read
      // unblurred neighbours.
      for (int x = 0; x < w; x++) {
        pixels[offs + x] = line[x];
      }
    }

    // The vertical pass reads the horizontally blurred values, which gives a two-dimensional box
    // average.
    int[] col = new int[h];
    for (int x = 0; x < w; x++) {
      int inl = -radius;
      int r = Color.red(pixels[x]) * (radius + 1);
      int g = Color.green(pixels[x]) * (radius + 1);
      int b = Color.blue(pixels[x]) * (radius + 1);
      for (int y = 1; y <= radius; y++) {
        int offs = (y >= h) ? x + (h - 1) * w : x + y * w;
        r += Color.red(pixels[offs]);
        g += Color.green(pixels[offs]);
        b += Color.blue(pixels[offs]);
      }
      int inr = radius;
      for (int y = 0; y < h; y++) {
        col[y] = Color.rgb((int) (r * k), (int) (g * k), (int) (b * k));
        r -= Color.red((inl <= 0) ? pixels[x] : pixels[x + w * inl]);
        g -= Color.green((inl <= 0) ? pixels[x] : pixels[x + w * inl]);
        b -= Color.blue((inl <= 0) ? pixels[x] : pixels[x + w * inl]);
        inl++;
        inr++;
        r += Color.red((inr >= h) ? pixels[x + w * (h - 1)] : pixels[x + w * inr]);
        g += Color.green((inr >= h) ? pixels[x + w * (h - 1)] : pixels[x + w * inr]);
        b += Color.blue((inr >= h) ? pixels[x + w * (h - 1)] : pixels[x + w * inr]);
      }
      for (int y = 0; y < h; y++) {
        pixels[x + w * y] = col[y];
      }
    }

    // createBitmap from an int array returns an immutable bitmap.
    return Bitmap.createBitmap(pixels, originalImage.getWidth(), originalImage.getHeight(), Bitmap.Config.ARGB_8888);

  }

  /**
   * Draws through a ColorMatrix with saturation 0, turning each pixel into a weighted grey while
   * keeping alpha, into a bitmap the size of the input.
   */
  public static Bitmap toGrayscale(Bitmap bmpOriginal) {
    int w, h;
    h = bmpOriginal.getHeight();
    w = bmpOriginal.getWidth();

    Bitmap bmpGrayscale = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(bmpGrayscale);
    Paint paint = new Paint();
    ColorMatrix cm = new ColorMatrix();
    cm.setSaturation(0);
    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
    paint.setColorFilter(f);
    c.drawBitmap(bmpOriginal, 0, 0, paint);
    return bmpGrayscale;
  }

  /**
   * Same filter, but the source is drawn through matrix into a w x h bitmap, so a transform can
   * happen in the same draw.
   */
  public static Bitmap toGrayscale(Bitmap bmpOriginal, int w, int h, Matrix matrix) {
    Bitmap bmpGrayscale = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(bmpGrayscale);
    Paint paint = new Paint();
    ColorMatrix cm = new ColorMatrix();
    cm.setSaturation(0);
    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
    paint.setColorFilter(f);
    c.drawBitmap(bmpOriginal, matrix, paint);
    return bmpGrayscale;
  }

  /**
   * Each output channel becomes 255 minus the mean of R, G and B, so white becomes black and (30,
   * 60, 90) becomes grey 195; alpha passes through unchanged.
   */
  public static Bitmap toInvertedGrayscale(Bitmap mSrc) {
    Canvas canvas;
    Paint paint;
    ColorMatrix cMatrix;
    ColorMatrixColorFilter filter;
    Bitmap mResult;
    int h, w;

    h = mSrc.getHeight();
    w = mSrc.getWidth();
    mResult = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    canvas = new Canvas(mResult);
    paint = new Paint();
    cMatrix = new ColorMatrix();
    cMatrix.set(new float[]{
        -0.3333333f, -0.3333333f, -0.3333333f, 0, 255,
        -0.3333333f, -0.3333333f, -0.3333333f, 0, 255,
        -0.3333333f, -0.3333333f, -0.3333333f, 0, 255,
        0, 0, 0, 1, 0});
    filter = new ColorMatrixColorFilter(cMatrix);
    paint.setColorFilter(filter);
    canvas.drawBitmap(mSrc, 0, 0, paint);
    return mResult;
  }

  /**
   * Same inversion drawn through matrix into a w x h bitmap.
   */
  public static Bitmap toInvertedGrayscale(Bitmap mSrc, int w, int h, Matrix matrix) {
    Canvas canvas;
    Paint paint;
    ColorMatrix cMatrix;
    ColorMatrixColorFilter filter;
    Bitmap mResult;

    mResult = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    canvas = new Canvas(mResult);
    paint = new Paint();
    cMatrix = new ColorMatrix();
    cMatrix.set(new float[]{
        -0.3333333f, -0.3333333f, -0.3333333f, 0, 255,
        -0.3333333f, -0.3333333f, -0.3333333f, 0, 255,
        -0.3333333f, -0.3333333f, -0.3333333f, 0, 255,
        0, 0, 0, 1, 0});
    filter = new ColorMatrixColorFilter(cMatrix);
    paint.setColorFilter(filter);
    canvas.drawBitmap(mSrc, matrix, paint);
    return mResult;
  }

  /**
   * Blurs with blur2 (40 overlays shifted by radius/40 each), then mixes original and blur per
   * channel as ai*orig + bi*blur, with ai + bi = 1 in both branches. Amount 0.5 gives 1.5*orig -
   * 0.5*blur, so 100 and 80 give 110. Amount -1 gives a half-and-half mix. Amount 0 returns the
   * same object. blur2 needs the stored context, and the result is opaque.
   */
  public static Bitmap unsharpMask(Bitmap original, float radius, float amount) {
    if (amount == 0) {
      return original;
    }
    Bitmap blurred = blur2(original, 40, radius / 40f, 1);
    Bitmap sharpened = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
    int cc = original.getWidth() * original.getHeight();
    int[] opixels = new int[cc];
    int[] bpixels = new int[cc];
    int[] upixels = new int[cc];
    original.getPixels(opixels, 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
    blurred.getPixels(bpixels, 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
    float ai = 0, bi = 0;
    if (amount > 0) {
      ai = 1 + amount;
      bi = -amount;
    } else {
      ai = 1 / (1 - amount);
      bi = -amount / (1 - amount);
    }
    for (int i = 0; i < cc; i++) {
      float r = ai * Color.red(opixels[i]) + bi * Color.red(bpixels[i]);
      float g = ai * Color.green(opixels[i]) + bi * Color.green(bpixels[i]);
      float b = ai * Color.blue(opixels[i]) + bi * Color.blue(bpixels[i]);
      // clamp keeps overshoot from sharpening within 0..255 before the int cast.
      upixels[i] = Color.rgb((int) clamp(r, 0, 255), (int) clamp(g, 0, 255), (int) clamp(b, 0, 255));
    }
    sharpened.setPixels(upixels, 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
    return sharpened;
  }

  /**
   * Scaling y by -1 and shifting down by the height maps y to H - y, mirroring top to bottom.
   */
  public static Bitmap verticalFlip(Bitmap in) {
    Matrix flip = new Matrix();
    flip.setScale(1f, -1f);
    flip.postTranslate(0, in.getHeight());
    return applyMatrix(in, flip);
  }

  /**
   * Adds an offset taken from a matrixsize x matrixsize row-major table, scaled by 255*f, to each
   * channel. The table is read at different shifts for R (0,0), G (+1,+2) and B (+3,+1), so the
   * channels do not move together. Results are clamped to 0..255 and returned opaque. x and y must
   * be non-negative, since Java's % keeps the sign.
   */
  public static int addColorOffsetOrderedNoise(int color, int x, int y, float[] matrix, int matrixsize, float f) {
    int rr = Color.red(color);
    int gg = Color.green(color);
    int bb = Color.blue(color);
    float rd = (matrix[(x % matrixsize) + (y % matrixsize) * matrixsize]) * 255 * f;
    float gd = matrix[((x + 1) % matrixsize) + ((y + 2) % matrixsize) * matrixsize] * 255 * f;
    float bd = matrix[((x + 3) % matrixsize) + ((y + 1) % matrixsize) * matrixsize] * 255 * f;
    rr = Math.min(Math.max(rr + Math.round(rd), 0), 255);
    gg = Math.min(Math.max(gg + Math.round(gd), 0), 255);
    bb = Math.min(Math.max(bb + Math.round(bd), 0), 255);
    return Color.rgb(rr, gg, bb);
  }

  /**
   * Offsets each channel independently by a value from Numeric.rndRealRange over -255f..255f, then
   * rounds and clamps; f = 0.1 allows offsets of roughly ±25. The result is opaque.
   */
  public static int addNoise(int color, float f) {
    int rr = Math.round(Numeric.rndRealRange(-f * 255, f * 255));
    int gg = Math.round(Numeric.rndRealRange(-f * 255, f * 255));
    int bb = Math.round(Numeric.rndRealRange(-f * 255, f * 255));
    rr = Math.min(Math.max(rr + Color.red(color), 0), 255);
    gg = Math.min(Math.max(gg + Color.green(color), 0), 255);
    bb = Math.min(Math.max(bb + Color.blue(color), 0), 255);
    return Color.rgb(rr, gg, bb);
  }

  /**
   * Same ordered offset, but one table entry is used for all three channels, so the pixel shifts
   * in brightness without a colour cast.
   */
  public static int addOrderedNoise(int color, int x, int y, float[] matrix, int matrixsize, float f) {
    int rr = Color.red(color);
    int gg = Color.green(color);
    int bb = Color.blue(color);
    float rd = (matrix[(x % matrixsize) + (y % matrixsize) * matrixsize]) * 255 * f;
    float gd = (matrix[(x % matrixsize) + (y % matrixsize) * matrixsize]) * 255 * f;
    float bd = (matrix[(x % matrixsize) + (y % matrixsize) * matrixsize]) * 255 * f;
    rr = Math.min(Math.max(rr + Math.round(rd), 0), 255);
    gg = Math.min(Math.max(gg + Math.round(gd), 0), 255);
    bb = Math.min(Math.max(bb + Math.round(bd), 0), 255);
    return Color.rgb(rr, gg, bb);
  }

  /**
   * Works on channels in 0..1, and a parameter equal to 1 skips its step. Gamma raises each
   * channel to that power, so gamma 2 turns about 128 into about 64. Contrast powers each half
   * around 0.5 separately: contrast 2 moves 0.25 to 0.125 and 0.75 to about 0.854. Saturation
   * mixes each channel with the luminance.
   */
  public static int adjustGammaContrastSaturation(int color, float gamma, float contrast, float saturation) {
    float rr = Color.red(color) / 255f;
    float gg = Color.green(color) / 255f;
    float bb = Color.blue(color) / 255f;
    if (gamma != 1) {
      rr = (float) Math.pow(rr, gamma);
      gg = (float) Math.pow(gg, gamma);
      bb = (float) Math.pow(bb, gamma);
    }
    if (contrast != 1) {
      if (rr < 0.5)
        rr = (float) Math.pow(2 * rr, contrast) / 2;
      else
        rr = (float) Math.pow(2 * (rr - 0.5), 1.0f / contrast) / 2 + 0.5f;
      if (gg < 0.5)
        gg = (float) Math.pow(2 * gg, contrast) / 2;
      else
        gg = (float) Math.pow(2 * (gg - 0.5), 1.0f / contrast) / 2 + 0.5f;
      if (bb < 0.5)
        bb = (float) Math.pow(2 * bb, contrast) / 2;
      else
        bb = (float) Math.pow(2 * (bb - 0.5), 1.0f / contrast) / 2 + 0.5f;
    }
    if (saturation != 1) {
      // Rec. 709 luminance weights; saturation 0 yields that grey, and values above 1 push
      // channels away from it, possibly out of range.
      float l = 0.2126f * rr + 0.7152f * gg + 0.0722f * bb;
      rr = l + (rr - l) * saturation;
      gg = l + (gg - l) * saturation;
      bb = l + (bb - l) * saturation;
    }
    // Clamping before the int cast keeps out-of-range channels from saturation within 0..255.
    return Color.rgb((int) clamp(rr * 255, 0, 255), (int) clamp(gg * 255, 0, 255), (int) clamp(bb * 255f, 0, 255));
  }

  /**
   * Copies each pixel's alpha from alphaImage into colorImage in place, keeping colorImage's RGB;
   * colorImage must be mutable. The arrays are named the other way round: colorPixels holds
   * alphaImage's pixels and alphaPixels holds colorImage's. Pixels pair up by row-major index over
   * alphaImage's count, so both bitmaps need the same width and colorImage at least as many
   * pixels.
   */
  public static void applyAlpha(Bitmap alphaImage, Bitmap colorImage) {
    int cc = alphaImage.getWidth() * alphaImage.getHeight();
    int[] colorPixels = new int[cc];
    int[] alphaPixels = new int[colorImage.getWidth() * colorImage.getHeight()];
    alphaImage.getPixels(colorPixels, 0, alphaImage.getWidth(), 0, 0, alphaImage.getWidth(), alphaImage.getHeight());
    colorImage.getPixels(alphaPixels, 0, colorImage.getWidth(), 0, 0, colorImage.getWidth(), colorImage.getHeight());
    for (int i = 0; i < cc; i++) {
      alphaPixels[i] = Color.argb(Color.alpha(colorPixels[i]), Color.red(alphaPixels[i]), Color.green(alphaPixels[i]), Color.blue(alphaPixels[i]));
    }

    colorImage.setPixels(alphaPixels, 0, colorImage.getWidth(), 0, 0, colorImage.getWidth(), colorImage.getHeight());
  }

  /**
   * Draws in through matrix onto a new bitmap of the same size and config; anything mapped outside
   * 0..W, 0..H is lost and uncovered area stays transparent.
   */
  public static Bitmap applyMatrix(Bitmap in, Matrix matrix) {
    Bitmap out = Bitmap.createBitmap(in.getWidth(), in.getHeight(), in.getConfig());
    Canvas c = new Canvas(out);
    c.drawBitmap(in, matrix, new Paint());
    return out;
  }

  /**
   * Draws onto an existing out whose size the caller chooses (the rotate helpers pass a bitmap
   * with width and height swapped); previous content of out is not cleared.
   */
  public static void applyMatrix(Bitmap in, Bitmap out, Matrix matrix) {
    Canvas c = new Canvas(out);
    c.drawBitmap(in, matrix, new Paint());
  }

  /**
   * Truncated per-channel mean returned opaque: (10,0,0) and (15,0,0) give 12, not 13. With no
   * arguments, 0/0 is NaN, which the int cast turns into 0, so black is returned.
   */
  public static int averageColors(int... colors) {
    float ravg = 0;
    float gavg = 0;
    float bavg = 0;
    for (int c : colors) {
      ravg += Color.red(c);
      gavg += Color.green(c);
      bavg += Color.blue(c);
    }
    return Color.rgb((int) (ravg / colors.length), (int) (gavg / colors.length), (int) (bavg / colors.length));
  }

  /**
   * Per-channel truncated mean over r, g, b triples, returned as a three-element array; entries
   * that do not complete a triple are ignored.
   */
  public static int[] averageOfSplitComponentColors(int[] separateColorComponents) {
    int n = separateColorComponents.length / 3;
    float ravg = 0;
    float gavg = 0;
    float bavg = 0;
    for (int i = 0; i < n; i++) {
      ravg += separateColorComponents[3 * i];
      gavg += separateColorComponents[3 * i + 1];
      bavg += separateColorComponents[3 * i + 2];
    }
    int rvi = (int) (ravg / n);
    int gvi = (int) (gavg / n);
    int bvi = (int) (bavg / n);
    return new int[]{rvi, gvi, bvi};
  }

  /**
   * Same mean returned as an opaque colour.
   */
  public static int averageOfSplitComponentColorsAsInt(int[] separateColorComponents) {
    int n = separateColorComponents.length / 3;
    float ravg = 0;
    float gavg = 0;
    float bavg = 0;
    for (int i = 0; i < n; i++) {
      ravg += separateColorComponents[3 * i];
      gavg += separateColorComponents[3 * i + 1];
      bavg += separateColorComponents[3 * i + 2];
    }
    int rvi = (int) (ravg / n);
    int gvi = (int) (gavg / n);
    int bvi = (int) (bavg / n);
    return Color.rgb(rvi, gvi, bvi);
  }

  /**
   * Approximates a blur by repeatedly copying the current result into a second buffer and drawing
   * that copy back over it at alpha 127, shifted by an offset. The offset cycles right, down,
   * left, up and grows by one pixel every four iterations: 8 iterations use +1x, +1y, -1x, -1y,
   * +2x, +2y, -2x, -2y.
   */
  public static Bitmap blur(Bitmap original, int iterations) {
// consider a HorizontalBlur and VerticalBlur Class
// that implement common interface allowing both to be run simultaneously
// as threads
    Bitmap blurred = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
    Bitmap large_shifted = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas c_rg = new Canvas(blurred);
    Canvas c_largeshifted = new Canvas(large_shifted);
    Paint paint = new Paint();

    c_rg.drawBitmap(original, 0, 0, paint);
    for (int i = 0; i < iterations; i++) {
      paint.setAlpha(255);
      // Taking a snapshot first means the shifted draw reads the previous state instead of pixels
      // already being overwritten in blurred.
      c_largeshifted.drawBitmap(blurred, 0, 0, paint);
      paint.setAlpha(127);
      int sh = 0;
      int sv = 0;
      switch (i % 4) {
        case 0:
          sh = 1 + i / 4;
          break;
        case 1:
          sv = 1 + i / 4;
          break;
        case 2:
          sh = -(1 + i / 4);
          break;
        case 3:
          sv = -(1 + i / 4);
          break;
      }
      c_rg.drawBitmap(large_shifted, sh, sv, paint);
    }
    large_shifted.recycle();
    return blurred;
  }

  /**
   * Same scheme with offsets multiplied by step and overlay alpha 127*grow, truncated: step 0.5
   * gives shifts of 0.5, 0.5, -0.5, -0.5, 1.0 and so on, and grow 1 gives alpha 127.
   */
  public static Bitmap blur(Bitmap original, int iterations, float step, float grow) {
// consider a HorizontalBlur and VerticalBlur Class
// that implement common interface allowing both to be run simultaneously
// as threads
    Bitmap blurred = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
    Bitmap shifted = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(blurred);
    Canvas cs = new Canvas(shifted);
    Paint paint = new Paint();

    c.drawBitmap(original, 0, 0, paint);
    for (int i = 0; i < iterations; i++) {
      paint.setAlpha(255);
      cs.drawBitmap(blurred, 0, 0, paint);
      paint.setAlpha((int) ((127) * grow));
      float sh = 0;
      float sv = 0;
      switch (i % 4) {
        case 0:
          sh = (1 + i / 4) * step;
          break;
        case 1:
          sv = (1 + i / 4) * step;
          break;
        case 2:
          sh = -(1 + i / 4) * step;
          break;
        case 3:
          sv = -(1 + i / 4) * step;
          break;
      }
      c.drawBitmap(shifted, sh, sv, paint);
    }
    shifted.recycle();
    return blurred;
  }

  /**
   * Same shifted-overlay blur, but each overlay is a BitmapDrawable with MIRROR tiling on bounds
   * reaching 100 pixels past every edge, so a shift exposes mirrored image instead of transparency
   * and the borders keep their colour. It reads context for resources, so setContext must have
   * been called first.
   */
  public static Bitmap blur2(Bitmap original, int iterations, float step, float grow) {
// consider a HorizontalBlur and VerticalBlur Class
// that implement common interface allowing both to be run simultaneously
// as threads
    Bitmap blurred = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
    Bitmap shifted = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
    // The mirrored margin covers shifts of up to 100 pixels in each direction.
    Rect bounds = new Rect(-100, -100, original.getWidth() + 100, original.getHeight() + 100);
    Canvas c = new Canvas(blurred);
    Canvas cs = new Canvas(shifted);
    Paint paint = new Paint();

    c.drawBitmap(original, 0, 0, paint);
    for (int i = 0; i < iterations; i++) {
      paint.setAlpha(255);
      cs.drawBitmap(blurred, 0, 0, paint);

      BitmapDrawable bd = new BitmapDrawable(context.getResources(), shifted);
      bd.setTileModeXY(Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
      bd.setAlpha((int) ((127) * grow));
      bd.setBounds(bounds);

      paint.setAlpha((int) ((127) * grow));
      float sh = 0;
      float sv = 0;
      switch (i % 4) {
        case 0:
          sh = (1 + i / 4) * step;
          break;
        case 1:
          sv = (1 + i / 4) * step;
          break;
        case 2:
          sh = -(1 + i / 4) * step;
          break;
        case 3:
          sv = -(1 + i / 4) * step;
          break;
      }
      // save, translate and restore confine each shift to its own draw, so offsets do not add up
      // across iterations.
      c.save();
      c.translate(sh, sv);
      bd.draw(c);
      c.restore();
    }
    shifted.recycle();
    return blurred;
  }

  /**
   * Orders colours by a weighted sum of R, G and B. The default weights order by plain channel
   * sum, while 0.299, 0.587, 0.114 would order like getLuminance. Alpha is ignored, so colours
   * that differ only in alpha compare as equal.
   */
  public static class WeightedRGBComparator implements java.util.Comparator<Integer> {
    /**
     * Weights default to 1 and are replaced by the three-argument constructor.
     */
    float r = 1;
    float g = 1;
    float b = 1;

    public WeightedRGBComparator() {
    }

    public WeightedRGBComparator(float red, float green, float blue) {
      this.r = red;
      this.g = green;
      this.b = blue;
    }

    @Override
    public int compare(Integer i1, Integer i2) {
      float v1 = Color.red(i1) * r + Color.green(i1) * g + Color.blue(i1) * b;
      float v2 = Color.red(i2) * r + Color.green(i2) * g + Color.blue(i2) * b;
      return Float.compare(v1, v2);
    }
  }
}
