/*
 * Builds a GPU filter that renders a source image against a height map, using one of several
 * shader programs chosen by the integer "mode" argument. getProgramUid and the pass handler both
 * read mode: it indexes the companion's uid array and also names the raw shader resource, so a uid
 * and its shader source come from the same mode. completeProgram then feeds that shader its
 * uniforms. These are intensity, count and colour scheme, an optional "source2" texture fitted to
 * the output aspect, and a model matrix with its inverse.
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

import kotlin.jvm.JvmStatic

class TestHeightMapS2GL : ImageGeomTransformGL() {

    override fun getName(): String {
        return "planar_height_map"
    }

    /**
     * Because this returns true, completeProgram also uploads u_InverseModel3DTransform alongside
     * the forward model matrix.
     */
    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        val mode = ImageTransform.getInt("mode", args, 0)
        // modes start at 1
        return uids[mode - 1]
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    fun getProgramFileName(args: HashMap<String, Value>): String {
        val mode = ImageTransform.getInt("mode", args, 0)
        // The same mode names the raw shader resource, e.g. mode 3 gives "testhm3", which keeps
        // program uid and shader text paired.
        return "testhm$mode"
    }

    override fun copy(): Filter {
        val copy = TestHeightMapS2GL()
        // The class declares no instance fields of its own, so copying the children is all the
        // copy carries over.
        copyChildren(copy)
        return copy
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>,
            outWidth: Float, outHeight: Float, evalContext: EvalContext) {

        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1,
                getFloat("intensity", args, defaultIntensity))
        // The count defaults to 100 and goes to the shader as an integer uniform.
        program.add("u_Count", GLFrameBufferWorker.INT1,
                getInt("count", args, 100))
        program.add("u_ColorScheme", GLFrameBufferWorker.FLOAT1,
                getFloat("color_scheme", args, 0f))

        // The "source2" input is optional; when it is absent no texture 1 is bound and no fit
        // transform is computed.
        val glHeightMap = getBitmap("source2", args, null)
        if (glHeightMap != null) {
            // The source and output aspect ratios drive the fit, e.g. a 200x100 height map gives
            // 2.0 and an 800x800 output gives 1.0.
            val psrc_mm_ratio = glHeightMap.width.toFloat() / glHeightMap.height
            val pdst_mm_ratio = outWidth / outHeight
            val transform = ImageTransformGL.getFitTransform(psrc_mm_ratio, pdst_mm_ratio,
                    0f, 0f, 1.0f, 0f)
            program.addTexture(1, glHeightMap, transform.array)
        }

        val model_x = getFloat("model_x", args, 0.0f)
        val model_y = getFloat("model_y", args, 0.0f)
        val rotation_x = getFloat("rotation_x", args, 0.0f)
        val rotation_y = getFloat("rotation_y", args, 0.0f)
        val model_scale = getFloat("model_scale", args, 1.0f)
        getFloat("model_angle", args, 0.0f)

        // The matrix is built as translate, then rotate about y, then rotate about x, so a point
        // is tilted about x first, then y, then moved. Rotations are in degrees: rotation_x 0.5
        // gives 30 degrees about y, and model_scale 1 places the model at z = -1.
        val modelTransform = Matrix4f()
        modelTransform.translate(model_x, model_y, -model_scale)
        modelTransform.rotate(rotation_x * 60f, 0f, 1f, 0f)
        modelTransform.rotate(rotation_y * -60f, 1f, 0f, 0f)
        // Inversion happens in place, so the forward matrix is copied first and stays intact for
        // u_Model3DTransform.
        val inverseModelTransform = Matrix4f(modelTransform.array)
        inverseModelTransform.inverse()
        program.add("u_Model3DTransform", GLFrameBufferWorker.MATRIX4, modelTransform.array)
        if (supplyInverseModelTransform())
            program.add("u_InverseModel3DTransform", GLFrameBufferWorker.MATRIX4, inverseModelTransform.array)
    }

    override fun getPassHandler(): ImageTransformGL.MultiPassHandler {
        return TestMultiPassHandler()
    }

    inner class TestMultiPassHandler : ImageTransformGL.MultiPassHandler() {
        override fun getProgramString(args: HashMap<String, Value>, evalContext: EvalContext): String {
            val context = evalContext.context
            val resources = context.resources
            // The shader is looked up by name at run time among the app package's raw resources.
            val res = context.resources.getIdentifier(getProgramFileName(args), "raw",
                    evalContext.context.packageName)
            val rawResource = resources.openRawResource(res)
            try {
                return GLUtilities.getCodeFromInputStream(rawResource, evalContext)
            } catch (e: IOException) {
                // A read failure is rethrown unchecked with the filter name, since
                // getProgramString declares no checked exceptions.
                throw RuntimeException("Could not load shader program for " + name)
            }
        }
    }

    companion object {

        val TAG = TestHeightMapS2GL::class.java.toString()

        /**
         * These uids are generated once when the class loads and are shared by every instance, so
         * all filters with the same mode use one program uid.
         */
        internal var uids = arrayOf(GLUtilities.generateUid(), GLUtilities.generateUid(), GLUtilities.generateUid(),
                GLUtilities.generateUid(), GLUtilities.generateUid(), GLUtilities.generateUid(),
                GLUtilities.generateUid(), GLUtilities.generateUid(), GLUtilities.generateUid(),
                GLUtilities.generateUid(), GLUtilities.generateUid(), GLUtilities.generateUid(),
                GLUtilities.generateUid(), GLUtilities.generateUid())

        @JvmStatic
        fun create(source: Filter, mode: Int, rx: Float, ry: Float, scale: Float, intensity: Float, count: Int): Filter {
            val planar = TestHeightMapS2GL()
            planar.setArg("source", source)
            planar.setArg("model_scale", Constant(1F))
            planar.setArg("rotation_x", Constant(rx))
            planar.setArg("rotation_y", Constant(ry))
            planar.setArg("rotation_z", Constant(0F))
            planar.setArg("model_x", Constant(0F))
            planar.setArg("model_y", Constant(0F))
            planar.setArg("view_scale", Constant(scale))
            planar.setArg("view_x", Constant(0F))
            planar.setArg("view_y", Constant(0F))
            planar.setArg("view_angle", Constant(0F))
            planar.setArg("intensity", Constant(intensity));
            planar.setArg("count", Constant(count));
            planar.setArg("color_scheme", Constant(0F));

            planar.setArg("mode", mode)
            return planar
        }
    }
}
