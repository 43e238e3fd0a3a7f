package com.bravotec.paplib.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.bravotec.gui.BitmapSelectionView;
import com.bravotec.gui.CropView;
import com.bravotec.gui.FluidSelector;
import com.bravotec.gui.ObjectLayerView;
import com.bravotec.gui.ObjectLayerView2;
import com.bravotec.gui.PictureView;
import com.bravotec.gui.PixelGridView;
import com.bravotec.gui.ToggleAction;
import com.bravotec.gui.ToolbarButton;
import com.bravotec.gui.ToolbarToggleButton;
import com.bravotec.gui.ViewManager;
import com.bravotec.gui.VisibilityHandler;
import com.bravotec.paplib.R;
import com.bravotec.paplib.effect.EffectGroup;
import com.bravotec.paplib.effect.EffectType;
import com.bravotec.paplib.filter.Argument;
import com.bravotec.paplib.filter.FilterRef;
import com.bravotec.paplib.filter.FilterState;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.ui.util.ColorPickListener;
import com.bravotec.paplib.ui.util.FunctionalViewGroup;
import com.bravotec.paplib.ui.util.ResolutionHandler;
import com.bravotec.paplib.ui.util.SelectorBuilder;
import com.bravotec.util.Crash;
import com.bravotec.util.Function1;
import com.bravotec.util.Log;
import com.bravotec.util.TypedFunction0;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observer;

@SuppressLint("NewApi")
abstract public class FragmentMain extends Fragment{

	private static final String TAG = FragmentMain.class.toString();

	static public enum DelegationMode {
		None,
		Interaction,
		Window,
		Offset,
		ScaleAndPan1, ScaleAndPan2, ScaleAndPan3,
		ScaleAndPanLocus, ScaleAndPanLocus1, ScaleAndPanLocus2, ScaleAndPanLocus3, ScaleAndPanLocus4, ScaleAndPanLocus5, ScaleAndPanLocus6,
		ScaleAndPanShape,
		ScaleAndPanRed, ScaleAndPanGreen, ScaleAndPanBlue,
		ModelRotation,
		ColorPick
	}


	// references
	protected ViewGroup rootView;
	protected PapActivity activity;
	public Model model;
	protected ViewManager viewManager;
    protected ResolutionHandler resolutionHandler;

	// main subviews
	protected View background;
	protected View[] panZoomButtons;
	protected BitmapSelectionView selectionView;
	protected PixelGridView pixelGridView;
	protected PictureView pictureView;
	protected CropView cropView;
	protected ObjectLayerView objectLayerView;
	public	 ObjectLayerView2 objectLayerView2;
	protected RelativeLayout layer1;
	protected RelativeLayout layer2;
	protected RelativeLayout plusOneContainer;

	protected Observer modelObserver;

	// toolbars
	protected Toolbar topToolbar;
	protected Toolbar mainToolbar;
	protected Toolbar parametersToolbar;
	protected Toolbar areaOfEffectToolbar;
	protected Toolbar cropToolbar;
	protected Toolbar eraserToolbar;
	protected Toolbar adjustmentsToolbar;
	protected Toolbar cancelConfirmToolbar;
	protected Toolbar cancelConfirmAOEToolbar;

	protected ToolbarToggleButton[] typeButtons;
	public ArrayList<View> filterParameterButtons2 = new ArrayList<>();
	protected ToolbarToggleButton adjustButton;
	protected ToolbarToggleButton eraserButton;
	protected ToolbarToggleButton aoeInAdjustmentsButton;
	protected ToolbarToggleButton blurVignettingButton;
	protected ToolbarToggleButton blurButton;
	protected ToolbarToggleButton vignettingButton;
	protected ToolbarToggleButton videoFrameButton;
	protected ToolbarToggleButton bookmarkLoadButton;
	protected ToolbarButton repeatButton;
	protected ToolbarButton redoButton;
	protected ToolbarToggleButton aoeCCButton;
	protected ToolbarButton bookmarkAddCCButton;
	protected ToolbarButton bookmarkAddButton;
	protected ToolbarButton saveCCButton;
	protected ToolbarButton movieCCButton;
	protected ToolbarButton undoButton;
	protected ToolbarButton confirmAOEButton;
	protected ToolbarButton confirmClearAOEButton;
	protected ToolbarButton customPresetAddButton;
	protected ToolbarButton cancelButton;
	protected ToolbarButton confirmButton;
	protected ToolbarToggleButton areaOfEffectButton;
	protected ToolbarToggleButton areaOfEffectParameterButton;
	protected ToolbarToggleButton blendIntensityAOEButton;
	protected ToolbarToggleButton blendNormalAOEButton;
	protected ToolbarToggleButton replaceAOEButton;
    protected ToolbarToggleButton cropButton;
	protected ToolbarToggleButton aoeShapesButton;
    protected ToolbarToggleButton hueShiftButton;
    protected ToolbarToggleButton brightnessButton;
    protected ToolbarToggleButton saturationButton;
    protected ToolbarToggleButton contrastButton;
    protected ToolbarToggleButton colorsButton;
    protected ToolbarToggleButton roundMediumHardButton;


