/*
 * Builds three 3x3 model transforms and a power value for a per-pixel GL glitch program named
 * glitch_rgb_wave_offset, one transform per uniform slot. Each transform comes from its own offset
 * and scale args, but all three share model_angle as their rotation. The mode arg chooses how the
 * slots are filled: a mirrored pair around an identity, one transform repeated, or the three
 * independent ones. The two create factories set the same args and differ only in whether mode is
 * fixed at 0 or passed in.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImagePerPixelTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.math.cos
import kotlin.math.sin

class RGBWaveOffsetGL : ImagePerPixelTransformGL() {

    override fun copy(): Filter {
        val filter = RGBWaveOffsetGL()
        copyChildren(filter)
        return filter
    }

    override fun getName(): String {
        return "rgb_wave_offset_gl"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String {
        return "glitch_rgb_wave_offset"
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val mode = getInt("mode", args, 0)
        // The angle is fed to cos and sin below, so it is read in radians.
        val rotation = getFloat("model_angle", args, 0f)

        val x = getFloat("x1", args, 0f)
        val y = getFloat("y1", args, 0f)
        val s = getFloat("scale1", args, 1f)
        val t1 = ImageTransformGL.getTransform(x, y, s, rotation)

        val x2 = getFloat("x2", args, 0f)
        val y2 = getFloat("y2", args, 0f)
        val s2 = getFloat("scale2", args, 1f)
        val t2 = ImageTransformGL.getTransform(x2, y2, s2, rotation)

        val x3 = getFloat("x3", args, 0f)
        val y3 = getFloat("y3", args, 0f)
        val s3 = getFloat("scale3", args, 1f)
        val t3 = ImageTransformGL.getTransform(x3, y3, s3, rotation)

        when(mode) {
            1 -> {
                // Slot 2 gets zero offset and unit scale, keeping only the shared rotation.
                val identTransform = ImageTransformGL.getTransform(0f, 0f, 1f, rotation)
                // mirror the first offset across the axis at the model angle
                val c = cos(rotation)
                // (c, sn) is the unit vector at angle -rotation, r is the projection of the first
                // offset onto it, and 2·r·(c, sn) minus the offset reflects that offset across the
                // line. With rotation 0 the vector is (1, 0), r = x and the mirror is (x, -y); the
                // mirror keeps scale1.
                val sn = -sin(rotation)
                val r = x * c + y * sn
                val mirrorX = c * r * 2 - x
                val mirrorY = 2 * (sn * r) - y
                val mirrored = ImageTransformGL.getTransform(mirrorX, mirrorY, s, rotation)
                program.add("u_ModelTransform1", GLFrameBufferWorker.MATRIX3, t1.array)
                program.add("u_ModelTransform2", GLFrameBufferWorker.MATRIX3, identTransform.array)
                program.add("u_ModelTransform3", GLFrameBufferWorker.MATRIX3, mirrored.array)
            }
            2 -> {
                // Mode 2 sends the first transform to all three slots, ignoring the second and
                // third offsets.
                program.add("u_ModelTransform1", GLFrameBufferWorker.MATRIX3, t1.array)
                program.add("u_ModelTransform2", GLFrameBufferWorker.MATRIX3, t1.array)
                program.add("u_ModelTransform3", GLFrameBufferWorker.MATRIX3, t1.array)
            }
            else -> {
                // Mode 0, and every other value not matched above, uses the three independent
                // transforms in order.
                program.add("u_ModelTransform1", GLFrameBufferWorker.MATRIX3, t1.array)
                program.add("u_ModelTransform2", GLFrameBufferWorker.MATRIX3, t2.array)
                program.add("u_ModelTransform3", GLFrameBufferWorker.MATRIX3, t3.array)
            }
        }

        // The power uniform reads the upper-case key POWER, which both factories set to 0.
        program.add("u_Power", GLFrameBufferWorker.FLOAT1, getFloat("POWER", args, 0f))
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = RGBWaveOffsetGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?,
                   angle: Float,
                   x1: Float, y1: Float, scale1: Float,
                   x2: Float, y2: Float, scale2: Float,
                   x3: Float, y3: Float, scale3: Float): Filter {
            val filter = RGBWaveOffsetGL()
            filter.setArg("source", source)
            filter.setArg("POWER", 0f)
            // This overload always stores mode 0, the independent-transform case.
            filter.setArg("mode", 0)
            filter.setArg("model_angle", angle)
            filter.setArg("x1", x1)
            filter.setArg("y1", y1)
            filter.setArg("scale1", scale1)
            filter.setArg("x2", x2)
            filter.setArg("y2", y2)
            filter.setArg("scale2", scale2)
            filter.setArg("x3", x3)
            filter.setArg("y3", y3)
            filter.setArg("scale3", scale3)
            filter.initLocusFields()
            return filter
        }

        @JvmStatic
        fun create(source: Filter?,
                   mode: Int,
                   angle: Float,
                   x1: Float, y1: Float, scale1: Float,
                   x2: Float, y2: Float, scale2: Float,
                   x3: Float, y3: Float, scale3: Float): Filter {
            val filter = RGBWaveOffsetGL()
            filter.setArg("source", source)
            filter.setArg("POWER", 0f)
            // Any int is accepted; only 1 and 2 change the slot layout, and other values behave
            // like 0.
            filter.setArg("mode", mode)
            filter.setArg("model_angle", angle)
            filter.setArg("x1", x1)
            filter.setArg("y1", y1)
            filter.setArg("scale1", scale1)
            filter.setArg("x2", x2)
            filter.setArg("y2", y2)
            filter.setArg("scale2", scale2)
            filter.setArg("x3", x3)
            filter.setArg("y3", y3)
            filter.setArg("scale3", scale3)
            filter.initLocusFields()
            return filter
        }
    }
}
