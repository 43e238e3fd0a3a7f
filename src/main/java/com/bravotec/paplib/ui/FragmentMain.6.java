package com.bravotec.paplib.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravotec.gui.AndroidUtils;
import com.bravotec.gui.FluidSelector;
import com.bravotec.gui.Layouts;
import com.bravotec.gui.ToggleAction;
import com.bravotec.gui.ToolbarToggleButton;
import com.bravotec.gui.ToolbarToggleColorButton;
import com.bravotec.paplib.R;
import com.bravotec.paplib.filter.Argument;
import com.bravotec.paplib.filter.Bookmarks;
import com.bravotec.paplib.filter.Constant;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.FilterRef;
import com.bravotec.paplib.filter.NamedFilter;
import com.bravotec.paplib.filter.ScaledBitmap;
import com.bravotec.paplib.model.Message;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.model.Parameters;
import com.bravotec.paplib.ui.util.SelectorBuilder;
import com.bravotec.util.Function1;
import com.bravotec.util.Log;
import com.bravotec.util.Pair;
import com.bravotec.util.Triplet;
import com.bravotec.util.TypedFunction0;
import com.bravotec.util.TypedThunk1;
import com.bravotec.util.TypedThunk2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;

/**
 * Base fragment supplying the selector factories. Everything built here is laid out in layer2, and
 * bookmark observers are registered on model.
 */
