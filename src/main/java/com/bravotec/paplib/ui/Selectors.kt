/*
 * Builds toolbar toggle buttons paired with selectors that edit one named argument of a Filter,
 * for angle, float, color, hue, item and bookmark values, plus two button-only pan/zoom modes.
 * Each declare function only stores a lambda under its name in the fragment's declaredViewGroups,
 * so the matching make function runs later, when that entry is invoked. Each selector-making
 * function follows one order: build a hidden selector, hand it to placer, create a hidden toolbar
 * button bound to it, link the selector and the filter argument, then register both with the
 * fragment's ViewManager and record them as a FunctionalViewGroup. Edits in a selector write the
 * filter argument, and filter changes are pushed back into the selector.
 */
package com.bravotec.paplib.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

import com.bravotec.gui.FluidSelector
import com.bravotec.gui.HueSelector
import com.bravotec.gui.MultiModeColorSelector
import com.bravotec.gui.SelectableColor
import com.bravotec.gui.Toolbar
import com.bravotec.gui.ToolbarToggleButton
import com.bravotec.gui.ViewManager
import com.bravotec.paplib.filter.Bookmarks
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.NamedFilter
import com.bravotec.paplib.filter.type.Type
import com.bravotec.paplib.model.Message
import com.bravotec.paplib.ui.util.FunctionalViewGroup
import com.bravotec.paplib.ui.util.SelectorBuilder
import com.bravotec.util.HSLColor
import com.bravotec.util.Pair
import com.bravotec.util.TypedFunction0
import com.bravotec.util.TypedFunction1
import com.bravotec.util.TypedThunk1

import java.util.ArrayList

/**
 * Numerous routines for creating and adding selectors - see [Utils]
 */
