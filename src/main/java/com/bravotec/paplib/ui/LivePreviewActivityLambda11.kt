/*
 * Takes a possibly null Context and returns what providePreviewView yields for the held
 * PreviewView and that Context.
 */
package com.bravotec.paplib.ui

import android.content.Context
import androidx.camera.view.PreviewView

class `LivePreviewActivity$setupViewKeepAwake$1$1$1`(
    @JvmField val view: PreviewView
) : Function1<Context?, Any?> {

    override fun invoke(context: Context?): Any? {
        return LivePreviewActivity.providePreviewView(view, context)
    }
}
