/*
 * Builds GLSL fragment programs that displace or colour-adjust an image inside a chosen shape, and
 * supplies their uniforms. The "mode" argument selects a Mode from the shared modes table, and
 * that Mode provides the program source and uid. completeProgram turns slider-style arguments into
 * the uniforms the template declares. The companion's template has slots for a shape's isInside
 * body and for one of two shape() functions, shapeTransformed or shapeColorAdjusted. Its main()
 * samples shape() once, or four times when antialiasing. Factory methods preset the arguments for
 * each style.
 */
package com.bravotec.paplib.filter.shapes

import android.graphics.Color

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.paplib.filter.shapes.modes.Border
import com.bravotec.paplib.filter.shapes.modes.Circle
import com.bravotec.paplib.filter.shapes.modes.CircleBorder
import com.bravotec.paplib.filter.shapes.modes.CircleInsideBorder
import com.bravotec.paplib.filter.shapes.modes.ConcentricCircles
import com.bravotec.paplib.filter.shapes.modes.ConcentricSquares
import com.bravotec.paplib.filter.shapes.modes.EqTriangle
import com.bravotec.paplib.filter.shapes.modes.EqTriangleBorder
import com.bravotec.paplib.filter.shapes.modes.EqTriangleInsideBorder
import com.bravotec.paplib.filter.shapes.modes.EqTriangleSubDivided
import com.bravotec.paplib.filter.shapes.modes.FalloffCircle
import com.bravotec.paplib.filter.shapes.modes.Flower
import com.bravotec.paplib.filter.shapes.modes.Gear
import com.bravotec.paplib.filter.shapes.modes.GradientCheckerboard
import com.bravotec.paplib.filter.shapes.modes.LineGradient
import com.bravotec.paplib.filter.shapes.modes.Lotus
import com.bravotec.paplib.filter.shapes.modes.Polygon
import com.bravotec.paplib.filter.shapes.modes.PolygonBorder
import com.bravotec.paplib.filter.shapes.modes.QuadraticLineGradient
import com.bravotec.paplib.filter.shapes.modes.Sierpinski
import com.bravotec.paplib.filter.shapes.modes.SmoothStar
import com.bravotec.paplib.filter.shapes.modes.Split
import com.bravotec.paplib.filter.shapes.modes.SquareGrid
import com.bravotec.paplib.filter.shapes.modes.Star
import com.bravotec.paplib.filter.shapes.modes.Stripes1
import com.bravotec.paplib.filter.shapes.modes.TriCircle
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import com.bravotec.util.TypedFunction3

import java.util.HashMap

/**
 * With no matching mode, this filter yields an empty program string and the shared companion uid.
 */
class ShapesGL : ImageGeomTransformGL() {

    override fun getName() = "displacement_shapes_gl"

    override fun doInverseModelTransform() = true

    override fun isIntensityBlendable() = true

    override fun getProgramString(args: HashMap<String, Value>, evalContext: EvalContext, passHandler: ImageTransformGL.MultiPassHandler): String {

        // An absent "mode" falls back to the STRIPES1 key, so a filter built without a mode
        // resolves to the Stripes1 entry.
        val modeName = Filter.getString("mode", args, Shapes.STRIPES1.toString())

        // The lookup is an exact string match, so an unregistered name, including one with
        // different letter case, gives null and leads to "".
        val mode = modes[modeName]
        if (mode!=null) {
            val fragString = mode.getProgramString(args, evalContext)
            // A Mode returning null source falls through to the same empty string as an unknown
            // mode.
            if (fragString!=null) {
                return fragString
            }
        }

        return ""
    }

    @Throws(EvalException::class)
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // The default matches getProgramString's, so for a given args map the uid and the source
        // come from the same Mode.
        val modeName = Filter.getString("mode", args, Shapes.STRIPES1.toString())

        val mode = modes[modeName]
        if (mode!=null) {
            return mode.getUid(args)
        }

