/*
 * Configures a simpler GPU height-map pass for the program file
 * perspective_continuous_height_map_light. It uploads only intensity, colour scheme, a 3D model
 * matrix and that matrix's inverse. The inherited rendering path calls completeProgram with the
 * argument map, the create factory sets the argument names it reads, and every instance shares one
 * program id through the companion uid.
 */
package com.bravotec.paplib.filter.perspective

import com.bravotec.paplib.filter.EvalContext

import android.annotation.TargetApi
import android.os.Build
import android.renderscript.Matrix4f
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic

class HeightMapLightGL : ImageGeomTransformGL() {
    override fun isIntensityBlendable(): Boolean
        = true

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, defaultIntensity))
        program.add("u_ColorScheme", GLFrameBufferWorker.FLOAT1, getFloat("color_scheme", args, 0.0f))
        val modelX = getFloat("model_x", args, 0.0f)
        val modelY = getFloat("model_y", args, 0.0f)
        val modelRotX: Float = getFloat("rotation_x", args, 0.0f)
        val modelRotY: Float = getFloat("rotation_y", args, 0.0f)
        val modelZoom: Float = getFloat("model_scale", args, 1.0f)
        val modelRotZ: Float = getFloat("model_angle", args, 0.0f)
        // Built the same way as in the other height-map filters: a point is turned -60 degrees
        // about x per unit of rotation_y, then 60 degrees about y per unit of rotation_x, and is
        // then moved to (model_x, model_y, -model_scale). For example, rotation_x 1 with the other
        // defaults gives a 60-degree turn placed at z = -1.
        val modelTrans = Matrix4f()
        modelTrans.translate(modelX, modelY, -modelZoom)
        modelTrans.rotate(modelRotX * 60.0f, 0f, 1f, 0f)
        modelTrans.rotate(-modelRotY * 60.0f, 1f, 0f, 0f)

        // Copied first because inverse() overwrites the matrix it runs on.
        val inverseModelTrans = Matrix4f(modelTrans.array)
        inverseModelTrans.inverse()

        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, modelTrans.array)
        // Always true for this final class, so the inverse is always uploaded.
        if (supplyInverseModelTransform()) {
            program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, inverseModelTrans.array)
        }
    }

    override fun copy(): Filter {
        val result = HeightMapLightGL()
        copyChildren(result)
        return result
    }

    override fun getName(): String
        = "planar_height_map"

    override fun getProgramFileName(): String
        = "perspective_continuous_height_map_light"

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // The same id for any args, so all instances share one program.
        return HeightMapLightGL.uid
    }

    companion object {
        val TAG = HeightMapLightGL::class.java.toString()

        internal var uid = GLUtilities.generateUid()

        @Suppress("unused")
        @JvmStatic
        fun create(source: Filter?, rx: Float, ry: Float, scale: Float, intensity: Float): Filter? {
            val res = HeightMapLightGL()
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
            return res
        }
    }
}
