/*
 * Configures a GL geometric-transform filter whose shader comes from "mirror_triangletiles". The
 * create factories store view, model, texture and effect arguments on a new instance. At render
 * time completeProgram reads the effect arguments back, reshapes two of them, and hands them to
 * the program as float uniforms. Every instance shares one program uid made when the companion
 * object initialises.
 */
package com.bravotec.paplib.filter.mirror

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class TriangleTilesGL : ImageGeomTransformGL() {
    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Reads "perspective" as an angle in radians and turns it into cot(angle) via tan(pi/2 -
        // angle): pi/4 gives 1, and the default 0 gives a very large value.
        val perspective = Math.tan(Math.PI / 2.0 - getFloat("perspective", args, 0f)).toFloat()
        val distortion = getFloat("distortion", args, 0f)
        val subAspectRatio = getFloat("sub_aspect_ratio", args, 0f)
        val intensity = getFloat("intensity", args, defaultIntensity)
        val lowResColorBleed = getFloat("lowres_color_bleed", args, defaultIntensity)
        // Maps the stored exponent to a ratio of 1.03^n: 0 gives 1 and 10 gives about 1.344.
        val sub_aspect_ratio: Float = Math.pow(1.03, subAspectRatio.toDouble()).toFloat()
        program.add("u_Distortion", GLFrameBufferWorker.FLOAT1, distortion)
        program.add("u_Perspective", GLFrameBufferWorker.FLOAT1, perspective)
        program.add("u_SubAspectRatio", GLFrameBufferWorker.FLOAT1, sub_aspect_ratio)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        program.add("u_LowResColorBleed", GLFrameBufferWorker.FLOAT1, lowResColorBleed)
    }

    /**
     * Ignores args, so every instance reuses the same compiled program.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getName(): String = "triangletiles_gl"
    override fun getProgramFileName(): String = "mirror_triangletiles"

    override fun copy(): Filter {
        val out = TriangleTilesGL()
        copyChildren(out)
        return out
    }

    companion object {
        val TAG = TriangleTilesGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity: Float, distortion: Float, scale: Float): Filter {
            // Shorthand with no model translation and no colour bleed.
            return create(source, intensity, distortion, scale, 0f, 0f, 0f)
        }

        @JvmStatic
        fun create(source: Filter?, intensity: Float, distortion: Float, scale: Float,
                   tx: Float, ty: Float, colorBleed: Float): Filter {

            var rx: Float
            val args = TriangleTilesGL()
            args.setArg("source", source)

            // View
            rx = 0f
            args.setArg("perspective", rx)
            args.setArg("view_x", 0f.also { rx = it })
            args.setArg("view_y", rx)
            args.setArg("view_angle", rx)
            args.setArg("view_scale", 1f)

            // Model
            args.setArg("model_x", tx)
            args.setArg("model_y", ty)
            args.setArg("model_angle", 0f)
            args.setArg("model_scale", scale)

            // Texture
            args.setArg("tex_x", 0f)
            args.setArg("tex_y", 0f)
            args.setArg("tex_angle", 0f)
            args.setArg("tex_scale", 1.0f)

            // Specific
            args.setArg("intensity", intensity)
            args.setArg("distortion", distortion)
            args.setArg("sub_aspect_ratio", 0f)
            args.setArg("lowres_color_bleed", colorBleed)
            return args
        }

        internal var uid: Long

        /**
         * Runs once, when the companion object is first loaded.
         */
        init {
            uid = GLUtilities.generateUid()
        }
    }
}
