/*
 * Builds the Chroma editing screen on top of FragmentMain and fills it with effect groups,
 * toolbars and parameter buttons. initManagedViews first records the hosting ChromaActivity and
 * its model in activity and mirrorModel. It then builds the toolbars in a fixed order and ends
 * with initMainToolbar. That method fills effectGroups through initEffectTypes and then makes the
 * group buttons, so the groups must exist before their buttons are built. Every button created
 * here is registered by name in the shared viewManager. The mirror-filter factories and the
 * reference-setting runnables read mirrorModel, so they depend on initManagedViews or onCreateView
 * having assigned it. onCreateView can open the generator group straight away, and onResume shows
 * scroll hints and may show a promotion.
 */
package com.bravotec.chroma.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravotec.chroma.ChromaActivity;
import com.bravotec.chroma.R;
import com.bravotec.chroma.model.ChromaModel;
import com.bravotec.gui.AndroidUtils;
import com.bravotec.gui.FluidSelector;
import com.bravotec.gui.Layouts;
import com.bravotec.gui.ToolbarToggleButton;
import com.bravotec.gui.ViewManager;
import com.bravotec.paplib.effect.DynamicEffectTypeFromJSON;
import com.bravotec.paplib.effect.EffectGroup;
import com.bravotec.paplib.effect.EffectType;
import com.bravotec.paplib.effect.chromapresets.InfraredGL;
import com.bravotec.paplib.effect.generator.CheckerboardGL;
import com.bravotec.paplib.effect.generator.CircleStreaksGL;
import com.bravotec.paplib.effect.generator.Circuit;
import com.bravotec.paplib.effect.generator.CitySkyline;
import com.bravotec.paplib.effect.generator.FourCornerGradientGL;
import com.bravotec.paplib.effect.generator.GenHexCube;
import com.bravotec.paplib.effect.generator.GenMetaballs;
import com.bravotec.paplib.effect.generator.GradientsGL;
import com.bravotec.paplib.effect.generator.HorizontalGradientGL;
import com.bravotec.paplib.effect.generator.LinesGL;
import com.bravotec.paplib.effect.generator.MoireGL;
import com.bravotec.paplib.effect.generator.RadialGradientGL;
import com.bravotec.paplib.effect.generator.Rosace;
import com.bravotec.paplib.effect.generator.RoundedRectangleGL;
import com.bravotec.paplib.effect.generator.SineWaves;
import com.bravotec.paplib.effect.generator.TruchetGL;
import com.bravotec.paplib.effect.generator.VerticalGradientGL;
import com.bravotec.paplib.effect.generator.VoronoiGems;
import com.bravotec.paplib.effect.generator.VoronoiNoiseGL;
import com.bravotec.paplib.effect.groups.AlchemyForChromaGroup;
import com.bravotec.paplib.effect.groups.BlackAndWhiteGroup;
import com.bravotec.paplib.effect.groups.BlurGroup;
import com.bravotec.paplib.effect.groups.BordersGroup;
import com.bravotec.paplib.effect.groups.ColorGroup;
import com.bravotec.paplib.effect.groups.DistortForChromaGroup;
import com.bravotec.paplib.effect.groups.GlitchGroup;
import com.bravotec.paplib.effect.groups.LightsGroup;
import com.bravotec.paplib.effect.groups.ShapesGroup;
import com.bravotec.paplib.effect.groups.TextureGroup;
import com.bravotec.paplib.effect.groups.VignetteGroup;
import com.bravotec.paplib.filter.Constant;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.MirrorImage;
import com.bravotec.paplib.model.Settings;
import com.bravotec.paplib.ui.FragmentMain;
import com.bravotec.paplib.ui.Parameters;
import com.bravotec.paplib.ui.Selectors;
import com.bravotec.paplib.util.Promote;
import com.bravotec.util.Collections;
import com.bravotec.util.RunOnce;
import com.bravotec.util.TypedThunk1;

import java.util.GregorianCalendar;

import codec.NPFog;

public class FragmentChroma extends FragmentMain
{
    //--------------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------------
    public static final String TAG = FragmentChroma.class.toString();
    /**
     * Compared with the "mode" string of the fragment arguments in onCreateView. Only that exact
     * value makes the fragment open the generator group when it is created.
     */
    public static final String SHOW_GENERATORS = "SHOW_GENERATORS";
    protected ToolbarToggleButton cutoutShapeButton;
    /**
     * This field and the other pan/zoom toggles below are assigned in initParametersToolbar. Each
     * one ties a key string, an icon and a DelegationMode together, and each is registered in
     * viewManager under its field name.
     */
    protected ToolbarToggleButton moveAndScaleButton1;
    protected ToolbarToggleButton moveAndScaleButton2;
    protected ToolbarToggleButton moveAndScaleButton;
    protected ToolbarToggleButton moveAndScaleShapeButton;
    protected ToolbarToggleButton moveAndScaleRedButton;
    protected ToolbarToggleButton moveAndScaleGreenButton;
    protected ToolbarToggleButton moveAndScaleBlueButton;
    protected ToolbarToggleButton moveAndScale1Button;
    protected ToolbarToggleButton moveAndScale2Button;
    protected ToolbarToggleButton moveAndScale3Button;
    /**
     * Assigned with DelegationMode.Offset. It uses the compass icon rather than a move-and-scale
     * icon.
     */
    protected ToolbarToggleButton offsetButton;
    /**
     * The only button here built with makeTraceButton rather than makeMoveAndScaleButton. It
     * delegates in Interaction mode.
     */
    protected ToolbarToggleButton drawButton;
    /**
     * Delegates in ModelRotation mode under the key "modelRotation".
     */
    protected ToolbarToggleButton rotationButton;
    /**
     * Set to an empty array in initParametersToolbar. It is copied into filterParameterButtons2
     * and passed to viewManager as the "parameter buttons" checked group.
     */
    protected View[] filterParameterButtons;
    protected EffectType CHECKERBOARD, HORIZONTAL_GRADIENT, VERTICAL_GRADIENT, BROKEN_GLASS, BUMPED_GLASS, SPIRAL, FOUR_CORNER_GRADIENT, RADIAL_GRADIENT, ROUNDED_RECTANGLE_GRADIENT, LINES, SQUARE_STRIPES,
            SPIROGRAPH, KALEIDOSCOPE, HEXKALEIDOSCOPE, SQUARE_SHUFFLE, WHIRL, RIPPLES, GLOBE, PLANET, PLANET_MIRRORED, MARBLE, HEX_TILES, RECT_TILES, QUAD,
            TRIANGLE_TILES, VERTICAL, CIRCULAR_STRIPES, SLIM, PUNCHED, HORIZONTAL, TRIP, FLUIDIFY, QUICKSILVER, ANGLE_DEPENDENT_SCALING,
            LINEAR_RIPPLES, CONCENTRIC_HEXAGON, CONCENTRIC_SQUARE, CONCENTRIC_PENTAGON,
            CONCENTRIC_DIAMOND, CONCENTRIC_STAR4, CONCENTRIC_HEART, CONCENTRIC_CIRCLE, CONCENTRIC_STAR6, CONCENTRIC_SUN,
            CONCENTRIC_STAR5, CONCENTRIC_TRIANGLE,
            CUTOUT_HEXAGON, CUTOUT_SQUARE, CUTOUT_PENTAGON,
            CUTOUT_DIAMOND, CUTOUT_STAR4, CUTOUT_HEART, CUTOUT_CIRCLE, CUTOUT_STAR6, CUTOUT_SUN,
            CUTOUT_STAR5, CUTOUT_TRIANGLE,
            STRIPES, VORONOI, ADJUSTMENTS,
            MANDELBROT, PROTOMANDELBROT1, PROTOMANDELBROT2,PROTOMANDELBROT3;
    /**
     * The activity's model cast to ChromaModel. The mirror factories read its preFilter, and the
     * ref runnables write its bumpRef and lowResColorBleedRef. It stays null until
     * initManagedViews or onCreateView runs, and calling those methods earlier throws a
     * NullPointerException.
     */
    protected ChromaModel mirrorModel;
    /**
     * The hosting activity cast to ChromaActivity. It must be set before any toolbar is built,
     * because every Toolbar here is constructed with it.
     */
    protected ChromaActivity activity;