class Selectors {
    /**
     * The functions live in the companion object, so callers reach them through the class without
     * creating an instance.
     */
    companion object Utils {
        /**
         * Stores a lambda that captures every argument in fragment.declaredViewGroups under
         * selectorName; no view is built until that lambda is invoked.
         */
        fun declareAngleInDegreesSelector(selectorName: String, fragment: FragmentMain, toolbar: Toolbar, placer: TypedThunk1<View>, minAngle: Float, maxAngle: Float, name: String, shortName: String?, filter: Filter, argName: String, resId: Int, proMode: Boolean = false, scaleInDp: Float = 1000f) {
            fragment.declaredViewGroups.put(selectorName, { makeAngleInDegreesSelector(selectorName, fragment, toolbar, placer, minAngle, maxAngle, name, shortName, filter, argName, resId, proMode, scaleInDp) })
        }

        /**
         * Same deferral for the radian variant; stickyPeriod is captured too and later reaches
         * setStickyValues, with 0f forwarded when omitted.
         */
        fun declareAngleInRadiansSelector(selectorName: String, fragment: FragmentMain, toolbar: Toolbar, placer: TypedThunk1<View>, minAngle: Float, maxAngle: Float, name: String, shortName: String?, filter: Filter, argName: String, resId: Int, proMode: Boolean = false, scaleInDp: Float = 1000f, stickyPeriod: Float = 0f) {
            fragment.declaredViewGroups.put(selectorName, { makeAngleInRadiansSelector(selectorName, fragment, toolbar, placer, minAngle, maxAngle, name, shortName, filter, argName, resId, proMode, scaleInDp, stickyPeriod) })
        }

        /**
         * Deferred bookmark selector; extraFilters is captured as a supplier, so its list is
         * produced only when the model asks for it.
         */
        fun declareBookmarkSelector(selectorName: String, fragment: FragmentMain, toolbar: Toolbar, placer: TypedThunk1<View>, name: String, extraFilters: TypedFunction0<ArrayList<NamedFilter>>, filter: Filter, argName: String, resId: Int, proMode: Boolean) {
            fragment.declaredViewGroups.put(selectorName, { makeBookmarkSelector(selectorName, fragment, toolbar, placer, name, extraFilters, filter, argName, resId, proMode) })
        }

        /**
         * Unlike the other selector declarations this takes no resId, because the color button is
         * created without an icon resource.
         */
        fun declareColorSelector(selectorName: String, fragment: FragmentMain, toolbar: Toolbar, placer: TypedThunk1<View>, name: String, shortName: String?, colorSet: ArrayList<Int>, filter: Filter, argName: String, proMode: Boolean = false) {
            fragment.declaredViewGroups.put(selectorName, { makeColorSelector(selectorName, fragment, toolbar, placer, name, shortName, colorSet, filter, argName, proMode) })
        }

        /**
         * Overload without a logMode parameter: the lambda always passes false for logMode, and
         * intModeMultiple follows intMode in this parameter list.
         */
        fun declareFloatSelector(selectorName: String, fragment: FragmentMain, toolbar: Toolbar, placer: TypedThunk1<View>, size: Float, min: Float, max: Float, name: String, shortName: String?, filter: Filter, argName: String, resId: Int, intMode: Boolean = false, intModeMultiple: Int = 1, proMode: Boolean = false) {
            fragment.declaredViewGroups.put(selectorName, { makeFloatSelector(selectorName, fragment, toolbar, placer, size, min, max, name, shortName, filter, argName, resId, intMode, false // logMode
                    , intModeMultiple, proMode) })
        }

        /**
         * Overload that exposes logMode; both overloads forward to the same makeFloatSelector.
         */
        fun declareFloatSelector(selectorName: String, fragment: FragmentMain, toolbar: Toolbar, placer: TypedThunk1<View>, size: Float, min: Float, max: Float, name: String, shortName: String?, filter: Filter, argName: String, resId: Int, intMode: Boolean = false, logMode: Boolean = false, intModeMultiple: Int = 1, proMode: Boolean = false) {
            fragment.declaredViewGroups.put(selectorName, { makeFloatSelector(selectorName, fragment, toolbar, placer, size, min, max, name, shortName, filter, argName, resId, intMode, logMode, intModeMultiple, proMode) })
        }

        /**
         * Deferred hue selector; the HueSelector view itself is only created when the stored
         * lambda runs.
         */
        fun declareHueSelector(selectorName: String, fragment: FragmentMain, toolbar: Toolbar, placer: TypedThunk1<View>, name: String, shortName: String?, filter: Filter, argName: String, resId: Int, proMode: Boolean = false) {
            fragment.declaredViewGroups.put(selectorName, { makeHueSelector(selectorName, fragment, toolbar, placer, name, shortName, filter, argName, resId, proMode) })
        }

        /**
         * Always passes a null typer, so declared item selectors never get a custom typing
         * function.
         */
        fun declareItemSelector(selectorName: String, fragment: FragmentMain, toolbar: Toolbar, placer: TypedThunk1<View>, name: String, shortName: String?, itemSet: ArrayList<SelectorBuilder.Item>, filter: Filter, argName: String, resId: Int, proMode: Boolean = false) {
            fragment.declaredViewGroups.put(selectorName, { makeItemSelector(selectorName, fragment, toolbar, placer, name, shortName, itemSet, filter, argName, resId, proMode, null) })
        }

        /**
         * Button-only declaration: no selector, filter or placer is involved, only the
         * DelegationMode handed to the fragment.
         */
        fun declareMoveAndScaleButton(name: String, fragment: FragmentMain, resId: Int, mode: FragmentMain.DelegationMode) {
            fragment.declaredViewGroups.put(name, { makeMoveAndScaleButton(name, fragment, resId, mode) })
        }

        fun declareMultiModeColorSelector(selectorName: String, fragment: FragmentMain, toolbar: Toolbar, placer: TypedThunk1<View>, name: String, shortName: String?, filter: Filter, argName: String, showAlpha: Boolean = true, proMode: Boolean = false) {
            fragment.declaredViewGroups.put(selectorName, { makeMultiModeColorSelector(selectorName, fragment, toolbar, placer, name, shortName, filter, argName, showAlpha, proMode) })
        }

        /**
         * Same button-only deferral as declareMoveAndScaleButton, forwarding to makeTraceButton.
         */
        fun declareTraceButton(name: String, fragment: FragmentMain, resId: Int, mode: FragmentMain.DelegationMode) {
            fragment.declaredViewGroups.put(name, { makeTraceButton(name, fragment, resId, mode) })
        }

        // draws the crossed-out box used as the "none" vignette
        internal fun drawNoneVignette(canvas: Canvas, tx: Float, ty: Float, width: Float, height: Float, paint: Paint) {
            // The inset is 18% of the shorter side, e.g. width 100 and height 60 give 10.8, so the
            // box runs from tx+10.8 to tx+89.2 and from ty+10.8 to ty+49.2.
            val inset = Math.min(width, height) * 0.18f
            val left = tx + inset
            val top = ty + inset
            val right = tx + width - inset
            val bottom = ty + height - inset
            // Reset clears whatever the shared paint held before; on return the paint is left in
            // STROKE style with the outline color, so callers must set their own state again.
            paint.reset()
            paint.isAntiAlias = true
            paint.style = Paint.Style.FILL
            // A translucent black fill is drawn first so the lighter outline and diagonal drawn
            // next sit on top of it.
            paint.color = Color.argb(90, 0, 0, 0)
            canvas.drawRect(left, top, right, bottom, paint)
            paint.style = Paint.Style.STROKE
            // Stroke width is 5% of the shorter side with a floor of 1; for the 100 by 60 example
            // that is 3.
            paint.strokeWidth = Math.max(1f, Math.min(width, height) * 0.05f)
            paint.color = Color.argb(200, 200, 200, 200)
            canvas.drawRect(left, top, right, bottom, paint)
            // The diagonal runs from bottom-left to top-right inside the same inset box, giving
            // the crossed-out look.
            canvas.drawLine(left, bottom, right, top, paint)
        }

        fun makeAngleInDegreesSelector(selectorName: String, fragment: FragmentMain, toolbar: Toolbar, placer: TypedThunk1<View>, minAngle: Float, maxAngle: Float, name: String, shortName: String?, filter: Filter, argName: String, resId: Int, proMode: Boolean = false, scaleInDp: Float = 1000f): Pair<ToolbarToggleButton, FluidSelector> {
            // The range and the name are each passed twice, and "ALL" as a fixed argument; values
            // are kept in degrees.
            val model = AngleInDegreesPhaseSelector(filter, argName, minAngle, maxAngle, name, scaleInDp, minAngle, maxAngle, "ALL", name)
            // Tick factor 1 because values are already degrees; ticks use the shared degree step
            // table and a degree-sign suffix.
            model.setTicks(1f, SelectorBuilder.ANGLE_TICK_STEPS_IN_DEGREES, "°")
            val selector = SelectorBuilder.newFloatBuilder(model).create(fragment.papActivity).hide().build()
            // Plus/minus buttons step the value by 1, i.e. one degree.
            selector.addPlusMinusFloatButtons(1.0f)
            // placer must run before the button is made, so the selector is already placed in the
            // layout when toolbar.newToggleSelector binds to it.
            placer.eval(selector)
            val button = toolbar.newToggleSelector(resId, selector)
            // Uses the uppercased shortName when it is given and the uppercased name otherwise,
            // e.g. shortName "rot" gives "ROT".
            button.label = if (shortName != null) shortName.uppercase() ?: name.uppercase() else name.uppercase()
            toolbar.add(button)
            // Starts GONE, so something outside this function has to make the button visible
            // before the user can open the selector.
            button.visibility = View.GONE
            // Links selector and filter argument so the selector's value and argName stay in step.
            FragmentMain.subscribeSelectorToFilter(filter, argName, selector)

            // Marks the button pro-restricted only when settings lack full access; with full
            // access the button's restriction flag is not touched here.
            if (!fragment.getModel().getSettings().hasFull()) button.setShowProRestriction(proMode)

            // The button is registered as "AS" + selectorName + "Button" and joins the "parameter
            // buttons" checked group; the selector is registered as "AS" + selectorName +
            // "Selector" and joins the "selectors" visibility group.
            fragment.viewManager.add(button, ViewManager.FadeInOut.NONE, getButtonName(selectorName))
            fragment.viewManager.addCheckedExclusives("parameter buttons", button)
            fragment.filterParameterButtons2.add(button)
            fragment.viewManager.add(selector, ViewManager.FadeInOut.NONE, getSelectorName(selectorName))
            fragment.viewManager.addVisibilityExclusives("selectors", selector)
            // Records the pair under the bare selectorName, the same key that the declare
            // functions use.
            fragment.addFunctionalViewGroup(selectorName, FunctionalViewGroup(button, selector))
            // The pair is returned so callers can adjust button or selector further; registration
            // has already happened.
            return Pair(button, selector)
        }

        fun makeAngleInRadiansSelector(selectorName: String, fragment: FragmentMain, toolbar: Toolbar, placer: TypedThunk1<View>, minAngle: Float, maxAngle: Float, name: String, shortName: String?, filter: Filter, argName: String, resId: Int, proMode: Boolean = false, scaleInDp: Float = 1000f, stickyPeriod: Float = 0f): Pair<ToolbarToggleButton, FluidSelector> {
            val model = AngleInRadiansPhaseSelector(filter, argName, minAngle, maxAngle, name, scaleInDp, minAngle, maxAngle, "ALL", name)
            // stickyPeriod is passed through unchanged; with the default 0f the sticky setting
            // receives a zero period.
            model.setStickyValues(stickyPeriod, 24f)
            // 57.29578 is 180/π, so radian values are shown as degrees on the ticks, e.g. 1.5708
            // rad is labeled 90°.
            model.setTicks(57.29578f, SelectorBuilder.ANGLE_TICK_STEPS_IN_DEGREES, "°")
            val selector = SelectorBuilder.newFloatBuilder(model).create(fragment.papActivity).hide().build()
            // 0.017453292 is π/180, so each plus/minus press moves the radian value by one degree.
            selector.addPlusMinusFloatButtons(0.017453292f)
            placer.eval(selector)
            val button = toolbar.newToggleSelector(resId, selector)
            button.label = if (shortName != null) shortName.uppercase() ?: name.uppercase() else name.uppercase()
            toolbar.add(button)
            button.visibility = View.GONE
            FragmentMain.subscribeSelectorToFilter(filter, argName, selector)

            if (!fragment.getModel().getSettings().hasFull()) button.setShowProRestriction(proMode)

            fragment.viewManager.add(button, ViewManager.FadeInOut.NONE, getButtonName(selectorName))
            fragment.viewManager.addCheckedExclusives("parameter buttons", button)
            fragment.filterParameterButtons2.add(button)
            fragment.viewManager.add(selector, ViewManager.FadeInOut.NONE, getSelectorName(selectorName))
            fragment.viewManager.addVisibilityExclusives("selectors", selector)
            fragment.addFunctionalViewGroup(selectorName, FunctionalViewGroup(button, selector))
            return Pair(button, selector)
        }

        fun makeBookmarkSelector(selectorName: String, fragment: FragmentMain, toolbar: Toolbar, placer: TypedThunk1<View>, name: String, extraFilters: TypedFunction0<ArrayList<NamedFilter>>, filter: Filter, argName: String, resId: Int, proMode: Boolean): Pair<ToolbarToggleButton, FluidSelector> {
            // The model gets the fragment and the extraFilters supplier besides filter and
            // argName, unlike the plain value models.
            val model = BookmarkVignetteSelector(fragment, filter, argName, extraFilters)
            // Vignettes are 70 by 70 and the fragment's empty-bookmark painter is used when the
            // set is empty; the builder is kept because its updateModel is needed again below.
            val selectorBuilder = SelectorBuilder.newVignetteBuilder(model).setDimensions(70f, 70f).setEmptySetPainter(FragmentMain.getEmptyBookmarkPainter(fragment.activity)).create(fragment.activity).hide()
            val selector = selectorBuilder.build()
            placer.eval(selector)
            val button = toolbar.newToggleSelector(resId, selector)
            button.label = name.uppercase()
            // Reloads the bookmark set each time the button opens the selector, so bookmarks added
            // while it was closed appear.
            button.setToggleAction { view, open -> if (open) selectorBuilder.updateModel() }
            toolbar.add(button)
            button.visibility = View.GONE
            // Listens to the fragment model's messages for the lifetime of that model; the cast to
            // Message assumes every notification carries one.
            fragment.model.addObserver { observable, o ->
                if (fragment.isDetached) return@addObserver
                // Messages that arrive after the fragment is detached are ignored by the return
                // just above, before any selector is touched.
                val message = o as Message
                // "BOOKMARKS" triggers a full reload of the set through the kept builder.
                if (message.type === "BOOKMARKS") {
                    selectorBuilder.updateModel()
                } else if (message.type === "BOOKMARK" && message.args.size == 1) {
                    // A "BOOKMARK" message with exactly one argument drops that bookmark's cached
                    // painting from fragment.bookmarksSelector's painter, not from this function's
                    // selector; the casts throw ClassCastException if that model or painter is of
                    // another type.
                    val bookmark = message.args[0] as Bookmarks.Bookmark
                    ((fragment.bookmarksSelector.model as FluidSelector.ObjectSetModel).objectPainter as FluidSelector.NamedObjectPainter).clearFromCache(bookmark)
                }
            }
            FragmentMain.subscribeSelectorToFilter(filter, argName, selector)

            if (!fragment.getModel().getSettings().hasFull()) button.setShowProRestriction(proMode)

            fragment.viewManager.add(button, ViewManager.FadeInOut.NONE, getButtonName(selectorName))
            fragment.viewManager.addCheckedExclusives("parameter buttons", button)
            fragment.filterParameterButtons2.add(button)
            fragment.viewManager.add(selector, ViewManager.FadeInOut.NONE, getSelectorName(selectorName))
            fragment.viewManager.addVisibilityExclusives("selectors", selector)
            fragment.addFunctionalViewGroup(selectorName, FunctionalViewGroup(button, selector))
            return Pair(button, selector)
        }

        fun makeColorSelector(selectorName: String, fragment: FragmentMain, toolbar: Toolbar, placer: TypedThunk1<View>, name: String, shortName: String?, colorSet: ArrayList<Int>, filter: Filter, argName: String, proMode: Boolean = false): Pair<ToolbarToggleButton, FluidSelector> {
            // The same colorSet list is passed for both color-list parameters of the model.
            val model = FilterColorSelector(filter, argName, colorSet, colorSet)
            val selector = SelectorBuilder.newColorBuilder(model).create(fragment.papActivity).hide().build()
            placer.eval(selector)
            // The color toggle is created from the selector alone, without an icon resource.
            val button = toolbar.newToggleColorSelector(selector)
            button.label = if (shortName != null) shortName.uppercase() ?: name.uppercase() else name.uppercase()
            toolbar.add(button)
            button.visibility = View.GONE

            // subscribe to the color change and recolor the button

            FragmentMain.subscribeSelectorToFilter(filter, argName, selector)
            // Besides the selector link, the button itself is recolored when the filter argument
            // changes.
            FragmentMain.subscribeColorButtonToFilter(filter, argName, button)

            if (!fragment.getModel().getSettings().hasFull()) button.setShowProRestriction(proMode)

            fragment.viewManager.add(button, ViewManager.FadeInOut.NONE, getButtonName(selectorName))
            fragment.viewManager.addCheckedExclusives("parameter buttons", button)
            fragment.filterParameterButtons2.add(button)
            fragment.viewManager.add(selector, ViewManager.FadeInOut.NONE, getSelectorName(selectorName))
            fragment.viewManager.addVisibilityExclusives("selectors", selector)
            fragment.addFunctionalViewGroup(selectorName, FunctionalViewGroup(button, selector))
            return Pair(button, selector)
        }

        fun makeFloatSelector(selectorName: String, fragment: FragmentMain, toolbar: Toolbar, placer: TypedThunk1<View>, size: Float, min: Float, max: Float, name: String, shortName: String?, filter: Filter, argName: String, resId: Int, intMode: Boolean = false, logMode: Boolean, intModeMultiple: Int = 1, proMode: Boolean = false): Pair<ToolbarToggleButton, FluidSelector> {
            // Size, range and name are each passed twice, plus "ALL", matching the angle models.
            val model = FloatPhaseSelector(filter, argName, size, min, max, name, size, min, max, "ALL", name)
            val selector = SelectorBuilder.newFloatBuilder(model).create(fragment.papActivity).hide().build()
            selector.addPlusMinusFloatButtons(1.0f)
            // Tap-to-reset is added only when zero lies strictly inside the range, e.g. -1..1 gets
            // it, 0..10 does not.
            if (min < 0f && max > 0f) { // range spans zero, so a tap resets the value to zero
                selector.setResetOnTap(0.0f)
            }
            // Log mode uses exponent 1.0; the cast assumes the float builder produced a
            // ScaleModel.
            if (logMode) (selector.model as FluidSelector.ScaleModel).setLogModeExponent(1.0f)
            // Int mode makes the scale use intModeMultiple, which defaults to 1.
            if (intMode) (selector.model as FluidSelector.ScaleModel).setIntModeMultiple(intModeMultiple)
            placer.eval(selector)
            val button = toolbar.newToggleSelector(resId, selector)
            button.label = if (shortName != null) shortName.uppercase() ?: name.uppercase() else name.uppercase()
            toolbar.add(button)
            button.visibility = View.GONE
            FragmentMain.subscribeSelectorToFilter(filter, argName, selector)

            // Unlike the other makers, this always sets the flag, so with full access it is
            // cleared even when proMode is true.
            button.setShowProRestriction(!fragment.model.settings.hasFull() && proMode)

            fragment.viewManager.add(button, ViewManager.FadeInOut.NONE, getButtonName(selectorName))
            fragment.viewManager.addCheckedExclusives("parameter buttons", button)
            fragment.filterParameterButtons2.add(button)
            fragment.viewManager.add(selector, ViewManager.FadeInOut.NONE, getSelectorName(selectorName))
            fragment.viewManager.addVisibilityExclusives("selectors", selector)
            fragment.addFunctionalViewGroup(selectorName, FunctionalViewGroup(button, selector))
            return Pair(button, selector)
        }

        fun makeHueSelector(selectorName: String, fragment: FragmentMain, toolbar: Toolbar, placer: TypedThunk1<View>, name: String, shortName: String?, filter: Filter, argName: String, resId: Int, proMode: Boolean = false): Pair<ToolbarToggleButton, HueSelector> {
            // The HueSelector is built directly instead of through SelectorBuilder, so there is no
            // model or hide() call; GONE below does the hiding.
            val selector = HueSelector(fragment.getActivity())
            selector.visibility = View.GONE
            placer.eval(selector)
            val button = toolbar.newToggleSelector(resId, selector)
            button.label = if (shortName != null) shortName.uppercase() ?: name.uppercase() else name.uppercase()
            toolbar.add(button)
            button.visibility = View.GONE

            // push hue changes into the filter arg

            selector.colorModel.addListener { color ->
                val fs = HSLColor.fromRGB(color)
                // Each color change is converted from RGB to HSL and component 0, the hue, is
                // written as a Constant argument at PRIORITY_0.
                filter.setArg(argName, Constant(fs[0]), Filter.PRIORITY_0)
            }

            // Filter changes flow back into the selector; the callback's filter is asserted
            // non-null and used in place of the captured one.
            filter.addListener { changedFilter, _ ->
                        syncHueSelectorToFilter(changedFilter!!, argName, selector)
                    }
            // Initial sync; it only has an effect if the selector is VISIBLE at this point.
            syncHueSelectorToFilter(filter, argName, selector)

            if (!fragment.getModel().getSettings().hasFull())
                // Same full-access check as the other makers: the flag is only set when full
                // access is missing.
                button.setShowProRestriction(proMode)

            fragment.viewManager.add(button, ViewManager.FadeInOut.NONE, getButtonName(selectorName))
            fragment.viewManager.addCheckedExclusives("parameter buttons", button)
            fragment.filterParameterButtons2.add(button)
            fragment.viewManager.add(selector, ViewManager.FadeInOut.NONE, getSelectorName(selectorName))
            fragment.viewManager.addVisibilityExclusives("selectors", selector)
            fragment.addFunctionalViewGroup(selectorName, FunctionalViewGroup(button, selector))
            return Pair(button, selector)
        }

        fun makeItemSelector(selectorName: String, fragment: FragmentMain, toolbar: Toolbar, placer: TypedThunk1<View>, name: String, shortName: String?, itemSet: ArrayList<SelectorBuilder.Item>, filter: Filter, argName: String, resId: Int, proMode: Boolean = false, typer: TypedFunction1<Any, Type>? = null): Pair<ToolbarToggleButton, FluidSelector> {
            val model = FilterItemSelector(fragment, filter, argName, typer, itemSet, itemSet)
            val selector = SelectorBuilder.newVignetteBuilder(model).create(fragment.activity).hide().build()
            placer.eval(selector)
            val button = toolbar.newToggleSelector(resId, selector)
            button.label = if (shortName != null) shortName.uppercase() ?: name.uppercase() else name.uppercase()
            toolbar.add(button)
            button.visibility = View.GONE
            FragmentMain.subscribeSelectorToFilter(filter, argName, selector)

            if (!fragment.getModel().getSettings().hasFull()) button.setShowProRestriction(proMode)

            fragment.viewManager.add(button, ViewManager.FadeInOut.NONE, getButtonName(selectorName))
            fragment.viewManager.addCheckedExclusives("parameter buttons", button)
            fragment.filterParameterButtons2.add(button)
            fragment.viewManager.add(selector, ViewManager.FadeInOut.NONE, getSelectorName(selectorName))
            fragment.viewManager.addVisibilityExclusives("selectors", selector)
            fragment.addFunctionalViewGroup(selectorName, FunctionalViewGroup(button, selector))
            return Pair(button, selector)
        }

        fun makeMoveAndScaleButton(name: String, fragment: FragmentMain, resId: Int, mode: FragmentMain.DelegationMode): ToolbarToggleButton {
            // The fragment builds the button; this function only registers it and adds it to no
            // toolbar or parameter list.
            val button = fragment.makeMoveAndScaleButton(resId, mode)
            fragment.viewManager.add(button, ViewManager.FadeInOut.NONE, getButtonName(name))
            // Joins the "pan/zoom buttons" group, separate from the "parameter buttons" group of
            // the selectors.
            fragment.viewManager.addCheckedExclusives("pan/zoom buttons", button)
            fragment.addFunctionalViewGroup(name, FunctionalViewGroup(button))
            // The !! throws NullPointerException if the fragment returned null, after that null
            // was already passed to registration above.
            return button!!
        }

        fun makeMultiModeColorSelector(selectorName: String, fragment: FragmentMain, toolbar: Toolbar, placer: TypedThunk1<View>, name: String, shortName: String?, filter: Filter, argName: String, showAlpha: Boolean = true, proMode: Boolean = false): Pair<ToolbarToggleButton, MultiModeColorSelector> {
            val selector = MultiModeColorSelector(fragment.getActivity())
            selector.showAlpha = showAlpha
            selector.visibility = View.GONE
            placer.eval(selector)
            // Like makeColorSelector, the button is created from the selector without an icon
            // resource.
            val button = toolbar.newToggleColorSelector(selector)
            button.label = if (shortName != null) shortName.uppercase() ?: name.uppercase() else name.uppercase()
            toolbar.add(button)
            button.visibility = View.GONE

            // subscribe to the color change and recolor the button

            selector.colorModel.addListener { color ->
                button.setColor(color)
                // Each color change recolors the button and stores the packed color Int as a
                // Constant argument at PRIORITY_0.
                filter.setArg(argName, Constant(color), Filter.PRIORITY_0)
            }

            // Unlike the hue version, this sync runs whether or not the selector is visible.
            filter.addListener { changedFilter, _ ->
                        syncMultiModeColorSelectorToFilter(changedFilter!!, argName, selector)
                    }
            syncMultiModeColorSelectorToFilter(filter, argName, selector)


            // The button is also recolored on filter changes, in addition to the recolor made by
            // the listener above.
            FragmentMain.subscribeColorButtonToFilter(filter, argName, button)

            if (!fragment.getModel().getSettings().hasFull()) button.setShowProRestriction(proMode)

            fragment.viewManager.add(button, ViewManager.FadeInOut.NONE, getButtonName(selectorName))
            fragment.viewManager.addCheckedExclusives("parameter buttons", button)
            fragment.filterParameterButtons2.add(button)
            fragment.viewManager.add(selector, ViewManager.FadeInOut.NONE, getSelectorName(selectorName))
            fragment.viewManager.addVisibilityExclusives("selectors", selector)
            fragment.addFunctionalViewGroup(selectorName, FunctionalViewGroup(button, selector))
            return Pair(button, selector)
        }

        fun makeTraceButton(name: String, fragment: FragmentMain, resId: Int, mode: FragmentMain.DelegationMode): ToolbarToggleButton {
            val button = fragment.makeTraceButton(resId, mode)
            fragment.viewManager.add(button, ViewManager.FadeInOut.NONE, getButtonName(name))
            fragment.viewManager.addCheckedExclusives("pan/zoom buttons", button)
            fragment.addFunctionalViewGroup(name, FunctionalViewGroup(button))
            // Same null assertion as makeMoveAndScaleButton.
            return button!!
        }

        fun getButtonName(selectorName: String): String {
            // Builds the ViewManager key for a button, e.g. "hue" gives "AShueButton".
            return "AS" + selectorName + "Button"
        }

        fun getSelectorName(selectorName: String): String {
            // Builds the ViewManager key for a selector, e.g. "hue" gives "AShueSelector".
            return "AS" + selectorName + "Selector"
        }

        private fun syncHueSelectorToFilter(filter: Filter, argName: String, selector: HueSelector) {
            // update the visible selector if the arg gets 'externally' changed
            if (selector.visibility == View.VISIBLE) {
                val filterArg = filter.getArg(argName)
                // Only Constant arguments are read; a missing argument or any other argument kind
                // leaves the hue as it is.
                if (filterArg != null && filterArg is Constant) {
                    val valObj = filterArg.value.value
                    // Any Number is accepted and converted with toFloat, so integer and double
                    // hues both work.
                    if (valObj is Number) {
                        val hue = valObj.toFloat()
                        selector.colorModel.setHue(hue)
                    }
                }
            }
        }

        private fun syncMultiModeColorSelectorToFilter(filter: Filter, argName: String, selector: MultiModeColorSelector) {
            // update the selector if the color gets 'externally' changed
            val filterArg = filter.getArg(argName)
            // Same rule as the hue sync: only a non-null Constant argument is read.
            if (filterArg != null && filterArg is Constant) {
                val valObj = filterArg.value.value
                if (valObj is Int) {
                    selector.colorModel.setColor(valObj)
                } else if (valObj is SelectableColor) {
                    // A SelectableColor contributes its color field; values that are neither Int
                    // nor SelectableColor are ignored.
                    selector.colorModel.setColor(valObj.color)
                }
            }
        }
    }
}
