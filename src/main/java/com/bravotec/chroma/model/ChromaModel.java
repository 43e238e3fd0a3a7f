/*
 * Sets up the image-effect pipeline for the chroma application. It holds a set of public Filter
 * slots, and each slot has an init method that wires it and a reset method that rewrites its
 * arguments to fixed defaults. The constructor feeds sourceFilter into preFilter and preFilter
 * into resultFilter, builds the two generator images, and registers a dimensions property
 * computer. All other effects are wired only when their own init method runs, and most of them
 * read preFilter as their "source". Each reset first strips the blend, mask and invert arguments
 * and then assigns new Constant objects, and many resets end with fireFilterChanged.
 */
package com.bravotec.chroma.model;

import com.bravotec.paplib.filter.ConcentricTransformImage;
import com.bravotec.paplib.filter.Constant;
import com.bravotec.paplib.filter.CutoutMirrorImage;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.FilterRef;
import com.bravotec.paplib.filter.MeltImage;
import com.bravotec.paplib.filter.MirrorImage;
import com.bravotec.paplib.filter.SineImage;
import com.bravotec.paplib.filter.generator.NoiseImage;
import com.bravotec.paplib.filter.generator.RandomTriangleImage;
import com.bravotec.paplib.filter.generator.SpirographImage;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.model.properties.DimensionsComputer;

/**
 * Extends Model, which supplies preFilter, sourceFilter, resultFilter, settings, fireFilterChanged
 * and addPropertyComputer. The filter slots below are public, so other classes may assign them
 * directly.
 */
public class ChromaModel extends Model {
    /**
     * Gradient generators. No slot in this group is assigned in this class, so each one must hold
     * a filter before its init or reset method runs, because those methods dereference it without
     * a null check.
     */
    public Filter horizontalGradient;
    public Filter verticalGradient;
    public Filter fourCornerGradient;
    public Filter radialGradient;
    public Filter roundedRectangleGradient;

    /**
     * Pattern generators. Only spirographImage and randomTriangleImage are constructed here, by
     * initSpirograph and initRandomTriangles; the others must be assigned before their reset runs.
     */
    public Filter checkerboardImage;
    public Filter linesImage;
    public Filter randomTriangleImage;
    public Filter spirographImage;
    public Filter voronoiNoiseImage;

    /**
     * Stripe and shuffle effects. The resets give stripesFilter, circularStripesFilter,
     * squareStripesFilter and squareShuffleFilter preFilter as "source"; no slot in this group is
     * constructed in this class.
     */
    public Filter horizontalLinesImage;
    public Filter verticalLinesImage;
    public Filter stripesFilter;
    public Filter circularStripesFilter;
    public Filter squareStripesFilter;
    public Filter squareShuffleFilter;

    public Filter rotationalSymmetryFilter;

    /**
     * Distortion, mirror, tiling and kaleidoscope effects. Of these, horizontalMirrorFilter,
     * verticalMirrorFilter, doubleMirrorFilter, doubleMirrorFirstFilter, cutoutMirrorFilter,
     * concentricTransformFilter and meltFilter are built by their init methods; the rest must be
     * assigned before their init or reset runs.
     */
    public Filter punchFilter;
    public Filter globeFilter;
    public Filter rippleFilter;
    public Filter linearRippleFilter;
    public Filter whirlFilter;
    public Filter angleDependentScalingFilter;
    public Filter slimFilter;
    public Filter spiralFilter;
    public Filter mirroredPolarFilter;
    public Filter horizontalMirrorFilter;
    public Filter verticalMirrorFilter;
    public Filter flexibleMirrorFilter;
    public Filter doubleMirrorFilter;
    public Filter doubleMirrorFirstFilter;
    public Filter cutoutMirrorFilter;
    public Filter concentricTransformFilter;
    public Filter polarFilter;
    public Filter bumpedGlassFilter;
    public Filter rectTilesFilter;
    public Filter triangleTilesFilter;
    public Filter hexTilesFilter;
    public Filter kaleidoscopeFilter;
    public Filter hexKaleidoscopeFilter;
    public Filter mandelbrotFilter;
    public Filter meltFilter;
    public Filter tripFilter;
    public Filter polarBlendFilter;

    /**
     * Effects that take a second input named "source2". The fluidified and sublimated filters read
     * noiseFilter, broken glass reads randomTriangleImage, and quickSilver uses preFilter for both
     * inputs.
     */
    public Filter fluidifiedFilter;
    public Filter sublimatedFilter;
    public Filter brokenGlassFilter;
    public Filter quickSilver;
    public Filter noiseFilter;

    /**
     * Initialised at construction, unlike the Filter slots; no method in this class reads them.
     */
    public FilterRef bumpRef = new FilterRef();
    public FilterRef lowResColorBleedRef = new FilterRef();

    /**
     * The call order sets up what later init methods depend on. initEffectFilters builds
     * noiseFilter and randomTriangleImage, and initFluidify, initSublimate and initBrokenGlass
     * later plug those into "source2". The pre and result wiring only stores references, forming
     * the chain sourceFilter to preFilter to resultFilter.
     */
    public ChromaModel() {
        initPreFilter();
        initEffectFilters();
        initResultFilter();
        initPropertyComputers();
    }

    /**
     * Feeds the base class's sourceFilter into preFilter, which most effects here take as their
     * "source".
     */
    public void initPreFilter() {
        // Made in the constructor and never changed by any reset.
        preFilter.setArg("source", sourceFilter);
    }

    @Override
    public void initEffectFilters() {
        initNoise();
        initRandomTriangles();
    }

    @Override
    public void resetEffectFilters() {
        super.resetEffectFilters();
    }

    /**
     * Removes the three area-of-effect arguments, so a reset drops any blend type, mask or
     * inversion attached to the filter. Arguments that are neither named here nor rewritten by the
     * caller's setArg calls survive a reset, for example a "source2" wired in an init method.
     */
    public void clearAreaOfEffectArguments(final Filter filter) {
        filter.removeArg("blend_type");
        filter.removeArg("source mask");
        filter.removeArg("invert_area");
    }

    /**
     * Like the other init methods for slots not constructed here, this only runs the reset, so
     * horizontalGradient must already be assigned.
     */
    public void initHorizontalGradient() {
        resetHorizontalGradient();
    }

