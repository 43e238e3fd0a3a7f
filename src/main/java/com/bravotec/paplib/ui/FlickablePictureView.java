/*
 * Fits pictures inside the view with a border, and through LoadImage finds, decodes and installs
 * the camera image before or after the current source. LoadImage's constructor turns the source
 * URI into a file path, finds it in the camera image list and steps by deltaIndex past saved
 * results to pick nextUri. preloadBitmap decodes nextUri on a worker thread, and showBitmap either
 * applies the result, defers until decoding ends, or forwards to a delegate that stepped past an
 * undecodable file. Horizontal flicks only log their speed, and hasReadPermission checks and
 * requests storage and camera permissions.
 */
package com.bravotec.paplib.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bravotec.gui.AndroidUtils;
import com.bravotec.gui.PictureView;
import com.bravotec.paplib.Constants;
import com.bravotec.paplib.R;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.model.Settings;
import com.bravotec.util.Bitmaps;
import com.bravotec.util.Log;

import java.io.File;
import java.util.List;

public class FlickablePictureView extends PictureView {
    private final static String TAG = FlickablePictureView.class.toString();

    public FlickablePictureView(Context context) {
        super(context);
    }

    public FlickablePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlickablePictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Compute the scaling that will fit image inside the view
     */
    @Override
    public void computeMinMaxScaling() {
        int w = getWidth();
        int h = getHeight();
        // Leaves the scaling untouched while the view or image has no size yet, which also keeps
        // the divisions below from dividing by zero.
        if (w == 0 || h == 0 || imageWidth == 0 || imageHeight == 0)
            return;

        // The width scale divides by the image width stretched by pixelAspectRatio, so non-square
        // pixels fit by their displayed width; a 1000x800 view and a 500x400 image with ratio 1
        // give 2.0 both ways.
        float scaleX = w / (imageWidth * pixelAspectRatio);
        float scaleY = h / (float) imageHeight;
        float best = Math.min(scaleX, scaleY);

        // Repeats the fit with dezoomedBorder taken off each dimension so a margin stays around
        // the picture; with a border of 100 the example gives min(900/500, 700/400) = 1.75.
        float propWidth = w - dezoomedBorder;
        float propHeight = h - dezoomedBorder;
        scaleX = propWidth / (imageWidth * pixelAspectRatio);
        scaleY = propHeight / (float) imageHeight;
        float required = Math.min(scaleX, scaleY);

        // Cleared and refilled under the view's monitor, so code that locks the view sees exactly
        // one step, the bordered fit.
        synchronized (this) {
            scaleSteps.clear();
            scaleSteps.add(required);
        }

        // Zooming out reaches a quarter of the fitted scale, and maxScale is 100 unless minScale
        // is larger.
        minScale = required / 4;
        maxScale = Math.max(minScale, 100);
    }

    @Override
    protected void flickRight() {
        // Horizontal flicks only log the current horizontal speed, and the vertical handlers below
        // do nothing.
        Log.d(TAG, "flick right " + currentSpeedX);
    }

    @Override
    protected void flickLeft() {
        Log.d(TAG, "flick left " + currentSpeedX);
    }

    @Override
    protected void flickTop() {

    }

    @Override
    protected void flickBottom() {

    }

    /**
     * Its own monitor orders the loader thread's result handling against run and showBitmap, so a
     * show request is neither lost nor applied twice.
     */
    protected class LoadImage implements Runnable {
        /**
         * Starting URI of the step; a delegate inherits it so the final fallback reloads the image
         * the user began from.
         */
        public Uri initialSelectedPath = null;
        /**
         * Replacement loader created when this one's file failed to decode; showBitmap forwards to
         * it.
         */
        public LoadImage delegate = null;
        public int deltaIndex;
        public Uri nextUri = null;
        public Bitmap bitmap = null;
        /**
         * Set when a show was requested before the bitmap arrived, so the loader thread shows it
         * as soon as decoding succeeds.
         */
        public boolean displayable = false;

        public LoadImage(int deltaIndex) {
            // Steps from the model's current source.
            this(deltaIndex, ((PapActivity) getContext()).getModel().getSourcePath());
        }

