package com.bravotec.paplib.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.bravotec.gui.FluidSelector;
import com.bravotec.gui.ToggleAction;
import com.bravotec.gui.ToolbarButton;
import com.bravotec.gui.ToolbarToggleButton;
import com.bravotec.gui.ViewManager;
import com.bravotec.paplib.R;
import com.bravotec.paplib.filter.Bookmarks;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.NamedFilter;
import com.bravotec.paplib.model.Message;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.model.Shapes;
import com.bravotec.paplib.ui.util.EraserProgressiveInteraction;
import com.bravotec.paplib.ui.util.SelectorBuilder;
import com.bravotec.util.Collections;
import com.bravotec.util.Triplet;
import com.bravotec.util.TypedFunction0;
import com.bravotec.util.TypedThunk1;
import java.util.ArrayList;

/**
 * Base fragment that builds the area-of-effect and eraser toolbars. It expects model, activity,
 * viewManager and rootView to be set before either init method runs. The lint suppression silences
 * API-level warnings for the platform Fragment class.
 */
@SuppressLint("NewApi")
public abstract class FragmentMain extends android.app.Fragment {

    public Model model;
    protected PapActivity activity;
    protected ViewManager viewManager;
    protected ViewGroup rootView;

    // =====================
    // EDIT / AREA OF EFFECT
    // =====================

    protected Model.AOECombineMode aoeMode = Model.AOECombineMode.Replace;

    protected Toolbar areaOfEffectToolbar;
    protected ToolbarToggleButton aoeShapesButton;
    protected ToolbarToggleButton replaceAOEButton;
    protected ToolbarToggleButton blendNormalAOEButton;
    protected ToolbarToggleButton blendIntensityAOEButton;

    protected ToolbarToggleButton roundMediumHardButton;

