/*
 * Binds the color script for Java callers. Construction loads the script from a raw resource.
 * Forty setters push exported values by slot index and keep a Java copy, three getters read back
 * cached copies, and thirty-nine launchers each check two allocations before running one kernel. A
 * caller sets whichever parameters a kernel needs, then calls its launcher. Values persist in the
 * script between launches, so one left from an earlier effect is still in place unless it is
 * overwritten. Setters lock the instance, so a value pushed to the script and its cached copy
 * change together.
 */
package com.bravotec.paplib.image;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import android.renderscript.Type;

/**
 * Java-side binding for the "color" script, in the generated form of the other ScriptC_* classes:
 * each exported variable the filters set has a cached field and a synchronized setter, each kernel
 * a pair of forEach launchers. The colour effects (ColorFilterImage and the vignettes, lights and shapes) use it.
 * The script's .rs source and bitcode are not in the tree; the script is looked up as the raw
 * resource "color" at construction.
 */
public class ScriptC_color extends ScriptC {
    private static final String __rs_resource_name = "color";
    // Constructor
    public  ScriptC_color(RenderScript rs) {
        // Resolves the raw resource named color inside the application's package; getIdentifier
        // gives 0 if no such resource exists.
        this(rs,
                rs.getApplicationContext().getResources(),
                rs.getApplicationContext().getResources().getIdentifier(
                        __rs_resource_name, "raw",
                        rs.getApplicationContext().getPackageName()));
    }

    public  ScriptC_color(RenderScript rs, Resources resources, int id) {
        // Loads the script from the given resource id; callers holding their own Resources or id
        // can use this form directly.
        super(rs, resources, id);
        // __F32 is the element used when packing angleTable; __U8_4 is the pixel element every
        // launcher checks against.
        __F32 = Element.F32(rs);
        __U8_4 = Element.U8_4(rs);
    }

    private Element __F32;
    private Element __U8_4;

    /**
     * Slot numbers must match the script's export order exactly, because setVar addresses
     * variables by number only; a shifted number writes into another variable.
     */
    private final static int mExportVarIdx_color1 = 0;
    private int mExportVar_color1;
    /**
     * The int is passed as it is; no channel packing or conversion happens on this side.
     */
    public synchronized void set_color1(int v) {
        setVar(mExportVarIdx_color1, v);
        mExportVar_color1 = v;
    }

    /**
     * color2 has its own slot, so setting color1 leaves it unchanged.
     */
    private final static int mExportVarIdx_color2 = 1;
    private int mExportVar_color2;
    public synchronized void set_color2(int v) {
        setVar(mExportVarIdx_color2, v);
        mExportVar_color2 = v;
    }

    /**
     * count goes to the script as a plain int with no bounds check; zero or negative values arrive
     * unchanged.
     */
    private final static int mExportVarIdx_count = 2;
    private int mExportVar_count;
    /**
     * Locks the instance, so a concurrent set_count cannot leave the cached field out of step with
     * the value the script last received.
     */
    public synchronized void set_count(int v) {
        setVar(mExportVarIdx_count, v);
        mExportVar_count = v;
    }

    /**
     * extrapolation and extrapolation2 are adjacent slots 3 and 4, and each setter writes only its
     * own slot.
     */
    private final static int mExportVarIdx_extrapolation = 3;
    private int mExportVar_extrapolation;
    public synchronized void set_extrapolation(int v) {
        setVar(mExportVarIdx_extrapolation, v);
        mExportVar_extrapolation = v;
    }

    private final static int mExportVarIdx_extrapolation2 = 4;
    private int mExportVar_extrapolation2;
    public synchronized void set_extrapolation2(int v) {
        setVar(mExportVarIdx_extrapolation2, v);
        mExportVar_extrapolation2 = v;
    }

    private final static int mExportVarIdx_width2 = 5;
    private int mExportVar_width2;
    /**
     * width2 and height2 each reach the script only when their own setter runs; neither one
     * derives the other.
     */
    public synchronized void set_width2(int v) {
        setVar(mExportVarIdx_width2, v);
        mExportVar_width2 = v;
    }

    private final static int mExportVarIdx_height2 = 6;
    private int mExportVar_height2;
    public synchronized void set_height2(int v) {
        setVar(mExportVarIdx_height2, v);
        mExportVar_height2 = v;
    }

