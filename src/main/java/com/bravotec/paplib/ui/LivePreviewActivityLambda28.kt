/*
 * Keeps the activity and a changed int so that invoking with a Composer and Int passes all four to
 * recomposeLivePreviewScreen.
 */
package com.bravotec.paplib.ui

import androidx.compose.runtime.Composer

class `LivePreviewActivity$LivePreviewScreen$6`(
    @JvmField val activity: LivePreviewActivity,
    @JvmField val changed: Int
) : Function2<Composer?, Int?, Any?> {

    override fun invoke(composer: Composer?, num: Int?): Any? {
        return LivePreviewActivity.recomposeLivePreviewScreen(activity, changed, composer, num)
    }
}