    protected FluidSelector videoFrameSelector;
	protected FluidSelector bookmarksSelector;
	protected FluidSelector[] typeSelectors;

	protected SelectorBuilder bookmarksSelectorBuilder;

	protected Model.AOECombineMode aoeMode = Model.AOECombineMode.Replace;

	protected VisibilityHandler handIconVisibilityHandler;

	protected ColorPickListener colorPickListener;

	protected EffectGroup[] effectGroups;
	protected DelegationMode delegationMode = DelegationMode.None;
	protected DelegationMode locusDelegationMode = DelegationMode.None;
	protected EffectType currentEffectType = null;
	
	public FilterRef videoFrameRef = new FilterRef();

	public HashMap<String, FunctionalViewGroup> functionalViewGroups = new HashMap<>();
	public HashMap<String, Runnable> declaredViewGroups = new HashMap<>();
	public HashMap<View, String> viewNames = new HashMap<>();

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
		// Inflation and view setup run through the memory manager; if it gives up, the fallback
		// shows the unrecoverable out-of-memory alert instead of returning a view.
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
	
	/**
	 * Expects activity and rootView to be set already, as onCreateView does before calling this.
	 */
	public View doCreateView() {
		model = activity.getModel();
        // Created once and kept if the view is created again.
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
		// This listener uses objectLayerView, pixelGridView and selectionView, which are assigned
		// further down, so it must not fire before this method finishes.
		pictureView.addListener(new PictureView.DefaultListener() {
			float[] matrixValues = new float[9];
			float prevMinScale = Float.MIN_VALUE;
			@Override
			public void onMatrixChange(Matrix matrix) {
				objectLayerView.setMatrix(matrix);
				pixelGridView.setMatrix(matrix);
				selectionView.setMatrix(matrix);
                if(pictureView.getBitmap() != null) {
                    // Object-layer coordinates are centred on the bitmap and scaled by s before
                    // the picture matrix applies. For an 800x600 bitmap with s = 2, the point (10,
                    // 5) maps to (420, 310) in bitmap space.
                    Matrix m = new Matrix(matrix);
                    float s = model.getPictureScaling(pictureView.getBitmap());
                    // A non-positive scaling leaves objectLayerView2 on its previous matrix.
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
				// Interaction mode with no model.interaction falls through to
				// onDelegatedTranslation, like every other mode except ColorPick.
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
					// Picks with the x1/y1 pair, not the s-suffixed coordinates.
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
				// Same routing as onTranslation, but there is no colour-pick branch here.
				if(getEffectiveDelegationMode() == DelegationMode.Interaction && model.interaction != null  )
					model.interaction.onScale(x, y, w, h, l);
				else
					onDelegatedScale(x, y, w, h, l);
			}

			@Override
			public void onTouchDown(
					float a, float b, float c, float d, float e, float f, int g,
					int index) {
				// Touch down and up are forwarded only in Interaction mode; in any other mode they
				// are dropped.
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
				// objectLayerView delegates its mouse-up (set below), so it gets the event from
				// here.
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
	protected static final String ROOT = "ROOT";
	final public static String SELECTOR = "SELECTOR";
	/**
	 * Filled by the instance constructor, so both maps stay empty until the first FragmentMain is
	 * built. Later constructions put the same values again.
	 */
	public static final HashMap<String, Object> SELECTOR_PRIORITY_0 = new HashMap<>();
    public static final HashMap<String, Object> SELECTOR_PRIORITY_1 = new HashMap<>();

    public FragmentMain() {
        SELECTOR_PRIORITY_0.put("PRIORITY", 0);
        SELECTOR_PRIORITY_0.put("ORIGIN", SELECTOR);
        SELECTOR_PRIORITY_1.put("PRIORITY", 1);
        SELECTOR_PRIORITY_1.put("ORIGIN", SELECTOR);
    }
	
	final public static String ORIGIN = "ORIGIN";
	protected static final String PRE_FRAGMENT_CHANGE = "PRE_FRAGMENT_CHANGE";
	protected static final String CONFIRM_AOE = "CONFIRM_AOE";
	protected static final String CANCEL_AOE = "CANCEL_AOE";
	protected static final String CONFIRM_FILTER = "CONFIRM_FILTER";
	protected static final String CANCEL_FILTER = "CANCEL_FILTER";
	protected static final String CONFIRM_ERASER = "CONFIRM_ERASER";
	protected static final String CANCEL_ERASER = "CANCEL_ERASER";
	protected static final String CONFIRM_CROP = "CONFIRM_CROP";
	protected static final String CANCEL_CROP = "CANCEL_CROP";
	protected static final String RESET_FILTERS = "RESET_FILTERS";


	protected HashMap<String, ToolbarToggleButton> typeButtonsByName = new HashMap<String, ToolbarToggleButton>();
	protected HashMap<String, SelectorBuilder> typeSelectorBuilderByName = new HashMap<String, SelectorBuilder>();
	protected HashMap<Argument, FluidSelector> selectorSyncMap = new HashMap<Argument, FluidSelector>();

	protected Runnable saveAction = new Runnable(){
		@Override
		public void run() {
			// Saving runs only after the storage write permission check passes.
			activity.getPermissionHandler().checkAndRun(new Runnable() {
				@Override
				public void run() {
					activity.doSave();
				}
			},Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	};

	protected Runnable bookmarkAddAction = new Runnable(){
		@Override
		public void run() {
			// Any failure is logged rather than propagated to the caller.
			try{
				FilterState filterState = model.getCurrentFilterState();
				if(filterState == null){
					activity.alert(getString(R.string.warning_null_state_on_add_bookmark));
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

                // Freezes the current result as the new source: pre reads the copy, and result
                // reads pre. The "SILENT" tag is passed on each setArg.
                filterState.source = filterState.result.copy();
                filterState.pre.setArg("source", filterState.source, "SILENT");
                filterState.result.setArg("source", filterState.pre, "SILENT");

                // The counter goes up before the add, so it also counts attempts that
                // addBookmarkIfPossible rejects. From the second one on, the movie button is
                // shown, which matches the two-bookmark minimum for video.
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

	protected ToggleAction aoeAction = new ToggleAction(){
		@Override
		public void run(View source, boolean toggled){
			// Only switching on does anything; switching off is left to the confirm and cancel
			// actions.
			if(!toggled) return;
            model.saveAreaOfEffect();
			// Pushes a ROOT state that unchecks the source button and registers CONFIRM_AOE and
			// CANCEL_AOE, then hides the current page.
			viewManager.pushCurrentStateAndHidePage(
					ViewManager.State.create(ROOT).modifyChecked(source,false).confirmActions(CONFIRM_AOE).cancelActions(CANCEL_AOE)
			);
			viewManager.showInPage(areaOfEffectToolbar);


            // Clicking these resets the shape tool and the Replace combine mode each time the
            // area-of-effect page opens. Both buttons must be non-null here.
            aoeShapesButton.performClick();
            replaceAOEButton.performClick();


            if(blendIntensityAOEButton!=null && blendNormalAOEButton!=null){
                // Intensity blending is offered only when the result's source argument supports
                // it.
                if(model.resultFilter!=null && model.resultFilter.getArg("source")!=null && model.resultFilter.getArg("source").isIntensityBlendable())
                    blendIntensityAOEButton.setVisibility(View.VISIBLE);
                else {
                    blendIntensityAOEButton.setVisibility(View.GONE);
                    // Normal is checked so that a hidden intensity mode cannot stay selected.
                    blendNormalAOEButton.setChecked(true);
                }
                syncBlendModeButtons();
            }

			viewManager.showInPage(cancelConfirmAOEToolbar);

			selectionView.setDisplayMode(BitmapSelectionView.DisplayMode.BOTH);
			background.setBackgroundColor(getResources().getColor(R.color.backgroundSelectionColor));
			if(mainToolbar!=null)
				viewManager.hide(mainToolbar);
			if(topToolbar!=null)
				viewManager.hide(topToolbar);
            viewManager.hide(repeatButton);
			viewManager.hide(saveCCButton);
			if(aoeCCButton!=null)
				viewManager.hide(aoeCCButton);
			activity.setFlickLoadEnabled(false);
		}
	};

	protected Runnable makeVideoAction = new Runnable() {
		@Override
		public void run() {
			// A video needs at least two bookmarks.
			if(model.filterBookmarks.size()<2) {
				activity.alert(getString(R.string.error_video_requires_at_least_2_bookmarks));
				return;
			}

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
				// Uses at most the bookmarks added from within the filter, capped by the key-frame
				// limit.
				int maxIndex = Math.min(model.inFilterAddedBookmarksCount, model.getSettings().getMaximumKeyFrameCount());
                // Walks from the oldest of those toward the most recent, so frames end up in the
                // order they were added. With 5 added and a limit of 3, it reads orders 2, 1, 0
                // from the end. Orders that no longer exist are skipped.
                for(int i = maxIndex - 1;i >= 0;--i) {
                    try {
						videoDialog.keyFrames.add(model.filterBookmarks.getBookmarkByOrderFromEnd(i));
					}
					catch (ArrayIndexOutOfBoundsException ignored) {}
                }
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
	 * The argument must be a View.
	 */
	protected Function1 menuAction = new Function1(){
		@Override
		public Object eval(Object obj) {
			// The result is always null.
			activity.showMenu((View) obj);
			return null;
		}
	};

	protected float currentRotationInDegrees = 0;
	protected PointF fittedResolution = null;
	protected boolean fitResult = true;
	
}
