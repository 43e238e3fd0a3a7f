package com.bravotec.paplib.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RelativeLayout;
import com.bravotec.gui.CropView;
import com.bravotec.gui.FluidSelector;
import com.bravotec.gui.Layouts;
import com.bravotec.gui.SelectableColor;
import com.bravotec.gui.ToggleAction;
import com.bravotec.gui.ToolbarButton;
import com.bravotec.gui.ToolbarToggleButton;
import com.bravotec.gui.ToolbarToggleColorButton;
import com.bravotec.gui.ViewManager;
import com.bravotec.paplib.R;
import com.bravotec.paplib.effect.DynamicEffectType;
import com.bravotec.paplib.effect.EffectType;
import com.bravotec.paplib.filter.Argument;
import com.bravotec.paplib.filter.Bookmarks;
import com.bravotec.paplib.filter.ColorizedImage;
import com.bravotec.paplib.filter.Constant;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.FilterListener;
import com.bravotec.paplib.filter.NamedFilter;
import com.bravotec.paplib.filter.color.ColorAdjustGL;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.ui.util.ValueForSelector;
import com.bravotec.util.Equality;
import com.bravotec.util.Function1;
import com.bravotec.util.Generator;
import com.bravotec.util.Pair;
import java.util.ArrayList;
import java.util.HashSet;

@SuppressLint("NewApi")
public abstract class FragmentMain extends Fragment {

	public class Toolbar extends com.bravotec.gui.Toolbar {
		public Toolbar(final Context context) {
			super(context);
		}

		@Override
		public void onPro() {
			activity.showPurchase();
		}
	}

	public static enum DelegationMode {
		None,
		Interaction,
		Window,
		Offset,
		ScaleAndPan1,
		ScaleAndPan2,
		ScaleAndPan3,
		ScaleAndPanLocus,
		ScaleAndPanLocus1,
		ScaleAndPanLocus2,
		ScaleAndPanLocus3,
		ScaleAndPanLocus4,
		ScaleAndPanLocus5,
		ScaleAndPanLocus6,
		ScaleAndPanShape,
		ScaleAndPanRed,
		ScaleAndPanGreen,
		ScaleAndPanBlue,
		ModelRotation,
		ColorPick
	}

	public ArrayList<View> filterParameterButtons2 = new ArrayList<View>();
	protected PapActivity activity;
	protected ViewManager viewManager;

	protected View[] panZoomButtons;
	protected ToolbarToggleButton bookmarkLoadButton;
	protected ToolbarButton bookmarkAddCCButton;

	protected Toolbar topToolbar;
	protected ToolbarToggleButton cropButton;
	protected ToolbarToggleButton eraserButton;
	protected ToolbarToggleButton roundMediumHardButton;
	protected ToolbarToggleButton adjustButton;
	protected ToolbarButton saveCCButton;

	protected Toolbar mainToolbar;
	protected Toolbar cancelConfirmToolbar;

	protected CropView cropView;
	protected Toolbar cropToolbar;

	protected Toolbar eraserToolbar;

	protected Toolbar adjustmentsToolbar;
	protected ToolbarButton repeatButton;

	protected RelativeLayout layer2;
	public Model model;