    /**
     * Gives every argument a new Constant. The defaults are unit aspect ratio and scale, zero
     * offsets and angle, and a posterize_cout of 256.
     */
    public void resetHorizontalGradient() {
        // Clearing first means the reset also discards area-of-effect settings, not only the
        // values rewritten below.
        clearAreaOfEffectArguments(horizontalGradient);

        horizontalGradient.setArg("color1", new Constant(0xFF0000FF));
        horizontalGradient.setArg("color2", new Constant(0xFFFF00FF));
        horizontalGradient.setArg("aspect_ratio", new Constant(1f));
        horizontalGradient.setArg("offset_x", new Constant(0f));
        horizontalGradient.setArg("offset_y", new Constant(0f));
        horizontalGradient.setArg("scale", new Constant(1f));
        horizontalGradient.setArg("angle_in_radians", new Constant(0f));
        horizontalGradient.setArg("posterize_cout", new Constant(256));

        // Sent once, after all arguments are in place.
        fireFilterChanged(horizontalGradient);
    }

    public void initVerticalGradient() {
        resetVerticalGradient();
    }

    /**
     * Uses the same argument set as the horizontal gradient, including angle 0, and only the two
     * colors differ. Any difference in direction therefore comes from the filter object assigned
     * to the slot, not from these arguments.
     */
    public void resetVerticalGradient() {
        clearAreaOfEffectArguments(verticalGradient);

        verticalGradient.setArg("color1", new Constant(0xFFFFFF00));
        verticalGradient.setArg("color2", new Constant(0xFFFF0000));
        verticalGradient.setArg("aspect_ratio", new Constant(1f));
        verticalGradient.setArg("offset_x", new Constant(0f));
        verticalGradient.setArg("offset_y", new Constant(0f));
        verticalGradient.setArg("scale", new Constant(1f));
        verticalGradient.setArg("angle_in_radians", new Constant(0f));
        verticalGradient.setArg("posterize_cout", new Constant(256));

        fireFilterChanged(verticalGradient);
    }

    public void initFourCornerGradient() {
        resetFourCornerGradient();
    }

    /**
     * Adds color3 and color4 to the two-color gradient arguments; the remaining defaults match the
     * horizontal gradient.
     */
    public void resetFourCornerGradient() {
        clearAreaOfEffectArguments(fourCornerGradient);

        fourCornerGradient.setArg("color1", new Constant(0xFFFFFF00));
        fourCornerGradient.setArg("color2", new Constant(0xFFFF0000));
        fourCornerGradient.setArg("color3", new Constant(0xFF0000FF));
        fourCornerGradient.setArg("color4", new Constant(0xFF00FF00));
        fourCornerGradient.setArg("aspect_ratio", new Constant(1f));
        fourCornerGradient.setArg("offset_x", new Constant(0f));
        fourCornerGradient.setArg("offset_y", new Constant(0f));
        fourCornerGradient.setArg("scale", new Constant(1f));
        fourCornerGradient.setArg("angle_in_radians", new Constant(0f));
        fourCornerGradient.setArg("posterize_cout", new Constant(256));

        fireFilterChanged(fourCornerGradient);
    }

    public void initRadialGradient() {
        resetRadialGradient();
    }

    /**
     * Uses the common gradient defaults: unit aspect ratio and scale, zero offsets and angle, and
     * posterize_cout 256.
     */
    public void resetRadialGradient() {
        clearAreaOfEffectArguments(radialGradient);

        radialGradient.setArg("color1", new Constant(0xFF000000));
        radialGradient.setArg("color2", new Constant(0xFFFFFFFF));
        radialGradient.setArg("aspect_ratio", new Constant(1f));
        radialGradient.setArg("offset_x", new Constant(0f));
        radialGradient.setArg("offset_y", new Constant(0f));
        radialGradient.setArg("scale", new Constant(1f));
        radialGradient.setArg("angle_in_radians", new Constant(0f));
        radialGradient.setArg("posterize_cout", new Constant(256));

        fireFilterChanged(radialGradient);
    }

    public void initRoundedRectangleGradient() {
        resetRoundedRectangleGradient();
    }

    /**
     * Differs from the other gradients by a scale of 1.5 and three extra shape arguments: size
     * 0.5, sub_aspect_ratio 0 and roundedness 50.
     */
    public void resetRoundedRectangleGradient() {
        clearAreaOfEffectArguments(roundedRectangleGradient);

        roundedRectangleGradient.setArg("color1", new Constant(0xFF000000));
        roundedRectangleGradient.setArg("color2", new Constant(0xFFFFFFFF));
        roundedRectangleGradient.setArg("aspect_ratio", new Constant(1f));
        roundedRectangleGradient.setArg("offset_x", new Constant(0f));
        roundedRectangleGradient.setArg("offset_y", new Constant(0f));
        roundedRectangleGradient.setArg("scale", new Constant(1.5f));
        roundedRectangleGradient.setArg("angle_in_radians", new Constant(0f));
        roundedRectangleGradient.setArg("posterize_cout", new Constant(256));

        roundedRectangleGradient.setArg("size", new Constant(.5f));
        roundedRectangleGradient.setArg("sub_aspect_ratio", new Constant(0f));
        roundedRectangleGradient.setArg("roundedness",new Constant(50f));

        fireFilterChanged(roundedRectangleGradient);
    }

    public void initCheckerboard() {
        resetCheckerboard();
    }

    /**
     * Uses the same positional defaults as the gradients but sets no posterize_cout. Because
     * clearAreaOfEffectArguments does not remove that key either, any posterize_cout set earlier
     * on this filter stays as it was.
     */
    public void resetCheckerboard() {
        clearAreaOfEffectArguments(checkerboardImage);

        checkerboardImage.setArg("color1", new Constant(0xFF000000));
        checkerboardImage.setArg("color2", new Constant(0xFFFFFFFF));
        checkerboardImage.setArg("aspect_ratio", new Constant(1f));
        checkerboardImage.setArg("offset_x", new Constant(0f));
        checkerboardImage.setArg("offset_y", new Constant(0f));
        checkerboardImage.setArg("scale", new Constant(1f));
        checkerboardImage.setArg("angle_in_radians", new Constant(0f));

        fireFilterChanged(checkerboardImage);
    }

    public void initLines() {
        resetLines();
    }

