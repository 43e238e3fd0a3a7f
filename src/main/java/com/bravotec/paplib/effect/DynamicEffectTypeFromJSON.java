/*
 * Turns a JSON preset into a dynamic effect. The preset is parsed once, when make is called. Each
 * generator evaluation applies that parsed preset to whatever model.preFilter holds at that moment
 * and logs the result at debug level.
 */
package com.bravotec.paplib.effect;

import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.Filters;
import com.bravotec.paplib.model.Model;
import com.bravotec.util.Generator;
import com.bravotec.util.Log;

public class DynamicEffectTypeFromJSON {

    public static DynamicEffectType make(String name, String presetJSON, final Model model) {
        final Filter presetFilter = Filter.inJSON(presetJSON);
        return new DynamicEffectType(name, new Generator<Filter>() {
            @Override
            public Filter eval() {
                Filter result = Filters.apply(presetFilter, model.preFilter);
                Log.d(TAG, "$$$$$$$$$$$$$$$ applied preset: " + result);
                return result;
            }
        });
    }

    public static final String TAG = DynamicEffectTypeFromJSON.class.toString();

}