    //--------------------------------------------------------------------------
    // Static methods
    //--------------------------------------------------------------------------
    public static FragmentChroma newInstance()
    {
        // Returns a fragment without an arguments bundle. In that case getArguments() returns null
        // in onCreateView and the SHOW_GENERATORS branch is skipped, unless the caller sets
        // arguments before the fragment is attached.
        return new FragmentChroma();
    }

    //--------------------------------------------------------------------------
    // Methods
    //--------------------------------------------------------------------------
    protected void clearCaches(String reason)
    {
        // The superclass clears its own caches first. The loop then clears the per-selector name
        // painters.
        super.clearCaches(reason);

        // The whole loop is skipped when typeSelectors has not been created yet, for example when
        // caches are cleared before the views exist.
        if (typeSelectors != null)
            for (FluidSelector fluidSelector : typeSelectors) {
                // Null slots in typeSelectors are skipped, so a partly filled array is allowed.
                if (fluidSelector != null) {
                    FluidSelector.Model model = fluidSelector.getModel();

                    // instanceof is false for null, so a selector with no model, or with a model
                    // of another kind, is left alone.
                    if (model instanceof FluidSelector.ObjectSetModel) {
                        // The painter is read from the public objectPainter field of the set
                        // model. Only NamedObjectPainter instances have a cache to clear here.
                        FluidSelector.ObjectPainter painter = ((FluidSelector.ObjectSetModel) model).objectPainter;

                        // Other painter kinds, and a null painter, fall through without any
                        // action.
                        if (painter instanceof FluidSelector.NamedObjectPainter) {
                            ((FluidSelector.NamedObjectPainter) painter).clearCache();
                        }
                    }
                }
            }
    }

    public void displayedResultChanged(Bitmap bitmap)
    {
        final float planeOffset = getResources().getDimension(R.dimen.plane_separator_thickness);

        super.displayedResultChanged(bitmap);
    }

