package com.bravotec.paplib.effect.delegation;

import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.model.Model;

/**
 * A drag in a 4D space made of two planes, (x, y) and (x2, y2), e.g. the view of a fractal and
 * its Julia offset. The transition field sets how much each plane moves: its value times
 * transitionFactor plus transitionOffset is an angle a, and the rotated delta moves (x, y) by
 * cos(a) and (x2, y2) by sin(a). With a = 0 only (x, y) moves; with a = pi/2 only (x2, y2).
 */
public class Delegation4DTranslation extends DelegationTranslationWithRotation {

    public String x2Field;
    public String y2Field;
    public String transitionField;
    public float transitionFactor;
    public float transitionOffset;

    public Delegation4DTranslation(String x, String y, String x2, String y2, boolean invert,
                                   String translationScalingField, String angleField, String transitionField,
                                   float transitionFactor, float transitionOffset) {
        super(x, y, invert, translationScalingField, angleField);
        this.x2Field = x2;
        this.y2Field = y2;
        this.transitionField = transitionField;
        this.transitionFactor = transitionFactor;
        this.transitionOffset = transitionOffset;
    }

    @Override
    protected void translate(Model model, Filter filter, float dx, float dy) {
        float[] d = rotate(filter, dx, dy);
        float a = getFloat(filter, transitionField, 0f) * transitionFactor + transitionOffset;
        float cos = (float) Math.cos(a);
        float sin = (float) Math.sin(a);
        move(model, filter, d[0] * cos, d[1] * cos, fields[0], fields[1]);
        move(model, filter, d[0] * sin, d[1] * sin, x2Field, y2Field);
    }
}