    /**
     * Adds intensity 10 to the checkerboard-style defaults. Like the checkerboard, it sets no
     * posterize_cout.
     */
    public void resetLines() {
        clearAreaOfEffectArguments(linesImage);

        linesImage.setArg("color1", new Constant(0xFF000000));
        linesImage.setArg("color2", new Constant(0xFFFFFFFF));
        linesImage.setArg("aspect_ratio", new Constant(1f));
        linesImage.setArg("offset_x", new Constant(0f));
        linesImage.setArg("offset_y", new Constant(0f));
        linesImage.setArg("scale", new Constant(1f));
        linesImage.setArg("intensity", new Constant(10f));
        linesImage.setArg("angle_in_radians", new Constant(0f));

        fireFilterChanged(linesImage);
    }

    /**
     * Constructs a new SpirographImage on each call. Any filter that captured the previous
     * instance keeps that old object, while reset fills in the new one.
     */
    public void initSpirograph() {
        spirographImage = new SpirographImage();
        resetSpirograph();
    }

    /**
     * count1 and count2 are int constants (30 and 44), and the sizes are floats (0.85 and 0.2). No
     * angle_in_radians is set for this generator.
     */
    public void resetSpirograph() {
        clearAreaOfEffectArguments(spirographImage);

        spirographImage.setArg("color1", new Constant(0xFF000000));
        spirographImage.setArg("color2", new Constant(0xFFFFFFFF));
        spirographImage.setArg("aspect_ratio", new Constant(1f));
        spirographImage.setArg("offset_x", new Constant(0f));
        spirographImage.setArg("offset_y", new Constant(0f));
        spirographImage.setArg("scale", new Constant(1f));
        spirographImage.setArg("size1", new Constant(0.85f));
        spirographImage.setArg("size2", new Constant(0.2f));
        spirographImage.setArg("count1", new Constant(30));
        spirographImage.setArg("count2", new Constant(44));
        spirographImage.setArg("intensity", new Constant(10f));

        fireFilterChanged(spirographImage);
    }

    public void initVoronoiNoise() {
        resetVoronoiNoise();
    }

    /**
     * Starts at scale 5 with intensity 50 and one iteration, whereas the other generators here
     * start at unit scale.
     */
    public void resetVoronoiNoise() {
        clearAreaOfEffectArguments(voronoiNoiseImage);

        voronoiNoiseImage.setArg("color1", new Constant(0xFF000000));
        voronoiNoiseImage.setArg("color2", new Constant(0xFFFFFFFF));
        voronoiNoiseImage.setArg("aspect_ratio", new Constant(1f));
        voronoiNoiseImage.setArg("offset_x", new Constant(0f));
        voronoiNoiseImage.setArg("offset_y", new Constant(0f));
        voronoiNoiseImage.setArg("scale", new Constant(5f));
        voronoiNoiseImage.setArg("angle_in_radians", new Constant(0f));
        voronoiNoiseImage.setArg("intensity", new Constant(50f));
        voronoiNoiseImage.setArg("iterations", new Constant(1));
        voronoiNoiseImage.setArg("posterize_cout", new Constant(256));

        fireFilterChanged(voronoiNoiseImage);
    }

    /**
     * Replaces any existing instance with a new MirrorImage before resetting it.
     */
    public void initHorizontalMirror() {
        horizontalMirrorFilter = new MirrorImage();
        resetHorizontalMirror();
    }

    /**
     * Pairs orientation true with flip_x2 true, while the vertical mirror pairs orientation false
     * with flip_y2 true. Every other flip stays false, and the source is preFilter.
     */
    public void resetHorizontalMirror() {
        clearAreaOfEffectArguments(horizontalMirrorFilter);

        horizontalMirrorFilter.setArg("source", preFilter);
        horizontalMirrorFilter.setArg("orientation", new Constant(true));
        horizontalMirrorFilter.setArg("aspect_ratio", new Constant(1f));
        horizontalMirrorFilter.setArg("offset_x", new Constant(0f));
        horizontalMirrorFilter.setArg("offset_y", new Constant(0f));
        horizontalMirrorFilter.setArg("flip_x1", new Constant(false));
        horizontalMirrorFilter.setArg("flip_y1", new Constant(false));
        horizontalMirrorFilter.setArg("flip_x2", new Constant(true));
        horizontalMirrorFilter.setArg("flip_y2", new Constant(false));
        horizontalMirrorFilter.setArg("scale", new Constant(1f));

        fireFilterChanged(horizontalMirrorFilter);
    }

    public void initVerticalMirror() {
        verticalMirrorFilter = new MirrorImage();
        resetVerticalMirror();
    }

    /**
     * Matches resetHorizontalMirror except for orientation and for which second flip is true.
     */
    public void resetVerticalMirror() {
        clearAreaOfEffectArguments(verticalMirrorFilter);

        verticalMirrorFilter.setArg("source", preFilter);
        verticalMirrorFilter.setArg("orientation", new Constant(false));
        verticalMirrorFilter.setArg("aspect_ratio", new Constant(1f));
        verticalMirrorFilter.setArg("offset_x", new Constant(0f));
        verticalMirrorFilter.setArg("offset_y", new Constant(0f));
        verticalMirrorFilter.setArg("flip_x1", new Constant(false));
        verticalMirrorFilter.setArg("flip_y1", new Constant(false));
        verticalMirrorFilter.setArg("flip_x2", new Constant(false));
        verticalMirrorFilter.setArg("flip_y2", new Constant(true));
        verticalMirrorFilter.setArg("scale", new Constant(1f));

        fireFilterChanged(verticalMirrorFilter);
    }

    public void initFlexibleMirror() {
        resetFlexibleMirror();
    }

    /**
     * angle_in_radians and phase both start at PI/4, about 0.785 radians or 45 degrees. phase2
     * starts at 0, and flip_y2 is the only flip set, to true.
     */
    public void resetFlexibleMirror() {
        clearAreaOfEffectArguments(flexibleMirrorFilter);

        flexibleMirrorFilter.setArg("source", preFilter);
        flexibleMirrorFilter.setArg("aspect_ratio", new Constant(1f));
        flexibleMirrorFilter.setArg("offset_x", new Constant(0f));
        flexibleMirrorFilter.setArg("offset_y", new Constant(0f));
        flexibleMirrorFilter.setArg("scale", new Constant(1f));
        flexibleMirrorFilter.setArg("angle_in_radians", new Constant((float)Math.PI/4f));
        flexibleMirrorFilter.setArg("phase", new Constant((float)Math.PI/4f));
        flexibleMirrorFilter.setArg("phase2", new Constant(0f));
        flexibleMirrorFilter.setArg("flip_y2", new Constant(true));

        fireFilterChanged(flexibleMirrorFilter);
    }