    /**
     * Binds an extra allocation as a global. The launchers check only ain and aout, so the element
     * and size of input2 are not checked anywhere in this class.
     */
    private final static int mExportVarIdx_input2 = 7;
    private Allocation mExportVar_input2;
    public synchronized void set_input2(Allocation v) {
        setVar(mExportVarIdx_input2, v);
        mExportVar_input2 = v;
    }

    /**
     * angleTable is an array of 84 floats in the script; this setter always writes it as a whole,
     * never element by element.
     */
    private final static int mExportVarIdx_angleTable = 8;
    private float[] mExportVar_angleTable;
    public synchronized void set_angleTable(float[] v) {
        // Keeps the caller's array reference, not a copy; later edits to that array do not reach
        // the script until set_angleTable is called again.
        mExportVar_angleTable = v;
        // The packer holds 84 floats of 4 bytes each, 336 bytes, which is the full size of the
        // script array.
        FieldPacker fp = new FieldPacker(84*4);
        // Copies at most 84 values. A 100-element array sends its first 84, and a 10-element array
        // sends 10 while the remaining packed bytes stay zero. A null array throws at v.length.
        for (int ct = 0; ct < 84 && ct < v.length; ct++) {
            fp.addF32((v[ct]));
        }

        // The dimension array tells setVar that the variable is a one-dimensional array of 84
        // __F32 elements.
        int[] __dimArr = new int[1];
        __dimArr[0] = 84;
        setVar(mExportVarIdx_angleTable, fp, __F32, __dimArr);
    }

    private final static int mExportVarIdx_angle = 9;
    private float mExportVar_angle;
    /**
     * angle is a scalar slot separate from angleTable; setting either leaves the other as it was.
     */
    public synchronized void set_angle(float v) {
        setVar(mExportVarIdx_angle, v);
        mExportVar_angle = v;
    }

    private final static int mExportVarIdx_blur = 10;
    private float mExportVar_blur;
    /**
     * Values reach the script unclamped; negative or out-of-range floats are sent as given.
     */
    public synchronized void set_blur(float v) {
        setVar(mExportVarIdx_blur, v);
        mExportVar_blur = v;
    }

    private final static int mExportVarIdx_brightness = 11;
    private float mExportVar_brightness;
    public synchronized void set_brightness(float v) {
        setVar(mExportVarIdx_brightness, v);
        mExportVar_brightness = v;
    }

    /**
     * brightness and brightness2 are independent slots 11 and 12, and each needs its own call.
     */
    private final static int mExportVarIdx_brightness2 = 12;
    private float mExportVar_brightness2;
    public synchronized void set_brightness2(float v) {
        setVar(mExportVarIdx_brightness2, v);
        mExportVar_brightness2 = v;
    }

    private final static int mExportVarIdx_centerX = 13;
    private float mExportVar_centerX;
    /**
     * The cached copy stored after setVar is what get_centerX returns.
     */
    public synchronized void set_centerX(float v) {
        setVar(mExportVarIdx_centerX, v);
        mExportVar_centerX = v;
    }

    /**
     * Returns the last value passed to set_centerX, or 0.0f before any call, because it reads only
     * the Java field and never queries the script.
     */
    public float get_centerX() {
        return mExportVar_centerX;
    }

    private final static int mExportVarIdx_centerY = 14;
    private float mExportVar_centerY;
    public synchronized void set_centerY(float v) {
        setVar(mExportVarIdx_centerY, v);
        mExportVar_centerY = v;
    }

    /**
     * Follows the same rule as get_centerX: it returns the cached value, which is 0.0f until
     * set_centerY runs.
     */
    public float get_centerY() {
        return mExportVar_centerY;
    }

    /**
     * contrast and contrast2 are separate slots, like the other pairs with a 2 suffix.
     */
    private final static int mExportVarIdx_contrast = 15;
    private float mExportVar_contrast;
    public synchronized void set_contrast(float v) {
        setVar(mExportVarIdx_contrast, v);
        mExportVar_contrast = v;
    }

    private final static int mExportVarIdx_contrast2 = 16;
    private float mExportVar_contrast2;
    public synchronized void set_contrast2(float v) {
        setVar(mExportVarIdx_contrast2, v);
        mExportVar_contrast2 = v;
    }