	/**
	 * Attaches one listener per distinct filter, then pushes the current argument values into the
	 * selector.
	 */
	public static void subscribeSelectorToArguments(final Argument[] arguments, final FluidSelector selector) {

		// A set, so several arguments on the same filter register only one listener; each change
		// already re-reads every argument.
		final HashSet<Filter> subscribedFilters = new HashSet<Filter>();

		for (final Argument argument : arguments) {
			subscribedFilters.add(argument.filter);
		}

		for (final Filter filter : subscribedFilters) {
			filter.addListener(new FilterListener() {
				@Override
				public void onChange(final Filter filter, final Object origin) {
					// Changes the selector made itself are skipped, so the selector is not echoed
					// back its own edit.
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
	 * All or nothing: the selection holds one value per argument, in argument order. If any
	 * argument is absent or not a Constant, the selector is left untouched. With an empty array
	 * the selection is compared with an empty list.
	 */
	public static void syncSelectorToFilter(final Argument[] arguments, final FluidSelector selector) {
		final ArrayList<Object> values = new ArrayList<Object>();
		for (int i = 0; i < arguments.length; i++) {
			final Filter arg = arguments[i].filter.getArg(arguments[i].argName);
			if (arg == null) {
				return;
			}
			if (!(arg instanceof Constant)) {
				return;
			}
			values.add(((Constant) arg).getValue().getValue());
		}

		// Sets the selection only when it differs, which avoids needless selection updates when
		// nothing changed.
		if (!Equality.equal(selector.getSelection(), values)) {
			selector.setSelection(values);
		}
	}

	/**
	 * True when other is a Filter, a NamedFilter or a Bookmark whose filter (a bookmark's
	 * state.result) equals filter with ids ignored. Any other type, including null, gives false.
	 */
	public static boolean filterMatch(final Filter filter, final Object other) {
		if ((other instanceof Filter) && filter.equalsIgnoringId((Filter) other)) {
			return true;
		}
		if ((other instanceof NamedFilter) && filter.equalsIgnoringId(((NamedFilter) other).getFilter())) {
			return true;
		}
		// Returns the result directly, so a Bookmark never falls through to the final false.
		if (other instanceof Bookmarks.Bookmark) {
			return filter.equalsIgnoringId(((Bookmarks.Bookmark) other).state.result);
		}
		return false;
	}

	public static void subscribeSelectorToFilter(final Filter filter, final String argName, final FluidSelector selector) {
		filter.addListener(new FilterListener() {
			@Override
			public void onChange(final Filter filter, final Object origin) {
				if (isSelectorOrigin(origin)) {
					return;
				}
				syncSelectorToFilter(filter, argName, selector);
			}
		});

		syncSelectorToFilter(filter, argName, selector);
	}

	/**
	 * Same as the array form but for a single argument. A missing or non-Constant argument leaves
	 * the selector unchanged.
	 */
	public static void syncSelectorToFilter(final Filter filter, final String argName, final FluidSelector selector) {
		final Filter arg = filter.getArg(argName);
		if (arg == null) {
			return;
		}
		if (!(arg instanceof Constant)) {
			return;
		}

		final Object value = ((Constant) arg).getValue().getValue();

		final Object selection = selector.getSelection();
		// A ValueForSelector selection is unwrapped before comparing, so a wrapped selection that
		// holds the same value causes no reset. When they differ, the raw value is set.
		if (!Equality.equal(selection instanceof ValueForSelector ? ((ValueForSelector) selection).getValue() : selection, value)) {
			selector.setSelection(value);
		}
	}

	/**
	 * Unlike the selector subscriptions, this has no origin check: every change, whatever its
	 * origin, resyncs the button.
	 */
	public static void subscribeColorButtonToFilter(final Filter filter, final String argName, final ToolbarToggleColorButton button) {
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
		// Only Integer and SelectableColor values update the button. Any other value type leaves
		// its color unchanged.
		if (value instanceof Integer) {
			button.setColor((Integer) value);
		}
		else if (value instanceof SelectableColor) {
			button.setColor(((SelectableColor) value).color);
		}
	}

	public void addbookmarkLoadButtonToToolbar(final com.bravotec.gui.Toolbar toolbar) {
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
		// Joins the "main buttons" group, so checking this button unchecks the others in the
		// group.
		viewManager.addCheckedExclusives("main buttons", bookmarkLoadButton);
		activity.getTipDisplay().addLongPressTip(bookmarkLoadButton, R.string.tip_bookmark_load, new int[] {R.drawable.ic_bm_add});
		toolbar.add(bookmarkLoadButton);
	}

	protected void addBasicAdjustmentsToMainToolbar() {
		adjustButton = mainToolbar.newToggleButton(R.drawable.adjust, new ToggleAction() {
			@Override
			public void run(final View v, final boolean isChecked) {
				// Unchecking does nothing here; leaving the mode goes through the pushed state's
				// confirm and cancel actions.
				if (!isChecked) {
					return;
				}

				// The area of effect is saved before the new effect is installed and edited.
				model.saveAreaOfEffect();

				// set up delegation to canvas
				final EffectType effectType = new DynamicEffectType("Adjustments", new Generator<Filter>() {
					@Override
					public Filter eval() {
						final ColorizedImage colorizedImage = new ColorizedImage();

						return ColorAdjustGL.create(model.preFilter,
							0, 0, 0,
							0, 0, 0,
							0, 0, 0);
					}
				})
					.cancelAction(cancelDelegationMode())
					.applySetRefAction(model, "adjustments", "this")
					.applyAction(setDelegationMode(DelegationMode.ScaleAndPanShape));
				effectType.add2xTranslation("model_x", "model_y", false);
				effectType.addScaling(new String[] {"model_scale"}, false);

				setCurrentEffect(effectType);

				// hide individual filter buttons
				for (final View tb : filterParameterButtons2) {
					tb.setVisibility(View.GONE);
				}
				// panZoomButtons must already be set when this button is checked, or this loop
				// throws.
				for (final View tb : panZoomButtons) {
					tb.setVisibility(View.GONE);
				}

				// The pushed state records this button as unchecked, along with the reset, confirm
				// and cancel actions for this mode.
				viewManager.pushCurrentState(ViewManager.State.create("ROOT")
					.modifyChecked(v, false)
					.actions("RESET_FILTERS")
					.confirmActions("CONFIRM_FILTER")
					.cancelActions("CANCEL_FILTER"));

				// Flick loading is turned off while this mode is open.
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

				// Cropping starts only after the crop view and its toolbars are shown.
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
				// Without the full settings the toggle is reverted first, so the button is not
				// left checked while no eraser mode is open.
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

				startErasing();
				// The brush button is checked after erasing starts.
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
		final CharSequence[] items = {getString(R.string.aoe_clear), getString(R.string.aoe_invert)};

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.aoe_indicator_context_title));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// The cases must follow the order of items: 0 clears, 1 inverts. Any other index
				// does nothing.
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
		return new Runnable() {
			@Override
			public void run() {
				getModel().getRef(refName).setRef(filter);
			}
		};
	}

	/**
	 * The filter is looked up by name when the Runnable runs, not when it is built. If there is no
	 * match, the ref keeps its old value.
	 */
	public Runnable setRef(final String refName, final EffectType effectType, final String filterName) {
		return new Runnable() {
			@Override
			public void run() {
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

	/**
	 * The generator is evaluated on every run, so each run sets the ref to what eval() returns at
	 * that moment.
	 */
	public Runnable setCountRef(final Generator<Filter> filterGen) {
		return new Runnable() {
			@Override
			public void run() {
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

	/**
	 * Rewires the filter only while the model has an area of effect; otherwise the Runnable
	 * changes nothing.
	 */
	public Runnable setPreFilterIfAreaOfEffect(final Filter filter) {
		return new Runnable() {
			@Override
			public void run() {
				if (model.hasAreaOfEffect()) {
					// The filter then reads from model.preFilter, and its aspect ratio is set to
					// the "default" constant.
					filter.setArg("source", model.preFilter);
					filter.setArg("aspect_ratio", new Constant("default"));
				}
			}
		};
	}

	public Bitmap bitmapFromId(final int id) {
		return BitmapFactory.decodeResource(getResources(), id);
	}

	protected FluidSelector bookmarksSelector;

	protected Pair<ToolbarToggleButton, FluidSelector> makeFloatAdjustmentsSelector(final float scrollMin,
		final float scrollMax, final float scrollStep, final String title, final Filter leafFilter, final String argName, final int defaultValue, final Function1 f) {
		final Pair<ToolbarToggleButton, FluidSelector> selector = makeFloatSelector(adjustmentsToolbar, scrollMin, scrollMax, scrollStep,
			title, leafFilter, argName, defaultValue, f);

		selector.left.setVisibility(View.VISIBLE);
		// The selector view is detached from layer2 first so it can be re-added with a bottom
		// layout sized by the selector height and toolbar size.
		layer2.removeView(selector.right);
		Layouts.bottom(layer2, selector.right, (int) getResources().getDimension(R.dimen.selector_height), (int) getResources().getDimension(R.dimen.toolbar_size));

		return selector;
	}

}
