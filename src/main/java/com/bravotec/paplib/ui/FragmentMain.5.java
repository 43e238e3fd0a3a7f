package com.bravotec.paplib.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.bravotec.gui.FluidSelector;
import com.bravotec.gui.Layouts;
import com.bravotec.gui.ToolbarButton;
import com.bravotec.gui.ToolbarToggleButton;
import com.bravotec.gui.ViewManager;
import com.bravotec.paplib.R;
import com.bravotec.paplib.filter.Constant;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.model.Parameters;
import com.bravotec.paplib.model.Settings;
import com.bravotec.paplib.ui.util.SelectorBuilder;
import com.bravotec.util.Function1;
import com.bravotec.util.Log;
import com.bravotec.util.Pair;
import java.util.HashMap;

@SuppressLint("NewApi")
public abstract class FragmentMain extends Fragment {

    /**
     * Shared, mutable and static, so every fragment and selector passes the same map object. A
     * selector reporting priority 0 passes this map to setArgAsync.
     */
    public static final HashMap<String, Object> SELECTOR_PRIORITY_0 = new HashMap<>();
    /**
     * Passed for every priority other than 0, so priorities 1, 2 or -1 all land here.
     */
    public static final HashMap<String, Object> SELECTOR_PRIORITY_1 = new HashMap<>();
    /**
     * This is Class.toString(), so the tag begins with "class " before the qualified name.
     */
    private static final String TAG = FragmentMain.class.toString();
    public Model model;
    protected PapActivity activity;
    protected ViewManager viewManager;
    protected ViewGroup rootView;
    protected RelativeLayout layer2;
    protected Toolbar topToolbar;
    protected Toolbar cancelConfirmToolbar;
    protected ToolbarButton cancelButton;
    protected ToolbarButton movieCCButton;
    protected ToolbarButton saveCCButton;
    protected ToolbarButton repeatButton;
    protected ToolbarButton bookmarkAddCCButton;
    protected ToolbarButton confirmButton;
    protected ToolbarToggleButton aoeCCButton;
    protected Toolbar cancelConfirmAOEToolbar;
    // AOE =========
    protected ToolbarToggleButton aoeInAdjustmentsButton;
    protected ToolbarButton confirmAOEButton;
    protected ToolbarButton confirmClearAOEButton;
    // ADJUSTMENTS ========
    protected Toolbar adjustmentsToolbar;
    protected ToolbarToggleButton colorsButton;
    protected ToolbarToggleButton brightnessButton;
    protected ToolbarToggleButton contrastButton;
    protected ToolbarToggleButton saturationButton;
    protected ToolbarToggleButton hueShiftButton;
    protected ToolbarToggleButton vignettingButton;
    protected ToolbarToggleButton blurVignettingButton;
    protected ToolbarToggleButton blurButton;
    /**
     * Saving runs only through the permission handler's check for WRITE_EXTERNAL_STORAGE.
     */
    protected Runnable saveAction = new Runnable() {
        @Override
        public void run() {
            activity.getPermissionHandler().checkAndRun(new Runnable() {
                @Override
                public void run() {
                    activity.doSave();
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    };

    /**
     * An inner class, so onPro reaches this fragment's activity, which must be set before a
     * toolbar is built.
     */
    public class Toolbar extends com.bravotec.gui.Toolbar {
        public Toolbar(Context context) {
            super(context);
        }

        @Override
        public void onPro() {
            activity.showPurchase();
        }
    }

    /**
     * Needs activity, model, viewManager, rootView and topToolbar set. Optional buttons left out
     * by the flags stay null, while cancel and confirm are always created.
     */
    protected void initCancelConfirmToolbar(boolean withSave, boolean withRepeat, boolean withAoe, boolean withMovie) {
        cancelConfirmToolbar = new Toolbar(activity);
        cancelConfirmToolbar.setShowScrollHint(model.getSettings().showScrollViewHints);
        Runnable cancelAction = new Runnable() {
            @Override
            public void run() {
                cancelCurrent();
            }
        };
        cancelButton = cancelConfirmToolbar.newButton(R.drawable.ic_cancel, cancelAction);
        activity.tipDisplay.addLongPressTip(cancelButton, R.string.tip_cancel_op);
        cancelConfirmToolbar.addLeft(cancelButton);
        viewManager.add(cancelButton, ViewManager.FadeInOut.NONE, "cancelButton");
        if (withAoe) {
            aoeCCButton = cancelConfirmToolbar.newToggleButton(R.drawable.ic_select,
                    aoeAction);
            activity.tipDisplay.addLongPressTip(aoeCCButton, R.string.tip_area_of_effect);
            cancelConfirmToolbar.addRight(aoeCCButton);
            viewManager.add(aoeCCButton, ViewManager.FadeInOut.NONE, "aoeCCButton");
        }
        if (withMovie) {
            // Built from topToolbar but placed in cancelConfirmToolbar, so topToolbar must already
            // exist when this method runs. It is not registered with viewManager and starts as
            // GONE.
            movieCCButton = topToolbar.newButton(R.drawable.movieroll, makeVideoInFilterAction);
            movieCCButton.setLabel(getString(R.string.movie_button_label));
            activity.tipDisplay.addLongPressTip(movieCCButton, R.string.tip_make_video);
            cancelConfirmToolbar.addRight(movieCCButton);
            movieCCButton.setVisibility(View.GONE);
        }
        if (withSave) {
            saveCCButton = cancelConfirmToolbar.newButton(R.drawable.ic_action_save, saveAction);
            saveCCButton.setLabel(getString(R.string.save_button_label));
            String saveTip = getString(R.string.tip_save);
            // The save tip is a format string filled with the app's save result directory.
            activity.tipDisplay.addLongPressTip(
                    saveCCButton,
                    String.format(saveTip, getPapActivity().getApp().getSaveResultDir()));
            cancelConfirmToolbar.addRight(saveCCButton);
            viewManager.add(saveCCButton, ViewManager.FadeInOut.NONE, "saveCCButton");
        }
        // Reuses the withMovie flag, so the bookmark button appears exactly when the movie button
        // does.
        if (withMovie) {
            bookmarkAddCCButton = cancelConfirmToolbar.newButton(
                    R.drawable.ic_bm_add, bookmarkAddInFilterAction);
            bookmarkAddCCButton.setLabel(getString(R.string.bookmark_button_label));
            activity.tipDisplay.addLongPressTip(bookmarkAddCCButton, R.string.tip_bookmark_add);
            cancelConfirmToolbar.addRight(bookmarkAddCCButton);
            viewManager.add(bookmarkAddCCButton, ViewManager.FadeInOut.NONE, "bookmarkAddCCButton");
        }
        // The separator is also made by topToolbar, and it is added only when a save or movie
        // button sits before it.
        if (withSave || withMovie) {
            cancelConfirmToolbar.addRight(topToolbar.newSeparator());
        }
        Runnable repeatAction = new Runnable() {
            @Override
            public void run() {
                repeatCurrent();
            }
        };
        if (withRepeat) {
            repeatButton = cancelConfirmToolbar.newButton(R.drawable.ic_plus_small, repeatAction);
            repeatButton.setLabel(getString(R.string.repeat_button_label));
            activity.tipDisplay.addLongPressTip(repeatButton, R.string.tip_repeat_op);
            cancelConfirmToolbar.addRight(repeatButton);
            viewManager.add(repeatButton, ViewManager.FadeInOut.NONE, "repeatButton");
        }
        Runnable confirmAction = new Runnable() {
            @Override
            public void run() {
                confirmCurrent();
            }
        };
        confirmButton = cancelConfirmToolbar.newButton(R.drawable.ic_confirm, confirmAction);
        activity.tipDisplay.addLongPressTip(confirmButton, R.string.tip_confirm_op);
        cancelConfirmToolbar.addRight(confirmButton);
        viewManager.add(confirmButton, ViewManager.FadeInOut.NONE, "confirmButton");
        // rootView must be a RelativeLayout or this cast throws. The toolbar is attached before it
        // is hidden and handed to viewManager.
        cancelConfirmToolbar.addToTopOfRelativeLayout((RelativeLayout) rootView);
        cancelConfirmToolbar.setVisibility(View.GONE);
        viewManager.add(cancelConfirmToolbar, ViewManager.FadeInOut.TOP, "cancelConfirmToolbar");
    }

    /**
     * Its cancel button calls cancelCurrent, just like the one in the main cancel/confirm toolbar.
     */
    protected void initCancelConfirmAOEToolbar() {
        cancelConfirmAOEToolbar = new Toolbar(activity);
        cancelConfirmAOEToolbar.setShowScrollHint(model.getSettings().showScrollViewHints);
        Runnable cancelAction = new Runnable() {
            @Override
            public void run() {
                cancelCurrent();
            }
        };
        ToolbarButton button = cancelConfirmAOEToolbar.newButton(R.drawable.ic_cancel,
                cancelAction);
        activity.tipDisplay.addLongPressTip(button, R.string.tip_cancel_op);
        cancelConfirmAOEToolbar.addLeft(button);
        viewManager.add(button, ViewManager.FadeInOut.NONE, "cancelAOEButton");

        Runnable confirmClearAction = new Runnable() {
            @Override
            public void run() {
                confirmCurrent();
            }
        };
        confirmClearAOEButton = cancelConfirmAOEToolbar.newButton(R.drawable.ic_confirm,
                confirmClearAction);
        activity.tipDisplay.addLongPressTip(confirmClearAOEButton, R.string.tip_confirm_aoe);
        cancelConfirmAOEToolbar.addRight(confirmClearAOEButton);
        viewManager.add(confirmClearAOEButton, ViewManager.FadeInOut.NONE, "confirmClearAOEButton");

        Runnable confirmAoeAction = new Runnable() {
            @Override
            public void run() {
                // Cleared first so that confirmCurrent runs with no area of effect in the model.
                model.clearAreaOfEffect();
                confirmCurrent();
            }
        };
        // This button clears the area of effect before confirming, despite its field name. The
        // confirmClearAOEButton above confirms and keeps the area.
        confirmAOEButton = cancelConfirmAOEToolbar.newButton(R.drawable.ic_confirm_clear_select,
                confirmAoeAction
        );
        activity.tipDisplay.addLongPressTip(confirmAOEButton, R.string.tip_confirm_clear_aoe);
        cancelConfirmAOEToolbar.addLeft(confirmAOEButton);
        viewManager.add(confirmAOEButton, ViewManager.FadeInOut.NONE, "confirmAOEButton");

        cancelConfirmAOEToolbar.addToTopOfRelativeLayout((RelativeLayout) rootView);
        cancelConfirmAOEToolbar.setVisibility(View.GONE);
        viewManager.add(cancelConfirmAOEToolbar, ViewManager.FadeInOut.TOP,
                "cancelConfirmAOEToolbar");
    }

    /**
     * Needs layer2 and rootView set. Selectors and toolbar start hidden until viewManager shows
     * them.
     */
    protected void initAdjustmentsToolbar() {

        adjustmentsToolbar = new Toolbar(activity);
        adjustmentsToolbar.setShowScrollHint(model.getSettings().showScrollViewHints);
        adjustmentsToolbar.addToBottomOfRelativeLayout(layer2);

        // Array order is the selector's index order: get(i) returns colors[i], and the count is
        // the array length.
        final int[] colors = new int[]{
                Color.BLACK,
                Color.BLUE,
                Color.RED,
                Color.GREEN,
                Color.CYAN,
                Color.MAGENTA,
                Color.YELLOW,
                Color.WHITE,
        };

        // In any other location setting, aoeInAdjustmentsButton stays null and the toolbar starts
        // with the colors button.
        if (model.settings.getAoeInFiltterButtonLocation(activity)
                == Settings.AoeInFiltterButtonLocation.WITH_FILTER_PARAMETERS) {
            // AOE button
            aoeInAdjustmentsButton = adjustmentsToolbar.newToggleButton(R.drawable.ic_select, aoeAction);
            activity.tipDisplay.addLongPressTip(aoeInAdjustmentsButton, R.string.tip_area_of_effect);
            adjustmentsToolbar.add(aoeInAdjustmentsButton);
            viewManager.add(aoeInAdjustmentsButton, ViewManager.FadeInOut.NONE, "aoeInAdjustmentsButton");
            adjustmentsToolbar.addSeparator();
        }
        // Colors selector/button
        FluidSelector colorsSelector =
                SelectorBuilder.newVignetteBuilder(new SelectorBuilder.DynamicVignetteSelector() {
                    // One Paint is reused for every vignette, so draw calls must not overlap
                    // across threads.
                    Paint paint = new Paint();

                    @Override
                    public int getValueCount() {
                        return colors.length;
                    }

                    @Override
                    public Object get(int index) {
                        return colors[index];
                    }

                    @Override
                    public String getName(Object o) {
                        return "";
                    }

                    @Override
                    public String getMessageType() {
                        return "ALL";
                    }

                    @Override
                    public boolean requiresPro(Object value) {
                        return false;
                    }

                    @Override
                    public void draw(Object value, Canvas canvas,
                                     float x, float y, float width, float height) {
                        // Values that are not Integer draw nothing, leaving the cell blank.
                        if (!(value instanceof Integer)) {
                            return;
                        }
                        // A white square fills the cell, and a circle in the chosen color is drawn
                        // over it. Its radius is 0.4 of the shorter side, e.g. a 100x60 cell gives
                        // radius 24, which is 48 across and fits inside 60.
                        paint.setColor(Color.WHITE);
                        canvas.drawRect(x, y, x + width, y + height, paint);
                        paint.setColor((Integer) value);
                        canvas.drawCircle(x + width / 2, y + height / 2,
                                0.4f * Math.min(width, height),
                                paint);
                    }

                    @Override
                    public void modifyParameters(final Parameters parameters, Object value) {
                    }

                    @Override
                    public void modifyModel(final Model model, Object value, int priority) {
                        // Values that are not Integer leave the colorizer untouched.
                        if (!(value instanceof Integer)) {
                            return;
                        }
                        Log.d(TAG, "$$$$$$$$$$$$$$$$$ setting colorizer color :" + value);
                        // The int color is wrapped as a Constant. Priority 0 selects
                        // SELECTOR_PRIORITY_0 and anything else selects SELECTOR_PRIORITY_1.
                        model.colorizer.setArgAsync("color", new Constant((Integer) value),
                                priority == 0 ? SELECTOR_PRIORITY_0 : SELECTOR_PRIORITY_1
                        );
                    }
                }

                ).create(activity).hide().build();
        // Unlike the float selectors, the colors selector sits in rootView directly above the
        // adjustments toolbar, with the selector_height dimension.
        Layouts.above((RelativeLayout) rootView,
                adjustmentsToolbar, colorsSelector,
                (int) getResources().getDimension(R.dimen.selector_height));
        colorsButton = adjustmentsToolbar.newToggleSelector(R.drawable.s_lenses, colorsSelector);

        // BRIGHTNESS BUTTON ============
        Pair<ToolbarToggleButton, FluidSelector> pair = makeFloatAdjustmentsSelector(1000, -100, 100,
                "Brightness", model.getRef("adjustments"), "brightness", R.drawable.ic_action_luminosity,
                new Function1() {
                    @Override
                    public Object eval(Object v) {
                        return v;
                    }
                });
        FluidSelector brSelector = pair.right;
        // Each plus or minus press steps the value by 1.0.
        brSelector.addPlusMinusFloatButtons(1.0f);
        brightnessButton = pair.left;
        activity.tipDisplay.addLongPressTip(brightnessButton, R.string.tip_brightness);

        // CONTRAST BUTTON ============
        pair = makeFloatAdjustmentsSelector(1000, -200, 100,
                "Contrast", model.getRef("adjustments"), "contrast", R.drawable.ic_action_contrast,
                new Function1() {
                    @Override
                    public Object eval(Object v) {
                        return v;
                    }
                });

        FluidSelector coSelector = pair.right;
        coSelector.addPlusMinusFloatButtons(1.0f);
        contrastButton = pair.left;
        activity.tipDisplay.addLongPressTip(contrastButton, R.string.tip_contrast);

        // SATURATION BUTTON ==============
        pair = makeFloatAdjustmentsSelector(1000, -100, 100,
                "Saturation", model.getRef("adjustments"), "saturation", R.drawable.ic_action_saturation,
                new Function1() {
                    @Override
                    public Object eval(Object v) {
                        return v;
                    }
                });

        FluidSelector saSelector = pair.right;
        saSelector.addPlusMinusFloatButtons(1.0f);
        saturationButton = pair.left;
        activity.tipDisplay.addLongPressTip(saturationButton, R.string.tip_saturation);

        // HUE SHIFT BUTTON ==============
        pair = makeFloatAdjustmentsSelector(1000, -180, 180,
                "Hue shift", model.getRef("adjustments"), "hue", R.drawable.ic_hue,
                new Function1() {
                    @Override
                    public Object eval(Object v) {
                        return v;
                    }
                });
        FluidSelector sfSelector = pair.right;
        sfSelector.addPlusMinusFloatButtons(1.0f);
        hueShiftButton = pair.left;
        activity.tipDisplay.addLongPressTip(hueShiftButton, R.string.tip_hue);

        // VIGNETTING BUTTON ===============
        pair = makeFloatAdjustmentsSelector(1000, 0, 100,
                "Vignetting", model.getRef("adjustments"), "vignetting", R.drawable.ic_vignette,
                new Function1() {
                    @Override
                    public Object eval(Object v) {
                        return v;
                    }
                });
        FluidSelector viSelector = pair.right;

        viSelector.addPlusMinusFloatButtons(1.0f);
        vignettingButton = pair.left;
        activity.tipDisplay.addLongPressTip(vignettingButton, R.string.tip_vignetting);

        // BLUR VIGNETTING BUTTON =================
        pair = makeFloatAdjustmentsSelector(1000, 0, 100,
                "Lens blur", model.getRef("adjustments"), "blur_vignetting",
                R.drawable.lens,
                new Function1() {
                    @Override
                    public Object eval(Object v) {
                        return v;
                    }
                });
        FluidSelector bvSelector = pair.right;
        bvSelector.addPlusMinusFloatButtons(1.0f);
        blurVignettingButton = pair.left;
        activity.tipDisplay.addLongPressTip(blurVignettingButton, R.string.tip_blurVignetting);

        // BLURRING BUTTON =================
        pair = makeFloatAdjustmentsSelector(1000, 0, 100,
                "Blur", model.getRef("adjustments"), "blur", R.drawable.ic_blur,
                new Function1() {
                    @Override
                    public Object eval(Object v) {
                        return v;
                    }
                });
        FluidSelector bSelector = pair.right;
        bSelector.addPlusMinusFloatButtons(1.0f);
        blurButton = pair.left;
        activity.tipDisplay.addLongPressTip(blurButton, R.string.tip_blur);

        // The random effect button exists only when the settings report hasDev().
        if (getModel().getSettings().hasDev()) {
            // Random effect button
            ToolbarButton randomEffectButton = adjustmentsToolbar.newButton(R.drawable.ic_dice5,
                    new Runnable() {
                        @Override
                        public void run() {
                        }
                    }
            );
            adjustmentsToolbar.add(randomEffectButton);
            viewManager.add(randomEffectButton, ViewManager.FadeInOut.NONE, "randomEffectButton");
        }

        // Buttons are listed in the same order as their selectors in the array below, and grouped
        // under "adjustments buttons" as checked exclusives.
        View[] tbSelectors = new View[]{
                colorsButton,
                brightnessButton,
                contrastButton,
                saturationButton,
                hueShiftButton,
                vignettingButton,
                blurVignettingButton,
                blurButton

        };
        viewManager.add(colorsButton, ViewManager.FadeInOut.NONE, "colorsButton");
        viewManager.add(brightnessButton, ViewManager.FadeInOut.NONE, "brightnessButton");
        viewManager.add(contrastButton, ViewManager.FadeInOut.NONE, "contrastButton");
        viewManager.add(saturationButton, ViewManager.FadeInOut.NONE, "saturationButton");
        viewManager.add(hueShiftButton, ViewManager.FadeInOut.NONE, "hueShiftButton");
        viewManager.add(vignettingButton, ViewManager.FadeInOut.NONE, "vignettingButton");
        viewManager.add(blurVignettingButton, ViewManager.FadeInOut.NONE, "blurVignettingButton");
        viewManager.add(blurButton, ViewManager.FadeInOut.NONE, "blurButton");
        viewManager.addCheckedExclusives("adjustments buttons", tbSelectors);

        // The same variable is reused, now holding the selectors, which form a separate
        // visibility-exclusive group.
        tbSelectors = new View[]{
                colorsSelector,
                brSelector,
                coSelector,
                saSelector,
                sfSelector,
                viSelector,
                bvSelector,
                bSelector
        };
        viewManager.add(colorsSelector, ViewManager.FadeInOut.NONE, "colorsSelector");
        viewManager.add(brSelector, ViewManager.FadeInOut.NONE, "brightnessSelector");
        viewManager.add(coSelector, ViewManager.FadeInOut.NONE, "contrastSelector");
        viewManager.add(saSelector, ViewManager.FadeInOut.NONE, "saturationSelector");
        viewManager.add(sfSelector, ViewManager.FadeInOut.NONE, "hueShiftSelector");
        viewManager.add(viSelector, ViewManager.FadeInOut.NONE, "vignettingSelector");
        viewManager.add(bvSelector, ViewManager.FadeInOut.NONE, "blurVignettingSelector");
        viewManager.add(bSelector, ViewManager.FadeInOut.NONE, "blurSelector");
        viewManager.addVisibilityExclusives("selectors", tbSelectors);
        // The toolbar is hidden, linked to viewManager, and only then registered with a bottom
        // fade.
        adjustmentsToolbar.setVisibility(View.GONE);
        adjustmentsToolbar.setViewManager(viewManager);
        viewManager.add(adjustmentsToolbar, ViewManager.FadeInOut.BOTTOM, "adjustmentsToolbar");
    }

    /**
     * Builds a hidden float selector at the bottom of layer2 and a toggle button for it in tb,
     * with the label taken from name in upper case. The button is added to tb but starts as GONE.
     * The pair holds the button on the left and the selector on the right.
     */
    protected Pair<ToolbarToggleButton, FluidSelector> makeFloatSelector(
            Toolbar tb, float multF, float minV, float maxV, String name,
            Filter filter, String argName, int iconId) {
        FluidSelector selector = SelectorBuilder.newFloatBuilder(new SelectorBuilder.FloatSelector(
                multF, minV, maxV, "ALL", name
        ) {

            @Override
            public void modifyParameters(Parameters parameters, float v) {
            }

            @Override
            public void modifyModel(final Model model, float v, int priority) {
                // The float is wrapped as a Constant and written to argName on the given filter.
                // The map is chosen by priority, as for the other selectors.
                filter.setArgAsync(argName, new Constant(v),
                        priority == 0 ? SELECTOR_PRIORITY_0 : SELECTOR_PRIORITY_1);
            }
        }).create(activity).hide().build();
        Layouts.bottom(layer2, selector, (int) getResources().getDimension(R.dimen.selector_height));
        ToolbarToggleButton button = tb.newToggleSelector(iconId, selector);
        button.setLabel(name.toUpperCase());
        tb.add(button);
        button.setVisibility(View.GONE);
        // Called after the selector is built and laid out, so the selector is linked to the
        // filter's argument before the pair is returned.
        subscribeSelectorToFilter(filter, argName, selector);
        return new Pair<>(button, selector);
    }

    /**
     * Same layout as makeFloatSelector but with the multiplier fixed at 1000 and degree text for
     * display.
     */
    protected Pair<ToolbarToggleButton, FluidSelector> makeAngleSelector(
            Toolbar tb, String name,
            Filter filter, String argName,
            float minV, float maxV,
            int iconId) {
        FluidSelector selector = SelectorBuilder.newFloatBuilder(new SelectorBuilder.FloatSelector(
                1000, minV, maxV, "ALL", name
        ) {

            @Override
            public void modifyParameters(Parameters parameters, float v) {
            }

            @Override
            public void modifyModel(final Model model, float v, int priority) {
                filter.setArgAsync(argName, new Constant(v),
                        priority == 0 ? SELECTOR_PRIORITY_0 : SELECTOR_PRIORITY_1);
            }

            @Override
            public String getValueText(float v) {
                // The value is in radians and is shown in degrees, e.g. v = PI/2 gives "90"
                // followed by the degree sign.
                return FluidSelector.format.format(v * 180 / Math.PI) + "\u00B0";
            }
        }).create(activity).hide().build();
        Layouts.bottom(layer2, selector, (int) getResources().getDimension(R.dimen.selector_height));
        ToolbarToggleButton button = tb.newToggleSelector(iconId, selector);
        button.setLabel(name.toUpperCase());
        tb.add(button);
        button.setVisibility(View.GONE);
        subscribeSelectorToFilter(filter, argName, selector);
        return new Pair<>(button, selector);
    }

}
