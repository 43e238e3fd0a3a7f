/*
 * Maps each DiffusionType ordinal to a switch case number, with WEAK_SEMI_RANDOM at 1 and every
 * other entry 0; a NoSuchFieldError during the lookup is ignored, leaving that entry 0.
 */
package com.bravotec.util;

class ErrorDiffusion$1 {
    static final int[] $SwitchMap$com$bravotec$util$ErrorDiffusion$DiffusionType;

    static {
        $SwitchMap$com$bravotec$util$ErrorDiffusion$DiffusionType = new int[ErrorDiffusion.DiffusionType.values().length];
        try {
            $SwitchMap$com$bravotec$util$ErrorDiffusion$DiffusionType[ErrorDiffusion.DiffusionType.WEAK_SEMI_RANDOM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
    }
}
