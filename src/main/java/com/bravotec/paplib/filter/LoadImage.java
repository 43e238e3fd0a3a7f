package com.bravotec.paplib.filter;

import android.graphics.Bitmap;

import com.bravotec.paplib.engine.DataProvider;
import com.bravotec.paplib.engine.Task;
import com.bravotec.util.Bitmaps;
import com.bravotec.util.Dimensions;
import com.bravotec.util.TypedFunction0;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Brings an image into the graph: "uri" is a DataProvider key (see Model.setSource), decoded
 * through the context's DataProvider and capped to the context's maxBitmapSize pixels. With a
 * "frame" argument (a fraction of the video's frame range) the key is read as a video and that
 * frame is loaded. "meta_source_priority" only marks the main source for Model.
 */
public class LoadImage extends Filter implements ImageFilter {
    public static final String TAG = LoadImage.class.toString();

    @Override
    public String getName() {
        return "load_image";
    }

    @Override
    public Filter copy() {
        LoadImage copy = new LoadImage();
        copyChildren(copy);
        return copy;
    }

    @Override
    public Value eval(Task task, HashMap<String, Value> args, String sha1, EvalContext context) throws EvalException {
        String key = getString("uri", args, null);
        if (key == null || context == null || context.dataProvider == null) throw new EvalException();
        DataProvider dataProvider = context.dataProvider;

        Bitmap bitmap;
        Value frame = args.get("frame");
        if (frame != null && frame.getValue() instanceof Number) {
            bitmap = dataProvider.loadFrame(key, ((Number) frame.getValue()).floatValue());
        } else {
            TypedFunction0<InputStream> streamSource = dataProvider.getInputStreamGenerator(key);
            if (streamSource == null) throw new EvalException();
            bitmap = Bitmaps.loadBitmap(key, streamSource, 0, 0, context.maxBitmapSize, null);
        }
        if (bitmap == null) throw new EvalException();
        return Value.createWithSig(bitmap, getSignatureFromValues(args));
    }

    /**
     * The "uri" key when it is set as a constant, with any keys below.
     */
    @Override
    public HashSet<String> getDataKeys() {
        HashSet<String> result = super.getDataKeys();
        String key = getConstantValue(String.class, this, "uri", null);
        if (key != null) result.add(key);
        return result;
    }

    /**
     * A bitmap of the decoded size (capped as eval caps it), read from the image's bounds.
     */
    @Override
    public PreValue preEval(HashMap<String, PreValue> args, EvalContext context) {
        PreValue uri = args.get("uri");
        Object key = uri == null ? null : uri.getValue();
        if (key instanceof String && args.get("frame") == null && context != null && context.dataProvider != null) {
            TypedFunction0<InputStream> streamSource = context.dataProvider.getInputStreamGenerator((String) key);
            InputStream is = streamSource == null ? null : streamSource.eval();
            Dimensions d = is == null ? null : Bitmaps.getBitmapDimensions(is);
            if (is != null) try { is.close(); } catch (java.io.IOException e) { e.printStackTrace(); }
            if (d != null && d.width > 0 && d.height > 0) {
                d = Bitmaps.getDimensions(d.width, d.height, 0, 0, context.maxBitmapSize);
                return new PreValue(null, null, new com.bravotec.paplib.filter.type.Bitmap(d.width, d.height), 0);
            }
        }
        return new PreValue(null, null, com.bravotec.paplib.filter.type.Bitmap.INSTANCE, 0);
    }
}
