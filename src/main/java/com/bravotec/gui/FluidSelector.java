/*
 * Scrolls horizontally over a Model and reports what is selected. position is the content
 * coordinate under the view's horizontal centre, always clamped to the model's minimum and maximum
 * positions. A GestureDetector drives everything: scrolls call moveTo, flings and tap animations
 * run on an OverScroller that computeScroll advances frame by frame, and taps go to onTap. For a
 * scale the selection follows every position change and is reported with priority 1, with a final
 * priority-0 report on release or when a fling ends. For an object row, only a tap selects.
 * setModel must come before setSelection, which ignores calls without a model.
 */
package com.bravotec.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.bravotec.util.Equality;
import com.bravotec.util.TypedThunk1;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Horizontally scrolling selector. Its Model lays the content out along a line: an
 * ObjectSetModel shows a row of vignettes and selects the one tapped, a ScaleModel shows a ruler
 * whose value under the center mark is the selection.
 * Value changes go to the listeners with priority 1 while the user is still moving and 0 when the
 * gesture ends.
 */
public class FluidSelector extends View {
    private static final String TAG = FluidSelector.class.toString();

    /**
     * Time of the last value change made by the user on any selector; renderers use it to lower
     * their quality while the user is interacting.
     */
    public static volatile long timeOfLastValueChange = 0;
    /**
     * Up to two decimals, with trailing zeros dropped: 2.0 shows as "2" and 3.14159 as "3.14".
     */
    public static final DecimalFormat format = new DecimalFormat("0.##");

    /**
     * Receives taps, long presses and value changes. Every method does nothing by default.
     */
    public static abstract class Listener {
        public void onTap(Object o) {
        }

        public void onLongPress(Object o, MotionEvent e) {
        }

        public void onValueChange(Object value, int priority) {
        }
    }

    /**
     * Paints one object in a w by h cell; the canvas is translated to the cell's top left corner.
     */
    public interface ObjectPainter {
        public void paint(Object o, Canvas canvas, float w, float h);
    }

    /**
     * Lays out and draws the selector content along a line of getLength() pixels. The selector's
     * position is the content coordinate under its horizontal center.
     */
    public static abstract class Model {
        /**
         * Null until setModel attaches the model. The position bounds of ObjectSetModel treat a
         * missing selector as width 0.
         */
        protected FluidSelector selector;

        protected void attach(FluidSelector selector) {
            this.selector = selector;
        }

        public abstract float getLength();

        /**
         * The smallest and largest positions the selector can scroll to.
         */
        public abstract float getMinPosition();

        public abstract float getMaxPosition();

        /**
         * Position of value in the content, or NaN if the model does not hold it.
         */
        public abstract float getPositionOf(Object value);

        /**
         * True when the selection follows the position (a scale), false when it is chosen by tap.
         */
        public abstract boolean followsPosition();

        public abstract Object getValueAt(float position);

        /**
         * The object under view coordinate x, or null.
         */
        public abstract Object getObjectAt(float x, float position);

        public abstract void draw(Canvas canvas, float position, Object selection);
    }

    /**
     * A row of objects drawn by objectPainter (then by the decoration painters), each in a cell
     * of cellWidth by cellHeight.
     */
    public static class ObjectSetModel extends Model {
        public Object[] objects;
        public ObjectPainter objectPainter;
        protected ArrayList<ObjectPainter> decorationPainters = new ArrayList<ObjectPainter>();
        protected float cellWidth, cellHeight, gap;
        protected boolean upscaleSelection = true;
        protected TypedThunk1<Canvas> emptySetPainter;
        protected Paint paint = new Paint();

        public ObjectSetModel(Object[] objects, ObjectPainter objectPainter, float cellWidth, float cellHeight) {
            // A null array becomes an empty one, so lengths and loops never meet null.
            this.objects = objects == null ? new Object[0] : objects;
            this.objectPainter = objectPainter;
            this.cellWidth = cellWidth;
            this.cellHeight = cellHeight;
            // The gap is 10% of the cell width: cells 100 wide are laid out every 110.
            this.gap = cellWidth * 0.1f;
        }