    /**
     * Builds the area-of-effect toolbar, registers every button with the view manager under a
     * fixed key, and leaves the toolbar hidden. It must run before initEraserToolbar, which reuses
     * replaceAOEButton.
     */
    protected void initAreaOfEffectToolbar() {

        areaOfEffectToolbar = new Toolbar(activity);
        areaOfEffectToolbar.setShowScrollHint(model.getSettings().showScrollViewHints);
        areaOfEffectToolbar.addToBottomOfRelativeLayout((RelativeLayout) rootView, 0);

        // =====================
        // CLEAR ALL BUTTON
        // =====================

        final ClearAOEAction action1 = new ClearAOEAction();
        ToolbarButton clearSelectButton = areaOfEffectToolbar.newButton(R.drawable.ic_clear_select, action1);
        areaOfEffectToolbar.add(clearSelectButton);
        viewManager.add(clearSelectButton, ViewManager.FadeInOut.NONE, "clearAOEButton");
        activity.tipDisplay.addLongPressTip(clearSelectButton, R.string.tip_clear_aoe);
        clearSelectButton.setUppercaseLabel(R.string.aoe_clear_label);

        // =====================
        // INVERT BUTTON
        // =====================

        final InvertAOEAction action2 = new InvertAOEAction();
        ToolbarButton invertAreaButton = areaOfEffectToolbar.newButton(R.drawable.ic_invert, action2);
        areaOfEffectToolbar.add(invertAreaButton);
        viewManager.add(invertAreaButton, ViewManager.FadeInOut.NONE, "invertAOEButton");
        activity.tipDisplay.addLongPressTip(invertAreaButton, R.string.tip_invert_aoe);
        invertAreaButton.setUppercaseLabel(R.string.aoe_invert_label);

        // =====================
        // PERTURBATE BUTTON
        // =====================

        final PerturbateAOEAction action3 = new PerturbateAOEAction();
        ToolbarButton perturbateAreaButton = areaOfEffectToolbar.newButton(R.drawable.ic_perturbate, action3);
        areaOfEffectToolbar.add(perturbateAreaButton);
        viewManager.add(perturbateAreaButton, ViewManager.FadeInOut.NONE, "perturbateAOEButton");
        activity.tipDisplay.addLongPressTip(perturbateAreaButton, R.string.tip_perturbate_aoe);
        perturbateAreaButton.setShowProRestriction(true);
        perturbateAreaButton.setUppercaseLabel(R.string.aoe_perturbate_label);

        // =====================
        // SOFTEN BUTTON
        // =====================

        final SoftenAOEAction action4 = new SoftenAOEAction();
        ToolbarButton softenAreaButton = areaOfEffectToolbar.newButton(R.drawable.ic_soften, action4);
        areaOfEffectToolbar.add(softenAreaButton);
        viewManager.add(softenAreaButton, ViewManager.FadeInOut.NONE, "softenAOEButton");
        activity.tipDisplay.addLongPressTip(softenAreaButton, R.string.tip_soften_aoe);
        softenAreaButton.setShowProRestriction(true);
        softenAreaButton.setUppercaseLabel(R.string.aoe_soften_label);

        areaOfEffectToolbar.addSeparator();

        // =====================
        // SHAPE BUTTON
        // =====================

        final FragmentMain that = this;
        // Rebuilt on each eval. Each asset motif that loads as null is skipped, so the list can be
        // shorter than the presets plus three.
        TypedFunction0<ArrayList<NamedFilter>> presetSupplier = new TypedFunction0<ArrayList<NamedFilter>>() {
            @Override
            public ArrayList<NamedFilter> eval() {
                ArrayList<NamedFilter> presetFilters = Collections.arrayList(Shapes.presets);
                NamedFilter filter = Shapes.loadedFromAssets(that.getActivity(), that.getModel().dataProvider, "aoe1.jpg", "Motif 1", true);
                if (filter != null) presetFilters.add(filter);
                filter = Shapes.loadedFromAssets(that.getActivity(), that.getModel().dataProvider, "aoe2.jpg", "Motif 2", true);
                if (filter != null) presetFilters.add(filter);
                filter = Shapes.loadedFromAssets(that.getActivity(), that.getModel().dataProvider, "aoe3.jpg", "Motif 3", true);
                if (filter != null) presetFilters.add(filter);
                return presetFilters;
            }
        };

        Triplet<ToolbarToggleButton,FluidSelector,SelectorBuilder>
                selectorShapes = makeBookmarkTapSelector(areaOfEffectToolbar, 0, presetSupplier,
                R.drawable.ic_shapes, new TypedThunk1() {
            // A tapped Bookmark gives its saved state's result. A NamedFilter gives its own
            // filter. Any other argument, or a null filter, leaves the area of effect unchanged.
            // The combine mode is read at tap time, not when the selector was built.
            @Override
            public void eval(Object arg) {
                Filter filter = null;
                if (arg instanceof Bookmarks.Bookmark) {
                    Bookmarks.Bookmark bookmark = (Bookmarks.Bookmark) arg;
                    filter = bookmark.state.result;
                }
                else if (arg instanceof NamedFilter) {
                    NamedFilter namedFilter = (NamedFilter) arg;
                    filter = namedFilter.getFilter();
                }
                if (filter == null) {
                    return;
                }
                model.setAreaOfEffect(filter, aoeMode);
            }
        }, null);

        FluidSelector selectorShape = selectorShapes.second;
        aoeShapesButton = selectorShapes.first;
        viewManager.add(selectorShape, ViewManager.FadeInOut.BOTTOM, "shapesSelector");
        viewManager.add(aoeShapesButton, ViewManager.FadeInOut.BOTTOM, "shapesButton");
        activity.tipDisplay.addLongPressTip(aoeShapesButton, R.string.tip_preset_shape_aoe);
        aoeShapesButton.setUppercaseLabel(R.string.aoe_shapes_label);

        // =====================
        // BOOKMARK BUTTON
        // =====================

        TypedFunction0<ArrayList<NamedFilter>> selfSupplier = new TypedFunction0<ArrayList<NamedFilter>>() {
            @Override
            public ArrayList<NamedFilter> eval() {
                // Always a single entry holding whatever model.preFilter is when the selector
                // asks, so it follows later edits to the image.
                ArrayList<NamedFilter> list = new ArrayList<NamedFilter>();
                list.add(new NamedFilter("self", model.preFilter));
                return list;
            }
        };
        Triplet<ToolbarToggleButton,FluidSelector,SelectorBuilder>
                selectorSelf = makeBookmarkTapSelector(areaOfEffectToolbar, selfSupplier,
                R.drawable.ic_bm_recall_image, new TypedThunk1() {
            // Same dispatch as the shapes callback: only a Bookmark or a NamedFilter with a
            // non-null filter changes the area of effect.
            @Override
            public void eval(Object arg) {
                Filter filter = null;
                if (arg instanceof Bookmarks.Bookmark) {
                    Bookmarks.Bookmark bookmark = (Bookmarks.Bookmark) arg;
                    filter = bookmark.state.result;
                }
                else if (arg instanceof NamedFilter) {
                    NamedFilter namedFilter = (NamedFilter) arg;
                    filter = namedFilter.getFilter();
                }
                if (filter == null) {
                    return;
                }
                model.setAreaOfEffect(filter, aoeMode);
            }
        });

        FluidSelector selectorBookmarks = selectorSelf.second;
        ToolbarToggleButton setFromBookmarkButton = selectorSelf.first;
        setFromBookmarkButton.setShowProRestriction(true);
        viewManager.add(selectorBookmarks, ViewManager.FadeInOut.BOTTOM, "setFromBookmarkSelector");
        viewManager.add(setFromBookmarkButton, ViewManager.FadeInOut.BOTTOM, "setFromBookmarkButton");
        activity.tipDisplay.addLongPressTip(setFromBookmarkButton, R.string.tip_bookmark_to_aoe);
        setFromBookmarkButton.setUppercaseLabel(R.string.aoe_bookmarks_label);

        // =====================
        // SEPARATOR
        // =====================

        areaOfEffectToolbar.addSeparator();

        // =====================
        // REPLACE BUTTON
        // =====================

        replaceAOEButton = areaOfEffectToolbar.newToggleButton(R.drawable.ic_aoe_replace, new ToggleAction() {
            // The checked flag is ignored, so any toggle event on this button, including an
            // uncheck, resets the mode to Replace.
            @Override
            public void run(View view, boolean checked) {
                aoeMode = Model.AOECombineMode.Replace;
            }
        });
        areaOfEffectToolbar.add(replaceAOEButton);
        viewManager.add(replaceAOEButton, ViewManager.FadeInOut.NONE, "replaceAOEButton");
        activity.tipDisplay.addLongPressTip(replaceAOEButton, R.string.tip_aoe_mode_replace);
        replaceAOEButton.setUppercaseLabel(R.string.aoe_replace_label);

        // =====================
        // ADD BUTTON
        // =====================

        final ToolbarToggleButton addAOEButton = areaOfEffectToolbar.newToggleButton(R.drawable.ic_aoe_add, new ToggleAction() {
            @Override
            public void run(View view, boolean checked) {
                // Without the full version, the tap is undone. This button is unchecked, Replace
                // is checked again, and aoeMode keeps its previous value. An uncheck event does
                // nothing, because the newly checked button sets the mode.
                if (checked) {
                    if (model.settings.hasFull()) {
                        aoeMode = Model.AOECombineMode.Add;
                    } else {
                        ((ToolbarToggleButton) view).setChecked(false);
                        replaceAOEButton.setChecked(true);
                    }
                }
            }
        });
        areaOfEffectToolbar.add(addAOEButton);
        addAOEButton.setShowProRestriction(true);
        viewManager.add(addAOEButton, ViewManager.FadeInOut.NONE, "addAOEButton");
        activity.tipDisplay.addLongPressTip(addAOEButton, R.string.tip_aoe_mode_add);
        addAOEButton.setUppercaseLabel(R.string.aoe_add_label);

        // =====================
        // SUBTRACT BUTTON
        // =====================

        final ToolbarToggleButton addAOESubButton = areaOfEffectToolbar.newToggleButton(R.drawable.ic_aoe_sub, new ToggleAction() {
            @Override
            public void run(View view, boolean checked) {
                // Same gate as Add: only the full version can switch to Sub. Otherwise the
                // selection falls back to Replace.
                if (checked) {
                    if (model.settings.hasFull()) {
                        aoeMode = Model.AOECombineMode.Sub;
                    } else {
                        ((ToolbarToggleButton) view).setChecked(false);
                        replaceAOEButton.setChecked(true);
                    }
                }
            }
        });
        areaOfEffectToolbar.add(addAOESubButton);
        addAOESubButton.setShowProRestriction(true);
        viewManager.add(addAOESubButton, ViewManager.FadeInOut.NONE, "subAOEButton");
        activity.tipDisplay.addLongPressTip(addAOESubButton, R.string.tip_aoe_mode_sub);
        addAOESubButton.setUppercaseLabel(R.string.aoe_sub_label);

        // =====================
        // INTERSECT BUTTON
        // =====================

        final ToolbarToggleButton addAOEInterButton = areaOfEffectToolbar.newToggleButton(R.drawable.ic_aoe_intersection, new ToggleAction() {
            @Override
            public void run(View view, boolean checked) {
                // Same gate as Add: only the full version can switch to Intersect. Otherwise the
                // selection falls back to Replace.
                if (checked) {
                    if (model.settings.hasFull()) {
                        aoeMode = Model.AOECombineMode.Intersect;
                    }
                    else {
                        ((ToolbarToggleButton)view).setChecked(false);
                        replaceAOEButton.setChecked(true);
                    }
                }
            }
        });
        areaOfEffectToolbar.add(addAOEInterButton);
        addAOEInterButton.setShowProRestriction(true);
        viewManager.add(addAOEInterButton, ViewManager.FadeInOut.NONE, "intersectAOEButton");
        activity.tipDisplay.addLongPressTip(addAOEInterButton, R.string.tip_aoe_mode_interesect);
        addAOEInterButton.setUppercaseLabel(R.string.aoe_intersect_label);

        // =====================
        // SEPARATOR
        // =====================

        areaOfEffectToolbar.addSeparator();

        // =====================
        // BLEND NORMAL BUTTON
        // =====================

        blendNormalAOEButton = areaOfEffectToolbar.newToggleButton(R.drawable.ic_circle, new ToggleAction() {
            @Override
            public void run(View view, boolean checked) {
                // Only the newly checked button acts. The global blend mode is always updated, but
                // the area of effect is updated and AREA_OF_EFFECT fired only when one exists.
                // With no area of effect, the mode is simply held for later.
                if (checked) {
                    model.blendMode = Model.BlendMode.NORMAL;
                    if (model.areaOfEffect != null) {
                        model.areaOfEffect.blendMode = model.blendMode;
                        model.fireMessage(new Message("AREA_OF_EFFECT"));
                    }
                }
            }
        });
        areaOfEffectToolbar.add(blendNormalAOEButton);
        viewManager.add(blendNormalAOEButton, ViewManager.FadeInOut.NONE, "blendNormalAOEButton", false);
        activity.tipDisplay.addLongPressTip(blendNormalAOEButton, R.string.tip_aoe_blend_normal);
        blendNormalAOEButton.setUppercaseLabel(R.string.aoe_blend_normal_label);

        // =====================
        // BLEND INTENSITY BUTTON
        // =====================

        blendIntensityAOEButton = areaOfEffectToolbar.newToggleButton(R.drawable.ic_intensity, new ToggleAction() {
            @Override
            public void run(View view, boolean checked) {
                if (checked) {
                    model.blendMode = Model.BlendMode.INTENSITY;
                    if (model.areaOfEffect != null) {
                        model.areaOfEffect.blendMode = model.blendMode;
                        model.fireMessage(new Message("AREA_OF_EFFECT"));
                    }
                }
            }
        });
        areaOfEffectToolbar.add(blendIntensityAOEButton);
        viewManager.add(blendIntensityAOEButton, ViewManager.FadeInOut.NONE, "blendIntensityAOEButton", false);
        activity.tipDisplay.addLongPressTip(blendIntensityAOEButton, R.string.tip_aoe_blend_intensity);
        blendIntensityAOEButton.setUppercaseLabel(R.string.aoe_blend_intensity_label);

        // Registered before syncing, so the checked state set from the model takes part in the
        // exclusive group.
        viewManager.addCheckedExclusives("aoe blend mode buttons",
                new View[]{blendNormalAOEButton, blendIntensityAOEButton});
        syncBlendModeButtons();

        // At most one combine mode can be shown checked. aoeMode starts as Replace to match
        // replaceAOEButton.
        viewManager.addCheckedExclusives("aoe mode buttons",
                new View[]{replaceAOEButton, addAOEButton, addAOESubButton, addAOEInterButton});
        // Hidden until the view manager shows it.
        areaOfEffectToolbar.setVisibility(View.GONE);

        areaOfEffectToolbar.setViewManager(viewManager);

        // Only one of the bookmark and shapes buttons stays checked, and only one of their
        // selectors is visible at a time.
        viewManager.addCheckedExclusives("aoe shapes buttons",
                new View[]{setFromBookmarkButton,aoeShapesButton});
        viewManager.addVisibilityExclusives("aoe selectors",
                new View[]{selectorBookmarks,selectorShape});
        viewManager.add(areaOfEffectToolbar, ViewManager.FadeInOut.BOTTOM, "areaOfEffectToolbar");
    }

