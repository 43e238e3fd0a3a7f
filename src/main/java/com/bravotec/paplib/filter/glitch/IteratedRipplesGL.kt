/*
 * Sets up a GL geometry-transform filter that draws iterated ripples over a source image.
 * completeProgram reads dampening, intensity, count, tolerance and color1 from the argument map,
 * using defaults for missing keys, and binds them as shader uniforms. The static create factory
 * fills those same keys plus source and model position and scale. Every instance shares one
 * program uid and one shader file name.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

class IteratedRipplesGL : ImageGeomTransformGL() {

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {

        val dampening = getFloat("dampening", args, 0f)
        val intensity = getFloat("intensity", args, defaultIntensity)
        // The iteration count is read and sent as a float, with a default of 20.
        val iterations = getFloat("count", args, 20f)

        program.add("u_Dampening", U_Dampening, dampening)
        program.add("u_Intensity", U_Intensity, intensity)
        program.add("u_Count", U_Count, iterations)
        program.add("u_Tolerance", U_Tolerance, getFloat("tolerance", args, 100f))
        // color1 defaults to the packed int 0xFF000000, which colorToFloat4 turns into a
        // four-float uniform.
        program.add("u_Color", U_Color, colorToFloat4(getInt("color1", args, 0xFF000000.toInt())))
    }

    /**
     * Returning true asks the base class to supply the inverse model transform.
     */
    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    companion object {
        const private val L = 0
        const private val U = 20
        const private val U_Dampening = U + L.inc()
        const private val U_Intensity = U + L.inc()
        const private val U_Count = U + L.inc()
        const private val U_Tolerance = U + L.inc()
        const private val U_Color = U + 4

        /**
         * Generated once when the companion is first loaded, so getProgramUid returns the same id
         * for every instance and any args.
         */
        internal var uid = GLUtilities.generateUid()

        val TAG = IteratedRipplesGL::class.java.toString()

        @JvmStatic fun create(source: Filter, tx: Float, ty: Float, scale: Float, count: Float, intensity: Float, dampening: Float): Filter {
            val filter = IteratedRipplesGL()
            filter.setArg("source", source)
            filter.setArg("count", count)
            filter.setArg("model_scale", Constant(scale))
            filter.setArg("model_x", Constant(tx))
            filter.setArg("model_y", Constant(ty))
            filter.setArg("intensity", Constant(intensity))
            filter.setArg("dampening", Constant(dampening))
            filter.setArg("tolerance", Constant(100f))
            filter.setArg("color1", Constant(0xFF000000.toInt()))
            // Runs last, after every argument above has been set.
            filter.initLocusFields()
            return filter
        }
    }

    override fun getName() = "glitch_iterated_ripples"

    override fun getProgramUid(args: HashMap<String, Value>) = uid
    override fun getProgramFileName() = "glitch_iterated_ripples"

    override fun isIntensityBlendable(): Boolean = true

    override fun copy(): Filter {
        val copy = IteratedRipplesGL()
        // copyChildren fills the new instance, and the copy is returned.
        copyChildren(copy)
        return copy
    }
}
