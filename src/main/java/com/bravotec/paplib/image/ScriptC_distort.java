/*
 * Wraps a RenderScript image script for Java callers. It launches 25 per-pixel kernels over uchar4
 * allocations and moves values into the script's 120 global variables, each kept in its own
 * numbered slot. Callers build one instance per RenderScript context, use the set_ methods to set
 * the globals a kernel reads, then call a forEach_ method. Each setter sends its value with setVar
 * and keeps a Java copy, which the matching get_ returns. Fourteen kernels take an input and an
 * output of the same shape; eleven take a single allocation in the output position. The KernelID
 * and FieldID methods return handles to these same kernel and variable slots for use in a
 * ScriptGroup.
 */
package com.bravotec.paplib.image;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.Matrix3f;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;
import android.renderscript.Type;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class ScriptC_distort extends ScriptC {
    // Name of the raw resource the one-argument constructor looks up. getIdentifier searches only
    // the package returned by getPackageName, so a raw resource with this name must be packaged in
    // the application itself.
    private static final String resourceName = "distort";
    // Constructor
    public ScriptC_distort(RenderScript rs) {
        // Finds the script by name at run time. getIdentifier returns 0 when the package has no
        // raw resource of that name, and that 0 is passed unchanged to the three-argument
        // constructor.
        this(rs,
                rs.getApplicationContext().getResources(),
                rs.getApplicationContext().getResources().getIdentifier(resourceName, "raw", rs.getApplicationContext().getPackageName()));
    }
    // Loads the script from the given resource id, then gives the Java copies of the globals their
    // starting values. None of these assignments calls setVar, so nothing is sent to the script
    // here; they only give the getters a value to return before any setter runs. Fields not
    // assigned here keep Java's defaults of 0, false or null until their setter is called.
    // Examples are sourceWidth, the colors, the mask fields, the tables and the matrices.
    public ScriptC_distort(RenderScript rs, Resources resources, int id) {
        // Must come first. The ScriptC constructor creates the native script from the resource,
        // and every later setVar, forEach and createKernelID call on this object goes to that
        // script.
        super(rs, resources, id);
        // Describes each entry of the float arrays. set_perHueModifier, set_angleTable and both
        // large lookup setters pass it to setVar with their packed data.
        elementF32 = Element.F32(rs);
        mExportVar_size2 = 1.0f;
        mExportVar_size3 = 1.0f;
        // sizeX, sizeY and sizeShape start at 0.75, the same as the inline value on
        // mExportVar_size. size2 and size3 start at 1.0.
        mExportVar_sizeX = 0.75f;
        mExportVar_sizeY = 0.75f;
        mExportVar_sizeShape = 0.75f;
        mExportVar_intensity = 1.0f;
        mExportVar_radial_dampening = 1.0f;
        // Describes each entry of the int arrays. set_permutation and set_colorMap pass it to
        // setVar, so the script sees their packed bytes as 32-bit signed ints.
        elementI32 = Element.I32(rs);
        mExportVar_width3 = 0;
        mExportVar_height3 = 0;
        mExportVar_centerX = 0.0f;
        mExportVar_centerY = 0.0f;
        mExportVar_offsetX = 0.0f;
        mExportVar_offsetY = 0.0f;
        mExportVar_offsetX2 = 0.0f;
        mExportVar_offsetY2 = 0.0f;
        mExportVar_offsetX3 = 0.0f;
        mExportVar_offsetY3 = 0.0f;
        mExportVar_mappedWidth = 3.0f;
        mExportVar_mappedHeight = 3.0f;
        mExportVar_scale = 1.0f;
        mExportVar_scaleX = 1.0f;
        mExportVar_scaleY = 1.0f;
        mExportVar_dampening = 0.0f;
        mExportVar_fractalIterations = 2;
        mExportVar_count = 8;
        mExportVar_phase = 0.0f;
        mExportVar_angle = 0.0f;
        elementAllocation = Element.ALLOCATION(rs);
        // The three extrapolation values all start at 3. Each is a separate script global, and
        // only its own setter sends it.
        mExportVar_extrapolation = 3;
        mExportVar_extrapolation2 = 3;
        mExportVar_extrapolation3 = 3;
        mExportVar_subAspectRatio = 1.0f;
        mExportVar_distortion = 1.0f;
        mExportVar_displacement = 0.0f;
        mExportVar_lowResColorBleed = 0.0f;
        mExportVar_overlap = 0;
        elementBoolean = Element.BOOLEAN(rs);
        mExportVar_perspective = 0.0f;
        // A cosAngle of 1 and a sinAngle of 0 are cos(0) and sin(0), which matches the angle
        // default of 0 assigned above. cosPhase and sinPhase below match a phase of 0 in the same
        // way.
        mExportVar_cosAngle = 1.0f;
        mExportVar_sinAngle = 0.0f;
        mExportVar_cosPhase = 1.0f;
        mExportVar_sinPhase = 0.0f;
        mExportVar_blendType = 0;
        mExportVar_balance = 0.5f;
        // The only boolean copy that starts true. mirror and invertArea keep Java's default of
        // false.
        mExportVar_perspectiveFit = true;
        mExportVar_hue = 0.0f;
        mExportVar_hue2 = 0.0f;
        mExportVar_hueInRadius = 0.0f;
        mExportVar_hueOutRadius = 0.0f;
        mExportVar_vignetting = 0.0f;
        mExportVar_blurVignetting = 1.0f;
        mExportVar_blur = 0.0f;
        mExportVar_variability = 0.0f;
        mExportVar_radiusVariability = 0.0f;
        mExportVar_perturbation = 0.0f;
        // ANGLE_TABLE_RES and LARGE_LOOKUP_TABLE_RES are ordinary int globals. Changing either
        // does not resize angleTable or the large lookup tables, whose setters always pack 84 and
        // 404 entries.
        mExportVar_ANGLE_TABLE_RES = 10;
        mExportVar_LARGE_LOOKUP_TABLE_RES = 50;
        mExportVar_stepSize = 1;
        mExportVar_red_to_red = 0.0f;
        mExportVar_green_to_red = 0.0f;
        mExportVar_blue_to_red = 0.0f;
        mExportVar_red_to_green = 0.0f;
        mExportVar_green_to_green = 0.0f;
        mExportVar_blue_to_green = 0.0f;
        mExportVar_red_to_blue = 0.0f;
        mExportVar_green_to_blue = 0.0f;
        mExportVar_blue_to_blue = 0.0f;
        mExportVar_hueOffset = 0.0f;
        elementU8_4 = Element.U8_4(rs);
    }

    // Element with four unsigned 8-bit components. Every forEach_ method checks its allocations
    // against it before launching. isCompatible compares data type and vector size, so any
    // four-channel unsigned-byte element passes, whatever its pixel kind.
    private Element elementU8_4;

    // Convenience overload. It passes null launch options, so the punch kernel runs over every
    // cell of ain and aout.
    public void forEach_punch(Allocation ain, Allocation aout) {
        forEach_punch(ain, aout, null);
    }

    /**
     * @param ain  Type: uchar4
     * @param aout Type: uchar4
     */
    public void forEach_punch(Allocation ain, Allocation aout, Script.LaunchOptions opt) {
        // Both allocations must hold uchar4 cells. The element checks run before the shape check,
        // so a wrong pixel format is reported even when the sizes also differ. A null ain or aout
        // throws NullPointerException at getType, before anything reaches the script.
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type tInput = ain.getType();
        Type tOutput = aout.getType();
        // The shape check compares total cell count, the X, Y and Z sizes, and the face and mipmap
        // flags. Example: a 640 x 480 input and a 480 x 640 output both hold 307200 cells, so the
        // count test passes. X is 640 against 480, though, so the launch is refused.
        if ((tInput.getCount() != tOutput.getCount()) ||
                (tInput.getX() != tOutput.getX()) ||
                (tInput.getY() != tOutput.getY()) ||
                (tInput.getZ() != tOutput.getZ()) ||
                (tInput.hasFaces() != tOutput.hasFaces()) ||
                (tInput.hasMipmaps() != tOutput.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Runs kernel slot 1 with ain as input and aout as output. The null in fourth position is
        // the user-data FieldPacker, so no extra data goes with the launch. Any globals the kernel
        // needs must be set before this call.
        forEach(mExportForEachIdx_punch, ain, aout, null, opt);
    }

    // Same two-allocation pattern as punch, but launched through kernel slot 4. The slot numbers
    // do not follow the order of the methods in this class.
    public void forEach_whirl(Allocation ain, Allocation aout) {
        forEach_whirl(ain, aout, null);
    }

    /**
     * @param ain  Type: uchar4
     * @param aout Type: uchar4
     */
    public void forEach_whirl(Allocation ain, Allocation aout, Script.LaunchOptions opt) {
        // Same uchar4 preconditions as forEach_punch. ain is checked first, so when both are wrong
        // the message comes from ain.
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type tInput = ain.getType();
        Type tOutput = aout.getType();
        // Rejects a pair whose shapes differ in any way, even when the total cell counts match.
        if ((tInput.getCount() != tOutput.getCount()) ||
                (tInput.getX() != tOutput.getX()) ||
                (tInput.getY() != tOutput.getY()) ||
                (tInput.getZ() != tOutput.getZ()) ||
                (tInput.hasFaces() != tOutput.hasFaces()) ||
                (tInput.hasMipmaps() != tOutput.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Kernel slot 4. The same slot constant feeds getKernelID_whirl, so a ScriptGroup built
        // from that KernelID runs the same kernel.
        forEach(mExportForEachIdx_whirl, ain, aout, null, opt);
    }

    // Runs the globe kernel over the whole of both allocations by passing null launch options.
    public void forEach_globe(Allocation ain, Allocation aout) {
        forEach_globe(ain, aout, null);
    }

    /**
     * @param ain  Type: uchar4
     * @param aout Type: uchar4
     */
    public void forEach_globe(Allocation ain, Allocation aout, Script.LaunchOptions opt) {
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type tInput = ain.getType();
        Type tOutput = aout.getType();
        // Same shape rule as the other two-allocation launchers. An output with mipmaps cannot
        // pair with an input without them, even if X and Y agree.
        if ((tInput.getCount() != tOutput.getCount()) ||
                (tInput.getX() != tOutput.getX()) ||
                (tInput.getY() != tOutput.getY()) ||
                (tInput.getZ() != tOutput.getZ()) ||
                (tInput.hasFaces() != tOutput.hasFaces()) ||
                (tInput.hasMipmaps() != tOutput.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Kernel slot 2.
        forEach(mExportForEachIdx_globe, ain, aout, null, opt);
    }

    // Runs the ripple kernel over both allocations with no launch restrictions.
    public void forEach_ripple(Allocation ain, Allocation aout) {
        forEach_ripple(ain, aout, null);
    }

    /**
     * @param ain  Type: uchar4
     * @param aout Type: uchar4
     */
    public void forEach_ripple(Allocation ain, Allocation aout, Script.LaunchOptions opt) {
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type tInput = ain.getType();
        Type tOutput = aout.getType();
        if ((tInput.getCount() != tOutput.getCount()) ||
                (tInput.getX() != tOutput.getX()) ||
                (tInput.getY() != tOutput.getY()) ||
                (tInput.getZ() != tOutput.getZ()) ||
                (tInput.hasFaces() != tOutput.hasFaces()) ||
                (tInput.hasMipmaps() != tOutput.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Kernel slot 3. linearRipple is a separate kernel with its own slot.
        forEach(mExportForEachIdx_ripple, ain, aout, null, opt);
    }

    // polar has no input allocation. This overload launches over the whole of the single
    // allocation given.
    public void forEach_polar(Allocation ain) {
        forEach_polar(ain, null);
    }

    /**
     * @param ain Type: uchar4
     */
    public void forEach_polar(Allocation ain, Script.LaunchOptions opt) {
        // Only the element type is checked: with one allocation there is nothing to compare its
        // shape against.
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }

        // ain is passed in the output position and the input is a null cast to Allocation, so the
        // kernel writes into ain. The cast makes the call resolve to the overload that takes a
        // single input Allocation.
        forEach(mExportForEachIdx_polar, (Allocation) null, ain, null, opt);
    }

    // Output-only launcher, like polar, for the spiral kernel.
    public void forEach_spiral(Allocation ain) {
        forEach_spiral(ain, null);
    }

    /**
     * @param ain Type: uchar4
     */
    public void forEach_spiral(Allocation ain, Script.LaunchOptions opt) {
        // ain must be uchar4, because the kernel writes uchar4 cells into it.
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }

        // Kernel slot 6. The allocation named ain is the one written.
        forEach(mExportForEachIdx_spiral, (Allocation) null, ain, null, opt);
    }

    // Two-allocation launcher for the slim kernel. null options run it over every cell.
    public void forEach_slim(Allocation ain, Allocation aout) {
        forEach_slim(ain, aout, null);
    }

    /**
     * @param ain  Type: uchar4
     * @param aout Type: uchar4
     */
    public void forEach_slim(Allocation ain, Allocation aout, Script.LaunchOptions opt) {
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type tInput = ain.getType();
        Type tOutput = aout.getType();
        // ain and aout must agree in count, each dimension, faces and mipmaps before slot 7 is
        // launched.
        if ((tInput.getCount() != tOutput.getCount()) ||
                (tInput.getX() != tOutput.getX()) ||
                (tInput.getY() != tOutput.getY()) ||
                (tInput.getZ() != tOutput.getZ()) ||
                (tInput.hasFaces() != tOutput.hasFaces()) ||
                (tInput.hasMipmaps() != tOutput.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Kernel slot 7.
        forEach(mExportForEachIdx_slim, ain, aout, null, opt);
    }

    // Two-allocation launcher for the trip kernel.
    public void forEach_trip(Allocation ain, Allocation aout) {
        forEach_trip(ain, aout, null);
    }

    /**
     * @param ain  Type: uchar4
     * @param aout Type: uchar4
     */
    public void forEach_trip(Allocation ain, Allocation aout, Script.LaunchOptions opt) {
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type tInput = ain.getType();
        Type tOutput = aout.getType();
        if ((tInput.getCount() != tOutput.getCount()) ||
                (tInput.getX() != tOutput.getX()) ||
                (tInput.getY() != tOutput.getY()) ||
                (tInput.getZ() != tOutput.getZ()) ||
                (tInput.hasFaces() != tOutput.hasFaces()) ||
                (tInput.hasMipmaps() != tOutput.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Kernel slot 8.
        forEach(mExportForEachIdx_trip, ain, aout, null, opt);
    }

    // Two-allocation launcher for the bumped_glass kernel.
    public void forEach_bumped_glass(Allocation ain, Allocation aout) {
        forEach_bumped_glass(ain, aout, null);
    }

    /**
     * @param ain  Type: uchar4
     * @param aout Type: uchar4
     */
    public void forEach_bumped_glass(Allocation ain, Allocation aout, Script.LaunchOptions opt) {
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type tInput = ain.getType();
        Type tOutput = aout.getType();
        // Refuses mismatched shapes, as in every launcher that takes two allocations.
        if ((tInput.getCount() != tOutput.getCount()) ||
                (tInput.getX() != tOutput.getX()) ||
                (tInput.getY() != tOutput.getY()) ||
                (tInput.getZ() != tOutput.getZ()) ||
                (tInput.hasFaces() != tOutput.hasFaces()) ||
                (tInput.hasMipmaps() != tOutput.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Kernel slot 9, just before stripes in slot 10 and kaleidoscope in slot 11, although
        // those two are declared later.
        forEach(mExportForEachIdx_bumped_glass, ain, aout, null, opt);
    }

    // Output-only launcher for the kaleidoscope kernel.
    public void forEach_kaleidoscope(Allocation ain) {
        forEach_kaleidoscope(ain, null);
    }

    /**
     * @param ain Type: uchar4
     */
    public void forEach_kaleidoscope(Allocation ain, Script.LaunchOptions opt) {
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }

        // Kernel slot 11. It writes into ain and reads no input allocation.
        forEach(mExportForEachIdx_kaleidoscope, (Allocation) null, ain, null, opt);
    }

    // Output-only launcher for kaleidoscope_lookup, a separate kernel in slot 12.
    public void forEach_kaleidoscope_lookup(Allocation ain) {
        forEach_kaleidoscope_lookup(ain, null);
    }

    /**
     * @param ain Type: uchar4
     */
    public void forEach_kaleidoscope_lookup(Allocation ain, Script.LaunchOptions opt) {
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }

        // Kernel slot 12. It shares no slot with kaleidoscope, so each can be launched alone.
        forEach(mExportForEachIdx_kaleidoscope_lookup, (Allocation) null, ain, null, opt);
    }

    // mandelbrot takes an input and an output, unlike mandelbrot3 and julia, which write a single
    // allocation.
    public void forEach_mandelbrot(Allocation ain, Allocation aout) {
        forEach_mandelbrot(ain, aout, null);
    }

    /**
     * @param ain  Type: uchar4
     * @param aout Type: uchar4
     */
    public void forEach_mandelbrot(Allocation ain, Allocation aout, Script.LaunchOptions opt) {
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type tInput = ain.getType();
        Type tOutput = aout.getType();
        // Shape check as in the other two-allocation launchers.
        if ((tInput.getCount() != tOutput.getCount()) ||
                (tInput.getX() != tOutput.getX()) ||
                (tInput.getY() != tOutput.getY()) ||
                (tInput.getZ() != tOutput.getZ()) ||
                (tInput.hasFaces() != tOutput.hasFaces()) ||
                (tInput.hasMipmaps() != tOutput.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Kernel slot 13.
        forEach(mExportForEachIdx_mandelbrot, ain, aout, null, opt);
    }

    // Output-only launcher for mandelbrot3.
    public void forEach_mandelbrot3(Allocation ain) {
        forEach_mandelbrot3(ain, null);
    }

    /**
     * @param ain Type: uchar4
     */
    public void forEach_mandelbrot3(Allocation ain, Script.LaunchOptions opt) {
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }

        // Kernel slot 14. The single allocation is written.
        forEach(mExportForEachIdx_mandelbrot3, (Allocation) null, ain, null, opt);
    }

    // Output-only launcher for julia.
    public void forEach_julia(Allocation ain) {
        forEach_julia(ain, null);
    }

    /**
     * @param ain Type: uchar4
     */
    public void forEach_julia(Allocation ain, Script.LaunchOptions opt) {
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }

        // Kernel slot 15.
        forEach(mExportForEachIdx_julia, (Allocation) null, ain, null, opt);
    }

    // Two-allocation launcher for rectTiles. triangleTiles and hexTiles below follow the same
    // checks with their own slots.
    public void forEach_rectTiles(Allocation ain, Allocation aout) {
        forEach_rectTiles(ain, aout, null);
    }

    /**
     * @param ain  Type: uchar4
     * @param aout Type: uchar4
     */
    public void forEach_rectTiles(Allocation ain, Allocation aout, Script.LaunchOptions opt) {
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type tInput = ain.getType();
        Type tOutput = aout.getType();
        if ((tInput.getCount() != tOutput.getCount()) ||
                (tInput.getX() != tOutput.getX()) ||
                (tInput.getY() != tOutput.getY()) ||
                (tInput.getZ() != tOutput.getZ()) ||
                (tInput.hasFaces() != tOutput.hasFaces()) ||
                (tInput.hasMipmaps() != tOutput.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Kernel slot 16.
        forEach(mExportForEachIdx_rectTiles, ain, aout, null, opt);
    }

    // Two-allocation launcher for triangleTiles.
    public void forEach_triangleTiles(Allocation ain, Allocation aout) {
        forEach_triangleTiles(ain, aout, null);
    }

    /**
     * @param ain  Type: uchar4
     * @param aout Type: uchar4
     */
    public void forEach_triangleTiles(Allocation ain, Allocation aout, Script.LaunchOptions opt) {
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type tInput = ain.getType();
        Type tOutput = aout.getType();
        if ((tInput.getCount() != tOutput.getCount()) ||
                (tInput.getX() != tOutput.getX()) ||
                (tInput.getY() != tOutput.getY()) ||
                (tInput.getZ() != tOutput.getZ()) ||
                (tInput.hasFaces() != tOutput.hasFaces()) ||
                (tInput.hasMipmaps() != tOutput.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Kernel slot 17.
        forEach(mExportForEachIdx_triangleTiles, ain, aout, null, opt);
    }

    // Two-allocation launcher for hexTiles.
    public void forEach_hexTiles(Allocation ain, Allocation aout) {
        forEach_hexTiles(ain, aout, null);
    }

    /**
     * @param ain  Type: uchar4
     * @param aout Type: uchar4
     */
    public void forEach_hexTiles(Allocation ain, Allocation aout, Script.LaunchOptions opt) {
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type tInput = ain.getType();
        Type tOutput = aout.getType();
        if ((tInput.getCount() != tOutput.getCount()) ||
                (tInput.getX() != tOutput.getX()) ||
                (tInput.getY() != tOutput.getY()) ||
                (tInput.getZ() != tOutput.getZ()) ||
                (tInput.hasFaces() != tOutput.hasFaces()) ||
                (tInput.hasMipmaps() != tOutput.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Kernel slot 18.
        forEach(mExportForEachIdx_hexTiles, ain, aout, null, opt);
    }

    // Output-only launcher for hexKaleidoscope, unlike hexTiles, which takes two allocations.
    public void forEach_hexKaleidoscope(Allocation ain) {
        forEach_hexKaleidoscope(ain, null);
    }

    /**
     * @param ain Type: uchar4
     */
    public void forEach_hexKaleidoscope(Allocation ain, Script.LaunchOptions opt) {
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }

        // Kernel slot 19.
        forEach(mExportForEachIdx_hexKaleidoscope, (Allocation) null, ain, null, opt);
    }

    // Output-only launcher for blendHorizontal.
    public void forEach_blendHorizontal(Allocation ain) {
        forEach_blendHorizontal(ain, null);
    }

    /**
     * @param ain Type: uchar4
     */
    public void forEach_blendHorizontal(Allocation ain, Script.LaunchOptions opt) {
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }

        // Kernel slot 20. It writes into the allocation given.
        forEach(mExportForEachIdx_blendHorizontal, (Allocation) null, ain, null, opt);
    }

    // Output-only launcher for displace. radial_displace and polarDisplace below have the same
    // form with their own slots.
    public void forEach_displace(Allocation ain) {
        forEach_displace(ain, null);
    }

    /**
     * @param ain Type: uchar4
     */
    public void forEach_displace(Allocation ain, Script.LaunchOptions opt) {
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }

        // Kernel slot 21.
        forEach(mExportForEachIdx_displace, (Allocation) null, ain, null, opt);
    }

    // Output-only launcher for radial_displace.
    public void forEach_radial_displace(Allocation ain) {
        forEach_radial_displace(ain, null);
    }

    /**
     * @param ain Type: uchar4
     */
    public void forEach_radial_displace(Allocation ain, Script.LaunchOptions opt) {
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }

        // Kernel slot 22.
        forEach(mExportForEachIdx_radial_displace, (Allocation) null, ain, null, opt);
    }

    // Output-only launcher for polarDisplace.
    public void forEach_polarDisplace(Allocation ain) {
        forEach_polarDisplace(ain, null);
    }

    /**
     * @param ain Type: uchar4
     */
    public void forEach_polarDisplace(Allocation ain, Script.LaunchOptions opt) {
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }

        // Kernel slot 23.
        forEach(mExportForEachIdx_polarDisplace, (Allocation) null, ain, null, opt);
    }

    // Two-allocation launcher for linearRipple, apart from ripple in slot 3.
    public void forEach_linearRipple(Allocation ain, Allocation aout) {
        forEach_linearRipple(ain, aout, null);
    }

    /**
     * @param ain  Type: uchar4
     * @param aout Type: uchar4
     */
    public void forEach_linearRipple(Allocation ain, Allocation aout, Script.LaunchOptions opt) {
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type tInput = ain.getType();
        Type tOutput = aout.getType();
        if ((tInput.getCount() != tOutput.getCount()) ||
                (tInput.getX() != tOutput.getX()) ||
                (tInput.getY() != tOutput.getY()) ||
                (tInput.getZ() != tOutput.getZ()) ||
                (tInput.hasFaces() != tOutput.hasFaces()) ||
                (tInput.hasMipmaps() != tOutput.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Kernel slot 24.
        forEach(mExportForEachIdx_linearRipple, ain, aout, null, opt);
    }

    // Two-allocation launcher for horizontal_gradient.
    public void forEach_horizontal_gradient(Allocation ain, Allocation aout) {
        forEach_horizontal_gradient(ain, aout, null);
    }

    /**
     * @param ain  Type: uchar4
     * @param aout Type: uchar4
     */
    public void forEach_horizontal_gradient(Allocation ain, Allocation aout, Script.LaunchOptions opt) {
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type tInput = ain.getType();
        Type tOutput = aout.getType();
        if ((tInput.getCount() != tOutput.getCount()) ||
                (tInput.getX() != tOutput.getX()) ||
                (tInput.getY() != tOutput.getY()) ||
                (tInput.getZ() != tOutput.getZ()) ||
                (tInput.hasFaces() != tOutput.hasFaces()) ||
                (tInput.hasMipmaps() != tOutput.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Kernel slot 25, the highest kernel slot used.
        forEach(mExportForEachIdx_horizontal_gradient, ain, aout, null, opt);
    }

    // Two-allocation launcher for stripes.
    public void forEach_stripes(Allocation ain, Allocation aout) {
        forEach_stripes(ain, aout, null);
    }

    /**
     * @param ain  Type: uchar4
     * @param aout Type: uchar4
     */
    public void forEach_stripes(Allocation ain, Allocation aout, Script.LaunchOptions opt) {
        if (!ain.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(elementU8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type tInput = ain.getType();
        Type tOutput = aout.getType();
        if ((tInput.getCount() != tOutput.getCount()) ||
                (tInput.getX() != tOutput.getX()) ||
                (tInput.getY() != tOutput.getY()) ||
                (tInput.getZ() != tOutput.getZ()) ||
                (tInput.hasFaces() != tOutput.hasFaces()) ||
                (tInput.hasMipmaps() != tOutput.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Kernel slot 10. The method sits last but its slot lies between bumped_glass and
        // kaleidoscope.
        forEach(mExportForEachIdx_stripes, ain, aout, null, opt);
    }

    // Kernel signatures: 58 = output only, 59 = input and output
    public Script.KernelID getKernelID_punch() {
        // Uses the same slot constant as forEach_punch, so both name the same kernel. The two
        // nulls leave the input and output Element types unspecified.
        return createKernelID(mExportForEachIdx_punch, 59, null, null);
    }

    public Script.KernelID getKernelID_globe() {
        return createKernelID(mExportForEachIdx_globe, 59, null, null);
    }

    public Script.KernelID getKernelID_ripple() {
        return createKernelID(mExportForEachIdx_ripple, 59, null, null);
    }

    public Script.KernelID getKernelID_whirl() {
        return createKernelID(mExportForEachIdx_whirl, 59, null, null);
    }

    public Script.KernelID getKernelID_polar() {
        // polar writes only an output, so its signature is 58, matching forEach_polar, which
        // passes no input.
        return createKernelID(mExportForEachIdx_polar, 58, null, null);
    }

    public Script.KernelID getKernelID_spiral() {
        return createKernelID(mExportForEachIdx_spiral, 58, null, null);
    }

    public Script.KernelID getKernelID_slim() {
        return createKernelID(mExportForEachIdx_slim, 59, null, null);
    }

    public Script.KernelID getKernelID_trip() {
        return createKernelID(mExportForEachIdx_trip, 59, null, null);
    }

    public Script.KernelID getKernelID_bumped_glass() {
        return createKernelID(mExportForEachIdx_bumped_glass, 59, null, null);
    }

    public Script.KernelID getKernelID_stripes() {
        return createKernelID(mExportForEachIdx_stripes, 59, null, null);
    }

    public Script.KernelID getKernelID_kaleidoscope() {
        return createKernelID(mExportForEachIdx_kaleidoscope, 58, null, null);
    }

    public Script.KernelID getKernelID_kaleidoscope_lookup() {
        return createKernelID(mExportForEachIdx_kaleidoscope_lookup, 58, null, null);
    }

    public Script.KernelID getKernelID_mandelbrot() {
        // mandelbrot takes input and output (59), while mandelbrot3 below is output-only (58). The
        // signature must agree with how each forEach_ method launches the kernel.
        return createKernelID(mExportForEachIdx_mandelbrot, 59, null, null);
    }

    public Script.KernelID getKernelID_mandelbrot3() {
        return createKernelID(mExportForEachIdx_mandelbrot3, 58, null, null);
    }

    public Script.KernelID getKernelID_julia() {
        return createKernelID(mExportForEachIdx_julia, 58, null, null);
    }

    public Script.KernelID getKernelID_rectTiles() {
        return createKernelID(mExportForEachIdx_rectTiles, 59, null, null);
    }

    public Script.KernelID getKernelID_triangleTiles() {
        return createKernelID(mExportForEachIdx_triangleTiles, 59, null, null);
    }

    public Script.KernelID getKernelID_hexTiles() {
        return createKernelID(mExportForEachIdx_hexTiles, 59, null, null);
    }

    public Script.KernelID getKernelID_hexKaleidoscope() {
        // hexKaleidoscope is output-only, so its signature is 58, unlike hexTiles above.
        return createKernelID(mExportForEachIdx_hexKaleidoscope, 58, null, null);
    }

    public Script.KernelID getKernelID_blendHorizontal() {
        return createKernelID(mExportForEachIdx_blendHorizontal, 58, null, null);
    }

    public Script.KernelID getKernelID_displace() {
        return createKernelID(mExportForEachIdx_displace, 58, null, null);
    }

    public Script.KernelID getKernelID_radial_displace() {
        return createKernelID(mExportForEachIdx_radial_displace, 58, null, null);
    }

    public Script.KernelID getKernelID_polarDisplace() {
        return createKernelID(mExportForEachIdx_polarDisplace, 58, null, null);
    }

    public Script.KernelID getKernelID_linearRipple() {
        return createKernelID(mExportForEachIdx_linearRipple, 59, null, null);
    }

    public Script.KernelID getKernelID_horizontal_gradient() {
        // Signature 59, matching forEach_horizontal_gradient, which passes both allocations.
        return createKernelID(mExportForEachIdx_horizontal_gradient, 59, null, null);
    }

    // Slot numbers tie each Java field to one script global. Each number from 0 to 119 belongs to
    // exactly one field. Declaration order differs from slot order: colorMap, tolerance, k1, k2
    // and radius take slots 85 to 89 but are declared at the end.
    private static final int mExportVarIdx_size = 0;
    // The only copy given its starting value inline rather than in the constructor. Both run
    // before any setter, so the effect is the same.
    private float mExportVar_size = 0.75f;
    // Returns the Java copy. Nothing here reads the value back from the script.
    public float get_size() {
        return mExportVar_size;
    }
    // Returns a handle to slot 0 for binding this global in a ScriptGroup. No Element is given, as
    // for every FieldID here.
    public Script.FieldID getFieldID_size() {
        return createFieldID(mExportVarIdx_size, null);
    }
    // Synchronized on this object, like every setter here. setVar runs before the copy is updated,
    // so if setVar throws, get_size still reports the old value.
    public synchronized void set_size(float v) {
        setVar(mExportVarIdx_size, v);
        mExportVar_size = v;
    }

    private static final int mExportVarIdx_size2 = 1;
    private float mExportVar_size2;
    public float get_size2() {
        return mExportVar_size2;
    }
    public Script.FieldID getFieldID_size2() {
        return createFieldID(mExportVarIdx_size2, null);
    }
    public synchronized void set_size2(float v) {
        setVar(mExportVarIdx_size2, v);
        mExportVar_size2 = v;
    }

    private static final int mExportVarIdx_size3 = 2;
    private float mExportVar_size3;
    public float get_size3() {
        return mExportVar_size3;
    }
    public Script.FieldID getFieldID_size3() {
        return createFieldID(mExportVarIdx_size3, null);
    }
    public synchronized void set_size3(float v) {
        setVar(mExportVarIdx_size3, v);
        mExportVar_size3 = v;
    }

    private static final int mExportVarIdx_sizeX = 3;
    private float mExportVar_sizeX;
    public float get_sizeX() {
        return mExportVar_sizeX;
    }
    public Script.FieldID getFieldID_sizeX() {
        return createFieldID(mExportVarIdx_sizeX, null);
    }
    public synchronized void set_sizeX(float v) {
        setVar(mExportVarIdx_sizeX, v);
        mExportVar_sizeX = v;
    }

    private static final int mExportVarIdx_sizeY = 4;
    private float mExportVar_sizeY;
    public float get_sizeY() {
        return mExportVar_sizeY;
    }
    public Script.FieldID getFieldID_sizeY() {
        return createFieldID(mExportVarIdx_sizeY, null);
    }
    public synchronized void set_sizeY(float v) {
        setVar(mExportVarIdx_sizeY, v);
        mExportVar_sizeY = v;
    }

    private static final int mExportVarIdx_sizeShape = 5;
    private float mExportVar_sizeShape;
    public float get_sizeShape() {
        return mExportVar_sizeShape;
    }
    public Script.FieldID getFieldID_sizeShape() {
        return createFieldID(mExportVarIdx_sizeShape, null);
    }
    public synchronized void set_sizeShape(float v) {
        setVar(mExportVarIdx_sizeShape, v);
        mExportVar_sizeShape = v;
    }

    private static final int mExportVarIdx_intensity = 6;
    private float mExportVar_intensity;
    public float get_intensity() {
        return mExportVar_intensity;
    }
    public Script.FieldID getFieldID_intensity() {
        return createFieldID(mExportVarIdx_intensity, null);
    }
    public synchronized void set_intensity(float v) {
        setVar(mExportVarIdx_intensity, v);
        mExportVar_intensity = v;
    }

    // Starts at 1 in Java. It is a separate slot from dampening, which starts at 0.
    private static final int mExportVarIdx_radial_dampening = 7;
    private float mExportVar_radial_dampening;
    public float get_radial_dampening() {
        return mExportVar_radial_dampening;
    }
    public Script.FieldID getFieldID_radial_dampening() {
        return createFieldID(mExportVarIdx_radial_dampening, null);
    }
    public synchronized void set_radial_dampening(float v) {
        setVar(mExportVarIdx_radial_dampening, v);
        mExportVar_radial_dampening = v;
    }

    private Element elementI32;

    // Slot 8. The constructor assigns nothing here, so get_sourceWidth returns 0 until
    // set_sourceWidth is called.
    private static final int mExportVarIdx_sourceWidth = 8;
    private int mExportVar_sourceWidth;
    public int get_sourceWidth() {
        return mExportVar_sourceWidth;
    }
    public Script.FieldID getFieldID_sourceWidth() {
        return createFieldID(mExportVarIdx_sourceWidth, null);
    }
    // The int overload of setVar sends four bytes. The Java type of v decides which overload runs,
    // so each field's Java type fixes how its value reaches the script.
    public synchronized void set_sourceWidth(int v) {
        setVar(mExportVarIdx_sourceWidth, v);
        mExportVar_sourceWidth = v;
    }

    private static final int mExportVarIdx_sourceHeight = 9;
    private int mExportVar_sourceHeight;
    public int get_sourceHeight() {
        return mExportVar_sourceHeight;
    }
    public Script.FieldID getFieldID_sourceHeight() {
        return createFieldID(mExportVarIdx_sourceHeight, null);
    }
    public synchronized void set_sourceHeight(int v) {
        setVar(mExportVarIdx_sourceHeight, v);
        mExportVar_sourceHeight = v;
    }

    // Slots 10 to 15 are three width and height pairs. width3 and height3 are set to 0 in the
    // constructor; the others keep Java's default of 0.
    private static final int mExportVarIdx_width = 10;
    private int mExportVar_width;
    public int get_width() {
        return mExportVar_width;
    }
    public Script.FieldID getFieldID_width() {
        return createFieldID(mExportVarIdx_width, null);
    }
    public synchronized void set_width(int v) {
        setVar(mExportVarIdx_width, v);
        mExportVar_width = v;
    }

    private static final int mExportVarIdx_height = 11;
    private int mExportVar_height;
    public int get_height() {
        return mExportVar_height;
    }
    public Script.FieldID getFieldID_height() {
        return createFieldID(mExportVarIdx_height, null);
    }
    public synchronized void set_height(int v) {
        setVar(mExportVarIdx_height, v);
        mExportVar_height = v;
    }

    private static final int mExportVarIdx_width2 = 12;
    private int mExportVar_width2;
    public int get_width2() {
        return mExportVar_width2;
    }
    public Script.FieldID getFieldID_width2() {
        return createFieldID(mExportVarIdx_width2, null);
    }
    public synchronized void set_width2(int v) {
        setVar(mExportVarIdx_width2, v);
        mExportVar_width2 = v;
    }

    private static final int mExportVarIdx_height2 = 13;
    private int mExportVar_height2;
    public int get_height2() {
        return mExportVar_height2;
    }
    public Script.FieldID getFieldID_height2() {
        return createFieldID(mExportVarIdx_height2, null);
    }
    public synchronized void set_height2(int v) {
        setVar(mExportVarIdx_height2, v);
        mExportVar_height2 = v;
    }

    private static final int mExportVarIdx_width3 = 14;
    private int mExportVar_width3;
    public int get_width3() {
        return mExportVar_width3;
    }
    public Script.FieldID getFieldID_width3() {
        return createFieldID(mExportVarIdx_width3, null);
    }
    public synchronized void set_width3(int v) {
        setVar(mExportVarIdx_width3, v);
        mExportVar_width3 = v;
    }

    private static final int mExportVarIdx_height3 = 15;
    private int mExportVar_height3;
    public int get_height3() {
        return mExportVar_height3;
    }
    public Script.FieldID getFieldID_height3() {
        return createFieldID(mExportVarIdx_height3, null);
    }
    public synchronized void set_height3(int v) {
        setVar(mExportVarIdx_height3, v);
        mExportVar_height3 = v;
    }

    // A float slot among int slots. setVar is chosen by the Java type, so this one goes through
    // the float overload.
    private static final int mExportVarIdx_diag = 16;
    private float mExportVar_diag;
    public float get_diag() {
        return mExportVar_diag;
    }
    public Script.FieldID getFieldID_diag() {
        return createFieldID(mExportVarIdx_diag, null);
    }
    public synchronized void set_diag(float v) {
        setVar(mExportVarIdx_diag, v);
        mExportVar_diag = v;
    }

    // Int slots 17 and 18 hold the out dimensions. Neither has a starting value.
    private static final int mExportVarIdx_outWidth = 17;
    private int mExportVar_outWidth;
    public int get_outWidth() {
        return mExportVar_outWidth;
    }
    public Script.FieldID getFieldID_outWidth() {
        return createFieldID(mExportVarIdx_outWidth, null);
    }
    public synchronized void set_outWidth(int v) {
        setVar(mExportVarIdx_outWidth, v);
        mExportVar_outWidth = v;
    }

    private static final int mExportVarIdx_outHeight = 18;
    private int mExportVar_outHeight;
    public int get_outHeight() {
        return mExportVar_outHeight;
    }
    public Script.FieldID getFieldID_outHeight() {
        return createFieldID(mExportVarIdx_outHeight, null);
    }
    public synchronized void set_outHeight(int v) {
        setVar(mExportVarIdx_outHeight, v);
        mExportVar_outHeight = v;
    }

    // Slots 19 to 26 are a center and three offset pairs, all starting at 0.0.
    private static final int mExportVarIdx_centerX = 19;
    private float mExportVar_centerX;
    public float get_centerX() {
        return mExportVar_centerX;
    }
    public Script.FieldID getFieldID_centerX() {
        return createFieldID(mExportVarIdx_centerX, null);
    }
    public synchronized void set_centerX(float v) {
        setVar(mExportVarIdx_centerX, v);
        mExportVar_centerX = v;
    }

    private static final int mExportVarIdx_centerY = 20;
    private float mExportVar_centerY;
    public float get_centerY() {
        return mExportVar_centerY;
    }
    public Script.FieldID getFieldID_centerY() {
        return createFieldID(mExportVarIdx_centerY, null);
    }
    public synchronized void set_centerY(float v) {
        setVar(mExportVarIdx_centerY, v);
        mExportVar_centerY = v;
    }

    private static final int mExportVarIdx_offsetX = 21;
    private float mExportVar_offsetX;
    public float get_offsetX() {
        return mExportVar_offsetX;
    }
    public Script.FieldID getFieldID_offsetX() {
        return createFieldID(mExportVarIdx_offsetX, null);
    }
    public synchronized void set_offsetX(float v) {
        setVar(mExportVarIdx_offsetX, v);
        mExportVar_offsetX = v;
    }

    private static final int mExportVarIdx_offsetY = 22;
    private float mExportVar_offsetY;
    public float get_offsetY() {
        return mExportVar_offsetY;
    }
    public Script.FieldID getFieldID_offsetY() {
        return createFieldID(mExportVarIdx_offsetY, null);
    }
    public synchronized void set_offsetY(float v) {
        setVar(mExportVarIdx_offsetY, v);
        mExportVar_offsetY = v;
    }

    private static final int mExportVarIdx_offsetX2 = 23;
    private float mExportVar_offsetX2;
    public float get_offsetX2() {
        return mExportVar_offsetX2;
    }
    public Script.FieldID getFieldID_offsetX2() {
        return createFieldID(mExportVarIdx_offsetX2, null);
    }
    public synchronized void set_offsetX2(float v) {
        setVar(mExportVarIdx_offsetX2, v);
        mExportVar_offsetX2 = v;
    }

    private static final int mExportVarIdx_offsetY2 = 24;
    private float mExportVar_offsetY2;
    public float get_offsetY2() {
        return mExportVar_offsetY2;
    }
    public Script.FieldID getFieldID_offsetY2() {
        return createFieldID(mExportVarIdx_offsetY2, null);
    }
    public synchronized void set_offsetY2(float v) {
        setVar(mExportVarIdx_offsetY2, v);
        mExportVar_offsetY2 = v;
    }

    private static final int mExportVarIdx_offsetX3 = 25;
    private float mExportVar_offsetX3;
    public float get_offsetX3() {
        return mExportVar_offsetX3;
    }
    public Script.FieldID getFieldID_offsetX3() {
        return createFieldID(mExportVarIdx_offsetX3, null);
    }
    public synchronized void set_offsetX3(float v) {
        setVar(mExportVarIdx_offsetX3, v);
        mExportVar_offsetX3 = v;
    }

    private static final int mExportVarIdx_offsetY3 = 26;
    private float mExportVar_offsetY3;
    public float get_offsetY3() {
        return mExportVar_offsetY3;
    }
    public Script.FieldID getFieldID_offsetY3() {
        return createFieldID(mExportVarIdx_offsetY3, null);
    }
    public synchronized void set_offsetY3(float v) {
        setVar(mExportVarIdx_offsetY3, v);
        mExportVar_offsetY3 = v;
    }

    // Both start at 3.0 in the constructor.
    private static final int mExportVarIdx_mappedWidth = 27;
    private float mExportVar_mappedWidth;
    public float get_mappedWidth() {
        return mExportVar_mappedWidth;
    }
    public Script.FieldID getFieldID_mappedWidth() {
        return createFieldID(mExportVarIdx_mappedWidth, null);
    }
    public synchronized void set_mappedWidth(float v) {
        setVar(mExportVarIdx_mappedWidth, v);
        mExportVar_mappedWidth = v;
    }

    private static final int mExportVarIdx_mappedHeight = 28;
    private float mExportVar_mappedHeight;
    public float get_mappedHeight() {
        return mExportVar_mappedHeight;
    }
    public Script.FieldID getFieldID_mappedHeight() {
        return createFieldID(mExportVarIdx_mappedHeight, null);
    }
    public synchronized void set_mappedHeight(float v) {
        setVar(mExportVarIdx_mappedHeight, v);
        mExportVar_mappedHeight = v;
    }

    private static final int mExportVarIdx_scale = 29;
    private float mExportVar_scale;
    public float get_scale() {
        return mExportVar_scale;
    }
    public Script.FieldID getFieldID_scale() {
        return createFieldID(mExportVarIdx_scale, null);
    }
    public synchronized void set_scale(float v) {
        setVar(mExportVarIdx_scale, v);
        mExportVar_scale = v;
    }

    private static final int mExportVarIdx_scaleX = 30;
    private float mExportVar_scaleX;
    public float get_scaleX() {
        return mExportVar_scaleX;
    }
    public Script.FieldID getFieldID_scaleX() {
        return createFieldID(mExportVarIdx_scaleX, null);
    }
    public synchronized void set_scaleX(float v) {
        setVar(mExportVarIdx_scaleX, v);
        mExportVar_scaleX = v;
    }

    private static final int mExportVarIdx_scaleY = 31;
    private float mExportVar_scaleY;
    public float get_scaleY() {
        return mExportVar_scaleY;
    }
    public Script.FieldID getFieldID_scaleY() {
        return createFieldID(mExportVarIdx_scaleY, null);
    }
    public synchronized void set_scaleY(float v) {
        setVar(mExportVarIdx_scaleY, v);
        mExportVar_scaleY = v;
    }

    private static final int mExportVarIdx_dampening = 32;
    private float mExportVar_dampening;
    public float get_dampening() {
        return mExportVar_dampening;
    }
    public Script.FieldID getFieldID_dampening() {
        return createFieldID(mExportVarIdx_dampening, null);
    }
    public synchronized void set_dampening(float v) {
        setVar(mExportVarIdx_dampening, v);
        mExportVar_dampening = v;
    }

    // Int slot 33, starting at 2. Any limit it sets is enforced only in the script.
    private static final int mExportVarIdx_fractalIterations = 33;
    private int mExportVar_fractalIterations;
    public int get_fractalIterations() {
        return mExportVar_fractalIterations;
    }
    public Script.FieldID getFieldID_fractalIterations() {
        return createFieldID(mExportVarIdx_fractalIterations, null);
    }
    public synchronized void set_fractalIterations(int v) {
        setVar(mExportVarIdx_fractalIterations, v);
        mExportVar_fractalIterations = v;
    }

    // Int slot 34, starting at 8.
    private static final int mExportVarIdx_count = 34;
    private int mExportVar_count;
    public int get_count() {
        return mExportVar_count;
    }
    public Script.FieldID getFieldID_count() {
        return createFieldID(mExportVarIdx_count, null);
    }
    public synchronized void set_count(int v) {
        setVar(mExportVarIdx_count, v);
        mExportVar_count = v;
    }

    private static final int mExportVarIdx_phase = 35;
    private float mExportVar_phase;
    public float get_phase() {
        return mExportVar_phase;
    }
    public Script.FieldID getFieldID_phase() {
        return createFieldID(mExportVarIdx_phase, null);
    }
    public synchronized void set_phase(float v) {
        setVar(mExportVarIdx_phase, v);
        mExportVar_phase = v;
    }

    private static final int mExportVarIdx_angle = 36;
    private float mExportVar_angle;
    public float get_angle() {
        return mExportVar_angle;
    }
    public Script.FieldID getFieldID_angle() {
        return createFieldID(mExportVarIdx_angle, null);
    }
    public synchronized void set_angle(float v) {
        setVar(mExportVarIdx_angle, v);
        mExportVar_angle = v;
    }

    // Allocation slot. setVar binds the allocation object itself, and the Java field keeps the
    // same reference, so get_input returns the caller's allocation.
    private static final int mExportVarIdx_input = 37;
    private android.renderscript.Allocation mExportVar_input;
    public Allocation get_input() {
        return mExportVar_input;
    }
    public Script.FieldID getFieldID_input() {
        return createFieldID(mExportVarIdx_input, null);
    }
    // The object is bound, not its contents, so later writes into that allocation need no new call
    // here.
    public synchronized void set_input(Allocation v) {
        setVar(mExportVarIdx_input, v);
        mExportVar_input = v;
    }

    private static final int mExportVarIdx_input2 = 38;
    private android.renderscript.Allocation mExportVar_input2;
    public Allocation get_input2() {
        return mExportVar_input2;
    }
    public Script.FieldID getFieldID_input2() {
        return createFieldID(mExportVarIdx_input2, null);
    }
    public synchronized void set_input2(Allocation v) {
        setVar(mExportVarIdx_input2, v);
        mExportVar_input2 = v;
    }

    private static final int mExportVarIdx_input3 = 39;
    private android.renderscript.Allocation mExportVar_input3;
    public Allocation get_input3() {
        return mExportVar_input3;
    }
    public Script.FieldID getFieldID_input3() {
        return createFieldID(mExportVarIdx_input3, null);
    }
    public synchronized void set_input3(Allocation v) {
        setVar(mExportVarIdx_input3, v);
        mExportVar_input3 = v;
    }

    // Mask allocation, separate from the three inputs. maskTx, maskTy, maskSx, maskSy, maskWidth
    // and maskHeight are its own scalar slots.
    private static final int mExportVarIdx_inputMask = 40;
    private android.renderscript.Allocation mExportVar_inputMask;
    public Allocation get_inputMask() {
        return mExportVar_inputMask;
    }
    public Script.FieldID getFieldID_inputMask() {
        return createFieldID(mExportVarIdx_inputMask, null);
    }
    public synchronized void set_inputMask(Allocation v) {
        setVar(mExportVarIdx_inputMask, v);
        mExportVar_inputMask = v;
    }

    // Allocation slot 41, set apart from the allocations passed to the forEach_ methods.
    private static final int mExportVarIdx_output = 41;
    private android.renderscript.Allocation mExportVar_output;
    public Allocation get_output() {
        return mExportVar_output;
    }
    public Script.FieldID getFieldID_output() {
        return createFieldID(mExportVarIdx_output, null);
    }
    public synchronized void set_output(Allocation v) {
        setVar(mExportVarIdx_output, v);
        mExportVar_output = v;
    }

    private Element elementAllocation;

    private static final int mExportVarIdx_extrapolation = 42;
    private int mExportVar_extrapolation;
    public int get_extrapolation() {
        return mExportVar_extrapolation;
    }
    public Script.FieldID getFieldID_extrapolation() {
        return createFieldID(mExportVarIdx_extrapolation, null);
    }
    public synchronized void set_extrapolation(int v) {
        setVar(mExportVarIdx_extrapolation, v);
        mExportVar_extrapolation = v;
    }

    private static final int mExportVarIdx_extrapolation2 = 43;
    private int mExportVar_extrapolation2;
    public int get_extrapolation2() {
        return mExportVar_extrapolation2;
    }
    public Script.FieldID getFieldID_extrapolation2() {
        return createFieldID(mExportVarIdx_extrapolation2, null);
    }
    public synchronized void set_extrapolation2(int v) {
        setVar(mExportVarIdx_extrapolation2, v);
        mExportVar_extrapolation2 = v;
    }

    private static final int mExportVarIdx_extrapolation3 = 44;
    private int mExportVar_extrapolation3;
    public int get_extrapolation3() {
        return mExportVar_extrapolation3;
    }
    public Script.FieldID getFieldID_extrapolation3() {
        return createFieldID(mExportVarIdx_extrapolation3, null);
    }
    public synchronized void set_extrapolation3(int v) {
        setVar(mExportVarIdx_extrapolation3, v);
        mExportVar_extrapolation3 = v;
    }

    private static final int mExportVarIdx_subAspectRatio = 45;
    private float mExportVar_subAspectRatio;
    public float get_subAspectRatio() {
        return mExportVar_subAspectRatio;
    }
    public Script.FieldID getFieldID_subAspectRatio() {
        return createFieldID(mExportVarIdx_subAspectRatio, null);
    }
    public synchronized void set_subAspectRatio(float v) {
        setVar(mExportVarIdx_subAspectRatio, v);
        mExportVar_subAspectRatio = v;
    }

    private static final int mExportVarIdx_distortion = 46;
    private float mExportVar_distortion;
    public float get_distortion() {
        return mExportVar_distortion;
    }
    public Script.FieldID getFieldID_distortion() {
        return createFieldID(mExportVarIdx_distortion, null);
    }
    public synchronized void set_distortion(float v) {
        setVar(mExportVarIdx_distortion, v);
        mExportVar_distortion = v;
    }

    private static final int mExportVarIdx_displacement = 47;
    private float mExportVar_displacement;
    public float get_displacement() {
        return mExportVar_displacement;
    }
    public Script.FieldID getFieldID_displacement() {
        return createFieldID(mExportVarIdx_displacement, null);
    }
    public synchronized void set_displacement(float v) {
        setVar(mExportVarIdx_displacement, v);
        mExportVar_displacement = v;
    }

    private static final int mExportVarIdx_lowResColorBleed = 48;
    private float mExportVar_lowResColorBleed;
    public float get_lowResColorBleed() {
        return mExportVar_lowResColorBleed;
    }
    public Script.FieldID getFieldID_lowResColorBleed() {
        return createFieldID(mExportVarIdx_lowResColorBleed, null);
    }
    public synchronized void set_lowResColorBleed(float v) {
        setVar(mExportVarIdx_lowResColorBleed, v);
        mExportVar_lowResColorBleed = v;
    }

    // Int slot 49, starting at 0.
    private static final int mExportVarIdx_overlap = 49;
    private int mExportVar_overlap;
    public int get_overlap() {
        return mExportVar_overlap;
    }
    public Script.FieldID getFieldID_overlap() {
        return createFieldID(mExportVarIdx_overlap, null);
    }
    public synchronized void set_overlap(int v) {
        setVar(mExportVarIdx_overlap, v);
        mExportVar_overlap = v;
    }

    // Boolean slot 50. It starts false in Java because the constructor does not assign it.
    private static final int mExportVarIdx_mirror = 50;
    private boolean mExportVar_mirror;

    private Element elementBoolean;
    // One-byte packer shared by set_mirror, set_invertArea and set_perspectiveFit. All three
    // setters are synchronized on this object, so one flag's reset, addBoolean and setVar never
    // interleave with another's on the shared packer.
    private FieldPacker fieldPackerBoolean;

    public boolean get_mirror() {
        return mExportVar_mirror;
    }
    public Script.FieldID getFieldID_mirror() {
        return createFieldID(mExportVarIdx_mirror, null);
    }
    public synchronized void set_mirror(boolean v) {
        // Created on first use and rewound with reset on each later call. The packer then holds
        // only the new flag's single byte when setVar reads it.
        if (fieldPackerBoolean != null) {
            fieldPackerBoolean.reset();
        } else {
            fieldPackerBoolean = new FieldPacker(1);
        }
        fieldPackerBoolean.addBoolean(v);
        // Booleans are sent as a packed byte through the FieldPacker form of setVar rather than
        // through a scalar overload.
        setVar(mExportVarIdx_mirror, fieldPackerBoolean);
        mExportVar_mirror = v;
    }

    private static final int mExportVarIdx_perspective = 51;
    private float mExportVar_perspective;
    public float get_perspective() {
        return mExportVar_perspective;
    }
    public Script.FieldID getFieldID_perspective() {
        return createFieldID(mExportVarIdx_perspective, null);
    }
    public synchronized void set_perspective(float v) {
        setVar(mExportVarIdx_perspective, v);
        mExportVar_perspective = v;
    }

    // Each color is one 32-bit int sent unchanged by setVar. color1 to color4 take slots 52 to 55
    // and start at 0.
    private static final int mExportVarIdx_color1 = 52;
    private int mExportVar_color1;
    public int get_color1() {
        return mExportVar_color1;
    }
    public Script.FieldID getFieldID_color1() {
        return createFieldID(mExportVarIdx_color1, null);
    }
    public synchronized void set_color1(int v) {
        setVar(mExportVarIdx_color1, v);
        mExportVar_color1 = v;
    }

    private static final int mExportVarIdx_color2 = 53;
    private int mExportVar_color2;
    public int get_color2() {
        return mExportVar_color2;
    }
    public Script.FieldID getFieldID_color2() {
        return createFieldID(mExportVarIdx_color2, null);
    }
    public synchronized void set_color2(int v) {
        setVar(mExportVarIdx_color2, v);
        mExportVar_color2 = v;
    }

    private static final int mExportVarIdx_color3 = 54;
    private int mExportVar_color3;
    public int get_color3() {
        return mExportVar_color3;
    }
    public Script.FieldID getFieldID_color3() {
        return createFieldID(mExportVarIdx_color3, null);
    }
    public synchronized void set_color3(int v) {
        setVar(mExportVarIdx_color3, v);
        mExportVar_color3 = v;
    }

    private static final int mExportVarIdx_color4 = 55;
    private int mExportVar_color4;
    public int get_color4() {
        return mExportVar_color4;
    }
    public Script.FieldID getFieldID_color4() {
        return createFieldID(mExportVarIdx_color4, null);
    }
    public synchronized void set_color4(int v) {
        setVar(mExportVarIdx_color4, v);
        mExportVar_color4 = v;
    }

    // Sent on its own. set_angle does not update cosAngle or sinAngle, so callers who change angle
    // must also send these if the script uses both.
    private static final int mExportVarIdx_cosAngle = 56;
    private float mExportVar_cosAngle;
    public float get_cosAngle() {
        return mExportVar_cosAngle;
    }
    public Script.FieldID getFieldID_cosAngle() {
        return createFieldID(mExportVarIdx_cosAngle, null);
    }
    public synchronized void set_cosAngle(float v) {
        setVar(mExportVarIdx_cosAngle, v);
        mExportVar_cosAngle = v;
    }

    private static final int mExportVarIdx_sinAngle = 57;
    private float mExportVar_sinAngle;
    public float get_sinAngle() {
        return mExportVar_sinAngle;
    }
    public Script.FieldID getFieldID_sinAngle() {
        return createFieldID(mExportVarIdx_sinAngle, null);
    }
    public synchronized void set_sinAngle(float v) {
        setVar(mExportVarIdx_sinAngle, v);
        mExportVar_sinAngle = v;
    }

    // Like cosAngle and sinAngle, cosPhase and sinPhase are not derived from phase; each has its
    // own setter.
    private static final int mExportVarIdx_cosPhase = 58;
    private float mExportVar_cosPhase;
    public float get_cosPhase() {
        return mExportVar_cosPhase;
    }
    public Script.FieldID getFieldID_cosPhase() {
        return createFieldID(mExportVarIdx_cosPhase, null);
    }
    public synchronized void set_cosPhase(float v) {
        setVar(mExportVarIdx_cosPhase, v);
        mExportVar_cosPhase = v;
    }

    private static final int mExportVarIdx_sinPhase = 59;
    private float mExportVar_sinPhase;
    public float get_sinPhase() {
        return mExportVar_sinPhase;
    }
    public Script.FieldID getFieldID_sinPhase() {
        return createFieldID(mExportVarIdx_sinPhase, null);
    }
    public synchronized void set_sinPhase(float v) {
        setVar(mExportVarIdx_sinPhase, v);
        mExportVar_sinPhase = v;
    }

    // Int slot 60, starting at 0.
    private static final int mExportVarIdx_blendType = 60;
    private int mExportVar_blendType;
    public int get_blendType() {
        return mExportVar_blendType;
    }
    public Script.FieldID getFieldID_blendType() {
        return createFieldID(mExportVarIdx_blendType, null);
    }
    public synchronized void set_blendType(int v) {
        setVar(mExportVarIdx_blendType, v);
        mExportVar_blendType = v;
    }

    private static final int mExportVarIdx_invertArea = 61;
    private boolean mExportVar_invertArea;

    private FieldPacker fieldPackerI32;

    public boolean get_invertArea() {
        return mExportVar_invertArea;
    }
    public Script.FieldID getFieldID_invertArea() {
        return createFieldID(mExportVarIdx_invertArea, null);
    }
    // Same packer reuse as set_mirror, writing slot 61 instead.
    public synchronized void set_invertArea(boolean v) {
        if (fieldPackerBoolean != null) {
            fieldPackerBoolean.reset();
        } else {
            fieldPackerBoolean = new FieldPacker(1);
        }
        fieldPackerBoolean.addBoolean(v);
        setVar(mExportVarIdx_invertArea, fieldPackerBoolean);
        mExportVar_invertArea = v;
    }

    // Slots 62 to 65 start at 0.0 in Java, including both mask scale values.
    private static final int mExportVarIdx_maskTx = 62;
    private float mExportVar_maskTx;
    public float get_maskTx() {
        return mExportVar_maskTx;
    }
    public Script.FieldID getFieldID_maskTx() {
        return createFieldID(mExportVarIdx_maskTx, null);
    }
    public synchronized void set_maskTx(float v) {
        setVar(mExportVarIdx_maskTx, v);
        mExportVar_maskTx = v;
    }

    private static final int mExportVarIdx_maskTy = 63;
    private float mExportVar_maskTy;
    public float get_maskTy() {
        return mExportVar_maskTy;
    }
    public Script.FieldID getFieldID_maskTy() {
        return createFieldID(mExportVarIdx_maskTy, null);
    }
    public synchronized void set_maskTy(float v) {
        setVar(mExportVarIdx_maskTy, v);
        mExportVar_maskTy = v;
    }

    private static final int mExportVarIdx_maskSx = 64;
    private float mExportVar_maskSx;
    public float get_maskSx() {
        return mExportVar_maskSx;
    }
    public Script.FieldID getFieldID_maskSx() {
        return createFieldID(mExportVarIdx_maskSx, null);
    }
    public synchronized void set_maskSx(float v) {
        setVar(mExportVarIdx_maskSx, v);
        mExportVar_maskSx = v;
    }

    private static final int mExportVarIdx_maskSy = 65;
    private float mExportVar_maskSy;
    public float get_maskSy() {
        return mExportVar_maskSy;
    }
    public Script.FieldID getFieldID_maskSy() {
        return createFieldID(mExportVarIdx_maskSy, null);
    }
    public synchronized void set_maskSy(float v) {
        setVar(mExportVarIdx_maskSy, v);
        mExportVar_maskSy = v;
    }

    // Int slots 66 and 67, starting at 0.
    private static final int mExportVarIdx_maskWidth = 66;
    private int mExportVar_maskWidth;
    public int get_maskWidth() {
        return mExportVar_maskWidth;
    }
    public Script.FieldID getFieldID_maskWidth() {
        return createFieldID(mExportVarIdx_maskWidth, null);
    }
    public synchronized void set_maskWidth(int v) {
        setVar(mExportVarIdx_maskWidth, v);
        mExportVar_maskWidth = v;
    }

    private static final int mExportVarIdx_maskHeight = 67;
    private int mExportVar_maskHeight;
    public int get_maskHeight() {
        return mExportVar_maskHeight;
    }
    public Script.FieldID getFieldID_maskHeight() {
        return createFieldID(mExportVarIdx_maskHeight, null);
    }
    public synchronized void set_maskHeight(int v) {
        setVar(mExportVarIdx_maskHeight, v);
        mExportVar_maskHeight = v;
    }

    // Starts at 0.5 in the constructor.
    private static final int mExportVarIdx_balance = 68;
    private float mExportVar_balance;
    public float get_balance() {
        return mExportVar_balance;
    }
    public Script.FieldID getFieldID_balance() {
        return createFieldID(mExportVarIdx_balance, null);
    }
    public synchronized void set_balance(float v) {
        setVar(mExportVarIdx_balance, v);
        mExportVar_balance = v;
    }

    private static final int mExportVarIdx_perspectiveFit = 69;
    private boolean mExportVar_perspectiveFit;
    public boolean get_perspectiveFit() {
        return mExportVar_perspectiveFit;
    }
    public Script.FieldID getFieldID_perspectiveFit() {
        return createFieldID(mExportVarIdx_perspectiveFit, null);
    }
    // Calling this sends the flag to slot 69. The constructor's true set only the Java copy, and
    // no setVar ran then.
    public synchronized void set_perspectiveFit(boolean v) {
        if (fieldPackerBoolean != null) {
            fieldPackerBoolean.reset();
        } else {
            fieldPackerBoolean = new FieldPacker(1);
        }
        fieldPackerBoolean.addBoolean(v);
        setVar(mExportVarIdx_perspectiveFit, fieldPackerBoolean);
        mExportVar_perspectiveFit = v;
    }

    // Starts at 0.0 in Java; the constructor does not assign it.
    private static final int mExportVarIdx_gamma = 70;
    private float mExportVar_gamma;
    public float get_gamma() {
        return mExportVar_gamma;
    }
    public Script.FieldID getFieldID_gamma() {
        return createFieldID(mExportVarIdx_gamma, null);
    }
    public synchronized void set_gamma(float v) {
        setVar(mExportVarIdx_gamma, v);
        mExportVar_gamma = v;
    }

    // brightness, contrast and saturation each come with a second slot (brightness2, contrast2,
    // saturation2), sent independently.
    private static final int mExportVarIdx_brightness = 71;
    private float mExportVar_brightness;
    public float get_brightness() {
        return mExportVar_brightness;
    }
    public Script.FieldID getFieldID_brightness() {
        return createFieldID(mExportVarIdx_brightness, null);
    }
    public synchronized void set_brightness(float v) {
        setVar(mExportVarIdx_brightness, v);
        mExportVar_brightness = v;
    }

    private static final int mExportVarIdx_brightness2 = 72;
    private float mExportVar_brightness2;
    public float get_brightness2() {
        return mExportVar_brightness2;
    }
    public Script.FieldID getFieldID_brightness2() {
        return createFieldID(mExportVarIdx_brightness2, null);
    }
    public synchronized void set_brightness2(float v) {
        setVar(mExportVarIdx_brightness2, v);
        mExportVar_brightness2 = v;
    }

    private static final int mExportVarIdx_contrast = 73;
    private float mExportVar_contrast;
    public float get_contrast() {
        return mExportVar_contrast;
    }
    public Script.FieldID getFieldID_contrast() {
        return createFieldID(mExportVarIdx_contrast, null);
    }
    public synchronized void set_contrast(float v) {
        setVar(mExportVarIdx_contrast, v);
        mExportVar_contrast = v;
    }

    private static final int mExportVarIdx_contrast2 = 74;
    private float mExportVar_contrast2;
    public float get_contrast2() {
        return mExportVar_contrast2;
    }
    public Script.FieldID getFieldID_contrast2() {
        return createFieldID(mExportVarIdx_contrast2, null);
    }
    public synchronized void set_contrast2(float v) {
        setVar(mExportVarIdx_contrast2, v);
        mExportVar_contrast2 = v;
    }

    private static final int mExportVarIdx_saturation = 75;
    private float mExportVar_saturation;
    public float get_saturation() {
        return mExportVar_saturation;
    }
    public Script.FieldID getFieldID_saturation() {
        return createFieldID(mExportVarIdx_saturation, null);
    }
    public synchronized void set_saturation(float v) {
        setVar(mExportVarIdx_saturation, v);
        mExportVar_saturation = v;
    }

    private static final int mExportVarIdx_saturation2 = 76;
    private float mExportVar_saturation2;
    public float get_saturation2() {
        return mExportVar_saturation2;
    }
    public Script.FieldID getFieldID_saturation2() {
        return createFieldID(mExportVarIdx_saturation2, null);
    }
    public synchronized void set_saturation2(float v) {
        setVar(mExportVarIdx_saturation2, v);
        mExportVar_saturation2 = v;
    }

    // hue and hue2 start at 0.0 and are sent through separate slots 77 and 78.
    private static final int mExportVarIdx_hue = 77;
    private float mExportVar_hue;
    public float get_hue() {
        return mExportVar_hue;
    }
    public Script.FieldID getFieldID_hue() {
        return createFieldID(mExportVarIdx_hue, null);
    }
    public synchronized void set_hue(float v) {
        setVar(mExportVarIdx_hue, v);
        mExportVar_hue = v;
    }

    private static final int mExportVarIdx_hue2 = 78;
    private float mExportVar_hue2;
    public float get_hue2() {
        return mExportVar_hue2;
    }
    public Script.FieldID getFieldID_hue2() {
        return createFieldID(mExportVarIdx_hue2, null);
    }
    public synchronized void set_hue2(float v) {
        setVar(mExportVarIdx_hue2, v);
        mExportVar_hue2 = v;
    }

    // Radius pair starting at 0.0. Each is sent on its own.
    private static final int mExportVarIdx_hueInRadius = 79;
    private float mExportVar_hueInRadius;
    public float get_hueInRadius() {
        return mExportVar_hueInRadius;
    }
    public Script.FieldID getFieldID_hueInRadius() {
        return createFieldID(mExportVarIdx_hueInRadius, null);
    }
    public synchronized void set_hueInRadius(float v) {
        setVar(mExportVarIdx_hueInRadius, v);
        mExportVar_hueInRadius = v;
    }

    private static final int mExportVarIdx_hueOutRadius = 80;
    private float mExportVar_hueOutRadius;
    public float get_hueOutRadius() {
        return mExportVar_hueOutRadius;
    }
    public Script.FieldID getFieldID_hueOutRadius() {
        return createFieldID(mExportVarIdx_hueOutRadius, null);
    }
    public synchronized void set_hueOutRadius(float v) {
        setVar(mExportVarIdx_hueOutRadius, v);
        mExportVar_hueOutRadius = v;
    }

    private static final int mExportVarIdx_vignetting = 81;
    private float mExportVar_vignetting;
    public float get_vignetting() {
        return mExportVar_vignetting;
    }
    public Script.FieldID getFieldID_vignetting() {
        return createFieldID(mExportVarIdx_vignetting, null);
    }
    public synchronized void set_vignetting(float v) {
        setVar(mExportVarIdx_vignetting, v);
        mExportVar_vignetting = v;
    }

    // Starts at 1.0 in the constructor, while vignetting and blur start at 0.0.
    private static final int mExportVarIdx_blurVignetting = 82;
    private float mExportVar_blurVignetting;
    public float get_blurVignetting() {
        return mExportVar_blurVignetting;
    }
    public Script.FieldID getFieldID_blurVignetting() {
        return createFieldID(mExportVarIdx_blurVignetting, null);
    }
    public synchronized void set_blurVignetting(float v) {
        setVar(mExportVarIdx_blurVignetting, v);
        mExportVar_blurVignetting = v;
    }

    private static final int mExportVarIdx_blur = 83;
    private float mExportVar_blur;
    public float get_blur() {
        return mExportVar_blur;
    }
    public Script.FieldID getFieldID_blur() {
        return createFieldID(mExportVarIdx_blur, null);
    }
    public synchronized void set_blur(float v) {
        setVar(mExportVarIdx_blur, v);
        mExportVar_blur = v;
    }

    // Slot 84 is a fixed array of 360 floats in the script. The field holds the caller's array,
    // not a copy, so later edits show in get_perHueModifier but reach the script only when this
    // setter runs again.
    private static final int mExportVarIdx_perHueModifier = 84;
    private float mExportVar_perHueModifier[];

    private FieldPacker fieldPackerF32;
    private Element elementF32;

    public float[] get_perHueModifier() {
        return mExportVar_perHueModifier;
    }
    public Script.FieldID getFieldID_perHueModifier() {
        return createFieldID(mExportVarIdx_perHueModifier, null);
    }
    public synchronized void set_perHueModifier(float[] v) {
        // The field is assigned before packing. If v has fewer than 360 entries, the loop throws
        // ArrayIndexOutOfBoundsException after the field already refers to v, and setVar is never
        // reached. Entries past index 359 are ignored.
        mExportVar_perHueModifier = v;
        // 360 entries of 4 bytes each is 1440 bytes. A new packer is built on each call.
        FieldPacker fp = new FieldPacker(360*4);
        int i0;
        for (i0 = 0; i0 < 360; ++i0) {
            fp.addF32(v[i0]);
        }
        int[] __dimArr = new int[1];
        __dimArr[0] = 360;
        // The dimension array tells setVar the slot is a one-dimensional array of 360 F32 entries,
        // the same count the loop packed.
        setVar(mExportVarIdx_perHueModifier, fp, elementF32, __dimArr);
    }

    // Slots jump from 84 to 90 here because slots 85 to 89 belong to fields declared at the end of
    // the class.
    private static final int mExportVarIdx_variability = 90;
    private float mExportVar_variability;
    public float get_variability() {
        return mExportVar_variability;
    }
    public Script.FieldID getFieldID_variability() {
        return createFieldID(mExportVarIdx_variability, null);
    }
    public synchronized void set_variability(float v) {
        setVar(mExportVarIdx_variability, v);
        mExportVar_variability = v;
    }

    private static final int mExportVarIdx_radiusVariability = 91;
    private float mExportVar_radiusVariability;
    public float get_radiusVariability() {
        return mExportVar_radiusVariability;
    }
    public Script.FieldID getFieldID_radiusVariability() {
        return createFieldID(mExportVarIdx_radiusVariability, null);
    }
    public synchronized void set_radiusVariability(float v) {
        setVar(mExportVarIdx_radiusVariability, v);
        mExportVar_radiusVariability = v;
    }

    private static final int mExportVarIdx_perturbation = 92;
    private float mExportVar_perturbation;
    public float get_perturbation() {
        return mExportVar_perturbation;
    }
    public Script.FieldID getFieldID_perturbation() {
        return createFieldID(mExportVarIdx_perturbation, null);
    }
    public synchronized void set_perturbation(float v) {
        setVar(mExportVarIdx_perturbation, v);
        mExportVar_perturbation = v;
    }

    // Slot 93, an array of 84 floats. It follows the same assign-then-pack order as
    // perHueModifier, and v needs at least 84 entries.
    private static final int mExportVarIdx_angleTable = 93;
    private float mExportVar_angleTable[];
    public float[] get_angleTable() {
        return mExportVar_angleTable;
    }
    public Script.FieldID getFieldID_angleTable() {
        return createFieldID(mExportVarIdx_angleTable, null);
    }
    public synchronized void set_angleTable(float[] v) {
        mExportVar_angleTable = v;
        // 84 floats at 4 bytes each is 336 bytes.
        FieldPacker fp = new FieldPacker(84*4);
        int i0;
        for (i0 = 0; i0 < 84; ++i0) {
            fp.addF32(v[i0]);
        }
        int[] __dimArr = new int[1];
        __dimArr[0] = 84;
        setVar(mExportVarIdx_angleTable, fp, elementF32, __dimArr);
    }

    private static final int mExportVarIdx_ANGLE_TABLE_RES = 94;
    private int mExportVar_ANGLE_TABLE_RES;
    public int get_ANGLE_TABLE_RES() {
        return mExportVar_ANGLE_TABLE_RES;
    }
    public Script.FieldID getFieldID_ANGLE_TABLE_RES() {
        return createFieldID(mExportVarIdx_ANGLE_TABLE_RES, null);
    }
    public synchronized void set_ANGLE_TABLE_RES(int v) {
        setVar(mExportVarIdx_ANGLE_TABLE_RES, v);
        mExportVar_ANGLE_TABLE_RES = v;
    }

    // Slot 95, 404 floats packed into 1616 bytes. v must hold at least 404 entries.
    private static final int mExportVarIdx_largeLookupTable = 95;
    private float mExportVar_largeLookupTable[];
    public float[] get_largeLookupTable() {
        return mExportVar_largeLookupTable;
    }
    public Script.FieldID getFieldID_largeLookupTable() {
        return createFieldID(mExportVarIdx_largeLookupTable, null);
    }
    public synchronized void set_largeLookupTable(float[] v) {
        mExportVar_largeLookupTable = v;
        FieldPacker fp = new FieldPacker(404*4);
        int i0;
        for (i0 = 0; i0 < 404; ++i0) {
            fp.addF32(v[i0]);
        }
        int[] __dimArr = new int[1];
        __dimArr[0] = 404;
        setVar(mExportVarIdx_largeLookupTable, fp, elementF32, __dimArr);
    }

    // Slot 96 is separate from slot 95; setting one table leaves the other unchanged.
    private static final int mExportVarIdx_largeLookupTable2 = 96;
    private float mExportVar_largeLookupTable2[];
    public float[] get_largeLookupTable2() {
        return mExportVar_largeLookupTable2;
    }
    public Script.FieldID getFieldID_largeLookupTable2() {
        return createFieldID(mExportVarIdx_largeLookupTable2, null);
    }
    public synchronized void set_largeLookupTable2(float[] v) {
        mExportVar_largeLookupTable2 = v;
        FieldPacker fp = new FieldPacker(404*4);
        int i0;
        for (i0 = 0; i0 < 404; ++i0) {
            fp.addF32(v[i0]);
        }
        int[] __dimArr = new int[1];
        __dimArr[0] = 404;
        setVar(mExportVarIdx_largeLookupTable2, fp, elementF32, __dimArr);
    }

    private static final int mExportVarIdx_LARGE_LOOKUP_TABLE_RES = 97;
    private int mExportVar_LARGE_LOOKUP_TABLE_RES;
    public int get_LARGE_LOOKUP_TABLE_RES() {
        return mExportVar_LARGE_LOOKUP_TABLE_RES;
    }
    public Script.FieldID getFieldID_LARGE_LOOKUP_TABLE_RES() {
        return createFieldID(mExportVarIdx_LARGE_LOOKUP_TABLE_RES, null);
    }
    public synchronized void set_LARGE_LOOKUP_TABLE_RES(int v) {
        setVar(mExportVarIdx_LARGE_LOOKUP_TABLE_RES, v);
        mExportVar_LARGE_LOOKUP_TABLE_RES = v;
    }

    // Slot 98, 1024 ints. They are packed with addI32 and described by elementI32, 4096 bytes in
    // all.
    private static final int mExportVarIdx_permutation = 98;
    private int mExportVar_permutation[];
    public int[] get_permutation() {
        return mExportVar_permutation;
    }
    public Script.FieldID getFieldID_permutation() {
        return createFieldID(mExportVarIdx_permutation, null);
    }
    // v must hold at least 1024 entries. Only the first 1024 are sent, and the field keeps the
    // caller's array.
    public synchronized void set_permutation(int[] v) {
        mExportVar_permutation = v;
        FieldPacker fp = new FieldPacker(1024*4);
        int i0;
        for (i0 = 0; i0 < 1024; ++i0) {
            fp.addI32(v[i0]);
        }
        int[] __dimArr = new int[1];
        __dimArr[0] = 1024;
        setVar(mExportVarIdx_permutation, fp, elementI32, __dimArr);
    }

    // A 3x3 float matrix. The 36-byte packer holds its nine 4-byte entries.
    private static final int mExportVarIdx_transform1 = 99;
    private android.renderscript.Matrix3f mExportVar_transform1;
    public Matrix3f get_transform1() {
        return mExportVar_transform1;
    }
    public Script.FieldID getFieldID_transform1() {
        return createFieldID(mExportVarIdx_transform1, null);
    }
    public synchronized void set_transform1(Matrix3f v) {
        // Unlike the scalar setters, the field is assigned before the packing and setVar.
        mExportVar_transform1 = v;
        FieldPacker fp = new FieldPacker(36);
        fp.addMatrix(v);
        setVar(mExportVarIdx_transform1, fp);
    }

    private static final int mExportVarIdx_transform2 = 100;
    private android.renderscript.Matrix3f mExportVar_transform2;
    public Matrix3f get_transform2() {
        return mExportVar_transform2;
    }
    public Script.FieldID getFieldID_transform2() {
        return createFieldID(mExportVarIdx_transform2, null);
    }
    // Same packing as transform1, into slot 100. The two matrices are independent.
    public synchronized void set_transform2(Matrix3f v) {
        mExportVar_transform2 = v;
        FieldPacker fp = new FieldPacker(36);
        fp.addMatrix(v);
        setVar(mExportVarIdx_transform2, fp);
    }

    // Int slot 101, starting at 1.
    private static final int mExportVarIdx_stepSize = 101;
    private int mExportVar_stepSize;
    public int get_stepSize() {
        return mExportVar_stepSize;
    }
    public Script.FieldID getFieldID_stepSize() {
        return createFieldID(mExportVarIdx_stepSize, null);
    }
    public synchronized void set_stepSize(int v) {
        setVar(mExportVarIdx_stepSize, v);
        mExportVar_stepSize = v;
    }

    // Slots 102 to 104 start at 0.0 in Java.
    private static final int mExportVarIdx_red = 102;
    private float mExportVar_red;
    public float get_red() {
        return mExportVar_red;
    }
    public Script.FieldID getFieldID_red() {
        return createFieldID(mExportVarIdx_red, null);
    }
    public synchronized void set_red(float v) {
        setVar(mExportVarIdx_red, v);
        mExportVar_red = v;
    }

    private static final int mExportVarIdx_green = 103;
    private float mExportVar_green;
    public float get_green() {
        return mExportVar_green;
    }
    public Script.FieldID getFieldID_green() {
        return createFieldID(mExportVarIdx_green, null);
    }
    public synchronized void set_green(float v) {
        setVar(mExportVarIdx_green, v);
        mExportVar_green = v;
    }

    private static final int mExportVarIdx_blue = 104;
    private float mExportVar_blue;
    public float get_blue() {
        return mExportVar_blue;
    }
    public Script.FieldID getFieldID_blue() {
        return createFieldID(mExportVarIdx_blue, null);
    }
    public synchronized void set_blue(float v) {
        setVar(mExportVarIdx_blue, v);
        mExportVar_blue = v;
    }

    // Slots 105 to 107, all with no starting value.
    private static final int mExportVarIdx_shadows = 105;
    private float mExportVar_shadows;
    public float get_shadows() {
        return mExportVar_shadows;
    }
    public Script.FieldID getFieldID_shadows() {
        return createFieldID(mExportVarIdx_shadows, null);
    }
    public synchronized void set_shadows(float v) {
        setVar(mExportVarIdx_shadows, v);
        mExportVar_shadows = v;
    }

    private static final int mExportVarIdx_midtones = 106;
    private float mExportVar_midtones;
    public float get_midtones() {
        return mExportVar_midtones;
    }
    public Script.FieldID getFieldID_midtones() {
        return createFieldID(mExportVarIdx_midtones, null);
    }
    public synchronized void set_midtones(float v) {
        setVar(mExportVarIdx_midtones, v);
        mExportVar_midtones = v;
    }

    private static final int mExportVarIdx_highlights = 107;
    private float mExportVar_highlights;
    public float get_highlights() {
        return mExportVar_highlights;
    }
    public Script.FieldID getFieldID_highlights() {
        return createFieldID(mExportVarIdx_highlights, null);
    }
    public synchronized void set_highlights(float v) {
        setVar(mExportVarIdx_highlights, v);
        mExportVar_highlights = v;
    }

    // Slots 108 and 109, each sent through its own float setter.
    private static final int mExportVarIdx_thickness = 108;
    private float mExportVar_thickness;
    public float get_thickness() {
        return mExportVar_thickness;
    }
    public Script.FieldID getFieldID_thickness() {
        return createFieldID(mExportVarIdx_thickness, null);
    }
    public synchronized void set_thickness(float v) {
        setVar(mExportVarIdx_thickness, v);
        mExportVar_thickness = v;
    }

    private static final int mExportVarIdx_lightAngle = 109;
    private float mExportVar_lightAngle;
    public float get_lightAngle() {
        return mExportVar_lightAngle;
    }
    public Script.FieldID getFieldID_lightAngle() {
        return createFieldID(mExportVarIdx_lightAngle, null);
    }
    public synchronized void set_lightAngle(float v) {
        setVar(mExportVarIdx_lightAngle, v);
        mExportVar_lightAngle = v;
    }

    // Nine coefficients follow, one per pair of channels, in slots 110 to 118. Each starts at 0.0
    // and is sent alone, so setting one does not change the others.
    private static final int mExportVarIdx_red_to_red = 110;
    private float mExportVar_red_to_red;
    public float get_red_to_red() {
        return mExportVar_red_to_red;
    }
    public Script.FieldID getFieldID_red_to_red() {
        return createFieldID(mExportVarIdx_red_to_red, null);
    }
    public synchronized void set_red_to_red(float v) {
        setVar(mExportVarIdx_red_to_red, v);
        mExportVar_red_to_red = v;
    }

    private static final int mExportVarIdx_green_to_red = 111;
    private float mExportVar_green_to_red;
    public float get_green_to_red() {
        return mExportVar_green_to_red;
    }
    public Script.FieldID getFieldID_green_to_red() {
        return createFieldID(mExportVarIdx_green_to_red, null);
    }
    public synchronized void set_green_to_red(float v) {
        setVar(mExportVarIdx_green_to_red, v);
        mExportVar_green_to_red = v;
    }

    private static final int mExportVarIdx_blue_to_red = 112;
    private float mExportVar_blue_to_red;
    public float get_blue_to_red() {
        return mExportVar_blue_to_red;
    }
    public Script.FieldID getFieldID_blue_to_red() {
        return createFieldID(mExportVarIdx_blue_to_red, null);
    }
    public synchronized void set_blue_to_red(float v) {
        setVar(mExportVarIdx_blue_to_red, v);
        mExportVar_blue_to_red = v;
    }

    private static final int mExportVarIdx_red_to_green = 113;
    private float mExportVar_red_to_green;
    public float get_red_to_green() {
        return mExportVar_red_to_green;
    }
    public Script.FieldID getFieldID_red_to_green() {
        return createFieldID(mExportVarIdx_red_to_green, null);
    }
    public synchronized void set_red_to_green(float v) {
        setVar(mExportVarIdx_red_to_green, v);
        mExportVar_red_to_green = v;
    }

    private static final int mExportVarIdx_green_to_green = 114;
    private float mExportVar_green_to_green;
    public float get_green_to_green() {
        return mExportVar_green_to_green;
    }
    public Script.FieldID getFieldID_green_to_green() {
        return createFieldID(mExportVarIdx_green_to_green, null);
    }
    public synchronized void set_green_to_green(float v) {
        setVar(mExportVarIdx_green_to_green, v);
        mExportVar_green_to_green = v;
    }

    private static final int mExportVarIdx_blue_to_green = 115;
    private float mExportVar_blue_to_green;
    public float get_blue_to_green() {
        return mExportVar_blue_to_green;
    }
    public Script.FieldID getFieldID_blue_to_green() {
        return createFieldID(mExportVarIdx_blue_to_green, null);
    }
    public synchronized void set_blue_to_green(float v) {
        setVar(mExportVarIdx_blue_to_green, v);
        mExportVar_blue_to_green = v;
    }

    private static final int mExportVarIdx_red_to_blue = 116;
    private float mExportVar_red_to_blue;
    public float get_red_to_blue() {
        return mExportVar_red_to_blue;
    }
    public Script.FieldID getFieldID_red_to_blue() {
        return createFieldID(mExportVarIdx_red_to_blue, null);
    }
    public synchronized void set_red_to_blue(float v) {
        setVar(mExportVarIdx_red_to_blue, v);
        mExportVar_red_to_blue = v;
    }

    private static final int mExportVarIdx_green_to_blue = 117;
    private float mExportVar_green_to_blue;
    public float get_green_to_blue() {
        return mExportVar_green_to_blue;
    }
    public Script.FieldID getFieldID_green_to_blue() {
        return createFieldID(mExportVarIdx_green_to_blue, null);
    }
    public synchronized void set_green_to_blue(float v) {
        setVar(mExportVarIdx_green_to_blue, v);
        mExportVar_green_to_blue = v;
    }

    private static final int mExportVarIdx_blue_to_blue = 118;
    private float mExportVar_blue_to_blue;
    public float get_blue_to_blue() {
        return mExportVar_blue_to_blue;
    }
    public Script.FieldID getFieldID_blue_to_blue() {
        return createFieldID(mExportVarIdx_blue_to_blue, null);
    }
    public synchronized void set_blue_to_blue(float v) {
        setVar(mExportVarIdx_blue_to_blue, v);
        mExportVar_blue_to_blue = v;
    }

    // Slot 119, the highest variable slot.
    private static final int mExportVarIdx_hueOffset = 119;
    private float mExportVar_hueOffset;
    public float get_hueOffset() {
        return mExportVar_hueOffset;
    }
    public Script.FieldID getFieldID_hueOffset() {
        return createFieldID(mExportVarIdx_hueOffset, null);
    }
    public synchronized void set_hueOffset(float v) {
        setVar(mExportVarIdx_hueOffset, v);
        mExportVar_hueOffset = v;
    }

    // Slot 85, an array of 256 ints packed into 1024 bytes with elementI32. v must hold at least
    // 256 entries.
    private static final int mExportVarIdx_colorMap = 85;
    private int mExportVar_colorMap[];
    public int[] get_colorMap() {
        return mExportVar_colorMap;
    }
    public Script.FieldID getFieldID_colorMap() {
        return createFieldID(mExportVarIdx_colorMap, null);
    }
    public synchronized void set_colorMap(int[] v) {
        mExportVar_colorMap = v;
        FieldPacker fp = new FieldPacker(256*4);
        int i0;
        for (i0 = 0; i0 < 256; ++i0) {
            fp.addI32(v[i0]);
        }
        int[] __dimArr = new int[1];
        __dimArr[0] = 256;
        setVar(mExportVarIdx_colorMap, fp, elementI32, __dimArr);
    }

    // Float slots 87 to 89 (k1, k2, radius), with tolerance at 86. None has a starting value.
    private static final int mExportVarIdx_k1 = 87;
    private float mExportVar_k1;
    public float get_k1() {
        return mExportVar_k1;
    }
    public Script.FieldID getFieldID_k1() {
        return createFieldID(mExportVarIdx_k1, null);
    }
    public synchronized void set_k1(float v) {
        setVar(mExportVarIdx_k1, v);
        mExportVar_k1 = v;
    }

    private static final int mExportVarIdx_k2 = 88;
    private float mExportVar_k2;
    public float get_k2() {
        return mExportVar_k2;
    }
    public Script.FieldID getFieldID_k2() {
        return createFieldID(mExportVarIdx_k2, null);
    }
    public synchronized void set_k2(float v) {
        setVar(mExportVarIdx_k2, v);
        mExportVar_k2 = v;
    }

    private static final int mExportVarIdx_radius = 89;
    private float mExportVar_radius;
    public float get_radius() {
        return mExportVar_radius;
    }
    public Script.FieldID getFieldID_radius() {
        return createFieldID(mExportVarIdx_radius, null);
    }
    public synchronized void set_radius(float v) {
        setVar(mExportVarIdx_radius, v);
        mExportVar_radius = v;
    }

    private static final int mExportVarIdx_tolerance = 86;
    private float mExportVar_tolerance;
    public float get_tolerance() {
        return mExportVar_tolerance;
    }
    public Script.FieldID getFieldID_tolerance() {
        return createFieldID(mExportVarIdx_tolerance, null);
    }
    public synchronized void set_tolerance(float v) {
        setVar(mExportVarIdx_tolerance, v);
        mExportVar_tolerance = v;
    }

    // Kernel slots used by the launchers and the KernelID methods. Each number from 1 to 25
    // appears once, and none matches declaration order, so a kernel is reached only through these
    // constants.
    private static final int mExportForEachIdx_punch = 1;
    private static final int mExportForEachIdx_whirl = 4;
    private static final int mExportForEachIdx_globe = 2;
    private static final int mExportForEachIdx_ripple = 3;
    private static final int mExportForEachIdx_polar = 5;
    private static final int mExportForEachIdx_spiral = 6;
    private static final int mExportForEachIdx_slim = 7;
    private static final int mExportForEachIdx_trip = 8;
    private static final int mExportForEachIdx_bumped_glass = 9;
    private static final int mExportForEachIdx_kaleidoscope_lookup = 12;
    private static final int mExportForEachIdx_mandelbrot = 13;
    private static final int mExportForEachIdx_mandelbrot3 = 14;
    private static final int mExportForEachIdx_julia = 15;
    private static final int mExportForEachIdx_rectTiles = 16;
    private static final int mExportForEachIdx_triangleTiles = 17;
    private static final int mExportForEachIdx_hexTiles = 18;
    private static final int mExportForEachIdx_hexKaleidoscope = 19;
    private static final int mExportForEachIdx_blendHorizontal = 20;
    private static final int mExportForEachIdx_displace = 21;
    private static final int mExportForEachIdx_radial_displace = 22;
    private static final int mExportForEachIdx_polarDisplace = 23;
    private static final int mExportForEachIdx_linearRipple = 24;
    private static final int mExportForEachIdx_horizontal_gradient = 25;
    // stripes and kaleidoscope hold slots 10 and 11 although they are declared last.
    // kaleidoscope_lookup follows at 12.
    private static final int mExportForEachIdx_stripes = 10;
    private static final int mExportForEachIdx_kaleidoscope = 11;
}
