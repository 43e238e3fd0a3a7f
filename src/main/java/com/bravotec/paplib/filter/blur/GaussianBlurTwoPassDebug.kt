/*
 * Sets up a blur filter on top of ImageGeomTransformGL. It picks a fixed shader program file and
 * feeds that program one uniform, the intensity. The create factory stores the source and
 * intensity args, and completeProgram reads the intensity back from the args map. Every instance
 * reports the same program uid from the companion object.
 */
package com.bravotec.paplib.filter.blur

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

/**
 * Debug variant of the quasi-gaussian blur running a single shader program.
 */
public class GaussianBlurTwoPassDebug : ImageGeomTransformGL() {

    public override fun getName(): String = "blur_quasi_gaussian_2pass"

    public override fun copy(): Filter {
        // This class declares no instance fields, so copyChildren is the only state this override
        // transfers to the new instance.
        return GaussianBlurTwoPassDebug().also { copyChildren(it) }
    }

    public override fun isIntensityBlendable(): Boolean = true

    public override fun getProgramFileName(): String = "blur_quasi_gaussian_vdebug"

    /**
     * The args are ignored, so every argument set maps to the one uid generated when the companion
     * object initializes.
     */
    public override fun getProgramUid(args: HashMap<String, Value>): Long = GaussianBlurTwoPassDebug.uid

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float,
                                 outHeight: Float,
                                 evalContext: EvalContext) {
        // If the args have no "intensity" entry, the uniform is set to 0f.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, 0f))
    }

    public companion object {
        val TAG = GaussianBlurTwoPassDebug::class.java.toString()

        internal var uid = GLUtilities.generateUid()

        @JvmStatic fun create(source: Filter, intensity: Float): Filter {
            return GaussianBlurTwoPassDebug().apply {
                setArg("source", source)
                setArg("intensity", intensity)
            }
        }
    }
}
