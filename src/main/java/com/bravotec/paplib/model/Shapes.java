/*
 * Builds greyscale shape filters (linear and radial gradients, circles, rounded rectangles and
 * flat greys) and publishes them as named presets. Each factory method creates one generator
 * filter and sets its arguments through setArg with Constant values. The matching *Gen methods
 * capture those arguments in anonymous Generators that call the factory on each eval. The
 * combinators (spiralify, kaleidoscopify, perturbate, soften, blend, discreteGradientify) nest an
 * existing Filter as the source of a new one, so a chain is built by nesting calls. Static fields
 * initialize in textual order, so presets must stay below every constant it lists, or it would
 * hold nulls.
 */
package com.bravotec.paplib.model;

import android.content.Context;
import android.graphics.Color;

import com.bravotec.paplib.engine.DataProvider;
import com.bravotec.paplib.filter.Blend;
import com.bravotec.paplib.filter.Constant;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.LoadImage;
import com.bravotec.paplib.filter.NamedFilter;
import com.bravotec.paplib.filter.blur.GaussianBlurTwoPass3;
import com.bravotec.paplib.filter.distort.DisplacementMapGL;
import com.bravotec.paplib.filter.generator.LinearGradientGL;
import com.bravotec.paplib.filter.generator.NoiseImage;
import com.bravotec.paplib.filter.generator.RadialGradientGL;
import com.bravotec.paplib.filter.generator.RoundedRectangleGL;
import com.bravotec.paplib.filter.mirror.KaleidoscopeGL;
import com.bravotec.paplib.filter.mirror.RectTilesGL;
import com.bravotec.paplib.filter.polar.Spiral1GL;
import com.bravotec.util.Generator;

/**
 * Utility class for defining types of gradient shapes.
 */
public class Shapes {

    public static final float PERTURBATE_ROUGH = 27;

    public static boolean useGLFilters;

    /**
     * Makes a white-to-black linear gradient; the presets pass 2 posterize levels for the
     * hard-edged halves and 256 for the smooth gradients.
     */
    public static Filter gradient(float angle, int posterize) {
        final Filter f;
        // The angle arrives in degrees and is converted to radians, e.g. 90 becomes about 1.5708.
        f = LinearGradientGL.create(Color.WHITE, Color.BLACK, (float) (angle * Math.PI / 180));

        // Aspect ratio and scale are fixed at 1 so the gradient geometry depends only on the
        // angle.
        f.setArg("aspect_ratio", new Constant(1.0f));
        f.setArg("scale", new Constant(1.0f));

        f.setArg("posterize_cout", new Constant(posterize));

        return f;
    }

    /**
     * Each eval builds a new filter, so presets made from this generator never share one filter
     * instance.
     */
    public static Generator<Filter> gradientGen(final float angle, final int posterize) {
        return new Generator<Filter>() {
            @Override
            public Filter eval() {
                return gradient(angle, posterize);
            }
        };
    }

    /**
     * greyLevel is expected in 0..1 and scaled to a byte, e.g. 0.25 gives round(63.75) = 64 and
     * rgb(64, 64, 64).
     */
    public static Filter flat(float greyLevel) {
        int color = Math.round(255 * greyLevel);
        color = Color.rgb(color, color, color);
        // Start and end colours are equal, so the gradient is uniform and its angle of 0 has no
        // visible effect.
        return LinearGradientGL.create(color, color, 0);
    }

    public static Generator<Filter> flatGen(float greyLevel) {
        return new Generator<Filter>() {
            @Override
            public Filter eval() {
                return flat(greyLevel);
            }
        };
    }

    public static Filter radialGradient(int posterize, float scale, boolean smallCenter) {
        // radial
        Filter f;
        // smallCenter picks the colour order: true puts white at the centre and black outside,
        // false swaps them. The radius-like argument is 0.7 / scale, so scale 0.70 gives 1.0 and
        // scale 1.1 gives about 0.636.
        f = RadialGradientGL.create(smallCenter ?Color.WHITE:Color.BLACK,
                smallCenter ?Color.BLACK:Color.WHITE, 0, 0, (float) 0.7/scale, 0);

        f.setArg("posterize_cout", new Constant(posterize));
        return f;
    }

    public static Generator<Filter> radialGradientGen(final int posterize,
                final float scale, final boolean smallCenter) {
        return new Generator<Filter>() {
            @Override
            public Filter eval() {
                return Shapes.radialGradient(posterize, scale, smallCenter);
            }
        };
    }

