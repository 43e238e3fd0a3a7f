/*
 * Turns one filter, fixed at construction, into an effect. apply hands that filter to the model to
 * be limited to its area of effect, sets the result as the result filter's "source" argument, and
 * then calls the base apply. applyAction and cancelAction return this, so several Runnables can be
 * chained onto the base class lists.
 */
package com.bravotec.paplib.effect;

import android.view.View;

import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.model.Model;

/**
 * Filter effects with Filter fixed per instance. Put the filter there in the constructor.
 */
public class DefaultEffectType extends EffectType {

    public Filter filter;

    public DefaultEffectType(String name, Filter filter, View... positiveViews) {
        super(name, positiveViews);
        this.filter = filter;
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    public DefaultEffectType applyAction(Runnable r) {
        applyActions.add(r);
        return this;
    }

    public DefaultEffectType cancelAction(Runnable r) {
        cancelActions.add(r);
        return this;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public void apply(Model model, int passIndex) {
        // Pass 0 sets the source at PRIORITY_0, and any later pass sets it at PRIORITY_1.
        model.resultFilter.setArg("source",
                model.getFilterWithAreaOfEffect(filter),
                passIndex == 0 ? Filter.PRIORITY_0 : Filter.PRIORITY_1);
        super.apply(model, passIndex);
    }

}
