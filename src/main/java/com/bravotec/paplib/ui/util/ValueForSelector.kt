/*
 * Wraps a selector value; subclasses override onModify to apply it to the fragment.
 */
package com.bravotec.paplib.ui.util

import com.bravotec.paplib.ui.FragmentMain

open class ValueForSelector(val value: Any) {

    open fun onModify(fragment: FragmentMain) {}
}
