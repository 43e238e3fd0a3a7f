/*
 * Configures the shape_schema4_grid GL filter. create sets defaults of 4 levels, tolerance 20,
 * mode 1, intensity 100, thickness 5, black color1 and an identity model placement.
 * completeProgram turns six of these arguments into shader uniforms, rescaling the hundredth-based
 * ones and unpacking the colour on the way. It does not read the model arguments itself, and
 * getProgramUid gives the same companion uid whatever the arguments.
 */
package com.bravotec.paplib.filter.shapes

import android.graphics.Color
import android.graphics.RectF
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.PreValue
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

/**
 * Schematic grid: the picture is quantised to levels grey levels, cells of the model grid whose
 * contrast exceeds tolerance get color1 outlines of thickness; mode 1 keeps the picture beneath,
 * mode 0 draws on white; intensity mixes the result in.
 */
class Schema4GridGL : ImageGeomTransformGL() {

    companion object {
        internal var uid: Long = GLUtilities.generateUid()

        val TAG: String = Schema4GridGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?): Filter {
            return Schema4GridGL().apply {
                setArg("source", source)
                setArg("levels", 4)
                setArg("tolerance", 20.0f)
                setArg("mode", 1)
                setArg("intensity", 100.0f)
                setArg("thickness", 5.0f)
                setArg("color1", Color.BLACK)
                setArg("model_x", 0.0f)
                setArg("model_y", 0.0f)
                setArg("model_scale", 1.0f)
            }
        }
    }

    override fun getName() = "schema4_grid_gl"
    override fun getProgramUid(args: HashMap<String, Value>) = Companion.uid
    override fun getProgramFileName() = "shape_schema4_grid"
    override fun isIntensityBlendable() = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // levels is read as a float, so create's int 4 reaches u_Levels as 4.0.
        program.add("u_Levels", GLFrameBufferWorker.FLOAT1, getFloat("levels", args, 4.0f))
        // Tolerance and thickness are given in hundredths: tolerance 20 reaches the shader as 0.2,
        // and thickness 5 as 0.05.
        program.add("u_Tolerance", GLFrameBufferWorker.FLOAT1, getFloat("tolerance", args, 20.0f) * 0.01f)
        // mode is sent as an int uniform. Intensity, on the next line, is not rescaled, so 100
        // reaches u_Intensity as 100.0.
        program.add("u_Mode", GLFrameBufferWorker.INT1, getInt("mode", args, 1))
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 100.0f))
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, getFloat("thickness", args, 5.0f) * 0.01f)
        // colorToFloat4 unpacks the packed colour int into the four floats that a FLOAT4 uniform
        // takes.
        program.add("u_Color", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, Color.BLACK)))
    }

    override fun copy(): Filter {
        // The copy starts bare, and copyChildren is handed it to fill in.
        val n = Schema4GridGL()
        copyChildren(n)
        return n
    }
}
