/*
 * Builds a stripe glitch filter on ImageGeomTransformGL that renders with the
 * glitch_streaked_stripes program. create seeds the full view, model and texture transform set,
 * putting the caller's angle and scale into the model transform. It also sets color, thickness and
 * regularity, and calls initLocusFields after every setArg. completeProgram later turns those
 * arguments into uniforms, each with its own fallback when a key is absent.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import kotlin.jvm.JvmStatic

class StreakedStripes: ImageGeomTransformGL() {

    companion object {

        val TAG = StreakedStripes::class.java.toString()

        /**
         * One id shared by every instance; getProgramUid ignores args and always returns it.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic fun create(
            source: Filter,
            scale: Float,
            angle: Float,
            thickness: Float,
            regularity: Float,
            color: Int): Filter {

            return StreakedStripes().apply {
                setArg("source", source)
                setArg("color1", color)
                setArg("random_seed", 0.0f)
                setArg("balance", 0.0f)
                setArg("regularity", regularity)
                setArg("thickness", thickness)
                setArg("view_x", 0.0f)
                setArg("view_y", 0.0f)
                setArg("view_angle", 0.0f)
                setArg("view_scale", 1.0f)
                setArg("model_x", 0.0f)
                setArg("model_y", 0.0f)
                setArg("model_angle", angle)
                setArg("model_scale", scale)
                setArg("tex_x", 0.0f)
                setArg("tex_y", 0.0f)
                setArg("tex_angle", 0.0f)
                setArg("tex_scale", 1.0f)
                initLocusFields()
            }
        }

    }

    override fun supplyInverseModelTransform() = true

    override fun getProgramFileName() = "glitch_streaked_stripes"

    override fun copy(): Filter {
        // The copy comes from a bare instance populated by copyChildren, not from create's
        // defaults.
        with(StreakedStripes()) {
            this@StreakedStripes.copyChildren(this)
            return this
        }
    }

    override fun getName() = "glitch_streaked_stripes"

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float,
                                 outHeight: Float,
                                 evalContext: EvalContext) {

        program.add("u_Variability", GLFrameBufferWorker.FLOAT1,
            100.0f.toDouble() - Filter.getFloat("regularity", args, 100.0f))

        // Unlike the tiled streak filter, thickness goes to the shader unchanged, with no
        // squaring, and falls back to 1 here.
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1,
            Filter.getFloat("thickness", args, 1.0f))

        program.add("u_Balance", GLFrameBufferWorker.FLOAT1,
            Filter.getFloat("balance", args, 0.0f))

        // create never sets shadows, so filters made by it send 0 unless the argument is added
        // later.
        program.add("u_Shadows", GLFrameBufferWorker.FLOAT1,
            Filter.getFloat("shadows", args, 0.0f))

        program.add("u_Seed", GLFrameBufferWorker.FLOAT1,
            Filter.getFloat("random_seed", args, 0.0f))

        program.add("u_Color1", GLFrameBufferWorker.FLOAT4,
            colorToFloat4(
            Filter.getInt("color1", args, 0xFF000000.toInt())))
    }

    override fun getProgramUid(args: HashMap<String, Value>) = uid

}
