/*
 * Builds one FluidSelector from either a float definition or a vignette definition, whichever
 * factory was used. The setters only store options; create reads them once, builds a ScaleModel or
 * an ObjectSetModel, and attaches a listener that sends every value change to the definition's
 * modifyModel on the activity's model. So the order is factory, setters, create, then hide and
 * build. Setters called after create do not change the selector already made. updateModel later
 * rereads the vignette objects into the existing model.
 */
package com.bravotec.paplib.ui.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.bravotec.gui.AndroidUtils;
import com.bravotec.gui.FluidSelector;
import com.bravotec.gui.SelectableColor;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.ui.Parameters;
import com.bravotec.paplib.ui.PapActivity;
import com.bravotec.util.TypedThunk1;

import java.util.ArrayList;

/**
 * Builds the FluidSelector of a float value, of a set of vignettes or of a set of colors, and
 * forwards its value changes to the selector definition's modifyModel.
 * Usage: SelectorBuilder.newFloatBuilder(floatSelector).create(activity).hide().build().
 */
public class SelectorBuilder {
    /**
     * Tick steps (in degrees) of angle selectors, the smallest that fits is used.
     */
    public static final float[] ANGLE_TICK_STEPS_IN_DEGREES = {1, 5, 15, 45, 90};

    /**
     * A vignette: the value it stands for, its name, its image, whether it is featured and
     * whether it requires the pro version.
     */
    public static class Item {
        /**
         * This, not the Item itself, is what the ObjectSetModel's getValue hands on, so
         * modifyModel receives the value.
         */
        public Object value;
        public String name;
        public Bitmap bitmap;
        public boolean featured;
        public boolean requiresPro;

        /**
         * A plain vignette, neither featured nor restricted to the pro version.
         */
        public Item(Object value, String name, Bitmap bitmap) {
            this(value, name, bitmap, false, false);
        }

        public Item(Object value, String name, Bitmap bitmap, boolean featured) {
            this(value, name, bitmap, featured, false);
        }

        public Item(Object value, String name, Bitmap bitmap, boolean featured, boolean requiresPro) {
            this.value = value;
            this.name = name;
            this.bitmap = bitmap;
            this.featured = featured;
            this.requiresPro = requiresPro;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * A set of objects read through getValueCount/get each time the model is updated, drawn by
     * draw (which may block until a preview is ready).
     */
    public interface DynamicVignetteSelector {
        public void draw(Object o, Canvas canvas, float x, float y, float w, float h);

        public String getName(Object o);

        /**
         * o is the value after unwrapping: Item.value for an Item, or the object itself otherwise;
         * priority comes unchanged from the FluidSelector listener.
         */
        public void modifyModel(Model model, Object o, int priority);

        public void modifyParameters(Parameters parameters, Object o);

        /**
         * Read by readObjects through get for indices 0 to count minus 1, once in create and again
         * on every updateModel.
         */
        public int getValueCount();

        public Object get(int index);

        public boolean requiresPro(Object o);

        public String getMessageType();
    }

    /**
     * A fixed list of Items (or plain values); modifyModel gets the item's value.
     */
    public static abstract class SimpleVignetteSelector implements DynamicVignetteSelector {
        /**
         * May hold Items or plain values; draw paints only Items that have a bitmap, and getName
         * falls back to String.valueOf for the rest.
         */
        protected ArrayList<?> items;
        protected Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        public SimpleVignetteSelector(ArrayList<?> items) {
            this.items = items;
        }

        @Override
        public void draw(Object o, Canvas canvas, float x, float y, float w, float h) {
            // Anything other than an Item with a bitmap leaves its cell empty.
            if (!(o instanceof Item) || ((Item) o).bitmap == null) return;
            Bitmap bm = ((Item) o).bitmap;
            // cover the cell, centered
            float s = Math.max(w / bm.getWidth(), h / bm.getHeight());
            // The larger ratio makes the bitmap cover the whole cell, and clipRect trims the
            // overflow. For an 80 by 80 cell and a 160 by 100 bitmap, s is max(0.5, 0.8) = 0.8, so
            // it is drawn 128 by 80, centered, with 24 pixels clipped on each side.
            float hw = bm.getWidth() * s / 2, hh = bm.getHeight() * s / 2;
            canvas.save();
            canvas.clipRect(x, y, x + w, y + h);
            canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()),
                    new RectF(x + w / 2 - hw, y + h / 2 - hh, x + w / 2 + hw, y + h / 2 + hh), paint);
            canvas.restore();
            if (((Item) o).featured) {
                paint.setColor(0xffffb300);
                // Featured items get an amber strip along the bottom 5% of the cell, 4 pixels for
                // an 80 pixel cell.
                canvas.drawRect(x, y + h - h * 0.05f, x + w, y + h, paint);
            }
        }

