package com.bravotec.paplib.model;

import com.bravotec.paplib.filter.Filter;

/**
 * The part of the picture an effect applies to: area is a mask filter (null for the whole
 * picture), negative inverts it, and blendMode tells how the effect is mixed in there.
 */
public class AreaOfEffect {
    public Filter area = null;
    public boolean negative = false;
    public Model.BlendMode blendMode = Model.BlendMode.NORMAL;

    /**
     * The area filter is shared, not copied: Model replaces it rather than changing it.
     */
    public AreaOfEffect copy() {
        AreaOfEffect aoe = new AreaOfEffect();
        aoe.area = area;
        aoe.negative = negative;
        aoe.blendMode = blendMode;
        return aoe;
    }
}