    /**
     * Replaces effectGroups with a new array on each call, so calling it again discards the
     * earlier EffectType objects. Every type is built against the current model, so model must be
     * set before this runs. The Presets group holds 21 types: 20 are built by
     * DynamicEffectTypeFromJSON.make from a JSON string, and one is an InfraredGL instance. Each
     * JSON string is a nested tree. A node names a filter class followed by its named arguments,
     * "constant" entries carry typed fixed values, and every chain ends in a Variable node. For
     * example, "Negative" is a single ColorAdjustGL whose contrast is -200.0 and whose other
     * settings are neutral.
     */
    protected void initEffectTypes()
    {
        // The groups keep this order: Presets, a separator, an Adjustments entry, a separator,
        // eight library groups from Color to Borders, a separator, three more from Distort to
        // Alchemy, a separator, and a final group of 19 generator types. The final group's title
        // comes from the same string resource that onCreateView uses to look up a button in
        // typeButtonsByName. Changing either title breaks the SHOW_GENERATORS shortcut.
        effectGroups = new EffectGroup[] {

                new EffectGroup(
                        "Presets",
                        R.drawable.ic_icon_145_res,
                        getString(NPFog.d(2115343531)),
                        false,
                        new EffectType[]{

                                DynamicEffectTypeFromJSON.make("Burn","[123148285, \"com.bravotec.paplib.filter.color.ColorAdjustGL\", {\"blur\":[235026169, \"constant\", \"Float\", 0.0],\"blur_vignetting\":[21460542, \"constant\", \"Float\", 0.0],\"brightness\":[57175199, \"constant\", \"Float\", 11.128822],\"contrast\":[109634028, \"constant\", \"Float\", 12.144058],\"hue\":[94783925, \"constant\", \"Float\", 0.0],\"model_scale\":[155236426, \"constant\", \"Float\", 1.7358493],\"model_x\":[200356795, \"constant\", \"Float\", 0.0],\"model_y\":[18362584, \"constant\", \"Float\", 0.0],\"saturation\":[88001585, \"constant\", \"Float\", 14.08268],\"source\":[254460006, \"com.bravotec.paplib.filter.color.NToneGL\", {\"color1\":[215617302, \"constant\", \"Integer\", -65281],\"color2\":[175460503, \"constant\", \"Integer\", -65536],\"color3\":[239829636, \"constant\", \"Integer\", -32768],\"intensity\":[235076205, \"constant\", \"Float\", 41.0],\"normalize\":[216008354, \"constant\", \"Float\", 100.0],\"saturation\":[11820851, \"constant\", \"Float\", 50.0],\"source\":[104874736, \"com.bravotec.paplib.filter.Variable\", {}]}],\"vignetting\":[56741993, \"constant\", \"Float\", 70.92307]}]",model),
                                DynamicEffectTypeFromJSON.make("Vaporize","[209037124, \"com.bravotec.paplib.filter.color.EmphasizeByPaletteGL\", {\"hardness\":[236619976, \"constant\", \"Float\", 50.0],\"intensity\":[162094433, \"constant\", \"Float\", 80.05134],\"palette\":[161947693, \"com.bravotec.paplib.filter.palette.PaletteToImageJ\", {\"palette\":[26640518, \"constant\", [\"Array\", \"Object\"], [-561720.0,-1.666049E7,-1.6386148E7,-5020425.0,-527471.0]]}],\"saturation\":[98680135, \"constant\", \"Float\", 81.87065],\"source\":[78866804, \"com.bravotec.paplib.filter.Variable\", {}],\"tolerance\":[238907037, \"constant\", \"Float\", 40.73884]}]",model),
                                DynamicEffectTypeFromJSON.make("Radioactive","[253156691, \"com.bravotec.paplib.filter.glitch.ChannelSwapGL\", {\"mode\":[145226671, \"constant\", \"Float\", 2510.0],\"source\":[110078908, \"com.bravotec.paplib.filter.Variable\", {}]}]",model),
                                DynamicEffectTypeFromJSON.make("Negative","[80275408, \"com.bravotec.paplib.filter.color.ColorAdjustGL\", {\"blur\":[27046140, \"constant\", \"Float\", 0.0],\"blur_vignetting\":[210523013, \"constant\", \"Float\", 0.0],\"brightness\":[118506970, \"constant\", \"Float\", 0.0],\"contrast\":[131226123, \"constant\", \"Float\", -200.0],\"hue\":[193061096, \"constant\", \"Float\", 0.0],\"model_scale\":[71541505, \"constant\", \"Float\", 1.0],\"model_x\":[3990950, \"constant\", \"Float\", 0.0],\"model_y\":[206212071, \"constant\", \"Float\", 0.0],\"saturation\":[235414420, \"constant\", \"Float\", 0.0],\"source\":[214330941, \"com.bravotec.paplib.filter.Variable\", {}],\"vignetting\":[104969778, \"constant\", \"Float\", 0.0]}]",model),
                                DynamicEffectTypeFromJSON.make("Underworld","[13970101, \"com.bravotec.paplib.filter.color.NToneGL\", {\"color1\":[184204593, \"constant\", \"Integer\", -65281],\"color2\":[122530838, \"constant\", \"Integer\", -65536],\"color3\":[92613015, \"constant\", \"Integer\", -32768],\"intensity\":[237561732, \"constant\", \"Float\", 41.0],\"normalize\":[34405229, \"constant\", \"Float\", 100.0],\"saturation\":[124810146, \"constant\", \"Float\", 50.0],\"source\":[137917246, \"com.bravotec.paplib.filter.color.ColorAdjustGL\", {\"blur\":[258525235, \"constant\", \"Float\", 0.0],\"blur_vignetting\":[118421488, \"constant\", \"Float\", 0.0],\"brightness\":[76210537, \"constant\", \"Float\", 0.0],\"contrast\":[403438, \"constant\", \"Float\", -200.0],\"hue\":[48084111, \"constant\", \"Float\", 0.0],\"model_scale\":[184787740, \"constant\", \"Float\", 1.0],\"model_x\":[266808101, \"constant\", \"Float\", 0.0],\"model_y\":[137417978, \"constant\", \"Float\", 0.0],\"saturation\":[17500843, \"constant\", \"Float\", 0.0],\"source\":[171300104, \"com.bravotec.paplib.filter.Variable\", {}],\"vignetting\":[201610401, \"constant\", \"Float\", 0.0]}]}]",model),
                                DynamicEffectTypeFromJSON.make("Primary","[122944751, \"com.bravotec.paplib.filter.color.TriColorizeGL\", {\"color1\":[218986763, \"constant\", \"Integer\", -65536],\"color2\":[52433896, \"constant\", \"Integer\", -256],\"color3\":[136927745, \"constant\", \"Integer\", -16776961],\"intensity\":[13488294, \"constant\", \"Float\", 80.0],\"saturation\":[60332775, \"constant\", \"Float\", 83.0],\"scale1\":[215385748, \"constant\", \"Float\", 1.2484028],\"scale2\":[248550717, \"constant\", \"Float\", 1.4352709],\"scale3\":[108417330, \"constant\", \"Float\", 1.5028214],\"source\":[197787267, \"com.bravotec.paplib.filter.Variable\", {}],\"x1\":[215971840, \"constant\", \"Float\", 0.82881737],\"x2\":[28723257, \"constant\", \"Float\", -0.37348643],\"x3\":[162811518, \"constant\", \"Float\", -0.36132795],\"y1\":[86245343, \"constant\", \"Float\", -0.013939273],\"y2\":[230954028, \"constant\", \"Float\", -0.9237929],\"y3\":[11153141, \"constant\", \"Float\", 0.94764537]}]",model),
                                DynamicEffectTypeFromJSON.make("Pixel Glow","[97670693, \"com.bravotec.paplib.filter.color.LocalDiffBlendGL\", {\"blend1\":[50205333, \"constant\", \"Float\", 1.0],\"blend2\":[68517802, \"constant\", \"Float\", 0.0],\"blend3\":[25778075, \"constant\", \"Float\", 1.0],\"intensity\":[219002680, \"constant\", \"Float\", 35.0],\"model_angle\":[167396113, \"constant\", \"Float\", 0.0],\"model_scale\":[2354294, \"constant\", \"Float\", 1.0],\"model_x\":[177984119, \"constant\", \"Float\", 0.0],\"model_y\":[226692836, \"constant\", \"Float\", 0.0],\"phase\":[128909133, \"constant\", \"Float\", 0.7853982],\"radius\":[141898201, \"com.bravotec.paplib.filter.numbers.Polynomial\", {\"K0\":[165304834, \"constant\", \"Float\", 0.0],\"K1\":[150019859, \"constant\", \"Float\", 5.0E-4],\"radius\":[189236256, \"com.bravotec.paplib.filter.numbers.FloatIdentity\", {\"radius\":[30684496, \"constant\", \"Float\", 5.0]}]}],\"source\":[198870766, \"com.bravotec.paplib.filter.ScaledImage\", {\"mode\":[192496457, \"constant\", \"String\", \"MAX_ROUND_UPSCALE\"],\"source\":[159997033, \"com.bravotec.paplib.filter.progressive.PixelSortedImage\", {\"intensity\":[144184398, \"constant\", \"Float\", 15.0],\"mode\":[21272943, \"constant\", \"String\", \"ACCURATE\"],\"phase\":[198137468, \"constant\", \"Float\", 0.0],\"source\":[224296688, \"com.bravotec.paplib.filter.ScaledImage\", {\"resolution\":[59362053, \"constant\", \"Float\", 100.0],\"source\":[140846938, \"com.bravotec.paplib.filter.Variable\", {}]}],\"strokes\":[246111627, \"constant\", [\"Array\", \"Object\"], []]}]}],\"source2\":[255206621, \"com.bravotec.paplib.filter.blur.GaussianBlurTwoPass3\", {\"radius\":[18360099, \"com.bravotec.paplib.filter.numbers.Polynomial\", {\"K0\":[167337576, \"constant\", \"Float\", 0.0],\"K1\":[107025025, \"constant\", \"Float\", 0.04],\"radius\":[154613842, \"com.bravotec.paplib.filter.numbers.FloatIdentity\", {\"radius\":[197025574, \"constant\", \"Float\", 5.0]}]}],\"source\":[222856646, \"com.bravotec.paplib.filter.ScaledImage\", {\"mode\":[242239335, \"constant\", \"String\", \"MAX_ROUND_UPSCALE\"],\"source\":[217526177, \"com.bravotec.paplib.filter.progressive.PixelSortedImage\", {\"intensity\":[205125908, \"constant\", \"Float\", 15.0],\"mode\":[134960573, \"constant\", \"String\", \"ACCURATE\"],\"phase\":[237062066, \"constant\", \"Float\", 0.0],\"source\":[202325000, \"com.bravotec.paplib.filter.ScaledImage\", {\"resolution\":[229634819, \"constant\", \"Float\", 100.0],\"source\":[122131072, \"com.bravotec.paplib.filter.Variable\", {}]}],\"strokes\":[119312569, \"constant\", [\"Array\", \"Object\"], []]}]}]}]}]",model),
                                DynamicEffectTypeFromJSON.make("Comics","[106748142, \"com.bravotec.paplib.filter.color.LocalDiffBlendGL\", {\"blend1\":[111630750, \"constant\", \"Float\", 1.0],\"blend2\":[12811391, \"constant\", \"Float\", 0.0],\"blend3\":[207938636, \"constant\", \"Float\", -1.0],\"intensity\":[55348373, \"constant\", \"Float\", 50.0],\"model_angle\":[179007914, \"constant\", \"Float\", 0.0],\"model_scale\":[186474907, \"constant\", \"Float\", 1.0],\"model_x\":[136444216, \"constant\", \"Float\", 0.0],\"model_y\":[162946321, \"constant\", \"Float\", 0.0],\"phase\":[254213750, \"constant\", \"Float\", 0.7853982],\"radius\":[25750098, \"com.bravotec.paplib.filter.numbers.Polynomial\", {\"K0\":[174488695, \"constant\", \"Float\", 0.0],\"K1\":[43610340, \"constant\", \"Float\", 5.0E-4],\"radius\":[131555037, \"com.bravotec.paplib.filter.numbers.FloatIdentity\", {\"radius\":[1227085, \"constant\", \"Float\", 5.0]}]}],\"source\":[185472162, \"com.bravotec.paplib.filter.color.PosterizeByPaletteGL\", {\"palette\":[110384435, \"com.bravotec.paplib.filter.palette.PaletteToImageJ\", {\"palette\":[184323074, \"constant\", [\"Array\", \"Integer\"], [-16777216,-13873564,-13142123,-9588816,-5647427,-6176647,-13393621,-3030745,-266414,-964833,-2022306,-5336213,-3493512,-1131401,-264761]]}],\"source\":[185106541, \"com.bravotec.paplib.filter.color.ColorAdjustGL\", {\"blur\":[196897043, \"constant\", \"Float\", 8.0],\"blur_vignetting\":[250525520, \"constant\", \"Float\", 0.0],\"brightness\":[257858889, \"constant\", \"Float\", 0.0],\"contrast\":[246113870, \"constant\", \"Float\", 0.0],\"hue\":[108692335, \"constant\", \"Float\", 0.0],\"model_scale\":[219150460, \"constant\", \"Float\", 1.0],\"model_x\":[157992197, \"constant\", \"Float\", 0.0],\"model_y\":[22780250, \"constant\", \"Float\", 0.0],\"saturation\":[39184267, \"constant\", \"Float\", 20.0],\"source\":[195174504, \"com.bravotec.paplib.filter.Variable\", {}],\"vignetting\":[39300225, \"constant\", \"Float\", 0.0]}]}],\"source2\":[126031814, \"com.bravotec.paplib.filter.blur.GaussianBlurTwoPass3\", {\"radius\":[205124276, \"com.bravotec.paplib.filter.numbers.Polynomial\", {\"K0\":[44691750, \"constant\", \"Float\", 0.0],\"K1\":[54096231, \"constant\", \"Float\", 0.04],\"radius\":[221488007, \"com.bravotec.paplib.filter.numbers.FloatIdentity\", {\"radius\":[212654868, \"constant\", \"Float\", 5.0]}]}],\"source\":[197236218, \"com.bravotec.paplib.filter.color.PosterizeByPaletteGL\", {\"palette\":[108738475, \"com.bravotec.paplib.filter.palette.PaletteToImageJ\", {\"palette\":[97619901, \"constant\", [\"Array\", \"Integer\"], [-16777216,-13873564,-13142123,-9588816,-5647427,-6176647,-13393621,-3030745,-266414,-964833,-2022306,-5336213,-3493512,-1131401,-264761]]}],\"source\":[36589605, \"com.bravotec.paplib.filter.color.ColorAdjustGL\", {\"blur\":[221510066, \"constant\", \"Float\", 8.0],\"blur_vignetting\":[115457283, \"constant\", \"Float\", 0.0],\"brightness\":[151426176, \"constant\", \"Float\", 0.0],\"contrast\":[67922617, \"constant\", \"Float\", 0.0],\"hue\":[98828030, \"constant\", \"Float\", 0.0],\"model_scale\":[3745375, \"constant\", \"Float\", 1.0],\"model_x\":[243300524, \"constant\", \"Float\", 0.0],\"model_y\":[41941365, \"constant\", \"Float\", 0.0],\"saturation\":[66915594, \"constant\", \"Float\", 20.0],\"source\":[208914811, \"com.bravotec.paplib.filter.Variable\", {}],\"vignetting\":[80901016, \"constant\", \"Float\", 0.0]}]}]}]}]",model),
                                DynamicEffectTypeFromJSON.make("Arctic","[122944751, \"com.bravotec.paplib.filter.color.TriColorizeGL\", {\"color1\":[218986763, \"constant\", \"Integer\", -5614081],\"color2\":[52433896, \"constant\", \"Integer\", -16733441],\"color3\":[136927745, \"constant\", \"Integer\", -16776961],\"intensity\":[13488294, \"constant\", \"Float\", 80.0],\"saturation\":[60332775, \"constant\", \"Float\", 83.0],\"scale1\":[215385748, \"constant\", \"Float\", 1.2484028],\"scale2\":[248550717, \"constant\", \"Float\", 1.4352709],\"scale3\":[108417330, \"constant\", \"Float\", 1.5028214],\"source\":[197787267, \"com.bravotec.paplib.filter.Variable\", {}],\"x1\":[215971840, \"constant\", \"Float\", 0.82881737],\"x2\":[28723257, \"constant\", \"Float\", -0.37348643],\"x3\":[162811518, \"constant\", \"Float\", -0.36132795],\"y1\":[86245343, \"constant\", \"Float\", -0.013939273],\"y2\":[230954028, \"constant\", \"Float\", -0.9237929],\"y3\":[11153141, \"constant\", \"Float\", 0.94764537]}]",model),
                                DynamicEffectTypeFromJSON.make("Steel","[157600186, \"com.bravotec.paplib.filter.color.ColorAdjustGL\", {\"blur\":[210093958, \"constant\", \"Float\", 0.0],\"blur_vignetting\":[258275399, \"constant\", \"Float\", 14.742404],\"brightness\":[260933748, \"constant\", \"Float\", 6.0],\"contrast\":[210674077, \"constant\", \"Float\", 2.0],\"hue\":[174511634, \"constant\", \"Float\", 0.0],\"saturation\":[116314595, \"constant\", \"Float\", -10.742859],\"source\":[164821733, \"com.bravotec.paplib.filter.color.ColorizeGL\", {\"color\":[3454944, \"constant\", \"Integer\", -1],\"source\":[81809582, \"com.bravotec.paplib.filter.color.ColorizeGL\", {\"color1\":[230210201, \"constant\", \"Integer\", -16733441],\"intensity\":[198721886, \"constant\", \"Float\", 8.101795],\"saturation\":[196258111, \"constant\", \"Float\", 50.0],\"source\":[6124044, \"com.bravotec.paplib.filter.Variable\", {}]}]}],\"vignetting\":[30500693, \"constant\", \"Float\", 37.57176],\"x\":[73602410, \"constant\", \"Float\", 0.0],\"y\":[145922651, \"constant\", \"Float\", 0.0]}]",model),
                                DynamicEffectTypeFromJSON.make("Vintage","[54213574, \"com.bravotec.paplib.filter.color.ColorAdjustGL\", {\"blur\":[178212434, \"constant\", \"Float\", 0.0],\"blur_vignetting\":[85820707, \"constant\", \"Float\", 39.28861],\"brightness\":[137660960, \"constant\", \"Float\", 9.546043],\"contrast\":[87343065, \"constant\", \"Float\", 5.1869354],\"hue\":[79691166, \"constant\", \"Float\", 0.0],\"model_scale\":[188305535, \"constant\", \"Float\", 1.0],\"model_x\":[254289996, \"constant\", \"Float\", 0.0],\"model_y\":[120094869, \"constant\", \"Float\", 0.0],\"saturation\":[195712426, \"constant\", \"Float\", 0.0],\"source\":[260012538, \"com.bravotec.paplib.filter.texture.PerlinGrainSourcedGL\", {\"count\":[152860059, \"constant\", \"Float\", 5.0],\"intensity\":[232095032, \"constant\", \"Float\", 54.11267],\"model_angle\":[22909201, \"constant\", \"Float\", 0.0],\"model_scale\":[187703926, \"constant\", \"Float\", 22.957993],\"model_x\":[188928119, \"constant\", \"Float\", -0.03194162],\"model_y\":[167851236, \"constant\", \"Float\", -0.032828886],\"source\":[239986063, \"com.bravotec.paplib.filter.color.NToneGL\", {\"color1\":[217656653, \"constant\", \"Integer\", -45044],\"intensity\":[141815810, \"constant\", \"Float\", 100.0],\"normalize\":[654611, \"constant\", \"Float\", 100.0],\"saturation\":[252623696, \"constant\", \"Float\", 11.464287],\"source\":[104354121, \"com.bravotec.paplib.filter.Variable\", {}]}],\"source2\":[30231467, \"com.bravotec.paplib.filter.generator.NoiseImage\", {\"height\":[104139342, \"constant\", \"Integer\", 32],\"width\":[67983215, \"constant\", \"Integer\", 32]}]}],\"vignetting\":[153894012, \"constant\", \"Float\", 44.94613]}]",model),
                                DynamicEffectTypeFromJSON.make("High-key","[262825186, \"com.bravotec.paplib.filter.color.ColorAdjustGL\", {\"blur\":[34467118, \"constant\", \"Float\", 0.0],\"blur_vignetting\":[231092431, \"constant\", \"Float\", 0.0],\"brightness\":[257690204, \"constant\", \"Float\", 23.466682],\"contrast\":[75538789, \"constant\", \"Float\", 20.0],\"hue\":[84913722, \"constant\", \"Float\", 0.0],\"model_scale\":[161417963, \"constant\", \"Float\", 1.0],\"model_x\":[181235784, \"constant\", \"Float\", 0.0],\"model_y\":[22998753, \"constant\", \"Float\", 0.0],\"saturation\":[87716870, \"constant\", \"Float\", 0.0],\"source\":[199322311, \"com.bravotec.paplib.filter.Variable\", {}],\"vignetting\":[174934260, \"constant\", \"Float\", 0.0]}]",model),
                                DynamicEffectTypeFromJSON.make("Prune","[26248902, \"com.bravotec.paplib.filter.color.ColorAdjustGL\", {\"blur\":[8276306, \"constant\", \"Float\", 0.0],\"blur_vignetting\":[126379043, \"constant\", \"Float\", 0.0],\"brightness\":[161971488, \"constant\", \"Float\", 1.0],\"contrast\":[187709145, \"constant\", \"Float\", 2.0],\"hue\":[152283294, \"constant\", \"Float\", 0.0],\"saturation\":[49487743, \"constant\", \"Float\", 0.0],\"source\":[256545953, \"com.bravotec.paplib.filter.color.ColorizeGL\", {\"color\":[5720908, \"constant\", \"Integer\", -1],\"source\":[75896058, \"com.bravotec.paplib.filter.color.NToneGL\", {\"color1\":[151892138, \"constant\", \"Integer\", -5636011],\"intensity\":[69481627, \"constant\", \"Float\", 34.68093],\"normalize\":[106156088, \"constant\", \"Float\", 100.0],\"saturation\":[242280465, \"constant\", \"Float\", 59.00952],\"source\":[183381366, \"com.bravotec.paplib.filter.Variable\", {}]}]}],\"vignetting\":[143097719, \"constant\", \"Float\", 19.0],\"x\":[126990308, \"constant\", \"Float\", 0.0],\"y\":[225113165, \"constant\", \"Float\", 0.0]}]",model),
                                DynamicEffectTypeFromJSON.make("Uncalibrate","[24156525, \"com.bravotec.paplib.filter.color.ColorOffsetGL\", {\"color1\":[160063337, \"constant\", \"Integer\", -16711681],\"color2\":[221433326, \"constant\", \"Integer\", -65536],\"scale1\":[225731215, \"constant\", \"Float\", 1.0],\"scale2\":[170899740, \"constant\", \"Float\", 1.0],\"source\":[140544293, \"com.bravotec.paplib.filter.Variable\", {}],\"vignetting\":[42064634, \"constant\", \"Float\", 100.0],\"x1\":[157194411, \"constant\", \"Float\", -0.015],\"x2\":[252529416, \"constant\", \"Float\", 0.09398562],\"y1\":[95785633, \"constant\", \"Float\", 0.01],\"y2\":[176336070, \"constant\", \"Float\", 0.012081819]}]",model),
                                DynamicEffectTypeFromJSON.make("Glamor","[121379705, \"com.bravotec.paplib.filter.color.VignetteBlendGL\", {\"hardness\":[186504425, \"constant\", \"Float\", 30.0],\"intensity\":[130602350, \"constant\", \"Float\", 67.01431],\"model_angle\":[43947023, \"constant\", \"Float\", 0.0],\"model_scale\":[20696220, \"constant\", \"Float\", 0.8],\"model_x\":[192272037, \"constant\", \"Float\", 0.0],\"model_y\":[19978874, \"constant\", \"Float\", 0.0],\"source\":[146432555, \"com.bravotec.paplib.filter.Variable\", {}],\"source2\":[147860170, \"com.bravotec.paplib.filter.blur.GaussianBlurTwoPass3\", {\"blur\":[159848072, \"constant\", \"Float\", 10.0],\"source\":[210909217, \"com.bravotec.paplib.filter.Variable\", {}]}],\"vignetting\":[31597638, \"constant\", \"Float\", 25.78649]}]",model),
                                DynamicEffectTypeFromJSON.make("Mellow","[8161675, \"com.bravotec.paplib.filter.color.ColorAdjustGL\", {\"blur\":[170406759, \"constant\", \"Float\", 0.0],\"blur_vignetting\":[191984916, \"constant\", \"Float\", 0.0],\"brightness\":[41099709, \"constant\", \"Float\", 0.0],\"contrast\":[75178930, \"constant\", \"Float\", -21.78946],\"hue\":[184196867, \"constant\", \"Float\", 0.0],\"model_scale\":[142265984, \"constant\", \"Float\", 1.0],\"model_x\":[238361785, \"constant\", \"Float\", 0.0],\"model_y\":[192137470, \"constant\", \"Float\", 0.0],\"saturation\":[167651423, \"constant\", \"Float\", -100.0],\"source\":[167662252, \"com.bravotec.paplib.filter.Variable\", {}],\"vignetting\":[193055605, \"constant\", \"Float\", 0.0]}]",model),
                                DynamicEffectTypeFromJSON.make("Stark","[108771115, \"com.bravotec.paplib.filter.color.ColorAdjustGL\", {\"blur\":[159161095, \"constant\", \"Float\", 0.0],\"blur_vignetting\":[263476276, \"constant\", \"Float\", 0.0],\"brightness\":[94888541, \"constant\", \"Float\", 0.0],\"contrast\":[6416338, \"constant\", \"Float\", 25.0],\"hue\":[213770403, \"constant\", \"Float\", 0.0],\"model_scale\":[140279712, \"constant\", \"Float\", 1.0],\"model_x\":[67454809, \"constant\", \"Float\", 0.0],\"model_y\":[164802334, \"constant\", \"Float\", 0.0],\"saturation\":[256107519, \"constant\", \"Float\", -100.0],\"source\":[93976012, \"com.bravotec.paplib.filter.Variable\", {}],\"vignetting\":[54132757, \"constant\", \"Float\", 0.0]}]",model),
                                DynamicEffectTypeFromJSON.make("Poster","[265476826, \"com.bravotec.paplib.filter.texture.PerlinGrainSourcedGL\", {\"count\":[26217703, \"constant\", \"Float\", 5.0],\"intensity\":[267260052, \"constant\", \"Float\", 34.0],\"model_angle\":[132273981, \"constant\", \"Float\", 0.0],\"model_scale\":[136440626, \"constant\", \"Float\", 24.00942],\"model_x\":[113676419, \"constant\", \"Float\", 0.124136046],\"model_y\":[182821376, \"constant\", \"Float\", -0.022003982],\"source\":[229216206, \"com.bravotec.paplib.filter.color.PosterizeByPaletteGL\", {\"palette\":[39268079, \"com.bravotec.paplib.filter.palette.PaletteToImageJ\", {\"palette\":[119679545, \"constant\", [\"Array\", \"Integer\"], [-9333089,-16764593,-2615007,-203608,-3422305]]}],\"source\":[121470153, \"com.bravotec.paplib.filter.color.ColorAdjustGL\", {\"blur\":[58689662, \"constant\", \"Float\", 10.0],\"blur_vignetting\":[139964895, \"constant\", \"Float\", 0.0],\"brightness\":[117628460, \"constant\", \"Float\", 0.0],\"contrast\":[233976053, \"constant\", \"Float\", 0.0],\"hue\":[226995850, \"constant\", \"Float\", 0.0],\"model_scale\":[45059323, \"constant\", \"Float\", 1.0],\"model_x\":[114667800, \"constant\", \"Float\", 0.0],\"model_y\":[92399473, \"constant\", \"Float\", 0.0],\"saturation\":[255469910, \"constant\", \"Float\", 0.0],\"source\":[48233943, \"com.bravotec.paplib.filter.Variable\", {}],\"vignetting\":[67159748, \"constant\", \"Float\", 0.0]}]}],\"source2\":[168938251, \"com.bravotec.paplib.filter.generator.NoiseImage\", {\"height\":[8161709, \"constant\", \"Integer\", 32],\"width\":[264733922, \"constant\", \"Integer\", 32]}]}]",model),
                                DynamicEffectTypeFromJSON.make("Ultraviolet","[185511352, \"com.bravotec.paplib.filter.color.ChannelDesaturateGL\", {\"blue\":[215805284, \"constant\", \"Float\", -71.0],\"green\":[163429325, \"constant\", \"Float\", 100.0],\"intensity\":[42966146, \"constant\", \"Float\", 100.0],\"mode\":[123826067, \"constant\", \"String\", \"NORMALIZED\"],\"model_scale\":[53312464, \"constant\", \"Float\", 1.0],\"model_x\":[150423497, \"constant\", \"Float\", 0.0],\"model_y\":[127860430, \"constant\", \"Float\", 0.0],\"red\":[27881967, \"constant\", \"Float\", 16.0],\"source\":[62293244, \"com.bravotec.paplib.filter.Variable\", {}]}]",model),
                                new InfraredGL(model),
                                DynamicEffectTypeFromJSON.make("Blissed out","[30476015, \"com.bravotec.paplib.filter.MaskBlend\", {\"blend_type\":[24969894, \"constant\", \"String\", \"NORMAL\"],\"invert_area\":[191685863, \"constant\", \"Boolean\", true],\"source\":[4035785, \"com.bravotec.paplib.filter.color.BokehLightsGL\", {\"blend_type\":[214304916, \"constant\", \"String\", \"NORMAL\"],\"color1\":[224849725, \"constant\", \"Integer\", -8802836],\"color_variability\":[132555570, \"constant\", \"Float\", 58.145107],\"count\":[228124803, \"constant\", \"Float\", 15.0],\"intensity\":[155523584, \"constant\", \"Float\", 50.0],\"invert_area\":[207110713, \"constant\", \"Boolean\", true],\"model_angle\":[114802814, \"constant\", \"Float\", 0.0],\"model_scale\":[100108767, \"constant\", \"Float\", 0.2627069],\"model_x\":[132240940, \"constant\", \"Float\", -9.765625E-4],\"model_y\":[208783605, \"constant\", \"Float\", 0.0020073785],\"radius\":[170616458, \"constant\", \"Float\", 30.0],\"radius_variability\":[108324091, \"constant\", \"Float\", 100.0],\"regularity\":[44837144, \"constant\", \"Float\", 25.560942],\"source\":[140705649, \"com.bravotec.paplib.filter.Variable\", {}],\"source mask\":[168019918, \"com.bravotec.paplib.filter.generator.RadialGradientGL\", {\"aspect_ratio\":[241262934, \"constant\", \"Float\", 1.0],\"color1\":[161666519, \"constant\", \"Integer\", -16777216],\"color2\":[46579396, \"constant\", \"Integer\", -1],\"hardness\":[207036845, \"constant\", \"Float\", 50.0],\"model_angle\":[103431394, \"constant\", \"Float\", 0.0],\"model_scale\":[123009139, \"constant\", \"Float\", 1.0],\"model_x\":[248709936, \"constant\", \"Float\", 0.0],\"model_y\":[32582569, \"constant\", \"Float\", 0.0],\"posterize_cout\":[213075246, \"constant\", \"Float\", 256.0]}]}],\"source mask\":[60330714, \"com.bravotec.paplib.filter.generator.RadialGradientGL\", {\"aspect_ratio\":[117221583, \"constant\", \"Float\", 1.0],\"color1\":[69018204, \"constant\", \"Integer\", -16777216],\"color2\":[514405, \"constant\", \"Integer\", -1],\"hardness\":[11699770, \"constant\", \"Float\", 50.0],\"model_angle\":[197460715, \"constant\", \"Float\", 0.0],\"model_scale\":[109578312, \"constant\", \"Float\", 1.0],\"model_x\":[169977569, \"constant\", \"Float\", 0.0],\"model_y\":[70437894, \"constant\", \"Float\", 0.0],\"posterize_cout\":[107930311, \"constant\", \"Float\", 256.0]}],\"source2\":[54092020, \"com.bravotec.paplib.filter.Variable\", {}]}]",model),
                }),

                EffectGroup.separatorInstance(),

                new EffectGroup(
                        "Adjustments",
                        new Runnable() {
                            // The Adjustments group carries no EffectType list. It is given a
                            // Runnable instead, and the Runnable puts the basic adjustment
                            // controls on the main toolbar.
                            @Override
                            public void run()
                            {
                                // Runs only when the Runnable is invoked, not while the group
                                // array is being built.
                                addBasicAdjustmentsToMainToolbar();
                            }
                        }
                ),

                EffectGroup.separatorInstance(),

                new ColorGroup(model, this),

                new BlackAndWhiteGroup(model, this),

                new BlurGroup(model, this),

                new VignetteGroup(model, this),

                new TextureGroup(model, this),

                new LightsGroup(model, this),

                new ShapesGroup(model, this),

                new BordersGroup(model, this),

                EffectGroup.separatorInstance(),

                new DistortForChromaGroup(model, this),

                new GlitchGroup(model, this),

                new AlchemyForChromaGroup(model, this),

                EffectGroup.separatorInstance(),

                new EffectGroup(
                        getString(NPFog.d(2115344325)),
                        R.drawable.ic_headsets,
                        getString(NPFog.d(2115343441)),
                        getString(NPFog.d(2115344371)),
                        new EffectType[]{
                                new HorizontalGradientGL(model),
                                new VerticalGradientGL(model),
                                new GradientsGL(model),
                                new FourCornerGradientGL(model),
                                new RadialGradientGL(model),
                                new RoundedRectangleGL(model),
                                new LinesGL(model),
                                new CheckerboardGL(model),
                                new GenHexCube(model),
                                new MoireGL(model),
                                new GenMetaballs(model),
                                new VoronoiNoiseGL(model),
                                new VoronoiGems(model),
                                new CircleStreaksGL(model),
                                new Rosace(model),
                                new SineWaves(model),
                                new TruchetGL(model),
                                new Circuit(model),
                                new CitySkyline(model)
                        }),

        };
    }

