/*
 * Configures a GPU geometry-transform filter that draws the "shape_outrun_sun" shader over a
 * source filter using two colours and a thickness. create stores the source, both colours, the
 * thickness, a glow of 0 and an origin-centred model transform with the caller's scale as named
 * args, then calls initLocusFields. completeProgram uploads only thickness and the two colours as
 * uniforms. A single class-wide uid means every instance shares one program.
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

class OutrunSun : ImageGeomTransformGL() {
    override fun copy(): Filter = OutrunSun().also { copyChildren(it) }

    override fun getName(): String {
        return "shape_outrun_sun"
    }

    override fun getProgramFileName(): String {
        return "shape_outrun_sun"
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
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1,  getFloat("thickness", args, 0f))
        // Both colours fall back to opaque white (0xffffffff as an Int is -1); create always
        // supplies both.
        program.add("u_Color1",    GLFrameBufferWorker.FLOAT4,  colorToFloat4(getInt("color1", args, 0xffffffff.toInt())))
        program.add("u_Color2",    GLFrameBufferWorker.FLOAT4,  colorToFloat4(getInt("color2", args, 0xffffffff.toInt())))
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG: String = OutrunSun::class.java.toString()

        /**
         * glow is fixed at 0f because this factory takes no glow parameter.
         */
        @JvmStatic fun create(source: Filter,
                             thickness: Float,
                             scale: Float,
                             color: Int,
                             color2: Int): Filter {
            val sun = OutrunSun()

            sun.setArg("source",         source)
            sun.setArg("thickness",      thickness)
            sun.setArg("glow",           0f)
            sun.setArg("model_x",        0f)
            sun.setArg("model_y",        0f)
            sun.setArg("model_scale",    scale)
            sun.setArg("model_angle",    0f)
            sun.setArg("color1",         color)
            sun.setArg("color2",         color2)
            // Called last, after all args including the model fields exist.
            sun.initLocusFields()

            return sun
        }
    }
}
