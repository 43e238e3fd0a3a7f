package com.bravotec.paplib.effect.delegation;

import static org.junit.Assert.assertEquals;

import com.bravotec.paplib.effect.generator.LinesGL;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.MultithreadedEvaluator;
import com.bravotec.paplib.filter.UsageCache;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.model.Settings;
import com.bravotec.paplib.ui.FragmentMain.DelegationMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Lines generator in Window mode: a pinch divides model_scale (inverted scaling), then a drag
 * doubled, turned by model_angle and scaled by model_scale moves model_x / model_y.
 */
@RunWith(RobolectricTestRunner.class)
public class DelegationTest {

    @Test
    public void pinchScalesThePatternAndDragMovesItAlongItsAngle() {
        Model model = new Model();
        model.settings = new Settings();
        model.mEvaluator = new MultithreadedEvaluator(new UsageCache(1 << 20));
        LinesGL lines = new LinesGL(model);
        Filter filter = lines.getFilter();
        filter.setArg("model_angle", (float) (Math.PI / 2));

        // pinch: twice the distance, the lines' scale 10 is halved
        String[] fields = lines.getScalingFields(DelegationMode.Window);
        float scaling = lines.getScaling(DelegationMode.Window, 2f);
        for (Filter f : lines.getDelegationFilters(DelegationMode.Window)) {
            model.applyScaling(f, scaling, fields);
        }
        assertEquals(5f, filter.getArgAsFloat("model_scale"), 1e-4f);

        // drag of 10 along x: doubled to 20, turned a quarter to y, times model_scale 5
        lines.applyDelegation(DelegationMode.Window, model, 0, 0, 0, 0, 10f, 0f);
        assertEquals(0f, filter.getArgAsFloat("model_x"), 1e-3f);
        assertEquals(-100f, filter.getArgAsFloat("model_y"), 1e-3f);
    }
}
