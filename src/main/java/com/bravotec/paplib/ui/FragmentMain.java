/*
 * Runs the main editing screen of an Android app that applies chains of image filters. It builds
 * the toolbars and selectors and registers each with a ViewManager, which shows and hides them.
 * Editing modes such as filter, adjustments, crop, eraser and area of effect push a ViewManager
 * state tagged ROOT; the confirm and cancel buttons return to that tag and run the action
 * runnables registered in initViewManager. Gestures on the picture view go to the model's
 * progressive interaction, to color picking or to the current effect type, as the delegation mode
 * decides. A model observer registered in onResume and deleted in onPause redraws results, the
 * selection mask, undo/redo state and saved bookmarks. Selectors write filter arguments
 * asynchronously with shared origin maps, which filter listeners recognise so that a selector's
 * own writes are not echoed back into it.
 */
package com.bravotec.paplib.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.bravotec.gui.AndroidUtils;
import com.bravotec.gui.BitmapSelectionView;
import com.bravotec.gui.CropView;
import com.bravotec.gui.FluidSelector;
import com.bravotec.gui.Layouts;
import com.bravotec.gui.ObjectLayerView;
import com.bravotec.gui.ObjectLayerView2;
import com.bravotec.gui.PictureView;
import com.bravotec.gui.PixelGridView;
import com.bravotec.gui.SelectableColor;
import com.bravotec.gui.ToggleAction;
import com.bravotec.gui.ToolbarButton;
import com.bravotec.gui.ToolbarToggleButton;
import com.bravotec.gui.ToolbarToggleColorButton;
import com.bravotec.gui.ViewManager;
import com.bravotec.gui.VisibilityHandler;
import com.bravotec.paplib.R;
import com.bravotec.paplib.effect.DynamicEffectType;
import com.bravotec.paplib.effect.EffectGroup;
import com.bravotec.paplib.effect.EffectType;
import com.bravotec.paplib.filter.Argument;
import com.bravotec.paplib.filter.Bookmarks;
import com.bravotec.paplib.filter.Bookmarks.Bookmark;
import com.bravotec.paplib.filter.ColorizedImage;
import com.bravotec.paplib.filter.Constant;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.FilterListener;
import com.bravotec.paplib.filter.FilterRef;
import com.bravotec.paplib.filter.FilterState;
import com.bravotec.paplib.filter.Filters;
import com.bravotec.paplib.filter.NamedFilter;
import com.bravotec.paplib.filter.ScaledBitmap;
import com.bravotec.paplib.filter.color.ColorAdjustGL;
import com.bravotec.paplib.filter.generator.LinearGradientGL;
import com.bravotec.paplib.filter.progressive.ErasedImage;
import com.bravotec.paplib.filter.progressive.ProgressiveState;
import com.bravotec.paplib.filter.transform.Rotate;
import com.bravotec.paplib.model.Message;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.ui.Parameters;
import com.bravotec.paplib.model.Settings;
import com.bravotec.paplib.model.Shapes;
import com.bravotec.paplib.model.UsageStats;
import com.bravotec.paplib.ui.util.ColorPickListener;
import com.bravotec.paplib.ui.util.EraserProgressiveInteraction;
import com.bravotec.paplib.ui.util.FilterBasedProgressiveInteraction;
import com.bravotec.paplib.ui.util.FunctionalViewGroup;
import com.bravotec.paplib.ui.util.ResolutionHandler;
import com.bravotec.paplib.ui.util.SelectorBuilder;
import com.bravotec.paplib.ui.util.ValueForSelector;
import com.bravotec.util.Bitmaps;
import com.bravotec.util.Collections;
import com.bravotec.util.Crash;
import com.bravotec.util.Equality;
import com.bravotec.util.Exceptions;
import com.bravotec.util.Function1;
import com.bravotec.util.Generator;
import com.bravotec.util.Log;
import com.bravotec.util.Pair;
import com.bravotec.util.RunOnce;
import com.bravotec.util.Triplet;
import com.bravotec.util.TypedFunction0;
import com.bravotec.util.TypedThunk1;
import com.bravotec.util.TypedThunk2;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;

/**
 * Fragment for the main screen.
 * <p>
 * Builds the area-of-effect and eraser toolbars, which expect model, activity, viewManager and
 * rootView to be set before either init method runs, and supplies the selector factories:
 * everything they build is laid out in layer2, and bookmark observers are registered on model.
 * The lint suppression silences API-level warnings for the platform Fragment class.
 */
@SuppressLint("NewApi")
abstract public class FragmentMain extends Fragment{

	/**
	 * Log tag built with Class.toString(), so it holds the "class " prefix followed by the fully
	 * qualified name.
	 */
	private static final String TAG = FragmentMain.class.toString();

	/**
	 * Picks where picture-view gestures go. Interaction forwards them to model.interaction and
	 * ColorPick samples the result bitmap. Every other value, None included, reaches
	 * onDelegatedTranslation and onDelegatedScale, where the current effect type interprets the
	 * mode. ScaleAndPanLocus is swapped for locusDelegationMode by getEffectiveDelegationMode
	 * before any of these checks.
	 */
	static public enum DelegationMode {
		None,
		Interaction,
		Window,
		Offset,
		ScaleAndPan1, ScaleAndPan2, ScaleAndPan3,
		ScaleAndPanLocus, ScaleAndPanLocus1, ScaleAndPanLocus2, ScaleAndPanLocus3, ScaleAndPanLocus4, ScaleAndPanLocus5, ScaleAndPanLocus6,
		ScaleAndPanLocus7, ScaleAndPanLocus8,
		ScaleAndPanShape,
		ScaleAndPanRed, ScaleAndPanGreen, ScaleAndPanBlue,
		ModelRotation,
		ColorPick
	}


	// references
	/**
	 * Layout; the toplevel view of the fragment.
	 */
	protected ViewGroup rootView;
	/**
	 * The PAP activity.
	 */
	protected PapActivity activity;
	/**
	 * The application model.
	 */
	public Model model;
	/**
	 * Created on the first initViewManager call and kept afterwards, so a view created again by a
	 * later onCreateView reuses this manager and resyncs it against the new rootView.
	 */
	protected ViewManager viewManager;
    /**
     * Created lazily in doCreateView only while null; asked to check for a resolution change on
     * every resume and on every SETTINGS message.
     */
    protected ResolutionHandler resolutionHandler;

	// main subviews
	protected View background;
	/**
	 * Not assigned in this class, yet iterated when the adjustments button is checked and when an
	 * effect type is selected, so a subclass must fill it before either path runs.
	 */
	protected View[] panZoomButtons;
	/**
	 * Follows the picture view's matrix on every matrix change, and gets the result bitmap's
	 * dimensions each time a result is displayed.
	 */
	protected BitmapSelectionView selectionView;
	/**
	 * Starts disabled and invisible; its bounds are set to the displayed result's size on resume
	 * and on each RESULT message.
	 */
	protected PixelGridView pixelGridView;
	/**
	 * The image rendered on screen.
	 */
	protected PictureView pictureView;
	/**
	 * View for the crop layer.
	 */
	protected CropView cropView;
	/**
	 * Receives the picture view's matrix unchanged, plus every mouse-up the picture view does not
	 * consume.
	 */
	protected ObjectLayerView objectLayerView;
	/**
	 * Receives the picture matrix pre-translated to the bitmap center and pre-scaled by the
	 * model's picture scaling; it is updated only while that scaling is positive.
	 */
	public	 ObjectLayerView2 objectLayerView2;
	/**
	 * Holds the effect-group selectors built in initEffectGroupButtons, each laid out at its
	 * bottom with a height of 100 dp.
	 */
	protected RelativeLayout layer1;
	/**
	 * Holds parameter, adjustment and bookmark selectors laid out at its bottom, and also the
	 * adjustments toolbar itself.
	 */
	protected RelativeLayout layer2;
	protected RelativeLayout plusOneContainer;

	/**
	 * Replaced by a new observer on every resume and deleted from the model on pause, so this
	 * field holds the observer registered for the current resumed period.
	 */
	protected Observer modelObserver;

	// toolbars
	protected Toolbar topToolbar;
	/**
	 * Not built in this class. The add*ToMainToolbar methods and initEffectGroupButtons
	 * dereference it directly, while aoeAction checks it for null before hiding it.
	 */
	protected Toolbar mainToolbar;
	/**
	 * Toolbar associated to current filter.
	 */
	protected Toolbar parametersToolbar;
	/**
	 * Built by initAreaOfEffectToolbar and shown by aoeAction; also the toolbar on which
	 * initBookmarksSelector places its toggle.
	 */
	protected Toolbar areaOfEffectToolbar;
	/**
	 * Built by initCropToolbar; shown together with cropView when the crop button is checked.
	 */
	protected Toolbar cropToolbar;
	/**
	 * Built by initEraserToolbar; shown when the eraser button passes its full-access check.
	 */
	protected Toolbar eraserToolbar;
	/**
	 * Must be built before makeFloatAdjustmentsSelector runs, since that method adds its buttons
	 * to this toolbar.
	 */
	protected Toolbar adjustmentsToolbar;
	/**
	 * Shared by the filter, adjustments, crop and eraser modes; its cancel and confirm buttons
	 * return to the ROOT state through cancelCurrent and confirmCurrent.
	 */
	protected Toolbar cancelConfirmToolbar;
	/**
	 * Shown during area-of-effect editing; offers cancel, confirm keeping the area, and confirm
	 * after clearing the area.
	 */
	protected Toolbar cancelConfirmAOEToolbar;

	/**
	 * One entry per effect group that is neither a separator nor a special group with a thunk;
	 * kept parallel by index with typeSelectors and registered as one checked-exclusive group
	 * named "main buttons".
	 */
	protected ToolbarToggleButton[] typeButtons;
	/**
	 * Parameter buttons shown or hidden per effect type when an effect is selected; all of them
	 * are hidden when the adjustments mode opens.
	 */
	public ArrayList<View> filterParameterButtons2 = new ArrayList<>();
	protected ToolbarToggleButton adjustButton;
	protected ToolbarToggleButton eraserButton;
	/**
	 * Created only when the settings place the area-of-effect button with the filter parameters;
	 * it runs the same aoeAction as aoeCCButton.
	 */
	protected ToolbarToggleButton aoeInAdjustmentsButton;
	protected ToolbarToggleButton blurVignettingButton;
	protected ToolbarToggleButton blurButton;
	protected ToolbarToggleButton vignettingButton;
	/**
	 * Toggle button shown only when the source is a video.
	 */
	protected ToolbarToggleButton videoFrameButton;
	/**
	 * Shows bookmarksSelector while checked and hides it when unchecked; it shares the "main
	 * buttons" group with the effect-group buttons.
	 */
	protected ToolbarToggleButton bookmarkLoadButton;
	/**
	 * Created only when the cancel/confirm toolbar is built with repeat enabled; the
	 * area-of-effect, crop and eraser modes hide it.
	 */
	protected ToolbarButton repeatButton;
	/**
	 * Button wired to redo.
	 */
	protected ToolbarButton redoButton;
	/**
	 * Created only when the cancel/confirm toolbar is built with the area-of-effect option;
	 * aoeAction hides it while area editing is open.
	 */
	protected ToolbarToggleButton aoeCCButton;
	/**
	 * Created only with the movie option; it runs bookmarkAddInFilterAction, which counts
	 * in-filter bookmarks.
	 */
	protected ToolbarButton bookmarkAddCCButton;
	/**
	 * Created only while the settings show the bookmark UI.
	 */
	protected ToolbarButton bookmarkAddButton;
	/**
	 * Created only with the save option; hidden while area-of-effect, crop or eraser modes are
	 * open.
	 */
	protected ToolbarButton saveCCButton;
	/**
	 * Movie button; hidden when an effect is set or repeated.
	 */
	protected ToolbarButton movieCCButton;
	/**
	 * Button wired to undo.
	 */
	protected ToolbarButton undoButton;
	/**
	 * Clears the area of effect and then confirms; placed on the left of the area-of-effect
	 * cancel/confirm toolbar.
	 */
	protected ToolbarButton confirmAOEButton;
	/**
	 * Confirms area-of-effect editing and keeps the edited area.
	 */
	protected ToolbarButton confirmClearAOEButton;
	/**
	 * Created only when the top toolbar is built with the custom preset row.
	 */
	protected ToolbarButton customPresetAddButton;
	protected ToolbarButton cancelButton;
	protected ToolbarButton confirmButton;
	protected ToolbarToggleButton areaOfEffectButton;
	protected ToolbarToggleButton areaOfEffectParameterButton;
	/**
	 * Hidden by aoeAction unless the result filter's source can be intensity-blended; kept
	 * exclusive with blendNormalAOEButton.
	 */
	protected ToolbarToggleButton blendIntensityAOEButton;
	protected ToolbarToggleButton blendNormalAOEButton;
	/**
	 * Clicked by aoeAction each time area editing opens, so every session starts in Replace mode;
	 * the add, subtract and intersect buttons fall back to it without full access.
	 */
	protected ToolbarToggleButton replaceAOEButton;
    protected ToolbarToggleButton cropButton;
	/**
	 * Clicked by aoeAction so the shape presets selector opens with the area-of-effect toolbar.
	 */
	protected ToolbarToggleButton aoeShapesButton;
    protected ToolbarToggleButton hueShiftButton;
    protected ToolbarToggleButton brightnessButton;
    protected ToolbarToggleButton saturationButton;
    protected ToolbarToggleButton contrastButton;
    protected ToolbarToggleButton colorsButton;
    /**
     * Checked by the eraser button after startErasing, which selects the medium hard brush for the
     * new interaction.
     */
    protected ToolbarToggleButton roundMediumHardButton;


    protected FluidSelector videoFrameSelector;
	/**
	 * Built by initBookmarksSelector. The bookmark observers added by the bookmark selector
	 * factories dereference it on single-argument BOOKMARK messages, so it must exist before such
	 * a message arrives.
	 */
	protected FluidSelector bookmarksSelector;
	protected FluidSelector[] typeSelectors;

	protected SelectorBuilder bookmarksSelectorBuilder;

	/**
	 * Combine mode passed to model.setAreaOfEffect when a shape or bookmark is tapped. The four
	 * mode buttons change it, and Replace is the value without full access.
	 */
	protected Model.AOECombineMode aoeMode = Model.AOECombineMode.Replace;

	/**
	 * Used to show/hide hand icons for windowing mode.
	 */
	protected VisibilityHandler handIconVisibilityHandler;

	/**
	 * Listener to notify listener when the selected color changed during color pick.
	 */
	protected ColorPickListener colorPickListener;

	protected EffectGroup[] effectGroups;
	/**
	 * The current mode, such as window-drag or zoom.
	 */
	protected DelegationMode delegationMode = DelegationMode.None;
	/**
	 * Substituted for delegationMode by getEffectiveDelegationMode whenever delegationMode is
	 * ScaleAndPanLocus.
	 */
	protected DelegationMode locusDelegationMode = DelegationMode.None;
	/**
	 * Assigned only in setCurrentEffect; null means no effect is being edited, and CONFIRM_FILTER
	 * then commits nothing.
	 */
	protected EffectType currentEffectType = null;
	
	public FilterRef videoFrameRef = new FilterRef();

	/**
	 * Functional view groups by name.
	 */
	public HashMap<String, FunctionalViewGroup> functionalViewGroups = new HashMap<>();
	/**
	 * Deferred builders keyed by functional group name; each runs once, on the first selection of
	 * an effect type that lists its name, and is then removed.
	 */
	public HashMap<String, Runnable> declaredViewGroups = new HashMap<>();
	/**
	 * Maps views (buttons and selects) to functional view group ids.
	 */
	public HashMap<View, String> viewNames = new HashMap<>();

	/**
	 * Toolbar whose pro hook opens the activity's purchase screen. An inner class, so onPro reaches
	 * this fragment's activity, which must be set before a toolbar is built.
	 */
	public class Toolbar extends com.bravotec.gui.Toolbar {
		public Toolbar(Context context) {
			super(context);
		}

		@Override
		public void onPro() {
			activity.showPurchase();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG,")))))))))) FragmentMain instantation (createView)");
		Log.d(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$ FragmentMain.onCreateView  model=" + model);
		if(container==null)
			return null;
		activity = (PapActivity)getActivity();
		return activity.memoryManager.attempt(new TypedFunction0<View>(){
			@Override
			public View eval() {
				rootView = (ViewGroup) inflater.inflate(R.layout.fragment_pap_main, container, false);
				return doCreateView();
			}
		}, 2, new Runnable(){
			@Override
			public void run() {
				activity.alert(getString(R.string.error_out_of_memory_unrecoverable));
			}
		});
		
	}
	