    /**
     * Builds the bottom toolbar and fills it in order: effect-group buttons, then an optional
     * bookmark loader, a separator, crop, eraser and an optional area-of-effect button. It then
     * registers the toolbar and its buttons with viewManager. initManagedViews calls it last,
     * after activity has been assigned and the other toolbars exist.
     */
    protected void initMainToolbar()
    {
        // A new Toolbar is created on every call. The constructor needs activity to be non-null.
        mainToolbar = new Toolbar(activity);
        // rootView is cast to RelativeLayout, and any other layout type throws a
        // ClassCastException here.
        mainToolbar.addToBottomOfRelativeLayout((RelativeLayout) rootView);
        mainToolbar.setShowScrollHint(model.getSettings().showScrollViewHints);

        // effectGroups has to be filled before initEffectGroupButtons on the next line makes the
        // group buttons. Any change to the list of groups belongs in initEffectTypes.
        initEffectTypes();

        initEffectGroupButtons();

        // The bookmark loader is placed only when bookmark UI is enabled in settings. The
        // separator below is added in either case.
        if (model.getSettings().showBookmarkUi) {
            addbookmarkLoadButtonToToolbar(mainToolbar);
        }
        mainToolbar.addSeparator();

        addCropButtonToMainToolbar();
        addEraserToMainToolbar();

        // Uses the same aoeAction as areaOfEffectParameterButton in the parameters toolbar, so
        // both buttons trigger the same action.
        areaOfEffectButton = mainToolbar.newToggleButton(R.drawable.area_of_effect_icon, aoeAction);
        // The long-press tip is attached even when the button is not placed on the toolbar.
        activity.getTipDisplay().addLongPressTip(areaOfEffectButton, R.string.tip_area_of_effect_new);
        // The area-of-effect button is always created and registered with viewManager, but it is
        // added to the toolbar only when showBookmarkUi is set.
        if (model.getSettings().showBookmarkUi) {
            mainToolbar.add(areaOfEffectButton);
        }
        mainToolbar.setViewManager(viewManager);

        // The toolbar fades in and out from the bottom, while its individual buttons use
        // FadeInOut.NONE.
        viewManager.add(mainToolbar, ViewManager.FadeInOut.BOTTOM, "mainToolbar");
        viewManager.add(adjustButton, ViewManager.FadeInOut.NONE, "adjustButton");
        viewManager.add(cropButton, ViewManager.FadeInOut.NONE, "cropButton");
        viewManager.add(eraserButton, ViewManager.FadeInOut.NONE, "eraserButton");
        viewManager.add(areaOfEffectButton, ViewManager.FadeInOut.NONE, "areaOfEffectButton");

        // Groups adjust, crop and area-of-effect under the name "main buttons". The eraser button
        // is registered on its own and is not part of this group.
        viewManager.addCheckedExclusives("main buttons", adjustButton, cropButton, areaOfEffectButton);
   }