    /**
     * cosPhase, sinPhase and phase are three independent slots; no setter computes one from
     * another, so the caller supplies each value.
     */
    private final static int mExportVarIdx_cosPhase = 17;
    private float mExportVar_cosPhase;
    public synchronized void set_cosPhase(float v) {
        setVar(mExportVarIdx_cosPhase, v);
        mExportVar_cosPhase = v;
    }

    private final static int mExportVarIdx_sinPhase = 18;
    private float mExportVar_sinPhase;
    public synchronized void set_sinPhase(float v) {
        setVar(mExportVarIdx_sinPhase, v);
        mExportVar_sinPhase = v;
    }

    private final static int mExportVarIdx_dampening = 19;
    private float mExportVar_dampening;
    public synchronized void set_dampening(float v) {
        setVar(mExportVarIdx_dampening, v);
        mExportVar_dampening = v;
    }

    private final static int mExportVarIdx_distortion = 20;
    private float mExportVar_distortion;
    public synchronized void set_distortion(float v) {
        setVar(mExportVarIdx_distortion, v);
        mExportVar_distortion = v;
    }

    /**
     * hue, hue2, hueInRadius, hueOffset and hueOutRadius are five separate slots, 21 to 25.
     */
    private final static int mExportVarIdx_hue = 21;
    private float mExportVar_hue;
    public synchronized void set_hue(float v) {
        setVar(mExportVarIdx_hue, v);
        mExportVar_hue = v;
    }

    private final static int mExportVarIdx_hue2 = 22;
    private float mExportVar_hue2;
    public synchronized void set_hue2(float v) {
        setVar(mExportVarIdx_hue2, v);
        mExportVar_hue2 = v;
    }

    private final static int mExportVarIdx_hueInRadius = 23;
    private float mExportVar_hueInRadius;
    public synchronized void set_hueInRadius(float v) {
        setVar(mExportVarIdx_hueInRadius, v);
        mExportVar_hueInRadius = v;
    }

    private final static int mExportVarIdx_hueOffset = 24;
    private float mExportVar_hueOffset;
    public synchronized void set_hueOffset(float v) {
        setVar(mExportVarIdx_hueOffset, v);
        mExportVar_hueOffset = v;
    }

    private final static int mExportVarIdx_hueOutRadius = 25;
    private float mExportVar_hueOutRadius;
    public synchronized void set_hueOutRadius(float v) {
        setVar(mExportVarIdx_hueOutRadius, v);
        mExportVar_hueOutRadius = v;
    }

    private final static int mExportVarIdx_lightAngle = 26;
    private float mExportVar_lightAngle;
    public synchronized void set_lightAngle(float v) {
        setVar(mExportVarIdx_lightAngle, v);
        mExportVar_lightAngle = v;
    }

    /**
     * offsetX and offsetY are separate floats, and each needs its own call.
     */
    private final static int mExportVarIdx_offsetX = 27;
    private float mExportVar_offsetX;
    public synchronized void set_offsetX(float v) {
        setVar(mExportVarIdx_offsetX, v);
        mExportVar_offsetX = v;
    }

    private final static int mExportVarIdx_offsetY = 28;
    private float mExportVar_offsetY;
    public synchronized void set_offsetY(float v) {
        setVar(mExportVarIdx_offsetY, v);
        mExportVar_offsetY = v;
    }

    private final static int mExportVarIdx_phase = 29;
    private float mExportVar_phase;
    public synchronized void set_phase(float v) {
        setVar(mExportVarIdx_phase, v);
        mExportVar_phase = v;
    }

    /**
     * radius and radiusVariability occupy slots 30 and 31; setting one never touches the other.
     */
    private final static int mExportVarIdx_radius = 30;
    private float mExportVar_radius;
    public synchronized void set_radius(float v) {
        setVar(mExportVarIdx_radius, v);
        mExportVar_radius = v;
    }

    private final static int mExportVarIdx_radiusVariability = 31;
    private float mExportVar_radiusVariability;
    public synchronized void set_radiusVariability(float v) {
        setVar(mExportVarIdx_radiusVariability, v);
        mExportVar_radiusVariability = v;
    }

    private final static int mExportVarIdx_saturation = 32;
    private float mExportVar_saturation;
    public synchronized void set_saturation(float v) {
        setVar(mExportVarIdx_saturation, v);
        mExportVar_saturation = v;
    }

