/*
 * Describes one effect: its display name, the UI controls it shows or marks as checked, and how
 * drag and pinch gestures change fields of its filters. The add*, set* and addChecked methods fill
 * the maps and lists below and return this so calls can be chained. The lookup methods, such as
 * applyDelegation, getScaling and getTranslation, try the entry stored under the current
 * DelegationMode and fall back to the one stored under the string key "default". apply pushes the
 * referential and exposed parameters into the Model and then runs the apply actions; cancel runs
 * the cancel actions. Subclasses supply the filter through getFilter.
 */
package com.bravotec.paplib.effect;

import android.view.View;

import com.bravotec.paplib.effect.delegation.DelegationMultiplierTranslation;
import com.bravotec.paplib.effect.delegation.DelegationTranslationWithRotation;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.model.PictureReferential;
import com.bravotec.paplib.ui.FragmentMain;
import com.bravotec.paplib.ui.FragmentMain.DelegationMode;
import com.bravotec.paplib.ui.PapActivity;
import com.bravotec.paplib.ui.util.FunctionalViewGroup;
import com.bravotec.util.Function1;
import com.bravotec.util.TypedFunction1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Definition of a specific effect.
 */
public abstract class EffectType {

    /**
     * Class.toString prefixes the name with "class ", so the tag is that full string, not the
     * simple class name.
     */
    public static final String TAG = com.bravotec.paplib.effect.EffectType.class.toString();

    public String name;

    /**
     * Names of functional view groups, in order; getFunctionalViewGroupIndex returns positions in
     * this list, and apply hands this same list object to the model as exposedParams.
     */
    public ArrayList<String> functionalViewGroups = new ArrayList<>();

    /**
     * Checked buttons held by View reference; hasChecked also consults checkedButtonsByName, so a
     * button counts as checked through either set.
     */
    public HashSet<View> checkedButtons = new HashSet<>();

    public HashSet<String> checkedButtonsByName = new HashSet<>();

    /**
     * Keys are either DelegationMode values or the string "default", which is why the key type is
     * Object; a mode-specific entry takes precedence over "default" in every lookup.
     */
    public HashMap<Object, Delegation> translations = new HashMap<>();

    public HashMap<Object, Delegation> scalings = new HashMap<>();

    /**
     * Run in insertion order by apply, after the model has received the referential and exposed
     * parameters.
     */
    public ArrayList<Runnable> applyActions = new ArrayList<>();

    public ArrayList<Runnable> cancelActions = new ArrayList<>();

    /**
     * Copied onto the model at the start of apply; setPictureReferential changes it.
     */
    public PictureReferential pictureReferential = PictureReferential.MAX_WIDTH_HEIGHT;

    public boolean isPro = false;

    /**
     * visibleButtons stays null with this constructor, and uses checks for that null.
     */
    public EffectType(String name) {
        this.name = name;
    }

    public EffectType(String name, ArrayList<String> functionalViewGroups) {
        this.name = name;
        this.functionalViewGroups = com.bravotec.util.Collections.arrayList(functionalViewGroups);
    }

    /**
     * functionalViewGroups keeps its empty initial list here, so addFunctionalViewGroup can still
     * append to it.
     */
    public EffectType(String name, View... visibleButtons) {
        this.name = name;
        this.visibleButtons = com.bravotec.util.Collections.arrayList(visibleButtons);
    }

    public EffectType(String name, View[] visibleButtons, String... functionalViewGroups) {
        this.name = name;
        this.visibleButtons = com.bravotec.util.Collections.arrayList(visibleButtons);
        this.functionalViewGroups = com.bravotec.util.Collections.arrayList(functionalViewGroups);
    }

    public EffectType(String name, String... functionalViewGroups) {
        this.name = name;
        this.functionalViewGroups = com.bravotec.util.Collections.arrayList(functionalViewGroups);
    }

    /**
     * Null unless a constructor taking View arguments ran; uses treats null as "no visible
     * buttons".
     */
    public ArrayList<View> visibleButtons;

    /**
     * Turns a gesture delta into changes of named filter fields: two names (x, y) for a
     * translation, one or more for a scaling.
     */
    public static class Delegation {
        /**
         * When set, only the single filter it derives from the effect's getFilter is changed; when
         * null, every filter from getDelegationFilters for the mode is changed.
         */
        public TypedFunction1<Filter, Filter> delegateFilter;

