/*
 * Builds effect types whose filters come from a Generator, and whose position and size are tied to
 * named filter parameters through a Window delegation. Each constructor passes the id and
 * generator to DynamicEffectType and also stores the generator in filterGenerator. It then
 * configures the object in one fluent chain: optionally marking source inputs as delegated,
 * registering cancel and apply actions obtained from FragmentMain, and optionally adding
 * translation and scaling parameter names. The static make_ factories pick a constructor and the
 * parameter names, and the trailing digits in each factory name give the delegated input indices.
 * Many factories read fragmentMain.model.settings.useGLFilters and use model_, tex_ or view_ names
 * with add2xTranslation when it is true, and x and y names otherwise.
 */
package com.bravotec.paplib.effect;

import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.ui.FragmentMain;
import com.bravotec.util.Generator;

/**
 * Every constructor and factory here works with DelegationMode.Window, either passed explicitly or
 * through overloads that take no mode; no other delegation mode appears.
 */
public class PresetEffectType extends DynamicEffectType {

    /**
     * Plain variant: no source input is delegated and no parameter names are registered, so only
     * the cancel and apply actions are set up.
     */
    public PresetEffectType(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        super(id, generator);
        // The super call has to come first in Java, so the generator is stored here, before the
        // chain below runs, and filterGenerator is already set while those calls execute.
        filterGenerator = generator;
        // Both FragmentMain calls run once, during construction, and the values they return are
        // what get registered; the chain works only because each call returns an object that
        // accepts the next call.
        cancelAction(fragmentMain.cancelDelegationMode())
                .applyAction(fragmentMain.setDelegationMode(FragmentMain.DelegationMode.Window));
    }

    /**
     * Delegates the single source input at inputIndex in Window mode, then attaches the actions;
     * factories that register their own names with explicit flags start from this constructor,
     * with 0 or 1.
     */
    public PresetEffectType(String id, Generator<Filter> generator, FragmentMain fragmentMain, int inputIndex) {
        super(id, generator);
        filterGenerator = generator;
        // Delegation of the input is set up first in the chain, ahead of the cancel and apply
        // actions, and the same order is used in every indexed constructor.
        setNthSourcesAsDelegatedFilters(FragmentMain.DelegationMode.Window, inputIndex)
                .cancelAction(fragmentMain.cancelDelegationMode())
                .applyAction(fragmentMain.setDelegationMode(FragmentMain.DelegationMode.Window));
    }

    /**
     * Same as the single-index constructor, then registers the x and y offset names and one scale
     * name through addTranslationAndScaling; make_XY_SCALE_0, for example, calls it with 0, "x",
     * "y", "scale".
     */
    public PresetEffectType(String id, Generator<Filter> generator, FragmentMain fragmentMain, int inputIndex,
                            String xOffsetName, String yOffsetName, String scaleName) {
        super(id, generator);
        filterGenerator = generator;
        setNthSourcesAsDelegatedFilters(FragmentMain.DelegationMode.Window, inputIndex)
                .cancelAction(fragmentMain.cancelDelegationMode())
                .applyAction(fragmentMain.setDelegationMode(FragmentMain.DelegationMode.Window))
                .addTranslationAndScaling(xOffsetName, yOffsetName, scaleName);
    }

    /**
     * Array form delegates every listed input with one call; the GL branch of
     * make_XY_SIZE_012_MODELALT passes {0, 1, 2} here and then adds names afterwards.
     */
    public PresetEffectType(String id, Generator<Filter> generator, FragmentMain fragmentMain, int[] inputIndices) {
        super(id, generator);
        filterGenerator = generator;
        setNthSourcesAsDelegatedFilters(FragmentMain.DelegationMode.Window, inputIndices)
                .cancelAction(fragmentMain.cancelDelegationMode())
                .applyAction(fragmentMain.setDelegationMode(FragmentMain.DelegationMode.Window));
    }