    /**
     * The argument after the centre is 1 / scale, e.g. 0.5 gives 2 and 0.8 gives 1.25; smallCenter
     * swaps the colours as in radialGradient.
     */
    public static Filter square(float scale, boolean smallCenter) {
        Filter f;
        f = RoundedRectangleGL.create(smallCenter? Color.WHITE:Color.BLACK,
                smallCenter?Color.BLACK:Color.WHITE,
                0, 1 / scale, 100, 0);

        return f;
    }

    public static Generator<Filter> squareGen(final float scale,
                                                   final boolean smallCenter) {
        return new Generator<Filter>() {
            @Override
            public Filter eval() {
                return Shapes.square(scale, smallCenter);
            }
        };
    }

    /**
     * Uses white inside and black outside as the default colours.
     */
    public static Filter circle(float radius, float scale, boolean smallCenter) {
        return circle(radius, scale, smallCenter, Color.WHITE, Color.BLACK);
    }

    public static Filter circle(float radius, float scale, boolean smallCenter, int inside, int outside) {
        // radial
        Filter f;
        // scale is passed straight through, and the last argument is radius / scale * 100, e.g.
        // radius 0.5 and scale 1 give 50, radius 0.70 and scale 0.80 give 87.5. A zero scale does
        // not throw, because this is float division, but yields infinity or NaN.
        f = RadialGradientGL.create(smallCenter? inside :outside,
                smallCenter? outside :inside,
                0, 0, scale, radius/scale*100);

        return f;
    }

    public static Generator<Filter> circleGen(final float radius,
                                                   final float scale, final boolean smallCenter) {
        return new Generator<Filter>() {
            @Override
            public Filter eval() {
                return Shapes.circle(radius, scale, smallCenter);
            }
        };
    }

    /**
     * Two-level gradients cut the canvas into two tones. Angles run 0, 180, 90 and -90 for the
     * sides, and 315 (-45+360), 225, 135 and 45 for the diagonals.
     */
    public static final NamedFilter HALF_LEFT = new NamedFilter(
            "Left Rectangle",
            gradientGen(0, 2));
    public static final NamedFilter HALF_RIGHT = new NamedFilter(
            "Right Rectangle",
            gradientGen(180, 2));
    public static final NamedFilter HALF_TOP = new NamedFilter(
            "Top Rectangle",
            gradientGen(90, 2));
    public static final NamedFilter HALF_BOTTOM = new NamedFilter(
            "Bottom Rectangle",
            gradientGen(-90, 2));
    public static final NamedFilter HALF_TOP_LEFT = new NamedFilter(
            "Top left triangle",
            gradientGen(-45+360, 2));
    public static final NamedFilter HALF_TOP_RIGHT = new NamedFilter(
            "Top right triangle",
            gradientGen(180+45, 2));
    public static final NamedFilter HALF_BOTTOM_RIGHT = new NamedFilter(
            "Bottom right triangle",
            gradientGen(180-45, 2));
    public static final NamedFilter HALF_BOTTOM_LEFT = new NamedFilter(
            "Bottom left triangle",
            gradientGen(45, 2));

    /**
     * Circle presets differ only by radius and scale and by whether the white colour sits inside
     * (true) or outside (false).
     */
    public static final NamedFilter SMALL_CIRCLE_GRADIENT = new NamedFilter(
            "Small circle gradient",
            circleGen(0.5f, 1, true));
    public static final NamedFilter BIG_CIRCLE_GRADIENT = new NamedFilter(
            "Big circle gradient",
            circleGen(0.70f, 0.80f, true));
    public static final NamedFilter SMALL_CIRCLE_GRADIENT_EXT = new NamedFilter(
            "Small circle gradient (ext)",
            circleGen(0.5f, 1, false));
    public static final NamedFilter BIG_CIRCLE_GRADIENT_EXT = new NamedFilter(
            "Big circle gradient (ext)",
            circleGen(0.70f, 0.80f, false));

    /**
     * The spiral starts from a two-tone gradient at -90 degrees and wraps it into 2 arms with
     * distance 9, starting at -90 degrees.
     */
    public static final NamedFilter SPIRAL=new NamedFilter("Spiral", new Generator<Filter>() {

        @Override
        public Filter eval() {
            return spiralify(gradient(-90, 2), 2, 9, -90);
        }
    }, true);

