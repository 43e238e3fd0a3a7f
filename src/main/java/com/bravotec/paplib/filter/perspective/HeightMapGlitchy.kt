/*
 * Configures a GPU height-map pass for the program file perspective_height_map_glitchy3 by turning
 * named filter arguments into shader uniforms and textures. The inherited rendering path calls
 * completeProgram with the argument map and the output size. That method uploads intensity, up to
 * two optional fitted textures, a 3D model matrix and its inverse, a light-source matrix, three
 * colours and several shading scalars. The create factory seeds most of the argument names that
 * completeProgram reads back. getProgramUid returns one id per class, so every instance shares the
 * same program key whatever its arguments.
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

class HeightMapGlitchy : ImageGeomTransformGL() {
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

    /**
     * Each value is read by name, with a default used when the argument is absent, and then
     * uploaded under a u_ name; the matrices are composed here because the shader receives them
     * only as raw float arrays.
     */
    @Throws(EvalException::class)
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, defaultIntensity))
        program.add("u_ColorScheme", GLFrameBufferWorker.FLOAT1, getFloat("color_scheme", args, 0.0f))
        // An optional second image whose aspect ratio and the output's are passed to
        // getFitTransform, e.g. a 1920x1080 bitmap on a 1000x1000 output gives about 1.78 against
        // 1.0. Without it, an all-zero 3x3 matrix is uploaded as u_Tex1Transform so that the
        // uniform still gets a value.
        var texBitmap = getBitmap("source2", args, null)
        if (texBitmap != null) {
            val texAspect = texBitmap.width.toFloat() / texBitmap.height
            val destAspect = outWidth / outHeight
            program.addTexture(1, texBitmap,
                    ImageTransformGL.getFitTransform(texAspect, destAspect, 0f, 0f, 1f, 0f).array)
        } else {
            program.add("u_Tex1Transform", GLFrameBufferWorker.MATRIX3, floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f))
        }
        // source3 follows the same rule, using texture unit 2 and the u_Tex2Transform fallback.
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
        // Matrix4f composes each call on the right, so a point is rotated first and then moved to
        // (model_x, model_y, -model_scale); with the defaults the model sits at z = -1. Each unit
        // of rotation_x turns 60 degrees about the y axis and each unit of rotation_y turns -60
        // degrees about the x axis, e.g. 0.5 gives 30 degrees.
        val modelTrans = Matrix4f()
        modelTrans.translate(modelX, modelY, -modelZoom)
        modelTrans.rotate(modelRotX * 60.0f, 0f, 1f, 0f)
        modelTrans.rotate(-modelRotY * 60.0f, 1f, 0f, 0f)

        // inverse() overwrites the matrix it runs on, so it is applied to a copy to keep
        // modelTrans intact for u_Model3DTransform.
        val inverseModelTrans = Matrix4f(modelTrans.array)
        inverseModelTrans.inverse()

        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, modelTrans.array)
        // This final class returns true, so the inverse is always uploaded.
        if (supplyInverseModelTransform()) {
            program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, inverseModelTrans.array)
        }
        val count: Float = getFloat("count", args, 10.0f)
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, count)
        val shadows: Float = getFloat("shadows", args, 0.0f)
        program.add("u_Shadows", GLFrameBufferWorker.FLOAT1, shadows)
        val distance = getFloat("light_source_distance", args, 10.0f)
        program.add("u_LSDistance", GLFrameBufferWorker.FLOAT1, distance)

        val lightAngleX = getFloat("light_source_angle_x", args, 0.0f)
        val lightAngleY = getFloat("light_source_angle_y", args, 0.0f)
        val lightSourceMatrix = Matrix4f()
        // The light angles arrive in radians while Matrix4f.rotate takes degrees, hence the 180/PI
        // factor; e.g. 0.4 becomes about 22.9 degrees. The light is placed distance units along z
        // and then rotated about x and then y, so with zero angles and the default distance of 10
        // it sits at (0, 0, 10).
        lightSourceMatrix.rotate(180.0f * lightAngleY / Math.PI.toFloat(), 0f, 1f, 0f)
        lightSourceMatrix.rotate(180.0f * lightAngleX / Math.PI.toFloat(), 1f, 0f, 0f)
        lightSourceMatrix.translate(0.0f, 0.0f, distance)

        program.add("u_LightSourceTransform", GLFrameBufferWorker.MATRIX4, lightSourceMatrix.array)

        // The colour defaults are opaque white as a packed ARGB int, and each one is passed
        // through colorToFloat4 for a FLOAT4 uniform.
        val color1: Int = getInt("color1", args, 0xffffffff.toInt())
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(color1))
        val color2: Int = getInt("color2", args, 0xffffffff.toInt())
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, colorToFloat4(color2))
        val color3: Int = getInt("color3", args, 0xffffffff.toInt())
        program.add("u_Color3", GLFrameBufferWorker.FLOAT4, colorToFloat4(color3))
        val glow: Int = getInt("glow", args, 1)
        program.add("u_Blur", GLFrameBufferWorker.FLOAT1, glow)
        val gamma: Float = getFloat("gamma", args, 0.0f)
        program.add("u_Gamma", GLFrameBufferWorker.FLOAT1, gamma)

        val specular: Float = getFloat("specular", args, 0.0f)
        program.add("u_Specular", GLFrameBufferWorker.FLOAT1, specular)

        val surfaceSmoothness: Float = getFloat("surface_smoothness", args, 100.0f)
        program.add("u_SurfaceSmoothness", GLFrameBufferWorker.FLOAT1, surfaceSmoothness)

        val normalSmoothing: Float = getFloat("normal_smoothing", args, 0.0f)
        program.add("u_NormalSmoothing", GLFrameBufferWorker.FLOAT1, normalSmoothing)
    }

    /**
     * The class keeps no per-instance fields, so a new instance handed to copyChildren is all that
     * copy does.
     */
    override fun copy(): Filter {
        val result = HeightMapGlitchy()
        copyChildren(result)
        return result
    }

    override fun getName(): String
        = "perspective_height_map_glitchy"

    override fun getProgramFileName(): String
        = "perspective_height_map_glitchy3"

    /**
     * Ignores args and returns the class-wide uid, so all instances map to one program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    companion object {
        val TAG = HeightMapGlitchy::class.java.toString()

        /**
         * Generated once when the companion is initialised; each height-map class has its own
         * companion and therefore its own id.
         */
        internal var uid = GLUtilities.generateUid()

        @Suppress("unused")
        @JvmStatic
        fun create(source: Filter?, rx: Float, ry: Float, scale: Float, intensity: Float, count: Float): Filter {
            val res = HeightMapGlitchy()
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
            res.setArg("count", count)
            res.setArg("intensity", Constant(intensity))
            res.setArg("color_scheme", Constant(0f))
            res.setArg("specular", 0f)
            res.setArg("color2", Color.BLACK)
            res.setArg("color3", Color.GRAY)
            res.setArg("gamma", 0f)
            res.setArg("glow", 0f)
            return res
        }
    }
}
