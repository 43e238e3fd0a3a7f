/*
 * Pairs the activity with one AnimatedParameter; invoking it hands both to
 * LivePreviewScreenParameterActions.runParameterAction and returns the result.
 */
package com.bravotec.paplib.ui

import com.bravotec.paplib.engine.AnimatedParameter

class LivePreviewScreenLambda1(
    @JvmField val activity: LivePreviewActivity,
    @JvmField val param: AnimatedParameter
) : Function0<Any?> {

    override fun invoke(): Any? {
        return LivePreviewScreenParameterActions.runParameterAction(activity, param)
    }
}
