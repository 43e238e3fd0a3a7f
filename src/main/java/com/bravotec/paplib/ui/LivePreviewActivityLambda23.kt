/*
 * Stores the activity, the secondaryFpsCap and tertiaryFpsCap Longs and a changed int, and on
 * invoke passes them plus the incoming Composer and Int to recomposeLivePreviewScreenContent.
 */
package com.bravotec.paplib.ui

import androidx.compose.runtime.Composer

class `LivePreviewActivity$LivePreviewScreenContent$1`(
    @JvmField val activity: LivePreviewActivity,
    @JvmField val secondaryFpsCap: Long,
    @JvmField val tertiaryFpsCap: Long,
    @JvmField val changed: Int
) : Function2<Composer?, Int?, Any?> {

    override fun invoke(composer: Composer?, num: Int?): Any? {
        return LivePreviewActivity.recomposeLivePreviewScreenContent(
            activity, secondaryFpsCap, tertiaryFpsCap, changed, composer, num
        )
    }
}