    public void initRotationalSymmetryFilter() {
        resetRotationalSymmetryFilter();
    }

    public void resetRotationalSymmetryFilter() {
    }

    /**
     * Builds a two-stage chain in which preFilter feeds doubleMirrorFirstFilter, and that stage's
     * output feeds doubleMirrorFilter. The outer link is made here, not in the reset, so resets
     * keep the chain; a second init call replaces both objects.
     */
    public void initDoubleMirror() {
        doubleMirrorFilter = new MirrorImage();
        doubleMirrorFirstFilter = new MirrorImage();

        // This link is what makes the outer mirror work on the first mirror's output rather than
        // on preFilter.
        doubleMirrorFilter.setArg("source", doubleMirrorFirstFilter);

        resetDoubleMirror();
    }

    /**
     * Only the outer filter has its area-of-effect arguments removed, so the first stage keeps any
     * it had. The first stage is reset to orientation true with flip_x2 true, the same settings as
     * the horizontal mirror.
     */
    public void resetDoubleMirror() {
        clearAreaOfEffectArguments(doubleMirrorFilter);

        doubleMirrorFirstFilter.setArg("source", preFilter);
        doubleMirrorFirstFilter.setArg("orientation", new Constant(true));
        doubleMirrorFirstFilter.setArg("offset_x", new Constant(0f));
        doubleMirrorFirstFilter.setArg("offset_y", new Constant(0f));
        doubleMirrorFirstFilter.setArg("flip_x1", new Constant(false));
        doubleMirrorFirstFilter.setArg("flip_y1", new Constant(false));
        doubleMirrorFirstFilter.setArg("flip_x2", new Constant(true));
        doubleMirrorFirstFilter.setArg("flip_y2", new Constant(false));
        doubleMirrorFirstFilter.setArg("scale", new Constant(1f));

        // The outer stage receives only orientation, set to false, the opposite of the first
        // stage's true. Its other arguments stay as they were.
        doubleMirrorFilter.setArg("orientation", new Constant(false));

        fireFilterChanged(doubleMirrorFilter);
    }

    /**
     * Replaces any existing instance with a new CutoutMirrorImage.
     */
    public void initCutoutMirror() {
        cutoutMirrorFilter = new CutoutMirrorImage();
        resetCutoutMirror();
    }

    /**
     * type is the string "DIAMOND". The two placements (x1, y1, scale1 and x2, y2, scale2) both
     * start at 0,0, with scale2 at 1.3 against scale1 at 1. All four flips are off, shadow is 30
     * and size is 0.85.
     */
    public void resetCutoutMirror() {
        clearAreaOfEffectArguments(cutoutMirrorFilter);

        cutoutMirrorFilter.setArg("source", preFilter);
        cutoutMirrorFilter.setArg("type", new Constant("DIAMOND"));
        cutoutMirrorFilter.setArg("x1", new Constant(0f));
        cutoutMirrorFilter.setArg("y1", new Constant(0f));
        cutoutMirrorFilter.setArg("scale1", new Constant(1f));
        cutoutMirrorFilter.setArg("x2", new Constant(0f));
        cutoutMirrorFilter.setArg("y2", new Constant(0f));
        cutoutMirrorFilter.setArg("scale2", new Constant(1.3f));
        cutoutMirrorFilter.setArg("flip_x1", new Constant(false));
        cutoutMirrorFilter.setArg("flip_y1", new Constant(false));
        cutoutMirrorFilter.setArg("flip_x2", new Constant(false));
        cutoutMirrorFilter.setArg("flip_y2", new Constant(false));
        cutoutMirrorFilter.setArg("shadow", new Constant(30f));
        cutoutMirrorFilter.setArg("offset_x", new Constant(0f));
        cutoutMirrorFilter.setArg("offset_y", new Constant(0f));
        cutoutMirrorFilter.setArg("size", new Constant(0.85f));

        fireFilterChanged(cutoutMirrorFilter);
    }

    /**
     * Replaces any existing instance with a new ConcentricTransformImage.
     */
    public void initConcentricTransform() {
        concentricTransformFilter = new ConcentricTransformImage();
        resetConcentricTransform();
    }

    /**
     * Uses the same "DIAMOND" type string as the cutout mirror, with count 8, scale and size both
     * 0.3, and shadow 4.
     */
    public void resetConcentricTransform() {
        clearAreaOfEffectArguments(concentricTransformFilter);

        concentricTransformFilter.setArg("source", preFilter);
        concentricTransformFilter.setArg("type", new Constant("DIAMOND"));
        concentricTransformFilter.setArg("x", new Constant(0f));
        concentricTransformFilter.setArg("y", new Constant(0f));
        concentricTransformFilter.setArg("scale", new Constant(0.3f));
        concentricTransformFilter.setArg("shadow", new Constant(4f));
        concentricTransformFilter.setArg("offset_x", new Constant(0f));
        concentricTransformFilter.setArg("offset_y", new Constant(0f));
        concentricTransformFilter.setArg("size", new Constant(0.3f));
        concentricTransformFilter.setArg("count", new Constant(8));

        fireFilterChanged(concentricTransformFilter);
    }

    public void initPunch() {
        resetPunch();
    }

    /**
     * Centres the effect at x 0, y 0 with size 0.75 and intensity 20. resetGlobe uses identical
     * values, so these two effects differ only in the filter object assigned to each slot.
     */
    public void resetPunch() {
        clearAreaOfEffectArguments(punchFilter);

        punchFilter.setArg("source", preFilter);
        punchFilter.setArg("x", new Constant(0f));
        punchFilter.setArg("y", new Constant(0f));
        punchFilter.setArg("size", new Constant(.75f));
        punchFilter.setArg("intensity", new Constant(20f));
    }

    public void initGlobe() {
        resetGlobe();
    }

