/*
 * Selector value that, when modified, sets the fragment's locus delegation mode, then refreshes
 * the current effect if one exists.
 */
package com.bravotec.paplib.ui.util

import com.bravotec.paplib.ui.FragmentMain

class ValueWithLocusDelegation(value: Any, val delegation: FragmentMain.DelegationMode) : ValueForSelector(value) {

    override fun onModify(fragment: FragmentMain) {
        fragment.setLocusDelegationMode(delegation)
        fragment.currentEffect?.update()
    }
}
