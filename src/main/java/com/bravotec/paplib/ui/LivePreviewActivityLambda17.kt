/*
 * No-argument function that returns keepAwakeDisposable's result for the captured keep-awake
 * setter.
 */
package com.bravotec.paplib.ui

class `LivePreviewActivity$LivePreviewScreen$2$disposable$1`(
    @JvmField val setOptionsKeepAwake: Function1<Boolean, Unit>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return LivePreviewActivity.keepAwakeDisposable(setOptionsKeepAwake)
    }
}
