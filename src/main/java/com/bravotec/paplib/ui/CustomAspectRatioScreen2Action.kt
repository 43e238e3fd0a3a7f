/*
 * Wraps a nullable aspect-ratio state as a no-argument function whose call delegates to
 * CustomAspectRatioScreen2.screen2Action and returns its result.
 */
package com.bravotec.paplib.ui

import androidx.compose.runtime.MutableState

class CustomAspectRatioScreen2Action(private val state: MutableState<com.bravotec.paplib.data.AspectRatioData?>) :
    kotlin.jvm.functions.Function0<kotlin.Any?> {
    override fun invoke(): Any? {
        return CustomAspectRatioScreen2.screen2Action(state)
    }
}
