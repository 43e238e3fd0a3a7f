/*
 * Builds an effect type whose filter arguments are placed by on-screen locus manipulators drawn on
 * the fragment's objectLayerView2. The init block registers one apply action that starts all seven
 * manipulators and a cancel action that stops them. It also sets the picture referential and
 * registers a second apply action that copies the filter's "locus_mode" constant into the
 * fragment's locusDelegationMode and then calls update. update hides every manipulator and shows
 * at most one, chosen by that mode, and only while the fragment's delegationMode is
 * ScaleAndPanLocus.
 */
package com.bravotec.paplib.effect

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.model.PictureReferential
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.util.BoxManipulator
import com.bravotec.paplib.ui.util.CircularManipulator
import com.bravotec.paplib.ui.util.ColorChangeSelectionManipulator
import com.bravotec.paplib.ui.util.HueSelectionManipulator
import com.bravotec.paplib.ui.util.ScanlinesManipulator
import com.bravotec.paplib.ui.util.ValueManipulator
import com.bravotec.util.Generator

/**
 * The functionalViewGroups varargs reach DynamicEffectType as a list. Reassigning fragment later
 * does not change the view the manipulators were given at construction.
 */
abstract class LocusEffectType(model: Model, var fragment: FragmentMain, name: String, generator: Generator<Filter>, vararg functionalViewGroups: String): DynamicEffectType(name, generator, com.bravotec.util.Collections.arrayList(functionalViewGroups)) {

    /**
     * Each manipulator gets this effect and the x, y and scale argument names of the locus with
     * its own number; there is no locus5 manipulator.
     */
    protected val manipulatorLocus1 = BoxManipulator(this.fragment.objectLayerView2, this, "this", "locus1_x", "locus1_y", "locus1_scale")
    protected val manipulatorLocus2 = CircularManipulator(this.fragment.objectLayerView2, this, "this", "locus2_x", "locus2_y", "locus2_scale")
    protected val manipulatorLocus3 = CircularManipulator(this.fragment.objectLayerView2, this, "this", "locus3_x", "locus3_y", "locus3_scale")
    protected val manipulatorLocus4 = HueSelectionManipulator(this.fragment.objectLayerView2, this, "this", "locus4_x", "locus4_y", "locus4_scale")
    protected val manipulatorLocus6 = ColorChangeSelectionManipulator(this.fragment.objectLayerView2, this, "this", "locus6_x", "locus6_y", "locus6_scale")
    protected val manipulatorLocus7 = ValueManipulator(this.fragment.objectLayerView2, this, "this", "locus7_x", "locus7_y", "locus7_scale")
        protected val manipulatorLocus8 = ScanlinesManipulator(this.fragment.objectLayerView2, this, "this", "locus8_x", "locus8_y", "locus8_scale")

        init {

            // Starts all seven manipulators on apply; the cancel action below stops the same
            // seven.
            this.applyAction({
                manipulatorLocus1.start()

                manipulatorLocus2.start()
                manipulatorLocus3.start()
                manipulatorLocus4.start()
                manipulatorLocus6.start()
                manipulatorLocus7.start()
                manipulatorLocus8.start()

            })

            this.cancelAction({
                manipulatorLocus1.stop()

                manipulatorLocus2.stop()
                manipulatorLocus3.stop()
                manipulatorLocus4.stop()
                manipulatorLocus6.stop()
                manipulatorLocus7.stop()

                manipulatorLocus8.stop()
            })

            this.pictureReferential = PictureReferential.HEIGHT2

            this.applySetRefAction(model, "locus", "this")
            // Map the "locus_mode" constant onto the fragment's locus delegation mode
            this.applyAction {
                // Only a Constant argument changes the mode; for any other argument
                // locusDelegationMode keeps its old value, yet update still runs.
                val locusMode = this.filter.getArg("locus_mode")
                if (locusMode is Constant) {
                    // Example: a value of 3 selects ScaleAndPanLocus3, while 0, 9 or any other
                    // unlisted value falls through to None, which leaves every manipulator hidden.
                    when (val locusModeValue = locusMode.value.value) {
                        1 -> {
                            fragment.locusDelegationMode = FragmentMain.DelegationMode.ScaleAndPanLocus1
                        }
                        2 -> {
                            fragment.locusDelegationMode = FragmentMain.DelegationMode.ScaleAndPanLocus2
                        }
                        3 -> {
                            fragment.locusDelegationMode =  FragmentMain.DelegationMode.ScaleAndPanLocus3
                        }
                        4 -> {
                            fragment.locusDelegationMode =  FragmentMain.DelegationMode.ScaleAndPanLocus4
                        }
                        5 -> {
                            // update has no branch for ScaleAndPanLocus5, so value 5 shows no
                            // manipulator.
                            fragment.locusDelegationMode =  FragmentMain.DelegationMode.ScaleAndPanLocus5
                        }
                        6 -> {
                            fragment.locusDelegationMode =  FragmentMain.DelegationMode.ScaleAndPanLocus6
                        }
                        7 -> {
                            fragment.locusDelegationMode =  FragmentMain.DelegationMode.ScaleAndPanLocus7
                        }
                        8 -> {
                            fragment.locusDelegationMode =  FragmentMain.DelegationMode.ScaleAndPanLocus8
                        }
                        else -> {
                            fragment.locusDelegationMode = FragmentMain.DelegationMode.None
                        }
                    }
                }
                // Runs after the mode is set so that visibility reflects the new mode.
                this.update()
            }

            this.addLocusHandling()

        }

    /**
     * Hides all seven first so that a change of mode never leaves an earlier manipulator visible;
     * the when below then shows only the one that matches.
     */
    override fun update() {
        this.manipulatorLocus2.setVisible(false)
        this.manipulatorLocus3.setVisible(false)
        this.manipulatorLocus4.setVisible(false)
        this.manipulatorLocus6.setVisible(false)
        this.manipulatorLocus1.setVisible(false)
        this.manipulatorLocus7.setVisible(false)
        this.manipulatorLocus8.setVisible(false)
        // Outside ScaleAndPanLocus delegation every manipulator stays hidden, whatever
        // locusDelegationMode holds.
        if (this.fragment.delegationMode == FragmentMain.DelegationMode.ScaleAndPanLocus) {
            when (this.fragment.locusDelegationMode) {
                FragmentMain.DelegationMode.ScaleAndPanLocus1 ->
                    this.manipulatorLocus1.setVisible(true)

                FragmentMain.DelegationMode.ScaleAndPanLocus2 ->
                    this.manipulatorLocus2.setVisible(true)
                FragmentMain.DelegationMode.ScaleAndPanLocus3 ->
                    this.manipulatorLocus3.setVisible(true)
                FragmentMain.DelegationMode.ScaleAndPanLocus4 ->
                    this.manipulatorLocus4.setVisible(true)
                FragmentMain.DelegationMode.ScaleAndPanLocus6 ->
                    this.manipulatorLocus6.setVisible(true)
                FragmentMain.DelegationMode.ScaleAndPanLocus7 ->
                    this.manipulatorLocus7.setVisible(true)
                // ScaleAndPanLocus5, None and any other mode reach the empty else branch and show
                // nothing.
                FragmentMain.DelegationMode.ScaleAndPanLocus8 ->
                    this.manipulatorLocus8.setVisible(true)
                else -> {}
            }
        }
    }
}