    public void resetGlobe() {
        clearAreaOfEffectArguments(globeFilter);

        globeFilter.setArg("source", preFilter);
        globeFilter.setArg("x", new Constant(0f));
        globeFilter.setArg("y", new Constant(0f));
        globeFilter.setArg("size", new Constant(.75f));
        globeFilter.setArg("intensity", new Constant(20f));
    }

    public void initRipple() {
        resetRipple();
    }

    /**
     * Uses the same centre and size 0.75 as punch, raises intensity to 50, and adds count 18 and
     * dampening 50.
     */
    public void resetRipple() {
        clearAreaOfEffectArguments(rippleFilter);

        rippleFilter.setArg("source", preFilter);
        rippleFilter.setArg("x", new Constant(0f));
        rippleFilter.setArg("y", new Constant(0f));
        rippleFilter.setArg("size", new Constant(.75f));
        rippleFilter.setArg("intensity", new Constant(50f));
        rippleFilter.setArg("count", new Constant(18));
        rippleFilter.setArg("dampening", new Constant(50f));
    }

    /**
     * linearRippleFilter must already be assigned, because the reset dereferences it.
     */
    public void initLinearRipple() {
        SineImage wave =  new SineImage();
        wave.setArg("iterations", new Constant(7));
        resetLinearRipple();
    }

    /**
     * perspective starts at PI/6, about 0.524 radians or 30 degrees. Size is 0.3, intensity 30,
     * and displacement and angle are 0.
     */
    public void resetLinearRipple() {
        clearAreaOfEffectArguments(linearRippleFilter);

        linearRippleFilter.setArg("source", preFilter);
        linearRippleFilter.setArg("x", new Constant(0f));
        linearRippleFilter.setArg("y", new Constant(0f));
        linearRippleFilter.setArg("size", new Constant(.3f));
        linearRippleFilter.setArg("intensity", new Constant(30f));
        linearRippleFilter.setArg("displacement", new Constant(0f));
        linearRippleFilter.setArg("angle_in_radians", new Constant(0));
        linearRippleFilter.setArg("perspective", new Constant((float)Math.PI/6f));
    }

    public void initWhirl() {
        resetWhirl();
    }

    /**
     * Centred with size 0.75, intensity 10 and balance 0.0.
     */
    public void resetWhirl() {
        clearAreaOfEffectArguments(whirlFilter);

        whirlFilter.setArg("source", preFilter);
        whirlFilter.setArg("x", new Constant(0f));
        whirlFilter.setArg("y", new Constant(0f));
        whirlFilter.setArg("size", new Constant(.75f));
        whirlFilter.setArg("intensity", new Constant(10f));
        whirlFilter.setArg("balance", new Constant(0.0f));
    }

    public void initAngleDependentScaling() {
        resetAngleDependentScaling();
    }

    /**
     * Same centre and size as punch, with intensity 10, count 50, and variability and dampening
     * both 0.
     */
    public void resetAngleDependentScaling() {
        clearAreaOfEffectArguments(angleDependentScalingFilter);

        angleDependentScalingFilter.setArg("source", preFilter);
        angleDependentScalingFilter.setArg("x", new Constant(0f));
        angleDependentScalingFilter.setArg("y", new Constant(0f));
        angleDependentScalingFilter.setArg("size", new Constant(.75f));
        angleDependentScalingFilter.setArg("intensity", new Constant(10f));
        angleDependentScalingFilter.setArg("count", new Constant(50));
        angleDependentScalingFilter.setArg("variability", new Constant(0f));
        angleDependentScalingFilter.setArg("dampening", new Constant(0f));
    }

    public void initStripes() {
        resetStripes();
    }

    /**
     * x starts at 0.02, the same as size, while y and phase start at 0. This filter takes no
     * offset_x or offset_y.
     */
    public void resetStripes() {
        clearAreaOfEffectArguments(stripesFilter);

        stripesFilter.setArg("source", preFilter);
        stripesFilter.setArg("x", new Constant(0.02f));
        stripesFilter.setArg("y", new Constant(0.0f));
        stripesFilter.setArg("size", new Constant(0.02f));
        stripesFilter.setArg("phase", new Constant(0f));
        stripesFilter.setArg("dampening", new Constant(0f));
    }

    public void initCircularStripes() {
        resetCircularStripes();
    }

    /**
     * Unlike the plain stripes, this filter has offsets and a scale of 1.2. Stripe size is 0.02,
     * and both the centre and the offsets start at 0.
     */
    public void resetCircularStripes() {
        clearAreaOfEffectArguments(circularStripesFilter);

        circularStripesFilter.setArg("source", preFilter);
        circularStripesFilter.setArg("offset_x", new Constant(0.0f));
        circularStripesFilter.setArg("offset_y", new Constant(0.0f));
        circularStripesFilter.setArg("size", new Constant(0.02f));
        circularStripesFilter.setArg("x", new Constant(0f));
        circularStripesFilter.setArg("y", new Constant(0f));
        circularStripesFilter.setArg("scale", new Constant(1.2f));
        circularStripesFilter.setArg("dampening", new Constant(0f));
    }

    public void initSquareStripes() {
        resetSquareStripes();
    }

    /**
     * Starts off centre, with offset_x and offset_y at 0.2 and size 0.1.
     */
    public void resetSquareStripes() {
        clearAreaOfEffectArguments(squareStripesFilter);

        squareStripesFilter.setArg("source", preFilter);
        squareStripesFilter.setArg("offset_x", new Constant(0.2f));
        squareStripesFilter.setArg("offset_y", new Constant(0.2f));
        squareStripesFilter.setArg("size", new Constant(0.1f));
        squareStripesFilter.setArg("x", new Constant(0f));
        squareStripesFilter.setArg("y", new Constant(0f));
        squareStripesFilter.setArg("scale", new Constant(1f));
        squareStripesFilter.setArg("dampening", new Constant(0f));
    }

    public void initSquareShuffle() {
        resetSquareShuffle();
    }

