/*
 * Holds the actionsEnabled flag, modifier and changed and defaults ints with the activity;
 * invoking it forwards them, then the received Composer and Int, to the seven-parameter
 * recomposeLivePreviewContent overload.
 */
package com.bravotec.paplib.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class `LivePreviewActivity$LivePreviewContent$1`(
    @JvmField val activity: LivePreviewActivity,
    @JvmField val actionsEnabled: Boolean,
    @JvmField val modifier: Modifier,
    @JvmField val changed: Int,
    @JvmField val defaults: Int
) : Function2<Composer?, Int?, Any?> {

    override fun invoke(composer: Composer?, num: Int?): Any? {
        return LivePreviewActivity.recomposeLivePreviewContent(
            activity, actionsEnabled, modifier, changed, defaults, composer, num
        )
    }
}
