/*
 * Builds a GL filter that renders its source as a lit, reflective height-map surface seen in
 * perspective. The static factory fills a full set of default arguments, and completeProgram turns
 * the argument map into shader uniforms: intensity and color scheme, optional second and third
 * textures fitted to the output aspect ratio, a model matrix with its inverse, a light-source
 * matrix, lighting colors and parameters, and an integer background mode. Program file name, tile
 * size and program id are fixed for the class.
 */
package com.bravotec.paplib.filter.perspective

import android.graphics.Color
import android.renderscript.Matrix4f

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.paplib.filter.constants.Constants
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import com.bravotec.util.Log

import java.util.HashMap

import kotlin.jvm.JvmStatic

class HeightMapReflectGL : ImageGeomTransformGL() {

    companion object {
        /**
         * Generated once when the class loads; getProgramUid returns it whatever the arguments, so
         * every instance maps to the same program id.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG: String = HeightMapReflectGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, rx: Float, ry: Float, scale: Float, intensity: Float): Filter {
            val ret = HeightMapReflectGL()
            ret.setArg("source", source)
            ret.setArg("background_mode", Constants.BOX_MAP)
            ret.setArg("model_scale", Constant(1.0f))
            ret.setArg("rotation_x", Constant(rx))
            ret.setArg("rotation_y", Constant(ry))
            ret.setArg("rotation_z", Constant(0.0f))
            ret.setArg("model_x", Constant(0.0f))
            ret.setArg("model_y", Constant(0.0f))
            ret.setArg("view_scale", Constant(scale))
            ret.setArg("view_x", Constant(0.0f))
            ret.setArg("view_y", Constant(0.0f))
            ret.setArg("view_angle", Constant(0.0f))
            ret.setArg("intensity", Constant(intensity))
            ret.setArg("color_scheme", Constant(0.0f))
            ret.setArg("color1", Color.BLACK)
            ret.setArg("color2", Color.BLACK)
            ret.setArg("gamma", 0.0f)
            ret.setArg("specular", 0.0f)
            ret.setArg("surface_smoothness", 100.0f)
            // Set to 100 here, whereas completeProgram uses 0 when this argument is missing.
            ret.setArg("normal_smoothing", 100.0f)
            ret.setArg("shadows", 0.0f)
            ret.setArg("light_source_distance", 10f)
            ret.setArg("light_source_angle_x", 0.4f)
            ret.setArg("light_source_angle_y", 0.4f)

            return ret
        }
    }

    override fun getName(): String {
        return "planar_height_map_reflective"
    }

    override fun getProgramFileName(): String {
        return "perspective_continuous_height_map_reflective"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    /**
     * Tile size requested from the base class for each render pass.
     */
    override val tileSize: Int get() {
        return 256
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float,
                                 outHeight: Float,
                                 evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, defaultIntensity))
        program.add("u_ColorScheme", GLFrameBufferWorker.FLOAT1, Filter.getFloat("color_scheme", args, 0.0f))

