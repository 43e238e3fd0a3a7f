package com.bravotec.paplib.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.bravotec.gui.BitmapSelectionView;
import com.bravotec.gui.CropView;
import com.bravotec.gui.PictureView;
import com.bravotec.gui.PixelGridView;
import com.bravotec.gui.ToggleAction;
import com.bravotec.gui.ToolbarButton;
import com.bravotec.gui.ToolbarToggleButton;
import com.bravotec.gui.ViewManager;
import com.bravotec.paplib.R;
import com.bravotec.paplib.effect.EffectType;
import com.bravotec.paplib.filter.Bookmarks;
import com.bravotec.paplib.filter.Constant;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.transform.Rotate;
import com.bravotec.paplib.model.Message;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.model.UsageStats;
import com.bravotec.paplib.ui.util.ResolutionHandler;
import com.bravotec.util.Bitmaps;
import com.bravotec.util.Crash;
import com.bravotec.util.Equality;
import com.bravotec.util.Log;
import com.bravotec.util.TypedThunk2;
import java.util.Observable;
import java.util.Observer;

@SuppressLint("NewApi")
public abstract class FragmentMain extends Fragment {

    private final static String TAG = FragmentMain.class.toString();

    public enum DelegationMode {
        None, Interaction, Window, Offset, ScaleAndPan1, ScaleAndPan2, ScaleAndPan3, ScaleAndPanLocus, ScaleAndPanLocus1,
        ScaleAndPanLocus2, ScaleAndPanLocus3, ScaleAndPanLocus4, ScaleAndPanLocus5, ScaleAndPanLocus6, ScaleAndPanShape,
        ScaleAndPanRed, ScaleAndPanGreen, ScaleAndPanBlue, ModelRotation, ColorPick
    }

    public class Toolbar extends com.bravotec.gui.Toolbar {
        public Toolbar(Context context) {
            super(context);
        }

        @Override
        public void onPro() {
            // The Pro button in any of these toolbars opens the purchase screen.
            activity.showPurchase();
        }

    }

    protected PapActivity activity;
    protected ViewGroup rootView;
    public Model model;
    protected ViewManager viewManager;
    protected PixelGridView pixelGridView;
    protected PictureView pictureView;
    protected BitmapSelectionView selectionView;
    protected View background;

    protected ResolutionHandler resolutionHandler;

    protected DelegationMode delegationMode = DelegationMode.None;

    protected EffectType currentEffectType = null;
    protected float currentRotationInDegrees = 0.f;

    protected Observer modelObserver;
    protected Toolbar cropToolbar;

    protected CropView cropView;
    protected PointF fittedResolution = null;
    protected boolean fitResult = true;

    public class RotateAction implements Runnable {

        float angleInDegrees;

        public RotateAction(float angleInDegrees) {
            this.angleInDegrees = angleInDegrees;
        }

        @Override
        public void run() {
            // The total is kept unwrapped, so it returns to zero only when the added angles
            // cancel. For example, two right presses give 180, which is passed to a single Rotate
            // over the source.
            currentRotationInDegrees += angleInDegrees;
            // Near zero, the source is wired straight into preFilter so no identity Rotate stays
            // in the chain. The 1e-3 tolerance absorbs float drift from repeated additions.
            if (Equality.approxEqual(currentRotationInDegrees, 0, 1e-3f))
                getModel().preFilter.setArg("source", getModel().sourceFilter, Filter.PRIORITY_0);
            else {
                // A quarter turn swaps width and height, so the next result must be refit instead
                // of keeping the old pan and zoom.
                fitResult = true;
                // The Rotate always wraps sourceFilter with the running total rather than the
                // previous Rotate, so rotations never stack as nested filters.
                Filter filter = new Rotate();
                filter.setArg("source", getModel().sourceFilter);
                filter.setArg("angle_in_degrees", new Constant(currentRotationInDegrees));
                getModel().preFilter.setArg("source", filter, Filter.PRIORITY_0);
            }
        }
    }

    public class CropAction implements ToggleAction {

        float ratio;

        public CropAction(float ratio) {
            this.ratio = ratio;
        }

        @Override
        public void run(View view, boolean checked) {
            if (checked)
                cropView.setAspectRatio(ratio);
        }
    }

