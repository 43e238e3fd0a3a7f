/*
 * Binds a RenderScript script loaded from a raw resource to Java. Setters send values into
 * numbered global slots of the script and keep a Java-side copy. Getters return those copies.
 * forEach_erase checks two allocations and then launches kernel slot 1 over them. The script's
 * globals describe a source, a second source, a mask and an output allocation with their sizes,
 * plus a paint point, radius, hardness, value and two 3x3 transforms. The launch passes no
 * per-call data, so any of these values the kernel reads must already have been set through the
 * setters.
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

public class ScriptC_paint extends ScriptC {
    /**
     * Java-side copies of the script globals, each written by its setter after the value is sent.
     * The getters return these copies and never read back from the script, so each holds zero or
     * null until its setter has run.
     */
    private float hardness;
    private Allocation input;
    private Allocation input2;
    private Allocation inputMask;
    private Allocation output;
    private int outputHeight;
    private int outputWidth;
    private float paintX;
    private float paintY;
    private float radius;
    private int source2Height;
    private int source2Width;
    private int sourceHeight;
    private int sourceWidth;
    private Matrix3f transform1;
    private Matrix3f transform2;
    private float value;
    private FieldPacker floatPacker;
    private FieldPacker intPacker;
    private FieldPacker allocationPacker;
    private Element floatElement;
    private Element intElement;
    private Element allocationElement;
    /**
     * Four-channel unsigned 8-bit element; forEach_erase compares both of its allocations against
     * this.
     */
    private Element u8x4Element;
    /**
     * Slot numbers of the script's globals. Each getFieldID_ and set_ method uses the same number
     * as the constant of its name, so a renumbered global must change in the constant, the field
     * id and the setter.
     */
    private static final int hardnessIndex = 1;
    private static final int inputIndex = 13;
    private static final int input2Index = 14;
    private static final int inputMaskIndex = 15;
    private static final int outputIndex = 16;
    private static final int outputHeightIndex = 8;
    private static final int outputWidthIndex = 7;
    private static final int paintXIndex = 9;
    private static final int paintYIndex = 10;
    private static final int radiusIndex = 0;
    private static final int source2HeightIndex = 6;
    private static final int source2WidthIndex = 5;
    private static final int sourceHeightIndex = 4;
    private static final int sourceWidthIndex = 3;
    private static final int transform1Index = 11;
    private static final int transform2Index = 12;
    private static final int valueIndex = 2;
    /**
     * Kernel slots are numbered apart from global slots, which is why erase shares the number 1
     * with hardnessIndex.
     */
    private static final int eraseIndex = 1;
    private static final String resourceName = "paint";

    /**
     * Looks up a raw resource named by resourceName in the application's own package.
     * getIdentifier returns 0 when no such resource exists, and that 0 is passed on to the
     * three-argument constructor.
     */
    public ScriptC_paint(RenderScript rs) {
        this(rs,  rs.getApplicationContext().getResources(),  rs.getApplicationContext().getResources().
            getIdentifier(resourceName, "raw",  rs.getApplicationContext().getPackageName()));
    }

    /**
     * Loads the script from the given resource and builds the element descriptors once, so later
     * type checks do not rebuild them.
     */
    public ScriptC_paint(RenderScript rs, Resources resources, int resourceID) {
        super(rs,  resources,  resourceID);
        floatElement = Element.F32(rs);
        intElement = Element.I32(rs);
        allocationElement = Element.ALLOCATION(rs);
        u8x4Element = Element.U8_4(rs);
    }

    public void forEach_erase(Allocation ain, Allocation aout) {
        forEach_erase(ain, aout, null);
    }

    /**
     * Runs the erase kernel once per cell of ain, writing to aout. Both allocations must hold U8_4
     * elements and match in count, X, Y, Z, faces and mipmaps. Otherwise RSRuntimeException is
     * thrown before anything runs. A null sc covers the whole allocation.
     */
    public void forEach_erase(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0 = ain.getType();
        Type t1 = aout.getType();
        if ((((t0.getCount() != t1.getCount()) || (t0.getX() != t1.getX())) || (t0.getY() != t1.getY())) || 
        
               (t0.getZ() != t1.getZ()) || (t0.hasFaces() != t1.hasFaces()) || (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // Slot 1 is the erase kernel; the null argument means no per-launch user data is packed.
        forEach(1, ain, aout, null, sc);
    }

    /**
     * Field handle for a global, for wiring into a ScriptGroup. This and the following getFieldID_
     * methods each pass their global's slot number.
     */
    public FieldID getFieldID_hardness() {
        return createFieldID(1,  null);
    }

    public FieldID getFieldID_input() {
        return createFieldID(13,  null);
    }

    public FieldID getFieldID_input2() {
        return createFieldID(14,  null);
    }

    public FieldID getFieldID_inputMask() {
        return createFieldID(15,  null);
    }

    public FieldID getFieldID_output() {
        return createFieldID(16,  null);
    }

    public FieldID getFieldID_outputHeight() {
        return createFieldID(8,  null);
    }

    public FieldID getFieldID_outputWidth() {
        return createFieldID(7,  null);
    }

    public FieldID getFieldID_paintX() {
        return createFieldID(9,  null);
    }

    public FieldID getFieldID_paintY() {
        return createFieldID(10,  null);
    }

    public FieldID getFieldID_radius() {
        return createFieldID(0,  null);
    }

    public FieldID getFieldID_source2Height() {
        return createFieldID(6,  null);
    }

    public FieldID getFieldID_source2Width() {
        return createFieldID(5,  null);
    }

    public FieldID getFieldID_sourceHeight() {
        return createFieldID(4,  null);
    }

    public FieldID getFieldID_sourceWidth() {
        return createFieldID(3,  null);
    }

    public FieldID getFieldID_transform1() {
        return createFieldID(11,  null);
    }

    public FieldID getFieldID_transform2() {
        return createFieldID(12,  null);
    }

    public FieldID getFieldID_value() {
        return createFieldID(2,  null);
    }

    /**
     * Handle to the erase kernel in slot 1, for wiring it into a ScriptGroup.
     */
    public Script.KernelID getKernelID_erase() {
        return createKernelID(1,  59, null,  null);
    }

    public float get_hardness() {
        return hardness;
    }

    public Allocation get_input() {
        return input;
    }

    public Allocation get_input2() {
        return input2;
    }

    public Allocation get_inputMask() {
        return inputMask;
    }

    public Allocation get_output() {
        return output;
    }

    public int get_outputHeight() {
        return outputHeight;
    }

    public int get_outputWidth() {
        return outputWidth;
    }

    public float get_paintX() {
        return paintX;
    }

    public float get_paintY() {
        return paintY;
    }

    public float get_radius() {
        return radius;
    }

    public int get_source2Height() {
        return source2Height;
    }

    public int get_source2Width() {
        return source2Width;
    }

    public int get_sourceHeight() {
        return sourceHeight;
    }

    public int get_sourceWidth() {
        return sourceWidth;
    }

    public Matrix3f get_transform1() {
        return transform1;
    }

    public Matrix3f get_transform2() {
        return transform2;
    }

    public float get_value() {
        return value;
    }

    /**
     * The value is sent to the script before the cache is updated, so if setVar throws, the cached
     * copy keeps its old value. Setters are synchronized against each other; getters are not.
     */
    public synchronized void set_hardness(float v) {
        setVar(1,  v);
        hardness = v;
    }

    public synchronized void set_input(Allocation v) {
        setVar(13,  v);
        input = v;
    }

    public synchronized void set_input2(Allocation v) {
        setVar(14,  v);
        input2 = v;
    }

    public synchronized void set_inputMask(Allocation v) {
        setVar(15,  v);
        inputMask = v;
    }

    public synchronized void set_output(Allocation v) {
        setVar(16,  v);
        output = v;
    }

    public synchronized void set_outputHeight(int v) {
        setVar(8,  v);
        outputHeight = v;
    }

    public synchronized void set_outputWidth(int v) {
        setVar(7,  v);
        outputWidth = v;
    }

    public synchronized void set_paintX(float v) {
        setVar(9,  v);
        paintX = v;
    }

    public synchronized void set_paintY(float v) {
        setVar(10,  v);
        paintY = v;
    }

    public synchronized void set_radius(float v) {
        setVar(0,  v);
        radius = v;
    }

    public synchronized void set_source2Height(int v) {
        setVar(6,  v);
        source2Height = v;
    }

    public synchronized void set_source2Width(int v) {
        setVar(5,  v);
        source2Width = v;
    }

    public synchronized void set_sourceHeight(int v) {
        setVar(4,  v);
        sourceHeight = v;
    }

    public synchronized void set_sourceWidth(int v) {
        setVar(3,  v);
        sourceWidth = v;
    }

    /**
     * Unlike the scalar setters, this caches before sending. It keeps the caller's Matrix3f
     * reference, so later changes to v show in get_transform1 but reach the script only on another
     * set. The nine floats of 4 bytes each explain the 36-byte packer.
     */
    public synchronized void set_transform1(Matrix3f v) {
        transform1 = v;
        FieldPacker fp = new FieldPacker(36);
        fp.addMatrix(v);
        setVar(11,  fp);
    }

    /**
     * Same caching and 36-byte packing as set_transform1, written to slot 12.
     */
    public synchronized void set_transform2(Matrix3f v) {
        transform2 = v;
        FieldPacker fp = new FieldPacker(36);
        fp.addMatrix(v);
        setVar(12,  fp);
    }

    public synchronized void set_value(float v) {
        setVar(2,  v);
        value = v;
    }
}