        public String[] fields;

        /**
         * For translations, true keeps the gesture's sign and false negates it; for scalings,
         * getScaling returns 1/x when true.
         */
        public boolean invert = false;

        /**
         * Factors applied to the translation delta in apply; the add2x* builders set both to 2.
         */
        public float translateXMultiplier = 1;
        public float translateYMultiplier = 1;

        /**
         * When set, translations are applied through Model.applyScalingTranslation using this field.
         */
        public String translationScalingField = null;

        public Delegation(String[] fields) {
            this.fields = fields;
        }

        public Delegation(String[] fields, boolean invert) {
            this.fields = fields;
            this.invert = invert;
        }

        public Delegation(String[] fields, boolean invert, String translationScalingField) {
            this.fields = fields;
            this.invert = invert;
            this.translationScalingField = translationScalingField;
        }

        public Delegation(TypedFunction1<Filter, Filter> delegateFilter, String[] fields, boolean invert) {
            this.delegateFilter = delegateFilter;
            this.fields = fields;
            this.invert = invert;
        }

        public Delegation(TypedFunction1<Filter, Filter> delegateFilter, String[] fields) {
            this.delegateFilter = delegateFilter;
            this.fields = fields;
        }

        public Delegation(TypedFunction1<Filter, Filter> delegateFilter, String[] fields, boolean invert,
                          String translationScalingField) {
            this.delegateFilter = delegateFilter;
            this.fields = fields;
            this.invert = invert;
            this.translationScalingField = translationScalingField;
        }

        /**
         * Builds the delta from x2 and y2 only. Example: invert false, multipliers 2, x2 = 10, y2
         * = -4 gives trans = {-20, 8}. fields must hold at least two names, since fields[0] and
         * fields[1] are read.
         */
        public void apply(EffectType t, DelegationMode effectApplicationMode, Model model, float x1, float y1, float absX1,
                          float absY1,
                          float x2, float y2) {
            float[] trans;
            if (invert) {
                trans = new float[]{x2 * translateXMultiplier, y2 * translateYMultiplier};
            } else {
                trans = new float[]{-x2 * translateXMultiplier, -y2 * translateYMultiplier};
            }
            // The delegateFilter branch touches one filter; the other branch loops, so an effect
            // with several delegation filters for this mode moves them all by the same delta.
            if (delegateFilter != null) {
                Filter filter = this.delegateFilter.eval(t.getFilter());
                // A null translationScalingField selects the plain translation; otherwise the
                // model's scaling-aware translation receives that field name as well.
                if (translationScalingField == null) {
                    model.applyTranslation(filter, trans[0], trans[1],
                                           fields[0], fields[1]);
                } else {
                    model.applyScalingTranslation(filter, trans[0], trans[1],
                                                  fields[0], fields[1], translationScalingField);
                }
            } else {
                for (Filter filter : t.getDelegationFilters(effectApplicationMode)) {
                    if (translationScalingField == null) {
                        model.applyTranslation(filter, trans[0], trans[1],
                                               fields[0], fields[1]);
                    } else {
                        model.applyScalingTranslation(filter, trans[0], trans[1],
                                                      fields[0], fields[1], translationScalingField);
                    }
                }
            }
        }

        /**
         * Returns this Delegation, not the EffectType, so it can be chained inside
         * translations.put(...) and the map receives the configured object.
         */
        public Delegation setTranslationMultipliers(float translateXMultiplier, float translateYMultiplier) {
            this.translateXMultiplier = translateXMultiplier;
            this.translateYMultiplier = translateYMultiplier;
            return this;
        }
    }

    /**
     * Filters a delegation changes for a given mode; getDelegationFilters falls back to getFilter
     * when a mode has no entry.
     */
    public HashMap<DelegationMode, Filter[]> delegationFilters = new HashMap<>();

    public abstract Filter getFilter();

    /**
     * Returns getFilter unless a subclass overrides it.
     */
    public Filter getFinalizedFilter() {
        return getFilter();
    }

    /**
     * Overridden when an effect needs to be rendered with a different filter in preview mode.
     *
     * @return A filter to use instead of getFilter() when rendering previews.
     */
    public Filter getPreviewFilter() {
        return getFilter();
    }

