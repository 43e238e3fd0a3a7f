/*
 * Configures a GL glitch filter whose shader program is named glitch_quadpartition_dichotomic by
 * turning the filter's args into shader uniforms. The create factory fills in the model placement
 * and effect args. At render setup, completeProgram reads each arg back with a fallback and hands
 * it to the program as a uniform, and copy returns a fresh instance carrying the same children. An
 * optional palette image is bound as a nearest-neighbour texture, and its pixel count becomes the
 * color count.
 */
package com.bravotec.paplib.filter.glitch

import android.graphics.Color

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class QuadPartDichotomic : ImageGeomTransformGL() {
    override fun copy(): Filter {
        val filter = QuadPartDichotomic()
        copyChildren(filter)
        return filter
    }

    override fun getName(): String {
        return "glitch_quadpartition_dichotomic"
    }

    /**
     * Ignores args and returns the class-wide uid, so every instance reports the same program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String {
        return "glitch_quadpartition_dichotomic"
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val paletteBitmap = getBitmap("palette", args, null)
        // Without a palette no texture is bound and u_ColorCount is 0; with one, the count covers
        // every pixel of the bitmap, so an 8x2 palette gives 16.
        if (paletteBitmap != null) {
            program.add("u_Palette", GLFrameBufferWorker.TEXTURE_NN, 1, paletteBitmap)
            program.add("u_ColorCount", GLFrameBufferWorker.INT1, paletteBitmap.width * paletteBitmap.height)
        } else {
            program.add("u_ColorCount", GLFrameBufferWorker.INT1, 0)
        }
        program.add("u_Count", GLFrameBufferWorker.INT1, getInt("count", args, 5))
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, 0f))
        program.add("u_Regularity", GLFrameBufferWorker.FLOAT1, getFloat("regularity", args, 100f))
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, Color.BLACK)))
        // Thickness is squared and scaled by 0.01 before upload, so 10 becomes 1.0 and 50 becomes
        // 25, and a negative value acts like its positive.
        val t = getFloat("thickness", args, 0f)
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, t * t * 0.01f)
        program.add("u_Balance", GLFrameBufferWorker.FLOAT1, getFloat("balance", args, 0f))
        program.add("u_Mode", GLFrameBufferWorker.INT1, getInt("mode", args, 0))
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = QuadPartDichotomic::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, palette: Filter?, scale:Float, thickness: Float, regularity: Float): Filter {
            val filter = QuadPartDichotomic()
            filter.setArg("source", source)
            filter.setArg("model_x", 0f)
            filter.setArg("model_y", 0f)
            filter.setArg("model_angle", 0f)
            filter.setArg("model_scale", scale)
            // The palette arg is left unset when null, which makes completeProgram send a color
            // count of 0; count is never set here, so the fallback of 5 applies.
            if(palette != null) {
                filter.setArg("palette", palette)
            }
            filter.setArg("random_seed", 0f)
            filter.setArg("regularity", regularity)
            filter.setArg("thickness", thickness)
            filter.setArg("balance", 0f)
            filter.setArg("mode", 0)
            filter.setArg("color1", Color.BLACK)
            filter.initLocusFields()
            return filter
        }
    }
}
