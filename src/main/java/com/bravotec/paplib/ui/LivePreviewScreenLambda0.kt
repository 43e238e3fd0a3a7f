/*
 * No-argument function that runs LivePreviewScreenParameterActions.runAction for the captured
 * activity.
 */
package com.bravotec.paplib.ui

class LivePreviewScreenLambda0(
    @JvmField val activity: LivePreviewActivity
) : Function0<Any?> {

    override fun invoke(): Any? {
        return LivePreviewScreenParameterActions.runAction(activity)
    }
}
