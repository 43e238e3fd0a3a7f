/*
 * Configures a Voronoi-style displacement shader: completeProgram reads numeric and mode
 * arguments, pushes them as uniforms, then fills flat x/y arrays of cell centers and optional
 * displacements from the distribution matching the mode. The companion's create overloads build
 * the argument map in layers, each longer overload calling a shorter one and then adding or
 * overwriting entries. All instances share one program uid and one distribution table held in the
 * companion.
 */
package com.bravotec.paplib.filter.distort

import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap
import java.util.Random

class VoronoiGL : ImageGeomTransformGL() {

    override val programFileName: String
        get() = "distort_voronoi_displace_gen"

    /**
     * Returns the same uid for every argument set, so all instances share one compiled program and
     * differ only in their uniforms.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return VoronoiGL.uid
    }

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float) {
        val distortion = Filter.getFloat("distortion", args, defaultIntensity.toFloat())
        // When variability is absent it is derived as 100 minus regularity, so regularity 70 gives
        // 30 and a missing regularity gives 0.
        val variability = Filter.getFloat("variability", args, 100f - Filter.getFloat("regularity", args, 100f))
        val intensity = Filter.getFloat("intensity", args, defaultIntensity.toFloat())
        val perturbation = Filter.getFloat("perturbation", args, 0f)

        val lowResColorBleed = Filter.getFloat("lowres_color_bleed", args, 0f)

        // Mode is the key into the distributions table; strings that are not keys there find
        // nothing.
        val mode = Filter.getString("mode", args, "SPIRAL")
        // This uniform takes radius_variability from the args, 0 when it is absent.
        program.add("u_RadiusVariability", 21, Filter.getFloat("radius_variability", args, 0f))
        program.add("u_Variability", 21, variability)
        program.add("u_Distortion", 21, distortion)
        program.add("u_Intensity", 21, intensity)
        program.add("u_Perturbation", 21, perturbation)

        program.add("u_LowResColorBleed", 21, lowResColorBleed)


        val distribution = distributions[mode]
        // each center takes two array slots (x, y)
        val MAX_CENTERS = GLFrameBufferWorker.maxArraySize / 2
        // A missing distribution yields 0 centers; otherwise its count is clipped, so a limit of
        // 32 with 50 centers uploads 32.
        val count = Math.min(MAX_CENTERS, distribution?.getCount() ?: 0)
        program.add("u_Count", 21, count)

        distribution?.let {
            val arr = FloatArray(2 * count)

            for (i in arr.indices) {
                // Even slots hold x and odd slots hold y of center i / 2, so slot 5 is the y of
                // center 2.
                arr[i] = if (i % 2 == 0) distribution.getPos(i / 2, variability).x else distribution.getPos(i / 2, variability).y
            }
            program.add("u_Centers", 22 * 10, arr)

            // Displacements are uploaded only for distributions that report having them; for the
            // rest no u_Displacements is added.
            if (distribution.hasDisplacements()) {
                val displacements = FloatArray(2 * count)
                for (i in displacements.indices) {
                    displacements[i] = if (i % 2 == 0) distribution.getDisplacement(i / 2, variability).x else distribution.getDisplacement(i / 2, variability).y
                }
                program.add("u_Displacements", 22 * 10, displacements)
            }
        }
    }

    public override fun copy(): Filter {
        val ret = VoronoiGL()
        copyChildren(ret)
        return ret
    }

    public override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    override fun getName(): String {
        return "voronoi_gl"
    }

    override val isIntensityBlendable: Boolean
        get() = true

    companion object {

        /**
         * Shared by all instances and keyed by the exact mode strings that completeProgram looks
         * up.
         */
        val distributions = HashMap<String, Distribution>()

        init {
            distributions.put("SPIRAL", Spiral())
            distributions.put("INLINE", InLine())
            distributions.put("HEX", Hex())
            distributions.put("CIRCLE", Circle())
            distributions.put("CIRCLE2", Circle2())
        }

        /**
         * Generated once per class load and returned by getProgramUid for every instance.
         */
        internal var uid = GLUtilities.generateUid()
        val rnd = Random()
        val TAG = VoronoiGL::class.java.toString()


        /**
         * Builds on the six-argument overload, then overwrites the balance and radius_variability
         * values that the base overload set to 0.
         */
        fun create(source: Filter, mode: String, regularity: Float, intensity: Float, scale: Float, perturbation: Float, radiusVariability: Float, balance: Float): Filter {
            val f = create(source, mode, regularity, intensity, scale, perturbation)
            f.setArg("balance", balance)
            f.setArg("radius_variability", radiusVariability)
            return f
        }

        fun create(source: Filter, mode: String, regularity: Float, intensity: Float, scale: Float, perturbation: Float): Filter {
            val f = create(source, mode, regularity, intensity, scale)
            f.setArg("perturbation", perturbation)
            // Every filter made through this overload or the longer one gets count 3.
            f.setArg("count", 3)
            return f
        }

        /**
         * Setting distortion to 0 keeps completeProgram from falling back to the default intensity
         * for it; the model sits at the origin, unrotated, scaled by scale.
         */
        fun create(source: Filter?, mode: String, regularity: Float, intensity: Float, scale: Float): Filter {
            val f = VoronoiGL()
            f.setArg("source", source)
            f.setArg("mode", mode)
            f.setArg("regularity", regularity)
            f.setArg("intensity", intensity)
            f.setArg("distortion", 0f)
            f.setArg("model_x", 0f)
            f.setArg("model_y", 0f)
            f.setArg("model_angle", 0f)
            f.setArg("model_scale", scale)
            f.setArg("balance", 0f)
            f.setArg("radius_variability", 0f)
            f.setArg("mode", mode)
            f.setArg("lowres_color_bleed", 0f)
            return f
        }
    }
}
