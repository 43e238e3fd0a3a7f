/*
 * Configures the glitch_blob GL shader filter by reading its named arguments back in
 * completeProgram and turning them into shader uniforms. Several of these are renamed on the way,
 * two packed colors are expanded to four floats each, and a 3x3 glitch transform is built from
 * offset and scale. The create factory fills every argument the shader reads except
 * lowres_color_bleed, plus model and view placement values. It calls initLocusFields only after
 * all of them are set. The class also overrides mirrorTexture and doInverseModelTransform to
 * return false.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class Blob : ImageGeomTransformGL() {
    override fun getName(): String {
        return "glitch_blob"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String {
        return "glitch_blob"
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Mode", GLFrameBufferWorker.FLOAT1, getFloat("mode", args, 0f))
        program.add("u_Mode2", GLFrameBufferWorker.FLOAT1, getFloat("mode2", args, 0f))
        // count is the only integer uniform, and a missing count falls back to 1 rather than 0.
        program.add("u_Count", GLFrameBufferWorker.INT1, getInt("count", args, 1))
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0f))
        program.add("u_Shadows", GLFrameBufferWorker.FLOAT1, getFloat("shadows", args, 0f))
        program.add("u_Distortion", GLFrameBufferWorker.FLOAT1, getFloat("distortion", args, 0f))
        // u_Pixelation takes its value from the lowres_color_bleed argument. create never sets
        // that argument, so factory-built blobs send 0.
        program.add("u_Pixelation", GLFrameBufferWorker.FLOAT1, getFloat("lowres_color_bleed", args, 0f))
        program.add("u_Regularity", GLFrameBufferWorker.FLOAT1, getFloat("regularity", args, 0f))
        // The key is upper-case POWER, matching what create stores, so an argument stored under
        // any other spelling is not read here.
        program.add("u_Power", GLFrameBufferWorker.FLOAT1, getFloat("POWER", args, 0f))
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, 0f))
        program.add("u_Balance", GLFrameBufferWorker.FLOAT1, getFloat("balance", args, 0f))
        // The literal 0xffffffff exceeds Int range, so Kotlin types it as Long. toInt keeps the
        // 32-bit pattern as a signed Int before colorToFloat4 expands it.
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, getInt("color1", args, 0xffffffff.toInt()).colorToFloat4())
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, getInt("color2", args, 0xff000000.toInt()).colorToFloat4())
        // The transform uses offset_x, offset_y and scale with the angle fixed at 0. create stores
        // 0, 0 and 1 for these, and .array hands the matrix data to the MATRIX3 uniform.
        program.add("u_GlitchTransform", GLFrameBufferWorker.MATRIX3, ImageTransformGL.getTransform(
                getFloat("offset_x", args, 0f),
                getFloat("offset_y", args, 0f),
                getFloat("scale", args, 1f),
                0f).array)
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun mirrorTexture(): Boolean {
        return false
    }

    override fun copy(): Filter {
        val blob = Blob()
        copyChildren(blob)
        return blob
    }

    override fun doInverseModelTransform(): Boolean {
        return false
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = Blob::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, tx: Float, ty: Float, scale: Float, count: Int, mode: Float, balance: Float): Filter {
            val b = Blob()
            b.setArg("source", source)
            // Intensity is fixed at 50 here rather than taken as a parameter.
            b.setArg("intensity", 50f)
            b.setArg("balance", balance)
            b.setArg("shadows", 0f)
            // tx, ty and scale become the model placement, while the separate offset_x, offset_y
            // and scale keys used for the glitch transform stay at 0, 0 and 1.
            b.setArg("model_x", tx)
            b.setArg("model_y", ty)
            b.setArg("model_scale", scale)
            b.setArg("model_angle", 0f)
            b.setArg("view_x", 0f)
            b.setArg("view_y", 0f)
            b.setArg("view_scale", 1f)
            b.setArg("view_angle", 0f)
            b.setArg("mode", mode)
            b.setArg("mode2", 0f)
            b.setArg("random_seed", 0f)
            b.setArg("count", count)
            b.setArg("POWER", 1f)
            b.setArg("distortion", 0f)
            b.setArg("regularity", 100f)
            b.setArg("offset_x", 0f)
            b.setArg("offset_y", 0f)
            b.setArg("scale", 1f)
            b.setArg("color1", 0xffffffff.toInt())
            b.setArg("color2", 0xff000000.toInt())
            b.initLocusFields()
            return b
        }
    }
}