    /**
     * variability is 12 and perspective PI/6 (about 0.524 radians). Angle and phase are 0 and size
     * is 0.1.
     */
    public void resetSquareShuffle() {
        clearAreaOfEffectArguments(squareShuffleFilter);

        squareShuffleFilter.setArg("source", preFilter);
        squareShuffleFilter.setArg("offset_x", new Constant(0.0f));
        squareShuffleFilter.setArg("offset_y", new Constant(0.0f));
        squareShuffleFilter.setArg("size", new Constant(0.1f));
        squareShuffleFilter.setArg("x", new Constant(0f));
        squareShuffleFilter.setArg("y", new Constant(0f));
        squareShuffleFilter.setArg("phase", new Constant(0f));
        squareShuffleFilter.setArg("angle_in_radians", new Constant(0f));
        squareShuffleFilter.setArg("variability", new Constant(12f));
        squareShuffleFilter.setArg("perspective", new Constant((float)Math.PI/6f));
    }

    public void initSlim() {
        resetSlim();
    }

    /**
     * Sets only source, centre and intensity; intensity is negative, at -50.
     */
    public void resetSlim() {
        clearAreaOfEffectArguments(slimFilter);

        slimFilter.setArg("source", preFilter);
        slimFilter.setArg("x", new Constant(0f));
        slimFilter.setArg("y", new Constant(0f));
        slimFilter.setArg("intensity", new Constant(-50f));
    }

    public void initTrip() {
        resetTrip();
    }

    /**
     * Centred, with size 0.2 and intensity 26.5.
     */
    public void resetTrip() {
        clearAreaOfEffectArguments(tripFilter);
        tripFilter.setArg("source", preFilter);
        tripFilter.setArg("x", new Constant(0f));
        tripFilter.setArg("y", new Constant(0f));
        tripFilter.setArg("size", new Constant(0.2f));
        tripFilter.setArg("intensity", new Constant(26.5f));
    }

    /**
     * Builds a two-stage chain in which polarBlendFilter sits between preFilter and polarFilter.
     * Both slots must already hold filters. The outer link is made once here, while resetPolar
     * rewires the blend stage's input on every call.
     */
    public void initPolar() {
        // Because this link is set outside resetPolar, a reset never cuts the blend stage out of
        // the chain.
        polarFilter.setArg("source", polarBlendFilter);
        resetPolar();
    }

    /**
     * Only polarFilter has its area-of-effect arguments removed. The blend stage gets preFilter as
     * source and blend 7. The angle here is given in degrees, and intensity starts at -50 with
     * mirror false.
     */
    public void resetPolar() {
        clearAreaOfEffectArguments(polarFilter);
        polarBlendFilter.setArg("source", preFilter);
        polarBlendFilter.setArg("blend", new Constant(7f));
        polarFilter.setArg("x", new Constant(0f));
        polarFilter.setArg("y", new Constant(0f));
        polarFilter.setArg("offset_x", new Constant(0f));
        polarFilter.setArg("offset_y", new Constant(0f));
        polarFilter.setArg("size", new Constant(1f));
        polarFilter.setArg("angle_in_degrees", new Constant(0f));
        polarFilter.setArg("intensity", new Constant(-50f));
        polarFilter.setArg("mirror", new Constant(false));
    }

    public void initSpiral() {
        resetSpiral();
    }

    /**
     * Uses the polar argument names, starting with intensity 0, mirror false and count 4.
     */
    public void resetSpiral() {
        clearAreaOfEffectArguments(spiralFilter);

        spiralFilter.setArg("source", preFilter);
        spiralFilter.setArg("x", new Constant(0f));
        spiralFilter.setArg("y", new Constant(0f));
        spiralFilter.setArg("offset_x", new Constant(0f));
        spiralFilter.setArg("offset_y", new Constant(0f));
        spiralFilter.setArg("size", new Constant(1f));
        spiralFilter.setArg("angle_in_degrees", new Constant(0f));
        spiralFilter.setArg("intensity", new Constant(0f));
        spiralFilter.setArg("mirror", new Constant(false));
        spiralFilter.setArg("count", new Constant(4));
    }

    public void initMirroredPolar() {
        resetMirroredPolar();
    }

    /**
     * Uses the polar argument names with mirror true and intensity -30. It reads preFilter
     * directly, without the blend stage that resetPolar wires in.
     */
    public void resetMirroredPolar() {
        clearAreaOfEffectArguments(mirroredPolarFilter);

        mirroredPolarFilter.setArg("source", preFilter);
        mirroredPolarFilter.setArg("x", new Constant(0f));
        mirroredPolarFilter.setArg("y", new Constant(0f));
        mirroredPolarFilter.setArg("offset_x", new Constant(0f));
        mirroredPolarFilter.setArg("offset_y", new Constant(0f));
        mirroredPolarFilter.setArg("size", new Constant(1f));
        mirroredPolarFilter.setArg("angle_in_degrees", new Constant(0f));
        mirroredPolarFilter.setArg("intensity", new Constant(-30f));
        mirroredPolarFilter.setArg("mirror", new Constant(true));
    }

    public void initBumpedGlass() {
        resetBumpedGlass();
    }

    /**
     * size 0.03, size_shape 1.0, distortion 25 and vignetting 66, centred with no offset.
     */
    public void resetBumpedGlass() {
        clearAreaOfEffectArguments(bumpedGlassFilter);

        bumpedGlassFilter.setArg("source", preFilter);
        bumpedGlassFilter.setArg("size", new Constant(0.03f));
        bumpedGlassFilter.setArg("size_shape", new Constant(1.0f));
        bumpedGlassFilter.setArg("x", new Constant(0f));
        bumpedGlassFilter.setArg("y", new Constant(0f));
        bumpedGlassFilter.setArg("offset_x", new Constant(0f));
        bumpedGlassFilter.setArg("offset_y", new Constant(0f));
        bumpedGlassFilter.setArg("distortion", new Constant(25f));
        bumpedGlassFilter.setArg("vignetting", new Constant(66f));

        fireFilterChanged(bumpedGlassFilter);
    }

    public void initRectTiles() {
        resetRectTiles();
    }