        public LoadImage(int deltaIndex, Uri sourcePath) {
            this.deltaIndex = deltaIndex;
            final PapActivity activity = (PapActivity) getContext();
            // Returning early leaves nextUri null, which is how callers learn that no neighbor
            // exists.
            if (activity.flickLoadDisabled()) return;
            if ((initialSelectedPath = sourcePath) == null) return;

            Log.d(TAG, "SOURCEPATH: " + initialSelectedPath);
            String sourcePathString = initialSelectedPath.toString();
            // content URIs are resolved to a filesystem path so they can be compared with the
            // camera image paths; other URIs use their path part.
            if (sourcePathString.startsWith("content")) {
                sourcePathString = AndroidUtils.getRealPathFromUri(activity, initialSelectedPath);
            } else {
                sourcePathString = initialSelectedPath.getPath();
            }
            Log.d(TAG, "URI: " + sourcePathString);
            int currentIndex = -1;
            List<String> images = AndroidUtils.getCameraImages(activity);
            // Exact string match; the first equal entry wins.
            for (int i = 0; i < images.size(); i++) {
                String uri = images.get(i);
                if (uri.equals(sourcePathString)) {
                    currentIndex = i;
                    Log.d(TAG, "======================== SELECTED INDEX: " + currentIndex);
                    break;
                }
            }
            // A source that is not among the camera images leaves nextUri null.
            if (currentIndex < 0 || currentIndex >= images.size()) {
                return;
            }
            // skip saved results when stepping through the camera images
            int nextIndex = currentIndex;
            // Always moves at least once; from index 3 with delta 1, if entry 4 contains
            // SAVE_RESULT_EXTENSION and 5 does not, 5 is chosen.
            do {
                nextIndex += deltaIndex;
            } while (nextIndex >= 0 && nextIndex < images.size() && images.get(nextIndex).contains(Constants.SAVE_RESULT_EXTENSION));
            // Running off either end leaves nextUri null; the list does not wrap around.
            if (nextIndex < 0 || nextIndex >= images.size()) {
                return;
            }
            Log.d(TAG, "LOADING " + nextIndex + ": " + Uri.parse(images.get(nextIndex)));
            nextUri = Uri.fromFile(new File(images.get(nextIndex)));
        }

        /**
         * Returns at once; decoding runs on a new thread, bounded by sourceViewResolution in both
         * width and height.
         */
        public void preloadBitmap() {
            final PapActivity activity = (PapActivity) getContext();
            final Settings settings = activity.getModel().getSettings();
            new Thread() {
                @Override
                public void run() {
                    try {
                        bitmap = Bitmaps.loadBitmap(activity, nextUri, settings.sourceViewResolution, settings.sourceViewResolution, null);
                        // Holding this loader's lock while deciding keeps a concurrent showBitmap
                        // from missing the result or the displayable flag.
                        synchronized (LoadImage.this) {
                            if (bitmap == null) {
                                Log.d(TAG, "######### BITMAP PROBLEM");
                                // An undecodable file: a new loader steps on from it in the same
                                // direction and becomes the delegate, so a run of bad files is
                                // skipped one by one.
                                LoadImage newLoadImage = new LoadImage(deltaIndex, nextUri);
                                if (newLoadImage.nextUri != null) {
                                    delegate = newLoadImage;
                                    delegate.initialSelectedPath = initialSelectedPath;
                                    newLoadImage.preloadBitmap();
                                } else {
                                    Log.d(TAG, "######### NO OTHER BiTMAP");
                                    // No neighbor left past the bad file, so the starting image is
                                    // reloaded in Replace mode.
                                    activity.loadImageFromURI(initialSelectedPath, Model.LoadMode.Replace);
                                }
                            } else {
                                Log.d(TAG, "######### BITMAP LOADED displayable = " + displayable);
                                // Shows now only if a show request already came in while decoding.
                                if (displayable) {
                                    Log.d(TAG, "######### SHOW BITMAP FROM LOAD BITMAP");
                                    showBitmap();
                                }
                            }
                        }
                    } catch (OutOfMemoryError oom) {
                        // Out-of-memory during decoding only raises a toast; the bitmap stays null
                        // and nothing is shown.
                        activity.toast(activity.getString(R.string.load_out_of_memory_error));
                    }
                }
            }.start();
        }

        @Override
        public void run() {
            // Taken under the same lock as the loader thread's result handling.
            synchronized (LoadImage.this) {
                Log.d(TAG, "######### SHOW BITMAP FROM RUN");
                showBitmap();
            }
        }

        /**
         * With a delegate the call is forwarded, with a bitmap the model source is replaced by
         * nextUri, and otherwise the request is remembered in displayable.
         */
        public void showBitmap() {
            if (delegate != null) {
                Log.d(TAG, "######### delegate showBitmap");
                delegate.showBitmap();
            } else if (bitmap != null) {
                Log.d(TAG, "######### showBitmap : " + nextUri);
                PapActivity activity = (PapActivity) getContext();
                Model model = activity.getModel();
                model.setSource(getContext(), Model.LoadMode.Replace, nextUri);
                // A newly flicked source starts uncropped, and the load is counted in usage stats
                // and analytics.
                model.cropped = false;
                model.usageStats.imageLoad(activity);
                activity.sendGoogleAnalyticsEvent("Source", "Load", "flick");
            } else {
                displayable = true;
            }
        }
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE and CAMERA. If either is missing it requests both with request
     * code FLICK_LOAD_PERMISSIONS and returns false, while the answer comes through the activity's
     * permission callback.
     */
    protected boolean hasReadPermission() {
        int permissionWrite = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int permissionCamera = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA);

        if (permissionWrite != PackageManager.PERMISSION_GRANTED
                || permissionCamera != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((PapActivity)getContext(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA},
                    PapActivity.FLICK_LOAD_PERMISSIONS);
            return false;
        }
        return true;
    }
}