        @Override
        protected void attach(FluidSelector selector) {
            super.attach(selector);
            // A NamedObjectPainter needs the view so that its background renders can trigger a
            // redraw.
            if (objectPainter instanceof NamedObjectPainter)
                ((NamedObjectPainter) objectPainter).view = selector;
        }

        public void setObjects(Object[] objects) {
            this.objects = objects == null ? new Object[0] : objects;
            // Only the content changes. The selector's selection and position are left as they
            // were.
            if (selector != null) selector.postInvalidate();
        }

        public void addDecorationPainter(ObjectPainter painter) {
            decorationPainters.add(painter);
        }

        public void setUpscaleSelection(boolean upscaleSelection) {
            this.upscaleSelection = upscaleSelection;
        }

        public void setEmptySetPainter(TypedThunk1<Canvas> emptySetPainter) {
            this.emptySetPainter = emptySetPainter;
        }

        /**
         * The value an object stands for; the object itself unless overridden.
         */
        public Object getValue(Object o) {
            return o;
        }

        protected float step() {
            return cellWidth + gap;
        }

        @Override
        public float getLength() {
            return objects.length * step();
        }

        @Override
        public float getMinPosition() {
            int w = selector == null ? 0 : selector.getWidth();
            // When the row is longer than the view, the first and last cells can reach the view's
            // edges. When it is shorter, min and max both equal half the length, so the row stays
            // centred. Example, view 1000 wide: 3 cells of step 110 give 165 and 165; 20 cells
            // give 500 and 1700.
            return Math.min(w / 2f, getLength() / 2f);
        }

        @Override
        public float getMaxPosition() {
            int w = selector == null ? 0 : selector.getWidth();
            return Math.max(getLength() - w / 2f, getLength() / 2f);
        }

        @Override
        public float getPositionOf(Object value) {
            for (int i = 0; i < objects.length; i++)
                if (objects[i] == value || Equality.equal(getValue(objects[i]), value))
                    return (i + 0.5f) * step();
            return Float.NaN;
        }

        @Override
        public boolean followsPosition() {
            return false;
        }

        @Override
        public Object getValueAt(float position) {
            // This is the cell whose step-wide slot contains the position, or null beyond either
            // end.
            int i = (int) Math.floor(position / step());
            return i >= 0 && i < objects.length ? objects[i] : null;
        }

        @Override
        public Object getObjectAt(float x, float position) {
            // The view x is turned into a content coordinate. Example: view 1000 wide, position
            // 500, x 120 gives content 120, cell 1 (step 110), offset 10. That lies within 5..105,
            // so objects[1] is returned.
            float content = x - selector.getWidth() / 2f + position;
            int i = (int) Math.floor(content / step());
            if (i < 0 || i >= objects.length) return null;
            // taps in the gap between two cells select nothing
            if (content - i * step() > cellWidth + gap / 2f || content - i * step() < gap / 2f) return null;
            return objects[i];
        }

