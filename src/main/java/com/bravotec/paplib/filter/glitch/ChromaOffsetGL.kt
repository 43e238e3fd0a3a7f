/*
 * Sets up a GPU filter that runs the glitch_chroma_offset shader program on a source filter and
 * adds one intensity uniform to what the ImageGeomTransformGL base configures. The companion
 * create stores every arg by name, and completeProgram reads intensity back from the args map when
 * the program is filled.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class ChromaOffsetGL : ImageGeomTransformGL() {
    override fun getProgramFileName(): String
        = "glitch_chroma_offset"

    override fun copy(): Filter {
        val result = ChromaOffsetGL()
        copyChildren(result)
        return result
    }

    override fun getName(): String {
        return "glitch_chroma_offset"
    }

    /**
     * Ignores args and returns the class-wide uid, so every instance, including copies, reports
     * the same program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long  {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // If the args map has no intensity, the value sent is 0f.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, 0f))
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        /**
         * Java's Class.toString adds a "class " prefix, so TAG reads "class
         * com.bravotec.paplib.filter.glitch.ChromaOffsetGL".
         */
        val TAG = ChromaOffsetGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter, intensity: Float, tx: Float, ty: Float): Filter {
            val result = ChromaOffsetGL()
            result.setArg("source", source)
            result.setArg("intensity", intensity)
            result.setArg("model_x", tx)
            result.setArg("model_y", ty)
            result.setArg("model_scale", 1f)
            // Runs after every setArg above. Only position and a scale of 1 are set here, and
            // model_angle is left out.
            result.initLocusFields()
            return result
        }
    }
}
