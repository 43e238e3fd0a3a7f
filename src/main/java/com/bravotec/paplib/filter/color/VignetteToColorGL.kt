/*
 * Configures a geometry-transform GL filter that draws an image toward one color with the
 * vignette_tocolor program. create fills in the arguments, completeProgram uploads intensity,
 * hardness and the color as uniforms, and doInverseModelTransform returning true selects the
 * inverse model transform.
 */
package com.bravotec.paplib.filter.color

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class VignetteToColorGL : ImageGeomTransformGL() {

	override fun getProgramUid(args: HashMap<String, Value>): Long {
		return uid
	}

	override fun getName(): String {
		return "vignette_tocolor"
	}

	override fun doInverseModelTransform(): Boolean {
		return true
	}

	@Throws(EvalException::class)
	override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
		// When an argument is absent, intensity falls back to 100 and hardness to 50. The color is
		// read from the color1 key, which create fills from its color parameter.
		program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, 100f))
		program.add("u_Hardness", GLFrameBufferWorker.FLOAT1, Filter.getFloat("hardness", args, 50f))

		program.add("u_Color", GLFrameBufferWorker.FLOAT4, colorToFloat4(Filter.getInt("color1", args, 0xFF888888.toInt())))
	}


	override fun getProgramFileName(): String {
		return "vignette_tocolor"
	}

	override fun copy(): Filter {
		val f = VignetteToColorGL()
		copyChildren(f)
		return f
	}

	override fun isIntensityBlendable(): Boolean {
		return true
	}

	companion object {
		internal var uid = GLUtilities.generateUid()
		val TAG = VignetteToColorGL::class.java.toString()

		@JvmStatic
		fun create(source: Filter?, intensity: Float, color: Int, scale: Float): Filter? {
			val f = VignetteToColorGL()
			f.setArg("source", source)
			f.setArg("intensity", intensity)
			f.setArg("hardness", 50f)
			f.setArg("color1", color)
			f.setArg("model_x", 0f)
			f.setArg("model_y", 0f)
			f.setArg("model_scale", scale)
			return f
		}
	}

}
