/*
 * java.util.Observer that routes each update, with its Observable and argument, to
 * Selectors.Utils.onBuilderObservableUpdate alongside the stored main fragment and
 * SelectorBuilder.
 */
package com.bravotec.paplib.ui

import com.bravotec.paplib.ui.util.SelectorBuilder

import java.util.Observable
import java.util.Observer

internal class SelectorsUtilsLambda3(
    private val main: FragmentMain,
    private val builder: SelectorBuilder
) : Observer {
    override fun update(observable: Observable?, o: Any?) {
        Selectors.Utils.onBuilderObservableUpdate(main, builder, observable, o)
    }
}
