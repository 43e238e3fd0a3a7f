/*
 * Serves as the base for GPU image filters: it works out an output bitmap size and a time estimate
 * before evaluation, builds the 3x3 texture-coordinate matrices for fitting, borders and
 * placement, and at class initialization registers with GLUtilities a library of named GLSL
 * snippets that filter shaders include. Subclasses supply completeProgram and getProgramUid, and
 * get shader source through a MultiPassHandler, whose default loads one raw resource named by
 * getProgramFileName and reports a pass ready only while its counter is 0. preEval runs the sizing
 * chain: args and the source type feed getAspectRatio, whose result feeds getOutputDimensions,
 * whose Dimensions become the result type. The companion's static helpers compose Matrix3f
 * transforms, and the order of their calls decides the order in which the steps act on a point.
 */
package com.bravotec.paplib.filter

import android.graphics.Bitmap
import android.graphics.RectF
import android.renderscript.Matrix3f
import android.renderscript.Matrix4f

import com.bravotec.paplib.engine.Task
import com.bravotec.paplib.filter.type.Type
import com.bravotec.paplib.filter.type.Bitmap as BitmapType
import com.bravotec.util.Bitmaps
import com.bravotec.util.Dimensions
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import com.bravotec.util.MathUtils

import java.io.IOException
import java.util.HashMap

import kotlin.jvm.JvmStatic

/**
 * Extends ImageTransform with GL-specific hooks; concrete filters override the abstract pair below
 * and, if they rely on the default MultiPassHandler, also getProgramFileName.
 */
abstract class ImageTransformGL : ImageTransform() {
    internal open var LOG = false

