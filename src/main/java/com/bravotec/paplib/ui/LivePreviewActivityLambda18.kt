/*
 * No-argument function returning autoSceneCycleDisposable's result for the captured
 * auto-scene-cycle setter; each invoke calls it again.
 */
package com.bravotec.paplib.ui

class `LivePreviewActivity$LivePreviewScreen$3$disposable$1`(
    @JvmField val setOptionsAutoSceneCycleEnabled: Function1<Boolean, Unit>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return LivePreviewActivity.autoSceneCycleDisposable(setOptionsAutoSceneCycleEnabled)
    }
}