        @Override
        public void draw(Canvas canvas, float position, Object selection) {
            if (objects.length == 0) {
                if (emptySetPainter != null) emptySetPainter.eval(canvas);
                return;
            }
            float w = canvas.getWidth(), h = canvas.getHeight();
            // x0 is the screen x of content coordinate 0. Only cells between first and last, which
            // may include one partly off-screen, are painted.
            float x0 = w / 2f - position;
            float y = (h - cellHeight) / 2f;
            int first = Math.max(0, (int) Math.floor(-x0 / step()));
            int last = Math.min(objects.length - 1, (int) Math.ceil((w - x0) / step()));
            for (int i = first; i <= last; i++) {
                Object o = objects[i];
                boolean selected = selection != null && (o == selection || Equality.equal(getValue(o), selection));
                // The gap/2 inset matches the hit test in getObjectAt.
                float x = x0 + i * step() + gap / 2f;
                canvas.save();
                canvas.translate(x, y);
                // The selected cell grows by 10% around its centre before any painter runs, so its
                // picture, decorations and outline all grow together.
                if (selected && upscaleSelection) canvas.scale(1.1f, 1.1f, cellWidth / 2f, cellHeight / 2f);
                if (objectPainter != null) objectPainter.paint(o, canvas, cellWidth, cellHeight);
                for (ObjectPainter decorationPainter : decorationPainters)
                    decorationPainter.paint(o, canvas, cellWidth, cellHeight);
                if (selected) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(Math.max(2f, cellWidth * 0.04f));
                    paint.setColor(0xffffffff);
                    canvas.drawRect(0, 0, cellWidth, cellHeight, paint);
                }
                canvas.restore();
            }
        }
    }

    /**
     * Draws each object with drawObject into a cached bitmap, its name below it and a pro badge
     * when requiresPro. drawObject may block (previews are computed elsewhere), so it runs on a
     * background thread and the cell shows a placeholder until the bitmap is ready.
     */
    public static abstract class NamedObjectPainter implements ObjectPainter {
        /**
         * Static, so every NamedObjectPainter in the process shares one background thread, and
         * renders run one after another.
         */
        protected static final ExecutorService renderer = Executors.newSingleThreadExecutor();
        protected final HashMap<Object, Bitmap> cache = new HashMap<Object, Bitmap>();
        protected final HashSet<Object> pending = new HashSet<Object>();
        /**
         * cache holds finished bitmaps, pending the objects queued or rendering, and stale the
         * pending ones whose results must be thrown away. All three are guarded by the cache's
         * lock.
         */
        protected final HashSet<Object> stale = new HashSet<Object>();
        protected View view;
        protected Paint paint = new Paint();

        public abstract void drawObject(Object o, Canvas canvas, float x, float y, float w, float h);

        public abstract String getName(Object o);

        public boolean requiresPro(Object o) {
            return false;
        }

        public void clearCache() {
            synchronized (cache) {
                cache.clear();
                // Renders already in flight are marked stale, so one started before the clear
                // cannot put an outdated bitmap back.
                stale.addAll(pending);
            }
            if (view != null) view.postInvalidate();
        }

        public void clearFromCache(Object o) {
            synchronized (cache) {
                cache.remove(o);
                if (pending.contains(o)) stale.add(o);
            }
            if (view != null) view.postInvalidate();
        }

        @Override
        public void paint(final Object o, Canvas canvas, final float w, final float h) {
            Bitmap bitmap;
            synchronized (cache) {
                bitmap = cache.get(o);
                // Each object gets at most one render in flight. Cells under 1 px are skipped,
                // because the bitmap needs both sides rounded to at least 1.
                if (bitmap == null && !pending.contains(o) && w >= 1 && h >= 1) {
                    pending.add(o);
                    renderer.execute(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap b = Bitmap.createBitmap(Math.round(w), Math.round(h), Bitmap.Config.ARGB_8888);
                            try {
                                drawObject(o, new Canvas(b), 0, 0, w, h);
                            } finally {
                                synchronized (cache) {
                                    pending.remove(o);
                                    if (!stale.remove(o)) cache.put(o, b);
                                }
                                // The redraw lets the next paint pick the bitmap up from the
                                // cache.
                                if (view != null) view.postInvalidate();
                            }
                        }
                    });
                }
            }
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            } else {
                // A translucent white rectangle marks the cell until its bitmap is ready.
                paint.setColor(0x40ffffff);
                canvas.drawRect(0, 0, w, h, paint);
            }
            String name = getName(o);
            if (name != null && name.length() > 0) {
                // The text is 14% of the cell height, and its dark band is 1.6 text heights tall.
                // For h = 100 the band runs from 77.6 to 100.
                float textSize = h * 0.14f;
                paint.setColor(0xa0000000);
                canvas.drawRect(0, h - 1.6f * textSize, w, h, paint);
                paint.setColor(0xffffffff);
                paint.setTextSize(textSize);
                AndroidUtils.drawCenteredText(canvas, name, new Rect(0, Math.round(h - 1.6f * textSize), Math.round(w), Math.round(h)), paint);
            }
            if (requiresPro(o)) {
                // The badge radius is 8% of the cell width, inset 1.5 radii from the top right.
                // For w = 100 the centre is (88,12) with radius 8.
                float r = w * 0.08f;
                paint.setColor(0xffffb300);
                canvas.drawCircle(w - 1.5f * r, 1.5f * r, r, paint);
            }
        }
    }

    /**
     * A ruler from min to max, length pixels long. The value under the center mark is the
     * selection. In int mode values are rounded to multiples of intModeMultiple; in log mode the
     * ruler gives more room to the low end of the range.
     */
    public static class ScaleModel extends Model {
        /**
         * min may be larger than max for a reversed ruler. clamp and the range checks use the
         * smaller and larger of the two.
         */
        protected float min, max, length;
        /**
         * 0 or less keeps the ruler linear.
         */
        protected float logModeExponent = 0f;
        /**
         * 0 turns rounding off.
         */
        protected int intModeMultiple = 0;
        protected float tickMultiplier = 1f;
        protected float[] tickSteps;
        protected String tickSuffix = "";
        /**
         * A period of 0 turns sticking off.
         */
        protected float stickyPeriod = 0, stickyStrength = 0;
        protected Paint paint = new Paint();

        public ScaleModel(float min, float max, float length) {
            this.min = min;
            this.max = max;
            this.length = length;
        }

        public void setLogModeExponent(float logModeExponent) {
            this.logModeExponent = logModeExponent;
        }

        public void setIntModeMultiple(int intModeMultiple) {
            this.intModeMultiple = intModeMultiple;
        }

        /**
         * Ticks are drawn every step (of value * multiplier, e.g. degrees for radians), the
         * smallest of steps that leaves room between ticks; labels get suffix.
         */
        public void setTicks(float multiplier, float[] steps, String suffix) {
            tickMultiplier = multiplier;
            tickSteps = steps;
            tickSuffix = suffix;
        }

        /**
         * Multiples of period attract the selection when within strength pixels of it.
         */
        public void setStickyValues(float period, float strength) {
            stickyPeriod = period;
            stickyStrength = strength;
        }

        public String getValueText(float value) {
            return format.format(value);
        }

        protected float tToValue(float t) {
            if (logModeExponent > 0) {
                double k = logModeExponent * Math.log(10);
                // t becomes (e^(kt) - 1) / (e^k - 1) with k = exponent * ln 10. With exponent 1,
                // e^k is 10, so the ruler's midpoint t = 0.5 maps to (3.162 - 1) / 9, about 0.24
                // of the range.
                t = (float) ((Math.exp(k * t) - 1) / (Math.exp(k) - 1));
            }
            float v = min + t * (max - min);
            // With multiple 5, 12.6 rounds to 15.
            if (intModeMultiple > 0) v = Math.round(v / intModeMultiple) * intModeMultiple;
            // Rounding can overshoot, so the result is clamped again: with max 14 and multiple 5,
            // 13 rounds to 15 and comes back as 14.
            return Math.max(Math.min(min, max), Math.min(Math.max(min, max), v));
        }

        protected float valueToT(float v) {
            // Inverse of tToValue: with exponent 1, the value at 24% of the range maps back to t =
            // ln(3.16) / ln 10, about 0.5. An empty range gives 0 rather than dividing by zero.
            float t = (max == min) ? 0 : (v - min) / (max - min);
            if (logModeExponent > 0) {
                double k = logModeExponent * Math.log(10);
                t = (float) (Math.log(1 + t * (Math.exp(k) - 1)) / k);
            }
            return Math.max(0, Math.min(1, t));
        }

        public float clamp(float v) {
            return Math.max(Math.min(min, max), Math.min(Math.max(min, max), v));
        }

        @Override
        public float getLength() {
            return length;
        }

        @Override
        public float getMinPosition() {
            return 0;
        }

        @Override
        public float getMaxPosition() {
            return length;
        }

        @Override
        public float getPositionOf(Object value) {
            if (!(value instanceof Number)) return Float.NaN;
            return valueToT(((Number) value).floatValue()) * length;
        }

        @Override
        public boolean followsPosition() {
            return true;
        }

        @Override
        public Object getValueAt(float position) {
            // A zero length is read as t = 0, the value at min.
            float v = tToValue(length == 0 ? 0 : position / length);
            if (stickyPeriod > 0) {
                // The nearest multiple of the period wins if its point on the ruler lies within
                // stickyStrength pixels. Linear 0..360 over 360 px, period 90, strength 20:
                // position 95 gives 90, but 115 gives 115.
                float sticky = clamp(Math.round(v / stickyPeriod) * stickyPeriod);
                if (Math.abs(valueToT(sticky) * length - position) < stickyStrength) return sticky;
            }
            // Autoboxed as a Float, which is the type the (Float) casts in draw and onTap expect.
            return v;
        }

        @Override
        public Object getObjectAt(float x, float position) {
            return getValueAt(position);
        }

        @Override
        public void draw(Canvas canvas, float position, Object selection) {
            float w = canvas.getWidth(), h = canvas.getHeight();
            float cx = w / 2f;
            paint.setAntiAlias(true);
            paint.setStrokeWidth(Math.max(1f, h * 0.015f));
            paint.setColor(0xffffffff);
            // Without usable tick steps, the ruler shows 20 equal intervals.
            float step = (max - min) / 20f;
            if (tickSteps != null && tickSteps.length > 0 && logModeExponent <= 0) {
                // pxPerUnit counts pixels per displayed unit. The first step, in array order,
                // whose spacing reaches 10% of the view height is used, else the last one.
                // Example: 0..π radians over 1000 px, multiplier 57.2958, steps {1,5,15,45}, h
                // 100: 1° spans 5.6 px and 5° spans 27.8, so ticks fall every 5°.
                float pxPerUnit = length / Math.abs(max - min) / tickMultiplier;
                step = tickSteps[tickSteps.length - 1] / tickMultiplier;
                for (float candidate : tickSteps)
                    if (candidate * pxPerUnit >= h * 0.1f) {
                        step = candidate / tickMultiplier;
                        break;
                    }
            }
            // ticks every step, longer and labelled every 5 steps
            paint.setTextSize(h * 0.12f);
            // The small epsilon keeps a tick on the range's end despite float error: 10 / 0.5
            // gives 20, so 21 ticks. The count is capped at 2000.
            int n = step == 0 ? 0 : Math.min(2000, (int) Math.floor(Math.abs(max - min) / Math.abs(step) + 1e-3));
            for (int i = 0; i <= n; i++) {
                float v = Math.min(min, max) + i * Math.abs(step);
                // Ticks are placed through valueToT, so in log mode they crowd toward the high
                // end. Ticks outside the view are skipped.
                float x = cx - position + valueToT(v) * length;
                if (x < 0 || x > w) continue;
                // Major ticks are 30% of the view height and minor ones 15%. Labels appear only
                // when setTicks was used.
                float th = (i % 5 == 0) ? h * 0.3f : h * 0.15f;
                canvas.drawLine(x, h - th, x, h, paint);
                if (tickSteps != null && i % 5 == 0)
                    AndroidUtils.drawCenteredText(canvas, format.format(v * tickMultiplier) + tickSuffix, x, h * 0.55f, paint);
            }
            // center mark and current value
            paint.setColor(0xffffb300);
            paint.setStrokeWidth(Math.max(2f, h * 0.03f));
            canvas.drawLine(cx, h * 0.45f, cx, h, paint);
            // The selection is shown if it is a Number; otherwise the value under the centre mark.
            float value = selection instanceof Number ? ((Number) selection).floatValue() : (Float) getValueAt(position);
            paint.setColor(0xffffffff);
            paint.setTextSize(h * 0.22f);
            // getValueText can be overridden to format the value differently.
            AndroidUtils.drawCenteredText(canvas, getValueText(value), cx, h * 0.25f, paint);
        }
    }

    protected Model model;
    protected float position = 0;
    /**
     * For an ObjectSetModel this holds the chosen object, which getSelection maps to its value.
     * For a ScaleModel it holds the Float value.
     */
    protected Object selection = null;
    protected ArrayList<Listener> listeners = new ArrayList<Listener>();
    /**
     * When true, a tapped cell is scrolled to the centre.
     */
    protected boolean moveToTap = true;
    protected boolean resetOnTap = false;
    protected float resetValue = 0;
    /**
     * 0 means no plus and minus buttons.
     */
    protected float plusMinusStep = 0;
    /**
     * True while a scroll or an interrupted fling is in progress. The release then sends the final
     * priority-0 report.
     */
    protected boolean dragging = false;
    protected GestureDetector gestureDetector;
    protected OverScroller scroller;
    protected Paint paint = new Paint();

    public FluidSelector(Context context) {
        super(context);
        init(context);
    }

    public FluidSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FluidSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A down that stops a running fling counts as a drag, so lifting the finger still
                // sends the final report. The stopped scroller no longer reaches computeScroll's
                // own report.
                if (!scroller.isFinished()) dragging = true;
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                dragging = true;
                // distanceX is the previous x minus the current one, so a finger moving left
                // raises the position and the content follows the finger.
                moveTo(position + distanceX, 1);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (model == null) return false;
                // The velocity is negated to match position's direction. The fling is bounded by
                // the model's limits, rounded to whole pixels, and computeScroll plays it out.
                scroller.fling(Math.round(position), 0, Math.round(-velocityX), 0,
                        Math.round(model.getMinPosition()), Math.round(model.getMaxPosition()), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (model == null) return;
                // Listeners get the object under the finger and the raw event. A press on empty
                // space reports nothing.
                Object o = model.getObjectAt(e.getX(), position);
                if (o != null)
                    for (Listener l : listeners.toArray(new Listener[0])) l.onLongPress(o, e);
            }
        });
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
        // model must not be null. Position and selection are kept as they were; call setSelection
        // afterwards to place the view.
        model.attach(this);
        postInvalidate();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setMoveToTap(boolean moveToTap) {
        this.moveToTap = moveToTap;
    }

    /**
     * A tap on a scale sets it back to value.
     */
    public void setResetOnTap(float value) {
        resetOnTap = true;
        resetValue = value;
    }

    /**
     * Shows a minus button at the left and a plus button at the right of a scale; each tap moves
     * the value by step.
     */
    public void addPlusMinusFloatButtons(float step) {
        plusMinusStep = step;
        postInvalidate();
    }

    public Object getSelection() {
        // A row selection is translated from the stored object to its value.
        if (selection != null && model instanceof ObjectSetModel)
            return ((ObjectSetModel) model).getValue(selection);
        return selection;
    }

    /**
     * Selects value (and scrolls to it) without notifying anybody.
     */
    public void setSelection(Object value) {
        if (model == null) return;
        if (model instanceof ObjectSetModel) {
            Object found = null;
            for (Object o : ((ObjectSetModel) model).objects)
                if (o == value || Equality.equal(((ObjectSetModel) model).getValue(o), value)) {
                    found = o;
                    break;
                }
            selection = found;
        } else {
            // Models other than ObjectSetModel are treated as a ScaleModel: numbers are clamped to
            // its range, and anything else is stored as given.
            selection = value instanceof Number ? ((ScaleModel) model).clamp(((Number) value).floatValue()) : value;
        }
        // The view jumps straight to the selection, with no animation, clamped. A NaN position
        // leaves it where it was.
        float p = selection == null ? Float.NaN : model.getPositionOf(getSelection());
        if (!Float.isNaN(p)) position = clampPosition(p);
        postInvalidate();
    }

    /**
     * Selects value and notifies the listeners (priority 0) even if it was already selected.
     */
    public void setSelectionWithForcedNotification(Object value) {
        setSelection(value);
        // Nothing is reported when the value matched nothing.
        if (selection != null) fireValueChange(0);
    }

    protected float clampPosition(float p) {
        return Math.max(model.getMinPosition(), Math.min(model.getMaxPosition(), p));
    }

    protected float plusMinusSize() {
        return getHeight() * 0.6f;
    }

    protected void onTap(float x) {
        if (model == null) return;
        if (model.followsPosition()) {
            // The buttons are strips 0.6 × height wide at each end: with height 100 and width 600,
            // x < 60 steps down and x > 540 steps up. The value is clamped, the view jumps to it,
            // and it is reported once.
            if (plusMinusStep != 0 && (x < plusMinusSize() || x > getWidth() - plusMinusSize())) {
                float v = selection instanceof Number ? ((Number) selection).floatValue() : (Float) model.getValueAt(position);
                v += x < plusMinusSize() ? -plusMinusStep : plusMinusStep;
                setSelection(((ScaleModel) model).clamp(v));
                fireValueChange(0);
            } else if (resetOnTap) {
                setSelection(resetValue);
                fireValueChange(0);
            }
            // On a scale, every tap is passed to the listeners, even one that changed nothing.
            for (Listener l : listeners.toArray(new Listener[0])) l.onTap(selection);
            return;
        }
        // On an object row, a tap between or beyond the cells is ignored.
        Object o = model.getObjectAt(x, position);
        if (o == null) return;
        selection = o;
        if (moveToTap) {
            float p = model.getPositionOf(((ObjectSetModel) model).getValue(o));
            // A 300 ms animated scroll brings the tapped cell's centre under the mark. Its value
            // is reported at once, because the animation's moveTo calls change nothing on a row.
            scroller.startScroll(Math.round(position), 0, Math.round(clampPosition(p) - position), 0, 300);
            postInvalidateOnAnimation();
        }
        invalidate();
        for (Listener l : listeners.toArray(new Listener[0])) l.onTap(o);
        fireValueChange(0);
    }

    protected void moveTo(float p, int priority) {
        if (model == null) return;
        position = clampPosition(p);
        if (model.followsPosition()) {
            Object v = model.getValueAt(position);
            // Reports happen only when the value really changes. In int or sticky mode, moving
            // within one value stays silent.
            if (!Equality.equal(v, selection)) {
                selection = v;
                fireValueChange(priority);
            }
        }
        invalidate();
    }

    protected void fireValueChange(int priority) {
        // The shared timestamp is refreshed on every report, whatever its priority.
        timeOfLastValueChange = System.currentTimeMillis();
        Object value = getSelection();
        for (Listener l : listeners.toArray(new Listener[0])) l.onValueChange(value, priority);
    }

    @Override
    public void computeScroll() {
        // Each animation frame moves with priority 1. After the last frame, a scale sends the
        // final priority-0 report; otherwise the next frame is requested.
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrX(), 1);
            if (scroller.isFinished()) {
                if (model != null && model.followsPosition()) fireValueChange(0);
            } else
                postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The detector has already handled the up, so a fling may just have started. In that case
        // the scroller is still running and computeScroll sends the final report when it ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
            dragging = false;
            if (model != null && model.followsPosition() && scroller.isFinished()) fireValueChange(0);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (model == null) return;
        // An object row's limits depend on the view width, so the position is set again from the
        // selection, or kept as it was, and clamped.
        float p = selection == null ? Float.NaN : model.getPositionOf(getSelection());
        position = clampPosition(Float.isNaN(p) ? position : p);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The translucent black background is drawn even without a model.
        canvas.drawColor(0x80000000);
        if (model == null) return;
        model.draw(canvas, position, selection);
        if (plusMinusStep != 0 && model.followsPosition()) {
            // Each button is a dark disc of radius 0.35 × s, centred s/2 from its edge. The minus
            // shows one horizontal bar, and the plus adds a vertical bar to its own.
            float s = plusMinusSize(), h = getHeight(), r = s * 0.35f;
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xc0000000);
            canvas.drawCircle(s / 2, h / 2, r, paint);
            canvas.drawCircle(getWidth() - s / 2, h / 2, r, paint);
            paint.setColor(0xffffffff);
            paint.setStrokeWidth(Math.max(2f, r * 0.15f));
            canvas.drawLine(s / 2 - r / 2, h / 2, s / 2 + r / 2, h / 2, paint);
            canvas.drawLine(getWidth() - s / 2 - r / 2, h / 2, getWidth() - s / 2 + r / 2, h / 2, paint);
            canvas.drawLine(getWidth() - s / 2, h / 2 - r / 2, getWidth() - s / 2, h / 2 + r / 2, paint);
        }
    }
}
