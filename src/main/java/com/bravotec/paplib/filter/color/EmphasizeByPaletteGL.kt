/*
 * Binds a shader that emphasizes image colours against a palette image. The create factory stores
 * the source, the palette and four float settings under string keys. When the filter is evaluated,
 * completeProgram reads these back from the args map and hands them to the program as uniforms,
 * with any missing float falling back to 0. Every pixel of the palette image counts as one palette
 * colour.
 */
package com.bravotec.paplib.filter.color

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImagePerPixelTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class EmphasizeByPaletteGL : ImagePerPixelTransformGL() {

    override fun getName(): String {
        return "emphasize_palette_gl"
    }

    override fun getProgramFileName(): String {
        return "color_emphasize_palette"
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    /**
     * The uid ignores the args, so all instances of this filter share one program identity.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0f))
        program.add("u_Saturation", GLFrameBufferWorker.FLOAT1, getFloat("saturation", args, 0f))
        program.add("u_Tolerance", GLFrameBufferWorker.FLOAT1, getFloat("tolerance", args, 0f))
        // The hardness argument feeds the uniform u_Separation, so this key must match the one set
        // in create.
        program.add("u_Separation", GLFrameBufferWorker.FLOAT1, getFloat("hardness", args, 0f))
        val bitmap = getBitmap("palette", args)
        program.add("u_Palette", GLFrameBufferWorker.TEXTURE_NN, 1, bitmap)
        // The colour count is the palette's pixel count: a 5 by 1 palette gives 5, and a 4 by 4
        // palette gives 16.
        program.add("u_ColorCount", GLFrameBufferWorker.INT1, bitmap.width * bitmap.height)
    }

    override fun copy(): Filter {
        val filter = EmphasizeByPaletteGL()
        copyChildren(filter)
        return filter
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = EmphasizeByPaletteGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter, palette: Filter, intensity: Float, saturation: Float, hardness: Float, tolerance: Float): Filter {
            val filter = EmphasizeByPaletteGL()
            filter.setArg("source", source)
            filter.setArg("intensity", intensity)
            filter.setArg("saturation", saturation)
            filter.setArg("hardness", hardness)
            filter.setArg("tolerance", tolerance)
            filter.setArg("palette", palette)
            filter.initLocusFields()
            return filter
        }
    }
}
