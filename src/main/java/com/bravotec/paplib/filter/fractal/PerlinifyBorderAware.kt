package com.bravotec.paplib.filter.fractal

import android.graphics.Color
import android.graphics.RectF
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.PreValue
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

/**
 * Turbulence from a noise picture: count octaves of the source, each at twice the frequency and
 * half the weight of the one before, sampled mirrored at the borders so no seam shows; blend
 * (percent) mixes the result with the source.
 */
class PerlinifyBorderAware : ImageGeomTransformGL() {

    companion object {
        internal var uid: Long = GLUtilities.generateUid()

        val TAG: String = PerlinifyBorderAware::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, count: Int): Filter {
            return PerlinifyBorderAware().apply {
                setArg("source", source)
                setArg("count", count)
                setArg("blend", 0.0f)
            }
        }
    }

    override fun getName() = "perlinify_border_aware"
    override fun getProgramUid(args: HashMap<String, Value>) = Companion.uid
    override fun getProgramFileName() = "fractal_perlinify_border_aware"

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Count", GLFrameBufferWorker.INT1, getInt("count", args, 6))
        program.add("u_Blend", GLFrameBufferWorker.FLOAT1, getFloat("blend", args, 0.0f))
    }

    override fun copy(): Filter {
        val n = PerlinifyBorderAware()
        copyChildren(n)
        return n
    }
}
