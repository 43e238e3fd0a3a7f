/*
 * Wraps a RenderScript script loaded from a raw resource and exposes ten image-filling kernels and
 * twenty-one script globals. A caller builds one instance per RenderScript context and sets
 * parameters through the set_ methods. It then launches a kernel with a forEach_ method on an
 * output allocation of four unsigned bytes per cell; no kernel here takes an input allocation.
 * Each setter pushes its value to the script with setVar and keeps a Java copy that the matching
 * getter returns, so getters never read back from the script. The FieldID and KernelID methods
 * return handles for wiring these globals and kernels into a ScriptGroup.
 */
package com.bravotec.paplib.image;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

/**
 * Extending ScriptC provides setVar, forEach, createFieldID and createKernelID, which address the
 * script's globals and kernels by integer slot rather than by name.
 */
public class ScriptC_generate extends ScriptC {
    /**
     * The script binary is found by this name among the app's raw resources, so renaming the
     * resource means changing this string too.
     */
    private static final String __rs_resource_name = "generate";
    // Constructor
    public  ScriptC_generate(RenderScript rs) {
        // Looks up the raw resource id in the application's own package; getIdentifier returns 0
        // when nothing matches, and that 0 is then passed on as the id.
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(
                 __rs_resource_name, "raw",
                 rs.getApplicationContext().getPackageName()));
    }

    /**
     * Loads the script first, because the Element descriptors below need the same RenderScript
     * context and must exist before any forEach_ type check runs.
     */
    public  ScriptC_generate(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        __F32 = Element.F32(rs);
        __I32 = Element.I32(rs);
        // These assignments only seed the Java copies that the getters return; no setVar runs
        // here, so the script's globals keep the values the script itself starts with.
        spacing = 1.0f;
        posterize_count = 256;
        subAspectRatio = 1.0f;
        size = 1.0f;
        roundedness = 0.0f;
        // The four r values are only Java-side starting copies, like the floats above; they reach
        // the script only through set_r0 to set_r3.
        r0 = 1714808270;
        __U32 = Element.U32(rs);
        r1 = 331285103;
        r2 = 1126325081;
        r3 = 990057680;
        // Every forEach_ method checks its output allocation against this element, so it must be
        // built before any launch.
        __U8_4 = Element.U8_4(rs);
    }

    private Element __F32;
    private Element __I32;
    private Element __U32;
    private Element __U8_4;
    /**
     * The F32 and I32 packers are never created here; only the U32 packer is built lazily and then
     * shared by all four r setters.
     */
    private FieldPacker __rs_fp_F32;
    private FieldPacker __rs_fp_I32;
    private FieldPacker __rs_fp_U32;
    /**
     * Set at its declaration rather than in the constructor, but like the others it is only the
     * Java copy until set_intensity is called.
     */
    private float intensity = 1.0f;
    /**
     * Width and height stay 0 on the Java side until their setters run; the constructor gives them
     * no value.
     */
    private int width;
    private int height;
    private float offsetX;
    private float offsetY;
    private float scale;
    private float angle;
    private int color1;
    private int color2;
    private int color3;
    private int color4;
    private int iterations;
    private float spacing;
    private int posterize_count;
    private float subAspectRatio;
    private float size;
    private float roundedness;
    /**
     * Held as long because Java has no unsigned 32-bit int; the setters pack them as U32, so only
     * 0 to 4294967295 fits.
     */
    private long r0;
    private long r1;
    private long r2;
    private long r3;

    /**
     * Kernel slot numbers passed to forEach and createKernelID; they start at 1 and must match the
     * kernel order in the script, or a launch runs the wrong kernel.
     */
    private final static int mExportForEachIdx_noise = 1;
    private final static int mExportForEachIdx_voronoi_noise = 2;
    private final static int mExportForEachIdx_horizontal_gradient = 3;
    private final static int mExportForEachIdx_vertical_gradient = 4;
    private final static int mExportForEachIdx_radial_gradient = 5;
    private final static int mExportForEachIdx_four_corner_gradient = 6;
    private final static int mExportForEachIdx_checkerboard = 7;
    private final static int mExportForEachIdx_square = 8;
    private final static int mExportForEachIdx_lines = 9;
    private final static int mExportForEachIdx_rounded_rectangle_gradient = 10;

    /**
     * Passing null launch options makes the kernel cover every cell of aOut.
     */
    public void forEach_noise(Allocation aOut) {
        forEach_noise(aOut, null);
    }

    /**
     * The element check runs before the launch, so a mismatched allocation throws here and nothing
     * is written; an allocation made from an ARGB_8888 bitmap has a compatible four-byte element.
     */
    public void forEach_noise(Allocation aOut, Script.LaunchOptions sc) {
        // check aOut
        if (!aOut.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // The null input reflects that these kernels only produce output; the null usrData means
        // no extra bytes are sent, and a null sc means the full extent of aOut.
        forEach(mExportForEachIdx_noise, (Allocation) null, aOut, null, sc);
    }

    public void forEach_voronoi_noise(Allocation aOut) {
        forEach_voronoi_noise(aOut, null);
    }

    /**
     * Same pattern as forEach_noise with the voronoi slot; the output must still be a
     * four-unsigned-byte allocation.
     */
    public void forEach_voronoi_noise(Allocation aOut, Script.LaunchOptions sc) {
        // check aOut
        if (!aOut.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_voronoi_noise, (Allocation) null, aOut, null, sc);
    }

    public void forEach_horizontal_gradient(Allocation aOut) {
        forEach_horizontal_gradient(aOut, null);
    }

    public void forEach_horizontal_gradient(Allocation aOut, Script.LaunchOptions sc) {
        // check aOut
        if (!aOut.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_horizontal_gradient, (Allocation) null, aOut, null, sc);
    }

    public void forEach_vertical_gradient(Allocation aOut) {
        forEach_vertical_gradient(aOut, null);
    }

    public void forEach_vertical_gradient(Allocation aOut, Script.LaunchOptions sc) {
        // check aOut
        if (!aOut.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_vertical_gradient, (Allocation) null, aOut, null, sc);
    }

    public void forEach_radial_gradient(Allocation aOut) {
        forEach_radial_gradient(aOut, null);
    }

    public void forEach_radial_gradient(Allocation aOut, Script.LaunchOptions sc) {
        // check aOut
        if (!aOut.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_radial_gradient, (Allocation) null, aOut, null, sc);
    }

    public void forEach_four_corner_gradient(Allocation aOut) {
        forEach_four_corner_gradient(aOut, null);
    }

    /**
     * Same check and launch as the other kernels, with slot 6; which globals this kernel reads is
     * decided by the script, not here.
     */
    public void forEach_four_corner_gradient(Allocation aOut, Script.LaunchOptions sc) {
        // check aOut
        if (!aOut.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_four_corner_gradient, (Allocation) null, aOut, null, sc);
    }

    public void forEach_checkerboard(Allocation aOut) {
        forEach_checkerboard(aOut, null);
    }

    public void forEach_checkerboard(Allocation aOut, Script.LaunchOptions sc) {
        // check aOut
        if (!aOut.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_checkerboard, (Allocation) null, aOut, null, sc);
    }

    public void forEach_square(Allocation aOut) {
        forEach_square(aOut, null);
    }

    public void forEach_square(Allocation aOut, Script.LaunchOptions sc) {
        // check aOut
        if (!aOut.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_square, (Allocation) null, aOut, null, sc);
    }

    public void forEach_lines(Allocation aOut) {
        forEach_lines(aOut, null);
    }

    public void forEach_lines(Allocation aOut, Script.LaunchOptions sc) {
        // check aOut
        if (!aOut.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_lines, (Allocation) null, aOut, null, sc);
    }

    public void forEach_rounded_rectangle_gradient(Allocation aOut) {
        forEach_rounded_rectangle_gradient(aOut, null);
    }

    /**
     * Last kernel slot, 10; the one-argument overload above again covers the whole allocation.
     */
    public void forEach_rounded_rectangle_gradient(Allocation aOut, Script.LaunchOptions sc) {
        // check aOut
        if (!aOut.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_rounded_rectangle_gradient, (Allocation) null, aOut, null, sc);
    }

    /**
     * Global slot numbers for setVar and createFieldID run from 0 to 20 and must follow the order
     * of the script's globals; a shifted number writes to a different global.
     */
    private final static int mExportVarIdx_intensity = 0;
    /**
     * setVar runs before the Java copy is updated, so if setVar throws, get_intensity still
     * returns the previous value; synchronized shares this instance's lock with every other
     * setter.
     */
    public synchronized void set_intensity(float v) {
        setVar(mExportVarIdx_intensity, v);
        intensity = v;
    }

    public float get_intensity() {
        return intensity;
    }

    /**
     * The null element argument leaves the field handle untyped; the handle lets a ScriptGroup
     * bind this global without calling the setter.
     */
    public Script.FieldID getFieldID_intensity() {
        return createFieldID(mExportVarIdx_intensity, null);
    }

    private final static int mExportVarIdx_width = 1;
    /**
     * Passed to setVar as a plain 32-bit int; nothing here checks it against the output
     * allocation's real width.
     */
    public synchronized void set_width(int v) {
        setVar(mExportVarIdx_width, v);
        width = v;
    }

    public int get_width() {
        return width;
    }

    public Script.FieldID getFieldID_width() {
        return createFieldID(mExportVarIdx_width, null);
    }

    private final static int mExportVarIdx_height = 2;
    public synchronized void set_height(int v) {
        setVar(mExportVarIdx_height, v);
        height = v;
    }

    public int get_height() {
        return height;
    }

    public Script.FieldID getFieldID_height() {
        return createFieldID(mExportVarIdx_height, null);
    }

    private final static int mExportVarIdx_offsetX = 3;
    /**
     * Float offsets are sent as 32-bit floats; this copy and offsetY start at 0 until set.
     */
    public synchronized void set_offsetX(float v) {
        setVar(mExportVarIdx_offsetX, v);
        offsetX = v;
    }

    public float get_offsetX() {
        return offsetX;
    }

    public Script.FieldID getFieldID_offsetX() {
        return createFieldID(mExportVarIdx_offsetX, null);
    }

    private final static int mExportVarIdx_offsetY = 4;
    public synchronized void set_offsetY(float v) {
        setVar(mExportVarIdx_offsetY, v);
        offsetY = v;
    }

    public float get_offsetY() {
        return offsetY;
    }

    public Script.FieldID getFieldID_offsetY() {
        return createFieldID(mExportVarIdx_offsetY, null);
    }

    private final static int mExportVarIdx_scale = 5;
    public synchronized void set_scale(float v) {
        setVar(mExportVarIdx_scale, v);
        scale = v;
    }

    public float get_scale() {
        return scale;
    }

    public Script.FieldID getFieldID_scale() {
        return createFieldID(mExportVarIdx_scale, null);
    }

    private final static int mExportVarIdx_angle = 6;
    public synchronized void set_angle(float v) {
        setVar(mExportVarIdx_angle, v);
        angle = v;
    }

    public float get_angle() {
        return angle;
    }

    public Script.FieldID getFieldID_angle() {
        return createFieldID(mExportVarIdx_angle, null);
    }

    private final static int mExportVarIdx_color1 = 7;
    /**
     * Colors travel as raw 32-bit ints; no channel order is imposed on the Java side.
     */
    public synchronized void set_color1(int v) {
        setVar(mExportVarIdx_color1, v);
        color1 = v;
    }

    public int get_color1() {
        return color1;
    }

    public Script.FieldID getFieldID_color1() {
        return createFieldID(mExportVarIdx_color1, null);
    }

    private final static int mExportVarIdx_color2 = 8;
    public synchronized void set_color2(int v) {
        setVar(mExportVarIdx_color2, v);
        color2 = v;
    }

    public int get_color2() {
        return color2;
    }

    public Script.FieldID getFieldID_color2() {
        return createFieldID(mExportVarIdx_color2, null);
    }

    private final static int mExportVarIdx_color3 = 9;
    public synchronized void set_color3(int v) {
        setVar(mExportVarIdx_color3, v);
        color3 = v;
    }

    public int get_color3() {
        return color3;
    }

    public Script.FieldID getFieldID_color3() {
        return createFieldID(mExportVarIdx_color3, null);
    }

    private final static int mExportVarIdx_color4 = 10;
    public synchronized void set_color4(int v) {
        setVar(mExportVarIdx_color4, v);
        color4 = v;
    }

    public int get_color4() {
        return color4;
    }

    public Script.FieldID getFieldID_color4() {
        return createFieldID(mExportVarIdx_color4, null);
    }

    private final static int mExportVarIdx_iterations = 11;
    /**
     * The Java copy of iterations starts at 0, unlike spacing and posterize_count, which get
     * nonzero values in the constructor.
     */
    public synchronized void set_iterations(int v) {
        setVar(mExportVarIdx_iterations, v);
        iterations = v;
    }

    public int get_iterations() {
        return iterations;
    }

    public Script.FieldID getFieldID_iterations() {
        return createFieldID(mExportVarIdx_iterations, null);
    }

    private final static int mExportVarIdx_spacing = 12;
    public synchronized void set_spacing(float v) {
        setVar(mExportVarIdx_spacing, v);
        spacing = v;
    }

    public float get_spacing() {
        return spacing;
    }

    public Script.FieldID getFieldID_spacing() {
        return createFieldID(mExportVarIdx_spacing, null);
    }

    private final static int mExportVarIdx_posterize_count = 13;
    /**
     * The constructor's Java copy is 256; a caller-supplied value reaches the script unchanged,
     * with no range check here.
     */
    public synchronized void set_posterize_count(int v) {
        setVar(mExportVarIdx_posterize_count, v);
        posterize_count = v;
    }

    public int get_posterize_count() {
        return posterize_count;
    }

    public Script.FieldID getFieldID_posterize_count() {
        return createFieldID(mExportVarIdx_posterize_count, null);
    }

    private final static int mExportVarIdx_subAspectRatio = 14;
    /**
     * Like size and roundedness, the value is forwarded to the script as a float with no
     * validation.
     */
    public synchronized void set_subAspectRatio(float v) {
        setVar(mExportVarIdx_subAspectRatio, v);
        subAspectRatio = v;
    }

    public float get_subAspectRatio() {
        return subAspectRatio;
    }

    public Script.FieldID getFieldID_subAspectRatio() {
        return createFieldID(mExportVarIdx_subAspectRatio, null);
    }

    private final static int mExportVarIdx_size = 15;
    public synchronized void set_size(float v) {
        setVar(mExportVarIdx_size, v);
        size = v;
    }

    public float get_size() {
        return size;
    }

    public Script.FieldID getFieldID_size() {
        return createFieldID(mExportVarIdx_size, null);
    }

    private final static int mExportVarIdx_roundedness = 16;
    public synchronized void set_roundedness(float v) {
        setVar(mExportVarIdx_roundedness, v);
        roundedness = v;
    }

    public float get_roundedness() {
        return roundedness;
    }

    public Script.FieldID getFieldID_roundedness() {
        return createFieldID(mExportVarIdx_roundedness, null);
    }

    private final static int mExportVarIdx_r0 = 17;
    /**
     * Unsigned 32-bit globals are sent through a FieldPacker instead of an int overload of setVar,
     * so the bits go out as U32.
     */
    public synchronized void set_r0(long v) {
        // The four-byte packer is shared by set_r0 to set_r3; reset rewinds it so each call writes
        // exactly four bytes from offset 0, and synchronized keeps two setters from packing into
        // it at once.
        if (__rs_fp_U32!= null) {
            __rs_fp_U32.reset();
        } else {
            __rs_fp_U32= new FieldPacker(4);
        }
        // addU32 accepts only 0 to 4294967295, so a negative or larger long throws before setVar
        // runs, and the Java copy stays unchanged.
        __rs_fp_U32.addU32(v);
        setVar(mExportVarIdx_r0, __rs_fp_U32);
        r0 = v;
    }

    public long get_r0() {
        return r0;
    }

    public Script.FieldID getFieldID_r0() {
        return createFieldID(mExportVarIdx_r0, null);
    }

    private final static int mExportVarIdx_r1 = 18;
    /**
     * Reuses the packer created by whichever r setter ran first; for example, set_r1(5) after
     * set_r0 resets it and writes 5 at offset 0 for slot 18.
     */
    public synchronized void set_r1(long v) {
        if (__rs_fp_U32!= null) {
            __rs_fp_U32.reset();
        } else {
            __rs_fp_U32= new FieldPacker(4);
        }
        __rs_fp_U32.addU32(v);
        setVar(mExportVarIdx_r1, __rs_fp_U32);
        r1 = v;
    }

    public long get_r1() {
        return r1;
    }

    public Script.FieldID getFieldID_r1() {
        return createFieldID(mExportVarIdx_r1, null);
    }

    private final static int mExportVarIdx_r2 = 19;
    /**
     * Same packing path as set_r0, targeting global slot 19.
     */
    public synchronized void set_r2(long v) {
        if (__rs_fp_U32!= null) {
            __rs_fp_U32.reset();
        } else {
            __rs_fp_U32= new FieldPacker(4);
        }
        __rs_fp_U32.addU32(v);
        setVar(mExportVarIdx_r2, __rs_fp_U32);
        r2 = v;
    }

    public long get_r2() {
        return r2;
    }

    public Script.FieldID getFieldID_r2() {
        return createFieldID(mExportVarIdx_r2, null);
    }

    private final static int mExportVarIdx_r3 = 20;
    /**
     * Same packing path as set_r0, targeting global slot 20.
     */
    public synchronized void set_r3(long v) {
        if (__rs_fp_U32!= null) {
            __rs_fp_U32.reset();
        } else {
            __rs_fp_U32= new FieldPacker(4);
        }
        __rs_fp_U32.addU32(v);
        setVar(mExportVarIdx_r3, __rs_fp_U32);
        r3 = v;
    }

    public long get_r3() {
        return r3;
    }

    public Script.FieldID getFieldID_r3() {
        return createFieldID(mExportVarIdx_r3, null);
    }

    public Script.KernelID getKernelID_noise() {
        // The same signature value, 58, is passed for all ten kernels, and the null element
        // arguments leave the handle's input and output untyped; the handle adds this kernel to a
        // ScriptGroup.
        return createKernelID(mExportForEachIdx_noise, 58, null, null);
    }

    public Script.KernelID getKernelID_voronoi_noise() {
        return createKernelID(mExportForEachIdx_voronoi_noise, 58, null, null);
    }

    public Script.KernelID getKernelID_horizontal_gradient() {
        return createKernelID(mExportForEachIdx_horizontal_gradient, 58, null, null);
    }

    public Script.KernelID getKernelID_vertical_gradient() {
        return createKernelID(mExportForEachIdx_vertical_gradient, 58, null, null);
    }

    public Script.KernelID getKernelID_radial_gradient() {
        return createKernelID(mExportForEachIdx_radial_gradient, 58, null, null);
    }

    public Script.KernelID getKernelID_four_corner_gradient() {
        return createKernelID(mExportForEachIdx_four_corner_gradient, 58, null, null);
    }

    public Script.KernelID getKernelID_checkerboard() {
        return createKernelID(mExportForEachIdx_checkerboard, 58, null, null);
    }

    public Script.KernelID getKernelID_square() {
        return createKernelID(mExportForEachIdx_square, 58, null, null);
    }

    public Script.KernelID getKernelID_lines() {
        return createKernelID(mExportForEachIdx_lines, 58, null, null);
    }

    public Script.KernelID getKernelID_rounded_rectangle_gradient() {
        // Uses slot 10, matching forEach_rounded_rectangle_gradient, so a ScriptGroup node and a
        // direct launch run the same kernel.
        return createKernelID(mExportForEachIdx_rounded_rectangle_gradient, 58, null, null);
    }

}