    /**
     * The centre is fixed at 0, 0 and the fourth argument at 0.01; only arms, distance and initial
     * angle vary per call.
     */
    public static Filter spiralify(Filter f, int arms, float distance, float initialAngle) {
        return Spiral1GL.create(f, 0, 0, (float) 0.01, initialAngle, distance, arms, false);
    }

    /**
     * Square presets use scale 0.5 or 0.8, i.e. 2 or 1.25 after the inversion in square.
     */
    public static final NamedFilter SMALL_SQUARE = new NamedFilter(
            "Small square", squareGen(0.5f, true));
    public static final NamedFilter BIG_SQUARE = new NamedFilter(
            "Big square", squareGen(0.8f, true));
    public static final NamedFilter SMALL_SQUARE_CONTOUR = new NamedFilter(
            "Small square (ext)", squareGen(0.5f, false));
    public static final NamedFilter BIG_SQUARE_CONTOUR = new NamedFilter(
            "Big square (ext)", squareGen(0.8f, false));

    public static final NamedFilter SMALL_CENTER = new NamedFilter(
            "Small circle", radialGradientGen(2, 0.70f, true));
    public static final NamedFilter BIG_CENTER = new NamedFilter(
            "Big circle", radialGradientGen(2, 1.1f, true));
    public static final NamedFilter SMALL_PERIPH = new NamedFilter(
            "Small circle (ext)", radialGradientGen(2, 0.70f, false));
    public static final NamedFilter BIG_PERIPH = new NamedFilter(
            "Big circle (ext)", radialGradientGen(2, 1.1f, false));

    /**
     * With 256 posterize levels the same angles as the half presets give smooth gradients instead
     * of two tones.
     */
    public static final NamedFilter SMOOTH_LEFT = new NamedFilter(
            "Left heavy gradient",
            gradientGen(0, 256), true);
    public static final NamedFilter SMOOTH_RIGHT = new NamedFilter(
            "Right heavy gradient",
            gradientGen(180, 256), true);
    public static final NamedFilter SMOOTH_TOP = new NamedFilter(
            "Top heavy gradient",
            gradientGen(90, 256), true);
    public static final NamedFilter SMOOTH_BOTTOM = new NamedFilter(
            "Bottom heavy gradient",
            gradientGen(-90, 256), true);
    public static final NamedFilter SMOOTH_TOP_LEFT = new NamedFilter(
            "Top left heavy gradient",
            gradientGen(360 - 45, 256), true);
    public static final NamedFilter SMOOTH_TOP_RIGHT = new NamedFilter(
            "Top right heavy gradient",
            gradientGen(180 + 45, 256), true);
    public static final NamedFilter SMOOTH_BOTTOM_RIGHT = new NamedFilter(
            "Bottom right heavy gradient",
            gradientGen(180 - 45, 256), true);
    public static final NamedFilter SMOOTH_BOTTOM_LEFT = new NamedFilter(
            "Bottom left heavy gradient",
            gradientGen(45, 256), true);
    public static final NamedFilter CENTER_SMOOTH = new NamedFilter(
            "Center", radialGradientGen(256, 0.80f, true), true);
    public static final NamedFilter PERIPH_SMOOTH = new NamedFilter(
            "Periphery", radialGradientGen(256, 0.80f, false), true);

    /**
     * Flat greys resolve to 64, 128 (round of 127.5) and 191 (round of 191.25) per channel.
     */
    public static final NamedFilter FLAT_QUARTER = new NamedFilter(
            "25%", flatGen(0.25f), true);
    public static final NamedFilter FLAT_HALF = new NamedFilter(
            "50%", flatGen(0.5f), false);
    public static final NamedFilter FLAT_THREE_QUARTERS = new NamedFilter(
            "75%", flatGen(0.75f), false);

