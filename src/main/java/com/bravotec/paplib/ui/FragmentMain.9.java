package com.bravotec.paplib.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.bravotec.gui.AndroidUtils;
import com.bravotec.gui.CropView;
import com.bravotec.gui.FluidSelector;
import com.bravotec.gui.Layouts;
import com.bravotec.gui.ToggleAction;
import com.bravotec.gui.ToolbarToggleButton;
import com.bravotec.gui.ViewManager;
import com.bravotec.paplib.effect.EffectGroup;
import com.bravotec.paplib.effect.EffectType;
import com.bravotec.paplib.filter.Constant;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.ScaledBitmap;
import com.bravotec.paplib.filter.transform.Rotate;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.ui.util.ColorPickListener;
import com.bravotec.paplib.ui.util.EraserProgressiveInteraction;
import com.bravotec.paplib.ui.util.FunctionalViewGroup;
import com.bravotec.paplib.ui.util.SelectorBuilder;
import com.bravotec.util.Equality;
import com.bravotec.util.Function1;
import com.bravotec.util.RunOnce;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public abstract class FragmentMain extends Fragment {
    public Model model;
    protected PapActivity activity;
    protected RelativeLayout layer1;

    protected CropView cropView;

    protected View[] panZoomButtons;

    protected ViewManager viewManager;
    protected Toolbar mainToolbar;
    protected Toolbar topToolbar;
    protected Toolbar parametersToolbar;
    protected Toolbar cancelConfirmToolbar;

    protected FluidSelector[] typeSelectors;
    protected ToolbarToggleButton[] typeButtons;
    protected EffectGroup[] effectGroups;
    protected ColorPickListener colorPickListener;

    protected DelegationMode delegationMode = DelegationMode.None;
    protected DelegationMode locusDelegationMode = DelegationMode.None;

    public HashMap<String, FunctionalViewGroup> functionalViewGroups = new HashMap<String, FunctionalViewGroup>();
    public HashMap<String, Runnable> declaredViewGroups = new HashMap<String, Runnable>();

    public ArrayList<View> filterParameterButtons2 = new ArrayList<View>();

    protected HashMap<String, ToolbarToggleButton> typeButtonsByName = new HashMap<String, ToolbarToggleButton>();
    protected HashMap<String, SelectorBuilder> typeSelectorBuilderByName = new HashMap<String, SelectorBuilder>();

    protected EffectType currentEffectType = null;

    protected boolean fitResult = true;
    protected float currentRotationInDegrees = 0;

    protected void initEffectGroupButtons() {
        final FragmentMain self = this;

        // count the number of EffectGroups
        int effectCount = 0;
        for (EffectGroup group : effectGroups) {
            if (group == null)
                continue;
            if (group.isSeparator())
                continue;
            // is this one "special" ? if so don't display it as a button
            if ((group.special == null || group.thunk == null))
                effectCount++;
        }
        typeButtons = new ToolbarToggleButton[effectCount];
        typeSelectors = new FluidSelector[effectCount];
        // Index ii is shared by names, typeButtons and typeSelectors, so entry jj of each
        // describes the same group.
        String[] names = new String[effectCount]; // non-null if typeSelectors non-null

        int ii = 0;
        for (final EffectGroup effectGroup : effectGroups) {
            if (effectGroup == null)
                continue;

            // Separators and special groups take no index. Separators only add a toolbar
            // separator, and special groups run their thunk instead of getting a button.
            if (effectGroup.isSeparator())
                mainToolbar.add(mainToolbar.newSeparator());
            else {
                // is this one "special" ?
                if (effectGroup.special != null && effectGroup.thunk != null) {
                    effectGroup.thunk.run();
                }
                // if not "special", add effect group to toolbar ...
                else {
                    names[ii] = effectGroup.name;
                    SelectorBuilder builder = SelectorBuilder.newVignetteBuilder(new SelectorBuilder.DynamicVignetteSelector() {
                        final private Paint paint = new Paint();

                        @Override
                        public void draw(Object obj, Canvas canvas, float x, float y, float w, float h) {
                            if (!(obj instanceof EffectType))
                                return;
                            final EffectType type = (EffectType) obj;

                            final Object waiter = new Object();

                            final Bitmap[] bitmapHolder = new Bitmap[1];
                            // The done flag is set under the same lock as notify, so a callback
                            // that finishes before the wait below is not missed and the draw does
                            // not block forever.
                            final boolean[] computeDoneHolder = { false };
                            type.computePreviewBitmap(activity, (int) w, (int) h, new Function1<Object, Object>() {
                                @Override
                                public Object eval(Object r1) {
                                    synchronized (waiter) {
                                        computeDoneHolder[0] = true;
                                        if (r1 instanceof Bitmap)
                                            bitmapHolder[0] = (Bitmap) r1;
                                        else if (r1 instanceof ScaledBitmap)
                                            bitmapHolder[0] = ((ScaledBitmap) r1).bitmap;
                                        waiter.notify();
                                        return null;
                                    }
                                }
                            });
                            // draw() blocks the calling thread until the preview callback has run.
                            // Once the wait ends, the bitmap is null when the result was neither a
                            // Bitmap nor a ScaledBitmap.
                            synchronized (waiter) {
                                if (!computeDoneHolder[0])
                                    try {
                                        waiter.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                            }

                            if (bitmapHolder[0] == null)
                                return;

                            Bitmap bm = bitmapHolder[0];

                            // scale to cover the bounds, keeping the center, and clip to them
                            float scale = Math.max(w / bm.getWidth(), h / bm.getHeight());
                            float halfw = bm.getWidth() * scale / 2;
                            float halfh = bm.getHeight() * scale / 2;

                            float cx = w / 2 + x;
                            float cy = h / 2 + y;

                            canvas.save();
                            canvas.clipRect(x, y, x + w, y + h);
                            canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), new RectF(cx - halfw, cy - halfh, cx + halfw, cy + halfh), paint);
                            canvas.restore();
                        }

                        @Override
                        public String getName(Object obj) {
                            return obj.toString();
                        }

                        @Override
                        public boolean requiresPro(Object obj) {
                            if (!(obj instanceof EffectType))
                                return false;
                            EffectType type = (EffectType) obj;
                            return type.isPro;
                        }

                        @Override
                        public int getValueCount() {
                            return effectGroup.effects.length;
                        }

                        @Override
                        public Object get(int index) {
                            return effectGroup.effects[index];
                        }

                        @Override
                        public void modifyParameters(com.bravotec.paplib.model.Parameters parameters, Object obj) {
                        }

                        @Override
                        public void modifyModel(Model model, final Object obj, int index) {
                            if (!(obj instanceof EffectType))
                                return;
                            setCurrentEffect((EffectType) obj);
                            activity.sendGoogleAnalyticsEvent("Filters", "Select", currentEffectType == null ? "null" : currentEffectType.name);
                            // The view updates are posted to the UI thread, while the effect and
                            // the analytics event are set on the calling thread first.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EffectType type = (EffectType) obj;
                                    // Each declared view group is built only the first time an
                                    // effect type needs it, then removed so it is never built
                                    // twice.
                                    for (String s : type.functionalViewGroups)
                                        if (declaredViewGroups.containsKey(s)) {
                                            declaredViewGroups.get(s).run();
                                            declaredViewGroups.remove(s);
                                            FunctionalViewGroup fvg = functionalViewGroups.get(s);
                                        }
                                    // Buttons the type does not use are hidden. Checked state is
                                    // only ever set to true here and is never cleared.
                                    for (View view : filterParameterButtons2) {
                                        if (type.uses(self, view))
                                            viewManager.show(view);
                                        else
                                            viewManager.hide(view);
                                        if (view instanceof ToggleButton && type.hasChecked(self, view))
                                            ((ToggleButton) view).setChecked(true);
                                    }
                                    for (View view : panZoomButtons) {
                                        if (type.uses(self, view))
                                            viewManager.show(view);
                                        else
                                            viewManager.hide(view);
                                        if (view instanceof ToggleButton && type.hasChecked(self, view))
                                            ((ToggleButton) view).setChecked(true);
                                    }
                                }
                            });
                        }

                        @Override
                        public String getMessageType() {
                            return "EFFECT_TYPE";
                        }
                    });
                    typeSelectors[ii] = builder.create(activity).hide().build();
                    Layouts.bottom(layer1, typeSelectors[ii], (int)AndroidUtils.dpToPixels(getActivity(), 100));
                    typeButtons[ii] = mainToolbar.newToggleButton(effectGroup.resId,
                            new ShowEffectGroup(typeSelectors[ii], effectGroup.hasParameters(), new Runnable() {
                                @Override
                                public void run() {
                                    // The first-run tip is keyed by group name, and it is skipped
                                    // when the group has no tip.
                                    RunOnce.runAsync("first_run_tip_" + effectGroup.name, activity,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (effectGroup.firstRunTip != null)
                                                    activity.getTipDisplay().showTip(effectGroup.firstRunTip);
                                            }
                                        });
                                }
                            }));
                    typeButtons[ii].setLabel(effectGroup.name.toUpperCase());

                    typeButtonsByName.put(effectGroup.name, typeButtons[ii]);
                    typeSelectorBuilderByName.put(effectGroup.name, builder);

                    if (effectGroup.tip != null)
                        activity.getTipDisplay().addLongPressTip(typeButtons[ii], effectGroup.tip);
                    mainToolbar.add(typeButtons[ii]);
                    ii++;
                }
            }
        }
        // add vignette selectors together
        for (int jj = 0; jj < typeSelectors.length; jj++) {
            if (typeSelectors[jj] == null || names[jj] == null)
                continue;
            FluidSelector selector = typeSelectors[jj];
            ToolbarToggleButton button = typeButtons[jj];
            String name = names[jj];

            viewManager.add(selector, ViewManager.FadeInOut.BOTTOM, name + "Selector");
            viewManager.add(button, ViewManager.FadeInOut.NONE, name + "Button");
        }
        // At most one type selector is visible and at most one main button is checked at a time.
        viewManager.addVisibilityExclusives("type selectors", typeSelectors);
        viewManager.addCheckedExclusives("main buttons", typeButtons);
    }

    protected void initManagedViews(boolean firsttime) {
    }

    protected void clearCaches(String caches) {
    }

    protected void parametersChange(String pname, int progress) {
    }

    public void setColorPickListener(ColorPickListener listener) {
        colorPickListener = listener;
    }

    public DelegationMode getEffectiveDelegationMode() {
        // ScaleAndPanLocus is a placeholder that defers to the separately set locus mode. Every
        // other mode is returned as it is.
        if (delegationMode == DelegationMode.ScaleAndPanLocus)
            return locusDelegationMode;
        else
            return delegationMode;
    }

    public DelegationMode getDelegationMode() {
        return delegationMode;
    }

    public DelegationMode getLocusDelegationMode() {
        return locusDelegationMode;
    }

    public void setLocusDelegationMode(DelegationMode locusDelegationMode) {
        this.locusDelegationMode = locusDelegationMode;
    }

    public class Toolbar extends com.bravotec.gui.Toolbar {
        public Toolbar(Context context) {
            super(context);
        }

        @Override
        public void onPro() {
            // Pro-only items open the purchase screen.
            activity.showPurchase();
        }
    }

    public class SoftenAOEAction implements Runnable {
        public void run() {
            // Softening and perturbing the area of effect do nothing without the full version.
            // Invert and clear always run.
            if (model.settings.hasFull()) {
                model.softenAreaOfEffect();
            }
        }
    }

    public class PerturbateAOEAction implements Runnable {
        public void run() {
            if (model.settings.hasFull()) {
                model.perturbateAreaOfEffect();
            }
        }
    }

    public class InvertAOEAction implements Runnable {
        public void run() {
            model.invertAreaOfEffect();
        }
    }

    public class ClearAOEAction implements Runnable {
        public void run() {
            model.clearAreaOfEffect();
        }
    }

    public class EraserBrushAction implements ToggleAction {
        public float size;
        public float hardness;
        public float value;
        public float step;

        public EraserBrushAction(float size, float hardness) {
            // Defaults are value 100 and a step of a third of the size. For example, size 30 gives
            // step 10.
            this(size,hardness,100,size/3);
        }

        public EraserBrushAction(float size, float hardness, float value, float step) {
            this.size = size;
            this.hardness = hardness;
            this.value = value;
            this.step = step;
        }

        /**
         * The size and step are scaled by 0.01 when applied. Size 30 becomes radius 0.3, and step
         * 10 becomes 0.1. Settings are applied only when the button is checked and the current
         * interaction is an EraserProgressiveInteraction.
         */
        public void run(View view, boolean checked) {
            if (checked && model.interaction instanceof EraserProgressiveInteraction) {
                ((EraserProgressiveInteraction) model.interaction).hardness = hardness;
                ((EraserProgressiveInteraction) model.interaction).radius = size * 0.01f;
                ((EraserProgressiveInteraction) model.interaction).value = value;
                ((EraserProgressiveInteraction) model.interaction).step = step * 0.01f;
            }
        }
    }

    public class EraserInvertAction implements ToggleAction {
        public void run(View view, boolean checked) {
            if (model.interaction instanceof EraserProgressiveInteraction)
                ((EraserProgressiveInteraction) model.interaction).opacity = (checked) ? -1 : 1;
        }
    }

    public class RotateAction implements Runnable {
        float angleInDegrees;

        public RotateAction(float angleInDegrees) {
            this.angleInDegrees = angleInDegrees;
        }

        public void run() {
            // Rotation accumulates across presses and is never wrapped. +90 then -90 returns to 0,
            // which within 0.001 reconnects the source directly. Four presses of +90 give 360,
            // which keeps a Rotate filter.
            currentRotationInDegrees += angleInDegrees;
            if (Equality.approxEqual(currentRotationInDegrees, 0.0f, 0.001f)) {
                getModel().preFilter.setArg("source", getModel().sourceFilter, Filter.PRIORITY_0);
            } else {
                // Any non-zero rotation re-enables fitting the result.
                fitResult = true;
                Filter rotate = new Rotate();
                rotate.setArg("source", getModel().sourceFilter);
                rotate.setArg("angle_in_degrees", new Constant(Float.valueOf(currentRotationInDegrees)));
                getModel().preFilter.setArg("source", rotate, Filter.PRIORITY_0);
            }
        }
    }

    public class CropAction implements ToggleAction {
        float ratio;

        public CropAction(float ratio) {
            this.ratio = ratio;
        }

        public void run(View view, boolean checked) {
            // Unchecking leaves the crop view's current aspect ratio in place.
            if (checked)
                cropView.setAspectRatio(ratio);
        }
    }

    public class ShowEffectGroup implements ToggleAction {
        FluidSelector selector;
        boolean showParameters = true;
        Runnable[] extraActions = null;

        public ShowEffectGroup(FluidSelector selector, boolean showParameters) {
            this.selector = selector;
            this.showParameters = showParameters;
        }

        public ShowEffectGroup(FluidSelector selector, boolean showParameters, Runnable... extraActions) {
            this.selector = selector;
            this.showParameters = showParameters;
            this.extraActions = extraActions;
        }

        public void run(View view, boolean checked) {
            if (checked) {
                model.saveAreaOfEffect();
                // The pushed ROOT state unchecks this group's button and carries the reset,
                // confirm and cancel actions that apply while the group is open.
                viewManager.pushCurrentState(ViewManager.State.create("ROOT").modifyChecked(view, false)
                        .actions("RESET_FILTERS")
                        .confirmActions("CONFIRM_FILTER")
                        .cancelActions("CANCEL_FILTER"));
                // While a group is open, the main and top toolbars are hidden and the
                // cancel/confirm bar is shown. The parameters bar is shown only for groups that
                // have parameters.
                activity.setFlickLoadEnabled(false);
                viewManager.showInPage(selector);
                viewManager.hide(mainToolbar);
                viewManager.hide(topToolbar);
                if (showParameters)
                    viewManager.showInPage(parametersToolbar);
                else
                    viewManager.hide(parametersToolbar);
                viewManager.showInPage(cancelConfirmToolbar);
                // The selection is re-applied every time the group opens. When nothing is selected
                // yet, the first object is used, and with no objects nothing is applied.
                Object obj = selector.getSelection();
                if (obj == null) {
                    // This assumes the selector was built on an ObjectSetModel.
                    FluidSelector.ObjectSetModel model = (FluidSelector.ObjectSetModel) selector.getModel();
                    if (model.objects != null && model.objects.length > 0)
                        obj = model.objects[0];
                }
                if (obj != null)
                    selector.setSelectionWithForcedNotification(obj);
                // Extra actions run after the selection has been applied, and only when the button
                // is checked.
                if (extraActions != null)
                    for (Runnable r : extraActions)
                        r.run();
            }
        }
    }

    public enum DelegationMode {
        None,
        Interaction,
        Window,
        Offset,
        ScaleAndPan1,
        ScaleAndPan2,
        ScaleAndPan3,
        ScaleAndPanLocus,
        ScaleAndPanLocus1,
        ScaleAndPanLocus2,
        ScaleAndPanLocus3,
        ScaleAndPanLocus4,
        ScaleAndPanLocus5,
        ScaleAndPanLocus6,
        ScaleAndPanShape,
        ScaleAndPanRed,
        ScaleAndPanGreen,
        ScaleAndPanBlue,
        ModelRotation,
        ColorPick;
    }

    public static boolean isSelectorOrigin(Object obj) {
        if (obj instanceof HashMap) {
            return ((HashMap) obj).get("ORIGIN") == "SELECTOR";
        }
        return false;
    }

}