    /**
     * Abstract hook that receives the program, the evaluated args and the output width and height
     * as floats; it may signal bad args with EvalException.
     */
    @Throws(EvalException::class)
    abstract fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext)

    /**
     * Abstract id for the program built from these args; MultiPassHandler.getProgramUid forwards
     * here unless a handler overrides it.
     */
    @Throws(EvalException::class)
    abstract fun getProgramUid(args: HashMap<String, Value>): Long
    /**
     * Read by the default MultiPassHandler.getProgramString and passed to getProgramStringFromFile
     * as a raw resource name, so a subclass that keeps the default handler must override it with a
     * real resource name.
     */
    open fun getProgramFileName(): String { return "" }

    /**
     * Looks the name up as a "raw" resource in the app's own package, opens it and hands the
     * stream to GLUtilities.getCodeFromInputStream together with the context.
     */
    fun getProgramStringFromFile(evalContext: EvalContext, fileName: String): String {
        // getIdentifier resolves by name at run time, so a renamed or missing resource is caught
        // only when a filter is evaluated, not at build time.
        val shaderFileId = evalContext.context.resources.getIdentifier(fileName, "raw", evalContext.context.packageName)
        val ins = evalContext.context.resources.openRawResource(shaderFileId)
        try {
            return GLUtilities.getCodeFromInputStream(ins, evalContext)
        } catch (e: IOException) {
            // An IOException while reading is rethrown unchecked, with the filter's name in the
            // message; a failed resource lookup is not caught here.
            throw RuntimeException("Could not load shader program for ${name}")
        }
    }

    /**
     * Default forwards to the pass handler, so a multi-pass filter can return different source per
     * pass from its handler rather than overriding this.
     */
    open fun getProgramString(args: HashMap<String, Value>, evalContext: EvalContext,
                              passHandler: MultiPassHandler): String?
            { return passHandler.getProgramString(args, evalContext) }

    /**
     * Default intensity of 50 for filters that do not override it.
     */
    open fun getDefaultIntensity(): Float { return 50.0f }

    /** Read as a property by the Kotlin subclasses; the JVM getter name keeps clear of getDefaultIntensity(). */
    val defaultIntensity: Float
        /**
         * Each read calls getDefaultIntensity again, so a subclass override is reflected in the
         * property.
         */
        @JvmName("defaultIntensityValue") get() = getDefaultIntensity()

    /** Generators that draw only from their args return false. */
    open fun requiresSourceBitmap(): Boolean { return true }

    /**
     * Sets locus_mode 0 (no locus) and, for each locus 1 to 8, the x, y, scale and angle args to
     * the values eval falls back to, so the locus selectors and manipulators find them.
     */
    fun initLocusFields() {
        // locus_mode is stored as an Int, while the per-locus values below are Floats.
        setArg("locus_mode", 0)
        // Loci are numbered 1 to 8, giving 1 + 8 * 4 = 33 args written in total, with later writes
        // replacing earlier values of the same name.
        for (i in 1..8) {
            setArg("locus${i}_x", 0f)
            setArg("locus${i}_y", 0f)
            setArg("locus${i}_scale", 1f)
            setArg("locus${i}_angle", 0f)
        }
    }

    /**
     * Returns width over height of the whole output, including any external borders, or the forced
     * ratio when one is given. Border fields are fractions: top and bottom of the full height,
     * left and right of that full height too. Example: 800x600 with top 0.1, bottom 0.1, left
     * 0.05, right 0.05 gives h = 600 / 0.8 = 750, w = 800 + 0.1 * 750 = 875, ratio 875 / 750 ≈
     * 1.167.
     */
    fun getAspectRatio(forcedAspectRatio: Float, width: Float, height: Float,
                               externalBorders: RectF?
                       ): Float {
        // A positive forced ratio short-circuits everything, so borders and input size are
        // ignored; zero or negative means not forced.
        if (forcedAspectRatio>0f) { return forcedAspectRatio }
        var h = height
        var w = width
        if (externalBorders!=null) {
            // Height is enlarged first because the horizontal borders are measured against this
            // enlarged height, not the input height.
            h /= 1f-(externalBorders.top+externalBorders.bottom)
            w += (externalBorders.left+externalBorders.right) * h
        }
        // -1 marks the ratio as unknown; getOutputDimensions then falls back to the input ratio.
        // With the -1 by -1 size preEval passes for an unknown source and no borders, h is -1, not
        // 0, so the result is (-1) / (-1) = 1.
        if (h ==0f) { return -1f }
        return w/h
    }

    /**
     * Border fractions seen at pre-evaluation, which preEval feeds to getAspectRatio; null means
     * no border.
     */
    open fun getExternalBordersPre(args: HashMap<String, PreValue>): RectF? { return null }
    /**
     * Counterpart of getExternalBordersPre for fully evaluated args; null means no border.
     */
    @Throws(EvalException::class)
    open fun getExternalBorders(args: HashMap<String, Value>): RectF? { return null }

    /**
     * Inverse of getAspectRatio's border adjustment: from the outer size it removes the side
     * borders (fractions of height) and the top and bottom share, giving the ratio of the picture
     * area inside. Example: outer 875x750 with the borders above gives (875 - 0.1 * 750) / (750 *
     * 0.8) = 800 / 600 ≈ 1.333, the original input ratio.
     */
    fun getInternalAspectRatio(width: Float, height: Float, externalBorders: RectF?): Float {
        // Without borders the inner and outer ratios are the same.
        if (externalBorders == null) { return width/height }

        return (width - (externalBorders.left + externalBorders.right)*height) /
                (height*(1-(externalBorders.top+externalBorders.bottom)))
    }

    /**
     * Keeps the input's pixel count when maxPixelCount is 0, otherwise uses the cap, and lets
     * Bitmaps fit that many pixels to the ratio while limiting the length to
     * GLFrameBufferWorker.maxTextureSize.
     */
    open fun getOutputDimensions(inputWidth: Int, inputHeight: Int, maxPixelCount: Int, aspectRatio: Float): Dimensions {
        return Bitmaps.getDimensionsWithMaxLength(
                aspectRatio,
                if (maxPixelCount==0) inputWidth * inputHeight else maxPixelCount,
                GLFrameBufferWorker.maxTextureSize)
    }

    /**
     * Sizing path used by ImageTransform callers: the aspect_ratio pre-value defaults to the
     * input's own ratio. Unlike preEval, it does not look at explicit width and height or at
     * external borders.
     */
    override fun getOutputSize(inputWidth: Int, inputHeight: Int,
                               maxPixelCount: Int, args: HashMap<String, PreValue>): Dimensions {
        val aspectRatio = getFloatPreValue("aspect_ratio", args, inputWidth.toFloat() / inputHeight.toFloat())
        return getOutputDimensions(inputWidth, inputHeight, maxPixelCount, aspectRatio)
    }

    /**
     * Chooses among three cases: explicit size, known input size, or neither. A negative
     * aspectRatio means unknown and falls back to the input ratio or to 1.
     */
    open fun getOutputDimensions(hardWidth: Int, hardHeight: Int, inputWidth: Int, inputHeight: Int,
            maxPixelCount: Int, aspectRatio: Float): Dimensions {
        // Explicit width and height win over both the input size and aspect_ratio, but the result
        // still goes through maxPixelCount; both must be positive, so one given side alone is
        // ignored.
        if (hardWidth>0 && hardHeight>0) {
            return Bitmaps.getDimensions(hardWidth, hardHeight, -1, -1, maxPixelCount)
        }
        if (inputWidth>0 && inputHeight>0) {
            val count = inputWidth * inputHeight
            val ar = inputWidth.toFloat() / inputHeight.toFloat()
            // The input size is reused as it is only when the ratio is unknown or close to the
            // input's. The tolerance 2 / sqrt(maxPixelCount) shrinks as the budget grows:
            // 1,000,000 pixels gives 0.002.
            if (aspectRatio < 0f || MathUtils.approxEqual(aspectRatio.toDouble(), ar.toDouble(), 2 / Math.sqrt(maxPixelCount.toDouble()))) {
                // The pixel count must also be unchanged, checked with MathUtils.approxEqual at
                // tolerance 0.01, or there must be no cap at all.
                if (maxPixelCount == 0 || MathUtils.approxEqual(count.toDouble(), maxPixelCount.toDouble(), 0.01)) {
                    return Dimensions(inputWidth, inputHeight)
                }
            }
            // Otherwise the image is resized to the requested ratio, or to the input ratio when
            // none is requested, within the pixel budget and the texture size limit.
            val effectiveRatio = if (aspectRatio < 0f) ar else aspectRatio
            return Bitmaps.getDimensionsWithMaxLength(
                    effectiveRatio,
                    if (maxPixelCount == 0) count else maxPixelCount,
                    GLFrameBufferWorker.maxTextureSize)
        }
        // With no input size known, the ratio defaults to 1 and the budget to 1024 * 1024 =
        // 1,048,576 pixels when maxPixelCount is 0 or negative.
        return Bitmaps.getDimensions(if (aspectRatio < 0f) 1f else aspectRatio,
                if (maxPixelCount <= 0) 1024 * 1024 else maxPixelCount)
    }

    /**
     * True only for a scale arg paired with an x or y arg of the same prefix, among view, model
     * and tex; for example model_scale with view_x is false. && binds tighter than ||, so each
     * prefix forms its own group.
     */
    override fun isGeometricallyLinked(argScale: String, argPosition: String): Boolean {
        return (argScale=="view_scale" && (argPosition=="view_x" || argPosition=="view_y")
                || (argScale=="model_scale" && (argPosition=="model_x" || argPosition=="model_y"))
                || (argScale=="tex_scale" && (argPosition=="tex_x" || argPosition=="tex_y")))
    }

    /**
     * Every GL filter reports itself blendable; the shared "commonfun" blend() shader code uses
     * u_BlendType and a mask in texture 8.
     */
    override fun isBlendable(): Boolean { return true }

    /**
     * Default returns its input bitmap unchanged, null included; subclasses override it to alter
     * the bitmap.
     */
    @Throws(EvalException::class)
    open fun postProcess(task: Task?, source: Bitmap?, args: HashMap<String, Value>, evalContext: EvalContext)
            : Bitmap? {
        return source
    }

    /**
     * Default returns its input bitmap unchanged, null included; subclasses override it to alter
     * the bitmap.
     */
    open fun preProcess(task: Task?, source: Bitmap?, args: HashMap<String, Value>, evalContext: EvalContext)
            : Bitmap? {
        return source
    }

    /**
     * Works out the result type and a duration estimate without rendering: reads the source type
     * and the width, height and aspect_ratio pre-values, sizes the output through getAspectRatio
     * and getOutputDimensions, then asks the computation time model for an estimate at that pixel
     * count.
     */
    override fun preEval(args: HashMap<String, PreValue>, evalContext: EvalContext): PreValue {
        // With no source arg, the target type falls back to a bitmap of unknown size; a source
        // whose result type is not a bitmap is treated the same way by the cast further down.
        val baseSource = args["source"]
        val baseTargetType: Type = if (baseSource!=null) getResultType(baseSource.type) else BitmapType.INSTANCE

        val computationTimeModel = getComputationTimeModel()
        // Defaults of -1 become -1 after toInt, so the explicit-size branch of getOutputDimensions
        // is skipped; toInt also truncates, so 99.7 becomes 99.
        val width = getFloatPreValue("width", args, -1f).toInt()
        val height = getFloatPreValue("height", args, -1f).toInt()
        // Safe cast: a non-bitmap result type yields null instead of throwing.
        val bitmap: BitmapType? = baseTargetType as? BitmapType
        // The source size is only used when both dimensions are known
        val inputWidth: Int
        val inputHeight: Int
        if (bitmap != null && bitmap.width != null && bitmap.height != null) {
            inputWidth = bitmap.width!!
            inputHeight = bitmap.height!!
        } else {
            inputWidth = -1
            inputHeight = -1
        }
        // Forced aspect_ratio defaults to -1, meaning not forced, so the input ratio and any
        // pre-evaluation borders decide.
        val aspectRatio = getAspectRatio(
                getFloatPreValue("aspect_ratio", args, -1f),
                inputWidth.toFloat(),
                inputHeight.toFloat(),
                getExternalBordersPre(args))

        // evalContext.maxBitmapSize serves as the pixel budget; 0 means no cap, which keeps the
        // input size.
        val d = getOutputDimensions(width, height,
                inputWidth, inputHeight,
                evalContext.maxBitmapSize, aspectRatio)

        val targetType: Type = BitmapType(d.width, d.height)
        // The pixel count fed to the estimate is capped by maxBitmapSize when that is positive:
        // 4000x3000 = 12,000,000 with a cap of 8,000,000 gives 8,000,000.
        val count = if (evalContext.maxBitmapSize > 0) Math.min(d.width * d.height, evalContext.maxBitmapSize)
            else d.width * d.height
        val duration = computationTimeModel.getComputationTimeEstimate(count)

        // The first two constructor arguments are null; only the target type and the duration are
        // filled.
        return PreValue(null, null, targetType, duration)
    }

    /**
     * Inner class so its defaults can reach the outer filter's file name, loader and program id.
     * The counter starts at 0, passReady is true only at 0, and endPass adds 1, so the default
     * runs exactly one pass. Multi-pass filters subclass this and override passReady,
     * getProgramString or getProgramUid per pass.
     */
    open inner class MultiPassHandler {
        /**
         * Number of completed passes; endPass is the only shown code that changes it.
         */
        var pass = 0

        /**
         * Ignores args; overrides may use them to decide the next pass.
         */
        open fun endPass(args: HashMap<String, Value>) { pass += 1 }
        /**
         * Default readiness: true before the first endPass and false after, whatever the args.
         */
        @Throws(EvalException::class)
        open fun passReady(args: HashMap<String, Value>) = pass==0

        /**
         * Loads the whole program from the raw resource named by getProgramFileName on each call.
         */
        open fun getProgramString(args: HashMap<String, Value>, evalContext: EvalContext): String? {
            return getProgramStringFromFile(evalContext, getProgramFileName())
        }
        /**
         * Forwards to the outer filter; a multi-pass handler can return a different id per pass.
         */
        @Throws(EvalException::class)
        open fun getProgramUid(args: HashMap<String, Value>): Long
                { return this@ImageTransformGL.getProgramUid(args) }
    }
    /**
     * Returns a new handler on each call, so each caller gets its own pass counter starting at 0.
     */
    open fun getPassHandler(): MultiPassHandler { return MultiPassHandler() }

    /**
     * The init block registers every named include once, when the class is initialized.
     * Plain-string includes are fixed text; lambda includes receive args whose strings list and
     * useAntiAliasing flag shape the text generated for each use.
     */
    companion object {
    init {
        // "math" holds constants and fmod, which uses floor, so the result takes the sign of y:
        // fmod(-1, 360) = 359. getVecAngle returns the angle of u from the +x axis in [-π, π], or
        // 0 for zero length. It uses acos when |x| < |y| and asin otherwise, so each function gets
        // an argument of magnitude at most about 0.707. Example: u = (-1, 0.1) gives asin ≈
        // 0.0995, and since x < 0 and y > 0, the result is π - 0.0995 ≈ 3.042.
        GLUtilities.addInclude("math", "\n#define M_PI 3.1415926535897932384626433832795\n#define M_2PI 6.283185307179586\n#define M_4PI 12.566370614359172\n#define M_E 2.718281828459045\n#define SQRT3 1.7320508075688772\n#define SQRT3_2 0.8660254037844386\n\nfloat fmod(float x, float y) {\n    return x - y * floor(x/y);\n}\n\n\nfloat getVecAngle(vec2 u, float len) {\n    if (len == 0.0) return 0.0;\n    if (abs(u.x)<abs(u.y)) {\n        float angle = acos(u.x/len);\n        if (u.y < 0.0) angle = - angle;\n        return angle;\n    }\n    float angle = asin(u.y/len);\n    if (u.x < 0.0) angle = - angle + (u.y>0.0?M_PI:-M_PI);\n    return angle;\n}\n\nfloat getVecAngle(vec2 u) {\n    return getVecAngle(u, length(u));\n}\n")
        // "commonvar" declares the shared uniforms: output size, texture 0 and texture 8 with
        // their coordinate transforms and sizes, blend, antialias and perspective settings, the
        // model and view transforms, and the v_OutCoordinate varying. projN maps a coordinate
        // through its texture's mat3 with homogeneous 1. "commonfun" and the main templates below
        // use these names, so this include must come first.
        GLUtilities.addInclude("commonvar", "\nuniform vec2 u_outDim;\n\nuniform sampler2D u_Tex0;\nuniform mat3 u_Tex0Transform;\nuniform vec2 u_Tex0Dim;\nvec2 proj0(vec2 coord) {\n    return vec2(u_Tex0Transform * vec3(coord, 1.0));\n}\n\nuniform sampler2D u_Tex8;\nuniform mat3 u_Tex8Transform;\nuniform vec2 u_Tex8Dim;\nvec2 proj8(vec2 coord) {\n    return vec2(u_Tex8Transform * vec3(coord, 1.0));\n}\n\nuniform int u_BlendType;\nuniform int u_InvertArea;\nuniform int u_Antialias;\nuniform float u_Perspective;\n\nuniform mat3 u_ModelTransform;\nuniform mat3 u_ViewTransform;\nuniform float u_AspectRatio;\n\nvarying vec2 v_OutCoordinate;\n")
        // blend() with u_BlendType 1 mixes the texture 0 colour and the computed colour by the
        // mask's mean RGB from texture 8, inverted when u_InvertArea is 1. Mask (0.9, 0.6, 0.3)
        // gives k = 0.6, so the result is 40% input and 60% output. Any other type returns the
        // output unchanged. getMaskedParameter instead scales a parameter by the same k, only for
        // type 101.
        GLUtilities.addInclude("commonfun", "\nvec4 blend(vec4 outc, vec2 pos) {\n    if (u_BlendType == 1) {\n        vec4 inc = texture2D(u_Tex0, proj0(pos));\n        vec4 mask = texture2D(u_Tex8, proj8(pos));\n        float k = (mask.r + mask.g + mask.b) / 3.0;\n        if (u_InvertArea==1) k = 1.0-k;\n        return mix(inc, outc, k);\n    }\n    else {\n        return outc;\n    }\n}\n\nfloat getMaskedParameter(float baseValue, vec2 outPos) {\n    if (u_BlendType==101) {\n        vec4 mask = texture2D(u_Tex8, proj8(outPos));\n        float k = (mask.r + mask.g + mask.b) / 3.0;\n        if (u_InvertArea==1) k = 1.0-k;\n        return baseValue * k;\n    }\n    return baseValue;\n}\n")
        // Both functions act only while u_Perspective < 10000; otherwise they return u unchanged.
        // perspective() derives a depth z from u.y and scales x by (z + 4) / 4; for u_Perspective
        // = -1 and u = (0.5, 0.5), z = 2 / 3.5 ≈ 0.571, giving about (0.571, 0.571).
        // perspectiveFit also computes z at u.y = -1 (maxZ) and u.y = 1 (minZ), and rescales so y
        // spans [-1, 1] and x is divided by its scale at maxZ.
        GLUtilities.addInclude("perspective", "\nvec2 perspective(vec2 u) {\n    if (u_Perspective < 10000.0) {\n        float Z = 4.0;\n        //float Zp = Z * -u_Perspective;\n        float z = Z*u.y / (-Z*u_Perspective - u.y);\n\n        return vec2(u.x * (z + Z) / Z, z * -u_Perspective);\n    }\n\n    return u;\n}\nvec2 perspectiveFit(vec2 u) {\n    if (u_Perspective < 10000.0) {\n        float Z = 4.0;\n        //float Zp = Z * -u_Perspective;\n        float z = Z*u.y / (-Z*u_Perspective - u.y);\n\n        float maxZ = -Z / (Z*-u_Perspective + 1.0);\n        float minZ = Z / (Z*-u_Perspective - 1.0);\n        float maxX = (maxZ + Z) / Z;\n        float minY = maxZ * -u_Perspective;\n        float maxY = minZ * -u_Perspective;\n\n        float dy = z * -u_Perspective;\n        dy = (dy-minY)/(maxY-minY)*2.0-1.0;\n\n        float dx = u.x * (z + Z) / Z;\n        dx = dx/maxX;\n\n        return vec2(dx, dy);\n    }\n\n    return u;\n}")
        // Needs SQRT3 and SQRT3_2 from "math". True inside an equilateral triangle of side 1 whose
        // centroid is at the origin and whose apex points toward -y: the base lies at u.y = √3/6 ≈
        // 0.289 and the apex at u.y ≈ -0.577. The strict > leaves the slanted edges outside.
        GLUtilities.addInclude("shape_eq_triangle", "\nbool inEqTriangle(vec2 u) {\n    float y = SQRT3_2/3.0 - u.y;\n\n    float h = SQRT3_2;\n    float ax = abs(u.x);\n    if (ax<=0.5 && y>=0.0 && y<=h) {\n        return ((0.5-ax)*SQRT3 > y);\n    }\n    return false;\n}")
        // Relies on uniforms u_Variability and u_Count and on interpolatedRand2 from "random",
        // none of which it declares, so the including shader must supply them. It returns (a, d):
        // a runs from 0 to 2 once per sector, over u_Count sectors around the circle, with a = 0
        // on the +y axis; the added 100 is even, so the phase does not move. Non-zero variability
        // adds 0 to 0.02 × u_Variability to the angle.
        GLUtilities.addInclude("polygon", "\nvec2 getPolygonAngleDistance(vec2 u) {\n    float d = length(u);\n    float angle = -M_PI/2.0 + getVecAngle(u, d);\n\n    if (u_Variability != 0.0) {\n        float k = angle/M_PI * 20.0;\n        angle += u_Variability * 0.02 * interpolatedRand2(vec2(k, 0.0)).x;\n    }\n\n    float a = fmod(angle/M_PI * u_Count + 100.0, 2.0);\n    return vec2(a, d);\n}")
        // The hex lattice is the union of two rectangular grids of period (1, √3) offset by half a
        // cell; the nearer of the two candidate centres decides the cell. hexCoords returns the
        // offset from that centre and the centre itself as an id. hexPolarCoords returns the angle
        // of the offset measured from the y axis (atan(x, y)), and 0.5 - hexDist, which is 0.5 at
        // the centre and 0 on the cell edge.
        GLUtilities.addInclude("hexagon", "\nfloat hexDist(vec2 p) {\n    p = abs(p);\n    return max(p.x, dot(p, normalize(vec2(1.0, SQRT3))));\n}\n\nvec4 hexPolarCoords(vec2 v) {\n    vec2 r = vec2(1.0, SQRT3);\n    vec2 h = r/2.0;\n    vec2 a = vec2(fmod(v.x, r.x), fmod(v.y, r.y))-h;\n    vec2 b = vec2(fmod(v.x-h.x, r.x), fmod(v.y-h.y, r.y))-h;\n    vec2 hv = length(a)<length(b) ? a : b;\n    float x = atan(hv.x, hv.y);\n    float y = 0.5-hexDist(hv);\n    vec2 id = v-hv;\n    return vec4(x, y, id);\n}\n\nvec4 hexCoords(vec2 v) {\n    vec2 r = vec2(1.0, SQRT3);\n    vec2 h = r/2.0;\n    vec2 a = vec2(fmod(v.x, r.x), fmod(v.y, r.y))-h;\n    vec2 b = vec2(fmod(v.x-h.x, r.x), fmod(v.y-h.y, r.y))-h;\n    vec2 hv = length(a)<length(b) ? a : b;\n    vec2 id = v-hv;\n    return vec4(hv, id);\n}")
        // Needs rand2 and varyVecNoiseSmoothly from "random" and M_PI from "math". sineMix weights
        // val1 by (1 + cos kπ)/2 and val2 by (1 + cos (1 - k)π)/2, which sum to 1: k = 0 gives
        // val1, k = 1 gives val2, and k = 0.5 gives their average. The surface functions blend
        // centred random vectors from the four surrounding integer corners with these weights, so
        // values stay in [-0.5, 0.5].
        GLUtilities.addInclude("smoothrandom", "\nvec2 sineMix(vec2 val1, vec2 val2, float k) {\n    return val1*(1.0+cos(k*M_PI))*0.5 + val2*(1.0+cos((1.0-k)*M_PI))*0.5;\n}\n\nvec2 sineSurfaceRand2(vec2 v) {\n    vec2 u00 = floor(v);\n    vec2 u01 = vec2(floor(v.x), ceil(v.y));\n    vec2 u10 = vec2(ceil(v.x), floor(v.y));\n    vec2 u11 = ceil(v);\n\n    vec2 r00 = rand2(u00)-vec2(0.5, 0.5);\n    vec2 r01 = rand2(u01)-vec2(0.5, 0.5);\n    vec2 r10 = rand2(u10)-vec2(0.5, 0.5);\n    vec2 r11 = rand2(u11)-vec2(0.5, 0.5);\n\n    return sineMix(\n            sineMix(r00, r01, fract(v.y)),\n            sineMix(r10, r11, fract(v.y)),\n            fract(v.x));\n}\n\nvec2 sineSurfaceRand2Seeded(vec2 v, float seed) {\n    vec2 u00 = floor(v);\n    vec2 u01 = vec2(floor(v.x), ceil(v.y));\n    vec2 u10 = vec2(ceil(v.x), floor(v.y));\n    vec2 u11 = ceil(v);\n\n    vec2 r00 = varyVecNoiseSmoothly(rand2(u00), seed)-vec2(0.5, 0.5);\n    vec2 r01 = varyVecNoiseSmoothly(rand2(u01), seed)-vec2(0.5, 0.5);\n    vec2 r10 = varyVecNoiseSmoothly(rand2(u10), seed)-vec2(0.5, 0.5);\n    vec2 r11 = varyVecNoiseSmoothly(rand2(u11), seed)-vec2(0.5, 0.5);\n\n    return sineMix(\n            sineMix(r00, r01, fract(v.y)),\n            sineMix(r10, r11, fract(v.y)),\n            fract(v.x));\n}\n")
        // varyNoiseSmoothly sets the phase to acos(2n - 1), so at k = 0 it returns n itself, and
        // as k grows it swings smoothly between 0 and 1 at a per-value frequency in [0.5, 1.5).
        // interpolatedRand2 bilinearly mixes the hashes of the four corners. perlinDisplace sums
        // count octaves: amplitude halves and frequency grows 2.2 times each octave, and each
        // octave adds a displacement in [-amplitude, amplitude), so the total stays under 2 ×
        // intensity.
        GLUtilities.addInclude("random", "\nfloat rand(float x) {\n    return fract(sin(x * 43758.5453));\n}\n\nvec2 rand2(vec2 v) {\n    float x = fract(sin(dot(v.xy ,vec2(12.9898,78.233))) * 43758.5453);\n    float y = fract(sin(dot(vec2(x, v.x) ,vec2(12.9898,78.233))) * 43758.5453);\n    return vec2(x, y);\n}\n\nfloat varyNoiseSmoothly(float noise, float k) {\n    float phase = acos(2.0*noise-1.0);\n    float freq = fract(noise*16.0) + 0.5;\n    return (1.0+cos(phase+freq*k))*0.5;\n}\n\nvec2 varyVecNoiseSmoothly(vec2 noise, float k) {\n    return vec2(varyNoiseSmoothly(noise.x, k), varyNoiseSmoothly(noise.y, k));\n}\n\n\nvec2 interpolatedRand2(vec2 v) {\n    float fractY = fract(v.y);\n    return mix(\n        mix(rand2(floor(v)), rand2(vec2(floor(v.x), ceil(v.y))), fractY),\n        mix(rand2(vec2(ceil(v.x), floor(v.y))), rand2(ceil(v)), fractY),\n        fract(v.x) );\n}\n\nvec2 rand2rel(vec2 co) {\n    float x = fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n    float y = fract(sin(dot(vec2(x, co.x) ,vec2(12.9898,78.233))) * 43758.5453);\n    return vec2(x, y)-vec2(0.5, 0.5);\n}\n\nvec2 rand2relSeeded(vec2 co, float seed) {\n    return varyVecNoiseSmoothly(rand2(co), seed)-0.5;\n}\n\nvec2 perlinDisplace(vec2 u, int count, float intensity) {\n    float s = 1.0;\n    float maxDisplacement = intensity; //pow(intensity*0.01, 2);\n\n    vec2 totalDisp;\n\n    for(int i = 0; i<count; ++i) {\n        vec2 disp = interpolatedRand2(u*s);\n        totalDisp += maxDisplacement * (disp - vec2(0.5, 0.5))*2.0;\n\n        maxDisplacement *= 0.5;\n        s *= 2.2;\n    }\n\n    return u + totalDisp;\n}\n")
        // Uses varyNoiseSmoothly from "random", so that include must come first. rand3relSeeded
        // gives values in [-0.5, 0.5], and interpolatedRand3Seeded blends the four corner values
        // with smoothstep weights, which makes the surface's slope zero at cell borders.
        GLUtilities.addInclude("rand3", "\n    vec3 varyVecNoiseSmoothly3(vec3 noise, float k) {\n        return vec3(varyNoiseSmoothly(noise.x, k), varyNoiseSmoothly(noise.y, k), varyNoiseSmoothly(noise.z, k));\n    }\n\n    vec3 rand3(vec2 v) {\n        float x = fract(sin(dot(v.xy ,vec2(12.9898,78.233))) * 43758.5453);\n        float y = fract(sin(dot(vec2(x, v.x) ,vec2(12.9898,78.233))) * 43758.5453);\n        float z = fract(sin(dot(vec2(y, v.y) ,vec2(12.9898,78.233))) * 43758.5453);\n        return vec3(x, y, z);\n    }\n\n    vec3 rand3relSeeded(vec2 co, float seed) {\n        return varyVecNoiseSmoothly3(rand3(co), seed)-0.5;\n    }\n\n    vec3 interpolatedRand3Seeded(vec2 v, float seed) {\n        float sfractY = smoothstep(0.0, 1.0, fract(v.y));\n        return mix(\n                mix(rand3relSeeded(floor(v), seed), rand3relSeeded(vec2(floor(v.x), ceil(v.y)), seed), sfractY),\n                mix(rand3relSeeded(vec2(ceil(v.x), floor(v.y)), seed), rand3relSeeded(ceil(v), seed), sfractY),\n                smoothstep(0.0, 1.0, fract(v.x)) );\n    }")
        // strings[0] is the array name and strings[1] the requested length as a decimal text,
        // which Integer.parseInt turns into a number; non-numeric text throws
        // NumberFormatException while the shader is generated.
        GLUtilities.addInclude("capped_vec2array") {
            args ->
            val size = Integer.parseInt(args.strings[1].toString())
            // Length is capped at half of GLFrameBufferWorker.maxArraySize: with 256 there, a
            // request for 200 declares 128 entries, and a request for 50 keeps 50.
            val capped_size = Math.min(GLFrameBufferWorker.maxArraySize / 2, size)
            "uniform vec2 ${args.strings[0]}[$capped_size];"
        }
        // Generates the sampler, transform, size uniforms and projN helper for texture strings[0],
        // the same set "commonvar" declares for 0 and 8; using it for 0 or 8 next to "commonvar"
        // would declare those names twice.
        GLUtilities.addInclude("tex") { args ->
                    "uniform sampler2D u_Tex${args.strings[0]};\n" +
                    "uniform mat3 u_Tex${args.strings[0]}Transform;\n" +
                    "uniform vec2 u_Tex${args.strings[0]}Dim;\n" +
                    "vec2 proj${args.strings[0]}(vec2 coord) {\n" +
                    "    return vec2(u_Tex${args.strings[0]}Transform * vec3(coord, 1.0));\n" +
                    "}\n"
        }
        // Needs fmod from "math". RGBtoHSL puts hue in degrees [0, 360) in r, saturation and
        // lightness in [0, 1] in g and b, and keeps alpha. Pure red (1, 0, 0) gives h = fmod(0 +
        // 360, 360) = 0, l = 0.5, s = 1. HSLtoRGB wraps the hue modulo 360, divides it by 360 and
        // clamps each channel to [0, 1]. hueToRGB wraps its hue argument by at most one unit.
        GLUtilities.addInclude("hsl") { """
    vec4 RGBtoHSLfromFloats(float r, float g, float b, float a)
{
    //	Minimum and Maximum RGB values are used in the HSL calculations
    float mini = min(r, min(g, b));
    float maxi = max(r, max(g, b));

    //  Calculate the Hue
    float h = 0.0; // 98

    if (maxi == mini)
        h = 0.0;
    else if (maxi == r)
        h = fmod(((60.0 * (g - b) / (maxi - mini)) + 360.0), 360.0);
    else if (maxi == g)
        h = (60.0 * (b - r) / (maxi - mini)) + 120.0;
    else if (maxi == b)
        h = (60.0 * (r - g) / (maxi - mini)) + 240.0;

    //  Calculate the Luminiance
    float l = (maxi + mini) / 2.0;

    //  Calculate the Saturation
    float s = 0.0;

    if (maxi == mini)
        s = 0.0;
    else if (l <= 0.5)
        s = (maxi - mini) / (maxi + mini);
    else
        s = (maxi - mini) / (2.0 - maxi - mini);

    vec4 hsl;
    hsl.r = h;
    hsl.g = s;
    hsl.b = l;
    hsl.a = a;
    return hsl;
}

vec4 RGBtoHSL(vec4 inc)
{
    //  Get RGB values in the range 0 - 1
    float r = inc.r;
	float g = inc.g;
	float b = inc.b;

    //	Minimum and Maximum RGB values are used in the HSL calculations
    float mini = min(r, min(g, b));
    float maxi = max(r, max(g, b));

    //  Calculate the Hue
    float h = 0.0;

    if (maxi == mini)
        h = 0.0;
    else if (maxi == r)
        h = fmod(((60.0 * (g - b) / (maxi - mini)) + 360.0), 360.0);
    else if (maxi == g)
        h = (60.0 * (b - r) / (maxi - mini)) + 120.0;
    else if (maxi == b)
        h = (60.0 * (r - g) / (maxi - mini)) + 240.0;

    //  Calculate the Luminiance
    float l = (maxi + mini) / 2.0;

    //  Calculate the Saturation
    float s = 0.0;

    if (maxi == mini)
        s = 0.0;
    else if (l <= 0.5)
        s = (maxi - mini) / (maxi + mini);
    else
        s = (maxi - mini) / (2.0 - maxi - mini);

    vec4 hsl;
    hsl.r = h;
    hsl.g = s;
    hsl.b = l;
    hsl.a = inc.a;
    return hsl;
}

float hueToRGB(float p, float q, float h)
{
    if (h < 0.0) h += 1.0;

    if (h > 1.0 ) h -= 1.0;

    if (6.0 * h < 1.0)
    {
        return p + ((q - p) * 6.0 * h);
    }

    if (2.0 * h < 1.0 )
    {
        return  q;
    }

    if (3.0 * h < 2.0)
    {
        return p + ( (q - p) * 6.0 * ((2.0 / 3.0) - h) );
    }

    return p;
}

vec4 HSLtoRGB(vec4 inc) {
    //  Formula needs all values between 0 - 1.
    float h = fmod(inc.r, 360.0);
    h /= 360.0;
    float s = inc.g;
    float l = inc.b;

    float q = 0.0;

    if (l < 0.5)
        q = l * (1.0 + s);
    else
        q = (l + s) - (s * l);

    float p = 2.0 * l - q;

    float r = max(0.0, hueToRGB(p, q, h + (1.0 / 3.0)));
    float g = max(0.0, hueToRGB(p, q, h));
    float b = max(0.0, hueToRGB(p, q, h - (1.0 / 3.0)));

    vec4 outc;
    outc.r = min(r, 1.0);
    outc.g = min(g, 1.0);
    outc.b = min(b, 1.0);
    outc.a = inc.a;

    return outc;
}""" }
        // Requires "hsl". delta is in half turns: delta 1 adds 180°, and HSLtoRGB wraps the hue
        // back into range.
        GLUtilities.addInclude("hsltools") { """
vec4 alterHue(vec4 c, float delta) {
    vec4 hsl = RGBtoHSL(c);
    hsl.x += delta*180.0;
    return HSLtoRGB(hsl);
}
""" }
        // Requires "hsl". The first colorize takes the target's hue, blends saturation toward the
        // target's by the factor (a grey target forces 0), and bends lightness with gamma 2^((0.5
        // - lt) × 2): target lightness 0.5 leaves lightness as is, 1 gives gamma 0.5 (brighter),
        // and 0 gives gamma 2 (darker). The second overload takes a hue in degrees and raises
        // saturation toward 1: s' = saturation + s × (1 - saturation).
        GLUtilities.addInclude("color") { """
    vec4 colorize(vec4 sourceColor, vec4 targetColor, float saturation) {
        vec4 hslTarget = RGBtoHSL(targetColor);
        vec4 hslSource = RGBtoHSL(sourceColor);

        hslSource.r = hslTarget.r; // hue
        hslSource.g = hslTarget.g==0.0 ? 0.0 : hslTarget.g*saturation + hslSource.g*(1.0-saturation);
        float gamma = pow(2.0, (0.5-hslTarget.b)*2.0);
        hslSource.b = pow(hslSource.b, gamma);

        return HSLtoRGB(hslSource);
    }

    vec4 colorize(vec4 sourceColor, float targetHue, float saturation) {
        vec4 hslSource = RGBtoHSL(sourceColor);

        hslSource.r = targetHue;
        hslSource.g = saturation + hslSource.g*(1.0-saturation);

        return HSLtoRGB(hslSource);
    }
""" }
        // strings[0] names a function (vec2 pos, vec2 outPos) -> vec4 that the including shader
        // must define; its colour passes through blend(), so "commonvar" and "commonfun" are
        // needed. When antialiasing is enabled, u_Antialias == 4 averages four samples offset by
        // ±0.25 / u_outDim.y, which for a 1000-pixel-high output is ±0.00025, and any other value
        // takes one sample. Without it, only the single-sample main is emitted.
        GLUtilities.addInclude("mainWithOutPos") {
            args ->
            if (args.useAntiAliasing) {
                """
void main() {
    vec4 outc;

    if (u_Antialias==4) {
        float delta = 0.25 / u_outDim.y;
        vec2 outPos00 = v_OutCoordinate + vec2(-delta, -delta);
        vec2 outPos10 = v_OutCoordinate + vec2(delta, -delta);
        vec2 outPos01 = v_OutCoordinate + vec2(-delta, delta);
        vec2 outPos11 = v_OutCoordinate + vec2(delta, delta);

        vec2 pos00 = (u_ViewTransform * vec3(outPos00, 1.0)).xy;
        vec2 pos10 = (u_ViewTransform * vec3(outPos10, 1.0)).xy;
        vec2 pos01 = (u_ViewTransform * vec3(outPos01, 1.0)).xy;
        vec2 pos11 = (u_ViewTransform * vec3(outPos11, 1.0)).xy;
        outc = (${args.strings[0]}(pos00, outPos00) +
            ${args.strings[0]}(pos10, outPos10) +
            ${args.strings[0]}(pos01, outPos01) +
            ${args.strings[0]}(pos11, outPos11) ) * 0.25;
    }
    else {
        vec2 pos = (u_ViewTransform * vec3(v_OutCoordinate, 1.0)).xy;
        outc = ${args.strings[0]}(pos, v_OutCoordinate);
    }

    gl_FragColor = blend(outc, v_OutCoordinate);
}""" }
            else {
                """
void main() {
    vec2 pos = (u_ViewTransform * vec3(v_OutCoordinate, 1.0)).xy;
    vec4 outc = ${args.strings[0]}(pos, v_OutCoordinate);
    gl_FragColor = blend(outc, v_OutCoordinate);
}""".trimIndent() }
        }
        // Same template as "mainWithOutPos", with positions passed through perspective(), so the
        // "perspective" include is needed as well.
        GLUtilities.addInclude("mainWithOutPosAndPerspective") {
            args ->
            if (args.useAntiAliasing) {
                """
void main() {
    vec4 outc;

    if (u_Antialias==4) {
        float delta = 0.25 / u_outDim.y;
        vec2 outPos00 = v_OutCoordinate + vec2(-delta, -delta);
        vec2 outPos10 = v_OutCoordinate + vec2(delta, -delta);
        vec2 outPos01 = v_OutCoordinate + vec2(-delta, delta);
        vec2 outPos11 = v_OutCoordinate + vec2(delta, delta);

        vec2 pos00 = perspective((u_ViewTransform * vec3(outPos00, 1.0)).xy);
        vec2 pos10 = perspective((u_ViewTransform * vec3(outPos10, 1.0)).xy);
        vec2 pos01 = perspective((u_ViewTransform * vec3(outPos01, 1.0)).xy);
        vec2 pos11 = perspective((u_ViewTransform * vec3(outPos11, 1.0)).xy);
        outc = (${args.strings[0]}(pos00, outPos00) +
            ${args.strings[0]}(pos10, outPos10) +
            ${args.strings[0]}(pos01, outPos01) +
            ${args.strings[0]}(pos11, outPos11) ) * 0.25;
    }
    else {
        vec2 pos = (u_ViewTransform * vec3(perspective(v_OutCoordinate), 1.0)).xy;
        outc = ${args.strings[0]}(pos, v_OutCoordinate);
    }

    gl_FragColor = blend(outc, v_OutCoordinate);

}""" }
            else {
                """
void main() {
    vec2 pos = (u_ViewTransform * vec3(perspective(v_OutCoordinate), 1.0)).xy;
    vec4 outc = ${args.strings[0]}(pos, v_OutCoordinate);
    gl_FragColor = blend(outc, v_OutCoordinate);
}""".trimIndent() }
        }
        // Variant of the perspective template whose single-sample path uses perspectiveFit(); both
        // functions come from the "perspective" include.
        GLUtilities.addInclude("mainWithOutPosAndPerspectiveFit") {
            args ->
            if (args.useAntiAliasing) {
                """
void main() {
    vec4 outc;

    if (u_Antialias==4) {
        float delta = 0.25 / u_outDim.y;
        vec2 outPos00 = v_OutCoordinate + vec2(-delta, -delta);
        vec2 outPos10 = v_OutCoordinate + vec2(delta, -delta);
        vec2 outPos01 = v_OutCoordinate + vec2(-delta, delta);
        vec2 outPos11 = v_OutCoordinate + vec2(delta, delta);

        vec2 pos00 = perspective((u_ViewTransform * vec3(outPos00, 1.0)).xy);
        vec2 pos10 = perspective((u_ViewTransform * vec3(outPos10, 1.0)).xy);
        vec2 pos01 = perspective((u_ViewTransform * vec3(outPos01, 1.0)).xy);
        vec2 pos11 = perspective((u_ViewTransform * vec3(outPos11, 1.0)).xy);
        outc = (${args.strings[0]}(pos00, outPos00) +
            ${args.strings[0]}(pos10, outPos10) +
            ${args.strings[0]}(pos01, outPos01) +
            ${args.strings[0]}(pos11, outPos11) ) * 0.25;
    }
    else {
        vec2 pos = (u_ViewTransform * vec3(perspectiveFit(v_OutCoordinate), 1.0)).xy;
        outc = ${args.strings[0]}(pos, v_OutCoordinate);
    }

    gl_FragColor = blend(outc, v_OutCoordinate);

}""" }
            else {
                """
void main() {
    vec2 pos = (u_ViewTransform * vec3(perspectiveFit(v_OutCoordinate), 1.0)).xy;
    vec4 outc = ${args.strings[0]}(pos, v_OutCoordinate);
    gl_FragColor = blend(outc, v_OutCoordinate);
}""".trimIndent() }
        }


        // strings[0] names a function taking a model-space position and returning a vec4 whose w
        // is the inside weight; u_Dampening must be declared by the including shader. Negative
        // dampening fades the effect with distance from the origin, positive fades it near the
        // centre: -50 at |pos| = 0.4 gives 1 - 0.5 × 0.4 = 0.8, and +50 gives 1 - 0.5 × 0.6 = 0.7.
        // Texture 0 is sampled at pos mixed toward its view-transformed point by w × dampening;
        // exact weights 0 and 1 skip the mix.
        GLUtilities.addInclude("shapeMain") {
            args ->
            if (args.useAntiAliasing) {
                """
vec4 shape(vec2 pos, vec2 outPos) {
    float dampening = 1.0;
    if (u_Dampening<0.0) dampening = 1.0 + u_Dampening*0.01 * min(1.0, length(pos));
    else if (u_Dampening>0.0) dampening = 1.0 - u_Dampening*0.01 * (1.0-min(1.0, length(pos)));

    vec2 shapePos = (u_ModelTransform * vec3(pos, 1.0)).xy;
    vec4 inside = ${args.strings[0]}(shapePos);

    vec2 u;
    if (inside.w==0.0 && dampening==1.0) {
        u = pos;
    }
    else if (inside.w==1.0 && dampening==1.0) {
        u = (u_ViewTransform * vec3(pos, 1.0)).xy;
    }
    else {
        u = mix(pos, (u_ViewTransform * vec3(pos, 1.0)).xy, inside.w * dampening);
    }

    return texture2D(u_Tex0, proj0(u));
}

void main() {
    vec4 outc;

    if (u_Antialias==4) {
        float delta = 0.25 / u_outDim.y;
        vec2 outPos00 = v_OutCoordinate + vec2(-delta, -delta);
        vec2 outPos10 = v_OutCoordinate + vec2(delta, -delta);
        vec2 outPos01 = v_OutCoordinate + vec2(-delta, delta);
        vec2 outPos11 = v_OutCoordinate + vec2(delta, delta);

        outc = (shape(outPos00, outPos00) +
            shape(outPos10, outPos10) +
            shape(outPos01, outPos01) +
            shape(outPos11, outPos11) ) * 0.25;
    }
    else {
        outc = shape(v_OutCoordinate, v_OutCoordinate);
    }

    gl_FragColor = blend(outc, v_OutCoordinate);
}""" }
            else {
                """
vec4 shape(vec2 pos, vec2 outPos) {
    float dampening = 1.0;
    if (u_Dampening<0.0) dampening = 1.0 + u_Dampening*0.01 * min(1.0, length(pos));
    else if (u_Dampening>0.0) dampening = 1.0 - u_Dampening*0.01 * (1.0-min(1.0, length(pos)));

    vec2 shapePos = (u_ModelTransform * vec3(pos, 1.0)).xy;
    vec4 inside = ${args.strings[0]}(shapePos);

    vec2 u;
    if (inside.w==0.0 && dampening==1.0) {
        u = pos;
    }
    else if (inside.w==1.0 && dampening==1.0) {
        u = (u_ViewTransform * vec3(pos, 1.0)).xy;
    }
    else {
        u = mix(pos, (u_ViewTransform * vec3(pos, 1.0)).xy, inside.w * dampening);
    }

    return texture2D(u_Tex0, proj0(u));
}

void main() {
    vec4 outc = shape(v_OutCoordinate, v_OutCoordinate);
    gl_FragColor = blend(outc, v_OutCoordinate);
}""" }
        }

        // Maps a 3D view direction to a texture 0 colour. u_BackgroundMode 1 projects onto a
        // plane, darkening by 4 / max(4, m) far from the centre; 2 picks a box face by the
        // dominant axis; any other value wraps the texture around a sphere, with asin(y) giving a
        // vertical coordinate from 0 at straight down to 1 at straight up. Needs getVecAngle and
        // M_PI from "math" and u_Tex0Dim from "commonvar".
        GLUtilities.addInclude("bkg3d") {
            """uniform int u_BackgroundMode;
    vec4 sphereMap(vec3 dir) {
    vec3 n = normalize(dir);
    float alpha = getVecAngle(n.xz);
    float beta = asin(n.y);
    float ratio = (u_Tex0Dim.x/u_Tex0Dim.y);
    float nX = 2.0;
    float nY = 1.0;
    return texture2D(u_Tex0, vec2(-alpha/M_PI*0.5*nX, 0.5+nY*beta/M_PI));
}

vec4 planeMap(vec3 dir) {
    vec2 pos = vec2(-dir.x/dir.z * u_Tex0Dim.y/u_Tex0Dim.x, -dir.y/dir.z)*0.5 + vec2(0.5, 0.5);
    float m = max(abs(pos.x), abs(pos.y));
    float darken = 4.0/max(4.0, m);
    return texture2D(u_Tex0, pos)*vec4(darken, darken, darken, 1.0);
}

vec4 boxMap(vec3 dir) {
    float ratio = (u_Tex0Dim.y/u_Tex0Dim.x);
    float X = 0.5;
    float Y = 0.5;
    if (abs(dir.y)>abs(dir.z)*ratio && abs(dir.y)>abs(dir.x)*ratio) {
        X += -dir.x/dir.y*0.5;
        Y += -dir.z/dir.y*0.5;
    }
    else if (abs(dir.x)<abs(dir.z)) {
        X += dir.x/abs(dir.z)*ratio*0.5 * -sign(dir.z);
        Y += dir.y/abs(dir.z)*0.5;
    }
    else {
        X += dir.z/abs(dir.x)*ratio*0.5 * -sign(dir.x);
        Y += dir.y/abs(dir.x)*0.5;
    }
    return texture2D(u_Tex0, vec2(X, Y));
}

vec4 background(vec3 dir) {
    if (u_BackgroundMode==1) return planeMap(dir);
    else if (u_BackgroundMode==2) return boxMap(dir);
    else return sphereMap(dir);
}"""
        }

        // Like "bkg3d", but every mapping samples u_Tex2 instead of u_Tex0 when
        // u_Tex2Transform[2][2] is non-zero, so a zero matrix means texture 2 is absent. Mode 3
        // adds fixedBkg, which needs u_Model3DTransform, u_InverseViewTransform and proj2 to be
        // declared elsewhere, for instance through "tex" with 2.
        GLUtilities.addInclude("bkg3d2") {
            """uniform int u_BackgroundMode;
    vec4 sphereMap(vec3 dir) {
    vec3 n = normalize(dir);
    float alpha = getVecAngle(n.xz);
    float beta = asin(n.y);
    float nX = 2.0;
    float nY = 1.0;
    vec2 v = vec2(-alpha/M_PI*0.5*nX, 0.5+nY*beta/M_PI);
    return u_Tex2Transform[2][2]!=0.0 ? texture2D(u_Tex2, v) : texture2D(u_Tex0, v);
}

vec4 planeMap(vec3 dir) {
    vec2 pos = vec2(-dir.x/dir.z * u_Tex0Dim.y/u_Tex0Dim.x, -dir.y/dir.z)*0.5 + vec2(0.5, 0.5);
    float m = max(abs(pos.x), abs(pos.y));
    float darken = 4.0/max(4.0, m);
    return (u_Tex2Transform[2][2]!=0.0 ? texture2D(u_Tex2, pos) : texture2D(u_Tex0, pos)) * vec4(darken, darken, darken, 1.0);
}

vec4 boxMap(vec3 dir) {
    float ratio = u_Tex2Transform[2][2]!=0.0 ? (u_Tex2Dim.y/u_Tex2Dim.x) : (u_Tex0Dim.y/u_Tex0Dim.x);
    float X = 0.5;
    float Y = 0.5;
    if (abs(dir.y)>abs(dir.z)*ratio && abs(dir.y)>abs(dir.x)*ratio) {
        X += -dir.x/dir.y*0.5;
        Y += -dir.z/dir.y*0.5;
    }
    else if (abs(dir.x)<abs(dir.z)) {
        X += dir.x/abs(dir.z)*ratio*0.5 * -sign(dir.z);
        Y += dir.y/abs(dir.z)*0.5;
    }
    else {
        X += dir.z/abs(dir.x)*ratio*0.5 * -sign(dir.x);
        Y += dir.y/abs(dir.x)*0.5;
    }
    return u_Tex2Transform[2][2]!=0.0 ? texture2D(u_Tex2, vec2(X, Y)) : texture2D(u_Tex0, vec2(X, Y));
}

vec4 fixedBkg(vec3 dir) {
       dir = mat3(u_Model3DTransform) * dir;
       dir.xy = (u_InverseViewTransform * vec3(-dir.xy/dir.z, 1.0)).xy;
       dir.z = sign(dir.z);

       float ratio = u_Tex2Transform[2][2]!=0.0 ? (u_Tex2Dim.y/u_Tex2Dim.x) : (u_Tex0Dim.y/u_Tex0Dim.x);
       float X = 0.0;
       float Y = 0.0;
       if (abs(dir.y)>abs(dir.z)*ratio && abs(dir.y)>abs(dir.x)*ratio) {
           X += -dir.x/dir.y;
           Y += -dir.z/(dir.y);
       }
       else if (abs(dir.x)<abs(dir.z)) {
           X += dir.x/abs(dir.z)*ratio * -sign(dir.z);
           Y += dir.y/abs(dir.z);
       }
       else {
           X += dir.z/abs(dir.x)*ratio * -sign(dir.x);
           Y += dir.y/abs(dir.x);
       }
       dir = vec3(X, Y, 1.0)+ vec3(u_ViewTransform[2].xy, 0.0);

       return u_Tex2Transform[2][2]!=0.0 ? texture2D(u_Tex2, proj2(dir.xy)) : texture2D(u_Tex0, proj0(dir.xy)) ;
}

vec4 background(vec3 dir) {
    if (u_BackgroundMode==1) return planeMap(dir);
    else if (u_BackgroundMode==2) return boxMap(dir);
    else if (u_BackgroundMode==3) return fixedBkg(dir);
    else return sphereMap(dir);
}"""
        }

        // getLocus(pos) gives a selection weight for u_LocusMode: 1 is 1 inside the square |u| ≤
        // 1; 2 rises from 0 at radius 0.5 to 1 at radius 1; 3 is the reverse; 4 picks by hue; 5 is
        // a block pattern on a 40-per-unit grid; any other mode, 0 included, returns 1. In mode 4
        // the target hue is transform[2][0] × 180 and the tolerance is 360 / scale: scale 4 gives
        // 90°, so a hue 30° off gives 1 and 85° off gives d ≈ 0.944, for a weight of about 0.128.
        // Needs "hsl", "math" and "commonvar"; LOCUS8MODES adds modes 7 and 8.
        GLUtilities.addInclude("locus", """
uniform mat3 u_LocusTransform;
uniform int u_LocusMode;

float xor(float a, float b) {
	return abs(a-b);
}

float getBlock(vec2 pos) {
    float inside = 0.0;
    float i2 = floor(pos.x/10.0) + floor(pos.y/10.0);
    float divisor = floor(fmod((pos.x-2.0*pos.y)/200.0, 24.0))/2.0;
    float threshold = fmod((pos.x+2.0*pos.y)/200.0, 24.0)/6.0;
    float total = 0.0;
    vec4 rdmz = vec4(fmod(i2*8877.0, 65536.0), fmod(55.0+i2*777.0, 65536.0),
                       fmod(i2*413.0, 65536.0), fmod(4445.0+i2*78.0, 65536.0));
    for(int i=0; i<5; ++i) {
    	vec2 v = vec2(fmod(pos.x, 8.0), fmod(pos.y, 8.0));
        float index = v.x + v.y*8.0;
        float idx = fmod(pos.y, 300.0)>150.0 ? 3.0 : clamp(0.0, 3.0, floor(index/16.0));
        float ins = fmod(floor(rdmz[int(idx)]/pow(2.0, index-idx*16.0)), 2.0);
        total += ins;
        pos = floor(pos/divisor);
    }
    inside = total>=threshold ? 1.0 : 0.0;
    return inside;
}
float getLocus(vec2 pos) {
    vec2 u = (u_LocusTransform * vec3(pos, 1.0)).xy;
    if (u_LocusMode==1) {
        return max(abs(u.x), abs(u.y))>1.0 ? 0.0 : 1.0;
    }
    else if (u_LocusMode==2) {
        return smoothstep(0.5, 1.0, length(u));
    }
    else if (u_LocusMode==3) {
        return smoothstep(1.0, 0.5, length(u));
    }
    else if (u_LocusMode==4) {
        float hue = RGBtoHSL(texture2D(u_Tex0, proj0(pos))).x;
        float targetHue = fmod(u_LocusTransform[2][0] * 180.0, 360.0);
        float d = hue-targetHue;
        if (d < 0.0) d = -d;
        if (d > 180.0) d = 360.0-d;
        float maxD = 360.0/length(vec2(u_LocusTransform[0][0], u_LocusTransform[0][1]));
        d /= maxD;
        return smoothstep(1.0, 0.75, d);
    }
    else if (u_LocusMode==5) {
        vec2 v = floor(u*40.0);
        return getBlock(v);
    }
""" +
                    (if (LOCUS8MODES) """
    else if (u_LocusMode==7) { // blend
        return clamp(-u_LocusTransform[2][0] + u_LocusTransform[2][1], 0.0, 1.0);
    }
    else if (u_LocusMode==8) { // scanlines
        float scale = length(vec2(u_LocusTransform[0][0], u_LocusTransform[0][1]));
        float angle = floor(u_LocusTransform[2][0]*3.0+0.5)/12.0 * M_PI;
        float intensity = clamp(u_LocusTransform[2][1], 0.0, 1.0);
        float ca = cos(angle), sa = sin(angle);
        float y = -sa*pos.x + ca*pos.y;
        float h = cos(y*scale*M_PI*100.0);
        return intensity<0.5 ? intensity*(h+1.0) : 1.0+(1.0-intensity)*(h-1.0);
    }""".trimIndent()
                    else "") +
                    "\n    return 1.0;\n}")

        // Two getLocus overloads with the modes of "locus" plus mode 6, a colour-distance test in
        // which 1.732 is √3, the largest RGB distance. Scale 1 or above keeps colours near the
        // compared one: scale 2 gives maxDist 0.866, so a distance of 0.5 scales to 0.577, for
        // weight 1. Scale below 1 flips to distant colours. The two-argument form reads the input
        // colour from texture 0; the three-argument form takes it as a parameter. Every locus
        // include defines getBlock and xor, so a shader can include only one of them.
        GLUtilities.addInclude("locuswithcolor", """
uniform mat3 u_LocusTransform;
uniform int u_LocusMode;

float xor(float a, float b) {
	return abs(a-b);
}

float getBlock(vec2 pos) {
    float inside = 0.0;
    float i2 = floor(pos.x/10.0) + floor(pos.y/10.0);
    float divisor = floor(fmod((pos.x-2.0*pos.y)/200.0, 24.0))/2.0;
    float threshold = fmod((pos.x+2.0*pos.y)/200.0, 24.0)/6.0;
    float total = 0.0;
    vec4 rdmz = vec4(fmod(i2*8877.0, 65536.0), fmod(55.0+i2*777.0, 65536.0),
                       fmod(i2*413.0, 65536.0), fmod(4445.0+i2*78.0, 65536.0));
    for(int i=0; i<5; ++i) {
    	vec2 v = vec2(fmod(pos.x, 8.0), fmod(pos.y, 8.0));
        float index = v.x + v.y*8.0;
        float idx = fmod(pos.y, 300.0)>150.0 ? 3.0 : clamp(0.0, 3.0, floor(index/16.0));
        float ins = fmod(floor(rdmz[int(idx)]/pow(2.0, index-idx*16.0)), 2.0);
        total += ins;
        pos = floor(pos/divisor);
    }
    inside = total>=threshold ? 1.0 : 0.0;
    return inside;
}


float getLocus(vec2 pos, vec4 outCol) {
    vec2 u = (u_LocusTransform * vec3(pos, 1.0)).xy;
    if (u_LocusMode==1) {
        return max(abs(u.x), abs(u.y))>1.0 ? 0.0 : 1.0;
    }
    else if (u_LocusMode==2) {
        return smoothstep(0.5, 1.0, length(u));
    }
    else if (u_LocusMode==3) {
        return smoothstep(1.0, 0.5, length(u));
    }
    else if (u_LocusMode==4) {
        float hue = RGBtoHSL(texture2D(u_Tex0, proj0(pos))).x;
        float targetHue = fmod(u_LocusTransform[2][0] * 180.0, 360.0);
        float d = hue-targetHue;
        if (d < 0.0) d = -d;
        if (d > 180.0) d = 360.0-d;
        float maxD = 360.0/length(vec2(u_LocusTransform[0][0], u_LocusTransform[0][1]));
        d /= maxD;
        return smoothstep(1.0, 0.75, d);
    }
    else if (u_LocusMode==5) {
        vec2 v = floor(u*40.0);
        return getBlock(v);
    }
    else if (u_LocusMode==6) {
        vec4 inCol = texture2D(u_Tex0, proj0(pos));
        float colDist = length(inCol.rgb-outCol.rgb);
        float scale = length(vec2(u_LocusTransform[0][0], u_LocusTransform[0][1]));
        float maxDist = scale<1.0 ? 1.732*scale :  1.732 / scale;
        if (scale<1.0) colDist = 1.732-colDist;
        colDist /= maxDist;
        return smoothstep(1.0, 0.75, colDist);
    }
""" +
                    (if (LOCUS8MODES) """
    else if (u_LocusMode==7) { // blend
        return clamp(-u_LocusTransform[2][0] + u_LocusTransform[2][1], 0.0, 1.0);
    }
    else if (u_LocusMode==8) { // scanlines
        float scale = length(vec2(u_LocusTransform[0][0], u_LocusTransform[0][1]));
        float angle = floor(u_LocusTransform[2][0]*3.0+0.5)/12.0 * M_PI;
        float intensity = clamp(u_LocusTransform[2][1], 0.0, 1.0);
        float ca = cos(angle), sa = sin(angle);
        float y = -sa*pos.x + ca*pos.y;
        float h = cos(y*scale*M_PI*100.0);
        return intensity<0.5 ? intensity*(h+1.0) : 1.0+(1.0-intensity)*(h-1.0);
    }""".trimIndent()
                    else "") +
                    "    return 1.0;\n}\n"+
                    """
float getLocus(vec2 pos, vec4 inCol, vec4 outCol) {
    vec2 u = (u_LocusTransform * vec3(pos, 1.0)).xy;
    if (u_LocusMode==1) {
        return max(abs(u.x), abs(u.y))>1.0 ? 0.0 : 1.0;
    }
    else if (u_LocusMode==2) {
        return smoothstep(0.5, 1.0, length(u));
    }
    else if (u_LocusMode==3) {
        return smoothstep(1.0, 0.5, length(u));
    }
    else if (u_LocusMode==4) {
        float hue = RGBtoHSL(texture2D(u_Tex0, proj0(pos))).x;
        float targetHue = fmod(u_LocusTransform[2][0] * 180.0, 360.0);
        float d = hue-targetHue;
        if (d < 0.0) d = -d;
        if (d > 180.0) d = 360.0-d;
        float maxD = 360.0/length(vec2(u_LocusTransform[0][0], u_LocusTransform[0][1]));
        d /= maxD;
        return smoothstep(1.0, 0.75, d);
    }
    else if (u_LocusMode==5) {
        vec2 v = floor(u*40.0);
        return getBlock(v);
    }
    else if (u_LocusMode==6) {
        float colDist = length(inCol.rgb-outCol.rgb);
        float scale = length(vec2(u_LocusTransform[0][0], u_LocusTransform[0][1]));
        float maxDist = scale<1.0 ? 1.732*scale :  1.732/scale;
        if (scale<1.0) colDist = 1.732-colDist;
        colDist /= maxDist;
        return smoothstep(1.0, 0.75, colDist);
    }
""" +
                    (if (LOCUS8MODES) """
    else if (u_LocusMode==7) { // blend
        return clamp(-u_LocusTransform[2][0] + u_LocusTransform[2][1], 0.0, 1.0);
    }
    else if (u_LocusMode==8) { // scanlines
        float scale = length(vec2(u_LocusTransform[0][0], u_LocusTransform[0][1]));
        float angle = floor(u_LocusTransform[2][0]*3.0+0.5)/12.0 * M_PI;
        float intensity = clamp(u_LocusTransform[2][1], 0.0, 1.0);
        float ca = cos(angle), sa = sin(angle);
        float y = -sa*pos.x + ca*pos.y;
        float h = cos(y*scale*M_PI*100.0);
        return intensity<0.5 ? intensity*(h+1.0) : 1.0+(1.0-intensity)*(h-1.0);
    }""".trimIndent()
                    else "") +
                    "\n    return 1.0;\n}\n")

        // Same three-argument getLocus as "locuswithcolor", but hue comes from its own getHue, so
        // the "hsl" include is not required; "math" and "commonvar" still are.
        GLUtilities.addInclude("locuswithcolor_nodep", """
uniform mat3 u_LocusTransform;
uniform int u_LocusMode;

float xor(float a, float b) {
	return abs(a-b);
}

float getBlock(vec2 pos) {
    float inside = 0.0;
    float i2 = floor(pos.x/10.0) + floor(pos.y/10.0);
    float divisor = floor(fmod((pos.x-2.0*pos.y)/200.0, 24.0))/2.0;
    float threshold = fmod((pos.x+2.0*pos.y)/200.0, 24.0)/6.0;
    float total = 0.0;
    vec4 rdmz = vec4(fmod(i2*8877.0, 65536.0), fmod(55.0+i2*777.0, 65536.0),
                       fmod(i2*413.0, 65536.0), fmod(4445.0+i2*78.0, 65536.0));
    for(int i=0; i<5; ++i) {
    	vec2 v = vec2(fmod(pos.x, 8.0), fmod(pos.y, 8.0));
        float index = v.x + v.y*8.0;
        float idx = fmod(pos.y, 300.0)>150.0 ? 3.0 : clamp(0.0, 3.0, floor(index/16.0));
        float ins = fmod(floor(rdmz[int(idx)]/pow(2.0, index-idx*16.0)), 2.0);
        total += ins;
        pos = floor(pos/divisor);
    }
    inside = total>=threshold ? 1.0 : 0.0;
    return inside;
}

float getHue(vec4 c) {
    float r = c.r;
	float g = c.g;
	float b = c.b;
    float mini = min(r, min(g, b));
    float maxi = max(r, max(g, b));
    if (maxi == mini)
        return 0.0;
    else if (maxi == r)
        return fmod(((60.0 * (g - b) / (maxi - mini)) + 360.0), 360.0);
    else if (maxi == g)
        return (60.0 * (b - r) / (maxi - mini)) + 120.0;
    else if (maxi == b)
        return (60.0 * (r - g) / (maxi - mini)) + 240.0;
}

float getLocus(vec2 pos, vec4 inCol, vec4 outCol) {
    vec2 u = (u_LocusTransform * vec3(pos, 1.0)).xy;
    if (u_LocusMode==1) {
        return max(abs(u.x), abs(u.y))>1.0 ? 0.0 : 1.0;
    }
    else if (u_LocusMode==2) {
        return smoothstep(0.5, 1.0, length(u));
    }
    else if (u_LocusMode==3) {
        return smoothstep(1.0, 0.5, length(u));
    }
    else if (u_LocusMode==4) {
        float hue = getHue(texture2D(u_Tex0, proj0(pos)));
        float targetHue = fmod(u_LocusTransform[2][0] * 180.0, 360.0);
        float d = hue-targetHue;
        if (d < 0.0) d = -d;
        if (d > 180.0) d = 360.0-d;
        float maxD = 360.0/length(vec2(u_LocusTransform[0][0], u_LocusTransform[0][1]));
        d /= maxD;
        return smoothstep(1.0, 0.75, d);
    }
    else if (u_LocusMode==5) {
        vec2 v = floor(u*40.0);
        return getBlock(v);
    }
    else if (u_LocusMode==6) {
        float colDist = length(inCol.rgb-outCol.rgb);
        float scale = length(vec2(u_LocusTransform[0][0], u_LocusTransform[0][1]));
        float maxDist = scale<1.0 ? 1.732*scale :  1.732/scale;
        if (scale<1.0) colDist = 1.732-colDist;
        colDist /= maxDist;
        return smoothstep(1.0, 0.75, colDist);
    }
""" +
        (if (!LOCUS8MODES) "" else
"""
    else if (u_LocusMode==7) { // blend
        return clamp(-u_LocusTransform[2][0] + u_LocusTransform[2][1], 0.0, 1.0);
    }
    else if (u_LocusMode==8) { // scanlines
        float scale = length(vec2(u_LocusTransform[0][0], u_LocusTransform[0][1]));
        float angle = floor(u_LocusTransform[2][0]*3.0+0.5)/12.0 * M_PI;
        float intensity = clamp(u_LocusTransform[2][1], 0.0, 1.0);
        float ca = cos(angle), sa = sin(angle);
        float y = -sa*pos.x + ca*pos.y;
        float h = cos(y*scale*M_PI*100.0);
        return intensity<0.5 ? intensity*(h+1.0) : 1.0+(1.0-intensity)*(h-1.0);
    }""".trimIndent()) + "\n    return 1.0;\n}\n")

        // Same as "locuswithcolor_nodep", except modes 7 and 8 are always compiled in, whatever
        // the value of LOCUS8MODES. Mode 8 snaps its angle to 15° steps (transform[2][0] = 0.5
        // gives 30°) and draws cosine stripes of period 0.02 / scale; intensity 0.5 maps the
        // stripes to [0, 1].
        GLUtilities.addInclude("locus8", """
uniform mat3 u_LocusTransform;
uniform int u_LocusMode;

float xor(float a, float b) {
	return abs(a-b);
}

float getBlock(vec2 pos) {
    float inside = 0.0;
    float i2 = floor(pos.x/10.0) + floor(pos.y/10.0);
    float divisor = floor(fmod((pos.x-2.0*pos.y)/200.0, 24.0))/2.0;
    float threshold = fmod((pos.x+2.0*pos.y)/200.0, 24.0)/6.0;
    float total = 0.0;
    vec4 rdmz = vec4(fmod(i2*8877.0, 65536.0), fmod(55.0+i2*777.0, 65536.0),
                       fmod(i2*413.0, 65536.0), fmod(4445.0+i2*78.0, 65536.0));
    for(int i=0; i<5; ++i) {
    	vec2 v = vec2(fmod(pos.x, 8.0), fmod(pos.y, 8.0));
        float index = v.x + v.y*8.0;
        float idx = fmod(pos.y, 300.0)>150.0 ? 3.0 : clamp(0.0, 3.0, floor(index/16.0));
        float ins = fmod(floor(rdmz[int(idx)]/pow(2.0, index-idx*16.0)), 2.0);
        total += ins;
        pos = floor(pos/divisor);
    }
    inside = total>=threshold ? 1.0 : 0.0;
    return inside;
}

float getHue(vec4 c) {
    float r = c.r;
	float g = c.g;
	float b = c.b;
    float mini = min(r, min(g, b));
    float maxi = max(r, max(g, b));
    if (maxi == mini)
        return 0.0;
    else if (maxi == r)
        return fmod(((60.0 * (g - b) / (maxi - mini)) + 360.0), 360.0);
    else if (maxi == g)
        return (60.0 * (b - r) / (maxi - mini)) + 120.0;
    else if (maxi == b)
        return (60.0 * (r - g) / (maxi - mini)) + 240.0;
}

float getLocus(vec2 pos, vec4 inCol, vec4 outCol) {
    vec2 u = (u_LocusTransform * vec3(pos, 1.0)).xy;
    if (u_LocusMode==1) {
        return max(abs(u.x), abs(u.y))>1.0 ? 0.0 : 1.0;
    }
    else if (u_LocusMode==2) {
        return smoothstep(0.5, 1.0, length(u));
    }
    else if (u_LocusMode==3) {
        return smoothstep(1.0, 0.5, length(u));
    }
    else if (u_LocusMode==4) {
        float hue = getHue(texture2D(u_Tex0, proj0(pos)));
        float targetHue = fmod(u_LocusTransform[2][0] * 180.0, 360.0);
        float d = hue-targetHue;
        if (d < 0.0) d = -d;
        if (d > 180.0) d = 360.0-d;
        float maxD = 360.0/length(vec2(u_LocusTransform[0][0], u_LocusTransform[0][1]));
        d /= maxD;
        return smoothstep(1.0, 0.75, d);
    }
    else if (u_LocusMode==5) {
        vec2 v = floor(u*40.0);
        return getBlock(v);
    }
    else if (u_LocusMode==6) {
        float colDist = length(inCol.rgb-outCol.rgb);
        float scale = length(vec2(u_LocusTransform[0][0], u_LocusTransform[0][1]));
        float maxDist = scale<1.0 ? 1.732*scale :  1.732/scale;
        if (scale<1.0) colDist = 1.732-colDist;
        colDist /= maxDist;
        return smoothstep(1.0, 0.75, colDist);
    }
    else if (u_LocusMode==7) { // blend
        return clamp(-u_LocusTransform[2][0] + u_LocusTransform[2][1], 0.0, 1.0);
    }
    else if (u_LocusMode==8) { // scanlines
        float scale = length(vec2(u_LocusTransform[0][0], u_LocusTransform[0][1]));
        float angle = floor(u_LocusTransform[2][0]*3.0+0.5)/12.0 * M_PI;
        float intensity = clamp(u_LocusTransform[2][1], 0.0, 1.0);
        float ca = cos(angle), sa = sin(angle);
        float y = -sa*pos.x + ca*pos.y;
        float h = cos(y*scale*M_PI*100.0);
        return intensity<0.5 ? intensity*(h+1.0) : 1.0+(1.0-intensity)*(h-1.0);
    }
    return 1.0;
}
""")

        // perlinNoise gives each lattice corner a pseudo-random unit gradient, falling back to (0,
        // 1) for a zero vector, dots it with the offset, blends with smoothstep, and recentres the
        // result on 0.5. perlinOctaveNoise adds n octaves, halving the weight and rotating and
        // scaling the coordinates by 2.1111 each time, then divides by the weight sum: n = 3 gives
        // 1 + 0.5 + 0.25 = 1.75. In inverse3, a determinant below 1e-12 in magnitude is replaced
        // by ±1e-12, so a singular matrix yields huge values instead of a division by zero.
        GLUtilities.addInclude("perlin", """
vec2 pnHash22b(vec2 u) {
    return vec2(
        fract(sin(dot(u.xy, vec2(13.7545,78.224)))* 43758.5453123),
        fract(sin(dot(u.xy, vec2(15.7545,73.224)))* 43758.5453123) );
}

vec2 rndUnit(vec2 p) {
    vec2 rnd = pnHash22b(p)-0.5;
    float len = length(rnd);
    if (len==0.0) return vec2(0., 1.0); else return rnd/len;
}

float dotGridGradient(vec2 g, vec2 u) {
    return dot(u-g, rndUnit(g));
}

float smix(float a, float b, float k) {
    return mix(a, b, smoothstep(0.0, 1.0, k));
}

float perlinNoise(vec2 p) {
    vec2 s = vec2(1.0, 0.0);
    vec2 f = floor(p);
    vec2 d = p-f;
    float ix0 = smix(dotGridGradient(f, p), dotGridGradient(f+s, p), d.x);
    float ix1 = smix(dotGridGradient(f+s.yx, p), dotGridGradient(f+s.xx, p), d.x);
    return 0.5+smix(ix0, ix1, d.y)*0.5;
}

float perlinOctaveNoise(vec2 uv, int n) {
    mat2 transform = 2.1111*mat2(sin(1.), cos(1.), -cos(1.), sin(1.));

    float k = 1.;
    float x = 0.;
    float total = 0.;

    for(int i=0; i<n; ++i) {
        x += k * perlinNoise(uv);
        total += k;
        k *= 0.5;
        uv = transform * uv;
    }

    x /= total;
    return x;
}

vec2 tf(mat3 m, vec2 u) {
    return (m * vec3(u, 1.)).xy;
}

// ESSL 1.00 has no inverse(); this is the standard adjugate/determinant form.
mat3 inverse3(mat3 m) {
    float a00 = m[0][0], a01 = m[0][1], a02 = m[0][2];
    float a10 = m[1][0], a11 = m[1][1], a12 = m[1][2];
    float a20 = m[2][0], a21 = m[2][1], a22 = m[2][2];

    float b01 =  a22*a11 - a12*a21;
    float b11 = -a22*a10 + a12*a20;
    float b21 =  a21*a10 - a11*a20;

    float det = a00*b01 + a01*b11 + a02*b21;
    if (abs(det) < 1e-12) det = det < 0.0 ? -1e-12 : 1e-12;

    return mat3(b01, (-a22*a01 + a02*a21), ( a12*a01 - a02*a11),
                b11, ( a22*a00 - a02*a20), (-a12*a00 + a02*a10),
                b21, (-a21*a00 + a01*a20), ( a11*a00 - a01*a10)) / det;
}
""")

        // Distance helpers for a target reticle, with PI defined from M_PI unless already defined.
        // response() is 0 within thickness and rises over blur, and pow 0.3 sharpens the rise.
        // distToTarget7 reads m as bits through mod 2 and halving, without floor: bit 0 is the
        // cross, 1 and 2 are 32 and 8 ticks, 3 and 4 are squares, 5 and 6 are circles; then two
        // base-3 digits add no marker, a circle or a square. m = 37 = 100101b draws the cross, 8
        // ticks and the 0.5r circle. The input is mirrored into one quadrant first, so each marker
        // appears four times.
        GLUtilities.addInclude("shape_target_parts", """
#ifndef PI
#define PI M_PI
#endif

float response(float d, float thickness, float blur) {
    return  pow(smoothstep(thickness, thickness+blur, d), 0.3);
}

float distToSegment(vec2 p, vec2 a, vec2 b) {
    vec2 ab = b-a;
    float abLen = length(ab);
    if (abLen==0.0) return length(p-a);
    vec2 abNorm = ab/abLen;
    vec2 ap = p-a;
    float abProj = dot(ap, abNorm);
    if (abProj>=0.0 && abProj<=abLen) {
        return abs(dot(ap, vec2(abNorm.y, -abNorm.x)));
    }
    else {
        return min(length(ap), length(p-b));
    }
}

float distToArc(vec2 p, vec2 center, float radius, float angBegin, float angEnd) {
    vec2 centerToP = p-center;
    float angle = atan(centerToP.y, centerToP.x);
    if (angle>=angBegin && angle<=angEnd) {
        return abs(length(p-center)-radius);
    }
    else {
        vec2 a = center + radius*vec2(cos(angBegin), sin(angBegin));
        vec2 b = center + radius*vec2(cos(angEnd), sin(angEnd));
        return min(length(p-a), length(p-b));
    }
}

float distToCrossPartial(vec2 p, vec2 center, float r1, float r2 ) {
    p = abs(p);
    p = vec2(max(p.x, p.y), min(p.x, p.y));
    return length(p - center - vec2(clamp(r1, r2, p.x), 0.0));
}

float distToSquare(vec2 p, vec2 center, float radius) {
    p = abs(p-center);
    p = vec2(max(p.x, p.y), min(p.x, p.y));
    return length(p - vec2(radius, clamp(0.0, radius, p.y)));
}

float distToRadialTicks2(vec2 p, vec2 center, int n, float r1, float r2, float angBegin, float angEnd) {
    float d = 1e10;
    vec2 centerToP = p-center;
    float ang = atan(centerToP.y, centerToP.x);
    float dAng = (angEnd-angBegin)/float(n);
    float nd = floor(ang/dAng);

    vec2 dir1 = vec2(cos((nd)*dAng), sin((nd)*dAng));
    vec2 dir2 = vec2(cos((nd+1.0)*dAng), sin((nd+1.0)*dAng));
    d = min(d, distToSegment(p, center+r1*dir1, center+r2*dir1));
    d = min(d, distToSegment(p, center+r1*dir2, center+r2*dir2));

    return d;
}

float distToTarget7(vec2 p, vec2 center, float r, float m) {
    float d = 1e10;
    vec2 c = vec2(0.0, 0.0);
    p = abs(p-center);
    if (mod(m, 2.0)>=1.0) d = min(d, distToCrossPartial(p, c, r*0.3, r));
    m /= 2.0;
    if (mod(m, 2.0)>=1.0) d = min(d, distToRadialTicks2(p, c, 32, r*0.3, r*0.45, -PI, PI));
    m /= 2.0;
    if (mod(m, 2.0)>=1.0) d = min(d, distToRadialTicks2(p, c, 8, r*0.3, r*0.6, -PI, PI));
    m /= 2.0;
    if (mod(m, 2.0)>=1.0) d = min(d, distToSquare(p, c, r*0.5));
    m /= 2.0;
    if (mod(m, 2.0)>=1.0) d = min(d, distToSquare(p, c, r*0.3));
    m /= 2.0;
    if (mod(m, 2.0)>=1.0) d = min(d, distToArc(p, c, r*0.5, -PI, PI));
    m /= 2.0;
    if (mod(m, 2.0)>=1.0) d = min(d, distToArc(p, c, r*0.3, -PI, PI));
    m /= 2.0;
    if (mod(m, 3.0)>=2.0) d = min(d, distToSquare(p, vec2(r*0.5, r*0.5), r*0.1));
    else if (mod(m, 3.0)>=1.0) d = min(d, distToArc(p, vec2(r*0.5, r*0.5), r*0.1, -PI, PI));
    m /= 3.0;
    if (mod(m, 3.0)>=2.0) d = min(d, distToSquare(p, vec2(r*0.8, 0.0), r*0.1));
    else if (mod(m, 3.0)>=1.0) d = min(d, distToArc(p, vec2(r*0.8, 0.0), r*0.1, -PI, PI));
    m /= 3.0;

    return d;
}
""")

        // Distance helpers for segmented rings, with PI and PI2 defined from "math" and
        // rand2relSeeded taken from "random". Sectors are counted from angle 0, so for odd n one
        // sector straddles ±π with two indices; the variation code maps the -π side to the +π
        // index so both halves get the same random length. For n = 3, angles from -180° to -120°
        // get floor((ang + 360) / 120) = 1, matching 120° to 180°. In circleGraphicsDist, modes 0
        // to 3 draw one style; other modes draw mode mod 5 + 2 rings (mode 7 gives 4), picking
        // each ring's style from a hash of the mode and shrinking the radii by a factor in [0.05,
        // 0.95] per ring.
        GLUtilities.addInclude("shape_circle_parts", """
#ifndef PI
#define PI M_PI
#endif
#ifndef PI2
#define PI2 M_2PI
#endif

float response(float d, float thickness, float blur) {
    return  pow(smoothstep(thickness, thickness+blur, d), 0.3);
}

float distToSegment(vec2 p, vec2 a, vec2 b) {
    vec2 ab = b-a;
    float abLen = length(ab);
    if (abLen==0.0) return length(p-a);
    vec2 abNorm = ab/abLen;
    vec2 ap = p-a;
    float abProj = dot(ap, abNorm);
    if (abProj>=0.0 && abProj<=abLen) {
        return abs(dot(ap, vec2(abNorm.y, -abNorm.x)));
    }
    else {
        return min(length(ap), length(p-b));
    }
}

float distToArc(vec2 p, vec2 center, float radius, float angBegin, float angEnd) {
    vec2 centerToP = p-center;
    float angle = atan(centerToP.y, centerToP.x);
    if (angle>=angBegin && angle<=angEnd) {
        return abs(length(p-center)-radius);
    }
    else {
        vec2 a = center + radius*vec2(cos(angBegin), sin(angBegin));
        vec2 b = center + radius*vec2(cos(angEnd), sin(angEnd));
        return min(length(p-a), length(p-b));
    }
}

float distToRadialTicks(vec2 p, vec2 center, int n, float r1, float r2, float angBegin, float angEnd, float varia, float randomSeed) {
    float d = 1e10;
    vec2 centerToP = p-center;
    float ang = atan(centerToP.y, centerToP.x);
    float dAng = (angEnd-angBegin)/float(n);
    float nd = floor(ang/dAng);

    if (varia!=0.0) {
        if (ang<-PI+dAng/2.0 && mod(float(n), 2.0)==1.0) nd = floor((ang+2.0*PI)/dAng);
        float dr = varia * rand2relSeeded(vec2(float(nd), float(nd)), randomSeed).x;
        r2 = max(r1, r2+dr);
    }

    vec2 dir = vec2(cos((nd+0.5)*dAng), sin((nd+0.5)*dAng));
    d = min(d, distToSegment(p, center+r1*dir, center+r2*dir));

    return d;
}

float distToPiePiece(vec2 p, vec2 center, int n, float r1, float r2, float angBegin, float angEnd) {
    float d = min(
        distToArc(p, center, r1, angBegin, angEnd),
        distToArc(p, center, r2, angBegin, angEnd)
    );
    vec2 centerToP = p-center;
    float ang = atan(centerToP.y, centerToP.x);
    float dAng = (angEnd-angBegin)/float(n);
    float nd = floor(ang/dAng);

    vec2 dir = vec2(cos((nd+0.5)*dAng), sin((nd+0.5)*dAng));
    d = min(d, distToSegment(p, center+r1*dir, center+r2*dir));

    return d;
}

float distToPolyPiece(vec2 p, vec2 center, int n, float r1, float r2, float angBegin, float angEnd) {
    float d = 1e10;
    vec2 centerToP = p-center;
    float ang = atan(centerToP.y, centerToP.x);
    float dAng = (angEnd-angBegin)/float(n);
    float nd = floor(ang/dAng);

    float a1 = nd*dAng;
    vec2 dir1 = vec2(cos(a1), sin(a1));

    float a2 = nd*dAng+dAng;
    vec2 dir2 = vec2(cos(a2), sin(a2));

    d = min(d, distToSegment(p, center+r1*dir1, center+r2*dir1));
    d = min(d, distToSegment(p, center+r1*dir2, center+r2*dir2));
    d = min(d, distToSegment(p, center+r2*dir1, center+r2*dir2));
    d = min(d, distToSegment(p, center+r1*dir1, center+r1*dir2));

    return d;
}

float distToDisjointPiePieces(vec2 p, vec2 center, int n, float r1, float r2, float angBegin, float angEnd, float varia, float randomSeed) {
    float d = 1e10;
    vec2 centerToP = p-center;
    float ang = atan(centerToP.y, centerToP.x);
    float dAng = (angEnd-angBegin)/float(n);
    float eAng = dAng * 0.1;
    float nd = floor(ang/dAng);

    float a1 = nd*dAng+eAng;
    vec2 dir1 = vec2(cos(a1), sin(a1));

    float a2 = nd*dAng+dAng-eAng;
    vec2 dir2 = vec2(cos(a2), sin(a2));
    if (varia!=0.0) {
        if (ang<-PI+dAng/2.0 && mod(float(n), 2.0)==1.0) nd = floor((ang+2.0*PI)/dAng);
        float dr = varia * rand2relSeeded(vec2(float(nd), float(nd)), randomSeed).x;
        if (varia>0.0) r2 = max(r1, r2+dr);
        else r1 = max(0.0, min(r2, r1+dr));
    }

    d = min(d, distToSegment(p, center+r1*dir1, center+r2*dir1));
    d = min(d, distToSegment(p, center+r1*dir2, center+r2*dir2));
    d = min(d, distToArc(p, center, r1, a1, a2));
    d = min(d, distToArc(p, center, r2, a1, a2));

    return d;
}

float circleGraphicsDist(vec2 u, int mode, int count, float radius, float varia, float randomSeed) {
    int m = mode;
    float d = 1e10;
    float r2 = 0.5;
    float r1 = r2 * radius;
    if (m==0) d = distToPiePiece(u, vec2(0.0, 0.0), count, r1, r2, -PI, PI);
    else if (m==1) d = distToPolyPiece(u, vec2(0.0, 0.0), count, r1, r2, -PI, PI);
    else if (m==2) d = distToDisjointPiePieces(u, vec2(0.0, 0.0), count, r1, r2, -PI, PI, varia, randomSeed);
    else if (m==3) d = distToRadialTicks(u, vec2(0.0, 0.0), count, r1, r2, -PI, PI, varia, randomSeed);
    else {
        int N = int(mod(float(mode), 5.0)+2.0);
        vec2 rnd = rand2relSeeded(vec2(float(mode), float(mode)), 0.0);
        for(int i=0; i<N; ++i) {
            m = int(mod(4.0*(rnd.y+0.5), 4.0));
            float kv = floor(rnd.y*2.0+0.5)-0.5;
            if (m==0) d = min(d, distToPiePiece(u, vec2(0.0, 0.0), count, r1, r2, -PI, PI));
            else if (m==1) d = min(d, distToPolyPiece(u, vec2(0.0, 0.0), count, r1, r2, -PI, PI));
            else if (m==2) d = min(d, distToDisjointPiePieces(u, vec2(0.0, 0.0), count, r1, r2, -PI, PI, varia*kv, randomSeed));
            else d = min(d, distToRadialTicks(u, vec2(0.0, 0.0), count, r1, r2, -PI, PI, varia*kv, randomSeed));
            float shrink = 0.5 + 0.9*rnd.x;
            if (shrink<0.05) break;
            r1 *= shrink;
            r2 *= shrink;
            rnd = rand2relSeeded(rnd, 0.0);
        }
    }
    return d;
}
""")

        // Glyph strokes for number display. ndfSdBezier finds the distance to a quadratic Bézier
        // by solving a cubic for the nearest parameter, and falls back to the chord when the curve
        // is almost straight. ndfCurved gives codes 0 to 9 as digits, 10 as a dot and 11 as a
        // minus sign; any other code gives 1e9, so nothing is drawn. ndfCharForSlot lays out a
        // value: for -3.25 with nint 1 and decimals 2, slots 0 to 5 give 11, 3, 10, 2, 5 and 12
        // (blank).
        GLUtilities.addInclude("shape_number_glyphs", """
float sdSegment(vec2 u, vec2 a, vec2 b) {
    vec2 ua = u-a;
    vec2 ba = b-a;
    float h = clamp(dot(ua, ba)/dot(ba, ba), 0., 1.);
    return length(ua - ba*h);
}

float ndfSdBezier(vec2 pos, vec2 A, vec2 B, vec2 C) {
    vec2 a = B - A;
    vec2 b = A - 2.0*B + C;
    vec2 c = a * 2.0;
    vec2 d = A - pos;
    float bb = dot(b,b);
    if (bb < 1e-7) return length(pos - mix(A, C, clamp(dot(pos-A, C-A)/max(dot(C-A,C-A),1e-7), 0.0, 1.0)));
    float kk = 1.0 / bb;
    float kx = kk * dot(a,b);
    float ky = kk * (2.0*dot(a,a)+dot(d,b)) / 3.0;
    float kz = kk * dot(d,a);
    float res = 0.0;
    float p = ky - kx*kx;
    float p3 = p*p*p;
    float q = kx*(2.0*kx*kx - 3.0*ky) + kz;
    float h = q*q + 4.0*p3;
    if (h >= 0.0) {
        h = sqrt(h);
        vec2 x = (vec2(h,-h) - q) / 2.0;
        vec2 uv = sign(x)*pow(abs(x), vec2(1.0/3.0));
        float t = clamp(uv.x+uv.y-kx, 0.0, 1.0);
        vec2 dd = d + (c + b*t)*t;
        res = dot(dd, dd);
    } else {
        float z = sqrt(-p);
        float v = acos(clamp(q/(p*z*2.0), -1.0, 1.0)) / 3.0;
        float m = cos(v);
        float n = sin(v)*1.732050808;
        vec3 t = clamp(vec3(m+m, -n-m, n-m)*z - kx, 0.0, 1.0);
        vec2 d1 = d + (c + b*t.x)*t.x;
        vec2 d2 = d + (c + b*t.y)*t.y;
        res = min(dot(d1,d1), dot(d2,d2));
    }
    return sqrt(res);
}

float ndfCurved(int ch, vec2 p) {
    float ym = 0.0, yt = 0.70, yb = -0.70;
    if (ch==10) return length(p - vec2(0.0, -0.56));
    if (ch==11) return sdSegment(p, vec2(-0.20, ym), vec2(0.20, ym));
    float d = 1e9;
    if (ch==0) {
        d = min(d, ndfSdBezier(p, vec2( 0.0,  yt), vec2( 0.25, yt), vec2( 0.25, ym)));
        d = min(d, ndfSdBezier(p, vec2( 0.25, ym), vec2( 0.25, yb), vec2( 0.0,  yb)));
        d = min(d, ndfSdBezier(p, vec2( 0.0,  yb), vec2(-0.25, yb), vec2(-0.25, ym)));
        d = min(d, ndfSdBezier(p, vec2(-0.25, ym), vec2(-0.25, yt), vec2( 0.0,  yt)));
    } else if (ch==1) {
        d = min(d, sdSegment(p, vec2( 0.03, yt), vec2( 0.03, yb)));
        d = min(d, sdSegment(p, vec2(-0.16, 0.50), vec2( 0.03, yt)));
        d = min(d, sdSegment(p, vec2(-0.13, yb), vec2( 0.19, yb)));
    } else if (ch==2) {
        d = min(d, ndfSdBezier(p, vec2(-0.24, 0.36), vec2(-0.24, yt), vec2( 0.04, yt)));
        d = min(d, ndfSdBezier(p, vec2( 0.04, yt), vec2( 0.30, yt), vec2( 0.30, 0.34)));
        d = min(d, ndfSdBezier(p, vec2( 0.30, 0.34), vec2( 0.30, 0.25), vec2( 0.07,-0.14)));
        d = min(d, sdSegment(p, vec2( 0.07,-0.14), vec2(-0.25, yb)));
        d = min(d, sdSegment(p, vec2(-0.25, yb), vec2( 0.30, yb)));
    } else if (ch==3) {
        d = min(d, ndfSdBezier(p, vec2(-0.14, 0.56), vec2( 0.14, 0.84), vec2( 0.28, 0.44)));
        d = min(d, ndfSdBezier(p, vec2( 0.28, 0.44), vec2( 0.30, 0.06), vec2(-0.04, ym)));
        d = min(d, ndfSdBezier(p, vec2(-0.04, ym),   vec2( 0.30,-0.06), vec2( 0.28,-0.44)));
        d = min(d, ndfSdBezier(p, vec2( 0.28,-0.44), vec2( 0.14,-0.84), vec2(-0.14,-0.56)));
    } else if (ch==4) {
        d = min(d, sdSegment(p, vec2( 0.19, yt), vec2(-0.26,-0.22)));
        d = min(d, sdSegment(p, vec2(-0.26,-0.22), vec2( 0.27,-0.22)));
        d = min(d, sdSegment(p, vec2( 0.19, yt), vec2( 0.19, yb)));
    } else if (ch==5) {
        d = min(d, sdSegment(p, vec2(-0.20, yt), vec2( 0.24, yt)));
        d = min(d, sdSegment(p, vec2(-0.20, yt), vec2(-0.20, 0.06)));
        d = min(d, ndfSdBezier(p, vec2(-0.20, 0.06), vec2( 0.30, 0.10), vec2( 0.28,-0.30)));
        d = min(d, ndfSdBezier(p, vec2( 0.28,-0.30), vec2( 0.28,-0.70), vec2( 0.0, yb)));
        d = min(d, ndfSdBezier(p, vec2( 0.0,  yb),   vec2(-0.22,-0.70), vec2(-0.22,-0.42)));
    } else if (ch==6) {
        d = min(d, ndfSdBezier(p, vec2( 0.0, -0.02), vec2( 0.25,-0.02), vec2( 0.25,-0.34)));
        d = min(d, ndfSdBezier(p, vec2( 0.25,-0.34), vec2( 0.25, yb),   vec2( 0.0,  yb)));
        d = min(d, ndfSdBezier(p, vec2( 0.0,  yb),   vec2(-0.25, yb),   vec2(-0.25,-0.34)));
        d = min(d, ndfSdBezier(p, vec2(-0.25,-0.34), vec2(-0.25,-0.02), vec2( 0.0, -0.02)));
        d = min(d, ndfSdBezier(p, vec2( 0.18, yt),   vec2(-0.22, 0.34), vec2(-0.25,-0.30)));
    } else if (ch==7) {
        d = min(d, sdSegment(p, vec2(-0.22, yt), vec2( 0.26, yt)));
        d = min(d, ndfSdBezier(p, vec2( 0.26, yt), vec2( 0.06, 0.0), vec2(-0.10, yb)));
    } else if (ch==8) {
        d = min(d, ndfSdBezier(p, vec2( 0.0,  yt),   vec2( 0.19, yt),   vec2( 0.19, 0.35)));
        d = min(d, ndfSdBezier(p, vec2( 0.19, 0.35), vec2( 0.19, ym),   vec2( 0.0,  ym)));
        d = min(d, ndfSdBezier(p, vec2( 0.0,  ym),   vec2(-0.19, ym),   vec2(-0.19, 0.35)));
        d = min(d, ndfSdBezier(p, vec2(-0.19, 0.35), vec2(-0.19, yt),   vec2( 0.0,  yt)));
        d = min(d, ndfSdBezier(p, vec2( 0.0,  ym),   vec2( 0.24, ym),   vec2( 0.24,-0.36)));
        d = min(d, ndfSdBezier(p, vec2( 0.24,-0.36), vec2( 0.24, yb),   vec2( 0.0,  yb)));
        d = min(d, ndfSdBezier(p, vec2( 0.0,  yb),   vec2(-0.24, yb),   vec2(-0.24,-0.36)));
        d = min(d, ndfSdBezier(p, vec2(-0.24,-0.36), vec2(-0.24, ym),   vec2( 0.0,  ym)));
    } else if (ch==9) {
        d = min(d, ndfSdBezier(p, vec2( 0.0,  0.02), vec2( 0.25, 0.02), vec2( 0.25, 0.34)));
        d = min(d, ndfSdBezier(p, vec2( 0.25, 0.34), vec2( 0.25, yt),   vec2( 0.0,  yt)));
        d = min(d, ndfSdBezier(p, vec2( 0.0,  yt),   vec2(-0.25, yt),   vec2(-0.25, 0.34)));
        d = min(d, ndfSdBezier(p, vec2(-0.25, 0.34), vec2(-0.25, 0.02), vec2( 0.0,  0.02)));
        d = min(d, ndfSdBezier(p, vec2(-0.18, yb),   vec2( 0.22,-0.34), vec2( 0.25, 0.30)));
    }
    return d;
}

int ndfCharForSlot(int slot, int nint, bool neg, int decimals, float ipart, float av) {
    if (slot < 0) return 12;
    if (neg && slot == 0) return 11;
    int idx = slot - (neg ? 1 : 0);
    if (idx < 0) return 12;
    if (idx < nint) {
        int posFromRight = (nint - 1) - idx;
        float dv = floor(ipart / pow(10.0, float(posFromRight)));
        return int(mod(dv, 10.0));
    } else if (decimals > 0 && idx == nint) {
        return 10;
    } else {
        int fpos = idx - nint - 1;
        if (fpos < 0 || fpos >= decimals) return 12;
        float dv = floor(av * pow(10.0, float(fpos + 1)));
        return int(mod(dv, 10.0));
    }
}
""")
    }

        /**
         * Changes and returns the given matrix. Matrix3f's scale and translate multiply on the
         * right, so the last call acts first on a point, and output (x, y) maps to ((s·x +
         * in)·0.5/in, (s·y + 1)·0.5). The box x in [-in, in], y in [-1, 1] lands on texture [0,
         * 1]². The factor s = min(1, in/out) shrinks the image when the output is wider, so the
         * whole input stays visible.
         */
        @JvmStatic
        fun applyFit(transform: Matrix3f, inRatio: Float, outRatio: Float): Matrix3f {
            transform.scale(0.5f / inRatio, 0.5f)
            transform.translate(inRatio, 1f)
            // With inRatio 1 and outRatio 2, s = 0.5: output point (2, 1) maps to (1, 0.75), so
            // the texture's width fills the output.
            val scale = Math.min(1f, inRatio / outRatio)
            transform.scale(scale, scale)
            return transform
        }

        /**
         * Appends translate × scale × rotate, so a point is rotated first, then scaled, then
         * translated; the translation therefore is not scaled.
         */
        @JvmStatic
        fun applyTransform(transform: Matrix3f, tx: Float, ty: Float, scale: Float, angle: Float): Matrix3f {
            transform.translate(tx, ty)
            transform.scale(scale, scale)
            if (angle != 0f) {
                // The angle is in radians, converted here to degrees for Matrix3f.rotate; an angle
                // of exactly zero skips the rotation.
                transform.rotate(angle * 180/Math.PI.toFloat())
            }
            return transform
        }

        /**
         * The same steps in the reverse order: the translation acts on the point first, so it is
         * then scaled and rotated along with it.
         */
        @JvmStatic
        fun applyTransformTranslateLast(transform: Matrix3f, tx: Float, ty: Float, scale: Float, angle: Float): Matrix3f {
            transform.scale(scale, scale)
            if (angle != 0f) {
                transform.rotate(angle * 180/Math.PI.toFloat())
            }
            transform.translate(tx, ty)
            return transform
        }

        /**
         * Builds the fit matrix, then, when borders are present, zooms and shifts it so the
         * picture sits inside them, and finally applies the caller's position, scale and angle.
         */
        @JvmStatic
        fun getFitAndBorderTransform(
                inRatio: Float,
                outInternalRatio: Float,
                externalBorders: RectF?,
                tx: Float, ty: Float, scale: Float, angle: Float): Matrix3f {
            val fit = applyFit(Matrix3f(), inRatio, outInternalRatio)
            // Without borders, the result equals getFitTransform with the same arguments.
            if (externalBorders == null) {
                return applyTransform(fit, tx, ty, scale, angle)
            }

            // The zoom from the top and bottom share: 0.1 + 0.1 gives 1 / 0.8 = 1.25.
            val hZoom = 1 / (1f - (externalBorders.top + externalBorders.bottom))
            // The zoom from the side borders, as fractions of height, relative to the inner ratio:
            // with left + right = 0.1 and ratio 1.333, (1.25 × 0.1 + 1.333) / 1.333 ≈ 1.094.
            val vZoom = (hZoom * (externalBorders.left + externalBorders.right) + outInternalRatio) / outInternalRatio
            // The smaller zoom is used, here 1.094, so the picture fits both ways.
            val effectiveZoom = Math.min(hZoom, vZoom)

            // The shift is (right - left, top - bottom), so symmetric borders shift nothing and
            // only uneven borders move the picture off centre.
            val withBorders = applyTransform(fit,
                    -externalBorders.left + externalBorders.right, -externalBorders.bottom + externalBorders.top,
                    effectiveZoom, 0f)

            return applyTransform(withBorders, tx, ty, scale, angle)
        }

        /**
         * Fit plus the caller's transform, with no border handling.
         */
        @JvmStatic
        fun getFitTransform(inRatio: Float, outRatio: Float, tx: Float, ty: Float, scale: Float, angle: Float): Matrix3f {
            return applyTransform(applyFit(Matrix3f(), inRatio, outRatio), tx, ty, scale, angle)
        }

        /**
         * Placement alone, starting from the identity with no fit step.
         */
        @JvmStatic
        fun getTransform(tx: Float, ty: Float, scale: Float, angle: Float): Matrix3f {
            return applyTransform(Matrix3f(), tx, ty, scale, angle)
        }

        /**
         * Like getTransform, but the translation acts on the point before scaling and rotation.
         */
        @JvmStatic
        fun getTransformTranslateLast(tx: Float, ty: Float, scale: Float, angle: Float): Matrix3f {
            return applyTransformTranslateLast(Matrix3f(), tx, ty, scale, angle)
        }

        /**
         * Returns a new matrix and leaves m untouched. m is copied into the upper-left 3x3 of a
         * new Matrix4f, which starts as identity; the inverse of that block matrix has m's inverse
         * in the same corner, which is copied back out.
         */
        @JvmStatic
        fun inverse(m: Matrix3f): Matrix3f {
            val mInverse = Matrix4f()
            for (i in 0..2) {
                for (j in 0..2) {
                    mInverse.set(j, i, m.get(j, i))
                }
            }
            // The boolean result of Matrix4f.inverse() is not checked.
            mInverse.inverse()

            val out = Matrix3f()
            for (i in 0..2) {
                for (j in 0..2) {
                    out.set(j, i, mInverse.get(j, i))
                }
            }
            return out
        }
    }
}
