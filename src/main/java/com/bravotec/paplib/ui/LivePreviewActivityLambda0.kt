/*
 * Wraps a Compose disposable-effect callback: it holds the activity, preview view and keep-awake
 * flag, and hands them with the effect scope to setupViewKeepAwakeEffect.
 */
package com.bravotec.paplib.ui

import androidx.camera.view.PreviewView
import androidx.compose.runtime.DisposableEffectScope

class `LivePreviewActivity$setupViewKeepAwake$disposableLifecycleObserver$1`(
    @JvmField val activity: LivePreviewActivity,
    @JvmField val view: PreviewView,
    @JvmField val keepAwake: Boolean
) : Function1<DisposableEffectScope?, Any?> {

    override fun invoke(disposableEffectScope: DisposableEffectScope?): Any? {
        return LivePreviewActivity.setupViewKeepAwakeEffect(activity, view, keepAwake, disposableEffectScope)
    }
}
