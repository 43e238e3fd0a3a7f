package com.bravotec.paplib.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import com.bravotec.gui.CropView;
import com.bravotec.gui.PictureView;
import com.bravotec.gui.ToggleAction;
import com.bravotec.gui.ToolbarButton;
import com.bravotec.gui.ToolbarToggleButton;
import com.bravotec.gui.ViewManager;
import com.bravotec.gui.VisibilityHandler;
import com.bravotec.paplib.R;
import com.bravotec.paplib.effect.EffectType;
import com.bravotec.paplib.filter.Constant;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.FilterState;
import com.bravotec.paplib.filter.Filters;
import com.bravotec.paplib.filter.generator.LinearGradientGL;
import com.bravotec.paplib.filter.progressive.ErasedImage;
import com.bravotec.paplib.filter.progressive.ProgressiveState;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.ui.util.ColorPickListener;
import com.bravotec.paplib.ui.util.EraserProgressiveInteraction;
import com.bravotec.paplib.ui.util.FilterBasedProgressiveInteraction;
import com.bravotec.paplib.ui.util.FunctionalViewGroup;
import com.bravotec.util.Crash;
import com.bravotec.util.Exceptions;
import com.bravotec.util.Log;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment for the main screen.
 */
@SuppressLint("NewApi")
public abstract class FragmentMain extends Fragment {
    private static final String TAG = FragmentMain.class.toString();

    public enum DelegationMode {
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

    protected ViewManager viewManager;

    /**
     * The PAP activity.
     */
    protected PapActivity activity;
    /**
     * The application model.
     */
    public Model model;
    /**
     * The current mode, such as window-drag or zoom.
     */
    protected DelegationMode delegationMode = DelegationMode.None;

    /**
     * The image rendered on screen.
     */
    protected PictureView pictureView;
    /**
     * Layout; the toplevel view of the fragment.
     */
    protected ViewGroup rootView;
    /**
     * View for the crop layer.
     */
    protected CropView cropView;
    /**
     * Used to show/hide hand icons for windowing mode.
     */
    protected VisibilityHandler handIconVisibilityHandler;


    /**
     * Toolbar associated to current filter.
     */
    protected Toolbar parametersToolbar;
    /**
     * Button wired to undo.
     */
    protected ToolbarButton undoButton;
    /**
     * Button wired to redo.
     */
    protected ToolbarButton redoButton;
    /**
     * Toggle button shown only when the source is a video.
     */
    protected ToolbarToggleButton videoFrameButton;
    /**
     * Movie button; hidden when an effect is set or repeated.
     */
    protected ToolbarButton movieCCButton;

    protected EffectType currentEffectType = null;

    /**
     * Functional view groups by name.
     */
    public HashMap<String, FunctionalViewGroup> functionalViewGroups = new
            HashMap<String, FunctionalViewGroup>();
    /**
     * Maps views (buttons and selects) to functional view group ids.
     */
    public HashMap<View, String> viewNames = new HashMap<View, String>();
    /**
     * Listener to notify listener when the selected color changed during color pick.
     */
    protected ColorPickListener colorPickListener;

    /**
     * If true, then the UI will "fit" the image on the screen. Set to true when a new effect
     * is applied or after a crop.
     */
    protected boolean fitResult = true;

    public void startCropping() {
        Bitmap bitmap = pictureView.getBitmap();
        if (bitmap == null) return;
        float toolbarSize = getResources().getDimension(R.dimen.toolbar_size);
        // The image is refitted before its bounds are read, with two insets of 1.3 toolbar sizes.
        // A 48 px toolbar gives 62.4 px.
        pictureView.fitImageToViewBounds(0, 1.3f * toolbarSize, 0, 1.3f * toolbarSize);
        Matrix matrix = pictureView.getImageMatrix();
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The bitmap rectangle is mapped to screen coordinates so the crop frame matches the
        // displayed image.
        matrix.mapRect(bounds);
        cropView.setBounds(bounds);
        cropView.setFullImageCrop();

    }

