/*
 * Captures the enabled and visible flags, click handler and changed int with the activity;
 * invoking it replays them, followed by the Composer and Int it is given, through
 * recomposePulseActionButton.
 */
package com.bravotec.paplib.ui

import androidx.compose.runtime.Composer

class `LivePreviewActivity$PulseActionButton$2`(
    @JvmField val activity: LivePreviewActivity,
    @JvmField val enabled: Boolean,
    @JvmField val visible: Boolean,
    @JvmField val onClick: Function0<Unit>,
    @JvmField val changed: Int
) : Function2<Composer?, Int?, Any?> {

    override fun invoke(composer: Composer?, num: Int?): Any? {
        return LivePreviewActivity.recomposePulseActionButton(
            activity, enabled, visible, onClick, changed, composer, num
        )
    }
}
