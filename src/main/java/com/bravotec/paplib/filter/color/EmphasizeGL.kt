/*
 * Binds a shader that emphasizes one target colour in the image, driven by intensity, saturation,
 * tolerance and a colour uniform. The two factories differ only in how the target is given: create
 * stores an RGB int under color1, while createWithHue stores a hue angle. Both fix tolerance at
 * 60. completeProgram then resolves the colour in a fixed order and sends it to the shader as four
 * floats.
 */
package com.bravotec.paplib.filter.color

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImagePerPixelTransformGL
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import com.bravotec.util.HSLColor

import java.util.HashMap

class EmphasizeGL : ImagePerPixelTransformGL() {

    override fun getName(): String {
        return "emphasize_gl"
    }

    override fun getProgramFileName(): String {
        return "color_emphasize"
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0f))
        program.add("u_Saturation", GLFrameBufferWorker.FLOAT1, getFloat("saturation", args, 0f))
        program.add("u_Tolerance", GLFrameBufferWorker.FLOAT1, getFloat("tolerance", args, 0f))
        // This grey is the fallback, used only when neither a hue nor any colour key is present.
        var def = 0xff888888.toInt()
        if (args.containsKey("hue")) {
            // A stored hue is turned into a colour at saturation 100 and lightness 50, and that
            // colour replaces the grey fallback.
            def = HSLColor.toRGB(getFloat("hue", args, 0f), 100f, 50f)
        }
        // The lookup order is color, then color1, then the fallback, so an explicit colour key
        // wins over a hue. For example, with hue 200 and color1 both set, color1 is used and the
        // hue is ignored.
        program.add("u_Color", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color", args, getInt("color1", args, def))))
    }

    override fun copy(): Filter {
        val filter = EmphasizeGL()
        copyChildren(filter)
        return filter
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = EmphasizeGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity: Float, saturation: Float, color: Int): Filter {
            val filter = EmphasizeGL()
            filter.setArg("source", source)
            filter.setArg("intensity", intensity)
            filter.setArg("saturation", saturation)
            filter.setArg("tolerance", 60f)
            filter.setArg("color1", color)
            return filter
        }

        @JvmStatic
        fun createWithHue(source: Filter?, intensity: Float, saturation: Float, hue: Float): Filter {
            val filter = EmphasizeGL()
            filter.setArg("source", source)
            filter.setArg("intensity", intensity)
            filter.setArg("saturation", saturation)
            filter.setArg("tolerance", 60f)
            filter.setArg("hue", hue)
            return filter
        }
    }
}
