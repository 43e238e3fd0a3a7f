/*
 * Configures a GL pixelation glitch whose shader is loaded by the file name
 * "glitch_pixelate_dichotomic". create stores the source, the model transform and the effect
 * values as named args. completeProgram reads them back, fills in defaults for anything missing,
 * and uploads them as uniforms. Every instance reports the same program uid, so argument changes
 * alter only uniform values, never which program is used.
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
import java.util.HashMap
import kotlin.jvm.JvmStatic

class PixelateDichotomic : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // With no palette, no u_Palette texture is bound and u_ColorCount is 0. With a palette,
        // the count is its pixel total; for example, an 8 by 2 palette gives 16.
        val palette = Filter.getBitmap("palette", args, null)
        if (palette != null) {
            program.add("u_Palette", GLFrameBufferWorker.TEXTURE_NN, 1, palette)
            program.add("u_ColorCount", GLFrameBufferWorker.INT1, palette.width * palette.height)
        } else {
            program.add("u_ColorCount", GLFrameBufferWorker.INT1, 0)
        }
        // create never sets "count", so the default of 5 applies unless a caller sets that arg.
        program.add("u_Count", GLFrameBufferWorker.INT1, Filter.getInt("count", args, 5))
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, Filter.getFloat("random_seed", args, 0f))
        program.add("u_Regularity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("regularity", args, 100f))
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(Filter.getInt("color1", args, -0x1000000)))
        val thick = Filter.getFloat("thickness", args, 0f)
        // The value is squared and then scaled, so the shader gets a quadratic response: thickness
        // 5 gives 0.25 and 10 gives 1.0. A negative thickness gives the same result as its
        // positive.
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, thick*thick*0.01f)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, 0f))
    }

    override fun getProgramFileName() = "glitch_pixelate_dichotomic"

    override fun copy(): Filter {
        val filter = PixelateDichotomic()
        copyChildren(filter)
        return filter
    }

    override fun getName() = "glitch_pixelate_dichotomic"

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun isIntensityBlendable() = true

    companion object {
        // Program uid
            internal var uid = GLUtilities.generateUid()
        val TAG = PixelateDichotomic::class.java.toString()

        @JvmStatic
        @JvmName("create")
        fun create(src: Filter?, palette: Filter?, scale: Float, thickness: Float, regularity: Float): Filter {
            val filter = PixelateDichotomic()
            filter.setArg("source", src)
            filter.setArg("model_x", 0.0f)
            filter.setArg("model_y", 0.0f)
            filter.setArg("model_angle", 0.0f)
            filter.setArg("model_scale", 1.0f * scale)
            // When palette is null the arg is left unset, and completeProgram then sends a colour
            // count of 0.
            if (palette != null)
                filter.setArg("palette", palette)
            filter.setArg("random_seed", 0f)
            filter.setArg("regularity", regularity)
            filter.setArg("thickness", thickness)
            filter.setArg("intensity", 0f)
            filter.setArg("color1", -0x1000000)

            // Called after every setArg, so it sees the complete argument set.
            filter.initLocusFields()
            return filter
        }
    }
}