    /**
     * Toolbar action that inverts the current area of effect through the model.
     */
    public class InvertAOEAction implements Runnable {
        @Override
        public void run() {
            model.invertAreaOfEffect();
        }
    }

    /**
     * Without the full version this does nothing. The button shows the pro restriction instead.
     */
    public class PerturbateAOEAction implements Runnable {
        @Override
        public void run() {
            if (model.settings.hasFull()) {
                model.perturbateAreaOfEffect();
            }
        }
    }

    /**
     * Without the full version this does nothing. The button shows the pro restriction instead.
     */
    public class SoftenAOEAction implements Runnable {
        @Override
        public void run() {
            if (model.settings.hasFull()) {
                model.softenAreaOfEffect();
            }
        }
    }

    /**
     * Toolbar action that clears the area of effect through the model.
     */
    public class ClearAOEAction implements Runnable {
        @Override
        public void run() {
            model.clearAreaOfEffect();
        }
    }

    /**
     * Toolbar whose pro hook opens the activity's purchase screen.
     */
    public class Toolbar extends com.bravotec.gui.Toolbar {
        public Toolbar(Context context) {
            super(context);
        }

        @Override
        public void onPro() {
            FragmentMain.this.activity.showPurchase();
        }
    }

    /**
     * Checked gives the eraser a negative opacity (-1), and unchecked restores 1. When the current
     * interaction is not an eraser, the toggle has no effect.
     */
    public class EraserInvertAction implements ToggleAction {
        @Override
        public void run(View view, boolean checked) {
            if (model.interaction instanceof EraserProgressiveInteraction) {
                ((EraserProgressiveInteraction)model.interaction).opacity = (checked ? -1f : 1f);
            }
        }
    }

