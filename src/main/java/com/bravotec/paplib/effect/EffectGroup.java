/*
 * Describes one entry in a list of effects. It is either a normal named group with a resource id,
 * tips and its effects, or a special entry marked by the special string, such as the separator,
 * which may carry a thunk. Group constructors drop null effects, and hasParams is true unless a
 * constructor is given false.
 */
package com.bravotec.paplib.effect;

import com.bravotec.util.Collections;

/**
 * A named group of effects, or a special entry such as a separator.
 */
public class EffectGroup {
    public static final String SEPARATOR = "SEPARATOR";
    public String name;
    public EffectType[] effects;
    public int resId;

    /**
     * Normal groups leave special null; isSeparator compares by equals on the constant, so a null
     * special simply counts as not a separator.
     */
    public String special = null; // null for normal groups
    public boolean hasParams = true;
    public String tip;
    public String firstRunTip;

    public Runnable thunk;

    public static EffectGroup separatorInstance() {
        return new EffectGroup(SEPARATOR);
    }

    /**
     * Special-entry constructors leave name, tips and effects null, while addEffectLast and
     * addEffectFirst need effects to be non-null.
     */
    public EffectGroup(String special) {
        this.special = special;
    }

    public EffectGroup(String special, Runnable thunk) {
        this.special = special;
        this.thunk = thunk;
    }

    public EffectGroup(String name, int resId, String tip, EffectType[] effects) {
        this.name = name;
        this.resId = resId;
        this.effects = Collections.removeNulls(effects);
        this.tip = tip;
    }

    public EffectGroup(String name, int resId, String tip, boolean hasParams, EffectType... effects) {
        this.name = name;
        this.resId = resId;
        this.effects = Collections.removeNulls(effects);
        this.hasParams = hasParams;
        this.tip = tip;
    }

    public EffectGroup(String name, int resId, String tip, String firstRunTip, boolean hasParams, EffectType... effects) {
        this.name = name;
        this.resId = resId;
        this.effects = Collections.removeNulls(effects);
        this.hasParams = hasParams;
        this.tip = tip;
        this.firstRunTip = firstRunTip;
    }

    public EffectGroup(String name, int resId, String tip, String firstRunTip, EffectType... effects) {
        this.name = name;
        this.resId = resId;
        this.effects = Collections.removeNulls(effects);
        this.hasParams = true;
        this.tip = tip;
        this.firstRunTip = firstRunTip;
    }

    public void addEffectLast(EffectType e) {
        // Copies into an array one slot longer and puts e at the end, so three effects become four
        // with e at index 3. Unlike constructor input, e is not checked for null.
        EffectType[] newArray = new EffectType[effects.length + 1];
        for (int i = 0; i < effects.length; ++i) {
            newArray[i] = effects[i];
        }
        newArray[effects.length] = e;
        effects = newArray;

    }

    public void addEffectFirst(EffectType e) {
        EffectType[] newArray = new EffectType[effects.length + 1];
        for (int i = 0; i < effects.length; ++i) {
            // Moves each existing effect one slot right, which frees index 0 for e.
            newArray[i + 1] = effects[i];
        }
        newArray[0] = e;
        effects = newArray;
    }


    public boolean isSeparator() {
        return SEPARATOR.equals(special);
    }

    public boolean hasParameters() {
        return hasParams;
    }
}
