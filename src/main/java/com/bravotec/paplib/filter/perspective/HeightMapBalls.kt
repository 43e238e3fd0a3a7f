/*
 * Sets up a GL height-map shader pass by turning the filter's named arguments into shader uniforms
 * and textures. completeProgram is the single hook. It reads each argument with a default, uploads
 * up to two extra bitmaps fitted to the output aspect ratio, builds the model and light-source
 * matrices, and converts packed colours to float vectors. Every instance reports one class-wide
 * program uid. The companion create method returns an instance with a fixed set of arguments
 * already stored.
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
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class HeightMapBalls : ImageGeomTransformGL() {

	override fun getName(): String = "perspective_height_map_balls"
	override fun getProgramFileName(): String = "perspective_height_map_balls"
	override val tileSize: Int get() = 256
	override fun isIntensityBlendable(): Boolean = true;

	@TargetApi(11)
	@Throws(EvalException::class)
	override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
		// When the argument is absent, intensity falls back to the base class value
		// defaultIntensity.
		val intensity = getFloat("intensity", args, defaultIntensity)
		program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)

		val colorScheme = getFloat("color_scheme", args, 0f)
		program.add("u_ColorScheme", GLFrameBufferWorker.FLOAT1, colorScheme)

		// texture1
		val tex1Bmp = getBitmap("source2", args, null)
		if (tex1Bmp != null) {
			// For example, a 1920x1080 bitmap gives 1.778 and a square output gives 1.0.
			// getFitTransform receives both ratios, and its result becomes the transform that
			// addTexture binds for texture unit 1.
			val aspectRatio = tex1Bmp.width.toFloat() / tex1Bmp.height.toFloat()
			val outAspectRatio = outWidth / outHeight
			val transform = ImageTransformGL.getFitTransform(aspectRatio, outAspectRatio, 0f, 0f, 1f, 0f)
			program.addTexture(1, tex1Bmp, transform.array)
		} else {
			// With no bitmap, no texture is bound, but u_Tex1Transform is still given an all-zero
			// 3x3 matrix, so this uniform receives a value on both branches.
			program.add("u_Tex1Transform", GLFrameBufferWorker.MATRIX3, floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f))
		}

		// texture2
		val tex2Bmp = getBitmap("source3", args, null)
		if (tex2Bmp != null) {
			val aspectRatio = tex2Bmp.width.toFloat() / tex2Bmp.height.toFloat()
			val outAspectRatio = outWidth / outHeight
			val transform = ImageTransformGL.getFitTransform(aspectRatio, outAspectRatio, 0f, 0f, 1f, 0f)
			program.addTexture(2, tex2Bmp, transform.array)
		} else {
			program.add("u_Tex2Transform", GLFrameBufferWorker.MATRIX3, floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f))
		}

		// model transform
		val modelX = getFloat("model_x", args, 0.0f)
		val modelY = getFloat("model_y", args, 0.0f)
		val rotX = getFloat("rotation_x", args, 0.0f)
		val rotY = getFloat("rotation_y", args, 0.0f)
		val modelScale = getFloat("model_scale", args, 1f)
		val modelAngle = getFloat("model_angle", args, 0.0f)
		// Matrix4f.translate and rotate post-multiply, so the result is T*Ry*Rx. A vertex is
		// rotated about X first, then about Y, then moved to (modelX, modelY, -modelScale). This
		// means model_scale acts as a distance along -Z, not as a scale factor.
		val modelMatrix = Matrix4f()
		modelMatrix.translate(modelX, modelY, -modelScale)
		// Each unit of rotation_x is 60 degrees, so 0.5 turns the model 30 degrees about the Y
		// axis. rotation_y turns it about X with the sign flipped.
		modelMatrix.rotate(60f * rotX, 0.0f, 1f, 0f)
		modelMatrix.rotate(-60f * rotY, 1f, 0f, 0f)

		// The array is copied first so that inverse() changes only the copy, and modelMatrix is
		// uploaded unchanged.
		val invModelMatrix = Matrix4f(modelMatrix.array)
		invModelMatrix.inverse()

        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, modelMatrix.array)
		// This class always returns true here, so the inverse matrix is always uploaded.
		if (supplyInverseModelTransform()) {
			program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, invModelMatrix.array)
        }

		val count = getFloat("count", args, 10.0f)
		program.add("u_Count", GLFrameBufferWorker.FLOAT1, count)

		val haveShadows = getFloat("shadows", args, 0.0f)
		program.add("u_Shadows", GLFrameBufferWorker.FLOAT1, haveShadows)

		val lsd = getFloat("light_source_distance", args, 10.0f)
		program.add("u_LSDistance", GLFrameBufferWorker.FLOAT1, lsd)

		val angleX = getFloat("light_source_angle_x", args, 0.0f)
		val angleY = getFloat("light_source_angle_y", args, 0.0f)
		val lsTransform = Matrix4f()
		// The light angles are radians, converted to degrees for rotate, so PI/2 becomes 90.
		// Because of post-multiplication, the light is first pushed lsd along +Z and then turned
		// about X and Y, which keeps it at distance lsd from the origin.
		lsTransform.rotate(180f * angleY / Math.PI.toFloat(), 0f, 1f, 0f)
		lsTransform.rotate(180f * angleX / Math.PI.toFloat(), 1f, 0f, 0f)
		lsTransform.translate(0f, 0f, lsd)
		program.add("u_LightSourceTransform", GLFrameBufferWorker.MATRIX4, lsTransform.array)


		// colors
		val color1 = getInt("color1", args, 0xFFFFFFFF.toInt())
		program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(color1))

		val color2 = getInt("color2", args, 0xFFFFFFFF.toInt())
		program.add("u_Color2", GLFrameBufferWorker.FLOAT4, colorToFloat4(color2))

		val color3 = getInt("color3", args, 0xFFFFFFFF.toInt())
		program.add("u_Color3", GLFrameBufferWorker.FLOAT4, colorToFloat4(color3))

		val blur = getInt("glow", args, 1)
		program.add("u_Blur", GLFrameBufferWorker.FLOAT1, blur)

		val exp3 = getFloat("gamma", args, 0.0f)
		program.add("u_Gamma", GLFrameBufferWorker.FLOAT1, exp3)

		val spec = getFloat("specular", args, 0.0f)
		program.add("u_Specular", GLFrameBufferWorker.FLOAT1, spec)

		val surfSmooth = getFloat("surface_smoothness", args, 100.0f)
		program.add("u_SurfaceSmoothness", GLFrameBufferWorker.FLOAT1, surfSmooth)

		val normalSmooth = getFloat("normal_smoothing", args, 0.0f)
		program.add("u_NormalSmoothing", GLFrameBufferWorker.FLOAT1, normalSmooth)
	}

	override fun copy(): Filter {
		// copyChildren fills the new instance from this one, so the copy is built without
		// re-running create.
		val copy = HeightMapBalls()
		copyChildren(copy)
		return copy
	}

	/**
	 * The same class-wide uid is returned for every argument map, so all instances of this class
	 * share one program id whatever their arguments.
	 */
	override fun getProgramUid(args: HashMap<String, Value>): Long = uid
	override fun supplyInverseModelTransform(): Boolean = true
	
	companion object {

		internal var uid = GLUtilities.generateUid()

		val TAG = HeightMapBalls::class.java.toString()

		@JvmStatic
		fun create(source: Filter?, rx: Float, ry: Float, scale: Float, intensity: Float, count: Float): Filter {
			val height_map = HeightMapBalls()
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
			height_map.setArg("count", count)
			height_map.setArg("intensity", Constant(intensity))
			height_map.setArg("color_scheme", Constant(0f))
			height_map.setArg("specular", 0f)
			height_map.setArg("color2", 0xFF000000.toInt())
			height_map.setArg("color3", 0xFF888888.toInt())
			height_map.setArg("gamma", 0f)
			height_map.setArg("glow", 0f)
			return height_map
		}
	}
}