    /**
     * The superclass runs first. After it, activity and mirrorModel are set, and only then are the
     * toolbars built. The main toolbar comes last, after the top, cancel/confirm, parameters,
     * adjustments, crop, area-of-effect and eraser toolbars.
     */
    protected void initManagedViews(boolean replaced)
    {
        super.initManagedViews(replaced);
        // Assigned before any toolbar is built, because every Toolbar constructor and
        // initMainToolbar use it.
        activity = (ChromaActivity)getActivity();

        // Assigned here, before any mirror filter or ref runnable can be created from this
        // fragment.
        mirrorModel = (ChromaModel) activity.getModel();

        initBookmarksSelector();
        // The top toolbar is built with the developer flag from settings.
        initTopToolbar(model.settings.hasDev());
        // The third flag is true only when the settings place the area-of-effect button beside
        // cancel/confirm. initParametersToolbar checks the same setting against
        // WITH_FILTER_PARAMETERS, so under either of those two values the button is added to at
        // most one of the two toolbars.
        initCancelConfirmToolbar(
                true,
                true,
                model.settings.getAoeInFiltterButtonLocation(activity) == Settings.AoeInFiltterButtonLocation.WITH_CANCEL_CONFIRM,
                model.settings.getShowBookmarkButtonInCancelConfirm()
        );
        initParametersToolbar();
        initAdjustmentsToolbar();
        initCropToolbar();
        initCancelConfirmAOEToolbar();
        initAreaOfEffectToolbar();
        initEraserToolbar();
        initMainToolbar();
    }