    /**
     * size, size_x and size_y all start at 0.05, with intensity 3.5 and distortion 37.
     * sub_aspect_ratio 1.0 is set only for rectangle tiles, and lowres_color_bleed is a plain
     * Constant 0 rather than lowResColorBleedRef.
     */
    public void resetRectTiles() {
        clearAreaOfEffectArguments(rectTilesFilter);

        rectTilesFilter.setArg("source", preFilter);
        rectTilesFilter.setArg("size", new Constant(.05f));
        rectTilesFilter.setArg("size_x", new Constant(.05f));
        rectTilesFilter.setArg("size_y", new Constant(.05f));
        rectTilesFilter.setArg("x", new Constant(0f));
        rectTilesFilter.setArg("y", new Constant(0f));
        rectTilesFilter.setArg("intensity", new Constant(3.5f));
        rectTilesFilter.setArg("distortion", new Constant(37f));
        rectTilesFilter.setArg("sub_aspect_ratio", new Constant(1.0f));
        rectTilesFilter.setArg("lowres_color_bleed", new Constant(0f));
        rectTilesFilter.setArg("phase", new Constant(0f));
        rectTilesFilter.setArg("angle_in_radians", new Constant(0f));
        rectTilesFilter.setArg("perspective", new Constant(0f));

        fireFilterChanged(rectTilesFilter);
    }

    public void initTriangleTiles() {
        resetTriangleTiles();
    }

    /**
     * Same values as resetRectTiles, except that sub_aspect_ratio is not set.
     */
    public void resetTriangleTiles() {
        clearAreaOfEffectArguments(triangleTilesFilter);

        triangleTilesFilter.setArg("source", preFilter);
        triangleTilesFilter.setArg("size", new Constant(.05f));
        triangleTilesFilter.setArg("size_x", new Constant(.05f));
        triangleTilesFilter.setArg("size_y", new Constant(.05f));
        triangleTilesFilter.setArg("x", new Constant(0f));
        triangleTilesFilter.setArg("y", new Constant(0f));
        triangleTilesFilter.setArg("intensity", new Constant(3.5f));
        triangleTilesFilter.setArg("distortion", new Constant(37f));
        triangleTilesFilter.setArg("lowres_color_bleed", new Constant(0f));
        triangleTilesFilter.setArg("phase", new Constant(0f));
        triangleTilesFilter.setArg("angle_in_radians", new Constant(0f));
        triangleTilesFilter.setArg("perspective", new Constant(0f));

        fireFilterChanged(triangleTilesFilter);
    }

    public void initHexTiles() {
        resetHexTiles();
    }

    /**
     * Same argument values as resetTriangleTiles.
     */
    public void resetHexTiles() {
        clearAreaOfEffectArguments(hexTilesFilter);

        hexTilesFilter.setArg("source", preFilter);
        hexTilesFilter.setArg("size", new Constant(.05f));
        hexTilesFilter.setArg("size_x", new Constant(.05f));
        hexTilesFilter.setArg("size_y", new Constant(.05f));
        hexTilesFilter.setArg("x", new Constant(0f));
        hexTilesFilter.setArg("y", new Constant(0f));
        hexTilesFilter.setArg("intensity", new Constant(3.5f));
        hexTilesFilter.setArg("distortion", new Constant(37f));
        hexTilesFilter.setArg("lowres_color_bleed", new Constant(0f));
        hexTilesFilter.setArg("phase", new Constant(0f));
        hexTilesFilter.setArg("angle_in_radians", new Constant(0f));
        hexTilesFilter.setArg("perspective", new Constant(0f));

        fireFilterChanged(hexTilesFilter);
    }

    public void initKaleidoscope() {
        resetKaleidoscope();
    }

    /**
     * count 6, with scale and aspect ratio 1 and every position, offset, angle, phase and
     * perspective at 0.
     */
    public void resetKaleidoscope() {
        clearAreaOfEffectArguments(kaleidoscopeFilter);

        kaleidoscopeFilter.setArg("source", preFilter);
        kaleidoscopeFilter.setArg("count", new Constant(6));
        kaleidoscopeFilter.setArg("phase", new Constant(0));
        kaleidoscopeFilter.setArg("angle_in_radians", new Constant(0));
        kaleidoscopeFilter.setArg("x", new Constant(0f));
        kaleidoscopeFilter.setArg("y", new Constant(0f));
        kaleidoscopeFilter.setArg("offset_x", new Constant(0f));
        kaleidoscopeFilter.setArg("offset_y", new Constant(0f));
        kaleidoscopeFilter.setArg("scale", new Constant(1f));
        kaleidoscopeFilter.setArg("aspect_ratio", new Constant(1f));
        kaleidoscopeFilter.setArg("perspective", new Constant(0f));

        fireFilterChanged(kaleidoscopeFilter);
    }

    public void initHexKaleidoscope() {
        resetHexKaleidoscope();
    }

    /**
     * Has no count argument, unlike the plain kaleidoscope, and starts with size 0.3 and scale
     * 0.5.
     */
    public void resetHexKaleidoscope() {
        clearAreaOfEffectArguments(hexKaleidoscopeFilter);

        hexKaleidoscopeFilter.setArg("source", preFilter);
        hexKaleidoscopeFilter.setArg("phase", new Constant(0));
        hexKaleidoscopeFilter.setArg("angle_in_radians", new Constant(0));
        hexKaleidoscopeFilter.setArg("x", new Constant(0f));
        hexKaleidoscopeFilter.setArg("y", new Constant(0f));
        hexKaleidoscopeFilter.setArg("size", new Constant(0.3f));
        hexKaleidoscopeFilter.setArg("offset_x", new Constant(0f));
        hexKaleidoscopeFilter.setArg("offset_y", new Constant(0f));
        hexKaleidoscopeFilter.setArg("scale", new Constant(0.5f));
        hexKaleidoscopeFilter.setArg("aspect_ratio", new Constant(1f));
        hexKaleidoscopeFilter.setArg("perspective", new Constant(0f));

        fireFilterChanged(hexKaleidoscopeFilter);
    }

    public void initMandelbrot() {
        resetMandelbrot();
    }

    /**
     * x starts at -0.5 with size 3, mapped_width and mapped_height both 3, 20 iterations and count
     * 16.
     */
    public void resetMandelbrot() {
        clearAreaOfEffectArguments(mandelbrotFilter);

        mandelbrotFilter.setArg("source", preFilter);
        mandelbrotFilter.setArg("x", new Constant(-0.5f));
        mandelbrotFilter.setArg("y", new Constant(0f));
        mandelbrotFilter.setArg("size", new Constant(3f));
        mandelbrotFilter.setArg("offset_x", new Constant(0f));
        mandelbrotFilter.setArg("offset_y", new Constant(0f));
        mandelbrotFilter.setArg("mapped_width", new Constant(3f));
        mandelbrotFilter.setArg("mapped_height", new Constant(3f));
        mandelbrotFilter.setArg("iterations", new Constant(20));
        mandelbrotFilter.setArg("count", new Constant(16));
        mandelbrotFilter.setArg("aspect_ratio", new Constant(1f));
        mandelbrotFilter.setArg("angle_in_radians", new Constant(0f));
        mandelbrotFilter.setArg("perspective", new Constant(0f));

        fireFilterChanged(mandelbrotFilter);
    }