    /**
     * Array counterpart of the named single-index constructor; make_XY_SIZE_01 reaches it with {0,
     * 1}, "x", "y", "size", so both inputs share one set of names.
     */
    public PresetEffectType(String id, Generator<Filter> generator, FragmentMain fragmentMain, int[] inputIndices,
                            String xOffsetName, String yOffsetName, String scaleName) {
        super(id, generator);
        filterGenerator = generator;
        setNthSourcesAsDelegatedFilters(FragmentMain.DelegationMode.Window, inputIndices)
                .cancelAction(fragmentMain.cancelDelegationMode())
                .applyAction(fragmentMain.setDelegationMode(FragmentMain.DelegationMode.Window))
                .addTranslationAndScaling(xOffsetName, yOffsetName, scaleName);
    }

    /**
     * Only constructor that takes separate width and height scale names: instead of
     * addTranslationAndScaling, it calls addTranslation and then addScaling with the two-element
     * array {wScaleName, hScaleName}.
     */
    public PresetEffectType(String id, Generator<Filter> generator, FragmentMain fragmentMain, int[] inputIndices,
                            String xOffsetName, String yOffsetName, String wScaleName, String hScaleName) {
        super(id, generator);
        filterGenerator = generator;
        setNthSourcesAsDelegatedFilters(FragmentMain.DelegationMode.Window, inputIndices)
                .cancelAction(fragmentMain.cancelDelegationMode())
                .applyAction(fragmentMain.setDelegationMode(FragmentMain.DelegationMode.Window))
                .addTranslation(xOffsetName, yOffsetName)
                .addScaling(new String[]{wScaleName, hScaleName});
    }

    /**
     * Factory names list the parameter names first and then the delegated inputs; this one
     * delegates input 0 with offset_x, offset_y and scale.
     */
    public static PresetEffectType make_OFFSETXY_SCALE_0(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        return new PresetEffectType(id, generator, fragmentMain, 0, "offset_x", "offset_y", "scale");
    }

    /**
     * The array {0, 1} selects the array constructor, so inputs 0 and 1 are both delegated under
     * the same offset and scale names.
     */
    public static PresetEffectType make_OFFSETXY_SCALE_01(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        return new PresetEffectType(id, generator, fragmentMain, new int[]{0, 1}, "offset_x", "offset_y", "scale");
    }

    public static PresetEffectType make_OFFSETXY_SCALE_012(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        return new PresetEffectType(id, generator, fragmentMain, new int[]{0, 1, 2}, "offset_x", "offset_y", "scale");
    }

    public static PresetEffectType make_OFFSETXY_SCALE_1(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        return new PresetEffectType(id, generator, fragmentMain, 1, "offset_x", "offset_y", "scale");
    }

    public static PresetEffectType make_OFFSETXY_SIZE_0(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        return new PresetEffectType(id, generator, fragmentMain, 0, "offset_x", "offset_y", "size");
    }

    /**
     * Passes {0} instead of 0 because only the array overload accepts two scale names; the result
     * delegates input 0 with mapped_width and mapped_height as separate scales.
     */
    public static PresetEffectType make_XY_MAPPED_0(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        return new PresetEffectType(id, generator, fragmentMain, new int[]{0}, "x", "y",
                "mapped_width", "mapped_height");
    }

    public static PresetEffectType make_XY_SCALE_0(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        return new PresetEffectType(id, generator, fragmentMain, 0, "x", "y", "scale");
    }