    public void startErasing() {
        activity.sendGoogleAnalyticsEvent("Action", "Eraser", "");
        if (model.interaction != null) {
            Crash.log("Can't call startErasing because model.interaction is not null.");
        }

        FilterState state = model.filterHistory.poll();
        // With no state from the history, the second source is a linear gradient whose two colors
        // are both black.
        Filter filter = state == null ? LinearGradientGL.create(Color.BLACK, Color.BLACK, 0) : state.pre;
        ErasedImage erased = new ErasedImage();
        // The erased image blends the pre-filter source with the earlier filter. Strokes start
        // empty and grow as the user draws.
        erased.setArg("source", model.preFilter);
        erased.setArg("source2", filter);
        erased.setArg("strokes", new ArrayList());

        // The interaction must exist before touches are delegated, because delegated touches go to
        // model.interaction.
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
                // This cast requires the current interaction to be a
                // FilterBasedProgressiveInteraction. Any other kind throws ClassCastException
                // here.
                FilterBasedProgressiveInteraction fi = (FilterBasedProgressiveInteraction) model
                        .interaction;
                // The erased filter must be the result's source before resultToSource promotes the
                // result.
                confirmErasingInteraction(fi.getFilter(), fi.getState());
                model.resultToSource();
            } else {
                // recompute the result without the erasing
                activity.computeBitmap(model.resultFilter, Filter.PRIORITY_1);
            }
            // The interaction is stopped only after the result is confirmed or recomputed. It is
            // then cleared so a later startErasing finds none.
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
        // With no state or no progressive result, nothing is applied, and the caller still runs
        // resultToSource on the old result.
        if(state!=null && state.result!=null) {
            // The constant args must change before getSHA1 is called, so the cached result is
            // stored under the hash of the erased filter.
            Filters.changeConstantArgs(filter, state.changedArgs);
            // The result is cached under the filter's hash so this filter is not recomputed.
            model.getCache().set(filter.getSHA1(), state.result);
            model.resultFilter.setArg("source", filter);
        }
    }


    /**
     * Crops the source to the crop view's bounds, given relative to the image width.
     */
    public void crop() {
        Log.d(TAG, ">>>>>>>>> crop?");
        RectF cropBounds = cropView.getCropBounds();
        PictureView imgView = (PictureView) rootView.findViewById(R.id.img_view);
        if (imgView != null) {
            Log.d(TAG, ">>>>>>>>> crop");

            // The crop view works in screen coordinates. Inverting the image matrix maps the
            // rectangle back into bitmap pixels. mapRect rewrites cropBounds in place.
            Matrix baseMatrix = imgView.getImageMatrix();
            Matrix invertedBaseMatrix = new Matrix();
            baseMatrix.invert(invertedBaseMatrix);
            invertedBaseMatrix.mapRect(cropBounds);

            float l = cropBounds.left;
            float r = cropBounds.right;
            float t = cropBounds.top;
            float b = cropBounds.bottom;

            // scale is the bitmap width, so all four crop values, y included, are fractions of the
            // width. For example, on an 800x600 bitmap a crop bottom at 600 gives y2 = 0.75.
            // Without a bitmap, scale stays 1 and the values remain in pixels.
            float scale = 1;
            if (imgView.getBitmap() != null) {
                scale = imgView.getBitmap().getWidth();
            }
            // Inverted crops, or crops under 4 bitmap pixels wide or tall, are ignored and leave
            // fitResult and the model unchanged.
            if (r > l && b > t && (r - l) >= 4 && (b - t) >= 4) {
                fitResult = true;
                Log.d(TAG, ">>>>>>>>> crop " + l + " " + t + " " + r + " " + b);
                getModel().cropFilter.setArg("x1", new Constant(l / scale), "SILENT");
                getModel().cropFilter.setArg("x2", new Constant(r / scale), "SILENT");
                getModel().cropFilter.setArg("y1", new Constant(t / scale), "SILENT");
                getModel().cropFilter.setArg("y2", new Constant(b / scale), "SILENT");
                // The crop filter becomes the result's source and is then promoted to the new
                // source.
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
        if (model.getSettings().appMode != "FREE")
            applyProMode();
    }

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
        if (currentEffectType == null) return;

        // A zero-sized source ignores the gesture before the effect sees it.
        if (source_w == 0 || source_h == 0) return;

        // Effect failures are logged and reported but never propagate, so touch handling keeps
        // running.
        try {
            currentEffectType.applyDelegation(getEffectiveDelegationMode(), model, start_x, start_y, last_x, last_y, end_x, end_y);
        } catch (Throwable e) {
            Log.w(TAG, "Exception in onDelegatedTranslation: " + Exceptions.toString(e, 4));
            activity.sendGoogleAnalyticsException(e, false);
        }
    }

    public void fireColorPick(int color) {
        Log.d(TAG, "color pick: " + color);
        if (colorPickListener != null) {
            colorPickListener.onColorChanged(color);
        }
    }

    public void tryColorPickAt(float x, float y) {
        if (model.resultBitmap != null) {
            Bitmap bmp = model.resultBitmap;
            // x and y are both fractions of the bitmap width. For example, on a 1000x500 bitmap,
            // (0.5, 0.25) picks pixel (500, 250).
            int x1 = Math.round(bmp.getWidth() * x);
            int y1 = Math.round(bmp.getWidth() * y);
            // Rounding can reach the width or height itself, for example x = 1.0, so out-of-range
            // picks are dropped without firing.
            if (0 <= x1 && 0 <= y1 && x1 < bmp.getWidth() && y1 < bmp.getHeight()) {
                fireColorPick(bmp.getPixel(x1, y1));
            }
        }
    }

    public void onDelegatedScale(float a, float b, float scaling, float start_distance, float d1) {
        DelegationMode mode = getEffectiveDelegationMode();
        if (currentEffectType == null) return;
        try {
            String[] fields = currentEffectType.getScalingFields(mode);
            // A null field list means the mode has no scaling, and nothing is applied. getScaling
            // may transform the raw factor first.
            if (fields != null) {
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
        // A null bitmap leaves the crop view bounds as they were.
        if (bitmap != null) {
            RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Matrix matrix = pictureView.getImageMatrix();
            matrix.mapRect(bounds);
            cropView.setBounds(bounds);
            cropView.setFullImageCrop();
            // postInvalidate queues the redraw, so this also works off the UI thread.
            cropView.postInvalidate();
        }
    }

    public void updateUndoRedoButtons() {
        // Button state is changed only on the UI thread, since this can be called from any thread.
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
        model.repeatResult();
        // Repeating, like setting an effect, resets the bookmark count and hides the movie button.
        model.inFilterAddedBookmarksCount = 0;
        if (movieCCButton != null)
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    movieCCButton.setVisibility(View.GONE);
                }
            });
    }

