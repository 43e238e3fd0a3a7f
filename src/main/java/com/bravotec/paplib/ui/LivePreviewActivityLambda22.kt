/*
 * No-argument function returning tertiaryLightnessEffect's result for the Float captured at
 * construction.
 */
package com.bravotec.paplib.ui

class `LivePreviewActivity$LivePreviewScreenContent$1$2`(
    @JvmField val tertiaryLightness: Float
) : Function0<Any?> {

    override fun invoke(): Any? {
        return LivePreviewActivity.tertiaryLightnessEffect(tertiaryLightness)
    }
}