@SuppressLint("NewApi")
public abstract class FragmentMain
        extends Fragment
{
    private static final String TAG = FragmentMain.class.toString();

    // Extra arguments passed along with changes, by selector priority
    public static final HashMap<String, Object> SELECTOR_PRIORITY_0 = new HashMap<String, Object>();
    public static final HashMap<String, Object> SELECTOR_PRIORITY_1 = new HashMap<String, Object>();

    protected PapActivity activity;

    public class Toolbar extends com.bravotec.gui.Toolbar {
        public Toolbar(Context context)
        {
            super(context);
        }

        /**
         * The pro button opens the purchase screen.
         */
        @Override
        public void onPro() {
            activity.showPurchase();
        }
    }

    // ----------------------------------------------------------------
    // Selector support
    protected Pair<ToolbarToggleButton, FluidSelector> makeFloatSelector(Toolbar tools, float w, float min, float max,
                                                                         final String caption, final Filter filter, final String argName, final int img,
                                                                         final Function1 transform) {
        // The selector is built hidden; its toggle button shows it.
        final FluidSelector selector = SelectorBuilder.newFloatBuilder(new SelectorBuilder.FloatSelector(w, min, max, "ALL", caption) {
            @Override
            public void modifyModel(Model model, float f, int priority) {
                // Selector priority 0 maps to SELECTOR_PRIORITY_0 and every other priority to
                // SELECTOR_PRIORITY_1. These are passed along as the change's extra arguments.
                filter.setArgAsync(argName, new Constant(transform.eval(f)), priority == 0 ? SELECTOR_PRIORITY_0 : SELECTOR_PRIORITY_1);
            }

            @Override
            public void modifyParameters(Parameters parameters, float f) {
            }
        }).create(activity).hide().build();
        // Tap-to-reset is only offered when the range spans zero, so 0 is a reachable value.
        if (min<0 && max>0) selector.setResetOnTap(0);
        // Add below 2nd toolbar
        Layouts.bottom(layer2, selector, (int) getResources().getDimension(R.dimen.selector_height));
        // The toggle is added to the toolbar but kept GONE until made visible.
        final ToolbarToggleButton toggle = tools.newToggleSelector(img, selector);
        toggle.setLabel(caption.toUpperCase());
        tools.add(toggle);
        toggle.setVisibility(View.GONE);
        // Keeps the selector in step with the argument when it changes elsewhere.
        subscribeSelectorToFilter(filter, argName, selector);
        return new Pair<ToolbarToggleButton, FluidSelector>(toggle, selector);
    }
    protected Pair<ToolbarToggleButton, FluidSelector> makeItemSelector(Toolbar tools, ArrayList<com.bravotec.paplib.ui.util.SelectorBuilder.Item> items,
                                                                        final String caption, final Filter filter, final String argName, final int img) {
        final FluidSelector selector = SelectorBuilder.newVignetteBuilder(new SelectorBuilder.SimpleVignetteSelector(items) {
            @Override
            public void modifyModel(Model model, Object o, int priority) {
                // A null item leaves the argument unchanged.
                if (o!=null) filter.setArgAsync(argName, new Constant(o), priority == 0 ? SELECTOR_PRIORITY_0 : SELECTOR_PRIORITY_1);
            }

            @Override
            public void modifyParameters(Parameters parameters, Object o) {
            }
        }).create(activity).hide().build();
        // Add below 2nd toolbar
        Layouts.bottom(layer2, selector, (int)getResources().getDimension(R.dimen.selector_height));
        final ToolbarToggleButton toggle = tools.newToggleSelector(img, selector);
        toggle.setLabel(caption.toUpperCase());
        tools.add(toggle);
        toggle.setVisibility(View.GONE);
        subscribeSelectorToFilter(filter, argName, selector);
        return new Pair<ToolbarToggleButton, FluidSelector>(toggle, selector);
    }
    protected Pair<ToolbarToggleButton, FluidSelector> makeItemSelector(Toolbar tools, ArrayList<com.bravotec.paplib.ui.util.SelectorBuilder.Item> items,
                                                                        final String caption, final Argument[] slots, final int img) {
        final FluidSelector selector = SelectorBuilder.newVignetteBuilder(new SelectorBuilder.SimpleVignetteSelector(items) {
            // A set, so a filter referenced by several slots fires a single change.
            HashSet<Filter> filtersToFire = new HashSet<Filter>();

            {
                for (Argument slot : slots) {
                    filtersToFire.add(slot.filter);
                }
            }

            @Override
            public void modifyModel(Model model, Object o, int priority) {
                try {
                    ArrayList<Object> values = (ArrayList<Object>) o;
                    int whichValue = 0;
                    // Set each argument silently, then fire one change per filter
                    for (Argument slot : slots) {
                        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>> setting arg "+slot.argName);
                        slot.filter.setArg(slot.argName, new Constant(values.get(whichValue++)), "SILENT");
                    }
                    for (Filter f : filtersToFire) {
                        // A FilterRef fires the change on the filter it refers to.
                        if (f instanceof FilterRef)
                            ((FilterRef) f).fireChangeOnRefAsync(priority == 0 ? SELECTOR_PRIORITY_0 : SELECTOR_PRIORITY_1);
                        else
                            f.fireChangeAsync(priority == 0 ? SELECTOR_PRIORITY_0 : SELECTOR_PRIORITY_1);
                    }
                } catch (Exception e)
                {
                    Log.w(TAG, "ItemSelector.modifyModel had an exception!");
                    if (e instanceof NullPointerException)
                        activity.sendGoogleAnalyticsEvent("Error", "ItemSelector.modifyModel null pointer exception.", "o="+o+" arguments="+slots);
                    activity.sendGoogleAnalyticsException(e,false);
                }
            }

            @Override
            public void modifyParameters(Parameters parameters, Object o) {
            }

        }).create(activity).hide().build();
        // Add below 2nd toolbar
        Layouts.bottom(layer2, selector, (int)getResources().getDimension(R.dimen.selector_height));

        final ToolbarToggleButton toggle = tools.newToggleSelector(img, selector);
        toggle.setLabel(caption.toUpperCase());
        tools.add(toggle);
        toggle.setVisibility(View.GONE);
        // Subscribes to every slot, so a change to any of them updates the selector.
        subscribeSelectorToArguments(slots, selector);
        return new Pair<ToolbarToggleButton, FluidSelector>(toggle, selector);
    }
    protected Pair<ToolbarToggleButton,FluidSelector> makeColorSelector(Toolbar tools, ArrayList<Integer> values, final Filter filter, final String key) {
        final FluidSelector selector = SelectorBuilder.newColorBuilder(new SelectorBuilder.SimpleColorSelector(values) {
            @Override
            public void modifyModel(Model model, Object o, int priority) {
                filter.setArgAsync(key, new Constant(o), priority == 0 ? SELECTOR_PRIORITY_0 : SELECTOR_PRIORITY_1);
            }

            @Override
            public void modifyParameters(Parameters parameters, Object o) {
            }

        }).create(activity).hide().build();
        // Add below 2nd toolbar
        Layouts.bottom(layer2, selector, (int)getResources().getDimension(R.dimen.selector_height));
        final ToolbarToggleColorButton toggle = tools.newToggleColorSelector(selector);
        tools.add(toggle);
        toggle.setVisibility(View.GONE);
        subscribeSelectorToFilter(filter, key, selector);
        // The button's own colour also follows the argument.
        subscribeColorButtonToFilter(filter, key, toggle);
        return new Pair<ToolbarToggleButton, FluidSelector>(toggle, selector);
    }

    protected Pair<ToolbarToggleButton,FluidSelector> makeBookmarkSelector(Toolbar tools, final String caption, final TypedFunction0<ArrayList<NamedFilter>> additional, final Filter filter, final String key, int img) {

        final SelectorBuilder builder = SelectorBuilder.newVignetteBuilder(new SelectorBuilder.DynamicVignetteSelector() {
            Paint p = new Paint();
            @Override
            public void draw(Object o, Canvas canvas, float x,float y, float w, float h) {
                Filter f = null;
                if (o instanceof Bookmarks.Bookmark)
                    f = ((Bookmarks.Bookmark)o).state.result;
                else if (o instanceof NamedFilter)
                    f = ((NamedFilter) o).getFilter();
                // Items that are neither bookmarks nor named filters draw nothing.
                if (f==null) return;

                // Wait for the preview bitmap to be computed
                final Object lock = new Object();
                final Bitmap[] bitmap = new Bitmap[1];
                activity.computePreviewBitmap(f, (int)w, (int)h, new Function1() {
                    @Override
                    public Object eval(Object o) {
                        if (o instanceof Bitmap)
                            bitmap[0] = (Bitmap)o;
                        else if (o instanceof ScaledBitmap)
                            bitmap[0] = ((ScaledBitmap)o).bitmap;
                        synchronized (lock) {
                            lock.notify();
                        }
                        return null;
                    }
                });
                // The callback may already have run inside computePreviewBitmap. In that case the
                // bitmap is set and the wait is skipped. Otherwise this blocks the drawing thread
                // until eval notifies.
                if (bitmap[0]==null) {
                    synchronized (lock) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Still null when the result was neither a Bitmap nor a ScaledBitmap. Nothing is
                // drawn then.
                if (bitmap[0]==null) return;

                // Scale to cover the cell, centered
                float ww = bitmap[0].getWidth(), hh = bitmap[0].getHeight();
                // Cover the cell: the larger scale wins, so the bitmap fills both sides and the
                // overflow is clipped. A 100x50 bitmap in a 70x70 cell gives s = max(0.7, 1.4) =
                // 1.4, drawn 140x70, with 35 px cut off on the left and right.
                float s = Math.max(w / ww, h / hh);
                ww = s * ww / 2;
                hh = s * hh / 2;
                float cx = x + w / 2;
                float cy = y + h / 2;
                canvas.save();
                canvas.clipRect(x, y, x + w, y + h);
                canvas.drawBitmap(bitmap[0], new Rect(0, 0, bitmap[0].getWidth(), bitmap[0].getHeight()), new RectF(cx - ww, cy - hh, cx + ww, cy + hh), p);
                canvas.restore();
            }

            @Override
            public String getName(Object o) {
                return o.toString();
            }

            @Override
            public void modifyModel(Model model, Object o, int priority) {
                Filter f = null;
                if (o instanceof Bookmarks.Bookmark)
                    f = ((Bookmarks.Bookmark)o).state.result;
                else if (o instanceof NamedFilter)
                    f = ((NamedFilter) o).getFilter();
                // Items that are neither bookmarks nor named filters leave the argument unchanged.
                if (f==null) return;
                Log.d(TAG,">>>>>>>>>>>>>>>>>>>>>Setting "+key+" to "+f.out());
                // The argument is bound to the bookmarked or named filter itself, not wrapped in a
                // Constant as the other selectors do.
                filter.setArgAsync(key, f, priority == 0 ? SELECTOR_PRIORITY_0 : SELECTOR_PRIORITY_1);
            }

            @Override
            public void modifyParameters(Parameters parameters, Object o) {
            }

            @Override
            public int getValueCount() {
                return model.filterBookmarks.getBookmarkCount()+additional.eval().size();
            }

            @Override
            public Object get(int i) {
                ArrayList<NamedFilter> af = additional.eval();
                if (i<af.size())
                    return af.get(i);
                // Indices past the additional filters walk the bookmarks newest first. With 2
                // additional filters and 3 bookmarks, i = 2 gives order 2 and i = 4 gives order 0.
                return model.filterBookmarks.getBookmarkByOrder(model.filterBookmarks.getBookmarkCount() - 1 - (i - af.size()));
            }

            @Override
            public boolean requiresPro(Object o) {
                // Only named filters can be pro-only; bookmarks never are.
                return (o instanceof NamedFilter) && ((NamedFilter)o).requiresPro;
            }

            @Override
            public String getMessageType() {
                return "ALL";
            }
        })
                .setDimensions(70,70)
                .setEmptySetPainter(getEmptyBookmarkPainter(activity))
                .create(activity).hide();

        final FluidSelector selector = builder.build();
        // Add below 2nd toolbar
        Layouts.bottom(layer2, selector, (int)getResources().getDimension(R.dimen.selector_height));
        final ToolbarToggleButton toggle = tools.newToggleSelector(img, selector);
        toggle.setLabel(caption.toUpperCase());
        toggle.setToggleAction(new ToggleAction() {
            @Override
            public void run(View view, boolean state) {
                // The list is rebuilt each time the selector is shown, since bookmarks may change
                // while it is hidden.
                if (state) builder.updateModel();
            }
        });
        tools.add(toggle);
        toggle.setVisibility(View.GONE);
        // In case bookmarks change
        model.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // The observer stays registered on the model, so it ignores updates once the
                // fragment is detached.
                if (isDetached()) return;
                Message m = (Message)data;
                // "BOOKMARKS" rebuilds the whole list. "BOOKMARK" with a single bookmark argument
                // only drops that bookmark's cached vignette from bookmarksSelector's painter.
                if (m.type=="BOOKMARKS")
                    builder.updateModel();
                else if (m.type=="BOOKMARK") {
                    if (m.args.length==1) {
                        Bookmarks.Bookmark bm = (Bookmarks.Bookmark)m.args[0];
                        ((FluidSelector.NamedObjectPainter)((FluidSelector.ObjectSetModel)bookmarksSelector.getModel()).objectPainter).clearFromCache(bm);
                    }
                }
            }
        });
        subscribeSelectorToFilter(filter, key, selector);
        return new Pair<ToolbarToggleButton, FluidSelector>(toggle, selector);
    }

    protected Triplet<ToolbarToggleButton,FluidSelector,SelectorBuilder> makeBookmarkTapSelector(Toolbar tools, TypedFunction0<ArrayList<NamedFilter>> additional, int img, TypedThunk1<Object> onTap) {
        // Lists all bookmarks (-1), with no long-press handler.
        return makeBookmarkTapSelector(tools, -1, additional, img, onTap, null);
    }

    /**
     * Blocks the calling thread until the preview of f is computed, then draws it to cover the
     * given cell, clipped to it.
     */
    public static void drawFilter(final PapActivity activity, Canvas canvas, float x,float y, float w, float h, Filter f)
    {
        // Wait for the preview bitmap to be computed
        final Object lock = new Object();
        final Bitmap[] bitmap = new Bitmap[1];
        activity.computePreviewBitmap(f, (int)w, (int)h, new Function1() {
            @Override
            public Object eval(Object o) {
                if (o instanceof Bitmap)
                    bitmap[0] = (Bitmap)o;
                else if (o instanceof ScaledBitmap)
                    bitmap[0] = ((ScaledBitmap)o).bitmap;
                synchronized (lock) {
                    lock.notify();
                }
                return null;
            }
        });
        // Skips the wait when computePreviewBitmap delivered its result before returning.
        // Otherwise the calling thread blocks until eval notifies.
        if (bitmap[0]==null) {
            synchronized (lock) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (bitmap[0]==null) return;

        // Scale to cover the cell, centered
        float ww = bitmap[0].getWidth(), hh = bitmap[0].getHeight();
        // Cover scaling: 100x50 into 70x70 gives s = 1.4, drawn 140x70 centred, with the 35 px
        // overhang on each side clipped.
        float s = Math.max(w / ww, h / hh);
        ww = s * ww / 2;
        hh = s * hh / 2;
        float cx = x + w / 2;
        float cy = y + h / 2;
        canvas.save();
        canvas.clipRect(x, y, x + w, y + h);
        canvas.drawBitmap(bitmap[0], new Rect(0, 0, bitmap[0].getWidth(), bitmap[0].getHeight()), new RectF(cx - ww, cy - hh, cx + ww, cy + hh), null);
        canvas.restore();
    }

    /**
     * Draws the "no bookmarks" text centred over the whole canvas when the set is empty.
     */
    public static TypedThunk1<Canvas> getEmptyBookmarkPainter(final PapActivity activity)
    {
        return new TypedThunk1<Canvas>() {
            Paint p = new Paint();
            @Override
            public void eval(Canvas canvas) {
                p.setColor(Color.LTGRAY);
                p.setTextSize(activity.getResources().getDimension(R.dimen.regular_text_size));
                AndroidUtils.drawCenteredText(canvas, activity.getString(R.string.bookmarks_empty_selector),
                        new Rect(0,0,canvas.getWidth(),canvas.getHeight()), p);
            }
        };

    }
    /**
     * This variant is static and does not lay out the selector; the caller places it. With a null
     * tools there is no toggle, and the first element is null.
     */
    public static Triplet<ToolbarToggleButton,FluidSelector,SelectorBuilder> makeBookmarkTapSelector(final PapActivity activity, Toolbar tools,
                                                                                                     final int nbr, final TypedFunction0<ArrayList<NamedFilter>> additional, int img, final TypedThunk1<Object> onTap, final TypedThunk2<Object,MotionEvent> onLongPress) {

        final Model model = activity.getModel();
        final SelectorBuilder builder = SelectorBuilder.newVignetteBuilder(new SelectorBuilder.DynamicVignetteSelector() {
            Paint p = new Paint();
            @Override
            public void draw(Object o, Canvas canvas, float x,float y, float w, float h) {
                Filter f = null;
                if (o instanceof Bookmarks.Bookmark)
                    f = ((Bookmarks.Bookmark)o).state.result;
                else if (o instanceof NamedFilter)
                    f = ((NamedFilter) o).getFilter();
                if (f==null) return;
                drawFilter(activity, canvas, x, y, w, h, f);
            }

            @Override
            public String getName(Object o) {
                return o.toString();
            }

            // Selection does not change the model here; taps and long presses go through the
            // listener below.
            @Override
            public void modifyModel(Model model, Object o, int priority) {
            }

            @Override
            public void modifyParameters(Parameters parameters, Object o) {
            }

            @Override
            public int getValueCount() {
                // A non-negative nbr caps how many bookmarks are listed; -1 lists all of them.
                // Additional filters are always added on top.
                return (nbr<0 ? model.filterBookmarks.getBookmarkCount() : Math.min(nbr, model.filterBookmarks.getBookmarkCount()))+(additional==null ? 0 : additional.eval().size());
            }

            @Override
            public Object get(int i) {
                ArrayList<NamedFilter> af = (additional==null ? new ArrayList<NamedFilter>() : additional.eval());
                if (i<af.size())
                    return af.get(i);
                // The order is counted from the full bookmark count, so a cap of nbr keeps the
                // newest ones. With nbr = 2 and 5 bookmarks, the listed orders are 4 and 3.
                return model.filterBookmarks.getBookmarkByOrder(model.filterBookmarks.getBookmarkCount() - 1 - (i - af.size()));
            }

            @Override
            public boolean requiresPro(Object o) {
                return false;
            }

            @Override
            public String getMessageType() {
                return "ALL";
            }
        })
                .setUpscaleSelection(false)
                .setMoveToTap(false)
                .setDimensions(92,92)
                .setEmptySetPainter(getEmptyBookmarkPainter(activity))
                .create(activity).hide();

        final FluidSelector selector = builder.build();
        selector.addListener(new FluidSelector.Listener() {
            @Override
            public void onTap(Object o)
            {
                // Both callbacks are optional; a null one ignores the gesture.
                if (onTap!=null) onTap.eval(o);
            }

            @Override
            public void onLongPress(Object o, MotionEvent e)
            {
                if (onLongPress!=null) onLongPress.eval(o, e);
            }
        });

        final ToolbarToggleButton toggle;
        if (tools!=null)
        {
            toggle = tools.newToggleSelector(img, selector);
            toggle.setToggleAction(new ToggleAction() {
                @Override
                public void run(View view, boolean state) {
                    // The list is refreshed whenever the selector is shown.
                    if (state) builder.updateModel();
                }
            });
            tools.add(toggle);
        }
        else
        {
            toggle = null;
        }
        return new Triplet<ToolbarToggleButton, FluidSelector, SelectorBuilder>(toggle, selector, builder);
    }

    protected Triplet<ToolbarToggleButton,FluidSelector,SelectorBuilder> makeBookmarkTapSelector(Toolbar tools,
                                                                                                 final int nbr, final TypedFunction0<ArrayList<NamedFilter>> additional, int img, final TypedThunk1<Object> onTap, final TypedThunk2<Object,MotionEvent> onLongPress) {

        final Triplet<ToolbarToggleButton,FluidSelector,SelectorBuilder> ret = makeBookmarkTapSelector(activity, tools, nbr, additional, img, onTap, onLongPress);
        // Add below 2nd toolbar
        Layouts.bottom(layer2, ret.second, (int) AndroidUtils.dpToPixels(getActivity(), 100), (int) getResources().getDimension(R.dimen.toolbar_size));

        // In case bookmarks change
        model.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // The observer stays registered on the model, so updates after detachment are
                // ignored.
                if (isDetached()) return;
                Message m = (Message)data;
                // "BOOKMARKS" rebuilds the list. A single-bookmark "BOOKMARK" clears its cached
                // vignette in bookmarksSelector.
                if (m.type=="BOOKMARKS")
                    ret.third.updateModel();
                else if (m.type=="BOOKMARK") {
                    if (m.args.length==1) {
                        Bookmarks.Bookmark bm = (Bookmarks.Bookmark)m.args[0];
                        ((FluidSelector.NamedObjectPainter)((FluidSelector.ObjectSetModel)bookmarksSelector.getModel()).objectPainter).clearFromCache(bm);
                    }
                }
            }
        });
        return ret;
    }

    // ----------------------------------------------------------------
    protected RelativeLayout layer2;
    public Model model;

    /**
     * The bookmark observers clear vignette caches on this selector, so it must be set before a
     * "BOOKMARK" message arrives.
     */
    protected FluidSelector bookmarksSelector;

}
