/*
 * Holds the enabled and checked flags, change handler, modifier and the changed and defaults ints;
 * invoking it passes them, followed by the Composer and Int it receives, to
 * recomposeLivePreviewContent.
 */
package com.bravotec.paplib.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class `LivePreviewActivity$LivePreviewContent$2`(
    @JvmField val activity: LivePreviewActivity,
    @JvmField val enabled: Boolean,
    @JvmField val onCheckedChange: Function1<Boolean, Unit>,
    @JvmField val checked: Boolean,
    @JvmField val modifier: Modifier,
    @JvmField val changed: Int,
    @JvmField val defaults: Int
) : Function2<Composer?, Int?, Any?> {

    override fun invoke(composer: Composer?, num: Int?): Any? {
        return LivePreviewActivity.recomposeLivePreviewContent(
            activity, enabled, onCheckedChange, checked, modifier, changed, defaults, composer, num
        )
    }
}