    /**
     * Builds the filter-parameters toolbar. The toolbar starts hidden and sits above the
     * cancel/confirm bar. It makes the pan, zoom, offset, rotation and draw buttons and registers
     * them with viewManager. Generic parameters are initialised before the buttons, and color
     * parameters after the toolbar itself has been registered.
     */
    protected void initParametersToolbar()
    {
        // Positions each parameter view at the bottom of layer2 with a margin equal to the
        // cancel/confirm toolbar height, so parameter views stay clear of that bar. The dimension
        // is read again on each call.
        final TypedThunk1<View> parametersPlacer = new TypedThunk1<View> () {
            public void eval(View view)
            {
                int margin = (int) getResources().getDimension(R.dimen.toolbar_cancel_confirm_height);
                Layouts.bottom(layer2, view, margin);
            }
        };
        parametersToolbar = new Toolbar(activity);
        // The toolbar is also offset by the cancel/confirm height, which stacks it directly above
        // that bar.
        parametersToolbar.addToBottomOfRelativeLayout((RelativeLayout) rootView, (int) getResources().getDimension(R.dimen.toolbar_cancel_confirm_height));

        // Always created and registered with viewManager, but added to this toolbar only under
        // WITH_FILTER_PARAMETERS. In that case a separator follows it.
        areaOfEffectParameterButton = parametersToolbar.newToggleButton(R.drawable.area_of_effect_icon, aoeAction);
        if (model.settings.getAoeInFiltterButtonLocation(activity) == Settings.AoeInFiltterButtonLocation.WITH_FILTER_PARAMETERS) {
            parametersToolbar.add(areaOfEffectParameterButton);
            parametersToolbar.addSeparator();
        }

        // Generic parameters receive the toolbar and the placer before the pan/zoom buttons below
        // are made.
        Parameters.Utils_2.initGenericParameters(this, parametersToolbar, parametersPlacer);

        // Each call pairs a key string, an icon and a DelegationMode. For example,
        // moveAndScaleRedButton uses the key "moveAndScaleRed" with ScaleAndPanRed.
        moveAndScaleButton = Selectors.Utils.makeMoveAndScaleButton("moveAndScale", this, R.drawable.move_and_scale_icon, FragmentMain.DelegationMode.Window);
        moveAndScaleButton1 = Selectors.Utils.makeMoveAndScaleButton("moveAndScale1", this, R.drawable.move_and_scale1_icon, FragmentMain.DelegationMode.ScaleAndPan1);
        moveAndScaleButton2 = Selectors.Utils.makeMoveAndScaleButton("moveAndScale2", this, R.drawable.move_and_scale2_icon, FragmentMain.DelegationMode.ScaleAndPan2);
        moveAndScaleShapeButton = Selectors.Utils.makeMoveAndScaleButton("moveAndScaleShape", this, R.drawable.move_and_scale_shape_icon, FragmentMain.DelegationMode.ScaleAndPanShape);
        moveAndScaleRedButton = Selectors.Utils.makeMoveAndScaleButton("moveAndScaleRed", this, R.drawable.move_and_scale_red_icon, FragmentMain.DelegationMode.ScaleAndPanRed);
        moveAndScaleGreenButton = Selectors.Utils.makeMoveAndScaleButton("moveAndScaleGreen", this, R.drawable.move_and_scale_green_icon, FragmentMain.DelegationMode.ScaleAndPanGreen);
        moveAndScaleBlueButton = Selectors.Utils.makeMoveAndScaleButton("moveAndScaleBlue", this, R.drawable.move_and_scale_blue_icon, FragmentMain.DelegationMode.ScaleAndPanBlue);
        moveAndScale1Button = Selectors.Utils.makeMoveAndScaleButton("moveAndScale1", this, R.drawable.move_and_scale_1_icon, FragmentMain.DelegationMode.ScaleAndPan1);
        moveAndScale2Button = Selectors.Utils.makeMoveAndScaleButton("moveAndScale2", this, R.drawable.move_and_scale_2_icon, FragmentMain.DelegationMode.ScaleAndPan2);
        moveAndScale3Button = Selectors.Utils.makeMoveAndScaleButton("moveAndScale3", this, R.drawable.move_and_scale_3_icon, FragmentMain.DelegationMode.ScaleAndPan3);
        offsetButton = Selectors.Utils.makeMoveAndScaleButton("offset", this, R.drawable.ic_compass, FragmentMain.DelegationMode.Offset);
        rotationButton = Selectors.Utils.makeMoveAndScaleButton("modelRotation", this, R.drawable.ic_rotate, FragmentMain.DelegationMode.ModelRotation);
        drawButton = Selectors.Utils.makeTraceButton("draw",this, R.drawable.ic_draw_1_icon, FragmentMain.DelegationMode.Interaction);

        // An empty array. The copy into filterParameterButtons2 and the "parameter buttons"
        // checked group therefore receive no views from this fragment.
        filterParameterButtons = new View[]{
        };
        filterParameterButtons2.addAll(Collections.arrayList(filterParameterButtons));

        // Holds all 13 pan/zoom/offset/rotation/draw buttons in a fixed order. The array is stored
        // in panZoomButtons.
        final View[] panZoomButtonArray = {
            moveAndScaleButton,
            moveAndScaleButton1,
            moveAndScaleButton2,
            moveAndScaleShapeButton,
            moveAndScaleRedButton,
            moveAndScaleGreenButton,
            moveAndScaleBlueButton,
            moveAndScale1Button,
            moveAndScale2Button,
            moveAndScale3Button,
            offsetButton,
            rotationButton,
            drawButton,
        };
        panZoomButtons = panZoomButtonArray;

        // Each button is registered under its field name with FadeInOut.NONE. The names are the
        // keys viewManager knows them by, so renaming a string here changes the registration.
        viewManager.add(areaOfEffectParameterButton, ViewManager.FadeInOut.NONE, "areaOfEffectParameterButton");
        viewManager.add(moveAndScaleButton, ViewManager.FadeInOut.NONE, "moveAndScaleButton");
        viewManager.add(moveAndScaleButton1, ViewManager.FadeInOut.NONE, "moveAndScaleButton1");
        viewManager.add(moveAndScaleButton2, ViewManager.FadeInOut.NONE, "moveAndScaleButton2");
        viewManager.add(moveAndScaleShapeButton, ViewManager.FadeInOut.NONE, "moveAndScaleShapeButton");
        viewManager.add(moveAndScaleRedButton, ViewManager.FadeInOut.NONE, "moveAndScaleRedButton");
        viewManager.add(moveAndScaleGreenButton, ViewManager.FadeInOut.NONE, "moveAndScaleGreenButton");
        viewManager.add(moveAndScaleBlueButton, ViewManager.FadeInOut.NONE, "moveAndScaleBlueButton");
        viewManager.add(moveAndScale1Button, ViewManager.FadeInOut.NONE, "moveAndScale1Button");
        viewManager.add(moveAndScale2Button, ViewManager.FadeInOut.NONE, "moveAndScale2Button");
        viewManager.add(moveAndScale3Button, ViewManager.FadeInOut.NONE, "moveAndScale3Button");
        viewManager.add(offsetButton, ViewManager.FadeInOut.NONE, "offsetButton");
        viewManager.add(rotationButton, ViewManager.FadeInOut.NONE, "rotationButton");
        viewManager.add(drawButton, ViewManager.FadeInOut.NONE, "drawButton");

        viewManager.addCheckedExclusives("parameter buttons", filterParameterButtons);

        // A zero-length array, so the "selectors" visibility group is registered with no members.
        View[] selectorButtonsArray = new View[0];

        viewManager.addVisibilityExclusives("selectors", selectorButtonsArray);

        // Hidden until something in the view flow shows it. The main toolbar, in contrast, is not
        // hidden here.
        parametersToolbar.setVisibility(View.GONE);
        parametersToolbar.setViewManager(viewManager);

        // The toolbar is registered after its view manager is set, and it fades at the bottom like
        // the main toolbar.
        viewManager.add(parametersToolbar, ViewManager.FadeInOut.BOTTOM, "parametersToolbar");

        // Color parameters are set up last and use the same placer as the generic parameters.
        Parameters.Utils_2.initColorParameters(this, parametersToolbar, parametersPlacer);
    }