        // All unknown modes share this one uid, which is generated when the companion is
        // initialised.
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // These defaults apply only when args lacks the key; the factories usually preset these
        // arguments.
        val dampening = Filter.getFloat("dampening", args, 0f)
        val count = Filter.getFloat("count", args, 4f)
        val intensity = Filter.getFloat("intensity", args, getDefaultIntensity())
        val regularity = Filter.getFloat("regularity", args, 100f);

        var brightnessIn = Filter.getInt("brightness", args, 0).toFloat()
        var brightnessOut = Filter.getInt("brightness2", args, 0).toFloat()
        var contrastIn = Filter.getInt("contrast", args, 0).toFloat()
        var contrastOut = Filter.getInt("contrast2", args, 0).toFloat()
        var saturationIn = Filter.getInt("saturation", args, 0).toFloat()
        var saturationOut = Filter.getInt("saturation2", args, 0).toFloat()
        var hueIn = Filter.getInt("hue", args, 0).toFloat()
        var hueOut = Filter.getInt("hue2", args, 0).toFloat()

        // Map the slider values to the factors expected by the shader
        brightnessIn = brightnessIn/100.0f
        // Brightness becomes a fraction: slider 50 gives 0.5. adjustColor then computes (c + 0.25)
        // * 1.5, so mid-grey 0.5 becomes 1.125, and nothing clamps it here.
        brightnessOut = brightnessOut/100.0f
        // Negative saturation scales linearly down to 0 at -100 (-50 gives 0.5). Positive values
        // grow quadratically: 30 gives 1 + 900/1000 = 1.9, and 100 gives 11. Zero gives exactly 1,
        // which the shader skips.
        saturationIn = if (saturationIn<0.0f) (saturationIn + 100.0f)/100.0f else 1 + saturationIn*saturationIn/1000
        saturationOut = if (saturationOut<0.0f) (saturationOut + 100.0f)/100.0f else 1 + saturationOut*saturationOut/1000
        // Contrast uses the same mapping below zero (-20 gives 0.8) and a steeper linear one above
        // it: 20 gives 3, and 100 gives 11. In the shader, contrast 3 moves a channel of 0.7 to
        // (0.7-0.5)*3+0.5 = 1.1.
        contrastIn = if (contrastIn<0.0f) (contrastIn + 100.0f)/100.0f else 1 + contrastIn/10
        contrastOut = if (contrastOut<0.0f) (contrastOut + 100.0f)/100.0f else 1 + contrastOut/10

