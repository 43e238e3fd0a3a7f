/*
 * Renders its source through one of several height-map shaders, chosen by the integer mode
 * argument and posed in 3D by a model matrix. create stores the settings as arguments. The filter
 * hands out a TestMultiPassHandler that loads the shader source from the raw resource
 * testhm<mode>, and getProgramUid picks the matching entry of uids. completeProgram turns the
 * arguments into uniforms for intensity, count, color scheme and the model matrix with its
 * inverse. mode must be set before evaluation, because both the file name and the uid come from
 * it.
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

class TestHeightMapGL : ImageGeomTransformGL() {
    companion object {
        /**
         * One program uid per mode, indexed by mode - 1, so the valid modes are 1 to 14.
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
        val TAG = TestHeightMapGL::class.java.toString()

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
            val gl = TestHeightMapGL()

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

    /**
     * This is an inner class so that it can call this filter's getProgramFileName with the
     * evaluation's arguments.
     */
    open inner class TestMultiPassHandler : ImageTransformGL.MultiPassHandler() {
        override fun getProgramString(
            args: HashMap<String, Value>,
            evalContext: EvalContext
        ): String {
            // getIdentifier looks the name up among the app's raw resources, so mode 4 looks for
            // testhm4. An unknown name yields id 0, which openRawResource rejects with
            // Resources.NotFoundException rather than the IOException handled below.
            val istrm =
                evalContext.context.resources.openRawResource(
                    evalContext.context.resources.getIdentifier(
                        this@TestHeightMapGL.getProgramFileName(args),
                        "raw", evalContext.context.packageName
                    )
                )
            try {
                return GLUtilities.getCodeFromInputStream(istrm, evalContext)
            } catch (e: IOException) {
                throw RuntimeException("Could not load shader program for ${this@TestHeightMapGL.name}")
            }
        }
    }

    /**
     * Returns a fresh handler on each call; the handler has no fields of its own beyond its link
     * to this filter.
     */
    override fun getPassHandler(): ImageTransformGL.MultiPassHandler {
        return TestMultiPassHandler()
    }

    override fun copy(): Filter {
        val copy = TestHeightMapGL()
        copyChildren(copy)
        return copy
    }

    override fun getName(): String
        = "planar_height_map"

    @Throws(EvalException::class)
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // A missing mode reads as 0, and 0 - 1 falls outside uids, so mode must be set. mode 1
        // maps to uids[0] and mode 14 to uids[13].
        val mode = ImageTransform.getInt("mode", args, 0)
        return uids[mode - 1]
    }

    fun getProgramFileName(args: HashMap<String, Value>): String {
        // Example: mode 7 gives testhm7. TestHeightMapS2BGL builds the same names.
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
        // count defaults to 100 when absent and is sent as an integer uniform, unlike the float
        // settings.
        program.add("u_Count", GLFrameBufferWorker.INT1, getInt("count", args, 100))
        program.add("u_ColorScheme", GLFrameBufferWorker.FLOAT1, getFloat("color_scheme", args, 0f))

        // Model matrix
        val modelX = getFloat("model_x", args, 0f)
        val modelY = getFloat("model_y", args, 0f)
        val modelRotateX = getFloat("rotation_x", args, 0f)
        val modelRotateY = getFloat("rotation_y", args, 0f)
        val modelZoomTo = getFloat("model_scale", args, 1f)
        getFloat("model_angle", args, 0f)

        // Push the model back by its scale, then rotate by 60 degrees per unit around the y and x axes
        val model = Matrix4f()
        // As in StatisticalCubeGL, each call post-multiplies, so points are rotated about x, then
        // about y, then translated. ry = 0.5 becomes -30 degrees about x.
        model.translate(modelX, modelY, -modelZoomTo)
        model.rotate(modelRotateX * 60f, 0f, 1f, 0f)
        model.rotate(-modelRotateY * 60f, 1f, 0f, 0f)

        // The shader also gets the inverse of the model transform
        val inverseModel = Matrix4f(model.array)
        inverseModel.inverse()

        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, model.array)
        // supplyInverseModelTransform returns true in this class, so the inverse is always sent.
        if (supplyInverseModelTransform()) program.add(
            "u_InverseModel3DTransform",
            GLFrameBufferWorker.MATRIX4,
            inverseModel.array
        )
    }
}