    /**
     * Create a horizontal mirror filter.
     */
    public Filter makeHorizontalMirrorFilter(
            boolean mirror_x_1,
            boolean mirror_y_1,
            boolean mirror_x_2,
            boolean mirror_y_2
    ) {
        // A fresh MirrorImage is returned on each call. The flip flags are wrapped as constants,
        // so later changes to the caller's booleans have no effect on it.
        Filter mirror = new MirrorImage();
        // preFilter is read once, now. If the field is later replaced, this mirror keeps the
        // Filter object it had at creation. mirrorModel must be non-null here.
        mirror.setArg("source", mirrorModel.preFilter);
        // orientation true is the only difference from makeVerticalMirrorFilter, which passes
        // false. All other arguments match.
        mirror.setArg("orientation", new Constant(true));
        mirror.setArg("aspect_ratio",new Constant(1.0f));
        mirror.setArg("offset_x",new Constant(0.0f));
        mirror.setArg("offset_y",new Constant(0.0f));
        // For example, makeHorizontalMirrorFilter(true, false, false, true) sets flip_x1 true,
        // flip_y1 false, flip_x2 false and flip_y2 true. Aspect ratio and scale are 1.0 and both
        // offsets are 0.0.
        mirror.setArg("flip_x1",new Constant(mirror_x_1));
        mirror.setArg("flip_y1",new Constant(mirror_y_1));
        mirror.setArg("flip_x2",new Constant(mirror_x_2));
        mirror.setArg("flip_y2",new Constant(mirror_y_2));
        mirror.setArg("scale",new Constant(1.0f));

        return mirror;
    }

