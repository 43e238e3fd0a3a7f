package com.bravotec.paplib.filter.progressive;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.ImageTransform;
import com.bravotec.paplib.filter.PropagateException;
import com.bravotec.paplib.filter.ScaledBitmap;
import com.bravotec.paplib.filter.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A filter drawn on by strokes. Its image is a mix of a base image and a revealed image by a mask
 * that the "strokes" paint: each stroke is a map with "xy" (a point x, y or a segment x0, y0, x1,
 * y1, both as fractions of the image's width, as the picture gives them), "radius" and "step" (fractions of the
 * width: the dab's radius and the spacing of the dabs along the segment), "hardness" (0..100: the
 * part of the radius painted fully, the rest fading out) and "value" (-100..100: towards the
 * revealed image, or back to the base when negative).
 * <p>
 * Evaluated plainly, all the strokes are painted from scratch. While an interaction runs
 * (EvalContext.interaction set), the strokes it queued since (takeArgs) are painted over the
 * previous step's state (EvalContext.progressiveState, else the filter's last state) into the
 * buffer not on screen, and the step's value is a ProgressiveState whose changedArgs "strokes" is
 * every stroke so far.
 */
public abstract class Progressive extends ImageTransform {

    protected ProgressiveState lastState;

    /**
     * The image where the mask is 0.
     */
    protected abstract Bitmap getBase(Bitmap source, float sx, HashMap<String, Value> args, EvalContext context) throws EvalException;

    /**
     * The image the strokes reveal, of the source's size.
     */
    protected abstract Bitmap getRevealed(Bitmap source, float sx, HashMap<String, Value> args, EvalContext context) throws EvalException;

    @Override
    public Bitmap eval(Task task, Bitmap source, float sx, float sy, HashMap<String, Value> args, String sha1, EvalContext context)
            throws EvalException {
        if (source == null) throw new EvalException();
        ProgressiveState state = newState(source, sx, args, context);
        paint(state, getStrokes(args));
        return state.result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Value eval(Task task, HashMap<String, Value> args, String sha1, EvalContext context) throws EvalException {
        if (context == null || context.interaction == null) return super.eval(task, args, sha1, context);

        Value sourceValue = args.get("source");
        if (sourceValue != null && sourceValue.isError()) throw new PropagateException(sourceValue);
        Object o = sourceValue == null ? null : sourceValue.getValue();
        Bitmap source = o instanceof ScaledBitmap ? ((ScaledBitmap) o).bitmap : (Bitmap) o;
        if (source == null) throw new EvalException();
        float sx = o instanceof ScaledBitmap ? (float) source.getWidth() / ((ScaledBitmap) o).width : 1f;

        ProgressiveState previous = context.progressiveState != null ? context.progressiveState : lastState;
        ProgressiveState state;
        if (previous == null || previous.result == null || previous.result.getWidth() != source.getWidth()
                || previous.result.getHeight() != source.getHeight()) {
            state = newState(source, sx, args, context);
            paint(state, getStrokes(args));
        } else {
            state = previous;
            // draw into the buffer that is not on screen
            Bitmap target = state.result == state.values.get("result1") ? (Bitmap) state.values.get("result2")
                    : (Bitmap) state.values.get("result1");
            new Canvas(target).drawBitmap(state.result, 0, 0, null);
            state.result = target;
        }
        // the strokes queued by the interaction since the previous step
        Object taken = context.interaction.takeArgs();
        paint(state, taken instanceof List ? (List<Object>) taken : new ArrayList<Object>());
        lastState = state;
        return Value.createWithSHA1(state, sha1);
    }

    protected ProgressiveState newState(Bitmap source, float sx, HashMap<String, Value> args, EvalContext context) throws EvalException {
        ProgressiveState state = new ProgressiveState();
        Bitmap base = getBase(source, sx, args, context);
        state.values.put("base", base);
        state.values.put("revealed", getRevealed(source, sx, args, context));
        state.values.put("mask", new float[base.getWidth() * base.getHeight()]);
        state.values.put("result1", base.copy(Bitmap.Config.ARGB_8888, true));
        state.values.put("result2", base.copy(Bitmap.Config.ARGB_8888, true));
        state.result = (Bitmap) state.values.get("result1");
        state.changedArgs.put("strokes", new ArrayList<Object>());
        return state;
    }

    @SuppressWarnings("unchecked")
    protected static List<Object> getStrokes(HashMap<String, Value> args) {
        Value v = args.get("strokes");
        return v != null && v.getValue() instanceof List ? (List<Object>) v.getValue() : new ArrayList<Object>();
    }

    /**
     * Paints the strokes into the state's mask and result, and adds them to its "strokes".
     */
    @SuppressWarnings("unchecked")
    protected void paint(ProgressiveState state, List<Object> strokes) {
        Bitmap result = state.result;
        Bitmap base = (Bitmap) state.values.get("base");
        Bitmap revealed = (Bitmap) state.values.get("revealed");
        float[] mask = (float[]) state.values.get("mask");
        int width = result.getWidth();

        for (Object o : strokes) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> stroke = (Map<String, Object>) o;
            List<Object> xy = (List<Object>) stroke.get("xy");
            float radius = number(stroke.get("radius"), 0.05f) * width;
            float step = Math.max(1f, number(stroke.get("step"), 0.05f / 3) * width);
            float hardness = Math.max(0f, Math.min(1f, number(stroke.get("hardness"), 50f) / 100f));
            float value = Math.max(-1f, Math.min(1f, number(stroke.get("value"), 100f) / 100f));
            if (xy == null || xy.size() < 2 || radius <= 0) continue;
            float x0 = number(xy.get(0), 0) * width;
            float y0 = number(xy.get(1), 0) * width;
            float x1 = xy.size() >= 4 ? number(xy.get(2), 0) * width : x0;
            float y1 = xy.size() >= 4 ? number(xy.get(3), 0) * width : y0;
            int dabs = 1 + (int) (Math.hypot(x1 - x0, y1 - y0) / step);
            for (int d = 0; d < dabs; d++) {
                float t = dabs == 1 ? 1f : (float) d / (dabs - 1);
                dab(result, base, revealed, mask, x0 + (x1 - x0) * t, y0 + (y1 - y0) * t, radius, hardness, value);
            }
        }
        ArrayList<Object> all = new ArrayList<Object>((List<Object>) state.changedArgs.get("strokes"));
        all.addAll(strokes);
        state.changedArgs.put("strokes", all);
    }