	public View doCreateView() {
		model = activity.getModel();
        if(resolutionHandler==null)
            resolutionHandler = new ResolutionHandler(activity);

		background = rootView.findViewById(R.id.background);

		pictureView = (PictureView)rootView.findViewById(R.id.img_view);
		pictureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d(TAG, "TAP!");
			}
		});
		pictureView.addListener(new PictureView.DefaultListener() {
			float[] matrixValues = new float[9];
			float prevMinScale = Float.MIN_VALUE;
			@Override
			public void onMatrixChange(Matrix matrix) {
				objectLayerView.setMatrix(matrix);
				pixelGridView.setMatrix(matrix);
				selectionView.setMatrix(matrix);
                if(pictureView.getBitmap() != null) {
                    Matrix m = new Matrix(matrix);
                    float s = model.getPictureScaling(pictureView.getBitmap());
                    if (s > 0) {
						m.preTranslate(pictureView.getBitmap().getWidth()*0.5f, pictureView.getBitmap().getHeight()*0.5f);
						m.preScale(s, s);
						objectLayerView2.setMatrix(m);
                    }
                }

				matrix.getValues(matrixValues);
				float m = Math.min(matrixValues[0], matrixValues[4]);
				if(m == prevMinScale)
					return;
				prevMinScale = m;
			}

			@Override
			public void onClick() {
				if(getEffectiveDelegationMode() == DelegationMode.Interaction && model.interaction != null)
					model.interaction.onClick();
			}


			@Override
			public void onTranslation(
					float x1s, float y1s,
					float x2s, float y2s,
					float x1, float y1,
					float x2, float y2,
					float dx, float dy,
					float dw, float dh,
					int dl, int dt) {
				DelegationMode d = getEffectiveDelegationMode();
				if(d == DelegationMode.Interaction && model.interaction != null)
					model.interaction.onTranslation(
						x1s, y1s,
						x2s, y2s,
						x1, y1,
						x2, y2,
						dx, dy,
						dw, dh,
						dl, dt
					);
				else if(d == DelegationMode.ColorPick) {
					Log.d(TAG, "Color pick at " + x1s + ","+ y1s +" / "+ x2s +","+ y2s +" / "+x1+","+y1);
					tryColorPickAt(x1, y1);
				} else
					onDelegatedTranslation(
							x1s, y1s,
							x2s, y2s,
							x1, y1,
							x2, y2,
							dx, dy,
							dw, dh,
							dl, dt
					);

			}

			@Override
			public void onScale(float x, float y, float w, float h, float l) {
				if(getEffectiveDelegationMode() == DelegationMode.Interaction && model.interaction != null  )
					model.interaction.onScale(x, y, w, h, l);
				else
					onDelegatedScale(x, y, w, h, l);
			}

			@Override
			public void onTouchDown(
					float a, float b, float c, float d, float e, float f, int g,
					int index) {
				DelegationMode dm = getEffectiveDelegationMode();
				if( dm == DelegationMode.Interaction && model.interaction != null  )
					model.interaction.onTouchDown(a, b, c, d, e, f, g, index);
			}

			@Override
			public void onTouchUp(
					float a, float b, float c, float d, float e, float f, int g,
					int index) {
				DelegationMode dm = getEffectiveDelegationMode();
				if( dm == DelegationMode.Interaction && model.interaction != null  )
					model.interaction.onTouchUp(a, b, c, d, e, f, g, index);
			}

			@Override
			public void onNonConsumedMouseUp() {
				objectLayerView.mouseUp();
			}
		});
		pixelGridView = (PixelGridView)rootView.findViewById(R.id.pixel_grid_view);
		pixelGridView.setDisabled(true);
		pixelGridView.setVisibility(View.INVISIBLE);

		selectionView = (BitmapSelectionView)rootView.findViewById(R.id.selection_view);
		selectionView.setVisibility(View.VISIBLE);
		selectionView.addListener(new BitmapSelectionView.Listener(){
			@Override
			public void onIndicatorLongPress() {
				showAreaOfEffectContextMenu();
			}
		});

		// ObjectLayerView
		objectLayerView = (ObjectLayerView)rootView.findViewById(R.id.object_layer_view);
		objectLayerView.setDisabled(true);
		objectLayerView.setDelegateMouseUp(true);
		objectLayerView.addListener(new ObjectLayerView.Listener() {
			@Override
			public void onSelectionChanged(ObjectLayerView.Shape shape) {
			}
		});

		objectLayerView2 = (ObjectLayerView2) rootView.findViewById(R.id.object_layer_view2);
		objectLayerView2.setDisabled(true);
		objectLayerView2.setDelegateMouseUp(true);

		cropView = (CropView) rootView.findViewById(R.id.crop_view);

		layer1 = (RelativeLayout) rootView.findViewById(R.id.layer1);
		layer2 = (RelativeLayout) rootView.findViewById(R.id.layer2);

		View handIconContainer = rootView.findViewById(R.id.hand_icon_container);

		handIconVisibilityHandler = new VisibilityHandler(handIconContainer, true).setAlphaDelta(0.05f).setMaxAlpha(0.75f);

		Log.d(TAG, ")))))))))) FragmentMain instantation (views initialized)");

		initViewManager();

		Log.d(TAG,")))))))))) FragmentMain instantation (ViewManager initialized)");

		return rootView;
	}
	/**
	 * Tag of the base state that each editing mode pushes; cancelCurrent and confirmCurrent return
	 * to it.
	 */
	protected static final String ROOT = "ROOT";
	/**
	 * Value stored under ORIGIN in the selector priority maps; isSelectorOrigin checks for this
	 * object.
	 */
	final public static String SELECTOR = "SELECTOR";
	// Extra arguments passed along with changes, by selector priority
	/**
	 * Filled by the instance constructor, so both maps stay empty until the first FragmentMain is
	 * built. Later constructions put the same values again.
	 * Shared, mutable and static, so every fragment and selector passes the same map object. A
	 * selector reporting priority 0 passes this map to setArgAsync.
	 */
	public static final HashMap<String, Object> SELECTOR_PRIORITY_0 = new HashMap<>();
    /**
     * Counterpart of SELECTOR_PRIORITY_0, passed whenever a selector reports a priority other than
     * 0.
     */
    public static final HashMap<String, Object> SELECTOR_PRIORITY_1 = new HashMap<>();

    /**
     * Fills the shared priority maps. Each construction puts the same four entries again, so their
     * content does not depend on how many fragments were made.
     */
    public FragmentMain() {
        SELECTOR_PRIORITY_0.put("PRIORITY", 0);
        SELECTOR_PRIORITY_0.put("ORIGIN", SELECTOR);
        SELECTOR_PRIORITY_1.put("PRIORITY", 1);
        SELECTOR_PRIORITY_1.put("ORIGIN", SELECTOR);
    }
	
	/**
	 * Key under which the priority maps store their origin; isSelectorOrigin reads the same key as
	 * a literal.
	 */
	final public static String ORIGIN = "ORIGIN";
	protected static final String PRE_FRAGMENT_CHANGE = "PRE_FRAGMENT_CHANGE";
	/**
	 * Names of the runnables registered in initViewManager; the states pushed by each editing mode
	 * name them as their confirm and cancel actions.
	 */
	protected static final String CONFIRM_AOE = "CONFIRM_AOE";
	protected static final String CANCEL_AOE = "CANCEL_AOE";
	protected static final String CONFIRM_FILTER = "CONFIRM_FILTER";
	protected static final String CANCEL_FILTER = "CANCEL_FILTER";
	protected static final String CONFIRM_ERASER = "CONFIRM_ERASER";
	protected static final String CANCEL_ERASER = "CANCEL_ERASER";
	protected static final String CONFIRM_CROP = "CONFIRM_CROP";
	protected static final String CANCEL_CROP = "CANCEL_CROP";
	protected static final String RESET_FILTERS = "RESET_FILTERS";


	/**
	 * Keyed by effect group name, filled in initEffectGroupButtons.
	 */
	protected HashMap<String, ToolbarToggleButton> typeButtonsByName = new HashMap<String, ToolbarToggleButton>();
	/**
	 * Keyed by effect group name; the custom preset button looks up the builder under "Presets" to
	 * refresh it.
	 */
	protected HashMap<String, SelectorBuilder> typeSelectorBuilderByName = new HashMap<String, SelectorBuilder>();
	protected HashMap<Argument, FluidSelector> selectorSyncMap = new HashMap<Argument, FluidSelector>();

	/**
	 * Runs doSave only through the permission handler, after the check for write access to
	 * external storage.
	 */
	protected Runnable saveAction = new Runnable(){
		@Override
		public void run() {
			activity.getPermissionHandler().checkAndRun(new Runnable() {
				@Override
				public void run() {
					activity.doSave();
				}
			},Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	};

	/**
	 * Bookmarks the model's current filter state. A null state shows a warning instead, a
	 * successful add shows a toast, and any throwable is logged rather than reaching the button
	 * handler.
	 */
	protected Runnable bookmarkAddAction = new Runnable(){
		@Override
		public void run() {
			try{
				FilterState filterState = model.getCurrentFilterState();
				if(filterState == null){
					activity.alert(getString(R.string.warning_null_state_on_add_bookmark));
					return;
				}
				if(model.addBookmarkIfPossible(filterState, activity))
					activity.toast(getString(R.string.bookmark_added));
			}catch(Throwable t){
				Crash.logException(t);
			}
		}
	};

    protected Runnable bookmarkAddInFilterAction = new Runnable(){
        @Override
        public void run() {
            try{
                FilterState filterState = model.getCurrentFilterState();
                if(filterState == null){
                    activity.alert(getString(R.string.warning_null_state_on_add_bookmark));
                    return;
                }

                // Sets a copy of the current result as the state's source, then silently points
                // pre at that source and result at pre, so the bookmark replays from what is on
                // screen now.
                filterState.source = filterState.result.copy();
                filterState.pre.setArg("source", filterState.source, "SILENT");
                filterState.result.setArg("source", filterState.pre, "SILENT");

                // Counts bookmarks made inside the current filter session. The second one reveals
                // the movie button, matching the two-bookmark minimum of the in-filter movie
                // action; setCurrentEffect and repeatCurrent reset the count to zero.
                if(++model.inFilterAddedBookmarksCount >= 2){
                    if(movieCCButton!=null)
                        movieCCButton.setVisibility(View.VISIBLE);
                }

                if(model.addBookmarkIfPossible(filterState, activity))
                    activity.toast(getString(R.string.bookmark_added));
            }catch(Throwable t){
                Crash.logException(t);
            }
        }
    };

	/**
	 * Opens area-of-effect editing from aoeCCButton or aoeInAdjustmentsButton.
	 */
	protected ToggleAction aoeAction = new ToggleAction(){
		@Override
		public void run(View source, boolean toggled){
			// Only the check transition opens the mode; unchecking comes from the pushed state's
			// modifyChecked when that state is left.
			if(!toggled) return;
            // Saves the current area first, so CANCEL_AOE can restore it and CONFIRM_AOE can pop
            // it.
            model.saveAreaOfEffect();
			// The pushed state unchecks the source button when it is left, and names CONFIRM_AOE
			// and CANCEL_AOE as its actions.
			viewManager.pushCurrentStateAndHidePage(
					ViewManager.State.create(ROOT).modifyChecked(source,false).confirmActions(CONFIRM_AOE).cancelActions(CANCEL_AOE)
			);
			viewManager.showInPage(areaOfEffectToolbar);


            // Performing the clicks opens the shapes selector and resets the combine mode to
            // Replace each time area editing starts.
            aoeShapesButton.performClick();
            replaceAOEButton.performClick();


            // When the result's source cannot blend by intensity, the intensity button is hidden
            // and normal is checked, so the hidden mode can't stay selected; the sync then matches
            // the buttons to model.blendMode.
            if(blendIntensityAOEButton!=null && blendNormalAOEButton!=null){
                if(model.resultFilter!=null && model.resultFilter.getArg("source")!=null && model.resultFilter.getArg("source").isIntensityBlendable())
                    blendIntensityAOEButton.setVisibility(View.VISIBLE);
                else {
                    blendIntensityAOEButton.setVisibility(View.GONE);
                    blendNormalAOEButton.setChecked(true);
                }
                syncBlendModeButtons();
            }

			viewManager.showInPage(cancelConfirmAOEToolbar);

			// Switches the selection display to BOTH and tints the background; both CONFIRM_AOE
			// and CANCEL_AOE set them back to CONTOUR and the default color.
			selectionView.setDisplayMode(BitmapSelectionView.DisplayMode.BOTH);
			background.setBackgroundColor(getResources().getColor(R.color.backgroundSelectionColor));
			// Each hide is null-checked where the view is created only in some configurations.
			if(mainToolbar!=null)
				viewManager.hide(mainToolbar);
			if(topToolbar!=null)
				viewManager.hide(topToolbar);
            viewManager.hide(repeatButton);
			viewManager.hide(saveCCButton);
			if(aoeCCButton!=null)
				viewManager.hide(aoeCCButton);
			// Flick loading stays off during area editing; RESET_FILTERS turns it back on.
			activity.setFlickLoadEnabled(false);
		}
	};

	protected Runnable makeVideoAction = new Runnable() {
		@Override
		public void run() {
			// A movie needs at least two bookmarks; with fewer, an alert is shown and no dialog
			// opens.
			if(model.filterBookmarks.size()<2) {
				activity.alert(getString(R.string.error_video_requires_at_least_2_bookmarks));
				return;
			}

			// Failures while building or showing the dialog are logged and reported with a generic
			// error alert.
			try {
                new VideoDialog(activity).showPane1();
            } catch (Throwable t) {
                Crash.logException(t);
                activity.postAlert(getString(R.string.unexpected_error_text));
            }
		}
	};

    protected Runnable makeVideoInFilterAction = new Runnable() {
        @Override
        public void run() {
            if(model.filterBookmarks.size()<2) {
                activity.alert(getString(R.string.error_video_requires_at_least_2_bookmarks));
                return;
            }

                VideoDialog videoDialog = new VideoDialog(activity);

                videoDialog.keyFrames = new ArrayList<>();
                videoDialog.restoreResult = true;
				// Uses the bookmarks added in this filter session, capped by the settings' maximum
				// key frame count. For example, 5 in-filter bookmarks with a cap of 3 give
				// maxIndex 3, and the loop adds positions 2, 1 and 0 from the end, in that order.
				int maxIndex = Math.min(model.inFilterAddedBookmarksCount, model.getSettings().getMaximumKeyFrameCount());
                // A position with no bookmark is skipped by the empty catch, so the key frame list
                // can end up shorter than maxIndex.
                for(int i = maxIndex - 1;i >= 0;--i) {
                    try {
						videoDialog.keyFrames.add(model.filterBookmarks.getBookmarkByOrderFromEnd(i));
					}
					catch (ArrayIndexOutOfBoundsException ignored) {}
                }
                // Key frames are set before the compatible frames are computed and the first pane
                // is shown.
                videoDialog.updateCompatibleFrames();
				videoDialog.showPane1();
        }
    };


	protected Runnable shareAction = new Runnable(){
		@Override
		public void run() {
			activity.checkPermissionsAndShareResult();
		}
	};

	protected Runnable settingsAction = new Runnable(){
		@Override
		public void run() {
			activity.showSettings();
		}
	};

	/**
	 * The argument must be a View: the view the menu should be anchored to.
	 */
	protected Function1 menuAction = new Function1(){
		@Override
		public Object eval(Object obj) {
			activity.showMenu((View) obj);
			return null;
		}
	};

	/**
	 * Running total applied by RotateAction; RESET_FILTERS sets it back to 0.
	 */
	protected float currentRotationInDegrees = 0;
	/**
	 * Result size recorded at the last fit; cleared when a SOURCE message arrives.
	 */
	protected PointF fittedResolution = null;
	/**
	 * If true, then the UI will "fit" the image on the screen. Set to true when a new effect
	 * is applied or after a crop.
	 */
	protected boolean fitResult = true;

    /**
     * Rotation button action; each press changes preFilter's source to either the source filter
     * itself or a new Rotate over it.
     */
    public class RotateAction implements Runnable {

        float angleInDegrees;

        public RotateAction(float angleInDegrees) {
            this.angleInDegrees = angleInDegrees;
        }

        @Override
        public void run() {
            // The total is kept unwrapped, so it returns to zero only when the added angles
            // cancel. For example, two right presses give 180, which is passed to a single Rotate
            // over the source, and four presses of +90 give 360, which keeps a Rotate filter.
            currentRotationInDegrees += angleInDegrees;
            if (Equality.approxEqual(currentRotationInDegrees, 0, 1e-3f))
                getModel().preFilter.setArg("source", getModel().sourceFilter, Filter.PRIORITY_0);
            else {
                // Forces the next displayed result to be refitted to the view, since the rotated
                // image can have a different shape.
                fitResult = true;
                Filter filter = new Rotate();
                filter.setArg("source", getModel().sourceFilter);
                filter.setArg("angle_in_degrees", new Constant(currentRotationInDegrees));
                getModel().preFilter.setArg("source", filter, Filter.PRIORITY_0);
            }
        }
    }

    /**
     * Aspect-ratio button action for the crop toolbar; the free ratio button passes 0.
     */
    public class CropAction implements ToggleAction {

        float ratio;

        public CropAction(float ratio) {
            this.ratio = ratio;
        }

        @Override
        public void run(View view, boolean checked) {
            // Only the check transition applies a ratio; the exclusive group unchecks the other
            // buttons.
            if (checked)
                cropView.setAspectRatio(ratio);
        }
    }

    /**
     * Creates the view manager on the first call and reuses it afterwards. Both paths call the
     * managed-views hook and register all actions again; only the reuse path then resyncs the
     * manager against the new rootView.
     */
    protected void initViewManager() {
        Log.d(TAG, ")))))))))) FragmentMain instantation (initViewManager start)");
        boolean resyncCache = false;
        if (viewManager == null) {
            resyncCache = false;
            viewManager = new ViewManager(activity, rootView);

            // Register persistent views
            viewManager.add(cropView, ViewManager.FadeInOut.NONE, "cropView");
            viewManager.add(selectionView, ViewManager.FadeInOut.NONE, "selectionView");
        } else {
            resyncCache = true;
        }

        Log.d(TAG, ")))))))))) FragmentMain instantation (pre managed views)");
        // Subclass hook; it receives true when a manager already existed and false when this call
        // created it.
        initManagedViews(resyncCache);
        Log.d(TAG, ")))))))))) FragmentMain instantation (post managed views)");

        /* ACTIONS */
        /* ------- */

        viewManager.addAction("CONFIRM_AOE", new Runnable() {
            // Pops the saved area without restoring it, which keeps the edited area, then resets
            // the background and selection display.
            @Override
            public void run() {
                model.popSavedAreaOfEffect();
                background.setBackgroundColor(getResources().getColor(R.color.backgroundDefaultColor));
                selectionView.setDisplayMode(BitmapSelectionView.DisplayMode.CONTOUR);
            }
        });

        viewManager.addAction("CANCEL_AOE", new Runnable() {
            @Override
            public void run() {
                // Restores the area saved when the mode opened, discarding the edits made in it.
                model.restoreSavedAreaOfEffect();
                background.setBackgroundColor(getResources().getColor(R.color.backgroundDefaultColor));
                selectionView.setDisplayMode(BitmapSelectionView.DisplayMode.CONTOUR);
            }
        });

        viewManager.addAction("CONFIRM_FILTER", new Runnable() {
            @Override
            public void run() {
                // A running progressive interaction is checkpointed before it is stopped with
                // confirm true, then dropped, and touch delegation is turned off.
                if (model.interaction != null) {
                    model.progressiveFilterInteractionCheckpoint();
                    model.interaction.stop(true);
                    model.interaction = null;
                    pictureView.setDelegateTouchMotion(false);
                }
                // Commits the current effect's finalized filter, combined with the area of effect,
                // to the source. This has to happen before setCurrentEffect(null), which cancels
                // the effect type.
                if (currentEffectType != null) {
                    Filter finalFilter = currentEffectType.getFinalizedFilter();
                    model.filterToSource(model.getFilterWithAreaOfEffect(finalFilter));
                }
                setCurrentEffect(null);
                activity.sendGoogleAnalyticsEvent("Filters", "Make", model.getTopFilterName());

                // Restores the saved area after committing, so the area in use before the filter
                // mode opened applies again.
                model.restoreSavedAreaOfEffect();
                delegationMode = DelegationMode.None;
            }
        });

        viewManager.addAction("CANCEL_FILTER", new Runnable() {
            @Override
            public void run() {
                // Cancels the effect, restores the saved area, then calls sourceToResult for a
                // non-variable source and resultToSource for a variable one.
                setCurrentEffect(null);
                model.restoreSavedAreaOfEffect();
                if (!model.sourceFilter.isVariable())
                    model.sourceToResult();
                else
                    model.resultToSource();

                delegationMode = DelegationMode.None;
            }
        });

        viewManager.addAction("RESET_FILTERS", new Runnable() {
            @Override
            public void run() {
                // Clears the effect and the rotation total, turns flick loading back on and touch
                // delegation off, and resets the model's effect filters.
                setCurrentEffect(null);
                currentRotationInDegrees = 0;
                activity.setFlickLoadEnabled(true);
                pictureView.setDelegateTouchMotion(false);
                model.resetEffectFilters();

            }
        });

        viewManager.addAction("CONFIRM_CROP", new Runnable() {
            @Override
            public void run() {
                // Applies the crop view's bounds to the source; crop ignores crops smaller than 4
                // pixels on a side.
                crop();
            }
        });

        viewManager.addAction("CANCEL_CROP", new Runnable() {
            // Registered empty, so the crop state has a cancel action name to run; leaving the
            // state is all a cancel does.
            @Override
            public void run() {
            }
        });

        viewManager.addAction("CONFIRM_ERASER", new Runnable() {
            @Override
            public void run() {
                // Confirming an erase commits the progressive result; cancelling recomputes the
                // result without the strokes.
                stopErasing(true);
            }
        });

        viewManager.addAction("CANCEL_ERASER", new Runnable() {
            @Override
            public void run() {
                stopErasing(false);
            }
        });

        Log.d(TAG, ")))))))))) FragmentMain instantation (initViewManager added actions)");

        // Only a reused manager is resynced; a new one has nothing cached to match against the new
        // views.
        if (resyncCache) {
            viewManager.resync(rootView);
            Log.d(TAG, ")))))))))) FragmentMain instantation (initViewManager resync)");
        }

        // Clears pro restriction badges unless the app mode is FREE.
        refreshComponentsAfterSettingsChange();
        Log.d(TAG, ")))))))))) FragmentMain instantation (initViewManager apply PRO mode if need be)");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, ")))))))))) FragmentMain instantation (onResume start)");
        // Forces the first result displayed after a resume to be refitted.
        fitResult = true;
        resolutionHandler.checkForResolutionChange();
        modelObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // Messages that arrive after the fragment has been detached are ignored.
                if (isDetached())
                    return;
                final Message message = (Message) data;
                // A new source clears caches, forgets the fitted size, forces a refit and updates
                // the video frame button.
                if (message.type == "SOURCE") {
                    clearCaches("SOURCE");
                    fittedResolution = null;
                    Log.d(TAG, "*************** SOURCE changed, fitResult=true");
                    fitResult = true;
                    updateVideoUI();
                } else if (message.type == "PARAMETERS") {
                    // PARAMETERS messages carry the progress Integer first and the parameter name
                    // second.
                    parametersChange(message.args[1].toString(), (Integer) message.args[0]);
                } else if (message.type == "SETTINGS") {
                    refreshComponentsAfterSettingsChange();
                    resolutionHandler.checkForResolutionChange();
                } else if (message.type == "RESULT_INSTANCES") {
                    // nothing to do
                } else if (message.type == "SYNC_SELECTOR_REQUEST")
                    syncSelectors();

                // Display work is posted to the UI thread, because model messages can arrive on
                // other threads.
                if (message.type == "RESULT" || message.type == "SOURCE") {
                    // display the new result on the UI thread
                    if (pictureView != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Checked again inside the posted runnable, since the fragment can
                                // detach between posting and running.
                                if (isDetached() || !isAdded())
                                    return;
                                float pixelAspectRatio = activity.getApp().getPixelAspectRatio();
                                Bitmap bitmap = activity.getModel().resultBitmap;
                                // Only RESULT messages with a result bitmap update the display;
                                // SOURCE reaches this runnable but changes nothing in it.
                                if (message.type.equals("RESULT") && bitmap != null) {
                                    int maxTextureSize = activity.getModel().settings.maxTextureSize;
                                    try {
                                        // The grid and selection bounds use the size of the
                                        // clipped bitmap, so they match what the picture view
                                        // displays.
                                        Bitmap clipped_resultBitmap = Bitmaps.scaleIfNeeded(bitmap, maxTextureSize, maxTextureSize);
                                        pixelGridView.setBounds(0, 0, clipped_resultBitmap.getWidth(), clipped_resultBitmap.getHeight());
                                        selectionView.setTargetDimensions(clipped_resultBitmap.getWidth(), clipped_resultBitmap.getHeight());

                                        // Locks on the running interaction when one exists,
                                        // otherwise on the new bitmap, so the bitmap swap is
                                        // excluded from any other code that synchronizes on the
                                        // same interaction object.
                                        synchronized (model.interaction != null ? model.interaction : clipped_resultBitmap) {
                                            // Width over height ratios are compared. A 4000x3000
                                            // image replaced by a 3000x4000 one differs by 0.583
                                            // and refits, while 1000x1000 replaced by 1000x990
                                            // differs by about 0.0101 and keeps the zoom.
                                            Bitmap oldBitmap = pictureView.getBitmap();
                                            // refit when the aspect ratio changed noticeably
                                            if (oldBitmap != null && Math.abs((float) oldBitmap.getWidth() / oldBitmap.getHeight() - (float) clipped_resultBitmap.getWidth() / clipped_resultBitmap.getHeight()) > 0.02)
                                                fitResult = true;

                                            // A fit passes 1.3 times the toolbar size for the
                                            // second and fourth bounds, as startCropping does, and
                                            // records the fitted size.
                                            if (fitResult) {
                                                pictureView.setImageBitmap(clipped_resultBitmap, pixelAspectRatio, getResources());
                                                float toolbarSize = getResources().getDimension(R.dimen.toolbar_size);
                                                pictureView.fitImageToViewBounds(0f, toolbarSize * 1.3f, 0f, toolbarSize * 1.3f);
                                                fittedResolution = new PointF(clipped_resultBitmap.getWidth(), clipped_resultBitmap.getHeight());
                                                // The fit flag is consumed, so later results keep
                                                // the user's zoom and pan until something sets it
                                                // again.
                                                fitResult = false;
                                            } else
                                                pictureView.setImageBitmapAndPreserveTransform(clipped_resultBitmap, pixelAspectRatio, getResources());
                                        }

                                        // Resets the crop view to cover the newly displayed image.
                                        displayedResultChanged(clipped_resultBitmap);
                                    } catch (OutOfMemoryError e) {
                                        activity.alert(getString(R.string.error_out_of_memory_for_resize_because_max_texture));
                                        activity.sendGoogleAnalyticsEvent("Error", "Out of memory on resize for max texture", "" + maxTextureSize);
                                    }
                                } else if (message.type.equals("SOURCE"))
                                    ;
                            }
                        });
                    }
                }

                if (message.type == "RESULT") {
                    UsageStats usageStats = activity.getModel().usageStats;
                }
                // Each history change refreshes the enabled state of undo and redo.
                if (message.type == "FILTER_HISTORY")
                    updateUndoRedoButtons();
                else if (message.type == "BOOKMARKS")
                    model.filterBookmarks.saveToSharedPreferences(activity);
                else if (message.type == "BOOKMARK" && message.args.length == 1) {
                    Bookmarks.Bookmark bookmark = (Bookmarks.Bookmark) message.args[0];
                    model.filterBookmarks.saveExtraToSharedPreferences(activity);
                } else if (message.type == "FILTER_CHANGE") {
                } else if (message.type == "AREA_OF_EFFECT") {
                    // Reapplies the current effect first, so the new area takes effect on the
                    // result.
                    onAreaOfEffectChanged();
                    Filter finalAreaOfEffect = model.areaOfEffect != null ? model.areaOfEffect.area : null;
                    if (model.areaOfEffect != null)
                        selectionView.setNegative(model.areaOfEffect.negative);
                    // A null area clears the selection mask; otherwise the area filter is rendered
                    // asynchronously and the bitmap handed to the selection view.
                    if (finalAreaOfEffect == null)
                        selectionView.setSelectionMap(null);
                    else {
                        activity.withBitmap(finalAreaOfEffect, new TypedThunk2<Filter, Bitmap>() {
                            @Override
                            public void eval(Filter filter, Bitmap bitmap) {
                                Log.d(TAG, ">>>>>>>>>>>>>>>>>> Got selection w=" + bitmap.getWidth());
                                selectionView.setSelectionMap(bitmap);
                            }
                        });
                    }
                }
            }
        };
        // The observer is added after all of its fields exist, and onPause removes it.
        activity.getModel().addObserver(modelObserver);

        // An existing result is shown and fitted at once, without waiting for a RESULT message; a
        // NullPointerException on this path is logged and the rest of onResume continues.
        if (activity.getModel().resultBitmap != null) {
            try {
                int w = activity.getModel().resultBitmap.getWidth();
                int h = activity.getModel().resultBitmap.getHeight();
                pixelGridView.setBounds(0, 0, w, h);
                selectionView.setTargetDimensions(w, h);
                float pixelAspectRatio = activity.getApp().getPixelAspectRatio();
                pictureView.setImageBitmapAndFit(activity.getModel().resultBitmap, pixelAspectRatio, getResources());
            } catch (NullPointerException e) {
                Crash.logException(e);
            }
        }
        // Button states, video UI and caches are refreshed because history or source could have
        // changed while paused.
        updateUndoRedoButtons();
        updateVideoUI();
        clearCaches("SOURCE");
        activity.showChangeLogOnFirstNewRun();
        Log.d(TAG, ")))))))))) FragmentMain instantation (onResume done)");
    }

    @Override
    public void onPause() {
        super.onPause();

        PapActivity papActivity = (PapActivity) getActivity();
        // Removes this resume's observer; the animation thread of the selection view is also
        // stopped.
        papActivity.getModel().deleteObserver(modelObserver);
        if (selectionView != null) {
            selectionView.stopAnimationThread();
        }
    }

    /**
     * Reads the model from the activity on each call rather than using the model field.
     */
    protected Model getModel() {
        return activity.getModel();
    }

    protected void onAreaOfEffectChanged() {
        // Applying with 1 is the same call setCurrentEffect makes when an effect is chosen.
        if (currentEffectType != null)
            currentEffectType.apply(model, 1);
    }

    protected void initCropToolbar() {
        cropToolbar = new Toolbar(activity);
        cropToolbar.setShowScrollHint(model.getSettings().showScrollViewHints);
        // Added to the bottom of the root layout at index 0.
        cropToolbar.addToBottomOfRelativeLayout((RelativeLayout) rootView, 0);

        // Left adds 270 and right adds 90, so the total only grows; one left press plus one right
        // press gives 360, which still goes through a Rotate filter.
        ToolbarButton rotateLeftButton = cropToolbar.newButton(R.drawable.s_rot90, new RotateAction(270));
        cropToolbar.addLeft(rotateLeftButton);

        ToolbarButton rotateRightButton = cropToolbar.newButton(R.drawable.s_rot270, new RotateAction(90));
        cropToolbar.addLeft(rotateRightButton);

        cropToolbar.addLeft(cropToolbar.newSeparator());

        ToolbarToggleButton freeCropButton = cropToolbar.newToggleButton(R.drawable.ratiofree, new CropAction(0));
        cropToolbar.add(freeCropButton);

        ToolbarToggleButton crop2_1Button = cropToolbar.newToggleButton(R.drawable.ratio2_1, new CropAction(2));
        cropToolbar.add(crop2_1Button);

        ToolbarToggleButton crop16_9Button = cropToolbar.newToggleButton(R.drawable.ratio16_9, new CropAction(16f / 9f));
        cropToolbar.add(crop16_9Button);

        ToolbarToggleButton crop16_10Button = cropToolbar.newToggleButton(R.drawable.ratio16_10, new CropAction(16f / 10f));
        cropToolbar.add(crop16_10Button);

        ToolbarToggleButton crop3_2Button = cropToolbar.newToggleButton(R.drawable.ratio3_2, new CropAction(3f / 2f));
        cropToolbar.add(crop3_2Button);

        ToolbarToggleButton crop4_3Button = cropToolbar.newToggleButton(R.drawable.ratio4_3, new CropAction(4f / 3f));
        cropToolbar.add(crop4_3Button);

        ToolbarToggleButton crop5_4Button = cropToolbar.newToggleButton(R.drawable.ratio5_4, new CropAction(5f / 4f));
        cropToolbar.add(crop5_4Button);

        ToolbarToggleButton crop1_1Button = cropToolbar.newToggleButton(R.drawable.ratio1_1, new CropAction(1));
        cropToolbar.add(crop1_1Button);

        ToolbarToggleButton crop4_5Button = cropToolbar.newToggleButton(R.drawable.ratio4_5, new CropAction(4f / 5f));
        cropToolbar.add(crop4_5Button);

        ToolbarToggleButton crop3_4Button = cropToolbar.newToggleButton(R.drawable.ratio3_4, new CropAction(3f / 4f));
        cropToolbar.add(crop3_4Button);

        ToolbarToggleButton crop2_3Button = cropToolbar.newToggleButton(R.drawable.ratio2_3, new CropAction(2f / 3f));
        cropToolbar.add(crop2_3Button);

        ToolbarToggleButton crop10_16Button = cropToolbar.newToggleButton(R.drawable.ratio10_16, new CropAction(10f / 16f));
        cropToolbar.add(crop10_16Button);

        ToolbarToggleButton crop9_16Button = cropToolbar.newToggleButton(R.drawable.ratio9_16, new CropAction(9f / 16f));
        cropToolbar.add(crop9_16Button);

        ToolbarToggleButton crop1_2Button = cropToolbar.newToggleButton(R.drawable.ratio1_2, new CropAction(1f / 2f));
        cropToolbar.add(crop1_2Button);

        // Hidden at first; the crop button shows it through the view manager.
        cropToolbar.setVisibility(View.GONE);
        cropToolbar.setViewManager(viewManager);

        View[] toolbarButtons = {freeCropButton, crop2_1Button, crop16_9Button, crop16_10Button, crop4_3Button, crop3_2Button, crop5_4Button, crop1_1Button,
                crop4_5Button, crop2_3Button, crop3_4Button, crop10_16Button, crop9_16Button, crop1_2Button};
        viewManager.add(freeCropButton, ViewManager.FadeInOut.NONE, "cropFreeButton");
        viewManager.add(crop2_1Button, ViewManager.FadeInOut.NONE, "crop2_1Button");
        viewManager.add(crop16_9Button, ViewManager.FadeInOut.NONE, "crop16_9Button");
        viewManager.add(crop16_10Button, ViewManager.FadeInOut.NONE, "crop16_10Button");
        viewManager.add(crop4_3Button, ViewManager.FadeInOut.NONE, "crop4_3Button");
        viewManager.add(crop3_2Button, ViewManager.FadeInOut.NONE, "crop3_2Button");
        viewManager.add(crop5_4Button, ViewManager.FadeInOut.NONE, "crop5_4Button");
        viewManager.add(crop1_1Button, ViewManager.FadeInOut.NONE, "crop1_1Button");
        viewManager.add(crop4_5Button, ViewManager.FadeInOut.NONE, "crop4_5Button");
        viewManager.add(crop2_3Button, ViewManager.FadeInOut.NONE, "crop2_3Button");
        viewManager.add(crop3_4Button, ViewManager.FadeInOut.NONE, "crop3_4Button");
        viewManager.add(crop10_16Button, ViewManager.FadeInOut.NONE, "crop10_16Button");
        viewManager.add(crop9_16Button, ViewManager.FadeInOut.NONE, "crop9_16Button");
        viewManager.add(crop1_2Button, ViewManager.FadeInOut.NONE, "crop1_2Button");
        // The fourteen ratio buttons form one checked-exclusive group, so choosing a ratio
        // unchecks the previous one.
        viewManager.addCheckedExclusives("crop buttons", toolbarButtons);

        viewManager.add(cropToolbar, ViewManager.FadeInOut.BOTTOM, "cropToolbar");
    }

    protected void initAreaOfEffectToolbar() {

        // Built hidden and registered with the view manager; aoeAction shows it and clicks its
        // shapes and replace buttons.
        areaOfEffectToolbar = new Toolbar(activity);
        areaOfEffectToolbar.setShowScrollHint(model.getSettings().showScrollViewHints);
        areaOfEffectToolbar.addToBottomOfRelativeLayout((RelativeLayout) rootView, 0);

        // =====================
        // CLEAR ALL BUTTON
        // =====================

        ToolbarButton clearSelectButton = areaOfEffectToolbar.newButton(R.drawable.ic_clear_select, new ClearAOEAction());
        // Clears the area directly, without any confirmation step.
        areaOfEffectToolbar.add(clearSelectButton);
        viewManager.add(clearSelectButton, ViewManager.FadeInOut.NONE, "clearAOEButton");
        activity.tipDisplay.addLongPressTip(clearSelectButton, R.string.tip_clear_aoe);
        clearSelectButton.setUppercaseLabel(R.string.aoe_clear_label);

        // =====================
        // INVERT BUTTON
        // =====================

        ToolbarButton invertAreaButton = areaOfEffectToolbar.newButton(R.drawable.ic_invert, new InvertAOEAction());
        areaOfEffectToolbar.add(invertAreaButton);
        viewManager.add(invertAreaButton, ViewManager.FadeInOut.NONE, "invertAOEButton");
        activity.tipDisplay.addLongPressTip(invertAreaButton, R.string.tip_invert_aoe);
        invertAreaButton.setUppercaseLabel(R.string.aoe_invert_label);

        // =====================
        // PERTURBATE BUTTON
        // =====================

        ToolbarButton perturbateAreaButton = areaOfEffectToolbar.newButton(R.drawable.ic_perturbate, new PerturbateAOEAction());
        areaOfEffectToolbar.add(perturbateAreaButton);
        viewManager.add(perturbateAreaButton, ViewManager.FadeInOut.NONE, "perturbateAOEButton");
        activity.tipDisplay.addLongPressTip(perturbateAreaButton, R.string.tip_perturbate_aoe);
        // Perturb and soften show a pro badge, and their actions do nothing without full access.
        perturbateAreaButton.setShowProRestriction(true);
        perturbateAreaButton.setUppercaseLabel(R.string.aoe_perturbate_label);

        // =====================
        // SOFTEN BUTTON
        // =====================

        ToolbarButton softenAreaButton = areaOfEffectToolbar.newButton(R.drawable.ic_soften, new SoftenAOEAction());
        areaOfEffectToolbar.add(softenAreaButton);
        viewManager.add(softenAreaButton, ViewManager.FadeInOut.NONE, "softenAOEButton");
        activity.tipDisplay.addLongPressTip(softenAreaButton, R.string.tip_soften_aoe);
        softenAreaButton.setShowProRestriction(true);
        softenAreaButton.setUppercaseLabel(R.string.aoe_soften_label);

        areaOfEffectToolbar.addSeparator();

        // =====================
        // SHAPE BUTTON
        // =====================

        final FragmentMain that = this;
        TypedFunction0<ArrayList<NamedFilter>> presetSupplier = new TypedFunction0<ArrayList<NamedFilter>>() {
            @Override
            public ArrayList<NamedFilter> eval() {
                // Rebuilt on every call: the shape presets, followed by up to three motifs loaded
                // from assets, each skipped when loading returns null.
                ArrayList<NamedFilter> presetFilters = Collections.arrayList(Shapes.presets);
                NamedFilter filter = Shapes.loadedFromAssets(that.getActivity(), that.getModel().dataProvider, "aoe1.jpg", "Motif 1", true);
                if (filter != null) presetFilters.add(filter);
                filter = Shapes.loadedFromAssets(that.getActivity(), that.getModel().dataProvider, "aoe2.jpg", "Motif 2", true);
                if (filter != null) presetFilters.add(filter);
                filter = Shapes.loadedFromAssets(that.getActivity(), that.getModel().dataProvider, "aoe3.jpg", "Motif 3", true);
                if (filter != null) presetFilters.add(filter);
                return presetFilters;
            }
        };

        // A bookmark limit of 0 means the selector lists only the preset shapes; for example 4
        // presets and 10 bookmarks give 4 entries.
        Triplet<ToolbarToggleButton,FluidSelector,SelectorBuilder>
                selectorShapes = makeBookmarkTapSelector(areaOfEffectToolbar, 0, presetSupplier,
                R.drawable.ic_shapes, new TypedThunk1() {
            @Override
            public void eval(Object arg) {
                // A tapped bookmark supplies its result filter and a preset supplies its own
                // filter; anything else leaves the area unchanged, and otherwise the filter is
                // combined with the area using aoeMode.
                Filter filter = null;
                if (arg instanceof Bookmarks.Bookmark) {
                    Bookmarks.Bookmark bookmark = (Bookmarks.Bookmark) arg;
                    filter = bookmark.state.result;
                }
                else if (arg instanceof NamedFilter) {
                    NamedFilter namedFilter = (NamedFilter) arg;
                    filter = namedFilter.getFilter();
                }
                if (filter == null) {
                    return;
                }
                model.setAreaOfEffect(filter, aoeMode);
            }
        }, null);

        FluidSelector selectorShape = selectorShapes.second;
        aoeShapesButton = selectorShapes.first;
        viewManager.add(selectorShape, ViewManager.FadeInOut.BOTTOM, "shapesSelector");
        viewManager.add(aoeShapesButton, ViewManager.FadeInOut.BOTTOM, "shapesButton");
        activity.tipDisplay.addLongPressTip(aoeShapesButton, R.string.tip_preset_shape_aoe);
        aoeShapesButton.setUppercaseLabel(R.string.aoe_shapes_label);

        // =====================
        // BOOKMARK BUTTON
        // =====================

        TypedFunction0<ArrayList<NamedFilter>> selfSupplier = new TypedFunction0<ArrayList<NamedFilter>>() {
            @Override
            public ArrayList<NamedFilter> eval() {
                // A single entry wrapping the live preFilter, so the area can be taken from the
                // current pre-effect image.
                ArrayList<NamedFilter> list = new ArrayList<NamedFilter>();
                list.add(new NamedFilter("self", model.preFilter));
                return list;
            }
        };
        // The four-argument overload has no bookmark limit, so the self entry is followed by every
        // bookmark.
        Triplet<ToolbarToggleButton,FluidSelector,SelectorBuilder>
                selectorSelf = makeBookmarkTapSelector(areaOfEffectToolbar, selfSupplier,
                R.drawable.ic_bm_recall_image, new TypedThunk1() {
            @Override
            public void eval(Object arg) {
                Filter filter = null;
                if (arg instanceof Bookmarks.Bookmark) {
                    Bookmarks.Bookmark bookmark = (Bookmarks.Bookmark) arg;
                    filter = bookmark.state.result;
                }
                else if (arg instanceof NamedFilter) {
                    NamedFilter namedFilter = (NamedFilter) arg;
                    filter = namedFilter.getFilter();
                }
                if (filter == null) {
                    return;
                }
                model.setAreaOfEffect(filter, aoeMode);
            }
        });

        FluidSelector selectorBookmarks = selectorSelf.second;
        ToolbarToggleButton setFromBookmarkButton = selectorSelf.first;
        // The pro badge is shown, yet taps on this selector are handled without a full-access
        // check.
        setFromBookmarkButton.setShowProRestriction(true);
        viewManager.add(selectorBookmarks, ViewManager.FadeInOut.BOTTOM, "setFromBookmarkSelector");
        viewManager.add(setFromBookmarkButton, ViewManager.FadeInOut.BOTTOM, "setFromBookmarkButton");
        activity.tipDisplay.addLongPressTip(setFromBookmarkButton, R.string.tip_bookmark_to_aoe);
        setFromBookmarkButton.setUppercaseLabel(R.string.aoe_bookmarks_label);

        // =====================
        // SEPARATOR
        // =====================

        areaOfEffectToolbar.addSeparator();

        // =====================
        // REPLACE BUTTON
        // =====================

        replaceAOEButton = areaOfEffectToolbar.newToggleButton(R.drawable.ic_aoe_replace, new ToggleAction() {
            @Override
            public void run(View view, boolean checked) {
                // Sets Replace whenever this button's action runs, whatever the checked value.
                aoeMode = Model.AOECombineMode.Replace;
            }
        });
        areaOfEffectToolbar.add(replaceAOEButton);
        viewManager.add(replaceAOEButton, ViewManager.FadeInOut.NONE, "replaceAOEButton");
        activity.tipDisplay.addLongPressTip(replaceAOEButton, R.string.tip_aoe_mode_replace);
        replaceAOEButton.setUppercaseLabel(R.string.aoe_replace_label);

        // =====================
        // ADD BUTTON
        // =====================

        final ToolbarToggleButton addAOEButton = areaOfEffectToolbar.newToggleButton(R.drawable.ic_aoe_add, new ToggleAction() {
            @Override
            public void run(View view, boolean checked) {
                // Without full access the check is undone and Replace is re-checked; aoeMode is
                // not changed in that branch.
                if (checked) {
                    if (model.settings.hasFull()) {
                        aoeMode = Model.AOECombineMode.Add;
                    } else {
                        ((ToolbarToggleButton) view).setChecked(false);
                        replaceAOEButton.setChecked(true);
                    }
                }
            }
        });
        areaOfEffectToolbar.add(addAOEButton);
        addAOEButton.setShowProRestriction(true);
        viewManager.add(addAOEButton, ViewManager.FadeInOut.NONE, "addAOEButton");
        activity.tipDisplay.addLongPressTip(addAOEButton, R.string.tip_aoe_mode_add);
        addAOEButton.setUppercaseLabel(R.string.aoe_add_label);

        // =====================
        // SUBTRACT BUTTON
        // =====================

        final ToolbarToggleButton addAOESubButton = areaOfEffectToolbar.newToggleButton(R.drawable.ic_aoe_sub, new ToggleAction() {
            @Override
            public void run(View view, boolean checked) {
                // Same full-access rule as the add button, selecting Sub when allowed.
                if (checked) {
                    if (model.settings.hasFull()) {
                        aoeMode = Model.AOECombineMode.Sub;
                    } else {
                        ((ToolbarToggleButton) view).setChecked(false);
                        replaceAOEButton.setChecked(true);
                    }
                }
            }
        });
        areaOfEffectToolbar.add(addAOESubButton);
        addAOESubButton.setShowProRestriction(true);
        viewManager.add(addAOESubButton, ViewManager.FadeInOut.NONE, "subAOEButton");
        activity.tipDisplay.addLongPressTip(addAOESubButton, R.string.tip_aoe_mode_sub);
        addAOESubButton.setUppercaseLabel(R.string.aoe_sub_label);

        // =====================
        // INTERSECT BUTTON
        // =====================

        final ToolbarToggleButton addAOEInterButton = areaOfEffectToolbar.newToggleButton(R.drawable.ic_aoe_intersection, new ToggleAction() {
            @Override
            public void run(View view, boolean checked) {
                // Same full-access rule as the add button, selecting Intersect when allowed.
                if (checked) {
                    if (model.settings.hasFull()) {
                        aoeMode = Model.AOECombineMode.Intersect;
                    }
                    else {
                        ((ToolbarToggleButton)view).setChecked(false);
                        replaceAOEButton.setChecked(true);
                    }
                }
            }
        });
        areaOfEffectToolbar.add(addAOEInterButton);
        addAOEInterButton.setShowProRestriction(true);
        viewManager.add(addAOEInterButton, ViewManager.FadeInOut.NONE, "intersectAOEButton");
        activity.tipDisplay.addLongPressTip(addAOEInterButton, R.string.tip_aoe_mode_interesect);
        addAOEInterButton.setUppercaseLabel(R.string.aoe_intersect_label);

        // =====================
        // SEPARATOR
        // =====================

        areaOfEffectToolbar.addSeparator();

        // =====================
        // BLEND NORMAL BUTTON
        // =====================

        blendNormalAOEButton = areaOfEffectToolbar.newToggleButton(R.drawable.ic_circle, new ToggleAction() {
            @Override
            public void run(View view, boolean checked) {
                // Sets the model's blend mode and, when an area exists, copies it to the area and
                // fires AREA_OF_EFFECT, which reapplies the current effect.
                if (checked) {
                    model.blendMode = Model.BlendMode.NORMAL;
                    if (model.areaOfEffect != null) {
                        model.areaOfEffect.blendMode = model.blendMode;
                        model.fireMessage(new Message("AREA_OF_EFFECT"));
                    }
                }
            }
        });
        areaOfEffectToolbar.add(blendNormalAOEButton);
        viewManager.add(blendNormalAOEButton, ViewManager.FadeInOut.NONE, "blendNormalAOEButton", false);
        activity.tipDisplay.addLongPressTip(blendNormalAOEButton, R.string.tip_aoe_blend_normal);
        blendNormalAOEButton.setUppercaseLabel(R.string.aoe_blend_normal_label);

        // =====================
        // BLEND INTENSITY BUTTON
        // =====================

        blendIntensityAOEButton = areaOfEffectToolbar.newToggleButton(R.drawable.ic_intensity, new ToggleAction() {
            @Override
            public void run(View view, boolean checked) {
                // Same as the normal button, but selects intensity blending.
                if (checked) {
                    model.blendMode = Model.BlendMode.INTENSITY;
                    if (model.areaOfEffect != null) {
                        model.areaOfEffect.blendMode = model.blendMode;
                        model.fireMessage(new Message("AREA_OF_EFFECT"));
                    }
                }
            }
        });
        areaOfEffectToolbar.add(blendIntensityAOEButton);
        viewManager.add(blendIntensityAOEButton, ViewManager.FadeInOut.NONE, "blendIntensityAOEButton", false);
        activity.tipDisplay.addLongPressTip(blendIntensityAOEButton, R.string.tip_aoe_blend_intensity);
        blendIntensityAOEButton.setUppercaseLabel(R.string.aoe_blend_intensity_label);

        viewManager.addCheckedExclusives("aoe blend mode buttons",
                new View[]{blendNormalAOEButton, blendIntensityAOEButton});
        // Checks the button matching the model's current blend mode right after the pair is
        // registered.
        syncBlendModeButtons();

        viewManager.addCheckedExclusives("aoe mode buttons",
                new View[]{replaceAOEButton, addAOEButton, addAOESubButton, addAOEInterButton});
        areaOfEffectToolbar.setVisibility(View.GONE);

        areaOfEffectToolbar.setViewManager(viewManager);

        // The shapes and bookmark toggles exclude each other, and so do their selectors, so only
        // one source list is open at a time.
        viewManager.addCheckedExclusives("aoe shapes buttons",
                new View[]{setFromBookmarkButton,aoeShapesButton});
        viewManager.addVisibilityExclusives("aoe selectors",
                new View[]{selectorBookmarks,selectorShape});
        viewManager.add(areaOfEffectToolbar, ViewManager.FadeInOut.BOTTOM, "areaOfEffectToolbar");
    }

    /**
     * Inverts the area directly through the model.
     */
    public class InvertAOEAction implements Runnable {
        @Override
        public void run() {
            model.invertAreaOfEffect();
        }
    }

    /**
     * Does nothing without full access; the button only displays a pro badge.
     */
    public class PerturbateAOEAction implements Runnable {
        @Override
        public void run() {
            if (model.settings.hasFull()) {
                model.perturbateAreaOfEffect();
            }
        }
    }

    public class SoftenAOEAction implements Runnable {
        @Override
        public void run() {
            if (model.settings.hasFull()) {
                model.softenAreaOfEffect();
            }
        }
    }

    /**
     * Removes the area through the model.
     */
    public class ClearAOEAction implements Runnable {
        @Override
        public void run() {
            model.clearAreaOfEffect();
        }
    }

    /**
     * Flips the eraser's opacity sign: -1 while checked and 1 otherwise; any other kind of
     * interaction is left unchanged.
     */
    public class EraserInvertAction implements ToggleAction {
        @Override
        public void run(View view, boolean checked) {
            if (model.interaction instanceof EraserProgressiveInteraction) {
                ((EraserProgressiveInteraction)model.interaction).opacity = (checked ? -1f : 1f);
            }
        }
    }

    /**
     * Brush preset for the eraser; size and step are in hundredths of the unit the interaction
     * uses.
     */
    public class EraserBrushAction implements ToggleAction {

        public float size;
        public float hardness;
        public float value;
        public float step;

        /**
         * Hard brushes default to value 100 and a step of a third of the size; size 5 gives a step
         * of about 1.667, applied as 0.01667.
         */
        public EraserBrushAction(float size, float harness) {
            this(size, harness, 100f, size / 3f);
        }

        public EraserBrushAction(float size, float harness, float value, float step) {
            this.size     = size;
            this.hardness = harness;
            this.value    = value;
            this.step     = step;
        }

        @Override
        public void run(View view, boolean checked) {
            // Applies only on check and only to an eraser interaction. Size and step are scaled by
            // 0.01, so size 12 gives radius 0.12 while hardness and value pass through unchanged.
            if (checked && model.interaction instanceof EraserProgressiveInteraction) {
                ((EraserProgressiveInteraction)model.interaction).hardness = hardness;
                ((EraserProgressiveInteraction)model.interaction).radius   = 0.01f * size;
                ((EraserProgressiveInteraction)model.interaction).value    = value;
                ((EraserProgressiveInteraction)model.interaction).step     = 0.01f * step;
            }
        }
    }

    /**
     * Any mode other than INTENSITY checks the normal button. Both blend buttons must already
     * exist.
     */
    public void syncBlendModeButtons() {
        switch(model.blendMode) {
            case INTENSITY:
                blendIntensityAOEButton.setChecked(true);
                break;
            case NORMAL:
            default:
                blendNormalAOEButton.setChecked(true);
                break;
        }
    }

    protected void initEraserToolbar() {

        // Built hidden; the eraser button shows it and startErasing creates the interaction the
        // brush buttons configure.
        eraserToolbar = new Toolbar(activity);
        eraserToolbar.setShowScrollHint(model.getSettings().showScrollViewHints);
        eraserToolbar.addToBottomOfRelativeLayout((RelativeLayout) rootView, 0);

        ToolbarToggleButton invertToggle = eraserToolbar.newToggleButton(R.drawable.ic_invert, new EraserInvertAction());
        eraserToolbar.add(invertToggle);
        viewManager.add(invertToggle, ViewManager.FadeInOut.NONE, "invertEraserButton");
        activity.tipDisplay.addLongPressTip(invertToggle, R.string.tip_eraser_invert);

        eraserToolbar.addSeparator();

        // Hard brushes use sizes 1.5, 5 and 12 with hardness 100; the smooth brushes set their own
        // hardness, value and step.
        ToolbarToggleButton roundSmallHardToggle = eraserToolbar.newToggleButton(R.drawable.brush_round_small_hard, new EraserBrushAction(1.5f, 100f));
        eraserToolbar.add(roundSmallHardToggle);
        viewManager.add(roundSmallHardToggle, ViewManager.FadeInOut.NONE, "roundSmallHardButton");
        activity.tipDisplay.addLongPressTip(roundSmallHardToggle, R.string.tip_eraser_brush);


        roundMediumHardButton = eraserToolbar.newToggleButton(R.drawable.brush_round_medium_hard, new EraserBrushAction(5f, 100f));
        eraserToolbar.add(roundMediumHardButton);
        viewManager.add(roundMediumHardButton, ViewManager.FadeInOut.NONE, "roundMediumHardButton");
        activity.tipDisplay.addLongPressTip(roundMediumHardButton, R.string.tip_eraser_brush);

        ToolbarToggleButton roundLargeHardToggle = eraserToolbar.newToggleButton(R.drawable.brush_round_large_hard, new EraserBrushAction(12f, 100f));
        eraserToolbar.add(roundLargeHardToggle);
        viewManager.add(roundLargeHardToggle, ViewManager.FadeInOut.NONE, "roundLargeHardButton");
        activity.tipDisplay.addLongPressTip(roundLargeHardToggle, R.string.tip_eraser_brush);

        ToolbarToggleButton smallSmoothButton = eraserToolbar.newToggleButton(R.drawable.brush_round_small_smooth, new EraserBrushAction(2.5f, 50f, 10f, 1f));
        eraserToolbar.add(smallSmoothButton);
        viewManager.add(smallSmoothButton, ViewManager.FadeInOut.NONE, "roundSmallSmoothButton");
        activity.tipDisplay.addLongPressTip(smallSmoothButton, R.string.tip_eraser_brush);

        ToolbarToggleButton roundMediumSmoothToggle = eraserToolbar.newToggleButton(R.drawable.brush_round_medium_smooth, new EraserBrushAction(6f, 50f, 8f, 2f));
        eraserToolbar.add(roundMediumSmoothToggle);
        viewManager.add(roundMediumSmoothToggle, ViewManager.FadeInOut.NONE, "roundMediumSmoothButton");
        activity.tipDisplay.addLongPressTip(roundMediumSmoothToggle, R.string.tip_eraser_brush);

        ToolbarToggleButton roundLargeSmoothToggle = eraserToolbar.newToggleButton(R.drawable.brush_round_large_smooth, new EraserBrushAction(15f, 0f, 6f, 10f));
        eraserToolbar.add(roundLargeSmoothToggle);
        viewManager.add(roundLargeSmoothToggle, ViewManager.FadeInOut.NONE, "roundLargeSmoothButton");
        activity.tipDisplay.addLongPressTip(roundLargeSmoothToggle, R.string.tip_eraser_brush);

        viewManager.addCheckedExclusives("aoe mode buttons",
                new View[]{replaceAOEButton, roundSmallHardToggle, roundMediumHardButton, roundLargeHardToggle,
                        smallSmoothButton, roundMediumSmoothToggle, roundLargeSmoothToggle});
        eraserToolbar.setVisibility(View.GONE);
        eraserToolbar.setViewManager(viewManager);
        viewManager.add(eraserToolbar, ViewManager.FadeInOut.BOTTOM, "eraserToolbar");

    }

    protected void initTopToolbar(boolean useCustomPresetRow) {

        // Gets a generated view id, so other views can be placed relative to it.
        topToolbar = new Toolbar(activity);
        topToolbar.setShowScrollHint(model.getSettings().showScrollViewHints);
        topToolbar.setId(AndroidUtils.getUniqueId());

        Runnable chooseImageAction = new Runnable() {
            @Override
            public void run() {
                activity.chooseImage();
            }
        };
        ToolbarButton chooseImageButton = topToolbar.newButton(R.drawable.ic_choose_picture, chooseImageAction);
        chooseImageButton.setLabel(getString(R.string.load_image_button_label));
        activity.tipDisplay.addLongPressTip(chooseImageButton, R.string.tip_load, new int[0]);
        topToolbar.add(chooseImageButton);

        Runnable takePictureAction = new Runnable() {
            @Override
            public void run() {
                activity.checkPermissionsAndTakePicture();
            }
        };
        ToolbarButton takePictureButton = topToolbar.newButton(R.drawable.ic_camera, takePictureAction);
        takePictureButton.setLabel(getString(R.string.camera_button_label));
        activity.tipDisplay.addLongPressTip(takePictureButton, R.string.tip_camera, new int[0]);
        topToolbar.add(takePictureButton);

        topToolbar.addSeparator();

        Runnable undoAction = new Runnable() {
            @Override
            public void run() {
                // A null state means there is nothing to undo; otherwise the state is applied to
                // the model and the buttons are refreshed.
                FilterState state = model.filterHistory.undo();
                Log.d(TAG, "&&&&&&&&&& UndoState:" + state);
                if (state == null) return;
                applyFilterState(state);
                updateUndoRedoButtons();
            }
        };
        undoButton = topToolbar.newButton(R.drawable.ic_undo, undoAction);
        undoButton.setLabel(getString(R.string.undo_button_label));
        activity.tipDisplay.addLongPressTip(undoButton, R.string.tip_undo, new int[0]);
        topToolbar.add(undoButton);

        Runnable redoAction = new Runnable() {
            @Override
            public void run() {
                // Same as undo, taking the state from redo.
                FilterState state = model.filterHistory.redo();
                Log.d(TAG, "&&&&&&&&&& redoState:" + state);
                if (state == null) return;
                applyFilterState(state);
                updateUndoRedoButtons();
            }
        };
        redoButton = topToolbar.newButton(R.drawable.ic_redo, redoAction);
        redoButton.setLabel(getString(R.string.redo_button_label));
        activity.tipDisplay.addLongPressTip(redoButton, R.string.tip_redo, new int[0]);
        topToolbar.add(redoButton);

        // Needs both undoButton and redoButton assigned, so it follows their creation.
        updateUndoRedoButtons();

        topToolbar.addSeparator();

        ToolbarButton saveButton = topToolbar.newButton(R.drawable.ic_action_save, saveAction);
        saveButton.setLabel(getString(R.string.save_button_label));
        String tipFmt = getString(R.string.tip_save);
        activity.tipDisplay.addLongPressTip(saveButton,
                String.format(tipFmt, getPapActivity().getApp().getSaveResultDir()), new int[0]);
        topToolbar.add(saveButton);

        ToolbarButton shareButton = topToolbar.newButton(R.drawable.ic_action_share, shareAction);
        shareButton.setLabel(getString(R.string.share_button_label));
        activity.tipDisplay.addLongPressTip(shareButton, R.string.tip_share, new int[0]);
        topToolbar.add(shareButton);

        // The bookmark add button and the movie button appear only while the settings show the
        // bookmark UI.
        if (model.getSettings().showBookmarkUi) {
            bookmarkAddButton = topToolbar.newButton(R.drawable.ic_bm_add, bookmarkAddAction);
            bookmarkAddButton.setLabel(getString(R.string.bookmark_button_label));
            viewManager.add(bookmarkAddButton, ViewManager.FadeInOut.NONE, "bookmarkAddButton");
            activity.getTipDisplay().addLongPressTip(bookmarkAddButton, R.string.tip_bookmark_add, new int[0]);
            topToolbar.add(bookmarkAddButton);
        }

        if (model.getSettings().showBookmarkUi) {
            topToolbar.addSeparator();
            ToolbarButton makeVideoButton = topToolbar.newButton(R.drawable.movieroll, makeVideoAction);
            makeVideoButton.setLabel(getString(R.string.movie_button_label));
            activity.tipDisplay.addLongPressTip(makeVideoButton, R.string.tip_make_video, new int[0]);
            topToolbar.add(makeVideoButton);
        }

        if (useCustomPresetRow) {
            customPresetAddButton = topToolbar.newButton(R.drawable.ic_magic_wand, new Runnable() {
                public void run() {
                    // Only a non-null variable result filter becomes a preset.
                    final Filter savedPreset = model.getVariableResultFilter();
                    if (savedPreset != null) {
                    Log.d(TAG, "$$$$$$$$$$$$$$$ saved preset: " + savedPreset.outShort());
                    Log.d(TAG, "$$$$$$$$$$$$$$$ saved preset: " + Filters.copyIdFree(savedPreset).outJSON());
                    // Parses the JSON form into a new filter held by the generator, instead of
                    // holding savedPreset itself.
                    final Filter copy = Filter.inJSON(savedPreset.outJSON());
                        // The current time in milliseconds serves as the preset's name.
                        final String name = "" + System.currentTimeMillis();
                        // Inserted first in the first effect group; each evaluation applies the
                        // stored copy to the current preFilter.
                        effectGroups[0].addEffectFirst(new DynamicEffectType(name, new Generator<Filter>() {
                            @Override
                            public Filter eval() {
                                Filter filter = Filters.apply(copy, model.preFilter);
                                Log.d(TAG, "$$$$$$$$$$$$$$$ applied preset: " + filter);
                                return filter;
                            }
                        }));
                        // Refreshes the selector builder registered under "Presets" so the new
                        // entry is listed.
                        typeSelectorBuilderByName.get("Presets").updateModel();
                    }
                }
            });
            viewManager.add(customPresetAddButton, ViewManager.FadeInOut.NONE, "customPresetAddButton");
            activity.getTipDisplay().addLongPressTip(customPresetAddButton, R.string.tip_custom_preset_add, new int[0]);
            topToolbar.add(customPresetAddButton);
        }

        topToolbar.addSeparator();

        plusOneContainer = new RelativeLayout(getActivity());
        getResources().getDimensionPixelSize(R.dimen.button_size);

        RelativeLayout.LayoutParams plusOneParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        plusOneParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // The menu action receives the button as the view the menu is anchored to.
        ToolbarButton menuButton = topToolbar.newButton(R.drawable.ic_overflow, menuAction);
        activity.tipDisplay.addLongPressTip(menuButton, R.string.tip_settings, new int[0]);
        topToolbar.addRight(topToolbar.newSeparator());
        topToolbar.addRight(menuButton);

        // The toolbar goes on top of the root layout and fades at the top edge.
        topToolbar.addToTopOfRelativeLayout((RelativeLayout) rootView);

        viewManager.add(topToolbar, ViewManager.FadeInOut.TOP, "topToolbar");
    }

    protected void showEditBookmark(final Bookmark bookmark) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.bookmark_dialog, null);
        // The dialog is filled from the bookmark's name, access count, save date and priority.
        final EditText name = (EditText) view.findViewById(R.id.bookmark_name_edittext);
        name.setText(bookmark.name);
        final TextView accessCount = (TextView) view.findViewById(R.id.bookmark_access_count);
        accessCount.setText(String.format(getString(R.string.bookmark_access_count_text), Integer.toString(bookmark.accessCount)));

        final TextView created = (TextView) view.findViewById(R.id.bookmark_created);
        // The save date is read as epoch milliseconds and shown as year/month/day
        // hours:minutes:seconds.
        created.setText(String.format(getString(R.string.bookmark_created_date_text), (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(new Date(bookmark.saveDate))));
        final CheckBox protect = (CheckBox) view.findViewById(R.id.bookmark_protect);
        // Any priority above 0 shows as protected; OK stores 1 when protect is checked and 0
        // otherwise, under the bookmark's key.
        protect.setChecked(bookmark.priority > 0);
        new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = name.getText().toString();
                        int priority = protect.isChecked() ? 1 : 0;
                        model.setBookmarkNameAndPriority(bookmark.key, newName, priority);
                    }
                })
                .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNeutralButton(R.string.general_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteBookmark(bookmark);
                    }
                })
                .setTitle(getString(R.string.bookmark_edit_title))
                .create()
                .show();
    }

    /** Shows a dialog allowing the user to delete multiple bookmarks based on frequency and time since saved */
    protected void showManageBookmarks() {
        // Counts of protected and deletable bookmarks; the deletable count becomes the seek bar
        // maximum.
        final int protectedCount = model.filterBookmarks.getProtectedCount(); // total protected count
        int deletableCount = model.filterBookmarks.getDeletableCount();       // total deletable count
        LayoutInflater inflater = activity.getLayoutInflater();

        View view = inflater.inflate(R.layout.bookmarks_manage_dialog, null);
        TextView summary = (TextView) view.findViewById(R.id.bookmarks_summary); // summary of number, protected
        // Shows the count against the settings maximum, for example "12/50", and the protected
        // count.
        summary.setText(String.format(
                getString(R.string.bookmarks_summary_text),
                model.filterBookmarks.getBookmarkCount() + "/" + model.settings.maxBookmarkCount,
                Integer.toString(protectedCount)
        ));
        final TextView deleteTextView = (TextView) view.findViewById(R.id.bookmarks_delete_count_textview); // text describing number to delete
        deleteTextView.setText(String.format(getString(R.string.bookmarks_delete_text), "0"));

        final CheckBox ageCheckBox = (CheckBox) view.findViewById(R.id.bookmark_age_checkbox);  // whether to use age for deletion
        ageCheckBox.setChecked(true);
        final CheckBox usageCheckBox = (CheckBox) view.findViewById(R.id.bookmark_usage_checkbox); // whether to use frequency of use for deletion
        usageCheckBox.setChecked(true);
        // Each checkbox re-checks itself when the other is already unchecked, so at least one
        // criterion stays selected.
        ageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // at least one checked
                if (!isChecked && !usageCheckBox.isChecked()) ageCheckBox.setChecked(true);
            }
        });
        usageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // at least one checked
                if (!isChecked && !ageCheckBox.isChecked()) usageCheckBox.setChecked(true);
            }
        });
        final SeekBar deleteCountSeekbar = (SeekBar) view.findViewById(R.id.bookmark_delete_count_seekbar); // how many to actually delete - capped by total number to delete
        // The seek bar runs from 0 to the deletable count, so no more than that can be requested.
        deleteCountSeekbar.setMax(deletableCount);
        deleteCountSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates the text with the chosen count while the bar moves.
                int count = seekBar.getProgress();
                deleteTextView.setText(String.format(getString(R.string.bookmarks_delete_text), Integer.toString(count)));
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(R.string.general_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each checked criterion is passed as weight 1 and an unchecked one as 0;
                        // only age checked gives weights (1, 0).
                        int deleteCount = deleteCountSeekbar.getProgress();
                        deleteBookmarks(deleteCount, ageCheckBox.isChecked() ? 1f : 0,
                                usageCheckBox.isChecked() ? 1f : 0);
                    }
                })
                .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {}
                })
                .setTitle(getString(R.string.bookmarks_manage_title))
                .create()
                .show();
    }

    protected void deleteBookmarks(final int count, final float agePriority, final float usagePriority) {
        // Deletion runs on a new thread, and the alert with the number actually deleted is posted
        // back to the UI thread.
        new Thread() {
            public void run() {
                final int deletedCount = model.deleteBookmarks(count, agePriority, usagePriority);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.alert(String.format(getString(R.string.bookmarks_deleted), Integer.toString(deletedCount)));
                    }
                });
            }
        }.start();
    }

    public void initBookmarksSelector() {
        // Passes areaOfEffectToolbar as the toolbar; when it hasn't been built, no toggle is made,
        // which the null check below allows.
        Triplet<ToolbarToggleButton, FluidSelector, SelectorBuilder> selectorData =
                makeBookmarkTapSelector(areaOfEffectToolbar, -1, null, R.drawable.ic_bm_recall_image,

                    new TypedThunk1<Object>() {
                        @Override
                        public void eval(Object o) {
                            // Taps on anything other than a bookmark are ignored.
                            if (!(o instanceof Bookmark)) return;
                            final Bookmark bookmark = (Bookmark) o;
                            // recall the filter stack
                            Filter newResultNoSource = bookmark.state.result;
                            // A bookmark whose result equals the current one, ignoring ids, is not
                            // recalled.
                            Log.d(TAG, "######################## BOOKMARK RECALL");
                            Log.d(TAG, "############# current:  " + model.resultFilter.outShort());
                            Log.d(TAG, "############# bookmark: " + newResultNoSource.outShort());
                            if (model.resultFilter.equalsIgnoringId(newResultNoSource)) return;  // do nothing
                            // if AOE mode, give the user a choice of full or partial replace
                            if (model.hasAreaOfEffect() && !model.resultFilter.isVariable()) {
                                // With an area of effect and a non-variable result, the user
                                // chooses between full replacement and replacement inside the
                                // area.
                                activity.proposeAction(
                                        getString(R.string.bookmark_recall_title),
                                        getString(R.string.bookmark_recall_message),
                                        getString(R.string.recall_full_replace),
                                        getString(R.string.recall_aoe_replace),
                                        new Runnable() {
                                            @Override public void run() { fullReplace(bookmark); }
                                        },
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                inAOEReplace(bookmark);
                                            }
                                        }
                                );
                            } else {
                                fullReplace(bookmark);
                            }
                        }

                        public void inAOEReplace(Bookmark bookmark) {
                            Filter newResultNoSource = bookmark.state.result;
                            // Sets the result's source to the bookmark's result combined through
                            // the area with the current source, then commits it to source and
                            // records a history point.
                            model.resultFilter.setArg("source", model.getCombinedWithAreaOfEffect(newResultNoSource, model.sourceFilter));
                            model.resultToSource();
                            model.historyPoint();
                            // Each recall counts an access and persists the extra bookmark data.
                            bookmark.accessCount++;
                            model.filterBookmarks.saveExtraToSharedPreferences(activity);
                        }

                        public void fullReplace(Bookmark bookmark) {
                            // Replaces the whole filter chain with the bookmark's state, then
                            // records a history point.
                            applyFilterState(bookmark.state);
                            model.historyPoint();
                            bookmark.accessCount++;
                            model.filterBookmarks.saveExtraToSharedPreferences(activity);
                        }
                    },
                    new TypedThunk2<Object,MotionEvent>() {
                        @Override
                        public void eval(final Object o, MotionEvent event) {
                            // The popup is anchored to the bookmarks selector.
                            final PopupMenu popup = new PopupMenu(activity, bookmarksSelector);
                            popup.getMenuInflater().inflate(R.menu.bookmark_menu, popup.getMenu());
                            // A long press on empty space hides the edit and delete items, and no
                            // click listener is attached in this case.
                            if (o == null) {
                                popup.getMenu().getItem(0).setVisible(false);
                                popup.getMenu().getItem(1).setVisible(false);
                            } else {
                                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        // Menu items are matched by position: 0 edits, 1 deletes
                                        // and 2 opens bookmark management.
                                        if (item == popup.getMenu().getItem(0)) {
                                            showEditBookmark((Bookmark) o);
                                        } else if (item == popup.getMenu().getItem(1)) {
                                            deleteBookmark((Bookmark) o);
                                        } else if (item == popup.getMenu().getItem(2)) {
                                            showManageBookmarks();
                                        }
                                        return true;
                                    }
                                });
                            }
                            popup.show();
                        }
                    });

        if (selectorData.first != null) {
            selectorData.first.setLabel(getString(R.string.button_bookmarks));
        }
        bookmarksSelector = selectorData.second;
        bookmarksSelectorBuilder = selectorData.third;

        // Registered with the view manager so bookmarkLoadButton can show and hide it.
        viewManager.add(bookmarksSelector, ViewManager.FadeInOut.BOTTOM, "bookmarksSelector");
        Log.d(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$ initBookmarksSelector " + model.filterBookmarks.size());
    }

    private void deleteBookmark(Bookmark bookmark) {
        // Deletes by key through the model.
        model.deleteBookmark(bookmark.key);
    }

    private void applyFilterState(FilterState state) {
        Log.d(TAG, "&&&&&&&&&& set source=" + state.source.outShort());
        Log.d(TAG, "&&&&&&&&&& set pre=" + state.pre.outShort());
        Log.d(TAG, "&&&&&&&&&& set result=" + state.result.outShort());
        // Each stage's source argument is copied and set silently: source first, then pre, then
        // result, so each replace call runs after the stage it uses has been set.
        Filter newSource = state.source.getArg("source").copy();
        model.setSourceFilterSilent(newSource);

        Filter newPre = state.pre.getArg("source").copy();
        model.preFilter.setArg("source", newPre, "SILENT");
        // Calls replace with the live sourceFilter for both arguments; the returned flag is only
        // logged.
        boolean workedSR = model.preFilter.replace(model.sourceFilter, model.sourceFilter);
        Log.d(TAG, "&&&&&&&&&& preFilter post SR=" + model.preFilter.outShort() + " : " + model.preFilter.equals(state.pre));

        Filter newResult = state.result.getArg("source").copy();
        model.resultFilter.setArg("source", newResult, "SILENT");
        // Same replace step for the result chain, using the live preFilter.
        boolean worker2 = model.resultFilter.replace(model.preFilter, model.preFilter);

        Log.d(TAG, "&&&&&&&&&& replacements: " + workedSR + " " + worker2);
        Log.d(TAG, "&&&&&&&&&& sourceFilter=" + model.sourceFilter.outShort());
        Log.d(TAG, "&&&&&&&&&& preFilter=" + model.preFilter.outShort());
        Log.d(TAG, "&&&&&&&&&& resultFilter=" + model.resultFilter.outShort());

        // One change at priority 0 after all the silent sets, then the source change event.
        model.resultFilter.fireChange(Filter.PRIORITY_0);

        model.fireSourceBitmapChanged();
    }

    protected void initCancelConfirmToolbar() {
        // Builds the toolbar with no save, repeat, area-of-effect or movie buttons.
        initCancelConfirmToolbar(false, false, false, false);
    }

    protected void initCancelConfirmToolbar(boolean withSave, boolean withRepeat, boolean withAoe, boolean withMovie) {
        cancelConfirmToolbar = new Toolbar(activity);
        cancelConfirmToolbar.setShowScrollHint(model.getSettings().showScrollViewHints);
        Runnable cancelAction = new Runnable() {
            @Override
            public void run() {
                cancelCurrent();
            }
        };
        cancelButton = cancelConfirmToolbar.newButton(R.drawable.ic_cancel, cancelAction);
        activity.tipDisplay.addLongPressTip(cancelButton, R.string.tip_cancel_op);
        cancelConfirmToolbar.addLeft(cancelButton);
        viewManager.add(cancelButton, ViewManager.FadeInOut.NONE, "cancelButton");
        if (withAoe) {
            aoeCCButton = cancelConfirmToolbar.newToggleButton(R.drawable.ic_select,
                    aoeAction);
            activity.tipDisplay.addLongPressTip(aoeCCButton, R.string.tip_area_of_effect);
            cancelConfirmToolbar.addRight(aoeCCButton);
            viewManager.add(aoeCCButton, ViewManager.FadeInOut.NONE, "aoeCCButton");
        }
        if (withMovie) {
            // Made through topToolbar's factory, so initTopToolbar must run first when the movie
            // option is set; the button starts hidden until the second in-filter bookmark.
            movieCCButton = topToolbar.newButton(R.drawable.movieroll, makeVideoInFilterAction);
            movieCCButton.setLabel(getString(R.string.movie_button_label));
            activity.tipDisplay.addLongPressTip(movieCCButton, R.string.tip_make_video);
            cancelConfirmToolbar.addRight(movieCCButton);
            movieCCButton.setVisibility(View.GONE);
        }
        if (withSave) {
            saveCCButton = cancelConfirmToolbar.newButton(R.drawable.ic_action_save, saveAction);
            saveCCButton.setLabel(getString(R.string.save_button_label));
            String saveTip = getString(R.string.tip_save);
            activity.tipDisplay.addLongPressTip(
                    saveCCButton,
                    String.format(saveTip, getPapActivity().getApp().getSaveResultDir()));
            cancelConfirmToolbar.addRight(saveCCButton);
            viewManager.add(saveCCButton, ViewManager.FadeInOut.NONE, "saveCCButton");
        }
        if (withMovie) {
            bookmarkAddCCButton = cancelConfirmToolbar.newButton(
                    R.drawable.ic_bm_add, bookmarkAddInFilterAction);
            bookmarkAddCCButton.setLabel(getString(R.string.bookmark_button_label));
            activity.tipDisplay.addLongPressTip(bookmarkAddCCButton, R.string.tip_bookmark_add);
            cancelConfirmToolbar.addRight(bookmarkAddCCButton);
            viewManager.add(bookmarkAddCCButton, ViewManager.FadeInOut.NONE, "bookmarkAddCCButton");
        }
        // This separator is also made through topToolbar's factory.
        if (withSave || withMovie) {
            cancelConfirmToolbar.addRight(topToolbar.newSeparator());
        }
        Runnable repeatAction = new Runnable() {
            @Override
            public void run() {
                repeatCurrent();
            }
        };
        if (withRepeat) {
            repeatButton = cancelConfirmToolbar.newButton(R.drawable.ic_plus_small, repeatAction);
            repeatButton.setLabel(getString(R.string.repeat_button_label));
            activity.tipDisplay.addLongPressTip(repeatButton, R.string.tip_repeat_op);
            cancelConfirmToolbar.addRight(repeatButton);
            viewManager.add(repeatButton, ViewManager.FadeInOut.NONE, "repeatButton");
        }
        Runnable confirmAction = new Runnable() {
            @Override
            public void run() {
                confirmCurrent();
            }
        };
        confirmButton = cancelConfirmToolbar.newButton(R.drawable.ic_confirm, confirmAction);
        activity.tipDisplay.addLongPressTip(confirmButton, R.string.tip_confirm_op);
        cancelConfirmToolbar.addRight(confirmButton);
        viewManager.add(confirmButton, ViewManager.FadeInOut.NONE, "confirmButton");
        cancelConfirmToolbar.addToTopOfRelativeLayout((RelativeLayout) rootView);
        // Built hidden; the editing modes show it through the view manager.
        cancelConfirmToolbar.setVisibility(View.GONE);
        viewManager.add(cancelConfirmToolbar, ViewManager.FadeInOut.TOP, "cancelConfirmToolbar");
    }

    protected void initCancelConfirmAOEToolbar() {
        cancelConfirmAOEToolbar = new Toolbar(activity);
        cancelConfirmAOEToolbar.setShowScrollHint(model.getSettings().showScrollViewHints);
        Runnable cancelAction = new Runnable() {
            @Override
            public void run() {
                cancelCurrent();
            }
        };
        ToolbarButton button = cancelConfirmAOEToolbar.newButton(R.drawable.ic_cancel,
                cancelAction);
        activity.tipDisplay.addLongPressTip(button, R.string.tip_cancel_op);
        cancelConfirmAOEToolbar.addLeft(button);
        viewManager.add(button, ViewManager.FadeInOut.NONE, "cancelAOEButton");

        Runnable confirmClearAction = new Runnable() {
            @Override
            public void run() {
                // Confirms and keeps the area being edited.
                confirmCurrent();
            }
        };
        confirmClearAOEButton = cancelConfirmAOEToolbar.newButton(R.drawable.ic_confirm,
                confirmClearAction);
        activity.tipDisplay.addLongPressTip(confirmClearAOEButton, R.string.tip_confirm_aoe);
        cancelConfirmAOEToolbar.addRight(confirmClearAOEButton);
        viewManager.add(confirmClearAOEButton, ViewManager.FadeInOut.NONE, "confirmClearAOEButton");

        Runnable confirmAoeAction = new Runnable() {
            @Override
            public void run() {
                // Clears the area before confirming, so leaving the mode runs CONFIRM_AOE with no
                // area.
                model.clearAreaOfEffect();
                confirmCurrent();
            }
        };
        confirmAOEButton = cancelConfirmAOEToolbar.newButton(R.drawable.ic_confirm_clear_select,
                confirmAoeAction
        );
        activity.tipDisplay.addLongPressTip(confirmAOEButton, R.string.tip_confirm_clear_aoe);
        cancelConfirmAOEToolbar.addLeft(confirmAOEButton);
        viewManager.add(confirmAOEButton, ViewManager.FadeInOut.NONE, "confirmAOEButton");

        cancelConfirmAOEToolbar.addToTopOfRelativeLayout((RelativeLayout) rootView);
        cancelConfirmAOEToolbar.setVisibility(View.GONE);
        viewManager.add(cancelConfirmAOEToolbar, ViewManager.FadeInOut.TOP,
                "cancelConfirmAOEToolbar");
    }

    protected void initAdjustmentsToolbar() {

        adjustmentsToolbar = new Toolbar(activity);
        adjustmentsToolbar.setShowScrollHint(model.getSettings().showScrollViewHints);
        // Placed at the bottom of layer2, the same layout that holds the adjustment selectors.
        adjustmentsToolbar.addToBottomOfRelativeLayout(layer2);

        // Eight colors offered by the colors selector, in this order.
        final int[] colors = new int[]{
                Color.BLACK,
                Color.BLUE,
                Color.RED,
                Color.GREEN,
                Color.CYAN,
                Color.MAGENTA,
                Color.YELLOW,
                Color.WHITE,
        };

        // The area-of-effect button is placed here only in this settings mode.
        if (model.settings.getAoeInFiltterButtonLocation(activity)
                == Settings.AoeInFiltterButtonLocation.WITH_FILTER_PARAMETERS) {
            // AOE button
            aoeInAdjustmentsButton = adjustmentsToolbar.newToggleButton(R.drawable.ic_select, aoeAction);
            activity.tipDisplay.addLongPressTip(aoeInAdjustmentsButton, R.string.tip_area_of_effect);
            adjustmentsToolbar.add(aoeInAdjustmentsButton);
            viewManager.add(aoeInAdjustmentsButton, ViewManager.FadeInOut.NONE, "aoeInAdjustmentsButton");
            adjustmentsToolbar.addSeparator();
        }
        // Colors selector/button
        FluidSelector colorsSelector =
                SelectorBuilder.newVignetteBuilder(new SelectorBuilder.DynamicVignetteSelector() {
                    // Vignette selector over the color list; picking a color writes it into the
                    // model's colorizer.
                    Paint paint = new Paint();

                    @Override
                    public int getValueCount() {
                        return colors.length;
                    }

                    @Override
                    public Object get(int index) {
                        return colors[index];
                    }

                    @Override
                    public String getName(Object o) {
                        // Colors have no caption.
                        return "";
                    }

                    @Override
                    public String getMessageType() {
                        return "ALL";
                    }

                    @Override
                    public boolean requiresPro(Object value) {
                        return false;
                    }

                    @Override
                    public void draw(Object value, Canvas canvas,
                                     float x, float y, float width, float height) {
                        // Each cell is filled white, then a circle of the color is drawn with
                        // radius 0.4 of the shorter side; a 92x70 cell gets a radius of 28.
                        if (!(value instanceof Integer)) {
                            return;
                        }
                        paint.setColor(Color.WHITE);
                        canvas.drawRect(x, y, x + width, y + height, paint);
                        paint.setColor((Integer) value);
                        canvas.drawCircle(x + width / 2, y + height / 2,
                                0.4f * Math.min(width, height),
                                paint);
                    }

                    @Override
                    public void modifyParameters(final Parameters parameters, Object value) {
                    }

                    @Override
                    public void modifyModel(final Model model, Object value, int priority) {
                        // Values that aren't Integers are ignored; the chosen one is set
                        // asynchronously with the priority map matching the selector priority.
                        if (!(value instanceof Integer)) {
                            return;
                        }
                        Log.d(TAG, "$$$$$$$$$$$$$$$$$ setting colorizer color :" + value);
                        model.colorizer.setArgAsync("color", new Constant((Integer) value),
                                priority == 0 ? SELECTOR_PRIORITY_0 : SELECTOR_PRIORITY_1
                        );
                    }
                }

                ).create(activity).hide().build();
        // The colors selector sits directly above the adjustments toolbar, at the selector height.
        Layouts.above((RelativeLayout) rootView,
                adjustmentsToolbar, colorsSelector,
                (int) getResources().getDimension(R.dimen.selector_height));
        colorsButton = adjustmentsToolbar.newToggleSelector(R.drawable.s_lenses, colorsSelector);

        // BRIGHTNESS BUTTON ============
        Pair<ToolbarToggleButton, FluidSelector> pair = makeFloatAdjustmentsSelector(1000, -100, 100,
                "Brightness", model.getRef("adjustments"), "brightness", R.drawable.ic_action_luminosity,
                new Function1() {
                    @Override
                    public Object eval(Object v) {
                        return v;
                    }
                });
        // The arguments fill makeFloatSelector's width, minimum and maximum in that order, so
        // brightness runs from -100 to 100 with width 1000. A range that spans zero gets
        // tap-to-reset to 0; the icon id follows the argument name.
        FluidSelector brSelector = pair.right;
        // The plus and minus buttons step the value by 1.
        brSelector.addPlusMinusFloatButtons(1.0f);
        brightnessButton = pair.left;
        activity.tipDisplay.addLongPressTip(brightnessButton, R.string.tip_brightness);

        // CONTRAST BUTTON ============
        pair = makeFloatAdjustmentsSelector(1000, -200, 100,
                "Contrast", model.getRef("adjustments"), "contrast", R.drawable.ic_action_contrast,
                new Function1() {
                    @Override
                    public Object eval(Object v) {
                        return v;
                    }
                });

        // Contrast runs from -200 to 100, so it also resets to 0 on tap.
        FluidSelector coSelector = pair.right;
        coSelector.addPlusMinusFloatButtons(1.0f);
        contrastButton = pair.left;
        activity.tipDisplay.addLongPressTip(contrastButton, R.string.tip_contrast);

        // SATURATION BUTTON ==============
        pair = makeFloatAdjustmentsSelector(1000, -100, 100,
                "Saturation", model.getRef("adjustments"), "saturation", R.drawable.ic_action_saturation,
                new Function1() {
                    @Override
                    public Object eval(Object v) {
                        return v;
                    }
                });

        FluidSelector saSelector = pair.right;
        saSelector.addPlusMinusFloatButtons(1.0f);
        saturationButton = pair.left;
        activity.tipDisplay.addLongPressTip(saturationButton, R.string.tip_saturation);

        // HUE SHIFT BUTTON ==============
        pair = makeFloatAdjustmentsSelector(1000, -180, 180,
                "Hue shift", model.getRef("adjustments"), "hue", R.drawable.ic_hue,
                new Function1() {
                    @Override
                    public Object eval(Object v) {
                        return v;
                    }
                });
        // Hue runs from -180 to 180; the identity function passes the float through unchanged.
        FluidSelector sfSelector = pair.right;
        sfSelector.addPlusMinusFloatButtons(1.0f);
        hueShiftButton = pair.left;
        activity.tipDisplay.addLongPressTip(hueShiftButton, R.string.tip_hue);

        // VIGNETTING BUTTON ===============
        pair = makeFloatAdjustmentsSelector(1000, 0, 100,
                "Vignetting", model.getRef("adjustments"), "vignetting", R.drawable.ic_vignette,
                new Function1() {
                    @Override
                    public Object eval(Object v) {
                        return v;
                    }
                });
        // Vignetting, lens blur and blur run from 0 to 100; since the range does not span zero,
        // they get no tap reset.
        FluidSelector viSelector = pair.right;

        viSelector.addPlusMinusFloatButtons(1.0f);
        vignettingButton = pair.left;
        activity.tipDisplay.addLongPressTip(vignettingButton, R.string.tip_vignetting);

        // BLUR VIGNETTING BUTTON =================
        pair = makeFloatAdjustmentsSelector(1000, 0, 100,
                "Lens blur", model.getRef("adjustments"), "blur_vignetting",
                R.drawable.lens,
                new Function1() {
                    @Override
                    public Object eval(Object v) {
                        return v;
                    }
                });
        FluidSelector bvSelector = pair.right;
        bvSelector.addPlusMinusFloatButtons(1.0f);
        blurVignettingButton = pair.left;
        activity.tipDisplay.addLongPressTip(blurVignettingButton, R.string.tip_blurVignetting);

        // BLURRING BUTTON =================
        pair = makeFloatAdjustmentsSelector(1000, 0, 100,
                "Blur", model.getRef("adjustments"), "blur", R.drawable.ic_blur,
                new Function1() {
                    @Override
                    public Object eval(Object v) {
                        return v;
                    }
                });
        FluidSelector bSelector = pair.right;
        bSelector.addPlusMinusFloatButtons(1.0f);
        blurButton = pair.left;
        activity.tipDisplay.addLongPressTip(blurButton, R.string.tip_blur);

        if (getModel().getSettings().hasDev()) {
            // Random effect button
            ToolbarButton randomEffectButton = adjustmentsToolbar.newButton(R.drawable.ic_dice5,
                    new Runnable() {
                        @Override
                        public void run() {
                        }
                    }
            );
            adjustmentsToolbar.add(randomEffectButton);
            viewManager.add(randomEffectButton, ViewManager.FadeInOut.NONE, "randomEffectButton");
        }

        View[] tbSelectors = new View[]{
                colorsButton,
                brightnessButton,
                contrastButton,
                saturationButton,
                hueShiftButton,
                vignettingButton,
                blurVignettingButton,
                blurButton

        };
        viewManager.add(colorsButton, ViewManager.FadeInOut.NONE, "colorsButton");
        viewManager.add(brightnessButton, ViewManager.FadeInOut.NONE, "brightnessButton");
        viewManager.add(contrastButton, ViewManager.FadeInOut.NONE, "contrastButton");
        viewManager.add(saturationButton, ViewManager.FadeInOut.NONE, "saturationButton");
        viewManager.add(hueShiftButton, ViewManager.FadeInOut.NONE, "hueShiftButton");
        viewManager.add(vignettingButton, ViewManager.FadeInOut.NONE, "vignettingButton");
        viewManager.add(blurVignettingButton, ViewManager.FadeInOut.NONE, "blurVignettingButton");
        viewManager.add(blurButton, ViewManager.FadeInOut.NONE, "blurButton");
        // The eight adjustment buttons form one checked-exclusive group, and their selectors one
        // visibility-exclusive group below.
        viewManager.addCheckedExclusives("adjustments buttons", tbSelectors);

        tbSelectors = new View[]{
                colorsSelector,
                brSelector,
                coSelector,
                saSelector,
                sfSelector,
                viSelector,
                bvSelector,
                bSelector
        };
        viewManager.add(colorsSelector, ViewManager.FadeInOut.NONE, "colorsSelector");
        viewManager.add(brSelector, ViewManager.FadeInOut.NONE, "brightnessSelector");
        viewManager.add(coSelector, ViewManager.FadeInOut.NONE, "contrastSelector");
        viewManager.add(saSelector, ViewManager.FadeInOut.NONE, "saturationSelector");
        viewManager.add(sfSelector, ViewManager.FadeInOut.NONE, "hueShiftSelector");
        viewManager.add(viSelector, ViewManager.FadeInOut.NONE, "vignettingSelector");
        viewManager.add(bvSelector, ViewManager.FadeInOut.NONE, "blurVignettingSelector");
        viewManager.add(bSelector, ViewManager.FadeInOut.NONE, "blurSelector");
        viewManager.addVisibilityExclusives("selectors", tbSelectors);
        adjustmentsToolbar.setVisibility(View.GONE);
        adjustmentsToolbar.setViewManager(viewManager);
        // The whole toolbar fades at the bottom edge and starts hidden.
        viewManager.add(adjustmentsToolbar, ViewManager.FadeInOut.BOTTOM, "adjustmentsToolbar");
    }

    /**
     * Float selector that writes argName as a Constant on filter. Unlike the overload with a
     * transform, it never sets tap-to-reset.
     */
    protected Pair<ToolbarToggleButton, FluidSelector> makeFloatSelector(
            Toolbar tb, float multF, float minV, float maxV, String name,
            Filter filter, String argName, int iconId) {
        FluidSelector selector = SelectorBuilder.newFloatBuilder(new SelectorBuilder.FloatSelector(
                multF, minV, maxV, "ALL", name
        ) {

            @Override
            public void modifyParameters(Parameters parameters, float v) {
            }

            @Override
            public void modifyModel(final Model model, float v, int priority) {
                // Writes asynchronously with the priority map matching the selector priority, so
                // the filter listener installed below ignores the write.
                filter.setArgAsync(argName, new Constant(v),
                        priority == 0 ? SELECTOR_PRIORITY_0 : SELECTOR_PRIORITY_1);
            }
        }).create(activity).hide().build();
        Layouts.bottom(layer2, selector, (int) getResources().getDimension(R.dimen.selector_height));
        ToolbarToggleButton button = tb.newToggleSelector(iconId, selector);
        button.setLabel(name.toUpperCase());
        tb.add(button);
        button.setVisibility(View.GONE);
        // Subscribing after building also syncs the selector to the filter's current constant
        // value.
        subscribeSelectorToFilter(filter, argName, selector);
        return new Pair<>(button, selector);
    }

    /**
     * Stores the argument in radians and displays degrees; a value of 1.5708 shows as 90°.
     */
    protected Pair<ToolbarToggleButton, FluidSelector> makeAngleSelector(
            Toolbar tb, String name,
            Filter filter, String argName,
            float minV, float maxV,
            int iconId) {
        FluidSelector selector = SelectorBuilder.newFloatBuilder(new SelectorBuilder.FloatSelector(
                1000, minV, maxV, "ALL", name
        ) {

            @Override
            public void modifyParameters(Parameters parameters, float v) {
            }

            @Override
            public void modifyModel(final Model model, float v, int priority) {
                filter.setArgAsync(argName, new Constant(v),
                        priority == 0 ? SELECTOR_PRIORITY_0 : SELECTOR_PRIORITY_1);
            }

            @Override
            public String getValueText(float v) {
                return FluidSelector.format.format(v * 180 / Math.PI) + "\u00B0";
            }
        }).create(activity).hide().build();
        Layouts.bottom(layer2, selector, (int) getResources().getDimension(R.dimen.selector_height));
        ToolbarToggleButton button = tb.newToggleSelector(iconId, selector);
        button.setLabel(name.toUpperCase());
        tb.add(button);
        button.setVisibility(View.GONE);
        subscribeSelectorToFilter(filter, argName, selector);
        return new Pair<>(button, selector);
    }

    // ----------------------------------------------------------------
    // Selector support
    protected Pair<ToolbarToggleButton, FluidSelector> makeFloatSelector(Toolbar tools, float w, float min, float max,
                                                                         final String caption, final Filter filter, final String argName, final int img,
                                                                         final Function1 transform) {
        // Each selector value goes through transform, and the result is wrapped in a Constant.
        final FluidSelector selector = SelectorBuilder.newFloatBuilder(new SelectorBuilder.FloatSelector(w, min, max, "ALL", caption) {
            @Override
            public void modifyModel(Model model, float f, int priority) {
                filter.setArgAsync(argName, new Constant(transform.eval(f)), priority == 0 ? SELECTOR_PRIORITY_0 : SELECTOR_PRIORITY_1);
            }

            @Override
            public void modifyParameters(Parameters parameters, float f) {
            }
        }).create(activity).hide().build();
        // Tap-to-reset to 0 only when the range spans zero: -100..100 qualifies, 0..100 does not.
        if (min<0 && max>0) selector.setResetOnTap(0);
        // Add below 2nd toolbar
        Layouts.bottom(layer2, selector, (int) getResources().getDimension(R.dimen.selector_height));
        final ToolbarToggleButton toggle = tools.newToggleSelector(img, selector);
        toggle.setLabel(caption.toUpperCase());
        tools.add(toggle);
        toggle.setVisibility(View.GONE);
        subscribeSelectorToFilter(filter, argName, selector);
        return new Pair<ToolbarToggleButton, FluidSelector>(toggle, selector);
    }
    protected Pair<ToolbarToggleButton, FluidSelector> makeItemSelector(Toolbar tools, ArrayList<com.bravotec.paplib.ui.util.SelectorBuilder.Item> items,
                                                                        final String caption, final Filter filter, final String argName, final int img) {
        final FluidSelector selector = SelectorBuilder.newVignetteBuilder(new SelectorBuilder.SimpleVignetteSelector(items) {
            @Override
            public void modifyModel(Model model, Object o, int priority) {
                // A null selection is not written.
                if (o!=null) filter.setArgAsync(argName, new Constant(o), priority == 0 ? SELECTOR_PRIORITY_0 : SELECTOR_PRIORITY_1);
            }

            @Override
            public void modifyParameters(Parameters parameters, Object o) {
            }
        }).create(activity).hide().build();
        // Add below 2nd toolbar
        Layouts.bottom(layer2, selector, (int)getResources().getDimension(R.dimen.selector_height));
        final ToolbarToggleButton toggle = tools.newToggleSelector(img, selector);
        toggle.setLabel(caption.toUpperCase());
        tools.add(toggle);
        toggle.setVisibility(View.GONE);
        subscribeSelectorToFilter(filter, argName, selector);
        return new Pair<ToolbarToggleButton, FluidSelector>(toggle, selector);
    }
    protected Pair<ToolbarToggleButton, FluidSelector> makeItemSelector(Toolbar tools, ArrayList<com.bravotec.paplib.ui.util.SelectorBuilder.Item> items,
                                                                        final String caption, final Argument[] slots, final int img) {
        final FluidSelector selector = SelectorBuilder.newVignetteBuilder(new SelectorBuilder.SimpleVignetteSelector(items) {
            // Distinct filters behind the slots, so a filter holding several slots fires only
            // once.
            HashSet<Filter> filtersToFire = new HashSet<Filter>();

            {
                for (Argument slot : slots) {
                    filtersToFire.add(slot.filter);
                }
            }

            @Override
            public void modifyModel(Model model, Object o, int priority) {
                try {
                    // Expects a list of values in slot order. A wrong type or a short list throws,
                    // and the exception is reported instead of propagated.
                    ArrayList<Object> values = (ArrayList<Object>) o;
                    int whichValue = 0;
                    // Set each argument silently, then fire one change per filter
                    for (Argument slot : slots) {
                        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>> setting arg "+slot.argName);
                        slot.filter.setArg(slot.argName, new Constant(values.get(whichValue++)), "SILENT");
                    }
                    // References fire on the reference and other filters fire themselves,
                    // asynchronously and with the selector priority map.
                    for (Filter f : filtersToFire) {
                        if (f instanceof FilterRef)
                            ((FilterRef) f).fireChangeOnRefAsync(priority == 0 ? SELECTOR_PRIORITY_0 : SELECTOR_PRIORITY_1);
                        else
                            f.fireChangeAsync(priority == 0 ? SELECTOR_PRIORITY_0 : SELECTOR_PRIORITY_1);
                    }
                } catch (Exception e)
                {
                    Log.w(TAG, "ItemSelector.modifyModel had an exception!");
                    // A NullPointerException also sends an event carrying the value and the slots.
                    if (e instanceof NullPointerException)
                        activity.sendGoogleAnalyticsEvent("Error", "ItemSelector.modifyModel null pointer exception.", "o="+o+" arguments="+slots);
                    activity.sendGoogleAnalyticsException(e,false);
                }
            }

            @Override
            public void modifyParameters(Parameters parameters, Object o) {
            }

        }).create(activity).hide().build();
        // Add below 2nd toolbar
        Layouts.bottom(layer2, selector, (int)getResources().getDimension(R.dimen.selector_height));

        final ToolbarToggleButton toggle = tools.newToggleSelector(img, selector);
        toggle.setLabel(caption.toUpperCase());
        tools.add(toggle);
        toggle.setVisibility(View.GONE);
        // Keeps the selection in step with the constants held in all the slots.
        subscribeSelectorToArguments(slots, selector);
        return new Pair<ToolbarToggleButton, FluidSelector>(toggle, selector);
    }
    protected Pair<ToolbarToggleButton,FluidSelector> makeColorSelector(Toolbar tools, ArrayList<Integer> values, final Filter filter, final String key) {
        final FluidSelector selector = SelectorBuilder.newColorBuilder(new SelectorBuilder.SimpleColorSelector(values) {
            @Override
            public void modifyModel(Model model, Object o, int priority) {
                // The chosen color object becomes the Constant for key.
                filter.setArgAsync(key, new Constant(o), priority == 0 ? SELECTOR_PRIORITY_0 : SELECTOR_PRIORITY_1);
            }

            @Override
            public void modifyParameters(Parameters parameters, Object o) {
            }

        }).create(activity).hide().build();
        // Add below 2nd toolbar
        Layouts.bottom(layer2, selector, (int)getResources().getDimension(R.dimen.selector_height));
        final ToolbarToggleColorButton toggle = tools.newToggleColorSelector(selector);
        tools.add(toggle);
        toggle.setVisibility(View.GONE);
        subscribeSelectorToFilter(filter, key, selector);
        // The selector and the color swatch on the toggle are both kept in step with the filter's
        // argument.
        subscribeColorButtonToFilter(filter, key, toggle);
        return new Pair<ToolbarToggleButton, FluidSelector>(toggle, selector);
    }

    protected Pair<ToolbarToggleButton,FluidSelector> makeBookmarkSelector(Toolbar tools, final String caption, final TypedFunction0<ArrayList<NamedFilter>> additional, final Filter filter, final String key, int img) {

        // Lists the supplied extra filters first, then the bookmarks, and writes the chosen filter
        // into key on filter.
        final SelectorBuilder builder = SelectorBuilder.newVignetteBuilder(new SelectorBuilder.DynamicVignetteSelector() {
            Paint p = new Paint();
            @Override
            public void draw(Object o, Canvas canvas, float x,float y, float w, float h) {
                Filter f = null;
                if (o instanceof Bookmarks.Bookmark)
                    f = ((Bookmarks.Bookmark)o).state.result;
                else if (o instanceof NamedFilter)
                    f = ((NamedFilter) o).getFilter();
                if (f==null) return;

                // Wait for the preview bitmap to be computed
                final Object lock = new Object();
                final Bitmap[] bitmap = new Bitmap[1];
                final boolean[] done = { false };
                activity.computePreviewBitmap(f, (int)w, (int)h, new Function1() {
                    @Override
                    public Object eval(Object o) {
                        if (o instanceof Bitmap)
                            bitmap[0] = (Bitmap)o;
                        else if (o instanceof ScaledBitmap)
                            bitmap[0] = ((ScaledBitmap)o).bitmap;
                        synchronized (lock) {
                            done[0] = true;
                            lock.notify();
                        }
                        return null;
                    }
                });
                // The callback may already have run inside computePreviewBitmap. In that case the
                // done flag is set and the wait is skipped. Otherwise this blocks the drawing thread
                // until eval notifies.
                synchronized (lock) {
                    if (!done[0]) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (bitmap[0]==null) return;

                // Scale to cover the cell, centered
                float ww = bitmap[0].getWidth(), hh = bitmap[0].getHeight();
                // Scales to cover the cell: a 140x70 bitmap in a 70x70 cell gets scale max(0.5, 1)
                // = 1, is drawn 140 wide centered, and the clip trims 35 pixels on each side.
                float s = Math.max(w / ww, h / hh);
                ww = s * ww / 2;
                hh = s * hh / 2;
                float cx = x + w / 2;
                float cy = y + h / 2;
                canvas.save();
                canvas.clipRect(x, y, x + w, y + h);
                canvas.drawBitmap(bitmap[0], new Rect(0, 0, bitmap[0].getWidth(), bitmap[0].getHeight()), new RectF(cx - ww, cy - hh, cx + ww, cy + hh), p);
                canvas.restore();
            }

            @Override
            public String getName(Object o) {
                return o.toString();
            }

            @Override
            public void modifyModel(Model model, Object o, int priority) {
                // Unlike the value selectors, this writes the chosen filter itself as the argument
                // rather than a Constant.
                Filter f = null;
                if (o instanceof Bookmarks.Bookmark)
                    f = ((Bookmarks.Bookmark)o).state.result;
                else if (o instanceof NamedFilter)
                    f = ((NamedFilter) o).getFilter();
                if (f==null) return;
                Log.d(TAG,">>>>>>>>>>>>>>>>>>>>>Setting "+key+" to "+f.out());
                filter.setArgAsync(key, f, priority == 0 ? SELECTOR_PRIORITY_0 : SELECTOR_PRIORITY_1);
            }

            @Override
            public void modifyParameters(Parameters parameters, Object o) {
            }

            @Override
            public int getValueCount() {
                // Calls the supplier on each count and on each get, so the list is recomputed
                // every time.
                return model.filterBookmarks.getBookmarkCount()+additional.eval().size();
            }

            @Override
            public Object get(int i) {
                // Bookmarks follow the extra entries in reverse order: with 2 extras and 5
                // bookmarks, index 2 maps to order 4 and index 6 to order 0.
                ArrayList<NamedFilter> af = additional.eval();
                if (i<af.size())
                    return af.get(i);
                return model.filterBookmarks.getBookmarkByOrder(model.filterBookmarks.getBookmarkCount() - 1 - (i - af.size()));
            }

            @Override
            public boolean requiresPro(Object o) {
                // Only a named filter flagged as requiring pro shows the restriction.
                return (o instanceof NamedFilter) && ((NamedFilter)o).requiresPro;
            }

            @Override
            public String getMessageType() {
                return "ALL";
            }
        })
                .setDimensions(70,70)
                .setEmptySetPainter(getEmptyBookmarkPainter(activity))
                .create(activity).hide();

        final FluidSelector selector = builder.build();
        // Add below 2nd toolbar
        Layouts.bottom(layer2, selector, (int)getResources().getDimension(R.dimen.selector_height));
        final ToolbarToggleButton toggle = tools.newToggleSelector(img, selector);
        toggle.setLabel(caption.toUpperCase());
        toggle.setToggleAction(new ToggleAction() {
            @Override
            public void run(View view, boolean state) {
                // Refreshes the list each time the toggle is checked.
                if (state) builder.updateModel();
            }
        });
        tools.add(toggle);
        toggle.setVisibility(View.GONE);
        // In case bookmarks change
        model.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (isDetached()) return;
                Message m = (Message)data;
                // BOOKMARKS rebuilds the list, while a single-bookmark message clears that
                // bookmark's cached painting in bookmarksSelector.
                if (m.type=="BOOKMARKS")
                    builder.updateModel();
                else if (m.type=="BOOKMARK") {
                    if (m.args.length==1) {
                        Bookmarks.Bookmark bm = (Bookmarks.Bookmark)m.args[0];
                        ((FluidSelector.NamedObjectPainter)((FluidSelector.ObjectSetModel)bookmarksSelector.getModel()).objectPainter).clearFromCache(bm);
                    }
                }
            }
        });
        subscribeSelectorToFilter(filter, key, selector);
        return new Pair<ToolbarToggleButton, FluidSelector>(toggle, selector);
    }

    protected Triplet<ToolbarToggleButton,FluidSelector,SelectorBuilder> makeBookmarkTapSelector(Toolbar tools, TypedFunction0<ArrayList<NamedFilter>> additional, int img, TypedThunk1<Object> onTap) {
        // No limit on bookmarks and no long-press handler.
        return makeBookmarkTapSelector(tools, -1, additional, img, onTap, null);
    }

    /**
     * Blocks the calling thread until the preview callback runs, then draws the bitmap scaled to
     * cover the cell and clipped to it.
     */
    public static void drawFilter(final PapActivity activity, Canvas canvas, float x,float y, float w, float h, Filter f)
    {
        // Wait for the preview bitmap to be computed
        final Object lock = new Object();
        final Bitmap[] bitmap = new Bitmap[1];
        final boolean[] done = { false };
        activity.computePreviewBitmap(f, (int)w, (int)h, new Function1() {
            @Override
            public Object eval(Object o) {
                if (o instanceof Bitmap)
                    bitmap[0] = (Bitmap)o;
                else if (o instanceof ScaledBitmap)
                    bitmap[0] = ((ScaledBitmap)o).bitmap;
                synchronized (lock) {
                    done[0] = true;
                    lock.notify();
                }
                return null;
            }
        });
        // If the callback already ran inside computePreviewBitmap, the done flag skips the wait,
        // so its notify can't be missed.
        synchronized (lock) {
            if (!done[0]) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // A callback result that is neither a Bitmap nor a ScaledBitmap leaves nothing to draw.
        if (bitmap[0]==null) return;

        // Scale to cover the cell, centered
        float ww = bitmap[0].getWidth(), hh = bitmap[0].getHeight();
        // Cover scaling: a 200x100 preview in a 92x92 cell gets scale max(0.46, 0.92) = 0.92, is
        // drawn 184x92, and the clip cuts 46 pixels on each side.
        float s = Math.max(w / ww, h / hh);
        ww = s * ww / 2;
        hh = s * hh / 2;
        float cx = x + w / 2;
        float cy = y + h / 2;
        canvas.save();
        canvas.clipRect(x, y, x + w, y + h);
        canvas.drawBitmap(bitmap[0], new Rect(0, 0, bitmap[0].getWidth(), bitmap[0].getHeight()), new RectF(cx - ww, cy - hh, cx + ww, cy + hh), null);
        canvas.restore();
    }

    /**
     * Paints the empty-list message centered in light gray across the whole canvas.
     */
    public static TypedThunk1<Canvas> getEmptyBookmarkPainter(final PapActivity activity)
    {
        return new TypedThunk1<Canvas>() {
            Paint p = new Paint();
            @Override
            public void eval(Canvas canvas) {
                p.setColor(Color.LTGRAY);
                p.setTextSize(activity.getResources().getDimension(R.dimen.regular_text_size));
                AndroidUtils.drawCenteredText(canvas, activity.getString(R.string.bookmarks_empty_selector),
                        new Rect(0,0,canvas.getWidth(),canvas.getHeight()), p);
            }
        };

    }
    /**
     * Static builder of a tap-driven filter selector that takes effect through the onTap and
     * onLongPress callbacks rather than modifyModel.
     */
    public static Triplet<ToolbarToggleButton,FluidSelector,SelectorBuilder> makeBookmarkTapSelector(final PapActivity activity, Toolbar tools,
                                                                                                     final int nbr, final TypedFunction0<ArrayList<NamedFilter>> additional, int img, final TypedThunk1<Object> onTap, final TypedThunk2<Object,MotionEvent> onLongPress) {

        final Model model = activity.getModel();
        final SelectorBuilder builder = SelectorBuilder.newVignetteBuilder(new SelectorBuilder.DynamicVignetteSelector() {
            Paint p = new Paint();
            @Override
            public void draw(Object o, Canvas canvas, float x,float y, float w, float h) {
                Filter f = null;
                if (o instanceof Bookmarks.Bookmark)
                    f = ((Bookmarks.Bookmark)o).state.result;
                else if (o instanceof NamedFilter)
                    f = ((NamedFilter) o).getFilter();
                if (f==null) return;
                // Drawing waits on the preview computation through drawFilter.
                drawFilter(activity, canvas, x, y, w, h, f);
            }

            @Override
            public String getName(Object o) {
                return o.toString();
            }

            @Override
            public void modifyModel(Model model, Object o, int priority) {
            }

            @Override
            public void modifyParameters(Parameters parameters, Object o) {
            }

            @Override
            public int getValueCount() {
                // A negative limit lists every bookmark, otherwise at most the limit; with limit
                // 0, 3 extras and 10 bookmarks the count is 3.
                return (nbr<0 ? model.filterBookmarks.getBookmarkCount() : Math.min(nbr, model.filterBookmarks.getBookmarkCount()))+(additional==null ? 0 : additional.eval().size());
            }

            @Override
            public Object get(int i) {
                // A null supplier counts as an empty list.
                ArrayList<NamedFilter> af = (additional==null ? new ArrayList<NamedFilter>() : additional.eval());
                if (i<af.size())
                    return af.get(i);
                return model.filterBookmarks.getBookmarkByOrder(model.filterBookmarks.getBookmarkCount() - 1 - (i - af.size()));
            }

            @Override
            public boolean requiresPro(Object o) {
                return false;
            }

            @Override
            public String getMessageType() {
                return "ALL";
            }
        })
                .setUpscaleSelection(false)
                .setMoveToTap(false)
                .setDimensions(92,92)
                .setEmptySetPainter(getEmptyBookmarkPainter(activity))
                .create(activity).hide();

        final FluidSelector selector = builder.build();
        selector.addListener(new FluidSelector.Listener() {
            @Override
            public void onTap(Object o)
            {
                // Null callbacks are skipped.
                if (onTap!=null) onTap.eval(o);
            }

            @Override
            public void onLongPress(Object o, MotionEvent e)
            {
                if (onLongPress!=null) onLongPress.eval(o, e);
            }
        });

        final ToolbarToggleButton toggle;
        // Without a toolbar, no toggle is made and the first element of the result is null.
        if (tools!=null)
        {
            toggle = tools.newToggleSelector(img, selector);
            toggle.setToggleAction(new ToggleAction() {
                @Override
                public void run(View view, boolean state) {
                    if (state) builder.updateModel();
                }
            });
            tools.add(toggle);
        }
        else
        {
            toggle = null;
        }
        return new Triplet<ToolbarToggleButton, FluidSelector, SelectorBuilder>(toggle, selector, builder);
    }

    protected Triplet<ToolbarToggleButton,FluidSelector,SelectorBuilder> makeBookmarkTapSelector(Toolbar tools,
                                                                                                 final int nbr, final TypedFunction0<ArrayList<NamedFilter>> additional, int img, final TypedThunk1<Object> onTap, final TypedThunk2<Object,MotionEvent> onLongPress) {

        // Adds the layer2 layout and the bookmark observer to the static builder's result.
        final Triplet<ToolbarToggleButton,FluidSelector,SelectorBuilder> ret = makeBookmarkTapSelector(activity, tools, nbr, additional, img, onTap, onLongPress);
        // Add below 2nd toolbar
        Layouts.bottom(layer2, ret.second, (int) AndroidUtils.dpToPixels(getActivity(), 100), (int) getResources().getDimension(R.dimen.toolbar_size));

        // In case bookmarks change
        model.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (isDetached()) return;
                Message m = (Message)data;
                // BOOKMARKS rebuilds this selector's list, while a single-bookmark message clears
                // that bookmark from bookmarksSelector's painter cache.
                if (m.type=="BOOKMARKS")
                    ret.third.updateModel();
                else if (m.type=="BOOKMARK") {
                    if (m.args.length==1) {
                        Bookmarks.Bookmark bm = (Bookmarks.Bookmark)m.args[0];
                        ((FluidSelector.NamedObjectPainter)((FluidSelector.ObjectSetModel)bookmarksSelector.getModel()).objectPainter).clearFromCache(bm);
                    }
                }
            }
        });
        return ret;
    }

	/**
	 * Adds one listener per distinct filter among the arguments, then syncs once.
	 */
	public static void subscribeSelectorToArguments(final Argument[] arguments, final FluidSelector selector) {

		final HashSet<Filter> subscribedFilters = new HashSet<Filter>();

		for (final Argument argument : arguments) {
			subscribedFilters.add(argument.filter);
		}

		for (final Filter filter : subscribedFilters) {
			filter.addListener(new FilterListener() {
				@Override
				public void onChange(final Filter filter, final Object origin) {
					// Changes made by a selector are skipped, so a selector's own write doesn't
					// set its selection again.
					if (isSelectorOrigin(origin)) {
						return;
					}
					syncSelectorToFilter(arguments, selector);
				}
			});
		}

		// now that they are subscribed, sync their data to the selector
		syncSelectorToFilter(arguments, selector);
	}

	/**
	 * Collects every argument's constant value into a list in argument order.
	 */
	public static void syncSelectorToFilter(final Argument[] arguments, final FluidSelector selector) {
		final ArrayList<Object> values = new ArrayList<Object>();
		for (int i = 0; i < arguments.length; i++) {
			final Filter arg = arguments[i].filter.getArg(arguments[i].argName);
			// One missing or non-Constant argument abandons the whole sync, and the selection
			// keeps its previous value.
			if (arg == null) {
				return;
			}
			if (!(arg instanceof Constant)) {
				return;
			}
			values.add(((Constant) arg).getValue().getValue());
		}

		// The selection is set only when the list differs, which avoids redundant notifications.
		if (!Equality.equal(selector.getSelection(), values)) {
			selector.setSelection(values);
		}
	}

	/**
	 * True when other is a Filter, a NamedFilter's filter or a Bookmark's result equal to filter
	 * ignoring ids; false for anything else, including null.
	 */
	public static boolean filterMatch(final Filter filter, final Object other) {
		if ((other instanceof Filter) && filter.equalsIgnoringId((Filter) other)) {
			return true;
		}
		if ((other instanceof NamedFilter) && filter.equalsIgnoringId(((NamedFilter) other).getFilter())) {
			return true;
		}
		if (other instanceof Bookmarks.Bookmark) {
			return filter.equalsIgnoringId(((Bookmarks.Bookmark) other).state.result);
		}
		return false;
	}

	public static void subscribeSelectorToFilter(final Filter filter, final String argName, final FluidSelector selector) {
		filter.addListener(new FilterListener() {
			@Override
			public void onChange(final Filter filter, final Object origin) {
				// Selector-originated changes are skipped for the same reason as in
				// subscribeSelectorToArguments.
				if (isSelectorOrigin(origin)) {
					return;
				}
				syncSelectorToFilter(filter, argName, selector);
			}
		});

		syncSelectorToFilter(filter, argName, selector);
	}

	public static void syncSelectorToFilter(final Filter filter, final String argName, final FluidSelector selector) {
		// A missing or non-Constant argument leaves the selection unchanged.
		final Filter arg = filter.getArg(argName);
		if (arg == null) {
			return;
		}
		if (!(arg instanceof Constant)) {
			return;
		}

		final Object value = ((Constant) arg).getValue().getValue();

		final Object selection = selector.getSelection();
		// A ValueForSelector selection is compared by the value it wraps.
		if (!Equality.equal(selection instanceof ValueForSelector ? ((ValueForSelector) selection).getValue() : selection, value)) {
			selector.setSelection(value);
		}
	}

	public static void subscribeColorButtonToFilter(final Filter filter, final String argName, final ToolbarToggleColorButton button) {
		// This listener does not check the origin, so the swatch follows every change, including
		// those made by selectors.
		filter.addListener(new FilterListener() {
			@Override
			public void onChange(final Filter filter, final Object origin) {
				syncColorButtonToFilter(filter, argName, button);
			}
		});

		syncColorButtonToFilter(filter, argName, button);
	}

	public static void syncColorButtonToFilter(final Filter filter, final String argName, final ToolbarToggleColorButton button) {
		final Filter arg = filter.getArg(argName);
		if (arg == null) {
			return;
		}
		if (!(arg instanceof Constant)) {
			return;
		}

		final Object value = ((Constant) arg).getValue().getValue();
		// Integers and SelectableColor values set the swatch; any other value leaves it unchanged.
		if (value instanceof Integer) {
			button.setColor((Integer) value);
		}
		else if (value instanceof SelectableColor) {
			button.setColor(((SelectableColor) value).color);
		}
	}

	public void addbookmarkLoadButtonToToolbar(final com.bravotec.gui.Toolbar toolbar) {
		// Shows or hides bookmarksSelector directly through the view manager without pushing a
		// state.
		bookmarkLoadButton = toolbar.newToggleButton(R.drawable.ic_bm_recall_image, new ToggleAction() {
			@Override
			public void run(final View v, final boolean isChecked) {
				if (isChecked) {
					viewManager.showInPage(bookmarksSelector);
				}
				else {
					viewManager.hide(bookmarksSelector);
				}
			}
		});
		bookmarkLoadButton.setLabel(getString(R.string.button_bookmarks).toUpperCase());
		viewManager.add(bookmarkLoadButton, ViewManager.FadeInOut.NONE, "bookmarkLoadButton");
		// Joins the same "main buttons" group as the effect-group buttons.
		viewManager.addCheckedExclusives("main buttons", bookmarkLoadButton);
		activity.getTipDisplay().addLongPressTip(bookmarkLoadButton, R.string.tip_bookmark_load, new int[] {R.drawable.ic_bm_add});
		toolbar.add(bookmarkLoadButton);
	}

	protected void addBasicAdjustmentsToMainToolbar() {
		adjustButton = mainToolbar.newToggleButton(R.drawable.adjust, new ToggleAction() {
			@Override
			public void run(final View v, final boolean isChecked) {
				// Only the check transition opens the mode.
				if (!isChecked) {
					return;
				}

				// Saves the area so CANCEL_FILTER and CONFIRM_FILTER can restore it.
				model.saveAreaOfEffect();

				// set up delegation to canvas
				final EffectType effectType = new DynamicEffectType("Adjustments", new Generator<Filter>() {
					@Override
					public Filter eval() {
						final ColorizedImage colorizedImage = new ColorizedImage();

						// The effect's filter is a color adjustment over the model's colorizer
						// with all nine parameters at 0.
						return ColorAdjustGL.create(model.colorizer,
							0, 0, 0,
							0, 0, 0,
							0, 0, 0);
					}
				})
					.cancelAction(cancelDelegationMode())
					.applySetRefAction(model, "adjustments", "this")
					.applyAction(setDelegationMode(DelegationMode.ScaleAndPanShape));
				// The effect translates model_x and model_y and scales model_scale; when applied,
				// it switches delegation to ScaleAndPanShape, and a cancel turns touch delegation
				// off.
				effectType.add2xTranslation("model_x", "model_y", false);
				effectType.addScaling(new String[] {"model_scale"}, false);

				// Applies the effect before the toolbars change.
				setCurrentEffect(effectType);

				// hide individual filter buttons
				for (final View tb : filterParameterButtons2) {
					tb.setVisibility(View.GONE);
				}
				for (final View tb : panZoomButtons) {
					tb.setVisibility(View.GONE);
				}

				// Uses the literal names of the registered actions: reset when the state is
				// entered, and confirm or cancel filter when it is left.
				viewManager.pushCurrentState(ViewManager.State.create("ROOT")
					.modifyChecked(v, false)
					.actions("RESET_FILTERS")
					.confirmActions("CONFIRM_FILTER")
					.cancelActions("CANCEL_FILTER"));

				activity.setFlickLoadEnabled(false);

				viewManager.showInPage(adjustmentsToolbar);
				viewManager.showInPage(cancelConfirmToolbar);
				viewManager.hide(mainToolbar);
				viewManager.hide(topToolbar);
			}
		});
		adjustButton.setLabel(getString(R.string.button_adjustments).toUpperCase());
		activity.getTipDisplay().addLongPressTip(adjustButton, R.string.tip_adjustments);
		mainToolbar.add(adjustButton);
	}

	protected void addCropButtonToMainToolbar() {
		cropButton = mainToolbar.newToggleButton(R.drawable.ic_crop, new ToggleAction() {
			@Override
			public void run(final View v, final boolean isChecked) {
				if (!isChecked) {
					return;
				}

				// Same state shape as the other modes, with the crop actions.
				viewManager.pushCurrentState(ViewManager.State.create("ROOT")
					.modifyChecked(v, false)
					.actions("RESET_FILTERS")
					.confirmActions("CONFIRM_CROP")
					.cancelActions("CANCEL_CROP"));

				viewManager.showInPage(cropView);
				viewManager.showInPage(cropToolbar);
				viewManager.showInPage(cancelConfirmToolbar);

				viewManager.hide(mainToolbar);
				viewManager.hide(topToolbar);
				viewManager.hide(repeatButton);
				viewManager.hide(saveCCButton);
				viewManager.hide(bookmarkAddCCButton);

				// Runs after the crop view is shown; it fits the image and sets the crop to the
				// whole picture.
				startCropping();

				activity.setFlickLoadEnabled(false);
			}
		});
		cropButton.setLabel(getString(R.string.button_crop).toUpperCase());
		activity.getTipDisplay().addLongPressTip(cropButton, R.string.tip_crop);
		mainToolbar.add(cropButton);
	}

	protected void addEraserToMainToolbar() {
		eraserButton = mainToolbar.newToggleButton(R.drawable.ic_eraser, new ToggleAction() {
			@Override
			public void run(final View v, final boolean isChecked) {
				if (!isChecked) {
					return;
				}
				// Without full access the button is unchecked and the purchase screen opens
				// instead of the mode.
				if (!getModel().getSettings().hasFull()) {
					eraserButton.setChecked(false);
					activity.showPurchase();
					return;
				}

				viewManager.pushCurrentState(ViewManager.State.create("ROOT")
					.modifyChecked(v, false)
					.actions("RESET_FILTERS")
					.confirmActions("CONFIRM_ERASER")
					.cancelActions("CANCEL_ERASER"));

				viewManager.showInPage(eraserToolbar);
				viewManager.showInPage(cancelConfirmToolbar);

				viewManager.hide(mainToolbar);
				viewManager.hide(topToolbar);
				viewManager.hide(repeatButton);
				viewManager.hide(saveCCButton);
				viewManager.hide(bookmarkAddCCButton);

				// The interaction exists before the medium hard brush is checked, so the brush
				// action finds an eraser to configure.
				startErasing();
				roundMediumHardButton.setChecked(true);

				activity.setFlickLoadEnabled(false);
			}
		});
		eraserButton.setLabel(getString(R.string.button_eraser).toUpperCase());
		activity.getTipDisplay().addLongPressTip(eraserButton, R.string.tip_eraser);
		mainToolbar.add(eraserButton);
		eraserButton.setShowProRestriction(true);
	}

	public void showAreaOfEffectContextMenu() {
		// Index 0 clears the area and index 1 inverts it.
		final CharSequence[] items = {getString(R.string.aoe_clear), getString(R.string.aoe_invert)};

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.aoe_indicator_context_title));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				switch (which) {
					case 0:
						model.clearAreaOfEffect();
						break;
					case 1:
						model.invertAreaOfEffect();
						break;
				}
			}
		});

		builder.show();
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// interactive delegation

	public Runnable setRef(final String refName, final Filter filter) {
		// These factories defer the assignment: the model reference is set when the Runnable runs,
		// not when it is built.
		return new Runnable() {
			@Override
			public void run() {
				getModel().getRef(refName).setRef(filter);
			}
		};
	}

	public Runnable setRef(final String refName, final EffectType effectType, final String filterName) {
		return new Runnable() {
			@Override
			public void run() {
				// Looks up filterName in the effect type's filter at run time and skips the
				// assignment when it is absent.
				final Filter filterForName = effectType.getFilter().getRef(filterName);
				if (filterForName != null) {
					getModel().getRef(refName).setRef(filterForName);
				}
			}
		};
	}

	public Runnable setAspectRatioRef(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().aspectRatioRef.setRef(filter);
			}
		};
	}

	public Runnable setIterationRef(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().iterationRef.setRef(filter);
			}
		};
	}

	public Runnable setCountRef(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().countRef.setRef(filter);
			}
		};
	}

	public Runnable setCountRef(final Generator<Filter> filterGen) {
		return new Runnable() {
			@Override
			public void run() {
				// Generator overloads call eval at run time, so each run sets a newly generated
				// filter.
				getModel().countRef.setRef(filterGen.eval());
			}
		};
	}

	public Runnable setFlipRef(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().flipRef.setRef(filter);
			}
		};
	}

	public Runnable setBalanceRef(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().balanceRef.setRef(filter);
			}
		};
	}

	public Runnable setVariabilityRef(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().variabilityRef.setRef(filter);
			}
		};
	}

	public Runnable setIntensityRef(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().intensityRef.setRef(filter);
			}
		};
	}

	public Runnable setIntensityRef(final Generator<Filter> filterGen) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().intensityRef.setRef(filterGen.eval());
			}
		};
	}

	public Runnable setBlendRef(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().blendRef.setRef(filter);
			}
		};
	}

	public Runnable setDampeningRef(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().dampeningRef.setRef(filter);
			}
		};
	}

	public Runnable setPerspectiveRef(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().perspectiveRef.setRef(filter);
			}
		};
	}

	public Runnable setDisplacementRef(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().displacementRef.setRef(filter);
			}
		};
	}

	public Runnable setSubAspectRatioRef(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().subAspectRatioRef.setRef(filter);
			}
		};
	}

	public Runnable setRoundednessRef(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().roundednessRef.setRef(filter);
			}
		};
	}

	public Runnable setShadowRef(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().shadowRef.setRef(filter);
			}
		};
	}

	public Runnable setAngleRef(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().angleRef.setRef(filter);
			}
		};
	}

	public Runnable setPhaseRef(final Generator<Filter> filterGen) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().phaseRef.setRef(filterGen.eval());
			}
		};
	}

	public Runnable setPhaseRef(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().phaseRef.setRef(filter);
			}
		};
	}

	public Runnable setColorRef(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().colorRef.setRef(filter);
			}
		};
	}

	public Runnable setColorRef(final Generator<Filter> filterGen) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().colorRef.setRef(filterGen.eval());
			}
		};
	}

	public Runnable setPixelCountRef(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().pixelCountRef.setRef(filter);
			}
		};
	}

	public Runnable setPixelCountRef(final Generator<Filter> filterGen) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().pixelCountRef.setRef(filterGen.eval());
			}
		};
	}

	public Runnable setPosterizeRef(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().posterizeRef.setRef(filter);
			}
		};
	}

	public Runnable setSourceRef(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().sourceRef.setRef(filter);
			}
		};
	}

	public Runnable setSmoothenRef(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().smoothenRef.setRef(filter);
			}
		};
	}

	public Runnable setSmoothenRef(final Generator<Filter> filterGen) {
		return new Runnable() {
			@Override
			public void run() {
				getModel().smoothenRef.setRef(filterGen.eval());
			}
		};
	}

	public Runnable setPreFilterIfAreaOfEffect(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				// Only with an area of effect is the filter rewired to read preFilter and set to
				// the default aspect ratio.
				if (model.hasAreaOfEffect()) {
					filter.setArg("source", model.preFilter);
					filter.setArg("aspect_ratio", new Constant("default"));
				}
			}
		};
	}

	public Bitmap bitmapFromId(final int id) {
		// Decodes a drawable resource through BitmapFactory.
		return BitmapFactory.decodeResource(getResources(), id);
	}

	protected Pair<ToolbarToggleButton, FluidSelector> makeFloatAdjustmentsSelector(final float scrollMin,
		final float scrollMax, final float scrollStep, final String title, final Filter leafFilter, final String argName, final int defaultValue, final Function1 f) {
		// Arguments fill makeFloatSelector's width, minimum and maximum in order, and the icon id
		// follows the argument name.
		final Pair<ToolbarToggleButton, FluidSelector> selector = makeFloatSelector(adjustmentsToolbar, scrollMin, scrollMax, scrollStep,
			title, leafFilter, argName, defaultValue, f);

		selector.left.setVisibility(View.VISIBLE);
		// makeFloatSelector has already laid the selector out in layer2, so it is removed and
		// added again one toolbar height above the bottom.
		layer2.removeView(selector.right);
		Layouts.bottom(layer2, selector.right, (int) getResources().getDimension(R.dimen.selector_height), (int) getResources().getDimension(R.dimen.toolbar_size));

		return selector;
	}

    public void startCropping() {
        // No bitmap means nothing to crop.
        Bitmap bitmap = pictureView.getBitmap();
        if (bitmap == null) return;
        float toolbarSize = getResources().getDimension(R.dimen.toolbar_size);
        // Fits first, then maps the bitmap rectangle through the new matrix, so the crop bounds
        // match the image on screen.
        pictureView.fitImageToViewBounds(0, 1.3f * toolbarSize, 0, 1.3f * toolbarSize);
        Matrix matrix = pictureView.getImageMatrix();
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        cropView.setBounds(bounds);
        cropView.setFullImageCrop();

    }

    public void startErasing() {
        activity.sendGoogleAnalyticsEvent("Action", "Eraser", "");
        // An existing interaction is only logged; a new eraser interaction replaces it anyway.
        if (model.interaction != null) {
            Crash.log("Can't call startErasing because model.interaction is not null.");
        }

        // Polls a state from history; with no state, a black gradient serves as the second source.
        FilterState state = model.filterHistory.poll();
        Filter filter = state == null ? LinearGradientGL.create(Color.BLACK, Color.BLACK, 0) : state.pre;
        ErasedImage erased = new ErasedImage();
        erased.setArg("source", model.preFilter);
        erased.setArg("source2", filter);
        // Starts with an empty stroke list.
        erased.setArg("strokes", new ArrayList());

        // The interaction is started before delegation mode and touch delegation route gestures to
        // it.
        model.interaction = new EraserProgressiveInteraction(erased, model.settings.preventFlicker);
        model.interaction.start(activity);
        delegationMode = DelegationMode.Interaction;
        pictureView.setDelegateTouchMotion(true);
    }

    public void stopErasing(boolean confirm) {
        pictureView.setDelegateTouchMotion(true);
        delegationMode = DelegationMode.None;
        if (model.interaction != null) {
            if (confirm) {
                // Assumes the interaction is filter-based; its filter and state are committed and
                // the result copied to the source.
                FilterBasedProgressiveInteraction fi = (FilterBasedProgressiveInteraction) model
                        .interaction;
                confirmErasingInteraction(fi.getFilter(), fi.getState());
                model.resultToSource();
            } else {
                // recompute the result without the erasing
                activity.computeBitmap(model.resultFilter, Filter.PRIORITY_1);
            }
            // Stopped after its result has been committed or discarded, then dropped.
            model.interaction.stop(confirm);
            model.interaction = null;
        }
        if (confirm) activity.sendGoogleAnalyticsEvent("Filters", "Make", "ERASE");
    }

    /**
     * Applies a confirmed erasing: updates the filter's changed constant args, caches the
     * progressive result and makes the filter the result's source.
     */
    protected void confirmErasingInteraction(Filter filter, ProgressiveState state) {
        // Nothing happens without a state and a result.
        if(state!=null && state.result!=null) {
            Filters.changeConstantArgs(filter, state.changedArgs);
            // The cache key is computed after the constant arguments change, so it matches the
            // updated filter and its result is reused.
            model.getCache().set(filter.getSHA1(), state.result);
            model.resultFilter.setArg("source", filter);
        }
    }


    /**
     * Crops the source to the crop view's bounds, given relative to the image width.
     */
    public void crop() {
        // Screen crop bounds are mapped back into bitmap pixels through the inverse of the picture
        // matrix.
        Log.d(TAG, ">>>>>>>>> crop?");
        RectF cropBounds = cropView.getCropBounds();
        PictureView imgView = (PictureView) rootView.findViewById(R.id.img_view);
        if (imgView != null) {
            Log.d(TAG, ">>>>>>>>> crop");

            Matrix baseMatrix = imgView.getImageMatrix();
            Matrix invertedBaseMatrix = new Matrix();
            baseMatrix.invert(invertedBaseMatrix);
            invertedBaseMatrix.mapRect(cropBounds);

            float l = cropBounds.left;
            float r = cropBounds.right;
            float t = cropBounds.top;
            float b = cropBounds.bottom;

            // All four coordinates are divided by the bitmap width: on a 2000-wide bitmap, left
            // 500 becomes 0.25 and top 300 becomes 0.15.
            float scale = 1;
            if (imgView.getBitmap() != null) {
                scale = imgView.getBitmap().getWidth();
            }
            // Crops narrower or shorter than 4 pixels, or inverted ones, are ignored; a
            // 3-pixel-wide crop changes nothing.
            if (r > l && b > t && (r - l) >= 4 && (b - t) >= 4) {
                fitResult = true;
                Log.d(TAG, ">>>>>>>>> crop " + l + " " + t + " " + r + " " + b);
                // Coordinates are set silently, then a single non-silent setArg on the result
                // makes the crop take effect before it is committed to the source.
                getModel().cropFilter.setArg("x1", new Constant(l / scale), "SILENT");
                getModel().cropFilter.setArg("x2", new Constant(r / scale), "SILENT");
                getModel().cropFilter.setArg("y1", new Constant(t / scale), "SILENT");
                getModel().cropFilter.setArg("y2", new Constant(b / scale), "SILENT");
                getModel().resultFilter.setArg("source", getModel().cropFilter);
                getModel().resultToSource();
                activity.sendGoogleAnalyticsEvent("Filters", "Make", "CROP");
            }
            Log.d(TAG, ">>>>>>>>> crop:" + cropBounds);
        }
    }

    /**
     * Refreshes components after a settings change; applies pro mode unless the app is free.
     */
    protected void refreshComponentsAfterSettingsChange() {
        // Runs applyProMode for any app mode other than FREE.
        if (model.getSettings().appMode != "FREE")
            applyProMode();
    }

    /**
     * Removes the pro badge from every toggle and plain button the view manager holds.
     */
    protected void applyProMode() {
        for (View v : viewManager.getAllViews(ToolbarToggleButton.class)) {
            ToolbarToggleButton b = (ToolbarToggleButton) v;
            b.setShowProRestriction(false);
        }

        for (View v : viewManager.getAllViews(ToolbarButton.class)) {
            ToolbarButton b = (ToolbarButton) v;
            b.setShowProRestriction(false);
        }
    }


    public void syncSelectors() {
        if (activity == null) {
            return;
        }
        activity.getModel();
    }

    /**
     * Passes a delegated translation to the current effect, unless the source size is zero.
     */
    public void onDelegatedTranslation(float x, float y, float w, float h, float deltaX, float deltaY, float start_x, float start_y, float last_x, float last_y, float end_x, float end_y, int source_w, int source_h) {
        // Argument positions matter here: from the picture-view listener, start_x and start_y
        // carry its x2 and y2, last_x and last_y its dx and dy, end_x and end_y its dw and dh, and
        // source_w and source_h its dl and dt.
        if (currentEffectType == null) return;

        // A zero source dimension skips the delegation.
        if (source_w == 0 || source_h == 0) return;

        // Any throwable from the effect is logged and reported, so a gesture never breaks the
        // touch handling.
        try {
            currentEffectType.applyDelegation(getEffectiveDelegationMode(), model, start_x, start_y, last_x, last_y, end_x, end_y);
        } catch (Throwable e) {
            Log.w(TAG, "Exception in onDelegatedTranslation: " + Exceptions.toString(e, 4));
            activity.sendGoogleAnalyticsException(e, false);
        }
    }

    public void fireColorPick(int color) {
        Log.d(TAG, "color pick: " + color);
        // Without a listener, picked colors are dropped after logging.
        if (colorPickListener != null) {
            colorPickListener.onColorChanged(color);
        }
    }

    public void tryColorPickAt(float x, float y) {
        // Both coordinates are multiplied by the bitmap width, while the bounds check uses the
        // height: on a 1000x800 bitmap, (0.5, 0.2) picks pixel (500, 200).
        if (model.resultBitmap != null) {
            Bitmap bmp = model.resultBitmap;
            int x1 = Math.round(bmp.getWidth() * x);
            int y1 = Math.round(bmp.getWidth() * y);
            if (0 <= x1 && 0 <= y1 && x1 < bmp.getWidth() && y1 < bmp.getHeight()) {
                fireColorPick(bmp.getPixel(x1, y1));
            }
        }
    }

    public void onDelegatedScale(float a, float b, float scaling, float start_distance, float d1) {
        // No effect or no scaling fields for the mode means no change.
        DelegationMode mode = getEffectiveDelegationMode();
        if (currentEffectType == null) return;
        try {
            String[] fields = currentEffectType.getScalingFields(mode);
            if (fields != null) {
                // The effect maps the raw gesture scaling first, then each delegation filter gets
                // the same scaled value.
                scaling = currentEffectType.getScaling(mode, scaling);
                for (Filter filter : currentEffectType.getDelegationFilters(mode)) {
                    model.applyScaling(filter, scaling, fields);
                }
            }
        } catch (Throwable e) {
            Log.w(TAG, "Exception in onDelegatedScale: " + Exceptions.toString(e, 4));
            activity.sendGoogleAnalyticsException(e, false);
        }
    }

    /**
     * Updates the crop view bounds to the displayed result.
     */
    public void displayedResultChanged(Bitmap bitmap) {
        // Resets the crop to the whole displayed image whenever a new result is shown.
        if (bitmap != null) {
            RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Matrix matrix = pictureView.getImageMatrix();
            matrix.mapRect(bounds);
            cropView.setBounds(bounds);
            cropView.setFullImageCrop();
            cropView.postInvalidate();
        }
    }

    public void updateUndoRedoButtons() {
        // Posts to the UI thread, so callers on other threads can use it; both buttons must exist.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                undoButton.setEnabled(model.filterHistory.canUndo());
                redoButton.setEnabled(model.filterHistory.canRedo());
            }
        });
    }

    public void updateVideoUI() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The button exists only in some configurations, so a null one is skipped.
                if (videoFrameButton != null)
                    videoFrameButton.setVisibility(model.sourceIsVideo ? View.VISIBLE : View
                            .GONE);
            }
        });
    }


    // ACTIONS for menus, buttons, etc:

    /**
     * Cancel action of current filter, revert to top of stack.
     */
    public void cancelCurrent() {
        // Returns to the ROOT state passing false; confirmCurrent makes the same call passing
        // true.
        activity.sendGoogleAnalyticsEvent("Filters", "Cancel", model.getTopFilterName() + "/" + currentEffectType);
        viewManager.backToTag("ROOT", false);
    }

    /**
     * Confirm (done) of current filter, revert to top of stack without rolling back state.
     */
    public void confirmCurrent() {
        activity.sendGoogleAnalyticsEvent("Filters", "Confirm", model.getTopFilterName() + "/" + currentEffectType);
        viewManager.backToTag("ROOT", true);
    }

    /**
     * Repeat of current filter on its result.
     */
    public void repeatCurrent() {
        activity.sendGoogleAnalyticsEvent("Filters", "Repeat", model.getTopFilterName() + "/" + currentEffectType);
        // Repeats the result, then restarts the in-filter bookmark count and hides the movie
        // button.
        model.repeatResult();
        model.inFilterAddedBookmarksCount = 0;
        if (movieCCButton != null)
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    movieCCButton.setVisibility(View.GONE);
                }
            });
    }

    public void showHandIcons(boolean translation, boolean zoom, boolean drag) {
        // Each flag shows or hides one hand icon: pan, zoom and trace.
        rootView.findViewById(R.id.icon_hand_pan).setVisibility(translation ? View.VISIBLE :
                View.GONE);
        rootView.findViewById(R.id.icon_hand_zoom).setVisibility(zoom ? View.VISIBLE : View
                .GONE);
        rootView.findViewById(R.id.icon_hand_trace).setVisibility(drag ? View.VISIBLE : View
                .GONE);
    }

    /**
     * return True to allow pressed back to App.
     */
    public boolean allowBackPressed() {
        Log.d(TAG, "allowBackPressed");
        // With a previous state, Back steps one state back passing false and is consumed;
        // otherwise the activity handles it.
        if (viewManager.hasPreviousState()) {
            viewManager.backToPreviousState(false);
            return false;
        }
        Log.d(TAG, "allowBackPressed returns true");
        return true;
    }

    /**
     * Deferred switch: the Runnable turns touch delegation on and sets the mode when it runs.
     */
    public Runnable setDelegationMode(final DelegationMode mode) {
        return new Runnable() {
            public void run() {
                pictureView.setDelegateTouchMotion(true);
                delegationMode = mode;
            }
        };
    }

    /**
     * Turns touch delegation off but leaves delegationMode unchanged.
     */
    public Runnable cancelDelegationMode() {
        return new Runnable() {
            public void run() {
                pictureView.setDelegateTouchMotion(false);
            }
        };
    }

    public PapActivity getPapActivity() {
        return activity;
    }

    /**
     * Return the view manager for this FragmentMain.
     */
    public ViewManager getViewManager() {
        return viewManager;
    }

    /**
     * Move-and-scale shows the pan and zoom icons; trace shows only the trace icon.
     */
    protected ToolbarToggleButton makeMoveAndScaleButton(int btnId, DelegationMode mode) {
        return makeTouchButton(btnId, mode, true, true, false);
    }

    protected ToolbarToggleButton makeTraceButton(int btnId, DelegationMode mode) {
        return makeTouchButton(btnId, mode, false, false, true);
    }

    protected ToolbarToggleButton makeTouchButton(int btnId, final DelegationMode mode, final boolean translation,
                                                  final boolean zoom, final boolean traces) {
        // Checking turns delegation on, shows the chosen hand icons for the duration set in
        // settings, sets the mode and updates the effect; unchecking hides the icons and resets
        // the mode to None.
        ToolbarToggleButton button = parametersToolbar.newToggleButton(btnId, new ToggleAction() {
            public void run(View view, boolean checked) {
                if (checked) {

                    Log.d(TAG, "@@@@@@@@@@@@ CHANGE to WINDOW");
                    pictureView.setDelegateTouchMotion(true);
                    showHandIcons(translation, zoom, traces);
                    handIconVisibilityHandler.show(model.getSettings().getHandIconDuration(activity));
                    delegationMode = mode;

                    if (currentEffectType!=null) currentEffectType.update();
                } else {
                    Log.d(TAG, "@@@@@@@@@@@@ CHANGE View mode *");
                    handIconVisibilityHandler.hide();

                    pictureView.setDelegateTouchMotion(false);
                    delegationMode = DelegationMode.None;
                }
            }
        });
        // Added to the right of the parameters toolbar and hidden until an effect type uses it.
        parametersToolbar.addRight(button);
        button.setVisibility(View.GONE);
        return button;
    }

    public EffectType getCurrentEffect() {
        return currentEffectType;
    }

    public void setCurrentEffect(EffectType effect) {
        // Cancels the previous effect; an interaction is stopped without confirming only when
        // there was a previous effect.
        if (currentEffectType != null) {
            currentEffectType.cancel();
            if (model.interaction != null) {
                model.interaction.stop(false);
                model.interaction = null;
                pictureView.setDelegateTouchMotion(false);
            }
        }
        currentEffectType = effect;
        // The new effect is applied with 1, a refit is forced, and the in-filter bookmark count
        // and movie button are reset.
        if (currentEffectType != null) currentEffectType.apply(model, 1);
        fitResult = true;
        model.inFilterAddedBookmarksCount = 0;
        if (movieCCButton != null)
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    movieCCButton.setVisibility(View.GONE);
                }
            });
    }

    /**
     * Registers a functional view group by name and maps its activation button and
     * selector to that name.
     */
    public void addFunctionalViewGroup(String name, FunctionalViewGroup vg) {
        // Later registrations under the same name replace the group, and its views are mapped to
        // the new name.
        functionalViewGroups.put(name, vg);
        if (vg.getActivationButton() != null) viewNames.put(vg.getActivationButton(), name);
        if (vg.getSelector() != null) viewNames.put(vg.getSelector(), name);
    }

    protected void initEffectGroupButtons() {
        // Builds one toggle and one hidden selector per ordinary effect group, in the order of
        // effectGroups, with separators placed between them.
        final FragmentMain self = this;

        // count the number of EffectGroups
        int effectCount = 0;
        // Counts buttons by skipping nulls, separators and groups that have both special and
        // thunk; for [A, separator, special with thunk, B, special without thunk] that gives 3.
        for (EffectGroup group : effectGroups) {
            if (group == null)
                continue;
            if (group.isSeparator())
                continue;
            // is this one "special" ? if so don't display it as a button
            if ((group.special == null || group.thunk == null))
                effectCount++;
        }
        // The three arrays share indices, which ii advances only when a button is made.
        typeButtons = new ToolbarToggleButton[effectCount];
        typeSelectors = new FluidSelector[effectCount];
        String[] names = new String[effectCount]; // non-null if typeSelectors non-null

        int ii = 0;
        for (final EffectGroup effectGroup : effectGroups) {
            if (effectGroup == null)
                continue;

            if (effectGroup.isSeparator())
                mainToolbar.add(mainToolbar.newSeparator());
            else {
                // is this one "special" ?
                if (effectGroup.special != null && effectGroup.thunk != null) {
                    // A special group runs its thunk at build time instead of getting a button.
                    effectGroup.thunk.run();
                }
                // if not "special", add effect group to toolbar ...
                else {
                    names[ii] = effectGroup.name;
                    SelectorBuilder builder = SelectorBuilder.newVignetteBuilder(new SelectorBuilder.DynamicVignetteSelector() {
                        final private Paint paint = new Paint();

                        @Override
                        public void draw(Object obj, Canvas canvas, float x, float y, float w, float h) {
                            if (!(obj instanceof EffectType))
                                return;
                            final EffectType type = (EffectType) obj;

                            final Object waiter = new Object();

                            final Bitmap[] bitmapHolder = new Bitmap[1];
                            final boolean[] computeDoneHolder = { false };
                            // Blocks the drawing thread for each effect preview, the same way
                            // drawFilter does.
                            type.computePreviewBitmap(activity, (int) w, (int) h, new Function1<Object, Object>() {
                                @Override
                                public Object eval(Object r1) {
                                    // Here the done flag and the bitmap are both set inside the
                                    // lock before notify.
                                    synchronized (waiter) {
                                        computeDoneHolder[0] = true;
                                        if (r1 instanceof Bitmap)
                                            bitmapHolder[0] = (Bitmap) r1;
                                        else if (r1 instanceof ScaledBitmap)
                                            bitmapHolder[0] = ((ScaledBitmap) r1).bitmap;
                                        waiter.notify();
                                        return null;
                                    }
                                }
                            });
                            synchronized (waiter) {
                                if (!computeDoneHolder[0])
                                    try {
                                        waiter.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                            }

                            if (bitmapHolder[0] == null)
                                return;

                            Bitmap bm = bitmapHolder[0];

                            // scale to cover the bounds, keeping the center, and clip to them
                            float scale = Math.max(w / bm.getWidth(), h / bm.getHeight());
                            // Cover scaling, centered and clipped to the cell, as in drawFilter.
                            float halfw = bm.getWidth() * scale / 2;
                            float halfh = bm.getHeight() * scale / 2;

                            float cx = w / 2 + x;
                            float cy = h / 2 + y;

                            canvas.save();
                            canvas.clipRect(x, y, x + w, y + h);
                            canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), new RectF(cx - halfw, cy - halfh, cx + halfw, cy + halfh), paint);
                            canvas.restore();
                        }

                        @Override
                        public String getName(Object obj) {
                            return obj.toString();
                        }

                        @Override
                        public boolean requiresPro(Object obj) {
                            if (!(obj instanceof EffectType))
                                return false;
                            EffectType type = (EffectType) obj;
                            return type.isPro;
                        }

                        @Override
                        public int getValueCount() {
                            // Reads the group's effects array on each call, so entries added with
                            // addEffectFirst appear after a refresh.
                            return effectGroup.effects.length;
                        }

                        @Override
                        public Object get(int index) {
                            return effectGroup.effects[index];
                        }

                        @Override
                        public void modifyParameters(com.bravotec.paplib.ui.Parameters parameters, Object obj) {
                        }

                        @Override
                        public void modifyModel(Model model, final Object obj, int index) {
                            // Selecting an effect type makes it current, then updates the views on
                            // the UI thread.
                            if (!(obj instanceof EffectType))
                                return;
                            setCurrentEffect((EffectType) obj);
                            activity.sendGoogleAnalyticsEvent("Filters", "Select", currentEffectType == null ? "null" : currentEffectType.name);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EffectType type = (EffectType) obj;
                                    // Runs the deferred builders this type needs, once each,
                                    // before the visibility pass.
                                    for (String s : type.functionalViewGroups)
                                        if (declaredViewGroups.containsKey(s)) {
                                            declaredViewGroups.get(s).run();
                                            declaredViewGroups.remove(s);
                                            FunctionalViewGroup fvg = functionalViewGroups.get(s);
                                        }
                                    // A view is shown exactly when the type uses it; toggle
                                    // buttons the type marks are checked, and none are unchecked
                                    // here.
                                    for (View view : filterParameterButtons2) {
                                        if (type.uses(self, view))
                                            viewManager.show(view);
                                        else
                                            viewManager.hide(view);
                                        if (view instanceof ToggleButton && type.hasChecked(self, view))
                                            ((ToggleButton) view).setChecked(true);
                                    }
                                    for (View view : panZoomButtons) {
                                        if (type.uses(self, view))
                                            viewManager.show(view);
                                        else
                                            viewManager.hide(view);
                                        if (view instanceof ToggleButton && type.hasChecked(self, view))
                                            ((ToggleButton) view).setChecked(true);
                                    }
                                }
                            });
                        }

                        @Override
                        public String getMessageType() {
                            return "EFFECT_TYPE";
                        }
                    });
                    // Hidden selector, 100 dp high at the bottom of layer1.
                    typeSelectors[ii] = builder.create(activity).hide().build();
                    Layouts.bottom(layer1, typeSelectors[ii], (int)AndroidUtils.dpToPixels(getActivity(), 100));
                    // The extra action shows the group's first-run tip, if it has one, once per
                    // group name through RunOnce.
                    typeButtons[ii] = mainToolbar.newToggleButton(effectGroup.resId,
                            new ShowEffectGroup(typeSelectors[ii], effectGroup.hasParameters(), new Runnable() {
                                @Override
                                public void run() {
                                    RunOnce.runAsync("first_run_tip_" + effectGroup.name, activity,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (effectGroup.firstRunTip != null)
                                                    activity.getTipDisplay().showTip(effectGroup.firstRunTip);
                                            }
                                        });
                                }
                            }));
                    typeButtons[ii].setLabel(effectGroup.name.toUpperCase());

                    typeButtonsByName.put(effectGroup.name, typeButtons[ii]);
                    typeSelectorBuilderByName.put(effectGroup.name, builder);

                    if (effectGroup.tip != null)
                        activity.getTipDisplay().addLongPressTip(typeButtons[ii], effectGroup.tip);
                    mainToolbar.add(typeButtons[ii]);
                    ii++;
                }
            }
        }
        // add vignette selectors together
        for (int jj = 0; jj < typeSelectors.length; jj++) {
            // Entries left empty are skipped before registration under the group name plus
            // "Selector" or "Button".
            if (typeSelectors[jj] == null || names[jj] == null)
                continue;
            FluidSelector selector = typeSelectors[jj];
            ToolbarToggleButton button = typeButtons[jj];
            String name = names[jj];

            viewManager.add(selector, ViewManager.FadeInOut.BOTTOM, name + "Selector");
            viewManager.add(button, ViewManager.FadeInOut.NONE, name + "Button");
        }
        // Only one group selector is visible at a time, and only one main button is checked at a
        // time.
        viewManager.addVisibilityExclusives("type selectors", typeSelectors);
        viewManager.addCheckedExclusives("main buttons", typeButtons);
    }

    /**
     * Subclass hook; does nothing by default.
     */
    protected void initManagedViews(boolean firsttime) {
    }

    protected void clearCaches(String caches) {
    }

    protected void parametersChange(String pname, int progress) {
    }

    public void setColorPickListener(ColorPickListener listener) {
        colorPickListener = listener;
    }

    public DelegationMode getEffectiveDelegationMode() {
        // With ScaleAndPanLocus set, the locus mode is returned instead: locus ScaleAndPanLocus3
        // gives ScaleAndPanLocus3, and any other mode is returned unchanged.
        if (delegationMode == DelegationMode.ScaleAndPanLocus)
            return locusDelegationMode;
        else
            return delegationMode;
    }

    public DelegationMode getDelegationMode() {
        return delegationMode;
    }

    public DelegationMode getLocusDelegationMode() {
        return locusDelegationMode;
    }

    public void setLocusDelegationMode(DelegationMode locusDelegationMode) {
        this.locusDelegationMode = locusDelegationMode;
    }

    /**
     * Toggle action of an effect-group button: opens the group's selector as an editing mode.
     */
    public class ShowEffectGroup implements ToggleAction {
        FluidSelector selector;
        boolean showParameters = true;
        Runnable[] extraActions = null;

        public ShowEffectGroup(FluidSelector selector, boolean showParameters) {
            this.selector = selector;
            this.showParameters = showParameters;
        }

        public ShowEffectGroup(FluidSelector selector, boolean showParameters, Runnable... extraActions) {
            this.selector = selector;
            this.showParameters = showParameters;
            this.extraActions = extraActions;
        }

        /**
         * On check it saves the area and pushes the filter state; the parameters toolbar is shown
         * only when the group has parameters.
         */
        public void run(View view, boolean checked) {
            if (checked) {
                model.saveAreaOfEffect();
                viewManager.pushCurrentState(ViewManager.State.create("ROOT").modifyChecked(view, false)
                        .actions("RESET_FILTERS")
                        .confirmActions("CONFIRM_FILTER")
                        .cancelActions("CANCEL_FILTER"));
                activity.setFlickLoadEnabled(false);
                viewManager.showInPage(selector);
                viewManager.hide(mainToolbar);
                viewManager.hide(topToolbar);
                if (showParameters)
                    viewManager.showInPage(parametersToolbar);
                else
                    viewManager.hide(parametersToolbar);
                viewManager.showInPage(cancelConfirmToolbar);
                // Reselects the current entry, or the first one when there is no selection, with
                // forced notification so modifyModel applies it again.
                Object obj = selector.getSelection();
                if (obj == null) {
                    FluidSelector.ObjectSetModel model = (FluidSelector.ObjectSetModel) selector.getModel();
                    if (model.objects != null && model.objects.length > 0)
                        obj = model.objects[0];
                }
                if (obj != null)
                    selector.setSelectionWithForcedNotification(obj);
                // Extra actions run after the selection has been applied.
                if (extraActions != null)
                    for (Runnable r : extraActions)
                        r.run();
            }
        }
    }

    public static boolean isSelectorOrigin(Object obj) {
        // True only for a HashMap whose ORIGIN entry is the SELECTOR constant itself, which the
        // priority maps hold; anything else, including the string "SILENT", gives false.
        if (obj instanceof HashMap) {
            return ((HashMap) obj).get("ORIGIN") == "SELECTOR";
        }
        return false;
    }
	
}
