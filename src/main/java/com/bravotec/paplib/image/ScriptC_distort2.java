/*
 * Wraps a RenderScript script, loaded from the raw resource named "distort2", so Java code can set
 * the script's global variables and launch its per-cell kernels. Each exported global has a
 * private Java copy, a getter that returns that copy, a FieldID getter and a synchronized setter;
 * the getter and setter of a global use the same slot index. Scalar setters send the value to the
 * script slot first and then update the copy. Array and matrix setters store the caller's
 * reference first, then pack the data and send it. Kernels run through forEach_ methods, which
 * check the element type of each allocation, and the shapes when there are two, before passing a
 * fixed kernel index to ScriptC.forEach. The constructor only seeds the Java copies, so the script
 * sees a value only after its setter has been called.
 */
package com.bravotec.paplib.image;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.Matrix3f;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import android.renderscript.Type;

/**
 * Setters are synchronized on this instance, which orders concurrent writes and protects the one
 * boolean FieldPacker that several setters share. Getters and forEach launches are not
 * synchronized, and a getter returns the last value stored in this object, not a value read back
 * from the script.
 */
public class ScriptC_distort2 extends ScriptC {
    /**
     * Name of the raw resource that the one-argument constructor looks up in the application
     * package. Resources.getIdentifier returns 0 when no resource has this name, and that 0 is
     * then passed on to the three-argument constructor.
     */
    private static final String __rs_resource_name = "distort2";
    // Constructor
    public  ScriptC_distort2(RenderScript rs) {
        // All three lookups use the same application context, so the Resources object and the
        // package name used to find the id belong to the same application.
        this(rs,
                rs.getApplicationContext().getResources(),
                rs.getApplicationContext().getResources().getIdentifier(
                        __rs_resource_name, "raw",
                        rs.getApplicationContext().getPackageName()));
    }

    /**
     * Loads the script from the given resource id, then creates the Element descriptors and seeds
     * the Java copies of the globals. No setVar call happens here. Each getter returns the seeded
     * value until its setter first runs. Globals that are not assigned here, such as brightness,
     * gamma, radius, k1, color1 or width, read as 0, false or null through their getters.
     */
    public  ScriptC_distort2(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        // F32, I32 and U8_4 are created once per instance and reused: F32 and I32 label the packed
        // arrays in the array setters, and U8_4 is the element type that every forEach_ method
        // compares allocations against.
        __F32 = Element.F32(rs);
        // Only the Java copy gets 0.75 here, and get_size returns it until set_size is called. The
        // value the script itself starts with is set by the script, not by this line.
        mExportVar_size = 0.75f;
        mExportVar_size2 = 1.0f;
        mExportVar_size3 = 1.0f;
        mExportVar_sizeX = 0.75f;
        mExportVar_sizeY = 0.75f;
        mExportVar_sizeShape = 0.75f;
        mExportVar_intensity = 1.0f;
        mExportVar_radial_dampening = 1.0f;
        __I32 = Element.I32(rs);
        // width3 and height3 are set to 0 explicitly, while width, height, width2 and height2 are
        // not assigned at all; all six read 0 until their setters are called.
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
        // mappedWidth and mappedHeight both start at 3.0 in the Java copies, unlike the 1.0 used
        // for the scale fields just below.
        mExportVar_mappedWidth = 3.0f;
        mExportVar_mappedHeight = 3.0f;
        mExportVar_scale = 1.0f;
        mExportVar_scaleX = 1.0f;
        mExportVar_scaleY = 1.0f;
        mExportVar_dampening = 0.0f;
        // fractalIterations and count are int globals, so their setters use the int overload of
        // setVar. A caller passing 8.0f would not compile; the value has to be an int.
        mExportVar_fractalIterations = 2;
        mExportVar_count = 8;
        mExportVar_phase = 0.0f;
        mExportVar_angle = 0.0f;
        __ALLOCATION = Element.ALLOCATION(rs);
        // All three extrapolation globals start at 3 here and have their own slots, 42 to 44, so
        // changing one leaves the other two unchanged.
        mExportVar_extrapolation = 3;
        mExportVar_extrapolation2 = 3;
        mExportVar_extrapolation3 = 3;
        mExportVar_subAspectRatio = 1.0f;
        mExportVar_distortion = 1.0f;
        mExportVar_displacement = 0.0f;
        mExportVar_lowResColorBleed = 0.0f;
        mExportVar_overlap = 0;
        __BOOLEAN = Element.BOOLEAN(rs);
        mExportVar_perspective = 0.0f;
        // The defaults 1 and 0 equal cos 0 and sin 0 for the seeded angle of 0, and cosPhase and
        // sinPhase relate to phase 0 in the same way. set_angle and set_phase do not touch these
        // pairs, so a caller who changes the angle must also send the matching cosine and sine.
        mExportVar_cosAngle = 1.0f;
        mExportVar_sinAngle = 0.0f;
        mExportVar_cosPhase = 1.0f;
        mExportVar_sinPhase = 0.0f;
        mExportVar_blendType = 0;
        mExportVar_balance = 0.5f;
        // perspectiveFit is the only boolean seeded, and it is set to true; invertArea and mirror
        // are left at Java's default of false.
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
        // These two values only seed the Java copies. set_angleTable always packs 84 elements and
        // the large lookup table setters always pack 404, whatever these values are set to.
        mExportVar_ANGLE_TABLE_RES = 10;
        mExportVar_LARGE_LOOKUP_TABLE_RES = 50;
        mExportVar_stepSize = 1;
        // All nine channel-mix weights start at 0 in the Java copies; each one is sent only
        // through its own setter.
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
        __U8_4 = Element.U8_4(rs);
    }