    /**
     * Sets the referential and exposed parameters before the actions run, so actions that read the
     * model see the values of this effect.
     */
    public void apply(Model model, int pictureSize) {
        model.setPictureReferential(pictureReferential);
        model.exposedParams = functionalViewGroups;
        for (Runnable action : applyActions) {
            action.run();
        }
    }

    /**
     * Runs the cancel actions in the order they were added; nothing here resets the model.
     */
    public void cancel() {
        for (Runnable action : cancelActions) {
            action.run();
        }
    }

    /**
     * A button is used if it is one of visibleButtons or is the activation button of one of this
     * effect's groups in main.functionalViewGroups. The match is by reference (== and contains),
     * and group names missing from main are skipped.
     */
    public boolean uses(FragmentMain main, View button) {
        if (visibleButtons != null && visibleButtons.contains(button)) {
            return true;
        }
        if (functionalViewGroups != null) {
            for (String group : functionalViewGroups) {
                FunctionalViewGroup viewGroup = main.functionalViewGroups.get(group);
                if (viewGroup != null && button == viewGroup.getActivationButton()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns -1 when the name is not among this effect's groups.
     */
    public int getFunctionalViewGroupIndex(String name) {
        return functionalViewGroups.indexOf(name);
    }

    @Override
    public String toString() {
        return name;
    }

    public void update() {
    }

    /**
     * Renders through the activity with getPreviewFilter, so subclasses overriding that method
     * change previews only.
     */
    public void computePreviewBitmap(PapActivity main, int width, int height, Function1 callback) {
        main.computePreviewBitmap(getPreviewFilter(), width, height, callback);
    }

    /**
     * Resolution is mode first, then "default"; when neither exists the gesture is silently
     * ignored.
     */
    public void applyDelegation(DelegationMode effectApplicationMode, Model model, float x1, float y1, float absX1,
                                float absY1,
                                float x2, float y2) {
        Delegation delegation = this.translations.get(effectApplicationMode);
        if (delegation == null) {
            delegation = this.translations.get("default");
        }
        if (delegation != null) {
            delegation.apply(this, effectApplicationMode, model,
                             x1, y1, absX1, absY1,
                             x2, y2);
        }
    }

    /**
     * Returns 0 when no scaling is configured for the mode or the default. With invert, x = 2
     * gives 0.5; x = 0 yields infinity under float division rather than an exception.
     */
    public float getScaling(DelegationMode effectApplicationMode, float x) {
        Delegation delegation = this.scalings.get(effectApplicationMode);
        if (delegation == null) {
            delegation = this.scalings.get("default");
        }
        if (delegation == null) {
            return 0;
        } else if (delegation.invert) {
            return 1 / x;
        } else {
            return x;
        }
    }

    /**
     * Null when no scaling is configured for the mode or the default.
     */
    public String[] getScalingFields(DelegationMode effectApplicationMode) {
        Delegation delegation = this.scalings.get(effectApplicationMode);
        if (delegation == null) {
            delegation = this.scalings.get("default");
        }
        if (delegation == null) {
            return null;
        }
        return delegation.fields;
    }

    /**
     * Applies only the sign rule, not the translation multipliers used by Delegation.apply.
     * Example: invert false, x2 = 3, y2 = 5 gives {-3, -5}; no configured translation gives null.
     */
    public float[] getTranslation(DelegationMode effectApplicationMode, float x1, float y1, float absX1, float absY1, float x2,
                                  float y2) {
        Delegation delegation = this.translations.get(effectApplicationMode);
        if (delegation == null) {
            delegation = this.translations.get("default");
        }
        if (delegation == null) {
            return null;
        } else if (delegation.invert) {
            return new float[]{x2, y2};
        } else {
            return new float[]{-x2, -y2};
        }
    }

    /**
     * Null when no translation is configured for the mode or the default.
     */
    public String[] getTranslationFields(DelegationMode effectApplicationMode) {
        Delegation delegation = this.translations.get(effectApplicationMode);
        if (delegation == null) {
            delegation = this.translations.get("default");
        }
        if (delegation == null) {
            return null;
        }
        return delegation.fields;
    }

    /**
     * Null both when there is no translation and when the translation has no scaling field.
     */
    public String getTranslationScalingField(DelegationMode effectApplicationMode) {
        Delegation delegation = this.translations.get(effectApplicationMode);
        if (delegation == null) {
            delegation = this.translations.get("default");
        }
        if (delegation == null) {
            return null;
        }
        return delegation.translationScalingField;
    }

    /**
     * Overwrites any earlier default translation, since each builder puts under a single key.
     */
    public EffectType addTranslation(String x, String y) {
        this.translations.put("default", new Delegation(new String[]{x, y}));
        return this;
    }

    /**
     * Sets the default translation on fields x, y and the default scaling on field scale.
     */
    public EffectType addTranslationAndScaling(String x, String y, String scale) {
        return addTranslation(x, y)
                .addScaling(scale);
    }

    /**
     * @param invert Whether incrementing CrGfParams's x, y fields needs to put them to a decreasing translation
     *               or the gestures need to be inversed.
     */
    public EffectType addTranslation(String x, String y, boolean invert) {
        this.translations.put("default", new Delegation(new String[]{x, y}, invert));
        return this;
    }

    /**
     * Adds a translation that is applied through the given translation scaling field.
     */
    public EffectType addTranslation(String x, String y, boolean invert, String translationScalingField) {
        this.translations.put("default", new Delegation(new String[]{x, y}, invert, translationScalingField));
        return this;
    }

    /**
     * The same field name serves both as the scaling field and as the translation scaling field,
     * so translation deltas pass through the model's scaling-aware path.
     */
    public EffectType addScaledTranslationAndScaling(String x, String y, String scale) {
        return addTranslation(x, y, false, scale)
                .addScaling(scale);
    }


    /**
     * Per-mode version: both entries go under the given mode and leave "default" untouched.
     */
    public EffectType addTranslationAndScaling(DelegationMode section, String x, String y, String scale) {
        return addTranslation(section, x, y)
                .addScaling(section, scale);
    }

    /**
     * invertXY controls the translation's sign rule, invertS whether getScaling returns 1/x.
     */
    public EffectType addTranslationAndScaling(DelegationMode section, String x, String y, String scale, boolean invertXY,
                                               boolean invertS) {
        return addTranslation(section, x, y, invertXY)
                .addScaling(section, scale, invertS);
    }

    /**
     * As the default variant, but stored under the given mode with both invert flags false.
     */
    public EffectType addScaledTranslationAndScaling(DelegationMode section, String x, String y, String scale) {
        return addTranslation(section, x, y, false, scale)
                .addScaling(section, scale);
    }

    public EffectType addScaledTranslationAndScaling(DelegationMode section, String x, String y, String scale, boolean invertXY,
                                                     boolean invertS) {
        return addTranslation(section, x, y, invertXY, scale)
                .addScaling(section, scale, invertS);
    }

    /**
     * Overwrites any earlier translation stored for the same mode.
     */
    public EffectType addTranslation(DelegationMode section, String x, String y) {
        this.translations.put(section, new Delegation(new String[]{x, y}));
        return this;
    }

    /**
     * @param invert Whether incrementing CrGfParams's x, y fields needs to put them to a decreasing translation
     *               or the gestures need to be inversed.
     */
    public EffectType addTranslation(DelegationMode section, String x, String y, boolean invert) {
        this.translations.put(section, new Delegation(new String[]{x, y}, invert));
        return this;
    }

    /**
     * The scale field becomes the translationScalingField of the new delegation.
     */
    public EffectType addTranslation(DelegationMode section, String x, String y, boolean invert, String scale) {
        this.translations.put(section, new Delegation(new String[]{x, y}, invert, scale));
        return this;
    }

    /**
     * Stores a DelegationTranslationWithRotation built from these arguments, with the default
     * multipliers of 1.
     */
    public EffectType addTranslation(DelegationMode section, String x, String y, boolean invert, String scale, String scaleFactor) {
        this.translations.put(section, new DelegationTranslationWithRotation(x, y, invert, scale, scaleFactor));
        return this;
    }

    /**
     * Uses a multiplier of 1 on both axes, so the translation delta is not amplified.
     */
    public EffectType addScaledTranslationAndNonProportionalScaling(DelegationMode section, String x, String y, String scale,
                                                                    boolean invertXY, boolean invertS) {
        return addTranslationWithMultiplier(section, x, y, invertXY, 1)
                .addScaling(section, scale, invertS);
    }

    /**
     * Doubles the translation delta on both axes; the scaling is stored separately under the same
     * mode.
     */
    public EffectType addScaled2xTranslationAndNonProportionalScaling(DelegationMode section, String x, String y, String scale,
                                                                      boolean invertXY, boolean invertS) {
        return add2xTranslation(section, x, y, invertXY)
                .addScaling(section, scale, invertS);
    }

    /**
     * Passes scale to both the doubled translation and the scaling entry.
     */
    public EffectType addScaled2xTranslationAndScaling(DelegationMode section, String x, String y, String scale,
                                                       boolean invertXY, boolean invertS) {
        return add2xTranslation(section, x, y, invertXY, scale)
                .addScaling(section, scale, invertS);
    }

    /**
     * setTranslationMultipliers returns the delegation itself, so the map stores the doubled
     * instance; x2 = 5 moves the fields by 10 or -10 depending on invertXY.
     */
    public EffectType add2xTranslation(DelegationMode section, String x, String y, boolean invertXY, String scale) {
        this.translations.put(section, new DelegationTranslationWithRotation(x, y, invertXY, scale)
                .setTranslationMultipliers(2, 2));
        return this;
    }

    /**
     * Doubled translation without a scaling field.
     */
    public EffectType add2xTranslation(DelegationMode section, String x, String y, boolean invertXY) {
        this.translations.put(section, new DelegationTranslationWithRotation(x, y, invertXY)
                .setTranslationMultipliers(2, 2));
        return this;
    }

    /**
     * Doubled translation with invert false, so deltas are negated: x2 = 5 gives -10.
     */
    public EffectType add2xTranslation(DelegationMode section, String x, String y) {
        this.translations.put(section, new DelegationTranslationWithRotation(x, y, false)
                .setTranslationMultipliers(2, 2));
        return this;
    }

    /**
     * Same as the per-mode variant but stored under "default".
     */
    public EffectType add2xTranslation(String x, String y, boolean invertXY, String scale) {
        this.translations.put("default", new DelegationTranslationWithRotation(x, y, invertXY, scale)
                .setTranslationMultipliers(2, 2));
        return this;
    }

    public EffectType add2xTranslation(String x, String y, boolean invertXY) {
        this.translations.put("default", new DelegationTranslationWithRotation(x, y, invertXY)
                .setTranslationMultipliers(2, 2));
        return this;
    }

    public EffectType add2xTranslation(String x, String y) {
        this.translations.put("default", new DelegationTranslationWithRotation(x, y, false)
                .setTranslationMultipliers(2, 2));
        return this;
    }

    /**
     * Doubled translation that also passes both the scale field and the scaleFactor field to the
     * delegation.
     */
    public EffectType add2xTranslation(DelegationMode section, String x, String y, boolean invertXY, String scale, String scaleFactor) {
        this.translations.put(section, new DelegationTranslationWithRotation(x, y, invertXY, scale, scaleFactor)
                .setTranslationMultipliers(2, 2));
        return this;
    }

    public EffectType add2xTranslationAndScaling(DelegationMode section, String x, String y, String scale, boolean invertXY,
                                                 boolean invertS) {
        return add2xTranslation(section, x, y, invertXY)
                .addScaling(section, scale, invertS);
    }

    /**
     * Wraps the single name in a one-element fields array.
     */
    public EffectType addScaling(String s) {
        this.scalings.put("default", new Delegation(new String[]{s}));
        return this;
    }

    public EffectType addScaling(String s, boolean invert) {
        this.scalings.put("default", new Delegation(new String[]{s}, invert));
        return this;
    }

    /**
     * The array itself becomes the delegation's fields.
     */
    public EffectType addScaling(String[] s) {
        this.scalings.put("default", new Delegation(s));
        return this;
    }

    public EffectType addScaling(String[] s, boolean invert) {
        this.scalings.put("default", new Delegation(s, invert));
        return this;
    }

    public EffectType addScaling(DelegationMode section, String s) {
        this.scalings.put(section, new Delegation(new String[]{s}));
        return this;
    }

    public EffectType addScaling(DelegationMode section, String s, boolean invert) {
        this.scalings.put(section, new Delegation(new String[]{s}, invert));
        return this;
    }

    public EffectType addScaling(DelegationMode section, String[] s) {
        this.scalings.put(section, new Delegation(s));
        return this;
    }

    public EffectType addScaling(DelegationMode section, String[] s, boolean invert) {
        this.scalings.put(section, new Delegation(s, invert));
        return this;
    }

    /**
     * Stores a delegation the caller built, such as one with a delegateFilter, under "default".
     */
    public EffectType addScaling(Delegation delegation) {
        this.scalings.put("default", delegation);
        return this;
    }

    /**
     * The given function picks the one filter the scaling changes instead of the mode's delegation
     * filters.
     */
    public EffectType addScaling(DelegationMode section, TypedFunction1<Filter, Filter> filter, String s, boolean invert) {
        this.scalings.put(section, new Delegation(filter, new String[]{s}, invert));
        return this;
    }

    public EffectType addScaling(DelegationMode section, TypedFunction1<Filter, Filter> filter, String[] s, boolean invert) {
        this.scalings.put(section, new Delegation(filter, s, invert));
        return this;
    }

    /**
     * Replaces any scaling already stored for this mode.
     */
    public EffectType addScaling(DelegationMode applicationMode, Delegation delegation) {
        this.scalings.put(applicationMode, delegation);
        return this;
    }

    /**
     * Lets callers register a custom Delegation subclass for a mode.
     */
    public EffectType addTranslation(DelegationMode applicationMode, Delegation translation) {
        this.translations.put(applicationMode, translation);
        return this;
    }

    public EffectType addTranslation(Delegation translation) {
        this.translations.put("default", translation);
        return this;
    }

    /**
     * Stored in a HashSet, so adding the same View twice has no effect.
     */
    public EffectType addChecked(View... buttons) {
        for (View button : buttons) {
            this.checkedButtons.add(button);
        }
        return this;
    }

    /**
     * The name comes from main.viewNames; a button with no registered name can match only by
     * reference.
     */
    public boolean hasChecked(FragmentMain main, View button) {
        String name = main.viewNames.get(button);
        return this.checkedButtons.contains(button)
               || (name != null && this.checkedButtonsByName.contains(name));
    }

    /**
     * Names are matched in hasChecked through main.viewNames, so buttons can be marked before
     * their View objects are known.
     */
    public EffectType addChecked(String... buttons) {
        for (String button : buttons) {
            this.checkedButtonsByName.add(button);
        }
        return this;
    }

    /**
     * Appends to the list shared with the model by apply; duplicates are kept, and indexOf then
     * returns the first position.
     */
    public EffectType addFunctionalViewGroup(String group) {
        this.functionalViewGroups.add(group);
        return this;
    }

    public EffectType addManipulator(String xName, String yName, String xxName, String yyName) {
        return this;
    }

    /**
     * One multiplier scales both axes: multiplier 3 with x2 = 2 moves the x field by 6 or -6.
     */
    public EffectType addTranslationWithMultiplier(DelegationMode section, String x, String y, boolean invertXY,
                                                   float multiplier) {
        this.translations.put(section, new DelegationTranslationWithRotation(x, y, invertXY)
                .setTranslationMultipliers(multiplier, multiplier));
        return this;
    }

    /**
     * Uses DelegationMultiplierTranslation, whose setTranslationMultipliers takes a single value.
     */
    public EffectType addXTranslation(DelegationMode section, String x, String y, boolean invertXY, String scale, float multiplier) {
        this.translations.put(section, new DelegationMultiplierTranslation(x, y, invertXY, scale)
                .setTranslationMultipliers(multiplier));
        return this;
    }

    /**
     * Marks this effect as a pro effect.
     */
    public EffectType setPro() {
        // Only sets the flag; nothing in this class reads it.
        this.isPro = true;
        return this;
    }

    public EffectType setPictureReferential(PictureReferential pictureReferential) {
        this.pictureReferential = pictureReferential;
        return this;
    }

    /**
     * The varargs array is stored as given and replaces any earlier array for the mode.
     */
    public EffectType setDelegationFilters(DelegationMode delegationMode, Filter... filters) {
        delegationFilters.put(delegationMode, filters);
        return this;
    }

    /**
     * containsKey is checked rather than a null result, so a mode mapped to null returns null.
     * Otherwise the fallback is a new one-element array holding getFilter(), built on each call.
     */
    public Filter[] getDelegationFilters(DelegationMode delegationMode) {
        if (delegationFilters.containsKey(delegationMode)) {
            return delegationFilters.get(delegationMode);
        } else {
            return new Filter[]{getFilter()};
        }
    }

}
