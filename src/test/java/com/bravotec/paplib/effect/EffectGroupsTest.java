/*
 * Attaches a fragment that builds no view to a Robolectric activity, gives it a hand-made
 * ObjectLayerView2 and a Model with default Settings, then constructs eleven effect groups on
 * them. Each group must have at least one effect. For each effect, getFilter must return a graph
 * whose arguments lead, by a depth-first walk, to the very Filter object held in model.preFilter.
 */
package com.bravotec.paplib.effect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravotec.gui.ObjectLayerView2;
import com.bravotec.paplib.effect.groups.AlchemyForChromaGroup;
import com.bravotec.paplib.effect.groups.BlackAndWhiteGroup;
import com.bravotec.paplib.effect.groups.BlurGroup;
import com.bravotec.paplib.effect.groups.BordersGroup;
import com.bravotec.paplib.effect.groups.ColorGroup;
import com.bravotec.paplib.effect.groups.DistortForChromaGroup;
import com.bravotec.paplib.effect.groups.GlitchGroup;
import com.bravotec.paplib.effect.groups.LightsGroup;
import com.bravotec.paplib.effect.groups.ShapesGroup;
import com.bravotec.paplib.effect.groups.TextureGroup;
import com.bravotec.paplib.effect.groups.VignetteGroup;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.model.Settings;
import com.bravotec.paplib.ui.FragmentMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The groups the chroma screen lists: each builds its effects, and every effect's filter works on
 * the picture, i.e. its graph reaches the model's preFilter through the filter arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectGroupsTest {

    /**
     * Returning null from onCreateView leaves the fragment without a layout, so it can be added
     * without a container.
     */
    public static class BareFragment extends FragmentMain {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return null;
        }
    }

    @Test
    public void everyEffectOfTheChromaGroupsFiltersThePicture() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        BareFragment fragment = new BareFragment();
        // commitNow attaches the fragment at once, before any group is built with it.
        activity.getFragmentManager().beginTransaction().add(fragment, "main").commitNow();
        // Set by hand, as no layout is inflated to provide it.
        fragment.objectLayerView2 = new ObjectLayerView2(activity);
        Model model = new Model();
        model.settings = new Settings();

        EffectGroup[] groups = {
                new ColorGroup(model, fragment), new BlackAndWhiteGroup(model, fragment),
                new BlurGroup(model, fragment), new VignetteGroup(model, fragment),
                new TextureGroup(model, fragment), new LightsGroup(model, fragment),
                new ShapesGroup(model, fragment), new BordersGroup(model, fragment),
                new DistortForChromaGroup(model, fragment), new GlitchGroup(model, fragment),
                new AlchemyForChromaGroup(model, fragment)};
        for (EffectGroup group : groups) {
            assertTrue(group.name, group.effects.length > 0);
            for (EffectType effect : group.effects) {
                Filter filter = effect.getFilter();
                assertNotNull(group.name + "/" + effect.name, filter);
                // Visited filters are compared by identity, not by equals, and each walk starts
                // with an empty set.
                Set<Filter> seen = Collections.newSetFromMap(new IdentityHashMap<Filter, Boolean>());
                assertTrue(group.name + "/" + effect.name, reaches(filter, model.preFilter, seen));
            }
        }
    }

    /**
     * Depth-first search through argument filters, matching the target by reference. For example,
     * a filter whose source is a filter whose source is preFilter returns true on the third call.
     * A branch returns false once it reaches null or a filter seen before.
     */
    private static boolean reaches(Filter filter, Filter target, Set<Filter> seen) {
        if (filter == target) {
            return true;
        }
        // A filter already in seen is not walked again, which ends cycles and shared subgraphs.
        if (filter == null || !seen.add(filter)) {
            return false;
        }
        for (Filter arg : filter.args.values()) {
            if (reaches(arg, target, seen)) {
                return true;
            }
        }
        return false;
    }
}