    /**
     * Lists the presets in display order; it is a mutable static array, so writes to it are seen
     * by every reader.
     */
    public static NamedFilter[] presets = new NamedFilter[] {
            SMALL_CIRCLE_GRADIENT,
            BIG_CIRCLE_GRADIENT,
            SMALL_CIRCLE_GRADIENT_EXT,
            BIG_CIRCLE_GRADIENT_EXT,
            FLAT_QUARTER,
            FLAT_HALF,
            FLAT_THREE_QUARTERS,
            SMALL_CENTER,
            BIG_CENTER,
            SMALL_PERIPH,
            BIG_PERIPH,
            HALF_LEFT,
            HALF_RIGHT,
            HALF_TOP,
            HALF_BOTTOM,
            HALF_TOP_LEFT,
            HALF_TOP_RIGHT,
            HALF_BOTTOM_RIGHT,
            HALF_BOTTOM_LEFT,
            SPIRAL,
            SMOOTH_LEFT,
            SMOOTH_RIGHT,
            SMOOTH_TOP,
            SMOOTH_BOTTOM,
            SMOOTH_TOP_LEFT,
            SMOOTH_TOP_RIGHT,
            SMOOTH_BOTTOM_RIGHT,
            SMOOTH_BOTTOM_LEFT,
            CENTER_SMOOTH,
            PERIPH_SMOOTH,
            SMALL_SQUARE,
            BIG_SQUARE,
            SMALL_SQUARE_CONTOUR,
            BIG_SQUARE_CONTOUR,
    };

    public static Filter discreteGradientify(Filter f, float frequency) {
        // Tiles the source through RectTilesGL, where only frequency varies per call and the other
        // parameters are fixed.
        return RectTilesGL.create(f,0,0, 10,frequency,0,0,0,0);
    }

    /**
     * The scale 0.5*3.2 equals 1.6, the same as calling the four-argument overload with scale 1.
     */
    public static Filter kaleidoscopify(Filter f, int multiplicity, float angle) {
        return KaleidoscopeGL.create(f, 0, 0.65f, 0, 0, multiplicity, angle, (float) (0.5*3.2));
    }

    public static Filter kaleidoscopify(Filter f, int multiplicity, float angle, float scale) {
        // scale is multiplied by 1.6 so that scale 1 matches the three-argument overload.
        return KaleidoscopeGL.create(f, 0, 0.65f, 0, 0, multiplicity, angle, scale * 1.6f);
    }

    /**
     * Displaces f by a freshly built 20 by 20 noise image, so each call gets its own noise filter.
     */
    public static Filter perturbate(Filter f, float intensity) {
        final Filter f1;
        Filter f1noise=new NoiseImage();
        f1noise.setArg("width", new Constant(20));
        f1noise.setArg("height", new Constant(20));
        f1 = f1noise;

        final Filter f3;
        f3 = new DisplacementMapGL();
        // source2 carries the noise used as the displacement map, while source carries the image
        // being displaced; swapping them would displace the noise instead.
        f3.setArg("source2", f1);
        f3.setArg("source", f);
        f3.setArg("model_x", new Constant(0.0f));
        f3.setArg("model_y", new Constant(0.0f));
        f3.setArg("model_scale", new Constant(1.0f));
        f3.setArg("intensity", new Constant(intensity));
        // intensity is the only tunable argument; origin, scale and 3 iterations are fixed.
        f3.setArg("iterations", new Constant(3));

        return f3;
    }

    /**
     * Each eval builds a new gradient and a new noise image, so every perturbed gradient is
     * independent of the others.
     */
    public static Generator<Filter> perturbateGradientGen(final float angle, final int posterize, final float intensity) {
        return new Generator<Filter>() {
            @Override
            public Filter eval() {
                return perturbate(gradient(angle, posterize), intensity);
            }
        };
    }

    public static Filter soften(Filter f, float sz) {
        return GaussianBlurTwoPass3.create(f, sz);
    }

    /**
     * f1 becomes source and f2 becomes source2; blendType is passed as a string Constant, and for
     * blend types whose result depends on operand order, swapping f1 and f2 changes the output.
     */
    public static Filter blend(Filter f1, Filter f2, String blendType) {
        final Filter f;
        f = new Blend();
        f.setArg("source", f1);
        f.setArg("source2", f2);

        f.setArg("blend_type", new Constant(blendType));

        return f;
    }

    /**
     * Registers the asset path "aoe/" + baseName with the data provider and passes the returned
     * key as the image uri. Unlike the other presets, the NamedFilter wraps one LoadImage instance
     * rather than a Generator, so every user of the result shares that filter, and each call
     * registers the asset again.
     */
    public static NamedFilter loadedFromAssets(Context context,
                                               DataProvider dataProvider,
                                               String baseName, String title, boolean isSmooth) {
        final Filter f;
        f=new LoadImage();
        String key=dataProvider.putData(
                new DataProvider.Asset("aoe/"+baseName));
        f.setArg("uri", new Constant(key));
        return new NamedFilter(title, f, isSmooth);
    }

}