    protected void initViewManager() {
        Log.d(TAG, ")))))))))) FragmentMain instantation (initViewManager start)");
        boolean resyncCache = false;
        // The first call creates the manager and registers the persistent views. Later calls reuse
        // it and only resync its cache against the new rootView.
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
        initManagedViews(resyncCache);
        Log.d(TAG, ")))))))))) FragmentMain instantation (post managed views)");

        /* ACTIONS */
        /* ------- */

        viewManager.addAction("CONFIRM_AOE", new Runnable() {
            @Override
            public void run() {
                // Confirming keeps the new area and drops the saved one, while cancelling restores
                // the saved one. Both return the background and selection display to their
                // defaults.
                model.popSavedAreaOfEffect();
                background.setBackgroundColor(getResources().getColor(R.color.backgroundDefaultColor));
                selectionView.setDisplayMode(BitmapSelectionView.DisplayMode.CONTOUR);
            }
        });

        viewManager.addAction("CANCEL_AOE", new Runnable() {
            @Override
            public void run() {
                model.restoreSavedAreaOfEffect();
                background.setBackgroundColor(getResources().getColor(R.color.backgroundDefaultColor));
                selectionView.setDisplayMode(BitmapSelectionView.DisplayMode.CONTOUR);
            }
        });

        viewManager.addAction("CONFIRM_FILTER", new Runnable() {
            @Override
            public void run() {
                if (model.interaction != null) {
                    // The checkpoint is taken before the interaction is stopped, so its last
                    // progressive state is kept. Clearing the field afterwards makes later result
                    // updates lock on the bitmap instead.
                    model.progressiveFilterInteractionCheckpoint();
                    model.interaction.stop(true);
                    model.interaction = null;
                    pictureView.setDelegateTouchMotion(false);
                }
                if (currentEffectType != null) {
                    Filter finalFilter = currentEffectType.getFinalizedFilter();
                    // The finalized filter is limited to the area of effect before it is baked
                    // into the source.
                    model.filterToSource(model.getFilterWithAreaOfEffect(finalFilter));
                }
                setCurrentEffect(null);
                activity.sendGoogleAnalyticsEvent("Filters", "Make", model.getTopFilterName());

                // The saved area is restored only after the filter is committed, so the commit
                // uses the area in effect while editing.
                model.restoreSavedAreaOfEffect();
                // Touch delegation is reset once the filter is confirmed, as it also is on cancel.
                delegationMode = DelegationMode.None;
            }
        });

        viewManager.addAction("CANCEL_FILTER", new Runnable() {
            @Override
            public void run() {
                setCurrentEffect(null);
                model.restoreSavedAreaOfEffect();
                // A variable source is rebuilt from the result, otherwise the result is reset from
                // the source. Either way, the preview of the cancelled effect is dropped.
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
                setCurrentEffect(null);
                // The rotation total is cleared along with the filters, so the next rotate starts
                // from the unrotated source.
                currentRotationInDegrees = 0;
                activity.setFlickLoadEnabled(true);
                pictureView.setDelegateTouchMotion(false);
                model.resetEffectFilters();

            }
        });

        viewManager.addAction("CONFIRM_CROP", new Runnable() {
            @Override
            public void run() {
                crop();
            }
        });

        viewManager.addAction("CANCEL_CROP", new Runnable() {
            @Override
            public void run() {
            }
        });

        viewManager.addAction("CONFIRM_ERASER", new Runnable() {
            @Override
            public void run() {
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

        // Resync runs after every action is re-registered, so the refreshed views find their
        // actions.
        if (resyncCache) {
            viewManager.resync(rootView);
            Log.d(TAG, ")))))))))) FragmentMain instantation (initViewManager resync)");
        }

        refreshComponentsAfterSettingsChange();
        Log.d(TAG, ")))))))))) FragmentMain instantation (initViewManager apply PRO mode if need be)");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, ")))))))))) FragmentMain instantation (onResume start)");
        // The first result shown after resuming is always refit.
        fitResult = true;
        resolutionHandler.checkForResolutionChange();
        // A new observer is made on each resume. onPause must remove this same instance or updates
        // would reach a paused fragment.
        modelObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (isDetached())
                    return;
                final Message message = (Message) data;
                if (message.type == "SOURCE") {
                    clearCaches("SOURCE");
                    // A new source invalidates the previous fit, so the next result is refit.
                    fittedResolution = null;
                    Log.d(TAG, "*************** SOURCE changed, fitResult=true");
                    fitResult = true;
                    updateVideoUI();
                } else if (message.type == "PARAMETERS") {
                    // args[0] is an Integer and args[1] is rendered by toString().
                    parametersChange(message.args[1].toString(), (Integer) message.args[0]);
                } else if (message.type == "SETTINGS") {
                    refreshComponentsAfterSettingsChange();
                    resolutionHandler.checkForResolutionChange();
                } else if (message.type == "RESULT_INSTANCES") {
                    // nothing to do
                } else if (message.type == "SYNC_SELECTOR_REQUEST")
                    syncSelectors();

                if (message.type == "RESULT" || message.type == "SOURCE") {
                    // display the new result on the UI thread
                    if (pictureView != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // This runs later on the UI thread, so the fragment may have left
                                // its activity since the observer fired.
                                if (isDetached() || !isAdded())
                                    return;
                                float pixelAspectRatio = activity.getApp().getPixelAspectRatio();
                                Bitmap bitmap = activity.getModel().resultBitmap;
                                if (message.type.equals("RESULT") && bitmap != null) {
                                    int maxTextureSize = activity.getModel().settings.maxTextureSize;
                                    try {
                                        // The displayed bitmap is capped at maxTextureSize on both
                                        // axes. The grid and selection bounds use these capped
                                        // dimensions so overlays line up with what is drawn.
                                        Bitmap clipped_resultBitmap = Bitmaps.scaleIfNeeded(bitmap, maxTextureSize, maxTextureSize);
                                        pixelGridView.setBounds(0, 0, clipped_resultBitmap.getWidth(), clipped_resultBitmap.getHeight());
                                        selectionView.setTargetDimensions(clipped_resultBitmap.getWidth(), clipped_resultBitmap.getHeight());

                                        // This locks on the running interaction when there is one,
                                        // so the swap can't interleave with it. Otherwise it locks
                                        // on the new bitmap.
                                        synchronized (model.interaction != null ? model.interaction : clipped_resultBitmap) {
                                            Bitmap oldBitmap = pictureView.getBitmap();
                                            // refit when the aspect ratio changed noticeably
                                            if (oldBitmap != null && Math.abs((float) oldBitmap.getWidth() / oldBitmap.getHeight() - (float) clipped_resultBitmap.getWidth() / clipped_resultBitmap.getHeight()) > 0.02)
                                                fitResult = true;

                                            if (fitResult) {
                                                pictureView.setImageBitmap(clipped_resultBitmap, pixelAspectRatio, getResources());
                                                float toolbarSize = getResources().getDimension(R.dimen.toolbar_size);
                                                // The vertical margins of 1.3 toolbar heights keep
                                                // the fitted image clear of the top and bottom
                                                // toolbars.
                                                pictureView.fitImageToViewBounds(0f, toolbarSize * 1.3f, 0f, toolbarSize * 1.3f);
                                                fittedResolution = new PointF(clipped_resultBitmap.getWidth(), clipped_resultBitmap.getHeight());
                                                fitResult = false;
                                            } else
                                                pictureView.setImageBitmapAndPreserveTransform(clipped_resultBitmap, pixelAspectRatio, getResources());
                                        }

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
                if (message.type == "FILTER_HISTORY")
                    updateUndoRedoButtons();
                else if (message.type == "BOOKMARKS")
                    model.filterBookmarks.saveToSharedPreferences(activity);
                else if (message.type == "BOOKMARK" && message.args.length == 1) {
                    Bookmarks.Bookmark bookmark = (Bookmarks.Bookmark) message.args[0];
                    model.filterBookmarks.saveExtraToSharedPreferences(activity);
                } else if (message.type == "FILTER_CHANGE") {
                } else if (message.type == "AREA_OF_EFFECT") {
                    onAreaOfEffectChanged();
                    // With no area of effect the selection overlay is cleared. Otherwise the area
                    // filter is rendered asynchronously and the mask is set when its bitmap
                    // arrives.
                    Filter finalAreaOfEffect = model.areaOfEffect != null ? model.areaOfEffect.area : null;
                    if (model.areaOfEffect != null)
                        selectionView.setNegative(model.areaOfEffect.negative);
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
        activity.getModel().addObserver(modelObserver);

        // This shows any existing result right away instead of waiting for the next RESULT
        // message. A null reached here is logged rather than thrown.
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
        // The cast assumes the host is a PapActivity. The removed observer is the one added in
        // onResume.
        papActivity.getModel().deleteObserver(modelObserver);
        if (selectionView != null) {
            // The selection animation thread is stopped while paused.
            selectionView.stopAnimationThread();
        }
    }

    protected Model getModel() {
        return activity.getModel();
    }

    protected void onAreaOfEffectChanged() {
        // The active effect is re-applied so its preview follows the new area.
        if (currentEffectType != null)
            currentEffectType.apply(model, 1);
    }

    protected void initCropToolbar() {
        cropToolbar = new Toolbar(activity);
        cropToolbar.setShowScrollHint(model.getSettings().showScrollViewHints);
        cropToolbar.addToBottomOfRelativeLayout((RelativeLayout) rootView, 0);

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

        // The toolbar starts hidden. The view manager shows it by the name registered below.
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
        // Only one crop ratio button can be checked at a time.
        viewManager.addCheckedExclusives("crop buttons", toolbarButtons);

        viewManager.add(cropToolbar, ViewManager.FadeInOut.BOTTOM, "cropToolbar");
    }
}
