/*
 * Builds an effect whose filter comes from a generator and is built again on each apply, so
 * repeated applications can differ. apply keeps the model, generates the filter and has the model
 * limit it to its area of effect. It then sets the result as the result filter's "source" and
 * points the model's angle and perspective refs at the new filter. Apply actions added here can
 * later relink model refs to named parts of that filter. Each delegation mode can have a
 * registered function that picks filters out of the current filter; without one, the whole filter
 * is used.
 */
package com.bravotec.paplib.effect;

import android.view.View;

import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.Filters;
import com.bravotec.paplib.filter.blur.GaussianBlurTwoPass3;
import com.bravotec.paplib.filter.color.ColorAdjustGL;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.ui.FragmentMain;
import com.bravotec.util.Collections;
import com.bravotec.util.Generator;
import com.bravotec.util.TypedFunction0;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * For dynamic effects, where a new filter is built at runtime by a generator, e.g. with random parameters.
 */
public class DynamicEffectType extends EffectType {

    protected Filter filter; // filter built up for latest generation
    /**
     * Called again on every apply and by getPreviewFilter; getFilter calls it only while filter is
     * still null.
     */
    public Generator<Filter> filterGenerator;
    /**
     * Holds one filter-producing function per delegation mode; registering a mode again replaces
     * the earlier function.
     */
    public HashMap<FragmentMain.DelegationMode, TypedFunction0<Filter[]>> delegatedFiltersFn = new HashMap<>();
    /**
     * The model of the latest apply.
     */
    protected Model appliedModel;

    public DynamicEffectType(String name, Generator<Filter> filterGenerator) {
        super(name);
        this.filterGenerator = filterGenerator;
    }

    public DynamicEffectType(String name, Generator<Filter> filterGenerator, View... positiveViews) {
        super(name, positiveViews);
        this.filterGenerator = filterGenerator;
    }

    public DynamicEffectType(String name, Generator<Filter> filterGenerator, String... paramNames) {
        super(name, paramNames);
        this.filterGenerator = filterGenerator;
    }

    public DynamicEffectType(String name, Generator<Filter> filterGenerator, ArrayList<String> paramNamesArrayList) {
        super(name, paramNamesArrayList);
        this.filterGenerator = filterGenerator;
    }