    protected static void dab(Bitmap result, Bitmap base, Bitmap revealed, float[] mask, float cx, float cy, float radius,
                              float hardness, float value) {
        int width = result.getWidth();
        int height = result.getHeight();
        int left = Math.max(0, (int) Math.floor(cx - radius));
        int right = Math.min(width - 1, (int) Math.ceil(cx + radius));
        int top = Math.max(0, (int) Math.floor(cy - radius));
        int bottom = Math.min(height - 1, (int) Math.ceil(cy + radius));
        if (right < left || bottom < top) return;
        int w = right - left + 1;
        int h = bottom - top + 1;
        int[] out = new int[w * h];
        int[] a = new int[w * h];
        int[] b = new int[w * h];
        result.getPixels(out, 0, w, left, top, w, h);
        base.getPixels(a, 0, w, left, top, w, h);
        revealed.getPixels(b, 0, w, left, top, w, h);
        float inner = hardness * radius;
        float target = value >= 0 ? 1f : 0f;
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                float dist = (float) Math.hypot(x + 0.5f - cx, y + 0.5f - cy);
                if (dist > radius) continue;
                float weight = dist <= inner ? 1f : 1f - (dist - inner) / (radius - inner);
                weight *= Math.abs(value);
                int m = y * width + x;
                mask[m] += (target - mask[m]) * weight;
                int i = (y - top) * w + (x - left);
                out[i] = mix(a[i], b[i], mask[m]);
            }
        }
        result.setPixels(out, 0, w, left, top, w, h);
    }

    protected static int mix(int c0, int c1, float k) {
        return Color.argb(
                Math.round(Color.alpha(c0) + (Color.alpha(c1) - Color.alpha(c0)) * k),
                Math.round(Color.red(c0) + (Color.red(c1) - Color.red(c0)) * k),
                Math.round(Color.green(c0) + (Color.green(c1) - Color.green(c0)) * k),
                Math.round(Color.blue(c0) + (Color.blue(c1) - Color.blue(c0)) * k));
    }

    protected static float number(Object o, float defaultValue) {
        return o instanceof Number ? ((Number) o).floatValue() : defaultValue;
    }
}
