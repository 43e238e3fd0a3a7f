/*
 * Binds the blend script for Java callers. Construction loads the script from a raw resource. Ten
 * setters push exported values by slot index and keep a Java copy, and one launcher checks two
 * allocations before it runs the vignette_blend kernel. A caller sets input, input2, the source
 * size and the float parameters first, then launches. Each value stays in the script until it is
 * set again. Every setter holds the instance lock, so the value pushed and the cached copy change
 * together.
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
 * Java-side binding for the "blend" script, in the generated form of the other ScriptC_* classes:
 * each exported variable the filters set has a cached field and a synchronized setter, each kernel
 * a pair of forEach launchers. VignetteBlend uses it.
 * The script's .rs source and bitcode are not in the tree; the script is looked up as the raw
 * resource "blend" at construction.
 */
public class ScriptC_blend extends ScriptC {
    private static final String __rs_resource_name = "blend";
    // Constructor
    public  ScriptC_blend(RenderScript rs) {
        // Looks up the raw resource named blend in the application's own package; getIdentifier
        // returns 0 when no such resource exists.
        this(rs,
                rs.getApplicationContext().getResources(),
                rs.getApplicationContext().getResources().getIdentifier(
                        __rs_resource_name, "raw",
                        rs.getApplicationContext().getPackageName()));
    }

    public  ScriptC_blend(RenderScript rs, Resources resources, int id) {
        // The super constructor loads the script from the resource id, so a caller with its own
        // Resources or id can use this form directly.
        super(rs, resources, id);
        __F32 = Element.F32(rs);
        // __U8_4 describes four unsigned 8-bit components per cell; the launcher compares both
        // allocations against it.
        __U8_4 = Element.U8_4(rs);
    }

    private Element __F32;
    private Element __U8_4;

    /**
     * Slots 0 to 9 must follow the order of the script's exported variables, because setVar
     * addresses a variable by number alone; a wrong number writes the value into another variable.
     */
    private final static int mExportVarIdx_input = 0;
    private Allocation mExportVar_input;
    /**
     * Binds the allocation itself as a script global; the Java field keeps only the reference that
     * was passed.
     */
    public synchronized void set_input(Allocation v) {
        setVar(mExportVarIdx_input, v);
        mExportVar_input = v;
    }

    private final static int mExportVarIdx_input2 = 1;
    private Allocation mExportVar_input2;
    /**
     * input2 is bound on its own slot; the launcher checks only ain and aout, so neither input nor
     * input2 is checked here.
     */
    public synchronized void set_input2(Allocation v) {
        setVar(mExportVarIdx_input2, v);
        mExportVar_input2 = v;
    }

    private final static int mExportVarIdx_sourceWidth = 2;
    private int mExportVar_sourceWidth;
    /**
     * The source width and height are pushed as plain ints with no range check; zero or negative
     * values reach the script unchanged.
     */
    public synchronized void set_sourceWidth(int v) {
        setVar(mExportVarIdx_sourceWidth, v);
        mExportVar_sourceWidth = v;
    }

    private final static int mExportVarIdx_sourceHeight = 3;
    private int mExportVar_sourceHeight;
    public synchronized void set_sourceHeight(int v) {
        setVar(mExportVarIdx_sourceHeight, v);
        mExportVar_sourceHeight = v;
    }

    private final static int mExportVarIdx_size = 4;
    private float mExportVar_size;
    /**
     * Float setters pass the value straight through, with no clamping on this side.
     */
    public synchronized void set_size(float v) {
        setVar(mExportVarIdx_size, v);
        mExportVar_size = v;
    }

    private final static int mExportVarIdx_centerX = 5;
    private float mExportVar_centerX;
    public synchronized void set_centerX(float v) {
        setVar(mExportVarIdx_centerX, v);
        mExportVar_centerX = v;
    }

    private final static int mExportVarIdx_centerY = 6;
    private float mExportVar_centerY;
    public synchronized void set_centerY(float v) {
        setVar(mExportVarIdx_centerY, v);
        mExportVar_centerY = v;
    }

    private final static int mExportVarIdx_blend1 = 7;
    private float mExportVar_blend1;
    public synchronized void set_blend1(float v) {
        setVar(mExportVarIdx_blend1, v);
        mExportVar_blend1 = v;
    }

    private final static int mExportVarIdx_blend2 = 8;
    private float mExportVar_blend2;
    public synchronized void set_blend2(float v) {
        setVar(mExportVarIdx_blend2, v);
        mExportVar_blend2 = v;
    }

    private final static int mExportVarIdx_vignetting = 9;
    private float mExportVar_vignetting;
    public synchronized void set_vignetting(float v) {
        setVar(mExportVarIdx_vignetting, v);
        mExportVar_vignetting = v;
    }

    /**
     * Kernel slots start at 1 in this class; the launcher hands this number to forEach, so
     * changing it would start a different kernel.
     */
    private final static int mExportForEachIdx_vignette_blend = 1;
    public void forEach_vignette_blend(Allocation ain, Allocation aout) {
        // A null LaunchOptions runs the kernel over the whole of both allocations.
        forEach_vignette_blend(ain, aout, null);
    }

    public void forEach_vignette_blend(Allocation ain, Allocation aout, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            // Both allocations must hold four 8-bit unsigned components per cell, as an allocation
            // made from an ARGB_8888 bitmap does. Otherwise the launcher throws before any work is
            // queued, and ain is tested before aout.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // Shapes must match in every respect. A 640x480 input with a 480x640 output has the same
        // count of 307200 cells but a different X, so it throws.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // The null argument passes no user data to the kernel; sc, when given, can narrow the
        // range of cells visited.
        forEach(mExportForEachIdx_vignette_blend, ain, aout, null, sc);
    }

}