        val bmp1 = Filter.getBitmap("source2", args, null)
        Log.d(TAG, ">>>>>>>>> REFLET source2 = $bmp1")
        if (null != bmp1) {
            Log.d(TAG, ">>>>>>>>> REFLET set source2")
            // Example: a 400x200 bitmap gives 2.0, passed with an output ratio such as 1080/1920 =
            // 0.5625 to getFitTransform, whose matrix goes with the bitmap to texture unit 1.
            val aspectRatio = bmp1.width.toFloat() / bmp1.height.toFloat()
            val transform = ImageTransformGL.getFitTransform(aspectRatio, outWidth / outHeight, 0.0f, 0.0f, 1.0f, 0.0f)
            program.addTexture(1, bmp1, transform.array)
        } else {
            // no second texture: supply a zero transform
            program.add("u_Tex1Transform", GLFrameBufferWorker.MATRIX3, floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f))
        }

        val bmp2 = Filter.getBitmap("source3", args, null)
        Log.d(TAG, ">>>>>>>>> REFLET source3 = $bmp2")
        if (null != bmp2) {
            Log.d(TAG, ">>>>>>>>> REFLET set source3")
            val aspectRatio = bmp2.width.toFloat() / bmp2.height.toFloat()
            val transform = ImageTransformGL.getFitTransform(aspectRatio, outWidth / outHeight, 0.0f, 0.0f, 1.0f, 0.0f)
            // Same fitting as for source2, but bound to texture unit 2 with its own fitted
            // transform.
            program.addTexture(2, bmp2, transform.array)
        } else {
            // no third texture: supply a zero transform
            program.add("u_Tex2Transform", GLFrameBufferWorker.MATRIX3, floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f))
        }

        // model transform
        val centerModelX = Filter.getFloat("model_x", args, 0f)
        val centerModelY = Filter.getFloat("model_y", args, 0f)
        val angleModelXrot = Filter.getFloat("rotation_x", args, 0f)
        val angleModelYrot = Filter.getFloat("rotation_y", args, 0f)
        val sizeModel = Filter.getFloat("model_scale", args, 1f)
        val angleModelRot = Filter.getFloat("model_angle", args, 0f)

        // Starts as identity; the translate is applied before the rotations, so the rotations act
        // in model space and the model sits sizeModel units along negative z. rotation_x turns
        // about the Y axis and rotation_y about the X axis with its sign flipped, at 60 degrees
        // per unit: rotation_x = 0.5 gives 30 degrees.
        val modelTransform = Matrix4f()
        modelTransform.translate(centerModelX, centerModelY, -sizeModel)
        modelTransform.rotate(angleModelXrot * 60f, 0f, 1f, 0f)
        modelTransform.rotate(-angleModelYrot * 60f, 1f, 0f, 0f)

        // Copies the model matrix before inverting so the forward matrix uploaded below is left
        // unchanged.
        val inverseTransform = Matrix4f(modelTransform.array)
        inverseTransform.inverse()

        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, modelTransform.array)
        // This class always returns true, so both matrices are uploaded.
        if (supplyInverseModelTransform())
            program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, inverseTransform.array)

        val shadows = Filter.getFloat("shadows", args, 0.0f)
        program.add("u_Shadows", GLFrameBufferWorker.FLOAT1, shadows)

        // Light source
        var lightSourceDistance = Filter.getFloat("light_source_distance", args, 10f)
        program.add("u_LSDistance", GLFrameBufferWorker.FLOAT1, lightSourceDistance)
        val lightSourceAngleX = Filter.getFloat("light_source_angle_x", args, 0.0f)
        val lightSourceAngleY = Filter.getFloat("light_source_angle_y", args, 0.0f)
        val lightSourceTransform = Matrix4f()
        // Light angles arrive in radians and Matrix4f.rotate takes degrees: 0.4 rad gives about
        // 22.9 degrees. Rotating about Y, then X, then translating along z by the distance places
        // the light that far out along the rotated z axis.
        lightSourceTransform.rotate(180.0f * lightSourceAngleY / Math.PI.toFloat(), 0f, 1f, 0f)
        lightSourceTransform.rotate(180.0f * lightSourceAngleX / Math.PI.toFloat(), 1f, 0f, 0f)
        lightSourceTransform.translate(0f, 0f, lightSourceDistance)
        program.add("u_LightSourceTransform", GLFrameBufferWorker.MATRIX4, lightSourceTransform.array)

        // The packed int colors are converted by colorToFloat4 before upload as four floats.
        program.add("u_AmbientColor", GLFrameBufferWorker.FLOAT4, Filter.getInt("color1", args, Color.GRAY).colorToFloat4())
        program.add("u_SourceColor", GLFrameBufferWorker.FLOAT4, Filter.getInt("color2", args, Color.GRAY).colorToFloat4())
        program.add("u_Gamma", GLFrameBufferWorker.FLOAT1, Filter.getFloat("gamma", args, 0.0f))
        program.add("u_Specular", GLFrameBufferWorker.FLOAT1, Filter.getFloat("specular", args, 0.0f))
        program.add("u_SurfaceSmoothness", GLFrameBufferWorker.FLOAT1, Filter.getFloat("surface_smoothness", args, 100.0f))
        program.add("u_NormalSmoothing", GLFrameBufferWorker.FLOAT1, Filter.getFloat("normal_smoothing", args, 0.0f))

        val bgMode = Filter.getString("background_mode", args, Constants.DOUBLE_PLANE)
        // Double plane maps to 1, box map to 2 and any other string to 0; with no argument the
        // default double plane yields 1.
        program.add("u_BackgroundMode", GLFrameBufferWorker.INT1, if (bgMode == Constants.DOUBLE_PLANE) 1 else if (bgMode == Constants.BOX_MAP) 2 else 0)
    }

    public override fun copy(): Filter {
        // The copy gets a fresh instance, and copyChildren is handed the new filter to carry this
        // one's state over.
        val ret = HeightMapReflectGL()
        this.copyChildren(ret)
        return ret
    }

    /**
     * Reports that this filter's intensity can be blended.
     */
    override fun isIntensityBlendable(): Boolean
        = true
}