        @Override
        public String getName(Object o) {
            return o instanceof Item ? ((Item) o).name : String.valueOf(o);
        }

        @Override
        public int getValueCount() {
            return items.size();
        }

        @Override
        public Object get(int index) {
            return items.get(index);
        }

        @Override
        public boolean requiresPro(Object o) {
            // Only Items can require pro; plain values never do.
            return o instanceof Item && ((Item) o).requiresPro;
        }

        @Override
        public String getMessageType() {
            return "ALL";
        }
    }

    /**
     * A fixed list of colors (Integer or SelectableColor) shown as swatches.
     */
    public static abstract class SimpleColorSelector extends SimpleVignetteSelector {
        public SimpleColorSelector(ArrayList<?> colors) {
            super(colors);
        }

        @Override
        public void draw(Object o, Canvas canvas, float x, float y, float w, float h) {
            // SelectableColor and Integer both give a color; any other object draws nothing.
            Integer color = o instanceof SelectableColor ? ((SelectableColor) o).color : o instanceof Integer ? (Integer) o : null;
            if (color == null) return;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawRect(x, y, x + w, y + h, paint);
        }

        @Override
        public String getName(Object o) {
            return null;
        }
    }

    /**
     * A float from min to max on a ruler scale dp long.
     */
    public static abstract class FloatSelector {
        /**
         * scale is the ruler length in dp, turned into pixels in create; min and max bound the
         * value.
         */
        protected float scale, min, max;
        protected String messageType, name;
        /**
         * Ticks are passed to the scale only once tickSteps is set, so by default the ruler gets
         * no tick settings from here.
         */
        protected float tickMultiplier = 1f;
        protected float[] tickSteps;
        protected String tickSuffix = "";
        /**
         * A period of 0 leaves sticky values off, since create passes them only when the period is
         * positive; the strength is in dp and converted in create.
         */
        protected float stickyPeriod = 0, stickyStrength = 0;

        public FloatSelector(float scale, float min, float max, String messageType, String name) {
            this.scale = scale;
            this.min = min;
            this.max = max;
            this.messageType = messageType;
            this.name = name;
        }

        public abstract void modifyModel(Model model, float x, int priority);

        public abstract void modifyParameters(Parameters parameters, float x);

        public String getValueText(float value) {
            return FluidSelector.format.format(value);
        }

        public void setTicks(float multiplier, float[] steps, String suffix) {
            tickMultiplier = multiplier;
            tickSteps = steps;
            tickSuffix = suffix;
        }

        /**
         * Multiples of period attract the value within strength dp.
         */
        public void setStickyValues(float period, float strength) {
            stickyPeriod = period;
            stickyStrength = strength;
        }
    }

    protected FloatSelector floatSelector;
    protected DynamicVignetteSelector vignetteSelector;
    /**
     * In dp, converted to pixels in create; the color builder sets 48 instead.
     */
    protected float width = 80, height = 80;
    protected TypedThunk1<Canvas> emptySetPainter;
    protected boolean upscaleSelection = true;
    protected boolean moveToTap = true;
    protected PapActivity activity;
    protected FluidSelector selector;

    /**
     * Each factory sets exactly one of floatSelector and vignetteSelector; create takes the float
     * path whenever floatSelector is set.
     */
    public static SelectorBuilder newFloatBuilder(FloatSelector floatSelector) {
        SelectorBuilder builder = new SelectorBuilder();
        builder.floatSelector = floatSelector;
        return builder;
    }

    public static SelectorBuilder newVignetteBuilder(DynamicVignetteSelector vignetteSelector) {
        SelectorBuilder builder = new SelectorBuilder();
        builder.vignetteSelector = vignetteSelector;
        return builder;
    }

    public static SelectorBuilder newColorBuilder(SimpleColorSelector colorSelector) {
        SelectorBuilder builder = newVignetteBuilder(colorSelector);
        builder.width = 48;
        builder.height = 48;
        return builder;
    }

