package com.bravotec.paplib.effect.delegation;

import com.bravotec.paplib.effect.EffectType;

/**
 * A translation through a scaling field whose gesture delta is multiplied by one factor on both
 * axes.
 */
public class DelegationMultiplierTranslation extends EffectType.Delegation {

    public DelegationMultiplierTranslation(String x, String y, boolean invert, String translationScalingField) {
        super(new String[]{x, y}, invert, translationScalingField);
    }

    public EffectType.Delegation setTranslationMultipliers(float multiplier) {
        return setTranslationMultipliers(multiplier, multiplier);
    }
}
