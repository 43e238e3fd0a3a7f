/*
 * Abstract base class that each concrete app subclasses to supply its names, storage directories,
 * purchase SKUs and texts, and factories for its model, settings, parameters and engine. It holds
 * the current PapActivity, set through setActivity. The int-resource PurchaseSection constructors,
 * the feature guides, getRequestQueue and onCamera all use that activity, so setActivity must be
 * called before any of them. Most purchase-related hooks default to null or false, and a subclass
 * overrides only the ones it uses.
 */
package com.bravotec.paplib;

import android.content.Intent;

import com.android.volley.RequestQueue;
import com.bravotec.paplib.engine.Engine;
import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.ui.Parameters;
import com.bravotec.paplib.model.Settings;
import com.bravotec.paplib.ui.LivePreviewActivity;
import com.bravotec.paplib.ui.PapActivity;

public abstract class App {

    /**
     * Inner, non-static class, so every instance is tied to an App. The constructors that take int
     * resource IDs resolve text through the outer activity and need setActivity first. The String
     * constructors never touch the activity.
     */
    public class PurchaseSection {

        public String title;
        public String content;
        public int iconId;
        public String maxTag;
        public String proTag;
        public String extraLabel;

        public PurchaseSection(int title, int iconId)
        {
            this.title = activity.getString(title);
            this.iconId = iconId;
        }

        public PurchaseSection(int title, int content, int iconId)
        {
            this.title = activity.getString(title);
            this.content = activity.getString(content);
            this.iconId = iconId;
        }

        public PurchaseSection(String title, int iconId)
        {
            this.title = title;
            this.iconId = iconId;
        }

        public PurchaseSection(String title, String content, int iconId) {
            this.title = title;
            this.content = content;
            this.iconId = iconId;
        }

        /**
         * Returns this, so it can be chained after a constructor, as in new
         * PurchaseSection(...).withTiers(pro, max). The pro label comes first even though the
         * fields are declared max first.
         */
        public PurchaseSection withTiers(String label_pro, String label_max) {
            this.proTag = label_pro;
            this.maxTag = label_max;
            return this;
        }

        public PurchaseSection(int title, int content, String extraLabel, int iconId) {
            this.title = activity.getString(title);
            this.content = activity.getString(content);
            this.extraLabel = extraLabel;
            this.iconId = iconId;
        }

        public PurchaseSection(String title, String content, String extraLabel, int iconId) {
            this.title = title;
            this.content = content;
            this.extraLabel = extraLabel;
            this.iconId = iconId;
        }
    }

    /**
     * Stays null until setActivity runs. Every member below that uses it dereferences it without a
     * check.
     */
    protected PapActivity activity = null;

    public abstract String getAppName();

    public abstract String getApplicationId();

    public void setActivity(PapActivity activity) {
        this.activity = activity;
    }

    public abstract void computeResult(Task task);

    /**
     * Each directory derives from getSaveResultDir, so with the default "lab" they are
     * "lab/wallpaper", "lab/share" and "lab". Overriding that one method moves all of them.
     */
    public String getWallpaperDir() { return getSaveResultDir() + "/wallpaper"; };
    public String getSaveResultDir() { return "lab"; };
    public boolean forceNoAnalytics() { return false; };
    public boolean useFirebaseRatherThanGoogleAnalytics() { return false; };
    public String getShareResultDir() { return getSaveResultDir() + "/share"; };
    public String getSaveVideoDir() { return getSaveResultDir(); };
    public boolean hideIntroLabel() { return true; };

    /**
     * Null by default, which means the app offers no compose purchase intent. Callers must handle
     * null.
     */
    public Intent getComposePurchaseIntent(PapActivity activity) {
        return null;
    }

    public abstract String getRenderingText();

    public abstract String getBackgroundLabelString(String libPath);
    public abstract Model newModel();
    public abstract Settings newSettings(PapActivity activity);
    public abstract Parameters newDefaultParameters();
    public abstract Object getBackgroundMutex();
    public abstract Engine newEngine();

    /**
     * Delegates to the activity's queue, so it needs setActivity first.
     */
    public RequestQueue getRequestQueue() {
        return activity.getRequestQueue();
    }

    public abstract String getBackgroundImageServer();

    public boolean getDefaultUseOpenGL() { return true; }

