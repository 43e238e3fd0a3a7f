/*
 * Keeps only the activity and a changed int, forwarding both with the received Composer and Int to
 * recomposeLivePreviewScreenContent.
 */
package com.bravotec.paplib.ui

import androidx.compose.runtime.Composer

class `LivePreviewActivity$LivePreviewScreenContent$2`(
    @JvmField val activity: LivePreviewActivity,
    @JvmField val changed: Int
) : Function2<Composer?, Int?, Any?> {

    override fun invoke(composer: Composer?, num: Int?): Any? {
        return LivePreviewActivity.recomposeLivePreviewScreenContent(activity, changed, composer, num)
    }
}
