/*
 * Configures a GPU displacement that uses a second image as the map. The create overloads store
 * source, source2, intensity, phase and a neutral model transform: position 0, angle 0, and scale
 * 1 unless a scale is given. completeProgram sends a squared intensity and the phase as uniforms,
 * and binds the evaluated source2 bitmap to texture unit 1 with a fit matrix. The single-source
 * create stores the same filter as both source and map, so the image is displaced by itself.
 * Unlike the other distortions here, it does not override supplyInverseModelTransform.
 */
package com.bravotec.paplib.filter.distort

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

/**
 * Displaces the source image using "source2" as a displacement map.
 */
class DisplacementMapGL : ImageGeomTransformGL() {

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val intensity = Filter.getFloat("intensity", args, defaultIntensity)
        // Intensity is squared and scaled by 0.01, so 10 becomes 1 and 50 becomes 25. A negative
        // value gives the same uniform as its positive counterpart.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity * intensity * 0.01f)
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, Filter.getFloat("phase", args, 0.0f))
        val texture = Filter.getBitmap("source2", args, null)
        // With no source2 bitmap, nothing is bound to texture unit 1.
        if (texture != null) {
            // Fit the displacement map to the output aspect ratio
            val texRatio = texture.width.toFloat() / texture.height
            val matrix = ImageTransformGL.getFitTransform(texRatio, outWidth / outHeight, 0.0f, 0.0f, 1.0f, 0.0f)
            program.addTexture(1, texture, matrix.array)
        }
    }

    override fun getProgramFileName(): String = "distort_displacementmap"
    override fun copy(): Filter = DisplacementMapGL().also(this::copyChildren)
    override fun getName(): String = "displacementmap_gl"
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid
    override fun isIntensityBlendable(): Boolean = true

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG: String = DisplacementMapGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity: Float): Filter =
            DisplacementMapGL().also {
                it.setArg("source", source)
                it.setArg("source2", source)
                it.setArg("intensity", intensity)
                it.setArg("model_x", 0.0f)
                it.setArg("model_y", 0.0f)
                it.setArg("model_scale", 1.0f)
                it.setArg("model_angle", 0.0f)
                it.setArg("phase", 0.0f)
            }

        @JvmStatic
        fun create(source: Filter?, source2: Filter?, intensity: Float): Filter =
            DisplacementMapGL().also {
                it.setArg("source", source)
                it.setArg("source2", source2)
                it.setArg("intensity", intensity)
                it.setArg("model_x", 0.0f)
                it.setArg("model_y", 0.0f)
                it.setArg("model_scale", 1.0f)
                it.setArg("model_angle", 0.0f)
                it.setArg("phase", 0.0f)
            }

        /**
         * Same as the two-source create, but with a caller-chosen model_scale.
         */
        @JvmStatic
        fun create(source: Filter?, source2: Filter?, intensity: Float, scale: Float): Filter =
            DisplacementMapGL().also {
                it.setArg("source", source)
                it.setArg("source2", source2)
                it.setArg("intensity", intensity)
                it.setArg("model_x", 0.0f)
                it.setArg("model_y", 0.0f)
                it.setArg("model_scale", scale)
                it.setArg("model_angle", 0.0f)
                it.setArg("phase", 0.0f)
            }

    }

}