    public abstract int getXmlAppTracker();

    public String getAppHashTag() { return "#glitchlab"; };

    public abstract String getRateAppTitle();
    public abstract String getRateAppText();

    public abstract void initConstants();
    public abstract String getVersionName();

    /**
     * Null defaults mean no purchase URL or SKU is configured. A subclass that sells tiers
     * overrides these.
     */
    public String getPurchaseProURL() { return null; }
    public String getPurchaseProURLFallback() { return null; }
    public String getPurchaseParagraph1() { return "Better & More fun!"; }

    public String[] getSKUs() { return null; }
    public String getSkuPro() { return null; }
    public String getSkuPro2026() { return null; }
    public String getSkuMax() { return null; }
    public String getSkuProToMax() { return null; }
    public boolean isIntroBackgroundAnimated() { return false; };

    public String getPlusOneUrl() { return null; }

    public abstract String getRecentPicturePath();

    public abstract void onRecentPicture();

    public abstract void onGallery();

    /**
     * Picks the capture path from the model's settings. EFFECT_CAMERA opens the internal live
     * preview; any other mode takes a picture through the activity after its permission check.
     */
    public void onCamera() {
        if(this.activity.getModel().settings.cameraMode == Settings.CameraMode.EFFECT_CAMERA) {   // use internal camera
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The model and activity are handed over through static setters before the
                    // intent starts, so the preview can reach them when it is created. Calling
                    // them after startActivityForResult could leave them unset.
                    LivePreviewActivity.setPendingModel(activity.getModel());
                    LivePreviewActivity.setPendingActivity(activity);
                    Intent intent = new Intent(activity, LivePreviewActivity.class);
                    // Started for a result with LivePreviewActivity.REQUEST_CODE, so the calling
                    // activity can match the result to this request.
                    activity.startActivityForResult(intent, LivePreviewActivity.REQUEST_CODE);
                }
            });
        } else activity.handleUserRequest(() -> activity.checkPermissionsAndTakePicture());
    }

    public int getIntroTitleResId() { return 0; }

    public String getIAPPublicKey() { return null; }

    /**
     * 1.0 means square pixels. A subclass returns another ratio for non-square output.
     */
    public float getPixelAspectRatio() {
        return 1.0f;
    }

    public PurchaseSection[] getPurchaseSections() {
        return null;
    };

    public String getPurchaseTitle() { return "Purchase"; };

    /**
     * Builds a new array on every call, with icon 0 for each entry. The int constructors need
     * setActivity to have run.
     */
    public PurchaseSection[] getMaxFeatureGuide(){

        return new PurchaseSection[] {
                new PurchaseSection(R.string.guide_max_resolution_title, R.string.guide_max_resolution_text, 0),
                new PurchaseSection(R.string.guide_max_precise_title, R.string.guide_max_precise_text, 0),
                new PurchaseSection(R.string.guide_max_batch_title, R.string.guide_max_batch_text, 0),
                new PurchaseSection(R.string.guide_max_webp_title, R.string.guide_max_webp_text, 0),
                new PurchaseSection(R.string.guide_max_aspect_title, R.string.guide_max_aspect_text, 0)
        };
    };
    public PurchaseSection[] getProFeatureGuide(){

        return new PurchaseSection[] {
                new PurchaseSection(R.string.guide_pro_resolution_title, R.string.guide_pro_resolution_text, 0),
                new PurchaseSection(R.string.guide_pro_save_dialog_title, R.string.guide_pro_save_dialog_text, 0),
                new PurchaseSection(R.string.guide_pro_png_title, R.string.guide_pro_png_text, 0),
                new PurchaseSection(R.string.guide_pro_eraser_title, R.string.guide_pro_eraser_text, 0)
        };
    };

    public PurchaseSection[] getMaxPurchaseSections(){
        return null;
    }

    /**
     * Defaults to the same sections as the Max purchase, which are null unless overridden.
     */
    public PurchaseSection[] getProToMaxUpgradeSections() {
        return getMaxPurchaseSections();
    }

    public void onPurchaseCompleted(String sku) {}

    public abstract int getPreferencesXMLId();

    /**
     * A relative directory name, resolved by whatever code uses it.
     */
    public String getCachedFilesDir() {
        return "cache";
    }
}
