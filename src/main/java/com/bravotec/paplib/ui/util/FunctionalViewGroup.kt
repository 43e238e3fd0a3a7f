/*
 * Pairs an activation button view with a selector view, passed in directly or built lazily by a
 * function that init() evaluates on first use.
 */
package com.bravotec.paplib.ui.util

import android.view.View

import com.bravotec.util.Pair
import com.bravotec.util.TypedFunction0

class FunctionalViewGroup {
    var initialized = true
    private var initializer: TypedFunction0<Pair<View, View>>? = null
    var activationButton: View? = null
    var selector: View? = null

    constructor(button: View?, selector: View?) {
        this.activationButton = button
        this.selector = selector
    }

    constructor(button: View?) {
        this.activationButton = button
    }

    constructor(initializer: TypedFunction0<Pair<View, View>>) {
        this.initializer = initializer
        initialized = false
    }

    fun init() {
        // Skips when views were passed directly or the function has already run, so the views are
        // built only once.
        if (initialized || initializer == null) return
        val ret = initializer?.eval()
        initialized = true
        this.activationButton = ret?.left
        this.selector = ret?.right
    }
}