    public DynamicEffectType(String name, Generator<Filter> filterGenerator, View[] positiveViews, String... paramNames) {
        super(name, positiveViews, paramNames);
        this.filterGenerator = filterGenerator;
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    public DynamicEffectType applyAction(Runnable r) {
        applyActions.add(r);
        return this;
    }

    /**
     * On apply, points the model's ref controllingRefName at the ref applyOnFilterRef of this effect's filter.
     */
    public DynamicEffectType applySetRefAction(final Model model, final String controllingRefName, final String applyOnFilterRef) {
        return applyAction(new Runnable() {
            @Override
            public void run() {
                // getFilter gives the filter from the latest apply, or generates one if there is
                // none yet; when the ref is not found, the model ref is left unchanged.
                Filter applyOnFilter = getFilter().getRef(applyOnFilterRef);
                if (applyOnFilter != null) {
                    model.getRef(controllingRefName).setRef(applyOnFilter);
                }
            }
        });
    }

    /**
     * The same action for effects built inside with(model): the model is the one passed to apply.
     */
    public DynamicEffectType applySetRefAction(final String controllingRefName, final String applyOnFilterRef) {
        return applyAction(new Runnable() {
            @Override
            public void run() {
                Filter applyOnFilter = getFilter().getRef(applyOnFilterRef);
                if (applyOnFilter != null) {
                    // Reads appliedModel, so this needs apply to have stored a model before the
                    // action runs.
                    appliedModel.getRef(controllingRefName).setRef(applyOnFilter);
                }
            }
        });
    }

    public DynamicEffectType cancelAction(Runnable r) {
        cancelActions.add(r);
        return this;
    }

    @Override
    public synchronized Filter getFilter() {
        // Generates a filter lazily only if no apply has set one yet; the lock is shared with the
        // block in apply, so the two writes to filter never overlap.
        if (filter == null) {
            filter = filterGenerator.eval();
        }
        return filter;
    }

    public static Filter makeBlur(Model m, Filter source, float radius) {

        // Chooses the blur from the model settings: a two-pass Gaussian blur when renderscript is
        // off, otherwise ColorAdjustGL with eight zero arguments and the radius last.
        final boolean noRS = m.getSettings().noRenderscript();

        if (noRS) {
            return GaussianBlurTwoPass3.create(source, radius);
        } else {
            return ColorAdjustGL.create(source, 0, 0, 0, 0, 0, 0, 0, 0, radius);
        }
    }

    @Override
    public void apply(Model model, int passIndex) {
        // Stored first so that actions from the two-argument applySetRefAction can reach this
        // model.
        appliedModel = model;
        synchronized (this) {
            // Every apply replaces the previous filter with a newly generated one.
            filter = filterGenerator.eval();
        }
        Filter maybeRestrictedToArea = model.getFilterWithAreaOfEffect(filter);
        // If the model gives null here, the method returns early: the result source, angle and
        // perspective refs stay as they were, and the base apply does not run.
        if (maybeRestrictedToArea == null) {
            return;
        }
        model.resultFilter.setArg("source",
                maybeRestrictedToArea,
                passIndex == 0 ? Filter.PRIORITY_0 : Filter.PRIORITY_1);
        // getFilter now returns the filter generated just above, because filter is no longer null.
        model.angleRef.setRef(getFilter());
        model.perspectiveRef.setRef(getFilter());
        super.apply(model, passIndex);
    }

    @Override
    public Filter[] getDelegationFilters(FragmentMain.DelegationMode mode) {
        if (delegatedFiltersFn.containsKey(mode)) {
            return delegatedFiltersFn.get(mode).eval();
        } else {
            // Without a registered function, the current filter is returned whole; it is a
            // one-element array holding null if neither apply nor getFilter has run yet.
            return new Filter[] {filter};
        }
    }

    public DynamicEffectType setAsDelegatedFilters(FragmentMain.DelegationMode mode, final String... refs) {
        delegatedFiltersFn.put(mode, new TypedFunction0<Filter[]>() {
            @Override
            public Filter[] eval() {
                Filter[] filters = new Filter[refs.length];
                boolean hasNulls = false;
                for (int i = 0; i < refs.length; i++) {
                    // Each ref name is looked up on the current filter, which is generated here if
                    // none exists yet; the hasNulls flag means the null-removal helper is only
                    // called when some lookup came back empty.
                    filters[i] = getFilter().getRef(refs[i]);
                    if (filters[i] == null) {
                        hasNulls = true;
                    }
                }
                return hasNulls ? Collections.removeNullsProbablyBugged(filters) : filters;
            }
        });
        return this;
    }


    public DynamicEffectType setNthSourcesAsDelegatedFilters(FragmentMain.DelegationMode mode, final int... indices) {
        delegatedFiltersFn.put(mode, new TypedFunction0<Filter[]>() {
            @Override
            public Filter[] eval() {
                Filter[] filters = new Filter[indices.length];
                boolean hasNulls = false;
                for (int i = 0; i < indices.length; i++) {
                    // Reads the filter field directly, unlike the by-ref variant, so this function
                    // never triggers generation.
                    filters[i] = Filters.getNthSource(filter, indices[i]);
                    if (filters[i] == null) {
                        hasNulls = true;
                    }
                }
                return hasNulls ? Collections.removeNullsProbablyBugged(filters) : filters;
            }
        });
        return this;
    }

    public DynamicEffectType setNthSourceThenSourceMaskAsDelegatedFilters(FragmentMain.DelegationMode mode, final int index) {
        delegatedFiltersFn.put(mode, new TypedFunction0<Filter[]>() {
            @Override
            public Filter[] eval() {
                // Takes the "source mask" argument of the index-th source and returns an empty
                // array if that argument is absent.
                Filter f = Filters.getNthSource(filter, index).getArg("source mask");
                if (f != null) {
                    return new Filter[]{f};
                } else {
                    return new Filter[]{};
                }
            }
        });
        return this;
    }

    @SuppressWarnings("unchecked")
    public DynamicEffectType setAsDelegatedFilters(FragmentMain.DelegationMode mode, final Class clazz) {
        delegatedFiltersFn.put(mode, new TypedFunction0<Filter[]>() {
            @Override
            public Filter[] eval() {
                // Looks in the current filter for a source of the given class and returns an empty
                // array if there is none.
                Filter f = Filters.getSourceOfClass(filter, clazz);
                if (f != null) {
                    return new Filter[]{f};
                } else {
                    return new Filter[]{};
                }
            }
        });
        return this;
    }

    public DynamicEffectType setAsDelegatedFilters(FragmentMain.DelegationMode mode, TypedFunction0<Filter[]> fn) {
        delegatedFiltersFn.put(mode, fn);
        return this;
    }

    /**
     * Links six locus delegation modes to their x, y and scale parameter names. Loci 1 to 4 use
     * plain translation and scaling, and 5 and 6 use the scaled variant. The boolean flags are
     * false, false except for locus 4 (false, true) and locus 5 (true, true).
     */
    public void addLocusHandling() {

        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanLocus1, "locus1_x", "locus1_y", "locus1_scale", false, false);
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanLocus2, "locus2_x", "locus2_y", "locus2_scale", false, false);
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanLocus3, "locus3_x", "locus3_y", "locus3_scale", false, false);
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanLocus4, "locus4_x", "locus4_y", "locus4_scale", false, true);
        addScaled2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanLocus5, "locus5_x", "locus5_y", "locus5_scale", true, true);
        addScaled2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanLocus6, "locus6_x", "locus6_y", "locus6_scale", false, false);
    }

    @Override
    public Filter getPreviewFilter() {
        // Generates a separate filter on each call without touching the filter field, so previews
        // do not change what apply or delegation see.
        return filterGenerator.eval();
    }
}