    /**
     * Brush preset for the eraser. size and step are percentages, scaled by 0.01 when applied. For
     * example, size 5 gives radius 0.05.
     */
    public class EraserBrushAction implements ToggleAction {

        public float size;
        public float hardness;
        public float value;
        public float step;

        /**
         * Defaults value to 100 and step to a third of size. For example, size 12 gives step 4,
         * applied as 0.04.
         */
        public EraserBrushAction(float size, float harness) {
            this(size, harness, 100f, size / 3f);
        }

        public EraserBrushAction(float size, float harness, float value, float step) {
            this.size     = size;
            this.hardness = harness;
            this.value    = value;
            this.step     = step;
        }

        @Override
        public void run(View view, boolean checked) {
            // Applied only when checked and only while the eraser interaction is active. Selecting
            // a brush under another interaction changes nothing, even when the eraser is entered
            // later.
            if (checked && model.interaction instanceof EraserProgressiveInteraction) {
                ((EraserProgressiveInteraction)model.interaction).hardness = hardness;
                ((EraserProgressiveInteraction)model.interaction).radius   = 0.01f * size;
                ((EraserProgressiveInteraction)model.interaction).value    = value;
                ((EraserProgressiveInteraction)model.interaction).step     = 0.01f * step;
            }
        }
    }

