package com.bravotec.paplib.effect.delegation;

import com.bravotec.paplib.effect.EffectType;
import com.bravotec.paplib.filter.Constant;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.ui.FragmentMain.DelegationMode;

/**
 * A translation whose gesture delta is turned by the filter's own angle field before it reaches
 * the x and y fields, so a drag follows the rotated shape. Without an angle field it behaves like
 * a plain Delegation; with a translation scaling field the move goes through
 * Model.applyScalingTranslation.
 */
public class DelegationTranslationWithRotation extends EffectType.Delegation {

    public String angleField = null;

    public DelegationTranslationWithRotation(String x, String y, boolean invert) {
        super(new String[]{x, y}, invert);
    }

    public DelegationTranslationWithRotation(String x, String y, boolean invert, String translationScalingField) {
        super(new String[]{x, y}, invert, translationScalingField);
    }

    public DelegationTranslationWithRotation(String x, String y, boolean invert, String translationScalingField,
                                             String angleField) {
        super(new String[]{x, y}, invert, translationScalingField);
        this.angleField = angleField;
    }

    @Override
    public void apply(EffectType t, DelegationMode effectApplicationMode, Model model, float x1, float y1, float absX1,
                      float absY1,
                      float x2, float y2) {
        float[] trans;
        if (invert) {
            trans = new float[]{x2 * translateXMultiplier, y2 * translateYMultiplier};
        } else {
            trans = new float[]{-x2 * translateXMultiplier, -y2 * translateYMultiplier};
        }
        if (delegateFilter != null) {
            translate(model, this.delegateFilter.eval(t.getFilter()), trans[0], trans[1]);
        } else {
            for (Filter filter : t.getDelegationFilters(effectApplicationMode)) {
                translate(model, filter, trans[0], trans[1]);
            }
        }
    }

    protected void translate(Model model, Filter filter, float dx, float dy) {
        float[] d = rotate(filter, dx, dy);
        move(model, filter, d[0], d[1], fields[0], fields[1]);
    }

    /**
     * Turns (dx, dy) by the angle, in radians, held in angleField; a missing or non-Float angle
     * leaves the delta as it is.
     */
    protected float[] rotate(Filter filter, float dx, float dy) {
        float angle = getFloat(filter, angleField, 0f);
        if (angle == 0f) {
            return new float[]{dx, dy};
        }
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        return new float[]{cos * dx - sin * dy, sin * dx + cos * dy};
    }

    protected void move(Model model, Filter filter, float dx, float dy, String xName, String yName) {
        if (translationScalingField == null) {
            model.applyTranslation(filter, dx, dy, xName, yName);
        } else {
            model.applyScalingTranslation(filter, dx, dy, xName, yName, translationScalingField);
        }
    }

    protected static float getFloat(Filter filter, String name, float def) {
        if (filter == null || name == null) {
            return def;
        }
        Filter value = filter.getArg(name);
        if (value instanceof Constant) {
            Object v = ((Constant) value).getValue().getValue();
            if (v instanceof Float) {
                return (Float) v;
            }
        }
        return def;
    }
}
