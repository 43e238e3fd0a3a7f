/*
 * Declares a shader pass named glitch_broken_geom2 over a source filter that applies the inverse
 * model transform. Its completeProgram adds no uniforms. create sets the source, an intensity of
 * 50 and a model placement with zero position and angle and the caller's scale. It then returns
 * the filter.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class GeomBreak2 : ImageGeomTransformGL() {
    override fun getProgramFileName() = "glitch_broken_geom2"

    override fun copy(): Filter {
        val gb = GeomBreak2()
        copyChildren(gb)
        return gb
    }

    override fun getName() = "glitch_broken_geom2"

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun doInverseModelTransform() = true

    override fun isIntensityBlendable() = true

    /**
     * The body is empty, so this method does not upload the intensity or model values set by
     * create.
     */
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
    }

    companion object {
        /**
         * A single uid is shared by every GeomBreak2 and returned by getProgramUid whatever the
         * args contain.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG = GeomBreak2::class.java.toString()
        @JvmStatic
        fun create(source : Filter, scale : Float) : Filter {
            val r =  GeomBreak2()
            r.setArg("source", source)
            r.setArg("intensity", 50f)
            r.setArg("model_x", 0f)
            r.setArg("model_y", 0f)
            r.setArg("model_scale", scale)
            r.setArg("model_angle", 0f)
            return r
        }

    }
}
