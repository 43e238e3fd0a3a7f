/*
 * Configures a lit GPU height-map pass for the program file
 * perspective_continuous_height_map_lighting by turning named arguments into uniforms. The
 * inherited rendering path calls completeProgram with the argument map and the output size. It
 * uploads intensity, up to two optional fitted textures, a model matrix and its inverse, a
 * light-source matrix, ambient and source colours, and shading scalars. The create factory fills
 * most of the arguments that completeProgram reads, but not the two extra textures. getProgramUid
 * gives all instances the same class-wide id.
 */
package com.bravotec.paplib.filter.perspective

import com.bravotec.paplib.filter.EvalContext

import android.annotation.TargetApi
import android.graphics.Color
import android.os.Build
import android.renderscript.Matrix4f
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic

class HeightMapLightingGL : ImageGeomTransformGL() {
    override fun isIntensityBlendable(): Boolean
        = true

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    /**
     * A constant 256 for every instance of this class.
     */
    override val tileSize: Int
        get() = 256

    @Throws(EvalException::class)
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, defaultIntensity))
        program.add("u_ColorScheme", GLFrameBufferWorker.FLOAT1, getFloat("color_scheme", args, 0.0f))
        // An optional image fitted by comparing its aspect ratio with the output's, e.g. 1920x1080
        // on a 1000x1000 output gives about 1.78 against 1.0. When it is absent, an all-zero 3x3
        // matrix is uploaded as u_Tex1Transform so the uniform still gets a value.
        var texBitmap = getBitmap("source2", args, null)
        if (texBitmap != null) {
            val texAspect = texBitmap.width.toFloat() / texBitmap.height
            val destAspect = outWidth / outHeight
            program.addTexture(1, texBitmap,
                    ImageTransformGL.getFitTransform(texAspect, destAspect, 0f, 0f, 1f, 0f).array)
        } else {
            program.add("u_Tex1Transform", GLFrameBufferWorker.MATRIX3, floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f))
        }
        // source3 follows the same rule on texture unit 2, with u_Tex2Transform as the fallback.
        texBitmap = getBitmap("source3", args, null)
        if (texBitmap != null) {
            val texAspect = texBitmap.width.toFloat() / texBitmap.height
            val destAspect = outWidth / outHeight
            program.addTexture(2, texBitmap,
                    ImageTransformGL.getFitTransform(texAspect, destAspect, 0f, 0f, 1f, 0f).array)
        } else {
            program.add("u_Tex2Transform", GLFrameBufferWorker.MATRIX3, floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f))
        }
        val modelX = getFloat("model_x", args, 0.0f)
        val modelY = getFloat("model_y", args, 0.0f)
        val modelRotX: Float = getFloat("rotation_x", args, 0.0f)
        val modelRotY: Float = getFloat("rotation_y", args, 0.0f)
        val modelZoom: Float = getFloat("model_scale", args, 1.0f)
        val modelRotZ: Float = getFloat("model_angle", args, 0.0f)
        // Matrix4f composes on the right, so a point is rotated first and then placed at (model_x,
        // model_y, -model_scale). rotation_x gives 60 degrees about y per unit and rotation_y
        // gives -60 degrees about x per unit, e.g. 0.5 gives 30 degrees.
        val modelTrans = Matrix4f()
        modelTrans.translate(modelX, modelY, -modelZoom)
        modelTrans.rotate(modelRotX * 60.0f, 0f, 1f, 0f)
        modelTrans.rotate(-modelRotY * 60.0f, 1f, 0f, 0f)

        // inverse() works in place, so it runs on a copy and modelTrans stays intact for
        // u_Model3DTransform.
        val inverseModelTrans = Matrix4f(modelTrans.array)
        inverseModelTrans.inverse()

        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, modelTrans.array)
        // This final class returns true, so the inverse is always uploaded.
        if (supplyInverseModelTransform()) {
            program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, inverseModelTrans.array)
        }

        val shadows: Float = getFloat("shadows", args, 0.0f)
        program.add("u_Shadows", GLFrameBufferWorker.FLOAT1, shadows)
        val distance = getFloat("light_source_distance", args, 10.0f)
        program.add("u_LSDistance", GLFrameBufferWorker.FLOAT1, distance)

        val lightAngleX = getFloat("light_source_angle_x", args, 0.0f)
        val lightAngleY = getFloat("light_source_angle_y", args, 0.0f)
        // The radian angles are converted to the degrees that Matrix4f.rotate expects, so create's
        // 0.4 becomes about 22.9 degrees. The light is pushed distance units along z and then
        // rotated about x and then y, so with zero angles it sits at (0, 0, distance).
        val lightSourceMatrix = Matrix4f()
        lightSourceMatrix.rotate(180.0f * lightAngleY / Math.PI.toFloat(), 0f, 1f, 0f)
        lightSourceMatrix.rotate(180.0f * lightAngleX / Math.PI.toFloat(), 1f, 0f, 0f)
        lightSourceMatrix.translate(0.0f, 0.0f, distance)

        program.add("u_LightSourceTransform", GLFrameBufferWorker.MATRIX4, lightSourceMatrix.array)
        // color1 and color2 feed the ambient and source colour uniforms. Both fall back to gray
        // when absent, while create sets gray and black.
        program.add("u_AmbientColor", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, Color.GRAY)))
        program.add("u_SourceColor", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color2", args, Color.GRAY)))
        program.add("u_Gamma", GLFrameBufferWorker.FLOAT1, getFloat("gamma", args, 0.0f))
        program.add("u_Specular", GLFrameBufferWorker.FLOAT1, getFloat("specular", args, 0.0f))
        // surface_smoothness defaults to 100 both here and in create, while gamma, specular and
        // normal_smoothing default to 0.
        program.add("u_SurfaceSmoothness", GLFrameBufferWorker.FLOAT1, getFloat("surface_smoothness", args, 100.0f))
        program.add("u_NormalSmoothing", GLFrameBufferWorker.FLOAT1, getFloat("normal_smoothing", args, 0.0f))
    }

    override fun copy(): Filter {
        val result = HeightMapLightingGL()
        copyChildren(result)
        return result
    }

    override fun getName(): String
        = "planar_height_map_lighting"

    override fun getProgramFileName(): String
        = "perspective_continuous_height_map_lighting"

    /**
     * Ignores args, so every instance shares one program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return HeightMapLightingGL.uid
    }

    companion object {
        val TAG = HeightMapLightingGL::class.java.toString()

        internal var uid = GLUtilities.generateUid()

        @Suppress("unused")
        @JvmStatic
        fun create(source: Filter?, rx: Float, ry: Float, scale: Float, intensity: Float): Filter {
            // Besides the geometry arguments, it seeds the lighting: shadows 90, and a light 10
            // units out at 0.4 radians on both axes, which completeProgram turns into rotations of
            // about 22.9 degrees.
            val res = HeightMapLightingGL()
            res.setArg("source", source)
            res.setArg("model_scale", Constant(1f))
            res.setArg("rotation_x", Constant(rx))
            res.setArg("rotation_y", Constant(ry))
            res.setArg("rotation_z", Constant(0f))
            res.setArg("model_x", Constant(0f))
            res.setArg("model_y", Constant(0f))
            res.setArg("view_scale", Constant(scale))
            res.setArg("view_x", Constant(0f))
            res.setArg("view_y", Constant(0f))
            res.setArg("view_angle", Constant(0f))
            res.setArg("intensity", Constant(intensity))
            res.setArg("color_scheme", Constant(0f))
            res.setArg("color1", Color.GRAY)
            res.setArg("color2", Color.BLACK)
            res.setArg("gamma", 0f)
            res.setArg("specular", 0f)
            res.setArg("surface_smoothness", 100f)
            res.setArg("normal_smoothing", 0f)
            res.setArg("shadows", 90f)
            res.setArg("light_source_distance", 10f)
            res.setArg("light_source_angle_x", 0.4f)
            res.setArg("light_source_angle_y", 0.4f)

            return res
        }
    }
}