    /**
     * Creates a new 20 by 20 NoiseImage. initFluidify and initSublimate capture whichever instance
     * the field holds when they run, so calling initNoise afterwards leaves those filters on the
     * old generator.
     */
    public void initNoise() {
        noiseFilter = new NoiseImage();
        noiseFilter.setArg("width", new Constant(20));
        noiseFilter.setArg("height", new Constant(20));
    }

    /**
     * Creates a 1600 by 1600 RandomTriangleImage. initBrokenGlass captures whichever instance the
     * field holds when it runs.
     */
    public void initRandomTriangles() {
        randomTriangleImage = new RandomTriangleImage();
        randomTriangleImage.setArg("width", new Constant(1600));
        randomTriangleImage.setArg("height", new Constant(1600));
    }

    public void initFluidify() {
        // Set once here, and clearAreaOfEffectArguments does not remove "source2", so
        // resetFluidify keeps the noise input.
        fluidifiedFilter.setArg("source2", noiseFilter);

        resetFluidify();
    }

    /**
     * Restores "source" to preFilter with unit scale, intensity 10 and 3 iterations.
     */
    public void resetFluidify() {
        clearAreaOfEffectArguments(fluidifiedFilter);

        fluidifiedFilter.setArg("source", preFilter);
        fluidifiedFilter.setArg("offset_x", new Constant(0f));
        fluidifiedFilter.setArg("offset_y", new Constant(0f));
        fluidifiedFilter.setArg("scale", new Constant(1f));
        fluidifiedFilter.setArg("intensity", new Constant(10f));
        fluidifiedFilter.setArg("iterations", new Constant(3));

        fireFilterChanged(fluidifiedFilter);
    }

    /**
     * Wires the filter the same way as initFluidify, making the current noiseFilter its "source2".
     */
    public void initSublimate() {
        sublimatedFilter.setArg("source2", noiseFilter);

        resetSublimate();
    }

    /**
     * Differs from resetFluidify only in intensity, 17 instead of 10.
     */
    public void resetSublimate() {
        clearAreaOfEffectArguments(sublimatedFilter);

        sublimatedFilter.setArg("source", preFilter);
        sublimatedFilter.setArg("offset_x", new Constant(0f));
        sublimatedFilter.setArg("offset_y", new Constant(0f));
        sublimatedFilter.setArg("scale", new Constant(1f));
        sublimatedFilter.setArg("intensity", new Constant(17f));
        sublimatedFilter.setArg("iterations", new Constant(3));

        fireFilterChanged(sublimatedFilter);
    }

    /**
     * Takes randomTriangleImage as "source2"; that generator is built by initEffectFilters during
     * construction.
     */
    public void initBrokenGlass() {
        brokenGlassFilter.setArg("source2", randomTriangleImage);

        resetBrokenGlass();
    }

    /**
     * intensity 17, one iteration and extrapolation2 3, at unit scale.
     */
    public void resetBrokenGlass() {
        clearAreaOfEffectArguments(brokenGlassFilter);

        brokenGlassFilter.setArg("source", preFilter);
        brokenGlassFilter.setArg("offset_x", new Constant(0f));
        brokenGlassFilter.setArg("offset_y", new Constant(0f));
        brokenGlassFilter.setArg("scale", new Constant(1f));
        brokenGlassFilter.setArg("intensity", new Constant(17f));
        brokenGlassFilter.setArg("iterations", new Constant(1));
        brokenGlassFilter.setArg("extrapolation2", new Constant(3));

        fireFilterChanged(brokenGlassFilter);
    }

    public void initQuickSilver() {
        resetQuickSilver();
    }

    /**
     * Points both "source" and "source2" at preFilter, with intensity 75 and extrapolation2 3.
     */
    public void resetQuickSilver() {
        clearAreaOfEffectArguments(quickSilver);

        quickSilver.setArg("source", preFilter);
        quickSilver.setArg("source2", preFilter);
        quickSilver.setArg("offset_x", new Constant(0f));
        quickSilver.setArg("offset_y", new Constant(0f));
        quickSilver.setArg("scale", new Constant(1f));
        quickSilver.setArg("intensity", new Constant(75f));
        quickSilver.setArg("extrapolation2", new Constant(3));

        fireFilterChanged(quickSilver);
    }

    /**
     * Creates a new MeltImage. meltFilter is assigned only here, so startMelt depends on this
     * having run.
     */
    public void initMelt() {
        meltFilter = new MeltImage();
        resetMelt();
    }

    /**
     * iterations starts at 0.
     */
    public void resetMelt() {
        clearAreaOfEffectArguments(meltFilter);

        meltFilter.setArg("source", preFilter);
        meltFilter.setArg("iterations", new Constant(0));

        fireFilterChanged(meltFilter);
    }

    /**
     * Private, so it runs only from the constructor. It sets the result's "source" to preFilter,
     * with no effect in between.
     */
    private void initResultFilter() {
        resultFilter.setArg("source", preFilter);
    }

    /**
     * Sets the result's "source" to meltFilter with Filter.PRIORITY_0. meltFilter itself reads
     * preFilter after resetMelt. initMelt must run first, because meltFilter is created only
     * there.
     */
    public void startMelt() {
        resultFilter.setArg("source", meltFilter, Filter.PRIORITY_0);
    }

    /**
     * Casts the base settings to ChromaSettings. A settings object of another type makes the cast
     * throw ClassCastException, and a null settings comes back as null.
     */
    public ChromaSettings getMirrorSettings() {
        return (ChromaSettings) settings;
    }

    /**
     * Registers a DimensionsComputer under the key "dimensions". It is the last step of the
     * constructor.
     */
    protected void initPropertyComputers() {
        addPropertyComputer("dimensions", new DimensionsComputer());
    }
}
