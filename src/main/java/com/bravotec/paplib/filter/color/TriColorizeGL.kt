/*
 * Builds a per-pixel GL filter that combines an image with three colors, each with its own offset
 * and scale. create stores the source and fifteen named arguments, and completeProgram later reads
 * them back with defaults and sends them as uniforms to the program named by getProgramFileName.
 * Intensity and saturation become single floats, each color becomes four floats, and each
 * x/y/scale triple becomes an inverted 3x3 matrix.
 */
package com.bravotec.paplib.filter.color

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImagePerPixelTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class TriColorizeGL : ImagePerPixelTransformGL() {

	/**
	 * Every argument set gets the same uid, generated once when the class loads, so the program
	 * identity never depends on args.
	 */
	override fun getProgramUid(args: HashMap<String, Value>): Long {
		return uid
	}

	override fun getName(): String {
		return "color_tri_colorize_gl"
	}

	@Throws(EvalException::class)
	override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
		// When an argument is absent, intensity falls back to 100, saturation to 50, and all three
		// colors share one default constant that colorToFloat4 turns into four floats.
		program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, 100f))
		program.add("u_Saturation", GLFrameBufferWorker.FLOAT1, Filter.getFloat("saturation", args, 50f))

		program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(Filter.getInt("color1", args, 0xFF888888.toInt())))
		program.add("u_Color2", GLFrameBufferWorker.FLOAT4, colorToFloat4(Filter.getInt("color2", args, 0xFF888888.toInt())))
		program.add("u_Color3", GLFrameBufferWorker.FLOAT4, colorToFloat4(Filter.getInt("color3", args, 0xFF888888.toInt())))

		// Each triple is built into a transform whose fourth argument is fixed at 0, and the
		// inverse of that transform is uploaded rather than the transform itself.
		var x = Filter.getFloat("x1", args, 0f)
		var y = Filter.getFloat("y1", args, 0f)
		var scale = Filter.getFloat("scale1", args, 1f)
		program.add("u_ModelTransform1", GLFrameBufferWorker.MATRIX3, ImageTransformGL.inverse(ImageTransformGL.getTransform(x, y, scale, 0f)).array)

		x = Filter.getFloat("x2", args, 0f)
		y = Filter.getFloat("y2", args, 0f)
		scale = Filter.getFloat("scale2", args, 1f)
		program.add("u_ModelTransform2", GLFrameBufferWorker.MATRIX3, ImageTransformGL.inverse(ImageTransformGL.getTransform(x, y, scale, 0f)).array)

		x = Filter.getFloat("x3", args, 0f)
		y = Filter.getFloat("y3", args, 0f)
		scale = Filter.getFloat("scale3", args, 1f)
		program.add("u_ModelTransform3", GLFrameBufferWorker.MATRIX3, ImageTransformGL.inverse(ImageTransformGL.getTransform(x, y, scale, 0f)).array)
	}


	override fun getProgramFileName(): String {
		return "color_tri_colorize"
	}

	/**
	 * Builds a fresh instance and has copyChildren carry this filter's state over to it.
	 */
	override fun copy(): Filter {
		val f = TriColorizeGL()
		copyChildren(f)
		return f
	}

	override fun isIntensityBlendable(): Boolean {
		return true
	}

	companion object {
		internal var uid = GLUtilities.generateUid()
		val TAG = RGBFilterDesaturationGL::class.java.toString()

		/**
		 * These keys must match the ones completeProgram reads: colors go under color1 to color3,
		 * and each transform goes under its numbered x, y and scale.
		 */
		@JvmStatic
		fun create(source: Filter?, color1: Int, color2: Int, color3: Int, intensity: Float, saturation: Float,
				   x1: Float, y1: Float, scale1: Float,
				   x2: Float, y2: Float, scale2: Float,
				   x3: Float, y3: Float, scale3: Float): Filter? {
			val f = TriColorizeGL()
			f.setArg("source", source)
			f.setArg("intensity", intensity)
			f.setArg("saturation", saturation)
			f.setArg("color1", color1)
			f.setArg("color2", color2)
			f.setArg("color3", color3)
			f.setArg("x1", x1)
			f.setArg("y1", y1)
			f.setArg("scale1", scale1)
			f.setArg("x2", x2)
			f.setArg("y2", y2)
			f.setArg("scale2", scale2)
			f.setArg("x3", x3)
			f.setArg("y3", y3)
			f.setArg("scale3", scale3)
			return f
		}
	}
}
