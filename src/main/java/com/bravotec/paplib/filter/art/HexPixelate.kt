/*
 * Feeds a GL program named "art_hex_pixelate" with thickness, brightness, saturation, color-bleed
 * and color settings, drawn through the geometric transform pipeline of ImageGeomTransformGL. The
 * factory create stores each setting as a named argument. At render time completeProgram reads
 * those arguments back, using a fallback for any that are absent, and turns each one into a single
 * shader uniform. The filter asks the base class to supply the inverse model transform.
 */
package com.bravotec.paplib.filter.art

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

import kotlin.jvm.JvmStatic

class HexPixelate : ImageGeomTransformGL() {

    override fun copy(): Filter {
        val result = HexPixelate()
        copyChildren(result)
        return result
    }

    /**
     * The args are ignored, so every HexPixelate returns the one companion uid and all instances
     * map to the same program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun getProgramFileName(): String = "art_hex_pixelate"

    override fun getName(): String = "art_hex_pixelate"

    override fun supplyInverseModelTransform(): Boolean = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Thickness falls back to 1, brightness to 0 and saturation to 1 when their arguments are
        // absent.
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, getFloat("thickness", args, 1f))
        program.add("u_Brightness", GLFrameBufferWorker.FLOAT1, getFloat("brightness", args, 0f))
        program.add("u_Saturation", GLFrameBufferWorker.FLOAT1, getFloat("saturation", args, 1f))
        // The argument key "lowres_color_bleed" feeds the uniform u_Pixelate. create stores its
        // pixelate parameter under that key, so the names differ between the factory and the
        // shader.
        program.add("u_Pixelate", GLFrameBufferWorker.FLOAT1, getFloat("lowres_color_bleed", args, 0f))
        // colorToFloat4 splits the packed color int into four floats. With no color1 set, opaque
        // black is used.
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, Color.BLACK)))
    }

    companion object {
        /**
         * Generated once when the class loads and then shared by every instance through
         * getProgramUid.
         */
        internal var uid = GLUtilities.generateUid()
        /**
         * Class.toString adds a "class " prefix before the qualified name.
         */
        val TAG = HexPixelate::class.java.toString()

        /**
         * The caller sets only the model scale. The view and texture transforms are set to
         * identity (no offset, no rotation, scale 1), and saturation is fixed at 1.
         * initLocusFields is called only after every argument is in place.
         */
        @JvmStatic
        fun create(source: Filter?,
                   scale: Float,
                   thickness: Float,
                   pixelate: Float,
                   color: Int,
                   brightness: Float): Filter {

            val result = HexPixelate()
            result.setArg("source", source)
            result.setArg("color1", color)
            result.setArg("thickness", thickness)
            result.setArg("brightness", brightness)
            result.setArg("saturation", 1f)
            result.setArg("lowres_color_bleed", pixelate)

            result.setArg("view_x", 0f)
            result.setArg("view_y", 0f)
            result.setArg("view_angle", 0f)
            result.setArg("view_scale", 1f)

            result.setArg("model_x", 0f)
            result.setArg("model_y", 0f)
            result.setArg("model_angle", 0f)
            result.setArg("model_scale", scale)

            result.setArg("tex_x", 0f)
            result.setArg("tex_y", 0f)
            result.setArg("tex_angle", 0f)
            result.setArg("tex_scale", 1f)

            result.initLocusFields()

            return result
        }
    }
}
