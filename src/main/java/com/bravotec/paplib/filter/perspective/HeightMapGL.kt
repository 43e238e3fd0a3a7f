/*
 * Sets up a GL height-map shader pass with the same argument-to-uniform scheme as HeightMapBalls,
 * but with fewer inputs. completeProgram uploads intensity and colour scheme, an optional second
 * bitmap fitted to the output aspect ratio, and the model matrix with its inverse. create returns
 * an instance with a fixed set of arguments already stored.
 */
package com.bravotec.paplib.filter.perspective

import com.bravotec.paplib.filter.EvalContext

import android.annotation.TargetApi
import android.renderscript.Matrix4f

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class HeightMapGL : ImageGeomTransformGL() {

	override fun getName(): String = "planar_height_map"
	override fun getProgramFileName(): String = "perspective_continuous_height_map"
	override fun isIntensityBlendable(): Boolean = true;

	@TargetApi(11)
	@Throws(EvalException::class)
	override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
		val intensity = getFloat("intensity", args, defaultIntensity)
		program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)

		val colorScheme = getFloat("color_scheme", args, 0f)
		program.add("u_ColorScheme", GLFrameBufferWorker.FLOAT1, colorScheme)

		val tex1Bmp = getBitmap("source2", args, null)
		// Unlike HeightMapBalls, this method adds no fallback u_Tex1Transform when source2 is
		// missing.
		if (tex1Bmp != null) {
			val aspectRatio = tex1Bmp.width.toFloat() / tex1Bmp.height.toFloat()
			val outAspectRatio = outWidth / outHeight
			val transform = ImageTransformGL.getFitTransform(aspectRatio, outAspectRatio, 0f, 0f, 1f, 0f)
			program.addTexture(1, tex1Bmp, transform.array)
		}

		// model transform
		val modelX = getFloat("model_x", args, 0.0f)
		val modelY = getFloat("model_y", args, 0.0f)
		val rotX = getFloat("rotation_x", args, 0.0f)
		val rotY = getFloat("rotation_y", args, 0.0f)
		val modelScale = getFloat("model_scale", args, 1f)
		val modelAngle = getFloat("model_angle", args, 0.0f)
		val modelMatrix = Matrix4f()
		// Post-multiplication gives T*Ry*Rx: vertices rotate about X, then about Y, then move to
		// (modelX, modelY, -modelScale). For example, a rotation_x of 1 turns the model 60 degrees
		// about Y.
		modelMatrix.translate(modelX, modelY, -modelScale)
		modelMatrix.rotate(60f * rotX, 0.0f, 1f, 0f)
		modelMatrix.rotate(-60f * rotY, 1f, 0f, 0f)

		// The array is copied before inverse() so that modelMatrix itself is uploaded unchanged.
		val invModelMatrix = Matrix4f(modelMatrix.array)
		invModelMatrix.inverse()

		program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, modelMatrix.array)
		// This class always returns true here, so the inverse is always uploaded alongside the
		// model matrix.
		if (supplyInverseModelTransform()) {
			program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, invModelMatrix.array)
		}
	}

	override fun copy(): Filter {
		val copy = HeightMapGL()
		copyChildren(copy)
		return copy
	}

	/**
	 * The same class-wide uid is returned regardless of the arguments, so all HeightMapGL
	 * instances share one program id.
	 */
	override fun getProgramUid(args: HashMap<String, Value>): Long = uid
	override fun supplyInverseModelTransform(): Boolean = true
	
	companion object {

		internal var uid = GLUtilities.generateUid()

		val TAG = HeightMapGL::class.java.toString()

		@JvmStatic
		fun create(source: Filter?, rx: Float, ry: Float, scale: Float, intensity: Float): Filter? {
			val height_map = HeightMapGL()
			height_map.setArg("source", source)
			height_map.setArg("model_scale", Constant(1f))
			height_map.setArg("rotation_x", Constant(rx))
			height_map.setArg("rotation_y", Constant(ry))
			height_map.setArg("rotation_z", Constant(0f))
			height_map.setArg("model_x", Constant(0f))
			height_map.setArg("model_y", Constant(0f))
			height_map.setArg("view_scale", Constant(scale))
			height_map.setArg("view_x", Constant(0f))
			height_map.setArg("view_y", Constant(0f))
			height_map.setArg("view_angle", Constant(0f))
			height_map.setArg("intensity", Constant(intensity))
			height_map.setArg("color_scheme", Constant(0f))
			return height_map
		}
	}
}