    public void showHandIcons(boolean translation, boolean zoom, boolean drag) {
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
        // While the view manager has a previous state, back steps to it and the app does not
        // handle the press.
        if (viewManager.hasPreviousState()) {
            viewManager.backToPreviousState(false);
            return false;
        }
        Log.d(TAG, "allowBackPressed returns true");
        return true;
    }

    public Runnable setDelegationMode(final DelegationMode mode) {
        // The mode changes only when the returned Runnable runs, not when this method is called.
        return new Runnable() {
            public void run() {
                pictureView.setDelegateTouchMotion(true);
                delegationMode = mode;
            }
        };
    }

    public Runnable cancelDelegationMode() {
        // Only touch delegation is switched off here; delegationMode keeps its value.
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

    protected ToolbarToggleButton makeMoveAndScaleButton(int btnId, DelegationMode mode) {
        return makeTouchButton(btnId, mode, true, true, false);
    }

    protected ToolbarToggleButton makeTraceButton(int btnId, DelegationMode mode) {
        return makeTouchButton(btnId, mode, false, false, true);
    }

    protected ToolbarToggleButton makeTouchButton(int btnId, final DelegationMode mode, final boolean translation,
                                                  final boolean zoom, final boolean traces) {
        ToolbarToggleButton button = parametersToolbar.newToggleButton(btnId, new ToggleAction() {
            public void run(View view, boolean checked) {
                // Checking delegates touches and shows the hand icons for the configured duration.
                // Unchecking hides them and returns to None.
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
        parametersToolbar.addRight(button);
        // The button starts hidden and stays so until shown for an effect.
        button.setVisibility(View.GONE);
        return button;
    }

    public EffectType getCurrentEffect() {
        return currentEffectType;
    }

    public void setCurrentEffect(EffectType effect) {
        // Before switching, the old effect is cancelled and any running interaction is stopped
        // unconfirmed. When there was no previous effect, an existing interaction is left running.
        if (currentEffectType != null) {
            currentEffectType.cancel();
            if (model.interaction != null) {
                model.interaction.stop(false);
                model.interaction = null;
                pictureView.setDelegateTouchMotion(false);
            }
        }
        currentEffectType = effect;
        // A null effect clears the current effect. fitResult and the bookmark count are still
        // reset.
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
        functionalViewGroups.put(name, vg);
        // A view shared by two groups maps to the name registered last. Re-registering a name
        // replaces its group, but views of the old group still map to that name.
        if (vg.getActivationButton() != null) viewNames.put(vg.getActivationButton(), name);
        if (vg.getSelector() != null) viewNames.put(vg.getSelector(), name);
    }

}