    /**
     * Create a vertical mirror filter.
     */
    public Filter makeVerticalMirrorFilter(
            boolean mirror_x_1,
            boolean mirror_y_1,
            boolean mirror_x_2,
            boolean mirror_y_2
    ) {
        Filter mirror = new MirrorImage();
        // As in the horizontal factory, preFilter is captured when this method is called, and a
        // null mirrorModel throws here.
        mirror.setArg("source", mirrorModel.preFilter);
        // false selects the other orientation. The rest of the argument set matches the horizontal
        // factory.
        mirror.setArg("orientation", new Constant(false));
        mirror.setArg("aspect_ratio", new Constant(1.0f));
        mirror.setArg("offset_x", new Constant(0.0f));
        mirror.setArg("offset_y", new Constant(0.0f));
        mirror.setArg("flip_x1", new Constant(mirror_x_1));
        mirror.setArg("flip_y1", new Constant(mirror_y_1));
        mirror.setArg("flip_x2", new Constant(mirror_x_2));
        mirror.setArg("flip_y2", new Constant(mirror_y_2));
        mirror.setArg("scale", new Constant(1.0f));

        return mirror;
    }


    /**
     * The view returned by the superclass is ignored, and the rootView field is returned instead.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Set again here as well as in initManagedViews. Both assignments read the same activity's
        // model.
        activity = (ChromaActivity)getActivity();

        mirrorModel = (ChromaModel) activity.getModel();

        // The generator group opens only when three conditions hold. The fragment must have
        // arguments, their "mode" must equal SHOW_GENERATORS, and no filter may have been applied
        // yet. equals is called on the constant, so a missing "mode" (null) just fails the test.
        Bundle args = getArguments();
        if (args != null
                && SHOW_GENERATORS.equals(args.getString("mode", null))
                && model.filterHistory.isEmpty())
        {
            // Uses the same string resource that titles the generator group in initEffectTypes.
            // The lookup returns null if no button was made under that title, and then nothing is
            // checked.
            ToolbarToggleButton b = typeButtonsByName.get(getString(NPFog.d(2115344325)));
            if (b != null) b.setChecked(true);
        }

        return rootView;
    }

    public void onResume()
    {
        // RunOnce keys the scroll hint under "scroll_bars" and runs it for at most the first three
        // calls. It needs both topToolbar and mainToolbar, so the toolbars must already be built.
        super.onResume();
        RunOnce.runNTimes(3, "scroll_bars", activity, new Runnable() {
            public void run() {
                AndroidUtils.showScrollable(topToolbar.getScrollView(), mainToolbar.getScrollView());
            }
        });
        // A promotion check runs on every resume. The session-count gate decides whether anything
        // is shown.
        proposeOneLab();
    }

    /**
     * Checks three gates before proposing another app. It returns early unless the current time is
     * strictly after the start bound and strictly before the end bound, and at least three
     * sessions have been recorded.
     */
    public void proposeGlitchLab()
    {
        GregorianCalendar startDate = new GregorianCalendar(2016, 5, 29, 0, 0, 0);
        GregorianCalendar endDate = new GregorianCalendar(2019, 8, 15, 23, 0, 0);
        GregorianCalendar currentDate = new GregorianCalendar();
        // after is strict, so a time equal to the start bound also returns.
        if (!currentDate.after(startDate)) return;
        if (!currentDate.before(endDate)) return;
        // For example, with sessionCount 2 the method returns here, and with 3 it reaches the
        // proposal.
        if (model.usageStats.sessionCount < 3) return;
        Promote.proposeAppOnce(activity, "Glitch Lab", "com.bravotec.glitch", getString(NPFog.d(2115343771)));
    }

    /**
     * Only the session count gates the proposal here. With sessionCount 4 it returns, and from 5
     * upward Promote.proposeAppOnce is called.
     */
    public void proposeOneLab()
    {
        GregorianCalendar startDate = new GregorianCalendar(2023, 10, 26, 0, 0, 0);
        GregorianCalendar endDate = new GregorianCalendar(2024, 5, 15, 23, 0, 0);
        GregorianCalendar currentDate = new GregorianCalendar();
        if (model.usageStats.sessionCount < 5) return;
        Promote.proposeAppOnce(activity, "com.bravotec.onelab", 2131492995);
    }

    /**
     * Returns a Runnable instead of changing the model right away, so the reference changes only
     * when the Runnable is run. filter is captured when this method is called, but mirrorModel is
     * read only when the Runnable runs.
     */
    public Runnable setBumpRef(final Filter filter)
    {
        return new Runnable() {
            public void run()
            {
                // Points the model's bump reference at the captured filter. Running the Runnable
                // again sets the same filter again.
                mirrorModel.bumpRef.setRef(filter);
            }
        };
    }

    /**
     * Works like setBumpRef, but the deferred action targets lowResColorBleedRef.
     */
    public Runnable setLowResColorBleedRef(final Filter filter)
    {
        return new Runnable() {
            public void run()
            {
                // mirrorModel is read when the Runnable runs, so it must have been assigned by
                // then.
                mirrorModel.lowResColorBleedRef.setRef(filter);
            }
        };
    }
}
