/*
 * Configures a GL-program filter for target rings. completeProgram reads the filter's arguments,
 * fills in defaults and binds each one as a shader uniform. create builds a preset instance, and
 * copy makes a fresh instance that carries the copied children. Every instance reports the single
 * uid held in the companion, whatever its arguments.
 */
package com.bravotec.paplib.filter.shapes

import com.bravotec.paplib.filter.EvalContext

import android.graphics.Color
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

/**
 * Targets (rings).
 */
class ShapeTargets : ImageGeomTransformGL() {

    override fun getName(): String
        = "shape_targets"

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    /**
     * The uid does not depend on args, so every ShapeTargets shares one program id however its
     * arguments differ.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, Filter.getFloat("thickness", args, 0f))
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(Filter.getInt("color1", args, Color.WHITE)))
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, Filter.getInt("count", args, 1))
        program.add("u_Mode", GLFrameBufferWorker.INT1, Filter.getInt("mode", args, 0))
        program.add("u_Blur", GLFrameBufferWorker.FLOAT1, Filter.getInt("glow", args, 1))
        // variability defaults to the complement of regularity
        val regularity = Filter.getFloat("regularity", args, 100f)
        // Variability is used only when given and otherwise derived, e.g. regularity 30 and no
        // variability gives 70, and the default regularity of 100 gives 0.
        val variability = Filter.getFloat("variability", args, 100f-regularity)
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, variability)
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, Filter.getFloat("random_seed", args, 0f))
        program.add("u_Radius", GLFrameBufferWorker.FLOAT1, Filter.getFloat("radius", args, 80f))
    }

    override fun copy(): Filter {
        val b = ShapeTargets()
        copyChildren(b)
        return b
    }

    override fun isIntensityBlendable(): Boolean
        = true

    override fun getProgramFileName(): String
        = "shape_targets"

    companion object {
        val TAG = ShapeTargets::class.java.toString()
        /**
         * Generated once when the companion is initialized, then reused by all instances.
         */
        internal var uid:Long = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, thickness: Float, glow: Float, scale:Float, color:Int, count: Float): Filter {
            val f = ShapeTargets()
            f.setArg("source", source)
            f.setArg("thickness", thickness)
            f.setArg("glow", glow)
            // The model starts at the origin with zero angle, so only scale changes it.
            f.setArg("model_x", 0f)
            f.setArg("model_y", 0f)
            f.setArg("model_scale", scale)
            f.setArg("model_angle", 0f)
            f.setArg("color1", color)
            f.setArg("count", count)
            f.setArg("mode", 0)
            f.setArg("regularity", 100f)
            f.setArg("random_seed", 0f)
            f.setArg("radius", 35f)
            return f
        }
    }
}
