/*
 * Sets up a GL distortion filter that draws with the distort_planet shader program.
 * completeProgram reads the evaluated argument map and turns it into uniforms: scalar controls, a
 * mirror flag, a 3x3 texture fit matrix and a phase value. create fills in the argument set that
 * this method later reads. Every instance reports the same program uid, which is held in the
 * companion object, whatever its arguments are.
 */
package com.bravotec.paplib.filter.polar

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class PlanetGL : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(
            program: GLFrameBufferWorker.DefaultProgram,
            args: HashMap<String, Value>,
            outWidth: Float,
            outHeight: Float,
            evalContext: EvalContext
    ) {
        // A missing argument falls back to a default here. For intensity that default is the
        // inherited defaultIntensity, not a literal.
        val dampening = Filter.getFloat("dampening", args, 0.0f)
        val blend = Filter.getFloat("blend", args, 0.0f)
        val intensity = Filter.getFloat("intensity", args, defaultIntensity)
        // The shader receives the boolean as an int uniform: true gives 1, and false or an absent
        // argument gives 0.
        val mirror = if (Filter.getBoolean("mirror", args, false)) 1 else 0

        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, dampening)
        program.add("u_Blend", GLFrameBufferWorker.FLOAT1, blend)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)

        program.add("u_Mirror", GLFrameBufferWorker.INT1, mirror)

        //Complete gl program parameters for full body of filter

        val source = Filter.getBitmap("source", args)


        val iw = source.width.toFloat()
        val ih = source.height.toFloat()
        val lw = outWidth
        val lh = outHeight

        // These are the aspect ratios of the source and the output. For example, a 1000x500 source
        // gives 2.0 and a 1080x1920 output gives 0.5625. This is float division, so a zero height
        // gives Infinity or NaN instead of throwing.
        val frameRatio = iw / ih
        val layersRatio = lw / lh

        // Texture placement defaults to no offset, unit scale and zero angle when the arguments
        // are absent.
        val tex_x = Filter.getFloat("tex_x", args, 0f)
        val tex_y = Filter.getFloat("tex_y", args, 0f)
        val tex_scale = Filter.getFloat("tex_scale", args, 1f)
        val tex_angle = Filter.getFloat("tex_angle", args, 0f)
        // tex_x drives the phase instead of the horizontal texture offset
        program.add("u_Tex0Transform", GLFrameBufferWorker.MATRIX3, ImageTransformGL.getFitTransform(frameRatio, layersRatio, 0f, tex_y, tex_scale, tex_angle).array)
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, tex_x)
    }

    override fun getProgramFileName(): String {
        return "distort_planet"
    }

    /**
     * Builds a new PlanetGL and passes it to copyChildren before returning it, so the copy uses
     * the same shader file and uid.
     */
    override fun copy(): Filter {
        val copy = PlanetGL()
        copyChildren(copy)
        return copy
    }

    override fun getName(): String {
        return "planet_gl"
    }

    /**
     * Ignores args and returns the companion uid, so all PlanetGL instances share one program
     * identity.
     */
    override fun getProgramUid(args: java.util.HashMap<String, Value>): Long {
        return uid;
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }


    companion object {
        val TAG: String = PlanetGL::class.java.toString()
        internal var uid = GLUtilities.generateUid()

        /**
         * Only source, position, scale, intensity, blend and mirror come from the caller. Model
         * angle, texture placement, dampening and aspect ratio get fixed values, and tex_x is 0 so
         * the phase starts at zero.
         */
        fun create(source: Filter,
                   tx: Float,
                   ty: Float,
                   scale: Float,
                   intensity: Float,
                   blend: Float,
                   mirror: Boolean): Filter {
            val f = PlanetGL()
            f.setArg("source", source)
            f.setArg("model_scale", Constant(scale))
            f.setArg("model_angle", 0f)
            f.setArg("model_x", Constant(tx))
            f.setArg("model_y", Constant(ty))
            f.setArg("tex_scale", 1f);
            f.setArg("tex_angle", 0f)
            f.setArg("tex_x", 0f)
            f.setArg("tex_y", 0f)
            f.setArg("intensity", Constant(intensity))
            f.setArg("blend", blend)
            f.setArg("dampening", Constant(0f))
            f.setArg("aspect_ratio", Constant(1f))
            f.setArg("mirror", mirror)

            return f
        }
    }
}