    /**
     * __F32 and __I32 are passed together with each packed array so setVar knows the element type.
     * __U8_4 is checked against the element of every allocation given to a forEach_ method.
     */
    private Element __F32;
    private Element __I32;
    private Element __ALLOCATION;
    private Element __BOOLEAN;
    private Element __U8_4;
    /**
     * Java copy of a script global. Every variable below follows the same pattern: the getter
     * returns this field, and the FieldID getter uses the same slot index, 94 here, that the
     * setter writes.
     */
    private int mExportVar_ANGLE_TABLE_RES;
    public int get_ANGLE_TABLE_RES() {
        return mExportVar_ANGLE_TABLE_RES;
    }
    /**
     * createFieldID builds a handle from the slot index, for APIs that address a script global by
     * FieldID. The index must equal the one used in set_ANGLE_TABLE_RES, because both refer to the
     * same global.
     */
    public FieldID getFieldID_ANGLE_TABLE_RES() {
        return createFieldID(94, null);
    }
    private int mExportVar_LARGE_LOOKUP_TABLE_RES;
    public int get_LARGE_LOOKUP_TABLE_RES() {
        return mExportVar_LARGE_LOOKUP_TABLE_RES;
    }
    /**
     * Uses slot 97, next to the slots of the two large lookup tables, 95 and 96, and
     * set_LARGE_LOOKUP_TABLE_RES uses the same 97.
     */
    public FieldID getFieldID_LARGE_LOOKUP_TABLE_RES() {
        return createFieldID(97, null);
    }
    private float mExportVar_angle;
    public float get_angle() {
        return mExportVar_angle;
    }
    public FieldID getFieldID_angle() {
        return createFieldID(36, null);
    }
    /**
     * Holds the caller's array itself, not a copy. Later writes to that array show up through
     * get_angleTable, but they reach the script only when set_angleTable is called again. The
     * field is null until the first call.
     */
    private float[] mExportVar_angleTable;
    public float[] get_angleTable() {
        return mExportVar_angleTable;
    }
    public FieldID getFieldID_angleTable() {
        return createFieldID(93, null);
    }
    private float mExportVar_balance;
    public float get_balance() {
        return mExportVar_balance;
    }
    /**
     * Slot 68 matches set_balance. The constructor seeds this global to 0.5, the only default
     * between 0 and 1 apart from the 0.75 size values.
     */
    public FieldID getFieldID_balance() {
        return createFieldID(68, null);
    }
    private int mExportVar_blendType;
    public int get_blendType() {
        return mExportVar_blendType;
    }
    public FieldID getFieldID_blendType() {
        return createFieldID(60, null);
    }
    private float mExportVar_blue;
    public float get_blue() {
        return mExportVar_blue;
    }
    public FieldID getFieldID_blue() {
        return createFieldID(104, null);
    }
    private float mExportVar_blue_to_blue;
    public float get_blue_to_blue() {
        return mExportVar_blue_to_blue;
    }
    public FieldID getFieldID_blue_to_blue() {
        return createFieldID(118, null);
    }
    private float mExportVar_blue_to_green;
    public float get_blue_to_green() {
        return mExportVar_blue_to_green;
    }
    public FieldID getFieldID_blue_to_green() {
        return createFieldID(115, null);
    }
    private float mExportVar_blue_to_red;
    public float get_blue_to_red() {
        return mExportVar_blue_to_red;
    }
    public FieldID getFieldID_blue_to_red() {
        return createFieldID(112, null);
    }
    private float mExportVar_blur;
    public float get_blur() {
        return mExportVar_blur;
    }
    public FieldID getFieldID_blur() {
        return createFieldID(83, null);
    }
    private float mExportVar_blurVignetting;
    public float get_blurVignetting() {
        return mExportVar_blurVignetting;
    }
    public FieldID getFieldID_blurVignetting() {
        return createFieldID(82, null);
    }
    /**
     * Not seeded by the constructor, so get_brightness returns 0 until set_brightness has run.
     */
    private float mExportVar_brightness;
    public float get_brightness() {
        return mExportVar_brightness;
    }
    public FieldID getFieldID_brightness() {
        return createFieldID(71, null);
    }
    private float mExportVar_brightness2;
    public float get_brightness2() {
        return mExportVar_brightness2;
    }
    public FieldID getFieldID_brightness2() {
        return createFieldID(72, null);
    }
    /**
     * centerX and centerY occupy slots 19 and 20, right after outWidth and outHeight at 17 and 18,
     * and both start at 0 in the Java copies.
     */
    private float mExportVar_centerX;
    public float get_centerX() {
        return mExportVar_centerX;
    }
    public FieldID getFieldID_centerX() {
        return createFieldID(19, null);
    }
    private float mExportVar_centerY;
    public float get_centerY() {
        return mExportVar_centerY;
    }
    public FieldID getFieldID_centerY() {
        return createFieldID(20, null);
    }
    private int mExportVar_color1;
    public int get_color1() {
        return mExportVar_color1;
    }
    public FieldID getFieldID_color1() {
        return createFieldID(52, null);
    }
    private int mExportVar_color2;
    public int get_color2() {
        return mExportVar_color2;
    }
    public FieldID getFieldID_color2() {
        return createFieldID(53, null);
    }
    private int mExportVar_color3;
    public int get_color3() {
        return mExportVar_color3;
    }
    public FieldID getFieldID_color3() {
        return createFieldID(54, null);
    }
    private int mExportVar_color4;
    public int get_color4() {
        return mExportVar_color4;
    }
    public FieldID getFieldID_color4() {
        return createFieldID(55, null);
    }
    /**
     * Same reference behavior as angleTable: the stored int array is the caller's own, and only
     * the first 256 entries are ever sent.
     */
    private int[] mExportVar_colorMap;
    public int[] get_colorMap() {
        return mExportVar_colorMap;
    }
    public FieldID getFieldID_colorMap() {
        return createFieldID(85, null);
    }
    private float mExportVar_contrast;
    public float get_contrast() {
        return mExportVar_contrast;
    }
    public FieldID getFieldID_contrast() {
        return createFieldID(73, null);
    }
    private float mExportVar_contrast2;
    public float get_contrast2() {
        return mExportVar_contrast2;
    }
    public FieldID getFieldID_contrast2() {
        return createFieldID(74, null);
    }
    private float mExportVar_cosAngle;
    public float get_cosAngle() {
        return mExportVar_cosAngle;
    }
    public FieldID getFieldID_cosAngle() {
        return createFieldID(56, null);
    }
    private float mExportVar_cosPhase;
    public float get_cosPhase() {
        return mExportVar_cosPhase;
    }
    public FieldID getFieldID_cosPhase() {
        return createFieldID(58, null);
    }
    /**
     * Seeded to 8 in the Java copy; the FieldID getter and set_count both use slot 34.
     */
    private int mExportVar_count;
    public int get_count() {
        return mExportVar_count;
    }
    public FieldID getFieldID_count() {
        return createFieldID(34, null);
    }
    private float mExportVar_dampening;
    public float get_dampening() {
        return mExportVar_dampening;
    }
    public FieldID getFieldID_dampening() {
        return createFieldID(32, null);
    }
    /**
     * diag has no default in the constructor and reads 0 until set_diag runs; it uses slot 16,
     * directly after height3 at 15.
     */
    private float mExportVar_diag;
    public float get_diag() {
        return mExportVar_diag;
    }
    public FieldID getFieldID_diag() {
        return createFieldID(16, null);
    }
    private float mExportVar_displacement;
    public float get_displacement() {
        return mExportVar_displacement;
    }
    public FieldID getFieldID_displacement() {
        return createFieldID(47, null);
    }
    private float mExportVar_distortion;
    public float get_distortion() {
        return mExportVar_distortion;
    }
    public FieldID getFieldID_distortion() {
        return createFieldID(46, null);
    }
    private int mExportVar_extrapolation;
    public int get_extrapolation() {
        return mExportVar_extrapolation;
    }
    public FieldID getFieldID_extrapolation() {
        return createFieldID(42, null);
    }
    private int mExportVar_extrapolation2;
    public int get_extrapolation2() {
        return mExportVar_extrapolation2;
    }
    public FieldID getFieldID_extrapolation2() {
        return createFieldID(43, null);
    }
    private int mExportVar_extrapolation3;
    public int get_extrapolation3() {
        return mExportVar_extrapolation3;
    }
    public FieldID getFieldID_extrapolation3() {
        return createFieldID(44, null);
    }
    private int mExportVar_fractalIterations;
    public int get_fractalIterations() {
        return mExportVar_fractalIterations;
    }
    public FieldID getFieldID_fractalIterations() {
        return createFieldID(33, null);
    }
    private float mExportVar_gamma;
    public float get_gamma() {
        return mExportVar_gamma;
    }
    public FieldID getFieldID_gamma() {
        return createFieldID(70, null);
    }
    private float mExportVar_green;
    public float get_green() {
        return mExportVar_green;
    }
    public FieldID getFieldID_green() {
        return createFieldID(103, null);
    }
    private float mExportVar_green_to_blue;
    public float get_green_to_blue() {
        return mExportVar_green_to_blue;
    }
    public FieldID getFieldID_green_to_blue() {
        return createFieldID(117, null);
    }
    private float mExportVar_green_to_green;
    public float get_green_to_green() {
        return mExportVar_green_to_green;
    }
    public FieldID getFieldID_green_to_green() {
        return createFieldID(114, null);
    }
    private float mExportVar_green_to_red;
    public float get_green_to_red() {
        return mExportVar_green_to_red;
    }
    public FieldID getFieldID_green_to_red() {
        return createFieldID(111, null);
    }
    private int mExportVar_height;
    public int get_height() {
        return mExportVar_height;
    }
    public FieldID getFieldID_height() {
        return createFieldID(11, null);
    }
    private int mExportVar_height2;
    public int get_height2() {
        return mExportVar_height2;
    }
    public FieldID getFieldID_height2() {
        return createFieldID(13, null);
    }
    private int mExportVar_height3;
    public int get_height3() {
        return mExportVar_height3;
    }
    public FieldID getFieldID_height3() {
        return createFieldID(15, null);
    }
    private float mExportVar_highlights;
    public float get_highlights() {
        return mExportVar_highlights;
    }
    public FieldID getFieldID_highlights() {
        return createFieldID(107, null);
    }
    private float mExportVar_hue;
    public float get_hue() {
        return mExportVar_hue;
    }
    public FieldID getFieldID_hue() {
        return createFieldID(77, null);
    }
    private float mExportVar_hue2;
    public float get_hue2() {
        return mExportVar_hue2;
    }
    public FieldID getFieldID_hue2() {
        return createFieldID(78, null);
    }
    private float mExportVar_hueInRadius;
    public float get_hueInRadius() {
        return mExportVar_hueInRadius;
    }
    public FieldID getFieldID_hueInRadius() {
        return createFieldID(79, null);
    }
    private float mExportVar_hueOffset;
    public float get_hueOffset() {
        return mExportVar_hueOffset;
    }
    public FieldID getFieldID_hueOffset() {
        return createFieldID(119, null);
    }
    private float mExportVar_hueOutRadius;
    public float get_hueOutRadius() {
        return mExportVar_hueOutRadius;
    }
    public FieldID getFieldID_hueOutRadius() {
        return createFieldID(80, null);
    }
    /**
     * Allocation bound to a script global by reference. Binding it here is separate from the ain
     * and aout passed to a forEach_ method, which the runtime iterates over directly.
     */
    private Allocation mExportVar_input;
    public Allocation get_input() {
        return mExportVar_input;
    }
    public FieldID getFieldID_input() {
        return createFieldID(37, null);
    }
    /**
     * input2, input3 and inputMask follow input in slots 38 to 40, and output follows them at 41.
     * All four read null until their setters are called.
     */
    private Allocation mExportVar_input2;
    public Allocation get_input2() {
        return mExportVar_input2;
    }
    public FieldID getFieldID_input2() {
        return createFieldID(38, null);
    }
    private Allocation mExportVar_input3;
    public Allocation get_input3() {
        return mExportVar_input3;
    }
    public FieldID getFieldID_input3() {
        return createFieldID(39, null);
    }
    private Allocation mExportVar_inputMask;
    public Allocation get_inputMask() {
        return mExportVar_inputMask;
    }
    public FieldID getFieldID_inputMask() {
        return createFieldID(40, null);
    }
    private float mExportVar_intensity;
    public float get_intensity() {
        return mExportVar_intensity;
    }
    public FieldID getFieldID_intensity() {
        return createFieldID(6, null);
    }
    /**
     * Not seeded, so it reads false until set_invertArea runs. Its slot, 61, is written as a
     * one-byte packed value, not through a scalar overload.
     */
    private boolean mExportVar_invertArea;
    public boolean get_invertArea() {
        return mExportVar_invertArea;
    }
    public FieldID getFieldID_invertArea() {
        return createFieldID(61, null);
    }
    private float mExportVar_k1;
    public float get_k1() {
        return mExportVar_k1;
    }
    public FieldID getFieldID_k1() {
        return createFieldID(87, null);
    }
    private float mExportVar_k2;
    public float get_k2() {
        return mExportVar_k2;
    }
    public FieldID getFieldID_k2() {
        return createFieldID(88, null);
    }
    /**
     * The float array passed to set_largeLookupTable, kept by reference; null until that setter is
     * first called.
     */
    private float[] mExportVar_largeLookupTable;
    public float[] get_largeLookupTable() {
        return mExportVar_largeLookupTable;
    }
    public FieldID getFieldID_largeLookupTable() {
        return createFieldID(95, null);
    }
    /**
     * A separate 404-element table in its own slot, 96; setting it does not change
     * largeLookupTable in slot 95.
     */
    private float[] mExportVar_largeLookupTable2;
    public float[] get_largeLookupTable2() {
        return mExportVar_largeLookupTable2;
    }
    public FieldID getFieldID_largeLookupTable2() {
        return createFieldID(96, null);
    }
    private float mExportVar_lightAngle;
    public float get_lightAngle() {
        return mExportVar_lightAngle;
    }
    public FieldID getFieldID_lightAngle() {
        return createFieldID(109, null);
    }
    private float mExportVar_lowResColorBleed;
    public float get_lowResColorBleed() {
        return mExportVar_lowResColorBleed;
    }
    public FieldID getFieldID_lowResColorBleed() {
        return createFieldID(48, null);
    }
    private float mExportVar_mappedHeight;
    public float get_mappedHeight() {
        return mExportVar_mappedHeight;
    }
    public FieldID getFieldID_mappedHeight() {
        return createFieldID(28, null);
    }
    private float mExportVar_mappedWidth;
    public float get_mappedWidth() {
        return mExportVar_mappedWidth;
    }
    public FieldID getFieldID_mappedWidth() {
        return createFieldID(27, null);
    }
    /**
     * maskWidth and maskHeight are ints in slots 66 and 67, after the four float mask values in
     * slots 62 to 65. None of the six is seeded.
     */
    private int mExportVar_maskHeight;
    public int get_maskHeight() {
        return mExportVar_maskHeight;
    }
    public FieldID getFieldID_maskHeight() {
        return createFieldID(67, null);
    }
    private float mExportVar_maskSx;
    public float get_maskSx() {
        return mExportVar_maskSx;
    }
    public FieldID getFieldID_maskSx() {
        return createFieldID(64, null);
    }
    private float mExportVar_maskSy;
    public float get_maskSy() {
        return mExportVar_maskSy;
    }
    public FieldID getFieldID_maskSy() {
        return createFieldID(65, null);
    }
    private float mExportVar_maskTx;
    public float get_maskTx() {
        return mExportVar_maskTx;
    }
    public FieldID getFieldID_maskTx() {
        return createFieldID(62, null);
    }
    private float mExportVar_maskTy;
    public float get_maskTy() {
        return mExportVar_maskTy;
    }
    public FieldID getFieldID_maskTy() {
        return createFieldID(63, null);
    }
    private int mExportVar_maskWidth;
    public int get_maskWidth() {
        return mExportVar_maskWidth;
    }
    public FieldID getFieldID_maskWidth() {
        return createFieldID(66, null);
    }
    private float mExportVar_midtones;
    public float get_midtones() {
        return mExportVar_midtones;
    }
    public FieldID getFieldID_midtones() {
        return createFieldID(106, null);
    }
    private boolean mExportVar_mirror;
    public boolean get_mirror() {
        return mExportVar_mirror;
    }
    public FieldID getFieldID_mirror() {
        return createFieldID(50, null);
    }
    private float mExportVar_offsetX;
    public float get_offsetX() {
        return mExportVar_offsetX;
    }
    public FieldID getFieldID_offsetX() {
        return createFieldID(21, null);
    }
    private float mExportVar_offsetX2;
    public float get_offsetX2() {
        return mExportVar_offsetX2;
    }
    public FieldID getFieldID_offsetX2() {
        return createFieldID(23, null);
    }
    private float mExportVar_offsetX3;
    public float get_offsetX3() {
        return mExportVar_offsetX3;
    }
    public FieldID getFieldID_offsetX3() {
        return createFieldID(25, null);
    }
    private float mExportVar_offsetY;
    public float get_offsetY() {
        return mExportVar_offsetY;
    }
    public FieldID getFieldID_offsetY() {
        return createFieldID(22, null);
    }
    private float mExportVar_offsetY2;
    public float get_offsetY2() {
        return mExportVar_offsetY2;
    }
    public FieldID getFieldID_offsetY2() {
        return createFieldID(24, null);
    }
    private float mExportVar_offsetY3;
    public float get_offsetY3() {
        return mExportVar_offsetY3;
    }
    public FieldID getFieldID_offsetY3() {
        return createFieldID(26, null);
    }
    private int mExportVar_outHeight;
    public int get_outHeight() {
        return mExportVar_outHeight;
    }
    public FieldID getFieldID_outHeight() {
        return createFieldID(18, null);
    }
    private int mExportVar_outWidth;
    public int get_outWidth() {
        return mExportVar_outWidth;
    }
    public FieldID getFieldID_outWidth() {
        return createFieldID(17, null);
    }
    /**
     * The allocation last bound as the output global, or null. It is a script global and is
     * separate from the aout argument of the forEach_ methods.
     */
    private Allocation mExportVar_output;
    public Allocation get_output() {
        return mExportVar_output;
    }
    public FieldID getFieldID_output() {
        return createFieldID(41, null);
    }
    private int mExportVar_overlap;
    public int get_overlap() {
        return mExportVar_overlap;
    }
    public FieldID getFieldID_overlap() {
        return createFieldID(49, null);
    }
    /**
     * The caller's float array, which set_perHueModifier packs 360 entries from; null until it is
     * first set.
     */
    private float[] mExportVar_perHueModifier;
    public float[] get_perHueModifier() {
        return mExportVar_perHueModifier;
    }
    public FieldID getFieldID_perHueModifier() {
        return createFieldID(84, null);
    }
    /**
     * The caller's int array, of which set_permutation sends the first 1024 entries; null until it
     * is first set.
     */
    private int[] mExportVar_permutation;
    public int[] get_permutation() {
        return mExportVar_permutation;
    }
    public FieldID getFieldID_permutation() {
        return createFieldID(98, null);
    }
    private float mExportVar_perspective;
    public float get_perspective() {
        return mExportVar_perspective;
    }
    public FieldID getFieldID_perspective() {
        return createFieldID(51, null);
    }
    private boolean mExportVar_perspectiveFit;
    public boolean get_perspectiveFit() {
        return mExportVar_perspectiveFit;
    }
    public FieldID getFieldID_perspectiveFit() {
        return createFieldID(69, null);
    }
    private float mExportVar_perturbation;
    public float get_perturbation() {
        return mExportVar_perturbation;
    }
    public FieldID getFieldID_perturbation() {
        return createFieldID(92, null);
    }
    private float mExportVar_phase;
    public float get_phase() {
        return mExportVar_phase;
    }
    public FieldID getFieldID_phase() {
        return createFieldID(35, null);
    }
    /**
     * Seeded to 1.0, while dampening in slot 32 is seeded to 0.0. The two are separate globals
     * with separate setters.
     */
    private float mExportVar_radial_dampening;
    public float get_radial_dampening() {
        return mExportVar_radial_dampening;
    }
    public FieldID getFieldID_radial_dampening() {
        return createFieldID(7, null);
    }
    private float mExportVar_radius;
    public float get_radius() {
        return mExportVar_radius;
    }
    public FieldID getFieldID_radius() {
        return createFieldID(89, null);
    }
    private float mExportVar_radiusVariability;
    public float get_radiusVariability() {
        return mExportVar_radiusVariability;
    }
    public FieldID getFieldID_radiusVariability() {
        return createFieldID(91, null);
    }
    private float mExportVar_red;
    public float get_red() {
        return mExportVar_red;
    }
    public FieldID getFieldID_red() {
        return createFieldID(102, null);
    }
    private float mExportVar_red_to_blue;
    public float get_red_to_blue() {
        return mExportVar_red_to_blue;
    }
    public FieldID getFieldID_red_to_blue() {
        return createFieldID(116, null);
    }
    private float mExportVar_red_to_green;
    public float get_red_to_green() {
        return mExportVar_red_to_green;
    }
    public FieldID getFieldID_red_to_green() {
        return createFieldID(113, null);
    }
    private float mExportVar_red_to_red;
    public float get_red_to_red() {
        return mExportVar_red_to_red;
    }
    public FieldID getFieldID_red_to_red() {
        return createFieldID(110, null);
    }
    private float mExportVar_saturation;
    public float get_saturation() {
        return mExportVar_saturation;
    }
    public FieldID getFieldID_saturation() {
        return createFieldID(75, null);
    }
    private float mExportVar_saturation2;
    public float get_saturation2() {
        return mExportVar_saturation2;
    }
    public FieldID getFieldID_saturation2() {
        return createFieldID(76, null);
    }
    private float mExportVar_scale;
    public float get_scale() {
        return mExportVar_scale;
    }
    public FieldID getFieldID_scale() {
        return createFieldID(29, null);
    }
    private float mExportVar_scaleX;
    public float get_scaleX() {
        return mExportVar_scaleX;
    }
    public FieldID getFieldID_scaleX() {
        return createFieldID(30, null);
    }
    private float mExportVar_scaleY;
    public float get_scaleY() {
        return mExportVar_scaleY;
    }
    public FieldID getFieldID_scaleY() {
        return createFieldID(31, null);
    }
    private float mExportVar_shadows;
    public float get_shadows() {
        return mExportVar_shadows;
    }
    public FieldID getFieldID_shadows() {
        return createFieldID(105, null);
    }
    private float mExportVar_sinAngle;
    public float get_sinAngle() {
        return mExportVar_sinAngle;
    }
    public FieldID getFieldID_sinAngle() {
        return createFieldID(57, null);
    }
    private float mExportVar_sinPhase;
    public float get_sinPhase() {
        return mExportVar_sinPhase;
    }
    public FieldID getFieldID_sinPhase() {
        return createFieldID(59, null);
    }
    /**
     * size, size2, size3, sizeX, sizeY and sizeShape occupy slots 0 to 5 in that order. So sizeX
     * uses 3 and sizeY uses 4, even though they come after size3 by name.
     */
    private float mExportVar_size;
    public float get_size() {
        return mExportVar_size;
    }
    public FieldID getFieldID_size() {
        return createFieldID(0, null);
    }
    private float mExportVar_size2;
    public float get_size2() {
        return mExportVar_size2;
    }
    public FieldID getFieldID_size2() {
        return createFieldID(1, null);
    }
    private float mExportVar_size3;
    public float get_size3() {
        return mExportVar_size3;
    }
    public FieldID getFieldID_size3() {
        return createFieldID(2, null);
    }
    private float mExportVar_sizeShape;
    public float get_sizeShape() {
        return mExportVar_sizeShape;
    }
    public FieldID getFieldID_sizeShape() {
        return createFieldID(5, null);
    }
    private float mExportVar_sizeX;
    public float get_sizeX() {
        return mExportVar_sizeX;
    }
    public FieldID getFieldID_sizeX() {
        return createFieldID(3, null);
    }
    private float mExportVar_sizeY;
    public float get_sizeY() {
        return mExportVar_sizeY;
    }
    public FieldID getFieldID_sizeY() {
        return createFieldID(4, null);
    }
    private int mExportVar_sourceHeight;
    public int get_sourceHeight() {
        return mExportVar_sourceHeight;
    }
    public FieldID getFieldID_sourceHeight() {
        return createFieldID(9, null);
    }
    /**
     * sourceWidth and sourceHeight use slots 8 and 9. Neither is seeded, so both read 0 until set.
     */
    private int mExportVar_sourceWidth;
    public int get_sourceWidth() {
        return mExportVar_sourceWidth;
    }
    public FieldID getFieldID_sourceWidth() {
        return createFieldID(8, null);
    }
    private int mExportVar_stepSize;
    public int get_stepSize() {
        return mExportVar_stepSize;
    }
    public FieldID getFieldID_stepSize() {
        return createFieldID(101, null);
    }
    private float mExportVar_subAspectRatio;
    public float get_subAspectRatio() {
        return mExportVar_subAspectRatio;
    }
    public FieldID getFieldID_subAspectRatio() {
        return createFieldID(45, null);
    }
    private float mExportVar_thickness;
    public float get_thickness() {
        return mExportVar_thickness;
    }
    public FieldID getFieldID_thickness() {
        return createFieldID(108, null);
    }
    private float mExportVar_tolerance;
    public float get_tolerance() {
        return mExportVar_tolerance;
    }
    public FieldID getFieldID_tolerance() {
        return createFieldID(86, null);
    }
    /**
     * The Matrix3f object passed to set_transform1, kept by reference; null until that setter is
     * first called.
     */
    private Matrix3f mExportVar_transform1;
    public Matrix3f get_transform1() {
        return mExportVar_transform1;
    }
    public FieldID getFieldID_transform1() {
        return createFieldID(99, null);
    }
    /**
     * Second matrix global in slot 100, packed the same way as transform1 but set independently.
     */
    private Matrix3f mExportVar_transform2;
    public Matrix3f get_transform2() {
        return mExportVar_transform2;
    }
    public FieldID getFieldID_transform2() {
        return createFieldID(100, null);
    }
    private float mExportVar_variability;
    public float get_variability() {
        return mExportVar_variability;
    }
    public FieldID getFieldID_variability() {
        return createFieldID(90, null);
    }
    private float mExportVar_vignetting;
    public float get_vignetting() {
        return mExportVar_vignetting;
    }
    public FieldID getFieldID_vignetting() {
        return createFieldID(81, null);
    }
    /**
     * width, height, width2, height2, width3 and height3 take slots 10 to 15, width before height
     * in each pair. So width2 uses 12 and height2 uses 13.
     */
    private int mExportVar_width;
    public int get_width() {
        return mExportVar_width;
    }
    public FieldID getFieldID_width() {
        return createFieldID(10, null);
    }
    private int mExportVar_width2;
    public int get_width2() {
        return mExportVar_width2;
    }
    public FieldID getFieldID_width2() {
        return createFieldID(12, null);
    }
    private int mExportVar_width3;
    public int get_width3() {
        return mExportVar_width3;
    }
    public FieldID getFieldID_width3() {
        return createFieldID(14, null);
    }
    /**
     * Only __rs_fp_BOOLEAN is assigned in the code here. It is created on first use by a boolean
     * setter and then reused.
     */
    private FieldPacker __rs_fp_ALLOCATION;
    private FieldPacker __rs_fp_BOOLEAN;
    private FieldPacker __rs_fp_F32;
    private FieldPacker __rs_fp_I32;
    /**
     * The value is sent to slot 94 before the Java copy is updated. If setVar throws, the getter
     * keeps returning the old value.
     */
    public synchronized void set_ANGLE_TABLE_RES(int v) {
        setVar(94, v);
        mExportVar_ANGLE_TABLE_RES = v;
    }
    public synchronized void set_LARGE_LOOKUP_TABLE_RES(int v) {
        setVar(97, v);
        mExportVar_LARGE_LOOKUP_TABLE_RES = v;
    }
    /**
     * Sends only the angle. cosAngle and sinAngle in slots 56 and 57 keep whatever was last sent,
     * so the caller keeps the three consistent.
     */
    public synchronized void set_angle(float v) {
        setVar(36, v);
        mExportVar_angle = v;
    }
    /**
     * Packs exactly 84 floats of 4 bytes each into a 336-byte FieldPacker and sends them as a
     * one-dimensional F32 array of 84 elements. A null array or one shorter than 84 throws inside
     * the loop, before setVar is reached, and elements past index 83 are ignored.
     */
    public synchronized void set_angleTable(float[] v) {
        mExportVar_angleTable = v;
        FieldPacker fp = new FieldPacker(84*4);
        for (int ct = 0; ct < 84; ct++) {
            fp.addF32((v[ct]));
        }
        // The dimension array tells setVar that the packed bytes are one array of 84 elements, not
        // a single value; it must agree with the loop bound above.
        int[] __dimArr = new int[1];
        __dimArr[0] = 84;
        setVar(93, fp, __F32, __dimArr);
    }
    public synchronized void set_balance(float v) {
        setVar(68, v);
        mExportVar_balance = v;
    }
    public synchronized void set_blendType(int v) {
        setVar(60, v);
        mExportVar_blendType = v;
    }
    public synchronized void set_blue(float v) {
        setVar(104, v);
        mExportVar_blue = v;
    }
    public synchronized void set_blue_to_blue(float v) {
        setVar(118, v);
        mExportVar_blue_to_blue = v;
    }
    public synchronized void set_blue_to_green(float v) {
        setVar(115, v);
        mExportVar_blue_to_green = v;
    }
    public synchronized void set_blue_to_red(float v) {
        setVar(112, v);
        mExportVar_blue_to_red = v;
    }
    public synchronized void set_blur(float v) {
        setVar(83, v);
        mExportVar_blur = v;
    }
    public synchronized void set_blurVignetting(float v) {
        setVar(82, v);
        mExportVar_blurVignetting = v;
    }
    public synchronized void set_brightness(float v) {
        setVar(71, v);
        mExportVar_brightness = v;
    }
    public synchronized void set_brightness2(float v) {
        setVar(72, v);
        mExportVar_brightness2 = v;
    }
    public synchronized void set_centerX(float v) {
        setVar(19, v);
        mExportVar_centerX = v;
    }
    public synchronized void set_centerY(float v) {
        setVar(20, v);
        mExportVar_centerY = v;
    }
    public synchronized void set_color1(int v) {
        setVar(52, v);
        mExportVar_color1 = v;
    }
    public synchronized void set_color2(int v) {
        setVar(53, v);
        mExportVar_color2 = v;
    }
    public synchronized void set_color3(int v) {
        setVar(54, v);
        mExportVar_color3 = v;
    }
    public synchronized void set_color4(int v) {
        setVar(55, v);
        mExportVar_color4 = v;
    }
    /**
     * 256 ints of 4 bytes each make a 1024-byte packer, sent as an I32 array of 256 elements. A
     * 300-entry array sends only entries 0 to 255, and a 200-entry array throws in the loop before
     * anything is sent.
     */
    public synchronized void set_colorMap(int[] v) {
        mExportVar_colorMap = v;
        FieldPacker fp = new FieldPacker(256*4);
        for (int ct = 0; ct < 256; ct++) {
            fp.addI32(v[ct]);
        }
        int[] __dimArr = new int[1];
        __dimArr[0] = 256;
        setVar(85, fp, __I32, __dimArr);
    }
    public synchronized void set_contrast(float v) {
        setVar(73, v);
        mExportVar_contrast = v;
    }
    public synchronized void set_contrast2(float v) {
        setVar(74, v);
        mExportVar_contrast2 = v;
    }
    /**
     * Sets only the cosine. For an angle of 90 degrees, a caller would send about 0 here and 1
     * through set_sinAngle, and set the angle itself separately.
     */
    public synchronized void set_cosAngle(float v) {
        setVar(56, v);
        mExportVar_cosAngle = v;
    }
    public synchronized void set_cosPhase(float v) {
        setVar(58, v);
        mExportVar_cosPhase = v;
    }
    /**
     * The int overload of setVar is chosen because count is declared int, which matches the int
     * field and getter.
     */
    public synchronized void set_count(int v) {
        setVar(34, v);
        mExportVar_count = v;
    }
    public synchronized void set_dampening(float v) {
        setVar(32, v);
        mExportVar_dampening = v;
    }
    public synchronized void set_diag(float v) {
        setVar(16, v);
        mExportVar_diag = v;
    }
    public synchronized void set_displacement(float v) {
        setVar(47, v);
        mExportVar_displacement = v;
    }
    public synchronized void set_distortion(float v) {
        setVar(46, v);
        mExportVar_distortion = v;
    }
    /**
     * Writes slot 42 only; extrapolation2 and extrapolation3 in slots 43 and 44 are unaffected.
     */
    public synchronized void set_extrapolation(int v) {
        setVar(42, v);
        mExportVar_extrapolation = v;
    }
    public synchronized void set_extrapolation2(int v) {
        setVar(43, v);
        mExportVar_extrapolation2 = v;
    }
    public synchronized void set_extrapolation3(int v) {
        setVar(44, v);
        mExportVar_extrapolation3 = v;
    }
    public synchronized void set_fractalIterations(int v) {
        setVar(33, v);
        mExportVar_fractalIterations = v;
    }
    public synchronized void set_gamma(float v) {
        setVar(70, v);
        mExportVar_gamma = v;
    }
    public synchronized void set_green(float v) {
        setVar(103, v);
        mExportVar_green = v;
    }
    public synchronized void set_green_to_blue(float v) {
        setVar(117, v);
        mExportVar_green_to_blue = v;
    }
    public synchronized void set_green_to_green(float v) {
        setVar(114, v);
        mExportVar_green_to_green = v;
    }
    public synchronized void set_green_to_red(float v) {
        setVar(111, v);
        mExportVar_green_to_red = v;
    }
    public synchronized void set_height(int v) {
        setVar(11, v);
        mExportVar_height = v;
    }
    public synchronized void set_height2(int v) {
        setVar(13, v);
        mExportVar_height2 = v;
    }
    public synchronized void set_height3(int v) {
        setVar(15, v);
        mExportVar_height3 = v;
    }
    public synchronized void set_highlights(float v) {
        setVar(107, v);
        mExportVar_highlights = v;
    }
    public synchronized void set_hue(float v) {
        setVar(77, v);
        mExportVar_hue = v;
    }
    public synchronized void set_hue2(float v) {
        setVar(78, v);
        mExportVar_hue2 = v;
    }
    public synchronized void set_hueInRadius(float v) {
        setVar(79, v);
        mExportVar_hueInRadius = v;
    }
    public synchronized void set_hueOffset(float v) {
        setVar(119, v);
        mExportVar_hueOffset = v;
    }
    public synchronized void set_hueOutRadius(float v) {
        setVar(80, v);
        mExportVar_hueOutRadius = v;
    }
    /**
     * Binds v to the allocation global in slot 37, then records the reference returned by
     * get_input.
     */
    public synchronized void set_input(Allocation v) {
        setVar(37, v);
        mExportVar_input = v;
    }
    public synchronized void set_input2(Allocation v) {
        setVar(38, v);
        mExportVar_input2 = v;
    }
    public synchronized void set_input3(Allocation v) {
        setVar(39, v);
        mExportVar_input3 = v;
    }
    public synchronized void set_inputMask(Allocation v) {
        setVar(40, v);
        mExportVar_inputMask = v;
    }
    public synchronized void set_intensity(float v) {
        setVar(6, v);
        mExportVar_intensity = v;
    }
    /**
     * One 1-byte FieldPacker is shared by set_invertArea, set_mirror and set_perspectiveFit.
     * reset() rewinds it before each write, because a second addBoolean without a rewind would not
     * fit in its single byte. Sharing it works because all three setters synchronize on this same
     * instance.
     */
    public synchronized void set_invertArea(boolean v) {
        if (__rs_fp_BOOLEAN!= null) {
            __rs_fp_BOOLEAN.reset();
        } else {
            __rs_fp_BOOLEAN = new FieldPacker(1);
        }
        __rs_fp_BOOLEAN.addBoolean(v);
        // Sends the packed byte to slot 61, not a Java boolean through a scalar overload; the copy
        // is updated afterward.
        setVar(61, __rs_fp_BOOLEAN);
        mExportVar_invertArea = v;
    }
    public synchronized void set_k1(float v) {
        setVar(87, v);
        mExportVar_k1 = v;
    }
    public synchronized void set_k2(float v) {
        setVar(88, v);
        mExportVar_k2 = v;
    }
    /**
     * 404 floats of 4 bytes each make a 1616-byte packer, sent as an F32 array of 404 elements to
     * slot 95. The array must hold at least 404 entries.
     */
    public synchronized void set_largeLookupTable(float[] v) {
        mExportVar_largeLookupTable = v;
        FieldPacker fp = new FieldPacker(404*4);
        for (int ct = 0; ct < 404; ct++) {
            fp.addF32(v[ct]);
        }
        int[] __dimArr = new int[1];
        __dimArr[0] = 404;
        setVar(95, fp, __F32, __dimArr);
    }
    /**
     * Same size and packing as set_largeLookupTable, but sent to slot 96.
     */
    public synchronized void set_largeLookupTable2(float[] v) {
        mExportVar_largeLookupTable2 = v;
        FieldPacker fp = new FieldPacker(404*4);
        for (int ct = 0; ct < 404; ct++) {
            fp.addF32(v[ct]);
        }
        int[] __dimArr = new int[1];
        __dimArr[0] = 404;
        setVar(96, fp, __F32, __dimArr);
    }
    public synchronized void set_lightAngle(float v) {
        setVar(109, v);
        mExportVar_lightAngle = v;
    }
    public synchronized void set_lowResColorBleed(float v) {
        setVar(48, v);
        mExportVar_lowResColorBleed = v;
    }
    public synchronized void set_mappedHeight(float v) {
        setVar(28, v);
        mExportVar_mappedHeight = v;
    }
    public synchronized void set_mappedWidth(float v) {
        setVar(27, v);
        mExportVar_mappedWidth = v;
    }
    public synchronized void set_maskHeight(int v) {
        setVar(67, v);
        mExportVar_maskHeight = v;
    }
    /**
     * The four float mask values map to slots 62 to 65 in the order maskTx, maskTy, maskSx,
     * maskSy. So maskSx uses 64 even though it sorts before maskTx by name.
     */
    public synchronized void set_maskSx(float v) {
        setVar(64, v);
        mExportVar_maskSx = v;
    }
    public synchronized void set_maskSy(float v) {
        setVar(65, v);
        mExportVar_maskSy = v;
    }
    public synchronized void set_maskTx(float v) {
        setVar(62, v);
        mExportVar_maskTx = v;
    }
    public synchronized void set_maskTy(float v) {
        setVar(63, v);
        mExportVar_maskTy = v;
    }
    public synchronized void set_maskWidth(int v) {
        setVar(66, v);
        mExportVar_maskWidth = v;
    }
    public synchronized void set_midtones(float v) {
        setVar(106, v);
        mExportVar_midtones = v;
    }
    /**
     * Uses the same shared packer as set_invertArea, sent to slot 50.
     */
    public synchronized void set_mirror(boolean v) {
        if (__rs_fp_BOOLEAN!= null) {
            __rs_fp_BOOLEAN.reset();
        } else {
            __rs_fp_BOOLEAN = new FieldPacker(1);
        }
        __rs_fp_BOOLEAN.addBoolean(v);
        setVar(50, __rs_fp_BOOLEAN);
        mExportVar_mirror = v;
    }
    /**
     * The six offsets take slots 21 to 26, X before Y in each pair. For example, offsetY2 uses 24
     * and offsetX3 uses 25.
     */
    public synchronized void set_offsetX(float v) {
        setVar(21, v);
        mExportVar_offsetX = v;
    }
    public synchronized void set_offsetX2(float v) {
        setVar(23, v);
        mExportVar_offsetX2 = v;
    }
    public synchronized void set_offsetX3(float v) {
        setVar(25, v);
        mExportVar_offsetX3 = v;
    }
    public synchronized void set_offsetY(float v) {
        setVar(22, v);
        mExportVar_offsetY = v;
    }
    public synchronized void set_offsetY2(float v) {
        setVar(24, v);
        mExportVar_offsetY2 = v;
    }
    public synchronized void set_offsetY3(float v) {
        setVar(26, v);
        mExportVar_offsetY3 = v;
    }
    public synchronized void set_outHeight(int v) {
        setVar(18, v);
        mExportVar_outHeight = v;
    }
    public synchronized void set_outWidth(int v) {
        setVar(17, v);
        mExportVar_outWidth = v;
    }
    public synchronized void set_output(Allocation v) {
        setVar(41, v);
        mExportVar_output = v;
    }
    public synchronized void set_overlap(int v) {
        setVar(49, v);
        mExportVar_overlap = v;
    }
    /**
     * 360 floats of 4 bytes each make a 1440-byte packer, sent as an F32 array of 360 elements to
     * slot 84; a shorter array throws before setVar.
     */
    public synchronized void set_perHueModifier(float[] v) {
        mExportVar_perHueModifier = v;
        FieldPacker fp = new FieldPacker(360*4);
        for (int ct = 0; ct < 360; ct++) {
            fp.addF32(v[ct]);
        }
        int[] __dimArr = new int[1];
        __dimArr[0] = 360;
        setVar(84, fp, __F32, __dimArr);
    }
    /**
     * 1024 ints of 4 bytes each make a 4096-byte packer, sent as an I32 array of 1024 elements to
     * slot 98. This is the largest array sent by any setter here.
     */
    public synchronized void set_permutation(int[] v) {
        mExportVar_permutation = v;
        FieldPacker fp = new FieldPacker(1024*4);
        for (int ct = 0; ct < 1024; ct++) {
            fp.addI32(v[ct]);
        }
        int[] __dimArr = new int[1];
        __dimArr[0] = 1024;
        setVar(98, fp, __I32, __dimArr);
    }
    public synchronized void set_perspective(float v) {
        setVar(51, v);
        mExportVar_perspective = v;
    }
    /**
     * Shares the reused one-byte packer. If this is the first boolean setter called, it creates
     * the packer.
     */
    public synchronized void set_perspectiveFit(boolean v) {
        if (__rs_fp_BOOLEAN!= null) {
            __rs_fp_BOOLEAN.reset();
        } else {
            __rs_fp_BOOLEAN = new FieldPacker(1);
        }
        __rs_fp_BOOLEAN.addBoolean(v);
        setVar(69, __rs_fp_BOOLEAN);
        mExportVar_perspectiveFit = v;
    }
    public synchronized void set_perturbation(float v) {
        setVar(92, v);
        mExportVar_perturbation = v;
    }
    public synchronized void set_phase(float v) {
        setVar(35, v);
        mExportVar_phase = v;
    }
    public synchronized void set_radial_dampening(float v) {
        setVar(7, v);
        mExportVar_radial_dampening = v;
    }
    public synchronized void set_radius(float v) {
        setVar(89, v);
        mExportVar_radius = v;
    }
    public synchronized void set_radiusVariability(float v) {
        setVar(91, v);
        mExportVar_radiusVariability = v;
    }
    /**
     * red, green and blue use slots 102 to 104, and shadows, midtones and highlights follow at 105
     * to 107.
     */
    public synchronized void set_red(float v) {
        setVar(102, v);
        mExportVar_red = v;
    }
    public synchronized void set_red_to_blue(float v) {
        setVar(116, v);
        mExportVar_red_to_blue = v;
    }
    public synchronized void set_red_to_green(float v) {
        setVar(113, v);
        mExportVar_red_to_green = v;
    }
    /**
     * The nine mix weights use slot 110 + 3 × target + source, with red 0, green 1 and blue 2. For
     * example, green_to_blue is 110 + 3 × 2 + 1 = 117.
     */
    public synchronized void set_red_to_red(float v) {
        setVar(110, v);
        mExportVar_red_to_red = v;
    }
    public synchronized void set_saturation(float v) {
        setVar(75, v);
        mExportVar_saturation = v;
    }
    public synchronized void set_saturation2(float v) {
        setVar(76, v);
        mExportVar_saturation2 = v;
    }
    public synchronized void set_scale(float v) {
        setVar(29, v);
        mExportVar_scale = v;
    }
    public synchronized void set_scaleX(float v) {
        setVar(30, v);
        mExportVar_scaleX = v;
    }
    public synchronized void set_scaleY(float v) {
        setVar(31, v);
        mExportVar_scaleY = v;
    }
    public synchronized void set_shadows(float v) {
        setVar(105, v);
        mExportVar_shadows = v;
    }
    public synchronized void set_sinAngle(float v) {
        setVar(57, v);
        mExportVar_sinAngle = v;
    }
    public synchronized void set_sinPhase(float v) {
        setVar(59, v);
        mExportVar_sinPhase = v;
    }
    /**
     * Slot 0 is the lowest index here. The constructor seeded 0.75, but that value reaches the
     * script only through this call.
     */
    public synchronized void set_size(float v) {
        setVar(0, v);
        mExportVar_size = v;
    }
    public synchronized void set_size2(float v) {
        setVar(1, v);
        mExportVar_size2 = v;
    }
    public synchronized void set_size3(float v) {
        setVar(2, v);
        mExportVar_size3 = v;
    }
    public synchronized void set_sizeShape(float v) {
        setVar(5, v);
        mExportVar_sizeShape = v;
    }
    public synchronized void set_sizeX(float v) {
        setVar(3, v);
        mExportVar_sizeX = v;
    }
    public synchronized void set_sizeY(float v) {
        setVar(4, v);
        mExportVar_sizeY = v;
    }
    public synchronized void set_sourceHeight(int v) {
        setVar(9, v);
        mExportVar_sourceHeight = v;
    }
    public synchronized void set_sourceWidth(int v) {
        setVar(8, v);
        mExportVar_sourceWidth = v;
    }
    /**
     * Slot 101, between the transform matrices at 99 and 100 and the red, green and blue values at
     * 102 to 104.
     */
    public synchronized void set_stepSize(int v) {
        setVar(101, v);
        mExportVar_stepSize = v;
    }
    public synchronized void set_subAspectRatio(float v) {
        setVar(45, v);
        mExportVar_subAspectRatio = v;
    }
    public synchronized void set_thickness(float v) {
        setVar(108, v);
        mExportVar_thickness = v;
    }
    public synchronized void set_tolerance(float v) {
        setVar(86, v);
        mExportVar_tolerance = v;
    }
    /**
     * A Matrix3f holds nine floats, so the packer needs 36 bytes. setVar is given no dimension
     * array and sends it as one matrix value to slot 99.
     */
    public synchronized void set_transform1(Matrix3f v) {
        mExportVar_transform1 = v;
        FieldPacker fp = new FieldPacker(36);
        fp.addMatrix(v);
        setVar(99, fp);
    }
    public synchronized void set_transform2(Matrix3f v) {
        mExportVar_transform2 = v;
        FieldPacker fp = new FieldPacker(36);
        fp.addMatrix(v);
        setVar(100, fp);
    }
    public synchronized void set_variability(float v) {
        setVar(90, v);
        mExportVar_variability = v;
    }
    public synchronized void set_vignetting(float v) {
        setVar(81, v);
        mExportVar_vignetting = v;
    }
    /**
     * The int overload sends width to slot 10. Nothing here updates width2, width3 or outWidth,
     * which have separate slots.
     */
    public synchronized void set_width(int v) {
        setVar(10, v);
        mExportVar_width = v;
    }
    public synchronized void set_width2(int v) {
        setVar(12, v);
        mExportVar_width2 = v;
    }
    public synchronized void set_width3(int v) {
        setVar(14, v);
        mExportVar_width3 = v;
    }
    /**
     * Kernel index 6 selects this kernel in the script. The same constant is used for both the
     * KernelID and the launch, so the two always refer to the same kernel.
     */
    private final static int mExportForEachIdx_angle_dependent_scaling = 6;
    public KernelID getKernelID_angle_dependent_scaling() {
        // The second argument is passed through as given. Every kernel here passes 59, except
        // split_transforms, which passes 58 and takes no input allocation.
        return createKernelID(mExportForEachIdx_angle_dependent_scaling, 59, null, null);
    }
    /**
     * Calls the three-argument form with null LaunchOptions, so the launch covers the whole extent
     * of the allocations.
     */
    public void forEach_angle_dependent_scaling(Allocation ain, Allocation aout) {
        forEach_angle_dependent_scaling(ain, aout, null);
    }
    /**
     * The checks run in a fixed order: the element of ain, then the element of aout, then the
     * shape. So a wrongly typed input is reported before any problem with the output. Both
     * elements must be compatible with U8_4, a vector of four unsigned bytes per cell. A null ain
     * or aout fails at getType.
     */
    public void forEach_angle_dependent_scaling(Allocation ain, Allocation aout, LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ain_type = ain.getType();
        Type aout_type = aout.getType();
        // Compares the total cell count, the X, Y and Z extents, and whether faces and mipmaps are
        // present. A 640×480 input with a 480×640 output has equal counts but fails on X, so the
        // kernel never runs on mismatched grids.
        if ((ain_type.getCount() != aout_type.getCount()) ||
            (ain_type.getX() != aout_type.getX()) ||
            (ain_type.getY() != aout_type.getY()) ||
            (ain_type.getZ() != aout_type.getZ()) ||
            (ain_type.hasFaces() != aout_type.hasFaces()) ||
            (ain_type.hasMipmaps() != aout_type.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // The null argument means no user data is passed to the kernel; sc narrows the launch
        // range when it is not null.
        forEach(mExportForEachIdx_angle_dependent_scaling, ain, aout, null, sc);
    }
    /**
     * Index 4. Launching uses the same U8_4 and shape checks as angle_dependent_scaling.
     */
    private final static int mExportForEachIdx_circular_stripes = 4;
    public KernelID getKernelID_circular_stripes() {
        return createKernelID(mExportForEachIdx_circular_stripes, 59, null, null);
    }
    public void forEach_circular_stripes(Allocation ain, Allocation aout) {
        forEach_circular_stripes(ain, aout, null);
    }
    public void forEach_circular_stripes(Allocation ain, Allocation aout, LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ain_type = ain.getType();
        Type aout_type = aout.getType();
        if ((ain_type.getCount() != aout_type.getCount()) ||
            (ain_type.getX() != aout_type.getX()) ||
            (ain_type.getY() != aout_type.getY()) ||
            (ain_type.getZ() != aout_type.getZ()) ||
            (ain_type.hasFaces() != aout_type.hasFaces()) ||
            (ain_type.hasMipmaps() != aout_type.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(mExportForEachIdx_circular_stripes, ain, aout, null, sc);
    }
    /**
     * Index 16 is the highest kernel index used here; a mismatch in any check throws
     * RSRuntimeException before the launch.
     */
    private final static int mExportForEachIdx_color_offset = 16;
    public KernelID getKernelID_color_offset() {
        return createKernelID(mExportForEachIdx_color_offset, 59, null, null);
    }
    public void forEach_color_offset(Allocation ain, Allocation aout) {
        forEach_color_offset(ain, aout, null);
    }
    public void forEach_color_offset(Allocation ain, Allocation aout, LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ain_type = ain.getType();
        Type aout_type = aout.getType();
        if ((ain_type.getCount() != aout_type.getCount()) ||
            (ain_type.getX() != aout_type.getX()) ||
            (ain_type.getY() != aout_type.getY()) ||
            (ain_type.getZ() != aout_type.getZ()) ||
            (ain_type.hasFaces() != aout_type.hasFaces()) ||
            (ain_type.hasMipmaps() != aout_type.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(mExportForEachIdx_color_offset, ain, aout, null, sc);
    }
    /**
     * Index 2; the two-argument overload below launches over the full allocation.
     */
    private final static int mExportForEachIdx_globe = 2;
    public KernelID getKernelID_globe() {
        return createKernelID(mExportForEachIdx_globe, 59, null, null);
    }
    public void forEach_globe(Allocation ain, Allocation aout) {
        forEach_globe(ain, aout, null);
    }
    public void forEach_globe(Allocation ain, Allocation aout, LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ain_type = ain.getType();
        Type aout_type = aout.getType();
        if ((ain_type.getCount() != aout_type.getCount()) ||
            (ain_type.getX() != aout_type.getX()) ||
            (ain_type.getY() != aout_type.getY()) ||
            (ain_type.getZ() != aout_type.getZ()) ||
            (ain_type.hasFaces() != aout_type.hasFaces()) ||
            (ain_type.hasMipmaps() != aout_type.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(mExportForEachIdx_globe, ain, aout, null, sc);
    }
    /**
     * Index 13, passed unchanged to both createKernelID and forEach.
     */
    private final static int mExportForEachIdx_multi_whirl = 13;
    public KernelID getKernelID_multi_whirl() {
        return createKernelID(mExportForEachIdx_multi_whirl, 59, null, null);
    }
    public void forEach_multi_whirl(Allocation ain, Allocation aout) {
        forEach_multi_whirl(ain, aout, null);
    }
    public void forEach_multi_whirl(Allocation ain, Allocation aout, LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ain_type = ain.getType();
        Type aout_type = aout.getType();
        if ((ain_type.getCount() != aout_type.getCount()) ||
            (ain_type.getX() != aout_type.getX()) ||
            (ain_type.getY() != aout_type.getY()) ||
            (ain_type.getZ() != aout_type.getZ()) ||
            (ain_type.hasFaces() != aout_type.hasFaces()) ||
            (ain_type.hasMipmaps() != aout_type.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(mExportForEachIdx_multi_whirl, ain, aout, null, sc);
    }
    /**
     * Index 1 is the lowest kernel index used here.
     */
    private final static int mExportForEachIdx_punch = 1;
    public KernelID getKernelID_punch() {
        return createKernelID(mExportForEachIdx_punch, 59, null, null);
    }
    public void forEach_punch(Allocation ain, Allocation aout) {
        forEach_punch(ain, aout, null);
    }
    public void forEach_punch(Allocation ain, Allocation aout, LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ain_type = ain.getType();
        Type aout_type = aout.getType();
        if ((ain_type.getCount() != aout_type.getCount()) ||
            (ain_type.getX() != aout_type.getX()) ||
            (ain_type.getY() != aout_type.getY()) ||
            (ain_type.getZ() != aout_type.getZ()) ||
            (ain_type.hasFaces() != aout_type.hasFaces()) ||
            (ain_type.hasMipmaps() != aout_type.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(mExportForEachIdx_punch, ain, aout, null, sc);
    }
    /**
     * Index 7. The allocations bound through set_input or set_output are separate from the ain and
     * aout passed here.
     */
    private final static int mExportForEachIdx_radialBlur = 7;
    public KernelID getKernelID_radialBlur() {
        return createKernelID(mExportForEachIdx_radialBlur, 59, null, null);
    }
    public void forEach_radialBlur(Allocation ain, Allocation aout) {
        forEach_radialBlur(ain, aout, null);
    }
    public void forEach_radialBlur(Allocation ain, Allocation aout, LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ain_type = ain.getType();
        Type aout_type = aout.getType();
        if ((ain_type.getCount() != aout_type.getCount()) ||
            (ain_type.getX() != aout_type.getX()) ||
            (ain_type.getY() != aout_type.getY()) ||
            (ain_type.getZ() != aout_type.getZ()) ||
            (ain_type.hasFaces() != aout_type.hasFaces()) ||
            (ain_type.hasMipmaps() != aout_type.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(mExportForEachIdx_radialBlur, ain, aout, null, sc);
    }
    /**
     * Index 15, right below color_offset at 16.
     */
    private final static int mExportForEachIdx_rgb_offset = 15;
    public KernelID getKernelID_rgb_offset() {
        return createKernelID(mExportForEachIdx_rgb_offset, 59, null, null);
    }
    public void forEach_rgb_offset(Allocation ain, Allocation aout) {
        forEach_rgb_offset(ain, aout, null);
    }
    public void forEach_rgb_offset(Allocation ain, Allocation aout, LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ain_type = ain.getType();
        Type aout_type = aout.getType();
        if ((ain_type.getCount() != aout_type.getCount()) ||
            (ain_type.getX() != aout_type.getX()) ||
            (ain_type.getY() != aout_type.getY()) ||
            (ain_type.getZ() != aout_type.getZ()) ||
            (ain_type.hasFaces() != aout_type.hasFaces()) ||
            (ain_type.hasMipmaps() != aout_type.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(mExportForEachIdx_rgb_offset, ain, aout, null, sc);
    }
    /**
     * Index 3; the element type is checked for both allocations before the shape.
     */
    private final static int mExportForEachIdx_ripple = 3;
    public KernelID getKernelID_ripple() {
        return createKernelID(mExportForEachIdx_ripple, 59, null, null);
    }
    public void forEach_ripple(Allocation ain, Allocation aout) {
        forEach_ripple(ain, aout, null);
    }
    public void forEach_ripple(Allocation ain, Allocation aout, LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ain_type = ain.getType();
        Type aout_type = aout.getType();
        if ((ain_type.getCount() != aout_type.getCount()) ||
            (ain_type.getX() != aout_type.getX()) ||
            (ain_type.getY() != aout_type.getY()) ||
            (ain_type.getZ() != aout_type.getZ()) ||
            (ain_type.hasFaces() != aout_type.hasFaces()) ||
            (ain_type.hasMipmaps() != aout_type.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(mExportForEachIdx_ripple, ain, aout, null, sc);
    }
    /**
     * Index 10. Like the others, this launch requires input and output allocations of the same
     * shape.
     */
    private final static int mExportForEachIdx_searchClosest = 10;
    public KernelID getKernelID_searchClosest() {
        return createKernelID(mExportForEachIdx_searchClosest, 59, null, null);
    }
    public void forEach_searchClosest(Allocation ain, Allocation aout) {
        forEach_searchClosest(ain, aout, null);
    }
    public void forEach_searchClosest(Allocation ain, Allocation aout, LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ain_type = ain.getType();
        Type aout_type = aout.getType();
        if ((ain_type.getCount() != aout_type.getCount()) ||
            (ain_type.getX() != aout_type.getX()) ||
            (ain_type.getY() != aout_type.getY()) ||
            (ain_type.getZ() != aout_type.getZ()) ||
            (ain_type.hasFaces() != aout_type.hasFaces()) ||
            (ain_type.hasMipmaps() != aout_type.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(mExportForEachIdx_searchClosest, ain, aout, null, sc);
    }
    /**
     * Index 9. This is the only kernel here built with 58 instead of 59, and the only one that
     * takes no input allocation.
     */
    private final static int mExportForEachIdx_split_transforms = 9;
    public KernelID getKernelID_split_transforms() {
        return createKernelID(mExportForEachIdx_split_transforms, 58, null, null);
    }
    /**
     * Passes null LaunchOptions, so the kernel writes every cell of aout.
     */
    public void forEach_split_transforms(Allocation aout) {
        forEach_split_transforms(aout, null);
    }
    /**
     * Checks only that aout has a U8_4-compatible element. With no input there is no shape to
     * compare, so the launch extent comes from aout alone.
     */
    public void forEach_split_transforms(Allocation aout, LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // The cast selects the single-input forEach overload and passes null as the input.
        forEach(mExportForEachIdx_split_transforms, (Allocation) null, aout, null, sc);
    }
    /**
     * Index 8, with the same two element checks and shape check as the other two-allocation
     * kernels.
     */
    private final static int mExportForEachIdx_square_shuffle = 8;
    public KernelID getKernelID_square_shuffle() {
        return createKernelID(mExportForEachIdx_square_shuffle, 59, null, null);
    }
    public void forEach_square_shuffle(Allocation ain, Allocation aout) {
        forEach_square_shuffle(ain, aout, null);
    }
    public void forEach_square_shuffle(Allocation ain, Allocation aout, LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ain_type = ain.getType();
        Type aout_type = aout.getType();
        if ((ain_type.getCount() != aout_type.getCount()) ||
            (ain_type.getX() != aout_type.getX()) ||
            (ain_type.getY() != aout_type.getY()) ||
            (ain_type.getZ() != aout_type.getZ()) ||
            (ain_type.hasFaces() != aout_type.hasFaces()) ||
            (ain_type.hasMipmaps() != aout_type.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(mExportForEachIdx_square_shuffle, ain, aout, null, sc);
    }
    /**
     * Index 5, between circular_stripes at 4 and angle_dependent_scaling at 6.
     */
    private final static int mExportForEachIdx_square_stripes = 5;
    public KernelID getKernelID_square_stripes() {
        return createKernelID(mExportForEachIdx_square_stripes, 59, null, null);
    }
    public void forEach_square_stripes(Allocation ain, Allocation aout) {
        forEach_square_stripes(ain, aout, null);
    }
    public void forEach_square_stripes(Allocation ain, Allocation aout, LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ain_type = ain.getType();
        Type aout_type = aout.getType();
        if ((ain_type.getCount() != aout_type.getCount()) ||
            (ain_type.getX() != aout_type.getX()) ||
            (ain_type.getY() != aout_type.getY()) ||
            (ain_type.getZ() != aout_type.getZ()) ||
            (ain_type.hasFaces() != aout_type.hasFaces()) ||
            (ain_type.hasMipmaps() != aout_type.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(mExportForEachIdx_square_stripes, ain, aout, null, sc);
    }
    /**
     * Index 14. The voronoi kernels use 11, 12 and 14, and multi_whirl takes 13 between them.
     */
    private final static int mExportForEachIdx_voronoi_bubbles = 14;
    public KernelID getKernelID_voronoi_bubbles() {
        return createKernelID(mExportForEachIdx_voronoi_bubbles, 59, null, null);
    }
    public void forEach_voronoi_bubbles(Allocation ain, Allocation aout) {
        forEach_voronoi_bubbles(ain, aout, null);
    }
    public void forEach_voronoi_bubbles(Allocation ain, Allocation aout, LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ain_type = ain.getType();
        Type aout_type = aout.getType();
        if ((ain_type.getCount() != aout_type.getCount()) ||
            (ain_type.getX() != aout_type.getX()) ||
            (ain_type.getY() != aout_type.getY()) ||
            (ain_type.getZ() != aout_type.getZ()) ||
            (ain_type.hasFaces() != aout_type.hasFaces()) ||
            (ain_type.hasMipmaps() != aout_type.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(mExportForEachIdx_voronoi_bubbles, ain, aout, null, sc);
    }
    /**
     * Index 11; a shape mismatch throws before forEach, so aout is left unchanged.
     */
    private final static int mExportForEachIdx_voronoi_displace = 11;
    public KernelID getKernelID_voronoi_displace() {
        return createKernelID(mExportForEachIdx_voronoi_displace, 59, null, null);
    }
    public void forEach_voronoi_displace(Allocation ain, Allocation aout) {
        forEach_voronoi_displace(ain, aout, null);
    }
    public void forEach_voronoi_displace(Allocation ain, Allocation aout, LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ain_type = ain.getType();
        Type aout_type = aout.getType();
        if ((ain_type.getCount() != aout_type.getCount()) ||
            (ain_type.getX() != aout_type.getX()) ||
            (ain_type.getY() != aout_type.getY()) ||
            (ain_type.getZ() != aout_type.getZ()) ||
            (ain_type.hasFaces() != aout_type.hasFaces()) ||
            (ain_type.hasMipmaps() != aout_type.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(mExportForEachIdx_voronoi_displace, ain, aout, null, sc);
    }
    /**
     * Index 12, the last kernel wrapper in this class.
     */
    private final static int mExportForEachIdx_voronoi_distort = 12;
    public KernelID getKernelID_voronoi_distort() {
        return createKernelID(mExportForEachIdx_voronoi_distort, 59, null, null);
    }
    public void forEach_voronoi_distort(Allocation ain, Allocation aout) {
        forEach_voronoi_distort(ain, aout, null);
    }
    public void forEach_voronoi_distort(Allocation ain, Allocation aout, LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ain_type = ain.getType();
        Type aout_type = aout.getType();
        if ((ain_type.getCount() != aout_type.getCount()) ||
            (ain_type.getX() != aout_type.getX()) ||
            (ain_type.getY() != aout_type.getY()) ||
            (ain_type.getZ() != aout_type.getZ()) ||
            (ain_type.hasFaces() != aout_type.hasFaces()) ||
            (ain_type.hasMipmaps() != aout_type.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // Passes the index, both allocations, no user data and the caller's LaunchOptions, which
        // may be null.
        forEach(mExportForEachIdx_voronoi_distort, ain, aout, null, sc);
    }
}