    /**
     * saturation2 at slot 33 pairs with saturation at 32 in the same way as the contrast and
     * brightness pairs.
     */
    private final static int mExportVarIdx_saturation2 = 33;
    private float mExportVar_saturation2;
    public synchronized void set_saturation2(float v) {
        setVar(mExportVarIdx_saturation2, v);
        mExportVar_saturation2 = v;
    }

    private final static int mExportVarIdx_scale = 34;
    private float mExportVar_scale;
    public synchronized void set_scale(float v) {
        setVar(mExportVarIdx_scale, v);
        mExportVar_scale = v;
    }

    /**
     * size is one of three values that have a getter; its cached copy mirrors the last value
     * pushed.
     */
    private final static int mExportVarIdx_size = 35;
    private float mExportVar_size;
    public synchronized void set_size(float v) {
        setVar(mExportVarIdx_size, v);
        mExportVar_size = v;
    }

    /**
     * Returns the cached float, or 0.0f if set_size was never called; the script is not read.
     */
    public float get_size() {
        return mExportVar_size;
    }

    /**
     * thickness, tolerance, variability and vignetting fill slots 36 to 39, the last exported
     * variables.
     */
    private final static int mExportVarIdx_thickness = 36;
    private float mExportVar_thickness;
    public synchronized void set_thickness(float v) {
        setVar(mExportVarIdx_thickness, v);
        mExportVar_thickness = v;
    }

    private final static int mExportVarIdx_tolerance = 37;
    private float mExportVar_tolerance;
    public synchronized void set_tolerance(float v) {
        setVar(mExportVarIdx_tolerance, v);
        mExportVar_tolerance = v;
    }

    private final static int mExportVarIdx_variability = 38;
    private float mExportVar_variability;
    public synchronized void set_variability(float v) {
        setVar(mExportVarIdx_variability, v);
        mExportVar_variability = v;
    }

    private final static int mExportVarIdx_vignetting = 39;
    private float mExportVar_vignetting;
    /**
     * Slot 39 is the highest variable number; any further export would need the next free index
     * and a matching declaration in the script.
     */
    public synchronized void set_vignetting(float v) {
        setVar(mExportVarIdx_vignetting, v);
        mExportVar_vignetting = v;
    }

    /**
     * Kernel slots here run from 1 to 39 and follow the kernel names in sorted order. Each
     * launcher hands its own slot to forEach, so a renumbered constant would start a different
     * kernel.
     */
    private final static int mExportForEachIdx_bokeh_lights = 1;
    public void forEach_bokeh_lights(Allocation ain, Allocation aout) {
        // The short form passes null options, which runs the kernel over every cell of the
        // allocations.
        forEach_bokeh_lights(ain, aout, null);
    }

    /**
     * Checks both allocations against the script's pixel element and then against each other, and
     * only then starts the kernel; any failure throws before work is queued.
     */
    public void forEach_bokeh_lights(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            // ain is checked first, so when both allocations have the wrong element the exception
            // comes from this test; both messages read the same.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // For example, a 1024x768 input and a 1024x768 output agree on count, X, Y, Z, faces and
        // mipmaps, so the launch proceeds.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // The fourth argument is user data and stays null; sc, when given, limits which cells the
        // kernel visits.
        forEach(mExportForEachIdx_bokeh_lights, ain, aout, null, sc);
    }

    /**
     * Slot 2 comes after bokeh_lights, and color_replace sorts before colorize because the
     * underscore precedes the letter i.
     */
    private final static int mExportForEachIdx_color_replace = 2;
    public void forEach_color_replace(Allocation ain, Allocation aout) {
        // Does the same as calling the three-argument form with no LaunchOptions.
        forEach_color_replace(ain, aout, null);
    }

    public void forEach_color_replace(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            // An allocation of 32-bit floats fails here and throws before the output is even
            // examined.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // Only shapes are compared, not contents or identity, so the same allocation passed as
        // both ain and aout passes these tests.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Starts the kernel on the script's context with the pair that was checked.
        forEach(mExportForEachIdx_color_replace, ain, aout, null, sc);
    }

    /**
     * Slot 3 must stay distinct from every other mExportForEachIdx constant; two launchers sharing
     * a number would both run one kernel.
     */
    private final static int mExportForEachIdx_colorize = 3;
    public void forEach_colorize(Allocation ain, Allocation aout) {
        forEach_colorize(ain, aout, null);
    }

