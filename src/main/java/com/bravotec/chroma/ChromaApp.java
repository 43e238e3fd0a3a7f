/*
 * Supplies the effects library with this app's pieces: a ChromaModel, ChromaSettings, "default"
 * parameters, a plain Engine, one lock object, the preferences XML and a single "pro" purchase.
 * Most answers are resource strings or package data read through the inherited activity, so they
 * need App.setActivity to have been called first; ChromaActivity does that in onCreate. The
 * intro's recent-picture and gallery buttons go straight back to the activity, and
 * getRecentPicturePath finds the newest gallery image through MediaStore.
 */
package com.bravotec.chroma;

import android.database.Cursor;
import android.provider.MediaStore;

import com.bravotec.chroma.model.ChromaModel;
import com.bravotec.chroma.model.ChromaSettings;
import com.bravotec.paplib.App;
import com.bravotec.paplib.engine.Engine;
import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.ui.Parameters;
import com.bravotec.paplib.model.Settings;
import com.bravotec.paplib.ui.PapActivity;

/**
 * This app's hooks into the effects library: its model and settings, its identity, where the
 * intro's buttons lead.
 */
public class ChromaApp extends App {

    /**
     * One lock object per App instance. getBackgroundMutex hands out this same object, so every
     * caller synchronizes on it.
     */
    protected final Object backgroundMutex = new Object();

    @Override
    public String getAppName() { return activity.getString(R.string.app_name); }

    @Override
    public String getApplicationId() { return activity.getPackageName(); }

    @Override
    public void computeResult(Task task) {
        // The task runs synchronously on the calling thread, with no extra scheduling.
        task.run();
    }

    @Override
    public String getRenderingText() { return activity.getString(R.string.progress_rendering); }

    /**
     * The label is the library path itself, unchanged.
     */
    @Override
    public String getBackgroundLabelString(String libPath) { return libPath; }

    @Override
    public Model newModel() { return new ChromaModel(); }

    @Override
    public Settings newSettings(PapActivity activity) { return new ChromaSettings(); }

    @Override
    public Parameters newDefaultParameters() { return new Parameters("default"); }

    @Override
    public Object getBackgroundMutex() { return backgroundMutex; }

    @Override
    public Engine newEngine() { return new Engine(); }

    @Override
    public String getBackgroundImageServer() { return null; }

    @Override
    public int getXmlAppTracker() { return 0; }

    /** No Google Analytics tracker is configured (getXmlAppTracker is 0): events go to Firebase. */
    @Override
    public boolean useFirebaseRatherThanGoogleAnalytics() { return true; }

    @Override
    public String getRateAppTitle() { return activity.getString(R.string.rate_app_title); }

    @Override
    public String getRateAppText() { return activity.getString(R.string.rate_app_text); }

    @Override
    public void initConstants() {
    }

    @Override
    public String getVersionName() {
        try {
            // This returns the versionName of this app's own package. Any failure gives an empty
            // string instead of an exception, so the change log title still builds.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String[] getSKUs() { return new String[] { "pro" }; }

    @Override
    public String getSkuPro() { return "pro"; }

    /** The purchase screen lists what PRO unlocks. */
    @Override
    public PurchaseSection[] getPurchaseSections() { return getProFeatureGuide(); }

    /** The newest picture of the device's gallery, or null when there is none. */
    @Override
    public String getRecentPicturePath() {
        // Only the DATA column, the file path, is requested. Sorting by DATE_ADDED descending
        // makes the first row the newest picture.
        String[] projection = { MediaStore.Images.Media.DATA };
        // try-with-resources closes the cursor on every path. A null cursor or an empty result
        // falls through to null, and so does any exception from the query, such as a refused
        // storage permission.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception e) {
            // no gallery to read
        }
        return null;
    }

    @Override
    public void onRecentPicture() { activity.pickRecentPicture(); }

    @Override
    public void onGallery() { activity.chooseImage(); }

    @Override
    public int getPreferencesXMLId() { return R.xml.preferences; }
}
