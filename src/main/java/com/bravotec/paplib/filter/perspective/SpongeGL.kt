/*
 * Renders the source image through the "perspective_sponge" GL program as a 3D model. create
 * builds an instance with default arguments. completeProgram reads those arguments on each
 * evaluation and uploads them as shader uniforms: model and light rotation matrices, scalar
 * settings, colors and the unpacked mode flags. getProgramUid returns the same companion uid for
 * any args, so the program lookup never varies with argument values.
 */
package com.bravotec.paplib.filter.perspective

import android.renderscript.Matrix3f
import android.renderscript.Matrix4f

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.paplib.filter.constants.Constants
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

class SpongeGL : ImageGeomTransformGL() {
    companion object {
        val TAG = SpongeGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, rx: Float, ry: Float, scale: Float): Filter {
            val gl = SpongeGL()
            gl.setArg("source", source)
            gl.setArg("background_mode", Constants.DOUBLE_PLANE)
            gl.setArg("background_style", 0.0f)
            gl.setArg("model_scale", Constant(1.0f))
            gl.setArg("rotation_x", Constant(rx))
            gl.setArg("rotation_y", Constant(ry))
            gl.setArg("rotation_z", Constant(0.0f))
            gl.setArg("model_x", Constant(0.0f))
            gl.setArg("model_y", Constant(0.0f))
            gl.setArg("view_scale", Constant(scale))
            gl.setArg("view_x", Constant(0.0f))
            gl.setArg("view_y", Constant(0.0f))
            gl.setArg("view_angle", Constant(0.0f))
            gl.setArg("count", 1)
            gl.setArg("intensity", 50.0f)
            gl.setArg("count", 5)
            gl.setArg("shadows", 85.0)
            gl.setArg("specular", 20.0)
            gl.setArg("variability", 0.0f)
            gl.setArg("random_seed", 0.0f)
            gl.setArg("mode", 0.0f)
            gl.setArg("color_scheme", 100.0f)
            gl.setArg("color3", 0xFF888888.toInt())
            gl.setArg("color4", 0xff000000.toInt())
            gl.setArg("color5", 0xFF888888.toInt())
            gl.setArg("light_source_angle_x", 0.4f)
            gl.setArg("light_source_angle_y", 0.4f)
            return gl
        }

        /**
         * Generated once when the companion is initialised and shared by every SpongeGL instance.
         */
        internal var uid = GLUtilities.generateUid()
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun getName(): String {
        return "perspective_sponge"
    }

    /**
     * Returning true makes completeProgram also upload u_InverseModel3DTransform next to the
     * forward model matrix.
     */
    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    override fun getProgramFileName(): String {
        return "perspective_sponge"
    }

    /**
     * The new instance gets its arguments and sources only through copyChildren.
     */
    override fun copy(): Filter {
        val filter = SpongeGL()
        copyChildren(filter)
        return filter
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val model_x = getFloat("model_x", args, 0.0f)
        val model_y = getFloat("model_y", args, 0.0f)
        val rotation_x = getFloat("rotation_x", args, 0.0f)
        val rotation_y = getFloat("rotation_y", args, 0.0f)
        val model_scale = getFloat("model_scale", args, 1.0f)
        val model_angle = getFloat("model_angle", args, 0.0f)

        // construct the model transform matrix
        val transform = Matrix4f()
        // Translating by -model_scale along z sets the model's depth from its scale before the
        // rotations are applied.
        transform.translate(model_x, model_y, -model_scale)
        // Matrix4f.rotate takes degrees, so each rotation unit is 60 degrees; rotation_x 0.5 turns
        // the model 30 degrees about the y axis.
        transform.rotate(rotation_x * 60.0f, 0.0f, 1.0f, 0.0f)
        // rotation_y is negated before turning the model about the x axis, so rotation_y 0.5 gives
        // -30 degrees.
        transform.rotate(-rotation_y * 60.0f, 1.0f, 0.0f, 0.0f)
        // The inverse is computed on a second matrix built from transform's array, so the forward
        // matrix uploaded below keeps its original values.
        val inverseTransform = Matrix4f(transform.array)
        inverseTransform.inverse()

        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, transform.array)
        if (supplyInverseModelTransform()) {
            program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, inverseTransform.array)
        }
        program.add("u_Count", GLFrameBufferWorker.INT1, getInt("count", args, 5))
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, getFloat("variability", args, 0.0f))
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, 0.0f))
        program.add("u_Shadows", GLFrameBufferWorker.FLOAT1, getFloat("shadows", args, 0.0f))
        program.add("u_Specular", GLFrameBufferWorker.FLOAT1, getFloat("specular", args, 0.0f))
        // Maps intensity 0..100 to 100..-100 through 100 - 2 * intensity; the default 50 from
        // create gives 0.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, 100.0f - getFloat("intensity", args, 0.0f) * 2)
        program.add("u_ColorScheme", GLFrameBufferWorker.FLOAT1, getFloat("color_scheme", args, 0.0f))
        program.add("u_BackgroundStyle", GLFrameBufferWorker.FLOAT1, getFloat("background_style", args, 0.0f))
        val style = getString("background_mode", args, Constants.DOUBLE_PLANE)
        // DOUBLE_PLANE maps to 1 and BOX_MAP to 2; any other string maps to 0.
        program.add("u_BackgroundMode", GLFrameBufferWorker.INT1, if (style == Constants.DOUBLE_PLANE) 1 else if (style == Constants.BOX_MAP) 2 else 0)
        program.add("u_ObjectColor", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color3", args, 0xFF888888.toInt())))
        program.add("u_GlowColor", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color4", args, 0xFF888888.toInt())))
        program.add("u_BkgColor", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color5", args, 0xFF888888.toInt())))
        val light_source_angle_x = getFloat("light_source_angle_x", args, 0.0f)
        val light_source_angle_y = getFloat("light_source_angle_y", args, 0.0f)
        val lightTransform = Matrix3f()
        // The light angles are radians converted to degrees, since Matrix3f.rotate takes degrees.
        // The default 0.4 becomes about 22.9 degrees, applied about y first, then about x.
        lightTransform.rotate(light_source_angle_y * 180.0f / Math.PI.toFloat(), 0.0f, 1.0f, 0.0f)
        lightTransform.rotate(light_source_angle_x * 180.0f / Math.PI.toFloat(), 1.0f, 0.0f, 0.0f)
        program.add("u_LightSourceTransform", GLFrameBufferWorker.MATRIX3, lightTransform.array)

        // mode packs bit flags: bits 0-4 add/sub per shape, bits 5-9 shape enables
        var mode = getInt("mode", args, 0)
        // Five bits are read low to high by mod and divide. mode 37 (binary 100101) gives add_sub
        // [1,0,1,0,0] and leaves mode at 1. Entries 5 to 10 stay zero.
        val add_sub = IntArray(11)
        for(i in 0 .. 4) {
            add_sub[i] = mode % 2
            mode /= 2
        }
        program.add("u_AddSub", GLFrameBufferWorker.INTARRAY, add_sub)

        val shapes = IntArray(11)
        // Reads the next five bits, i.e. bits 5 to 9 of the original mode, into shapes[0..4],
        // since i - 6 runs from 0 to 4. With mode 37, the leftover 1 gives shapes [1,0,0,0,0].
        for(i in 6 .. 10) {
            shapes[i - 6] = mode % 2
            mode /= 2
        }
        program.add("u_Shapes", GLFrameBufferWorker.INTARRAY, shapes)
    }
}