        // Each name must match a uniform declared in the program template.
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, dampening)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        // Regularity is inverted: the default 100 gives u_Variability 0, and 70 gives 30.
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, 100.0f - regularity)
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, count)
        program.add("u_BrightnessIn", GLFrameBufferWorker.FLOAT1, brightnessIn)
        program.add("u_BrightnessOut", GLFrameBufferWorker.FLOAT1, brightnessOut)
        program.add("u_ContrastIn", GLFrameBufferWorker.FLOAT1, contrastIn)
        program.add("u_ContrastOut", GLFrameBufferWorker.FLOAT1, contrastOut)
        program.add("u_SaturationIn", GLFrameBufferWorker.FLOAT1, saturationIn)
        program.add("u_SaturationOut", GLFrameBufferWorker.FLOAT1, saturationOut)
        // Hue values are passed unmapped and added straight to the first HSL component in
        // adjustColor; 0 skips the HSL round trip.
        program.add("u_HueIn", GLFrameBufferWorker.FLOAT1, hueIn)
        program.add("u_HueOut", GLFrameBufferWorker.FLOAT1, hueOut)
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, Filter.getFloat("random_seed", args, 0f))
        program.add("u_Hardness", GLFrameBufferWorker.FLOAT1, Filter.getFloat("hardness", args, 0f))
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, Filter.getFloat("thickness", args, 0f))
        program.add("u_Separation", GLFrameBufferWorker.FLOAT1, Filter.getFloat("separation", args, 0f))
        // color1 defaults to all-zero ARGB. adjustColor mixes toward the tint by its fourth
        // component, so a tint that is zero there leaves the inside colour unchanged.
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(Filter.getInt("color1", args, Color.argb(0,0,0,0))))
    }

    override fun copy(): Filter = ShapesGL().also { copyChildren(it) }

    companion object {

        /**
         * The view transform is placed at (tx, ty) with no rotation or scaling. The model
         * transform stays at the origin and only scales by modelScale. Intensity starts at 0 and
         * regularity at 100.
         */
        @JvmStatic
        fun createDisplacement(source: Filter?, mode: String, modelScale: Float, tx: Float, ty: Float): Filter
                = ShapesGL().apply {
            setArg("source", source)
            setArg("view_x", tx);
            setArg("view_y", ty);
            setArg("view_angle", 0f);
            setArg("view_scale", 1.0f);
            setArg("model_x", 0f);
            setArg("model_y", 0f);
            setArg("model_angle", 0f);
            setArg("model_scale", modelScale);
            setArg("mode", mode);
            setArg("style", DISPLACEMENT);
            setArg("intensity", Constant(0f))
            setArg("dampening", Constant(0f))
            setArg("regularity", Constant(100f))
            setArg("random_seed", Constant(0f))
            setArg("thickness", Constant(10f))
            setArg("separation", Constant(30f))
            setArg("count", Constant(4f))
        }

        /**
         * Here tx and ty move the model transform instead of the view, and no view_* or dampening
         * arguments are set. All eight colour sliders start at 0, which maps to no change. color1
         * is all-zero, hardness is 50 and count is 6 instead of 4.
         */
        @JvmStatic
        fun createColorAdjust(source: Filter?, mode: String, modelScale: Float, tx: Float, ty: Float): Filter
                = ShapesGL().apply {
            setArg("source", source)
            setArg("model_x", tx);
            setArg("model_y", ty);
            setArg("model_angle", 0f);
            setArg("model_scale", modelScale);
            setArg("mode", mode);
            setArg("color1", Color.argb(0,0,0,0))
            setArg("style", COLOR_ADJUST);
            setArg("intensity", Constant(0f))
            setArg("regularity", Constant(100f))
            setArg("random_seed", Constant(0f))
            setArg("thickness", Constant(10f))
            setArg("separation", Constant(30f))
            setArg("count", Constant(6f))
            setArg("brightness", Constant(0f))
            setArg("contrast", Constant(0f))
            setArg("saturation", Constant(0f))
            setArg("hue", Constant(0f))
            setArg("brightness2", Constant(0f))
            setArg("contrast2", Constant(0f))
            setArg("saturation2", Constant(0f))
            setArg("hue2", Constant(0f))
            setArg("hardness", Constant(50f))
        }

        /**
         * Each single-channel factory reuses createColorAdjust and overwrites one inside/outside
         * pair. The values are in slider units that completeProgram maps later, so brightnessIn 50
         * becomes 0.5.
         */
        @JvmStatic
        fun createBrightnessAdjust(source: Filter?, mode: String, modelScale: Float, tx: Float, ty: Float, brightnessIn: Float, brightnessOut: Float): Filter
                = createColorAdjust(source, mode, modelScale, tx, ty).apply {
            setArg("brightness", brightnessIn)
            setArg("brightness2", brightnessOut)
        }

        @JvmStatic
        fun createContrastAdjust(source: Filter?, mode: String, modelScale: Float, tx: Float, ty: Float, contrastIn: Float, contrastOut: Float): Filter
                = createColorAdjust(source, mode, modelScale, tx, ty).apply {
            setArg("contrast", contrastIn)
            setArg("contrast2", contrastOut)
        }

        @JvmStatic
        fun createSaturationAdjust(source: Filter?, mode: String, modelScale: Float, tx: Float, ty: Float, saturationIn: Float, saturationOut: Float): Filter
                = createColorAdjust(source, mode, modelScale, tx, ty).apply {
            setArg("saturation", saturationIn)
            setArg("saturation2", saturationOut)
        }

        @JvmStatic
        fun createHueAdjust(source: Filter?, mode: String, modelScale: Float, tx: Float, ty: Float, hueIn: Float, hueOut: Float): Filter
                = createColorAdjust(source, mode, modelScale, tx, ty).apply {
            setArg("hue", hueIn)
            setArg("hue2", hueOut)
        }

        /**
         * Fallback uid shared by every instance whose mode is missing from modes.
         */
        internal var uid = GLUtilities.generateUid()

        /**
         * The registry is keyed by each Shapes value's toString, and the "mode" argument must
         * equal one of these keys. It is a mutable companion var, so the map and its Mode
         * instances are shared by every ShapesGL. Replacing an entry affects all filters.
         */
        var modes = HashMap<String, Mode>().apply {
            put(Shapes.STRIPES1.toString(), Stripes1())
            put(Shapes.CONCENTRIC_CIRCLES.toString(), ConcentricCircles())
            put(Shapes.CONCENTRIC_SQUARES.toString(), ConcentricSquares())

            put(Shapes.POLYGON.toString(), Polygon())
            put(Shapes.POLYGON_BORDER.toString(), PolygonBorder())
            put(Shapes.STAR.toString(), Star())
            put(Shapes.SMOOTH_STAR.toString(), SmoothStar())
            put(Shapes.FLOWER.toString(), Flower())
            put(Shapes.LOTUS.toString(), Lotus())
            put(Shapes.GEAR.toString(), Gear())
            put(Shapes.EQ_TRIANGLE.toString(), EqTriangle())
            put(Shapes.EQ_TRIANGLE_BORDER.toString(), EqTriangleBorder())
            put(Shapes.EQ_TRIANGLE_INSIDE_BORDER.toString(), EqTriangleInsideBorder())
            put(Shapes.EQ_TRIANGLE_SUBDIVIDED.toString(), EqTriangleSubDivided())
            put(Shapes.CIRCLE.toString(), Circle())
            put(Shapes.CIRCLE_BORDER.toString(), CircleBorder())
            put(Shapes.CIRCLE_INSIDE_BORDER.toString(), CircleInsideBorder())
            put(Shapes.TRI_CIRCLE.toString(), TriCircle())
            put(Shapes.SIERPINSKI.toString(), Sierpinski())
            put(Shapes.FALLOFF_CIRCLE.toString(), FalloffCircle())

            // The SPLIT keys map to classes with other names, so check this table to see which
            // Mode a key runs.
            put(Shapes.SPLIT1.toString(), Split())
            put(Shapes.SPLIT2.toString(), GradientCheckerboard())
            put(Shapes.SPLIT3.toString(), QuadraticLineGradient())
            put(Shapes.SPLIT4.toString(), LineGradient())
            put(Shapes.BORDER.toString(), Border())

            put(Shapes.SQUARE_GRID.toString(), SquareGrid())
        }

        val DISPLACEMENT = "DISPLACEMENT"
        val COLOR_ADJUST = "COLOR_ADJUST"

        /**
         * Displacement shape(): outside the shape (inside.w 0) with no dampening, it samples at
         * pos and skips the view transform. Fully inside, it samples at the view-transformed
         * position and skips the mix. Otherwise it interpolates by inside.w * dampening. Dampening
         * depends on length(pos). At length 0.4, u_Dampening -50 gives 1 - 0.5*0.4 = 0.8, and +50
         * gives 1 - 0.5*0.6 = 0.7. Negative values weaken the effect away from the origin,
         * positive values weaken it near the origin, and from length 1 onward positive dampening
         * has no effect.
         */
        var shapeTransformed = """
vec4 shape(vec2 pos, vec2 outPos) {
    float dampening = 1.0;
    if (u_Dampening<0.0) dampening = 1.0 + u_Dampening*0.01 * min(1.0, length(pos));
    else if (u_Dampening>0.0) dampening = 1.0 - u_Dampening*0.01 * (1.0-min(1.0, length(pos)));

    vec2 shapePos = (u_ModelTransform * vec3(pos, 1.0)).xy;
    vec4 inside = isInside(shapePos);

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
            """

        /**
         * Colour-adjust shape(): samples the source once at pos. It builds an inside colour from
         * the In uniforms plus the u_Color1 tint, and an outside colour from the Out uniforms with
         * no tint. It mixes them by inside.w, so an edge weight of 0.5 averages the two. Each
         * adjustColor step is skipped at its neutral value. Only the hue step clamps first, so
         * other steps can push channels outside 0..1. Saturation scales each channel's distance
         * from a weighted grey: 0 gives grey, and 2 doubles the distance.
         */
        var shapeColorAdjusted = """
#include hsl

vec4 adjustColor(vec4 color, float brightness, float contrast, float saturation, float hueShift, vec4 tint) {
    if (brightness!=0.0) {
        color.rgb = (color.rgb + brightness*0.5) * (1.0+brightness);
    }
	if (contrast!=1.0) {
	    color.rgb = (color.rgb - 0.5)*contrast + 0.5;
	}
    if (saturation!=1.0) {
        float grey = 0.2126*color.r + 0.7152*color.g + 0.0722*color.b;
        color.rgb = grey + (color.rgb-grey) * saturation;
    }
    if (hueShift!=0.0) {
        vec4 hsl = RGBtoHSL(clamp(color, 0.0, 1.0));
        hsl.r += hueShift;
        color = HSLtoRGB(hsl);
    }
    return vec4(mix(color.rgb, tint.rgb, tint.a), color.a);
}

vec4 shape(vec2 pos, vec2 outPos) {
    vec2 shapePos = (u_ModelTransform * vec3(pos, 1.0)).xy;
    vec4 inside = isInside(shapePos);
    vec4 color = texture2D(u_Tex0, proj0(pos));
    vec4 colorIn = adjustColor(color, u_BrightnessIn, u_ContrastIn, u_SaturationIn, u_HueIn, u_Color1);
    vec4 colorOut = adjustColor(color, u_BrightnessOut, u_ContrastOut, u_SaturationOut, u_HueOut, vec4(0.0, 0.0, 0.0, 0.0));
    return mix(colorOut, colorIn, inside.w);
}
            """

        /**
         * headerCode follows the uniform declarations. insideCode becomes the body of
         * isInside(vec2) and must return a vec4 whose w is the inside weight. shapeStyleFn must
         * define shape(vec2, vec2) for main() to call. With u_Antialias at 4, main() averages four
         * samples offset a third of a pixel diagonally, each weighted 0.25; otherwise it takes
         * one. The result then passes through blend().
         */
        var program: TypedFunction3<String, String, String, String> = object : TypedFunction3<String, String, String, String> {
            override fun eval(insideCode: String, headerCode: String, shapeStyleFn: String): String =
            """
precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include random

uniform float u_Dampening;
uniform float u_Count;
uniform float u_Variability;
uniform float u_Seed;
uniform float u_Thickness;
uniform float u_Separation;

uniform float u_BrightnessIn;
uniform float u_ContrastIn;
uniform float u_SaturationIn;
uniform float u_HueIn;
uniform float u_BrightnessOut;
uniform float u_ContrastOut;
uniform float u_SaturationOut;
uniform float u_HueOut;

uniform float u_Hardness;
uniform vec4 u_Color1;

$headerCode

vec4 isInside(vec2 u) {
    $insideCode
}

$shapeStyleFn

void main() {
    vec4 outc;

    if (u_Antialias==4) {
        vec2 outPos00 = (v_OutCoordinate * u_Tex0Dim + vec2(-0.333, -0.333)) / u_Tex0Dim;
        vec2 outPos10 = (v_OutCoordinate * u_Tex0Dim + vec2(0.333, -0.333)) / u_Tex0Dim;
        vec2 outPos01 = (v_OutCoordinate * u_Tex0Dim + vec2(-0.333, 0.333)) / u_Tex0Dim;
        vec2 outPos11 = (v_OutCoordinate * u_Tex0Dim + vec2(0.333, 0.333)) / u_Tex0Dim;

        outc = (shape(outPos00, outPos00) +
            shape(outPos10, outPos10) +
            shape(outPos01, outPos01) +
            shape(outPos11, outPos11) ) * 0.25;
    }
    else {
        outc = shape(v_OutCoordinate, v_OutCoordinate);
    }

    gl_FragColor = blend(outc, v_OutCoordinate);

}"""
        }

        val TAG: String = ShapesGL::class.java.toString()
    }

}