    /**
     * Checks the blend button that matches model.blendMode. Any mode other than INTENSITY,
     * including future ones, shows as NORMAL. Both blend buttons must already exist.
     */
    public void syncBlendModeButtons() {
        switch(model.blendMode) {
            case INTENSITY:
                blendIntensityAOEButton.setChecked(true);
                break;
            case NORMAL:
            default:
                blendNormalAOEButton.setChecked(true);
                break;
        }
    }

    protected Toolbar eraserToolbar;

    /**
     * Builds the eraser toolbar with an invert toggle and six brush presets, then leaves it
     * hidden. replaceAOEButton must already exist, so initAreaOfEffectToolbar has to run first.
     */
    protected void initEraserToolbar() {

        eraserToolbar = new Toolbar(activity);
        eraserToolbar.setShowScrollHint(model.getSettings().showScrollViewHints);
        eraserToolbar.addToBottomOfRelativeLayout((RelativeLayout) rootView, 0);

        ToolbarToggleButton invertToggle = eraserToolbar.newToggleButton(R.drawable.ic_invert, new EraserInvertAction());
        eraserToolbar.add(invertToggle);
        viewManager.add(invertToggle, ViewManager.FadeInOut.NONE, "invertEraserButton");
        activity.tipDisplay.addLongPressTip(invertToggle, R.string.tip_eraser_invert);

        eraserToolbar.addSeparator();

        // Hard brushes use the defaults: value 100 and step size/3. For example, 1.5 gives radius
        // 0.015 and step 0.005.
        ToolbarToggleButton roundSmallHardToggle = eraserToolbar.newToggleButton(R.drawable.brush_round_small_hard, new EraserBrushAction(1.5f, 100f));
        eraserToolbar.add(roundSmallHardToggle);
        viewManager.add(roundSmallHardToggle, ViewManager.FadeInOut.NONE, "roundSmallHardButton");
        activity.tipDisplay.addLongPressTip(roundSmallHardToggle, R.string.tip_eraser_brush);


        roundMediumHardButton = eraserToolbar.newToggleButton(R.drawable.brush_round_medium_hard, new EraserBrushAction(5f, 100f));
        eraserToolbar.add(roundMediumHardButton);
        viewManager.add(roundMediumHardButton, ViewManager.FadeInOut.NONE, "roundMediumHardButton");
        activity.tipDisplay.addLongPressTip(roundMediumHardButton, R.string.tip_eraser_brush);

        ToolbarToggleButton roundLargeHardToggle = eraserToolbar.newToggleButton(R.drawable.brush_round_large_hard, new EraserBrushAction(12f, 100f));
        eraserToolbar.add(roundLargeHardToggle);
        viewManager.add(roundLargeHardToggle, ViewManager.FadeInOut.NONE, "roundLargeHardButton");
        activity.tipDisplay.addLongPressTip(roundLargeHardToggle, R.string.tip_eraser_brush);

        // Smooth brushes pass an explicit value and step. For example, 2.5, 50, 10, 1 gives radius
        // 0.025, hardness 50, value 10 and step 0.01.
        ToolbarToggleButton smallSmoothButton = eraserToolbar.newToggleButton(R.drawable.brush_round_small_smooth, new EraserBrushAction(2.5f, 50f, 10f, 1f));
        eraserToolbar.add(smallSmoothButton);
        viewManager.add(smallSmoothButton, ViewManager.FadeInOut.NONE, "roundSmallSmoothButton");
        activity.tipDisplay.addLongPressTip(smallSmoothButton, R.string.tip_eraser_brush);

        ToolbarToggleButton roundMediumSmoothToggle = eraserToolbar.newToggleButton(R.drawable.brush_round_medium_smooth, new EraserBrushAction(6f, 50f, 8f, 2f));
        eraserToolbar.add(roundMediumSmoothToggle);
        viewManager.add(roundMediumSmoothToggle, ViewManager.FadeInOut.NONE, "roundMediumSmoothButton");
        activity.tipDisplay.addLongPressTip(roundMediumSmoothToggle, R.string.tip_eraser_brush);

        // The largest smooth brush has hardness 0. It gives radius 0.15 and step 0.1.
        ToolbarToggleButton roundLargeSmoothToggle = eraserToolbar.newToggleButton(R.drawable.brush_round_large_smooth, new EraserBrushAction(15f, 0f, 6f, 10f));
        eraserToolbar.add(roundLargeSmoothToggle);
        viewManager.add(roundLargeSmoothToggle, ViewManager.FadeInOut.NONE, "roundLargeSmoothButton");
        activity.tipDisplay.addLongPressTip(roundLargeSmoothToggle, R.string.tip_eraser_brush);

        // Uses the same group name as the area-of-effect combine buttons and includes
        // replaceAOEButton alongside the six brushes.
        viewManager.addCheckedExclusives("aoe mode buttons",
                new View[]{replaceAOEButton, roundSmallHardToggle, roundMediumHardButton, roundLargeHardToggle,
                        smallSmoothButton, roundMediumSmoothToggle, roundLargeSmoothToggle});
        eraserToolbar.setVisibility(View.GONE);
        eraserToolbar.setViewManager(viewManager);
        viewManager.add(eraserToolbar, ViewManager.FadeInOut.BOTTOM, "eraserToolbar");

    }

}