    /**
     * Size of a vignette, in dp.
     */
    public SelectorBuilder setDimensions(float width, float height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public SelectorBuilder setEmptySetPainter(TypedThunk1<Canvas> emptySetPainter) {
        this.emptySetPainter = emptySetPainter;
        return this;
    }

    public SelectorBuilder setUpscaleSelection(boolean upscaleSelection) {
        this.upscaleSelection = upscaleSelection;
        return this;
    }

    public SelectorBuilder setMoveToTap(boolean moveToTap) {
        this.moveToTap = moveToTap;
        return this;
    }

    /**
     * Must run before hide, build and updateModel, which all use the selector made here.
     */
    public SelectorBuilder create(PapActivity activity) {
        this.activity = activity;
        selector = new FluidSelector(activity);
        selector.setMoveToTap(moveToTap);
        if (floatSelector != null) {
            final FloatSelector fs = floatSelector;
            // The ScaleModel spans fs.min to fs.max over fs.scale dp converted to pixels, and its
            // labels come from the definition's getValueText.
            FluidSelector.ScaleModel model = new FluidSelector.ScaleModel(fs.min, fs.max, AndroidUtils.dpToPixels(activity, fs.scale)) {
                @Override
                public String getValueText(float value) {
                    return fs.getValueText(value);
                }
            };
            if (fs.tickSteps != null) model.setTicks(fs.tickMultiplier, fs.tickSteps, fs.tickSuffix);
            // Only the strength is converted from dp; the period stays in value units.
            if (fs.stickyPeriod > 0) model.setStickyValues(fs.stickyPeriod, AndroidUtils.dpToPixels(activity, fs.stickyStrength));
            selector.setModel(model);
        } else {
            final DynamicVignetteSelector vs = vignetteSelector;
            FluidSelector.NamedObjectPainter painter = new FluidSelector.NamedObjectPainter() {
                @Override
                public void drawObject(Object o, Canvas canvas, float x, float y, float w, float h) {
                    vs.draw(o, canvas, x, y, w, h);
                }

                @Override
                public String getName(Object o) {
                    return vs.getName(o);
                }

                @Override
                public boolean requiresPro(Object o) {
                    return vs.requiresPro(o);
                }
            };
            // The objects are a snapshot taken now; later changes to the definition show only
            // after updateModel.
            FluidSelector.ObjectSetModel model = new FluidSelector.ObjectSetModel(readObjects(), painter,
                    AndroidUtils.dpToPixels(activity, width), AndroidUtils.dpToPixels(activity, height)) {
                @Override
                public Object getValue(Object o) {
                    // An Item hands on its value; any other object is passed through as it is.
                    return o instanceof Item ? ((Item) o).value : o;
                }
            };
            model.setUpscaleSelection(upscaleSelection);
            model.setEmptySetPainter(emptySetPainter);
            selector.setModel(model);
        }
        selector.addListener(new FluidSelector.Listener() {
            @Override
            public void onValueChange(Object value, int priority) {
                // The model is fetched from the activity on every change, so the model current at
                // that moment is used rather than one captured at create.
                Model model = SelectorBuilder.this.activity.getModel();
                if (floatSelector != null) {
                    // Values from the scale that are not a Number are dropped.
                    if (value instanceof Number)
                        floatSelector.modifyModel(model, ((Number) value).floatValue(), priority);
                } else {
                    vignetteSelector.modifyModel(model, value, priority);
                }
            }
        });
        return this;
    }

    public SelectorBuilder hide() {
        selector.setVisibility(View.GONE);
        return this;
    }

    public FluidSelector build() {
        return selector;
    }

    /**
     * Reads the objects of the vignette selector again (e.g. after bookmarks changed).
     */
    public void updateModel() {
        // Does nothing for float builders or before create.
        if (vignetteSelector == null || selector == null) return;
        // The objects are read on the calling thread; only the model update is posted to the UI
        // thread.
        final Object[] objects = readObjects();
        ((Activity) selector.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FluidSelector.ObjectSetModel model = (FluidSelector.ObjectSetModel) selector.getModel();
                // The current selection is saved before setObjects and set again after it, so
                // replacing the list keeps the user's choice.
                Object selection = selector.getSelection();
                model.setObjects(objects);
                selector.setSelection(selection);
            }
        });
    }

    /**
     * The array length is the count at call time, and get is called for each index in order.
     */
    protected Object[] readObjects() {
        Object[] objects = new Object[vignetteSelector.getValueCount()];
        for (int i = 0; i < objects.length; i++) objects[i] = vignetteSelector.get(i);
        return objects;
    }
}
