/*
 * Works like TestHeightMapGL: it loads the shader testhm<mode> through its own pass handler and
 * sends the same intensity, count, color scheme and model matrix uniforms. It can also take an
 * optional second bitmap argument, source2, as a depth map. When source2 is present, it is bound
 * as texture 1 with a layout that fits its aspect ratio to the output's, and u_DepthMap tells the
 * shader whether that texture exists. create never sets source2, so the depth map appears only
 * when that argument is added separately.
 */
package com.bravotec.paplib.filter.perspective

import android.renderscript.Matrix4f

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransform
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.io.IOException
import java.util.HashMap

class TestHeightMapS2BGL : ImageGeomTransformGL() {
    companion object {
        /**
         * These uids are separate from TestHeightMapGL's: both classes load testhm2 for mode 2 but
         * report different program uids. The array is indexed by mode - 1, so modes run from 1 to
         * 14.
         */
        internal var uids = arrayOf(
            GLUtilities.generateUid(),
            GLUtilities.generateUid(),
            GLUtilities.generateUid(),
            GLUtilities.generateUid(),
            GLUtilities.generateUid(),
            GLUtilities.generateUid(),
            GLUtilities.generateUid(),
            GLUtilities.generateUid(),
            GLUtilities.generateUid(),
            GLUtilities.generateUid(),
            GLUtilities.generateUid(),
            GLUtilities.generateUid(),
            GLUtilities.generateUid(),
            GLUtilities.generateUid()
        )
        val TAG = TestHeightMapS2BGL::class.java.toString()

        @JvmStatic
        fun create(
            source: Filter,
            mode: Int,
            rx: Float,
            ry: Float,
            scale: Float,
            intensity: Float,
            count: Int
        ): Filter {
            val gl = TestHeightMapS2BGL()

            gl.setArg("source", source)

            // Model transformations
            gl.setArg("model_scale", Constant(1.0f))
            gl.setArg("rotation_x", Constant(rx))
            gl.setArg("rotation_y", Constant(ry))
            gl.setArg("rotation_z", Constant(0.0f))
            gl.setArg("model_x", Constant(0.0f))
            gl.setArg("model_y", Constant(0.0f))

            // Final view transformations
            gl.setArg("view_scale", Constant(scale))
            gl.setArg("view_x", Constant(0.0f))
            gl.setArg("view_y", Constant(0.0f))
            gl.setArg("view_angle", Constant(0.0f))

            // Effect parameters
            gl.setArg("intensity", Constant(intensity))
            gl.setArg("count", Constant(count))
            gl.setArg("color_scheme", Constant(0.0f))

            gl.setArg("mode", mode)

            return gl
        }
    }

    open inner class TestMultiPassHandler : ImageTransformGL.MultiPassHandler() {
        override fun getProgramString(
            args: HashMap<String, Value>,
            evalContext: EvalContext
        ): String {
            // The resource name comes from the enclosing filter's getProgramFileName and is looked
            // up in the app's raw resources. An unknown name gives id 0, which openRawResource
            // rejects with Resources.NotFoundException, not the IOException caught below.
            val istrm =
                evalContext.context.resources.openRawResource(
                    evalContext.context.resources.getIdentifier(
                        this@TestHeightMapS2BGL.getProgramFileName(args),
                        "raw", evalContext.context.packageName
                    )
                )
            try {
                return GLUtilities.getCodeFromInputStream(istrm, evalContext)
            } catch (e: IOException) {
                throw RuntimeException("Could not load shader program for ${this@TestHeightMapS2BGL.name}")
            }
        }
    }

    override fun getPassHandler(): ImageTransformGL.MultiPassHandler {
        return TestMultiPassHandler()
    }

    override fun copy(): Filter {
        val copy = TestHeightMapS2BGL()
        copyChildren(copy)
        return copy
    }

    /**
     * This is the same name as TestHeightMapGL, so the name alone does not tell the two filters
     * apart.
     */
    override fun getName(): String
        = "planar_height_map"

    @Throws(EvalException::class)
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // mode 0, the default when absent, would index -1, so mode must be between 1 and 14.
        val mode = ImageTransform.getInt("mode", args, 0)
        return uids[mode - 1]
    }

    fun getProgramFileName(args: HashMap<String, Value>): String {
        return "testhm" + ImageTransform.getInt("mode", args, 0)
    }

    override fun isIntensityBlendable(): Boolean
        = true

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext
    ) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, defaultIntensity))
        program.add("u_Count", GLFrameBufferWorker.INT1, getInt("count", args, 100))
        program.add("u_ColorScheme", GLFrameBufferWorker.FLOAT1, getFloat("color_scheme", args, 0f))

        // Optional depth map from source2, fitted from its aspect ratio to the output's
        val source2 = Filter.getBitmap("source2", args, null)
        if (source2 != null) {
            val w = source2.width
            val h = source2.height
            // Both aspects are width over height. For example, a 1200x800 depth map (1.5) is
            // fitted to a 1080x1920 output (0.5625).
            val imageAspect = w.toFloat() / h
            val targetAspect = outWidth / outHeight
            val layout = getFitTransform(imageAspect, targetAspect, 0f, 0f, 1f, 0f)
            // Slot 1 holds the depth map, and u_DepthMap below is 1 exactly when this texture was
            // added.
            program.addTexture(1, source2, layout.array)
        }
        program.add("u_DepthMap", GLFrameBufferWorker.INT1, if (source2 == null) 0 else 1)

        // Model matrix
        val modelX = getFloat("model_x", args, 0f)
        val modelY = getFloat("model_y", args, 0f)
        val modelRotateX = getFloat("rotation_x", args, 0f)
        val modelRotateY = getFloat("rotation_y", args, 0f)
        val modelZoomTo = getFloat("model_scale", args, 1f)
        getFloat("model_angle", args, 0f)

        // Push the model back by its scale, then rotate by 60 degrees per unit around the y and x axes
        val model = Matrix4f()
        // This is the same pose as the sibling classes: post-multiplied calls rotate points about
        // x, then about y, then translate. rx = 1 gives 60 degrees about y.
        model.translate(modelX, modelY, -modelZoomTo)
        model.rotate(modelRotateX * 60f, 0f, 1f, 0f)
        model.rotate(-modelRotateY * 60f, 1f, 0f, 0f)

        // The shader also gets the inverse of the model transform
        val inverseModel = Matrix4f(model.array)
        inverseModel.inverse()

        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, model.array)
        // This is always true here, so the shader also gets the inverse, which maps transformed
        // points back into model space.
        if (supplyInverseModelTransform()) program.add(
            "u_InverseModel3DTransform",
            GLFrameBufferWorker.MATRIX4,
            inverseModel.array
        )
    }
}