    public void forEach_colorize(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            // Pixel format is tested before shape, so a wrong element is reported even when the
            // sizes also differ.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            // The output element is tested after the input's, against the same four unsigned 8-bit
            // components.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // A one-dimensional allocation of 100 cells against a 10x10 one has equal counts of 100,
        // but X is 100 against 10, so this throws.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_colorize, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_dark_contour_blend = 4;
    public void forEach_dark_contour_blend(Allocation ain, Allocation aout) {
        // Two-argument callers cannot restrict the range; they always get a launch over the whole
        // allocation.
        forEach_dark_contour_blend(ain, aout, null);
    }

    public void forEach_dark_contour_blend(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // Even at equal size, an input built with mipmaps and an output without them fail the
        // hasMipmaps comparison.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Any parameters this kernel reads must already be set through the setters above; nothing
        // in the launcher pushes them.
        forEach(mExportForEachIdx_dark_contour_blend, ain, aout, null, sc);
    }

    /**
     * Slot 5 falls between dark_contour_blend and emboss_blend in the sorted list.
     */
    private final static int mExportForEachIdx_directional_lights = 5;
    public void forEach_directional_lights(Allocation ain, Allocation aout) {
        forEach_directional_lights(ain, aout, null);
    }

    public void forEach_directional_lights(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // Z is compared as well, so a 3D input of 256x256x2 cannot pair with a 2D 256x256 output;
        // X and Y agree, but count and Z do not.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // sc may carry a narrower X or Y range, for example setX(0, 100) to visit only the first
        // 100 columns.
        forEach(mExportForEachIdx_directional_lights, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_emboss_blend = 6;
    public void forEach_emboss_blend(Allocation ain, Allocation aout) {
        forEach_emboss_blend(ain, aout, null);
    }

    public void forEach_emboss_blend(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            // Element compatibility compares data type and vector size, so an RGBA_8888 element
            // made from an ARGB_8888 bitmap passes as U8_4.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // A cube-map allocation with faces never matches a plain 2D one, whatever their X and Y.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // The launch runs asynchronously on the RenderScript context; the results reach a bitmap
        // only after the caller copies aout out.
        forEach(mExportForEachIdx_emboss_blend, ain, aout, null, sc);
    }

    /**
     * Slot 7 is used only by the two greydiff launchers below.
     */
    private final static int mExportForEachIdx_greydiff = 7;
    public void forEach_greydiff(Allocation ain, Allocation aout) {
        forEach_greydiff(ain, aout, null);
    }

    public void forEach_greydiff(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            // RSRuntimeException is unchecked, so a caller that does not catch it sees the launch
            // abort before any pixel is written.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // Allocations of 800x600 and 600x800 share a count of 480000 but differ in X, so they are
        // rejected here.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_greydiff, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_hue_emphasize1 = 8;
    public void forEach_hue_emphasize1(Allocation ain, Allocation aout) {
        // With no options the kernel covers the full X and Y range of ain and aout.
        forEach_hue_emphasize1(ain, aout, null);
    }

    public void forEach_hue_emphasize1(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // Y is compared on its own: 512x300 against 512x301 fails on Y after X has matched.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // The same ain and aout pair may be launched repeatedly; each launch runs these checks
        // again.
        forEach(mExportForEachIdx_hue_emphasize1, ain, aout, null, sc);
    }

    /**
     * Slot 9 follows hue_emphasize1 and precedes hue_hills in sorted order.
     */
    private final static int mExportForEachIdx_hue_fan = 9;
    public void forEach_hue_fan(Allocation ain, Allocation aout) {
        forEach_hue_fan(ain, aout, null);
    }

    public void forEach_hue_fan(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            // An allocation with a single U8 component per cell fails the vector-size part of the
            // compatibility test.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Scalar parameters set earlier for another kernel remain in the script and are visible to
        // this kernel too.
        forEach(mExportForEachIdx_hue_fan, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_hue_hills = 10;
    public void forEach_hue_hills(Allocation ain, Allocation aout) {
        // Delegates with null, so both forms share one set of checks.
        forEach_hue_hills(ain, aout, null);
    }

    public void forEach_hue_hills(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // A 2000x1000 pair matches; a 2000x1000 input with a 1000x2000 output does not, despite
        // equal counts.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_hue_hills, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_hue_tunnel = 11;
    public void forEach_hue_tunnel(Allocation ain, Allocation aout) {
        forEach_hue_tunnel(ain, aout, null);
    }

    public void forEach_hue_tunnel(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            // getType is called on ain without a null test, so a null ain fails with
            // NullPointerException.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            // The same holds for aout, which is checked only after ain has passed.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Slot 11 selects hue_tunnel; the checks above are identical in every launcher, so only
        // this number differs between them.
        forEach(mExportForEachIdx_hue_tunnel, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_light_contour_blend = 12;
    public void forEach_light_contour_blend(Allocation ain, Allocation aout) {
        // Use the three-argument form to pass LaunchOptions, for instance to process one strip of
        // rows at a time.
        forEach_light_contour_blend(ain, aout, null);
    }

    public void forEach_light_contour_blend(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // Both hasFaces values must agree; two ordinary 2D allocations both report false and pass.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_light_contour_blend, ain, aout, null, sc);
    }

    /**
     * Slot 13 sits between light_contour_blend and the shape kernels, which take slots 14 to 33.
     */
    private final static int mExportForEachIdx_rainbow = 13;
    public void forEach_rainbow(Allocation ain, Allocation aout) {
        forEach_rainbow(ain, aout, null);
    }

    public void forEach_rainbow(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            // Checked before any dimension test, so an input of wrong element and wrong size gets
            // the type message.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_rainbow, ain, aout, null, sc);
    }

    /**
     * The twenty shape_ kernels occupy slots 14 to 33 without gaps, starting here with
     * shape_bordered_circle.
     */
    private final static int mExportForEachIdx_shape_bordered_circle = 14;
    public void forEach_shape_bordered_circle(Allocation ain, Allocation aout) {
        // Null options mean the kernel runs for every cell of aout.
        forEach_shape_bordered_circle(ain, aout, null);
    }

    public void forEach_shape_bordered_circle(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // A 300x300 input and a 300x300 output pass; making the output 301 wide fails on X.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_shape_bordered_circle, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_shape_bordered_triangle = 15;
    public void forEach_shape_bordered_triangle(Allocation ain, Allocation aout) {
        // Identical in form to every other two-argument launcher; it differs only in the slot it
        // reaches.
        forEach_shape_bordered_triangle(ain, aout, null);
    }

    public void forEach_shape_bordered_triangle(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // Count is tested first, so 300x300 against 300x200 fails there, before X or Y are
        // compared.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_shape_bordered_triangle, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_shape_bottom_left_triangle = 16;
    public void forEach_shape_bottom_left_triangle(Allocation ain, Allocation aout) {
        forEach_shape_bottom_left_triangle(ain, aout, null);
    }

    public void forEach_shape_bottom_left_triangle(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            // A four-component 16-bit or float allocation fails here; only four one-byte
            // components per cell are accepted.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Slot 16 reaches shape_bottom_left_triangle; reordering these constants without changing
        // the script would swap effects with no error.
        forEach(mExportForEachIdx_shape_bottom_left_triangle, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_shape_circle = 17;
    public void forEach_shape_circle(Allocation ain, Allocation aout) {
        forEach_shape_circle(ain, aout, null);
    }

    public void forEach_shape_circle(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // Two allocations created from one Type object always pass, since every property compared
        // comes from that Type.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_shape_circle, ain, aout, null, sc);
    }

    /**
     * The three discrete_gradient kernels take consecutive slots 18, 19 and 20, and each launcher
     * names exactly one of them.
     */
    private final static int mExportForEachIdx_shape_discrete_gradient = 18;
    public void forEach_shape_discrete_gradient(Allocation ain, Allocation aout) {
        forEach_shape_discrete_gradient(ain, aout, null);
    }

    public void forEach_shape_discrete_gradient(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // The dimension tests use the Type of each allocation; the element was already settled by
        // the checks above.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_shape_discrete_gradient, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_shape_discrete_gradient2 = 19;
    public void forEach_shape_discrete_gradient2(Allocation ain, Allocation aout) {
        // Performs the same full-range launch as shape_discrete_gradient, but on slot 19.
        forEach_shape_discrete_gradient2(ain, aout, null);
    }

    public void forEach_shape_discrete_gradient2(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Swapping this constant with the one for shape_discrete_gradient would launch the other
        // kernel, with no error from either side.
        forEach(mExportForEachIdx_shape_discrete_gradient2, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_shape_discrete_gradient3 = 20;
    public void forEach_shape_discrete_gradient3(Allocation ain, Allocation aout) {
        forEach_shape_discrete_gradient3(ain, aout, null);
    }

    public void forEach_shape_discrete_gradient3(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // For example, an input of 720x1280 and an output of 720x1280, neither with faces or
        // mipmaps, pass all six comparisons.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_shape_discrete_gradient3, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_shape_flower = 21;
    public void forEach_shape_flower(Allocation ain, Allocation aout) {
        forEach_shape_flower(ain, aout, null);
    }

    public void forEach_shape_flower(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            // Compatibility is judged by structure, not identity, so any element of four 8-bit
            // unsigned components is accepted.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_shape_flower, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_shape_gear = 22;
    public void forEach_shape_gear(Allocation ain, Allocation aout) {
        // Null LaunchOptions leave the launch range unrestricted.
        forEach_shape_gear(ain, aout, null);
    }

    public void forEach_shape_gear(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // Even single-pixel allocations must match: 1x1 against 1x2 fails on count.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_shape_gear, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_shape_lotus = 23;
    public void forEach_shape_lotus(Allocation ain, Allocation aout) {
        forEach_shape_lotus(ain, aout, null);
    }

    public void forEach_shape_lotus(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            // Only the element of ain is inspected, not its usage flags, so an allocation used
            // only by scripts passes as well as one backed by a bitmap.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_shape_lotus, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_shape_polygon = 24;
    public void forEach_shape_polygon(Allocation ain, Allocation aout) {
        // Forwards to the checked form; no path skips the checks.
        forEach_shape_polygon(ain, aout, null);
    }

    public void forEach_shape_polygon(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // X and Y must agree one by one: a 4096x1 strip against a 1x4096 strip holds 4096 cells
        // each, yet fails on X.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_shape_polygon, ain, aout, null, sc);
    }

    /**
     * Slot 25, shape_quad_eq_triangles, falls between shape_polygon and shape_smooth_star.
     */
    private final static int mExportForEachIdx_shape_quad_eq_triangles = 25;
    public void forEach_shape_quad_eq_triangles(Allocation ain, Allocation aout) {
        forEach_shape_quad_eq_triangles(ain, aout, null);
    }

    public void forEach_shape_quad_eq_triangles(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // The throws above mean that reaching this line implies matching pixel formats and shapes.
        forEach(mExportForEachIdx_shape_quad_eq_triangles, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_shape_smooth_star = 26;
    public void forEach_shape_smooth_star(Allocation ain, Allocation aout) {
        forEach_shape_smooth_star(ain, aout, null);
    }

    public void forEach_shape_smooth_star(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            // Both mismatch messages name U8_4, so the wording alone does not show whether ain or
            // aout failed.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_shape_smooth_star, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_shape_square = 27;
    public void forEach_shape_square(Allocation ain, Allocation aout) {
        // Overload for callers that pass no launch options.
        forEach_shape_square(ain, aout, null);
    }

    public void forEach_shape_square(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // Two 100x100 allocations pass; a 100x100 input with a 100x100 output that carries mipmaps
        // fails.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_shape_square, ain, aout, null, sc);
    }

    /**
     * Slot 28 is shape_star; shape_smooth_star at 26 is a separate kernel despite the shared
     * suffix.
     */
    private final static int mExportForEachIdx_shape_star = 28;
    public void forEach_shape_star(Allocation ain, Allocation aout) {
        forEach_shape_star(ain, aout, null);
    }

    public void forEach_shape_star(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // sc is handed to forEach as it is; this class never inspects or edits it.
        forEach(mExportForEachIdx_shape_star, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_shape_thin_rect_border = 29;
    public void forEach_shape_thin_rect_border(Allocation ain, Allocation aout) {
        forEach_shape_thin_rect_border(ain, aout, null);
    }

    public void forEach_shape_thin_rect_border(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            // Element checks come before dimension checks, so a float input of the wrong size is
            // reported as a type mismatch.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_shape_thin_rect_border, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_shape_triangle = 30;
    public void forEach_shape_triangle(Allocation ain, Allocation aout) {
        // Runs shape_triangle over the full allocation.
        forEach_shape_triangle(ain, aout, null);
    }

    public void forEach_shape_triangle(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // A 3x3 input and a 3x3 output pass, with nine cells each and X and Y both equal to three.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_shape_triangle, ain, aout, null, sc);
    }

    /**
     * shape_triangle_border at 31 differs from shape_bordered_triangle at 15; the names are close
     * but the slots are not.
     */
    private final static int mExportForEachIdx_shape_triangle_border = 31;
    public void forEach_shape_triangle_border(Allocation ain, Allocation aout) {
        forEach_shape_triangle_border(ain, aout, null);
    }

    public void forEach_shape_triangle_border(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_shape_triangle_border, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_shape_triple_circle = 32;
    public void forEach_shape_triple_circle(Allocation ain, Allocation aout) {
        forEach_shape_triple_circle(ain, aout, null);
    }

    public void forEach_shape_triple_circle(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // The hasFaces and hasMipmaps tests compare booleans directly, so a difference in either
        // flag alone rejects the pair.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_shape_triple_circle, ain, aout, null, sc);
    }

    /**
     * Slot 33 is the last shape_ kernel; spot_light follows at 34.
     */
    private final static int mExportForEachIdx_shape_upper_left_triangle = 33;
    public void forEach_shape_upper_left_triangle(Allocation ain, Allocation aout) {
        forEach_shape_upper_left_triangle(ain, aout, null);
    }

    public void forEach_shape_upper_left_triangle(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // The upper-left and bottom-left triangle kernels use different slots, 33 and 16; check
        // the constant when copying a launcher.
        forEach(mExportForEachIdx_shape_upper_left_triangle, ain, aout, null, sc);
    }

    /**
     * spot_light sits apart from bokeh_lights and directional_lights in the numbering because
     * slots follow sorted names.
     */
    private final static int mExportForEachIdx_spot_light = 34;
    public void forEach_spot_light(Allocation ain, Allocation aout) {
        forEach_spot_light(ain, aout, null);
    }

    public void forEach_spot_light(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // For a 1920x1080 photo the output must also be 1920x1080, with the same count of 2073600
        // cells.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_spot_light, ain, aout, null, sc);
    }

    /**
     * The five vignette_ kernels take the last slots, 35 to 39.
     */
    private final static int mExportForEachIdx_vignette_color_blend = 35;
    public void forEach_vignette_color_blend(Allocation ain, Allocation aout) {
        forEach_vignette_color_blend(ain, aout, null);
    }

    public void forEach_vignette_color_blend(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // An output allocation made from the input's own Type satisfies this test by construction.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Runs this script's vignette_color_blend; vignette_blend belongs to the blend script and
        // has its own class.
        forEach(mExportForEachIdx_vignette_color_blend, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_vignette_darken = 36;
    public void forEach_vignette_darken(Allocation ain, Allocation aout) {
        forEach_vignette_darken(ain, aout, null);
    }

    public void forEach_vignette_darken(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // A 500x500 pair passes; 500x500 against 500x499 fails on count before Y is reached.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_vignette_darken, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_vignette_desaturate = 37;
    public void forEach_vignette_desaturate(Allocation ain, Allocation aout) {
        forEach_vignette_desaturate(ain, aout, null);
    }

    public void forEach_vignette_desaturate(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            // Anything other than four unsigned bytes per cell, such as an allocation from an
            // RGB_565 bitmap, stops here.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_vignette_desaturate, ain, aout, null, sc);
    }

    private final static int mExportForEachIdx_vignette_lighten = 38;
    public void forEach_vignette_lighten(Allocation ain, Allocation aout) {
        forEach_vignette_lighten(ain, aout, null);
    }

    public void forEach_vignette_lighten(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // forEach returns once the work is queued; a later copy out of aout waits for the kernel
        // to finish.
        forEach(mExportForEachIdx_vignette_lighten, ain, aout, null, sc);
    }

    /**
     * Slot 39, vignette_multi, is the highest kernel number in this class.
     */
    private final static int mExportForEachIdx_vignette_multi = 39;
    public void forEach_vignette_multi(Allocation ain, Allocation aout) {
        forEach_vignette_multi(ain, aout, null);
    }

    public void forEach_vignette_multi(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // This is the final check before the launch. It is repeated word for word in every
        // launcher, so any change to the rules must be made in each one.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_vignette_multi, ain, aout, null, sc);
    }

}
