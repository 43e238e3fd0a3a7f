/*
 * Configures a GPU geometry-transform filter that draws circles with the "shape_circles1" shader
 * over a source filter. create sets the source, thickness, glow, colour, count, mode, regularity,
 * seed, radius and an origin-centred model transform. completeProgram reads those args back with
 * fallbacks and uploads them as uniforms. It derives variability from regularity when no
 * variability arg exists. All instances share one program uid.
 */
package com.bravotec.paplib.filter.shapes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic

class ShapeCircles1 : ImageGeomTransformGL() {
    override fun copy(): Filter {
        return ShapeCircles1().also {
            copyChildren(it)
        }
    }

    override fun getName(): String {
        return "shape_circles1"
    }

    override fun getProgramFileName(): String {
        return "shape_circles1"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float,
                                 outHeight: Float,
                                 evalContext: EvalContext) {
        // mode is uploaded as an integer uniform (INT1), while count and glow go up as FLOAT1 even
        // though they are read with getInt.
        val mode = Filter.getInt("mode", args, 0)

        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, getFloat("thickness", args, 0f))
        program.add("u_Color1",    GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, 0xffffffff.toInt())))
        program.add("u_Count",     GLFrameBufferWorker.FLOAT1, getInt("count", args, 1))
        program.add("u_Mode",      GLFrameBufferWorker.INT1, mode)
        program.add("u_Blur",      GLFrameBufferWorker.FLOAT1, getInt("glow", args, 1))

        // Without 'variability', fall back to calculating it from 'regularity':
        val regularity = Filter.getFloat("regularity", args, 100f)
        // Example: regularity 100, the default and the value create stores, gives variability 0,
        // while regularity 30 with no variability arg gives 70. An explicit variability arg
        // ignores regularity entirely.
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, Filter.getFloat("variability", args, 100f - regularity))
        program.add("u_Seed",      GLFrameBufferWorker.FLOAT1, Filter.getFloat("random_seed", args, 0f))
        // radius falls back to 80, the same value create stores.
        program.add("u_Radius",    GLFrameBufferWorker.FLOAT1, Filter.getFloat("radius", args, 80f))

    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG: String = ShapeCircles1::class.java.toString()

        /**
         * Stores regularity 100 rather than a variability, so completeProgram derives variability
         * 0 for filters built here.
         */
        @JvmStatic fun create(source: Filter,
                             thickness: Float,
                             glow: Float,
                             scale: Float,
                             color: Int,
                             count: Float): Filter {
            val circles = ShapeCircles1()

            circles.setArg("source",         source)
            circles.setArg("thickness",      thickness)
            circles.setArg("glow",           glow)
            circles.setArg("model_x",        0f)
            circles.setArg("model_y",        0f)
            circles.setArg("model_scale",    scale)
            circles.setArg("model_angle",    0f)
            circles.setArg("color1",         color)
            circles.setArg("count",          count)
            // 0 is also completeProgram's fallback for mode, so leaving it unset would give the
            // same uniform.
            circles.setArg("mode",           0)
            circles.setArg("regularity",     100f)
            circles.setArg("random_seed",    0f)
            circles.setArg("radius",         80f)

            return circles
        }
    }
}
