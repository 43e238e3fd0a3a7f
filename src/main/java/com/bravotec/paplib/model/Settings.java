package com.bravotec.paplib.model;

import android.content.Context;
import android.os.Build;

/**
 * The program's settings. Most fields mirror a preference and are filled by Model.loadSettings
 * (the defaults here are the same as the ones it uses); the others are fixed by the app.
 *
 * appMode is "FREE", "PRO", "MAX" or "DEV" and always holds one of these literals, since callers
 * compare it with ==. It starts as "FREE": only the licence checks (PapActivity.handleAppFlags,
 * Model.enableProAppMode) raise it. PRO and above have the full version, MAX and DEV have the MAX
 * features, and DEV has the developer features.
 */
public class Settings {
    public enum SaveFormat {JPEG, PNG}

    /**
     * Where the area of effect button goes. DEFAULT is the stored value before the user picks one.
     */
    public enum AoeInFiltterButtonLocation {DEFAULT, WITH_CANCEL_CONFIRM, WITH_FILTER_PARAMETERS}

    /**
     * EFFECT_CAMERA opens the in-app live preview, SYSTEM_CAMERA asks another app for a picture.
     */
    public enum CameraMode {SYSTEM_CAMERA, EFFECT_CAMERA}

    public String appMode = "FREE";
    /**
     * "NONE" unless a build forces a mode. A DEV build forced to "FREE" keeps its mode on purchase
     * (Model.enableProAppMode).
     */
    public String forcedAppMode = "NONE";

    public CameraMode cameraMode = CameraMode.EFFECT_CAMERA;

    public boolean useNewBilling = true;
    public boolean useWebviewPurchase = false;
    public boolean reportIAPSetupProblems = false;

    public boolean collectData = false;
    public boolean allowGoogleAnalytics = true;
    public boolean hidePlusOneButton = false;

    public boolean saveWithGrid = false;
    public boolean showGrid = false;
    public boolean showGridButton = true;
    public int sourceViewResolution = 1600;
    public int maxOutputPixelCount = 3000000;
    /**
     * 1 saves at the picture's own pixel size; 0 scales to destinationSaveResolution.
     */
    public int destinationSaveOutputPixelSize = 0;
    public int destinationSaveResolution = 2048;
    public SaveFormat saveFormat = SaveFormat.JPEG;
    public int jpegSaveQuality = 95;
    public int jpegShareQuality = 90;
    public int pngSaveQuality = 100;
    /**
     * The pixel count last chosen in the save dialog, for this session; null until then.
     */
    public Integer preferredSaveResolution = null;

    public AoeInFiltterButtonLocation aoeInFiltterButtonLocation = AoeInFiltterButtonLocation.DEFAULT;
    public boolean showAOEui = false;
    public boolean showBookmarkUi = false;
    public boolean preventFlicker = false;
    public boolean showScrollViewHints = true;
    public boolean singleEvalQueue = false;
    public boolean useBetaFilters = false;
    public boolean useAntialiasing = false;
    public boolean useRenderscript = false;
    public boolean useGLFilters = true;

    public int maxBookmarkCount = 20;
    public boolean requireConfirmationToDeleteBookmarks = true;

    /**
     * Largest side of the displayed result, in pixels.
     */
    public int maxTextureSize = 4096;

    private int videoMaxDurationInS = 15;

    public boolean hasFull() {
        return !"FREE".equals(appMode);
    }

    public boolean hasMax() {
        return "MAX".equals(appMode) || "DEV".equals(appMode);
    }

    public boolean hasDev() {
        return "DEV".equals(appMode);
    }

    public boolean noRenderscript() {
        return !useRenderscript;
    }

    /**
     * Video frames are read by index (MediaMetadataRetriever.getFrameAtIndex), which needs
     * Android 9.
     */
    public boolean canHandleVideoImport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Pixel counts offered for export, smallest first: the usual steps below
     * maxOutputPixelCount, then maxOutputPixelCount itself.
     */
    public int[] getAvailableOutputResolutions(Context context) {
        int[] steps = {250000, 500000, 1000000, 2000000, 3000000, 5000000, 8000000, 12000000, 16000000};
        int count = 0;
        while (count < steps.length && steps[count] < maxOutputPixelCount) ++count;
        int[] resolutions = new int[count + 1];
        System.arraycopy(steps, 0, resolutions, 0, count);
        resolutions[count] = maxOutputPixelCount;
        return resolutions;
    }

    /**
     * Without the selection tools (showAOEui) the button goes nowhere, which is told by DEFAULT.
     * Otherwise DEFAULT means with the filter parameters.
     */
    public AoeInFiltterButtonLocation getAoeInFiltterButtonLocation(Context context) {
        if (!showAOEui) return AoeInFiltterButtonLocation.DEFAULT;
        if (aoeInFiltterButtonLocation == AoeInFiltterButtonLocation.DEFAULT)
            return AoeInFiltterButtonLocation.WITH_FILTER_PARAMETERS;
        return aoeInFiltterButtonLocation;
    }

    /**
     * The movie button of the cancel/confirm toolbar makes a video from bookmarks, so it comes
     * with the bookmark tools.
     */
    public boolean getShowBookmarkButtonInCancelConfirm() {
        return showBookmarkUi;
    }

    /**
     * In ms.
     */
    public long getHandIconDuration(Context context) {
        return 2000;
    }

    public int getMaximumKeyFrameCount() {
        return 10;
    }

    /**
     * Sizes offered for the largest side of a video, smallest first.
     */
    public int[] getVideoSupportedLargestDims() {
        return new int[]{128, 256, 320, 426, 480, 512, 640, 720, 854, 1024, 1280, 1920};
    }

    public int getVideoMaxDurationInS() {
        return videoMaxDurationInS;
    }
}