    public static PresetEffectType make_XY_SCALE_0_INVMODELALT(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        PresetEffectType rv;
        // The branch is decided once per call from the current setting. With GL filters the object
        // is built without names and model_x, model_y and model_scale are added afterwards;
        // otherwise it is built exactly as make_XY_SCALE_0 builds it.
        if (fragmentMain.model.settings.useGLFilters) {
            rv = new PresetEffectType(id, generator, fragmentMain, 0);
            // The true flag and the extra model_scale argument set this apart from
            // make_XY_SCALE_0_MODELALT, which passes false and no scale name.
            rv.add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale");
            rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"model_scale"}, true);
        } else {
            rv = new PresetEffectType(id, generator, fragmentMain, 0, "x", "y", "scale");
        }
        return rv;
    }

    public static PresetEffectType make_XY_SCALE_0_MODELALT(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        PresetEffectType rv;
        if (fragmentMain.model.settings.useGLFilters) {
            rv = new PresetEffectType(id, generator, fragmentMain, 0);
            // Passes false to both add2xTranslation and addScaling, the opposite of the
            // INVMODELALT factory above, while keeping the same model_ names.
            rv.add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", false);
            rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"model_scale"}, false);
        } else {
            rv = new PresetEffectType(id, generator, fragmentMain, 0, "x", "y", "scale");
        }
        return rv;
    }

    public static PresetEffectType make_XY_SCALE_1(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        return new PresetEffectType(id, generator, fragmentMain, 1, "x", "y", "scale");
    }

    public static PresetEffectType make_XY_SCALEi_0(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        // Built without names so that translation and scaling can be added with explicit
        // arguments, including the trailing true on addScaling, which none of the named
        // constructors pass.
        PresetEffectType rv = new PresetEffectType(id, generator, fragmentMain, 0);
        // AddTranslation/Scaling applies to the Window Delegation
        if (fragmentMain.model.settings.useGLFilters) {
            // Uses the three-argument add2xTranslation with no flag and no scale name, unlike the
            // TEXALT variants, which pass false and tex_scale.
            rv.add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y");
            rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"model_scale"}, true);
        } else {
            rv.addTranslation(FragmentMain.DelegationMode.Window, "x", "y");
            rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"scale"}, true);
        }
        return rv;
    }

    public static PresetEffectType make_XY_SCALEi_0_TEXALT(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        PresetEffectType rv = new PresetEffectType(id, generator, fragmentMain, 0);
        // AddTranslation/Scaling applies to the Window Delegation
        if (fragmentMain.model.settings.useGLFilters) {
            // tex_ names with a false translation flag but a true scaling flag; the non-GL branch
            // falls back to x, y and scale.
            rv.add2xTranslation(FragmentMain.DelegationMode.Window, "tex_x", "tex_y", false, "tex_scale");
            rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"tex_scale"}, true);
        } else {
            rv.addTranslation(FragmentMain.DelegationMode.Window, "x", "y");
            rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"scale"}, true);
        }
        return rv;
    }

    /**
     * No GL branch: input 1 always gets x, y and scale, whatever useGLFilters holds.
     */
    public static PresetEffectType make_XY_SCALEi_1(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        PresetEffectType rv = new PresetEffectType(id, generator, fragmentMain, 1);
        // AddTranslation/Scaling applies to the Window Delegation
        rv.addTranslation(FragmentMain.DelegationMode.Window, "x", "y");
        rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"scale"}, true);
        return rv;
    }

    /**
     * Same configuration as make_XY_SCALEi_0_TEXALT, except that input 1 is delegated in both
     * branches.
     */
    public static PresetEffectType make_XY_SCALEi_1_TEXALT(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        PresetEffectType rv = new PresetEffectType(id, generator, fragmentMain, 1);
        // AddTranslation/Scaling applies to the Window Delegation
        if (fragmentMain.model.settings.useGLFilters) {
            rv.add2xTranslation(FragmentMain.DelegationMode.Window, "tex_x", "tex_y", false, "tex_scale");
            rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"tex_scale"}, true);
        } else {
            rv.addTranslation(FragmentMain.DelegationMode.Window, "x", "y");
            rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"scale"}, true);
        }
        return rv;
    }

    // GL filters delegate input 0, the non-GL path delegates input 1
    public static PresetEffectType make_XY_SCALEi_1_TEXALT0(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        // The delegated input differs by branch, so each branch builds its own object instead of
        // sharing one constructor call before the if, as make_XY_SCALEi_1_TEXALT does.
        if (fragmentMain.model.settings.useGLFilters) {
            PresetEffectType rv = new PresetEffectType(id, generator, fragmentMain, 0);
            rv.add2xTranslation(FragmentMain.DelegationMode.Window, "tex_x", "tex_y", false, "tex_scale");
            rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"tex_scale"}, true);
            return rv;
        } else {
            PresetEffectType rv = new PresetEffectType(id, generator, fragmentMain, 1);
            rv.addTranslation(FragmentMain.DelegationMode.Window, "x", "y");
            rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"scale"}, true);
            return rv;
        }
    }

    /**
     * Registers size_shape as the single scale name through addTranslationAndScaling for input 0.
     */
    public static PresetEffectType make_XY_SIZESHAPE_0(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        return new PresetEffectType(id, generator, fragmentMain, 0, "x", "y", "size_shape");
    }

    public static PresetEffectType make_XY_SIZESHAPE_0_MODELALT(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        PresetEffectType rv;
        if (fragmentMain.model.settings.useGLFilters) {
            rv = new PresetEffectType(id, generator, fragmentMain, 0);
            // Uses the three-argument add2xTranslation and false on addScaling; the non-GL branch
            // matches make_XY_SIZESHAPE_0.
            rv.add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y");
            rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"model_scale"}, false);
        } else {
            rv = new PresetEffectType(id, generator, fragmentMain, 0, "x", "y", "size_shape");
        }
        return rv;
    }

    public static PresetEffectType make_XY_SIZE_0(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        return new PresetEffectType(id, generator, fragmentMain, 0, "x", "y", "size");
    }

    public static PresetEffectType make_XY_SIZE_01(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        // Same names as make_XY_SIZE_0, but both inputs 0 and 1 are delegated.
        return new PresetEffectType(id, generator, fragmentMain, new int[]{0, 1}, "x", "y", "size");
    }

    public static PresetEffectType make_XY_SIZE_012(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        return new PresetEffectType(id, generator, fragmentMain, new int[]{0, 1, 2}, "x", "y", "size");
    }

    public static PresetEffectType make_XY_SIZE_012_MODELALT(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        if (fragmentMain.model.settings.useGLFilters) {
            // addScaling here takes no boolean, unlike make_XY_SIZE_012_MODELiALT below, which
            // passes true and also gives add2xTranslation true and model_scale.
            PresetEffectType rv = new PresetEffectType(id, generator, fragmentMain, new int[]{0, 1, 2});
            rv.add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y");
            rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"model_scale"});
            return rv;
        }
        // The non-GL result is identical to make_XY_SIZE_012.
        return new PresetEffectType(id, generator, fragmentMain, new int[]{0, 1, 2}, "x", "y", "size");
    }

    public static PresetEffectType make_XY_SIZE_012_MODELiALT(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        if (fragmentMain.model.settings.useGLFilters) {
            PresetEffectType rv = new PresetEffectType(id, generator, fragmentMain, new int[]{0, 1, 2});
            rv.add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale");
            rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"model_scale"}, true);
            return rv;
        }
        return new PresetEffectType(id, generator, fragmentMain, new int[]{0, 1, 2}, "x", "y", "size");
    }

    public static PresetEffectType make_XY_SIZE_01_MODELiALT(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        if (fragmentMain.model.settings.useGLFilters) {
            // Same as make_XY_SIZE_012_MODELiALT, but only inputs 0 and 1 are delegated, in both
            // branches.
            PresetEffectType rv = new PresetEffectType(id, generator, fragmentMain, new int[]{0, 1});
            rv.add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale");
            rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"model_scale"}, true);
            return rv;
        }
        return new PresetEffectType(id, generator, fragmentMain, new int[]{0, 1}, "x", "y", "size");
    }

    public static PresetEffectType make_XY_SIZE_0_MODELALT(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        if (fragmentMain.model.settings.useGLFilters) {
            PresetEffectType rv = new PresetEffectType(id, generator, fragmentMain, 0);
            // Uses the overloads that take no DelegationMode and no array, unlike the sibling
            // factories that pass DelegationMode.Window and a String array explicitly.
            rv.add2xTranslation("model_x", "model_y");
            rv.addScaling("model_scale");
            return rv;
        }
        return new PresetEffectType(id, generator, fragmentMain, 0, "x", "y", "size");
    }

    public static PresetEffectType make_XY_SIZE_0_MODELiALT(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        if (fragmentMain.model.settings.useGLFilters) {
            PresetEffectType rv = new PresetEffectType(id, generator, fragmentMain, 0);
            // The mode-less overloads again, this time with true and model_scale, mirroring the
            // flags of make_XY_SIZE_012_MODELiALT.
            rv.add2xTranslation("model_x", "model_y", true, "model_scale");
            rv.addScaling("model_scale", true);
            return rv;
        }
        return new PresetEffectType(id, generator, fragmentMain, 0, "x", "y", "size");
    }

    public static PresetEffectType make_XY_SIZE_0_VIEWALT(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        if (fragmentMain.model.settings.useGLFilters) {
            PresetEffectType rv = new PresetEffectType(id, generator, fragmentMain, 0);
            // view_ names with the same flag pattern as make_XY_SIZE_0_MODELiALT; without GL
            // filters it falls back to x, y and size.
            rv.add2xTranslation("view_x", "view_y", true, "view_scale");
            rv.addScaling("view_scale", true);
            return rv;
        }
        return new PresetEffectType(id, generator, fragmentMain, 0, "x", "y", "size");
    }

    public static PresetEffectType make_XY_SIZE_1(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        return new PresetEffectType(id, generator, fragmentMain, 1, "x", "y", "size");
    }

    public static PresetEffectType make_XY_SIZE_1_MODELALT(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        if (fragmentMain.model.settings.useGLFilters) {
            // Input 1 with model_ names, true flags and model_scale, the pattern also used by
            // make_XY_SIZE_01_MODELiALT.
            PresetEffectType rv = new PresetEffectType(id, generator, fragmentMain, 1);
            rv.add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale");
            rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"model_scale"}, true);
            return rv;
        }
        return new PresetEffectType(id, generator, fragmentMain, 1, "x", "y", "size");
    }

    public static PresetEffectType make_XY_SIZEi_0(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        // No GL branch: Window translation from x and y, and scaling from size with the true flag,
        // on input 0.
        PresetEffectType rv = new PresetEffectType(id, generator, fragmentMain, 0);
        // AddTranslation/Scaling applies to the Window Delegation
        rv.addTranslation(FragmentMain.DelegationMode.Window, "x", "y");
        rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"size"}, true);
        return rv;
    }

    public static PresetEffectType make_XY_SIZEi_0_MODELALT(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        PresetEffectType rv = new PresetEffectType(id, generator, fragmentMain, 0);
        // AddTranslation/Scaling applies to the Window Delegation
        if (fragmentMain.model.settings.useGLFilters) {
            // GL branch passes false on addScaling, while the non-GL branch below passes true with
            // size.
            rv.add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y");
            rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"model_scale"}, false);
        } else {
            rv.addTranslation(FragmentMain.DelegationMode.Window, "x", "y");
            rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"size"}, true);
        }
        return rv;
    }

    public static PresetEffectType make_XYi_MAPPED_0(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        PresetEffectType rv = new PresetEffectType(id, generator, fragmentMain, 0);
        // AddTranslation/Scaling applies to the Window Delegation
        rv.addTranslation(FragmentMain.DelegationMode.Window, "x", "y", true);
        // Width and height come from mapped_width and mapped_height, in that order in the array.
        rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"mapped_width", "mapped_height"}, true);
        return rv;
    }

    public static PresetEffectType make_XYi_MAPPED_0_MODELALT(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        PresetEffectType rv = new PresetEffectType(id, generator, fragmentMain, 0);
        // AddTranslation/Scaling applies to the Window Delegation
        if (fragmentMain.model.settings.useGLFilters) {
            // With GL filters, the two mapped names are replaced by the single model_scale, and
            // the translation uses model_x and model_y with true.
            rv.add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale");
            rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"model_scale"}, true);
        } else {
            rv.addTranslation(FragmentMain.DelegationMode.Window, "x", "y", true);
            rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"mapped_width", "mapped_height"}, true);
        }
        return rv;
    }

    public static PresetEffectType make_Y_SIZE_0(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        // Registers "dummy" in the x position of the translation names, with y and size as the
        // other two.
        return new PresetEffectType(id, generator, fragmentMain, 0, "dummy", "y", "size");
    }

    public static PresetEffectType make_Y_SIZE_0_MODELALT(String id, Generator<Filter> generator, FragmentMain fragmentMain) {
        if (fragmentMain.model.settings.useGLFilters) {
            PresetEffectType rv = new PresetEffectType(id, generator, fragmentMain, 0);
            // "dummy" again fills the x position, and the y position uses model_y; addScaling is
            // called without a boolean, as in make_XY_SIZE_012_MODELALT.
            rv.add2xTranslation(FragmentMain.DelegationMode.Window, "dummy", "model_y");
            rv.addScaling(FragmentMain.DelegationMode.Window, new String[]{"model_scale"});
            return rv;
        }
        return new PresetEffectType(id, generator, fragmentMain, 0, "dummy", "y", "size");
    }
}
