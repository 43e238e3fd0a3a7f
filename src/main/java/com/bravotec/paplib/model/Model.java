/*
 * Central editing state for a filter-based image editor. It owns a chain of three Identity filters
 * (source feeding pre feeding result), the result bitmaps and paths, the undo history, bookmarks,
 * the area-of-effect mask and a set of named filter refs. Each change goes to java.util.Observable
 * observers as a Message with a string key. Loading a URI registers it with the data provider and
 * wraps its key in a LoadImage marked with MAIN_SOURCE_PRIORITY, so the main source can later be
 * found again or swapped for a Variable. Export planning pre-evaluates the result graph through
 * mEvaluator at several pixel counts and weighs that against the cached result bitmap. settings,
 * dataProvider and mEvaluator are not created here and must be assigned before any method that
 * uses them runs.
 */
package com.bravotec.paplib.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bravotec.paplib.Constants;
import com.bravotec.paplib.R;
import com.bravotec.paplib.engine.DataProvider;
import com.bravotec.paplib.filter.Bookmarks;
import com.bravotec.paplib.filter.Cache;
import com.bravotec.paplib.filter.ColorizedImage;
import com.bravotec.paplib.filter.Constant;
import com.bravotec.paplib.filter.CroppedImage;
import com.bravotec.paplib.filter.EmptyCache;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.FilterRef;
import com.bravotec.paplib.filter.FilterState;
import com.bravotec.paplib.filter.Filters;
import com.bravotec.paplib.filter.History;
import com.bravotec.paplib.filter.Identity;
import com.bravotec.paplib.filter.LoadImage;
import com.bravotec.paplib.filter.MaskBlend;
import com.bravotec.paplib.filter.MultithreadedEvaluator;
import com.bravotec.paplib.filter.PreValue;
import com.bravotec.paplib.filter.ScaledBitmap;
import com.bravotec.paplib.filter.UsageCache;
import com.bravotec.paplib.filter.Value;
import com.bravotec.paplib.filter.Variable;
import com.bravotec.paplib.filter.generator.NoiseImage;
import com.bravotec.paplib.filter.progressive.ProgressiveState;
import com.bravotec.paplib.filter.type.Type;
import com.bravotec.paplib.ui.PapActivity;
import com.bravotec.paplib.ui.util.FilterBasedProgressiveInteraction;
import com.bravotec.paplib.ui.util.ProgressiveInteraction;
import com.bravotec.gui.AndroidUtils;
import com.bravotec.util.Bitmaps;
import com.bravotec.util.Dimensions;
import com.bravotec.util.Equality;
import com.bravotec.util.Function1;
import com.bravotec.util.Log;
import com.bravotec.util.Pair;
import com.bravotec.util.Storage;
import com.bravotec.util.TypedPredicate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Observable;

/**
 * Observers receive a Message for every state change. Because the model is registered as a
 * History.Listener, history edits come back through historyChanged and are relayed as
 * FILTER_HISTORY.
 */
public class Model extends Observable implements History.Listener {
    public static final String TAG = Model.class.toString();

    /**
     * Stored in a LoadImage's meta_source_priority to mark the main source. getMainUri keeps the
     * highest priority and treats a missing priority as 0, so this value outranks any unmarked
     * loader. getVariableResultFilter looks for exactly this Integer.
     */
    public static final int MAIN_SOURCE_PRIORITY = 1000000;

    /**
     * Replace reuses the current loadFilter when sourceFilter.find still returns it, and records
     * no history. Any other mode, including Reset and null, builds a new LoadImage and adds a
     * history point.
     */
    public enum LoadMode {
        Reset, Replace
    }

    /**
     * One ExportConfiguration per requested output pixel count, kept in the caller's order. An
     * extra entry for the current bitmap may be inserted, and the index of the entry that needs no
     * new compute is recorded.
     */
    public static class ExportConfigurations {
        public ExportConfiguration[] exportConfigurations;

        /**
         * A value of -1 means no entry reuses the current bitmap unchanged.
         * getExportConfigurations sets it either to the last entry that matched the current bitmap
         * or to the slot where that bitmap was inserted.
         */
        public int bestResultForLeastComputeIndex = -1;
        /**
         * Relative band for withinTolerance: 0.05 accepts counts strictly between 95% and 105% of
         * the expected count.
         */
        protected float tolerance = 0.05f;

        /**
         * Returns false as soon as any entry from firstIndex on already holds a bitmap. It returns
         * true otherwise, including when firstIndex is at or past the end of the array.
         */
        public boolean requiresRecompute(int firstIndex) {
            for (int i = firstIndex, sz = exportConfigurations.length; i < sz; ++i) {
                if (exportConfigurations[i].bitmap != null)
                    return false;
            }
            return true;
        }

        /**
         * Both bounds are strict. With expected 1,000,000 it accepts 950,001 through 1,049,999,
         * and with expected 0 it accepts nothing.
         */
        public boolean withinTolerance(int expected, int actual) {
            return actual > (1.0f - tolerance) * expected && actual < (1.0f + tolerance) * expected;
        }

        @Override
        public String toString() {
            String str = "";

            for (int i = 0; i < exportConfigurations.length; ++i) {
                // Downscaling is checked first, so an entry never gets both labels.
                String attr = exportConfigurations[i].requiresDownscaling() ? " downscaled" : exportConfigurations[i].requiresUpscaling() ? " upscaled" : "";
                str += exportConfigurations[i].toString() + attr + "\n";
            }

            return str;
        }

        // get the index in the exportConfigurations that is closest to pixelCount in log space (i.e. absolute ratio)
        public int getConfigurationIndexClosestToPixelCount(int pixelCount) {

            // The distance is |ln(actual/pixelCount)|, so doubling and halving are equally far.
            // For entries 1M and 4M and pixelCount 2M both score 0.693, and the strict < keeps the
            // first (index 0). An empty array returns -1, and so does pixelCount 0, because the
            // ratio becomes infinite or NaN and never passes the test.
            int configIndex = -1;
            float minDist = Float.MAX_VALUE;

            for (int i = 0; i < exportConfigurations.length; ++i) {
                float ratio = (float) exportConfigurations[i].actualPixelCount / (float) pixelCount;
                float dist = (float) Math.abs(Math.log(ratio));
                if (dist < minDist) {
                    minDist = dist;
                    configIndex = i;
                }
            }

            return configIndex;
        }
    }

    /**
     * One export option: the requested pixel count, the size pre-evaluation predicts, the final
     * saved size, and whether the current bitmap is reused as is, rescaled, or replaced by a fresh
     * compute.
     */
    public static class ExportConfiguration {
        public int expectedPixelCount;
        /**
         * Pixel count of exportDimensions. It is filled in last for each entry in
         * getExportConfigurations.
         */
        public int actualPixelCount;
        /**
         * Size pre-evaluation reports at expectedPixelCount. It can differ from the request when
         * the filter fixes its own size.
         */
        public Dimensions computedDimensions;
        /**
         * Size of the saved image after any rescaling.
         */
        public Dimensions exportDimensions;
        /**
         * Pre-evaluated compute time. It is 0 when the times could not be pre-evaluated.
         */
        public double computeTime;
        public double saveToDiscTime;

        public boolean recompute = false;

        public boolean scale = false;
        public Bitmap bitmap; // if != null, the bitmap is already computed. Otherwise, recompute is true.


        /**
         * With recompute set, the planned actualPixelCount is compared; otherwise the held
         * bitmap's own size is used. An entry with neither reports false. Example: expected
         * 1,000,000 and a 1200x1000 bitmap (1,200,000 pixels) means downscaling.
         */
        public boolean requiresDownscaling() {
            if (recompute) {
                return actualPixelCount > expectedPixelCount;
            } else if (bitmap != null) {
                return (bitmap.getWidth() * bitmap.getHeight() > expectedPixelCount);
            }
            return false;
        }

        /**
         * Mirror of requiresDownscaling with the comparison reversed. Equal counts report neither.
         */
        public boolean requiresUpscaling() {
            if (recompute) {
                return actualPixelCount < expectedPixelCount;
            } else if (bitmap != null) {
                return (bitmap.getWidth() * bitmap.getHeight() < expectedPixelCount);
            }
            return false;
        }

        @Override
        public String toString() {
            return "Expected: " + expectedPixelCount + " actual: " + actualPixelCount + " dim: " + computedDimensions + " exported at: " + exportDimensions + " time:" + computeTime + " pic: " + bitmap + " scale:" + scale + " recompute:" + recompute;
        }

    }

    /**
     * Read by the save, export and evaluation paths. loadSettings fills its fields but never
     * creates it, so it must be assigned first.
     */
    public Settings settings;
    public UsageStats usageStats;

    /**
     * sourceToResult links these wrappers into one chain: sourceFilter is the "source" of
     * preFilter, and preFilter is the "source" of resultFilter. The wrapper objects stay the same;
     * only their "source" arguments are swapped.
     */
    public Filter resultFilter = new Identity();
    public Filter preFilter = new Identity();
    public Filter sourceFilter = new Identity();

    /**
     * Last bitmap given to setResult. saveResult and shareResult do nothing while it is null, and
     * getBitmapForExport scales from it.
     */
    public Bitmap resultBitmap = null;
    public Bitmap savedResultBitmap = null;
    public Bitmap resultForSaveBitmap = null;
    /**
     * Absolute path of the file most recently targeted by a save. It is set before the write, so
     * it changes even when the write then fails.
     */
    public String resultPath = null;

    public Settings getSettings() {
        return settings;
    }

    public void loadImage(Context context, Uri uri, LoadMode mode) {
        loadImage(context, uri, mode, null);
    }

    /**
     * The first call resets the source to a Variable through the non-silent path, so observers are
     * notified before the URI is loaded. cropped is cleared afterwards because the newly loaded
     * image is uncropped.
     */
    public void loadImage(Context context, Uri uri, LoadMode mode, Integer priority) {
        setSource(context, null); // reset source to variable
        setSource(context, mode, uri);
        cropped = false;
    }

    /**
     * The load itself notifies no one, but the reset call before it still takes the non-silent
     * path.
     */
    public void loadImageSilent(Context context, Uri uri, LoadMode mode, Integer priority) {
        setSource(context, null); // reset source to variable
        setSource(context, mode, uri, true);
        cropped = false;
    }

    public void setSource(Context context, LoadMode mode) {
        setSource(context, mode, null);
    }

    public void setSourceSilent(Context context, LoadMode mode, Uri uri) {
        setSource(context, mode, uri, true);
    }

    public boolean sourceIsVideo = false;

    public void setSource(Context context, LoadMode mode, Uri uri) {
        setSource(context, mode, uri, false);
    }

    /**
     * Maps a URI into the filter graph. The data provider stores the URI under a key, the key is
     * wrapped in a Constant and set as "uri" of a LoadImage, and that LoadImage becomes the
     * source. A null URI installs a Variable source instead. Unless silent is set, SOURCE and then
     * RESULT go out, and SOURCE also restarts the source property computation.
     */
    public void setSource(Context context, LoadMode mode, Uri uri, boolean silent) {
        if (uri != null) {
            // The MIME type decides the video handling, and a null type counts as not video. The
            // flag is updated even when the data provider then rejects the URI.
            String mimeType = AndroidUtils.getMimeType(context, uri);
            sourceIsVideo = (mimeType != null && mimeType.startsWith("video"));

            String key = dataProvider.putData(uri);
            // A null key returns before any filter or observer is touched.
            if (key == null) return;

            Filter source = new Constant(new Value(key));
            Filter newFilter;
            if (mode == LoadMode.Replace && loadFilter != null) {
                // Only a loadFilter still reachable from sourceFilter is reused in place. Just its
                // "uri" (and for video its "frame") argument changes.
                Filter oldFilter = sourceFilter.find(loadFilter);
                if (oldFilter != null) {
                    newFilter = oldFilter;
                    loadFilter = newFilter;
                    loadFilter.setArg("uri", source);
                    // For video, frame starts at 0.0 and videoFrameRef is pointed at this loader.
                    if (sourceIsVideo) {
                        loadFilter.setArg("frame", 0.0f);
                        videoFrameRef.setRef(loadFilter);
                    }
                    // if mode==Replace, history is not updated
                } else {
                    // The remembered loader is no longer in the graph, so this falls back to a
                    // fresh load with a history point.
                    newFilter = new LoadImage();
                    // The main-source marker that getMainUri and getVariableResultFilter look for.
                    newFilter.setArg("meta_source_priority", new Constant(MAIN_SOURCE_PRIORITY));
                    newFilter.setArg("uri", source);
                    if (sourceIsVideo) {
                        newFilter.setArg("frame", 0.0f);
                        videoFrameRef.setRef(newFilter);
                    }
                    loadFilter = newFilter;
                    setSourceFilter(newFilter);

                    // add to history
                    historyPoint();
                }
            } else {
                // Reached by Reset, by a null mode, and by Replace when no loadFilter has been
                // remembered yet.
                newFilter = new LoadImage();
                newFilter.setArg("meta_source_priority", new Constant(MAIN_SOURCE_PRIORITY));
                newFilter.setArg("uri", source);
                if (sourceIsVideo) {
                    newFilter.setArg("frame", 0.0f);
                    videoFrameRef.setRef(newFilter);
                }
                loadFilter = newFilter;
                setSourceFilter(newFilter);

                // add to history
                historyPoint();
            }
        } else {
            // set variable
            setSourceFilter(new Variable());
        }

        if (!silent) {
            Log.d(TAG, "**** fireSource & Result bitmaps changed");
            fireSourceBitmapChanged();
            fireResultBitmapChanged();
        }
    }

    public void setSourceFilter(Filter filter) {
        setSourceFilter(filter, null);
    }

    public void setSourceFilterSilent(Filter filter) {
        setSourceFilter(filter, "SILENT");
    }

    /**
     * Swaps the "source" argument of the sourceFilter wrapper and passes option on to setArg;
     * setSourceFilterSilent passes "SILENT". With a UsageCache, the special priority of 1000.0
     * moves from the old source's SHA1 to the new one, so the current source is favored. In the
     * constructor mEvaluator is still null, so getCache() returns null and this block is skipped.
     */
    public void setSourceFilter(Filter filter, Object option) {
        Filter oldSource = sourceFilter.getArg("source");
        sourceFilter.setArg("source", filter, option);
        Cache cache = getCache();
        if (cache != null && cache instanceof UsageCache) {
            UsageCache usageCache = (UsageCache) cache;
            usageCache.removeSpecialPriority(oldSource.getSHA1());
            usageCache.setSpecialPriority(filter.getSHA1(), 1000.0);
        }
    }

    /**
     * A different bitmap first drops the old reference and asks for a garbage collection before
     * the new one is stored. Passing the same bitmap again only re-notifies. RESULT is sent in
     * either case.
     */
    public void setResult(Bitmap bitmap) {
        if (resultBitmap != null && resultBitmap != bitmap) {
            resultBitmap = null;
            System.gc();
        }
        resultBitmap = bitmap;
        fireResultBitmapChanged();
    }

    /**
     * A stored "resultPath" preference wins only while it still names an existing directory.
     * Otherwise the public Pictures directory plus the app's result subfolder is returned, and
     * that folder may not exist yet.
     */
    public static File getResultDir(PapActivity ref) {

        // get custom dir if defined
        String customDir = PreferenceManager.getDefaultSharedPreferences(ref)
                                            .getString("resultPath", null);
        if (customDir != null) {
            File dir = new File(customDir);
            if (dir.exists() && dir.isDirectory()) return dir;
        }

        // default dir (including subfolder)
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ref.getApp()
                                                                                                          .getSaveResultDir());
    }

    /**
     * A path that is not a directory, whether a plain file or a path not on disk, is replaced by
     * its parent, recursively, until a directory is found or there is no parent. Saving into a
     * file inside an existing folder therefore stores that folder. commit writes synchronously.
     */
    public static void setResultDir(PapActivity ref, File dir) {

        if (dir == null) return;

        if (!dir.isDirectory()) {
            File parent = dir.getParentFile();
            if (parent != null) {
                setResultDir(ref, parent);
            }
            return;
        }

        if (!dir.exists()) {
            return;
        }

        PreferenceManager.getDefaultSharedPreferences(ref)
                         .edit()
                         .putString("resultPath", dir.getAbsolutePath())
                         .commit();
    }

    /**
     * Same lookup as getResultDir, keyed by "videoPath" and defaulting under the public Movies
     * directory.
     */
    public static File getVideoDir(PapActivity ref) {

        // get custom dir if defined
        String customDir = PreferenceManager.getDefaultSharedPreferences(ref)
                                            .getString("videoPath", null);
        if (customDir != null) {
            File dir = new File(customDir);
            if (dir.exists() && dir.isDirectory()) return dir;
        }

        // default dir (including subfolder)
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), ref.getApp()
                                                                                                        .getSaveVideoDir());
    }

    /**
     * Same parent walk as setResultDir, stored under "videoPath".
     */
    public static void setVideoDir(PapActivity ref, File dir) {

        if (dir == null) return;

        if (!dir.isDirectory()) {
            File parent = dir.getParentFile();
            if (parent != null) {
                setVideoDir(ref, parent);
            }
            return;
        }

        if (!dir.exists()) {
            return;
        }

        PreferenceManager.getDefaultSharedPreferences(ref)
                         .edit()
                         .putString("videoPath", dir.getAbsolutePath())
                         .commit();
    }

    /**
     * Fixed folder under Pictures for shared files. Preferences cannot override it, and it is not
     * created here.
     */
    public static File getShareDir(PapActivity ref) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ref.getApp()
                                                                                                              .getShareResultDir());
        return dir;
    }

    public static File getWallpaperDir(PapActivity ref) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ref.getApp()
                                                                                                              .getWallpaperDir());
        return dir;
    }

    /**
     * Picks the result folder, creates it if needed, takes format and quality from settings, finds
     * a free file name and hands the write to the five-argument overload. Each failure before the
     * write is sent as a Message and ends the save.
     */
    public void saveResult(PapActivity ref) {
        if (resultBitmap == null) return;

        if (!Storage.isExternalStorageWritable()) {
            fireMessage(new Message("SAVE_FAILED_EXTERNAL_STORAGE_NOT_WRITABLE"));
            return;
        }

        File path = getResultDir(ref);

        // mkdirs returns false both on failure and when the folder already exists, so the exists
        // check tells the two apart.
        if (!path.mkdirs()) {
            if (!path.exists()) {
                fireMessage(new Message("SAVE_FAILED_WRITE_ERROR"));
                return;
            }
        }

        String prefix = Constants.SAVE_RESULT_EXTENSION;
        String tmp = "_" + Constants.SAVE_RESULT_EXTENSION;
        String sourceName = getSourceFileName();
        String baseName = sourceName.replaceFirst("[.][^.]+$", "");
        String ext = "jpg";
        int quality = 95;
        Bitmap.CompressFormat compress = Bitmap.CompressFormat.JPEG;


        // If saveFormat matches neither case, the JPEG defaults with quality 95 stay in effect.
        switch (settings.saveFormat) {
            case PNG:
                ext = "png";
                compress = Bitmap.CompressFormat.PNG;
                quality = settings.pngSaveQuality;
                break;
            case JPEG:
                ext = "jpg";
                compress = Bitmap.CompressFormat.JPEG;
                quality = settings.jpegSaveQuality;
                break;
        }

        String fullFileName = generateDefaultResultFileName(path, sourceName);

        // generateDefaultResultFileName already skips names taken in either format. This loop only
        // runs if the chosen file still exists, and it numbers from 2 with the extension chosen
        // above.
        int i = 2;
        File file = new File(path, fullFileName);
        while (file.exists()) {
            fullFileName = baseName + tmp + i + "." + ext;
            file = new File(path, fullFileName);
            i++;
        }

        saveResult(ref, path, fullFileName, compress, quality);
    }

    /**
     * Writes getBitmapForExport() to path/fileName, then announces the file to the media scanner
     * both by broadcast and through MediaScannerConnection so galleries pick it up. Unlike the
     * overload that takes a bitmap, this one does not remember the folder.
     */
    public void saveResult(PapActivity ref, File path, String fileName, Bitmap.CompressFormat format, int quality) {

        try {
            File file = new File(path, fileName);

            // update resultPath variable
            resultPath = file.getAbsolutePath();

            // The stream is closed in the finally block even when compress throws.
            FileOutputStream fout = new FileOutputStream(file);

            boolean compressed;
            try {
                Bitmap toSave = getBitmapForExport();
                compressed = toSave.compress(format, quality, fout);
            } finally {
                fout.close();
            }
            // compress returning false counts as a write error, and SAVE_SUCCESS and the scan are
            // skipped.
            if (!compressed) {
                fireMessage(new Message("SAVE_FAILED_WRITE_ERROR"));
                return;
            }
            file = new File(path, fileName);

            fireMessage(new Message("SAVE_SUCCESS", file));

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            ref.sendBroadcast(intent);
            MediaScannerConnection.scanFile(ref, new String[]{file.getAbsolutePath()}, null, null);
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
            fireMessage(new Message("SAVE_FAILED_WRITE_ERROR"));
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
            fireMessage(new Message("SAVE_FAILED_WRITE_ERROR"));
        } catch (OutOfMemoryError e) {
            fireMessage(new Message("SAVE_FAILED_OUT_OF_MEMORY"));
        }

    }

    /**
     * Same write and scan steps, but it saves the given bitmap without export scaling. After
     * success it stores path as the default result folder through setResultDir.
     */
    public void saveResult(Bitmap bitmap, PapActivity ref, File path, String fileName, Bitmap.CompressFormat format, int quality) {

        try {
            File file = new File(path, fileName);

            // update resultPath variable
            resultPath = file.getAbsolutePath();

            FileOutputStream fout = new FileOutputStream(file);

            boolean compressed;
            try {
                Bitmap toSave = bitmap;
                compressed = toSave.compress(format, quality, fout);
            } finally {
                fout.close();
            }
            if (!compressed) {
                fireMessage(new Message("SAVE_FAILED_WRITE_ERROR"));
                return;
            }
            file = new File(path, fileName);

            fireMessage(new Message("SAVE_SUCCESS", file));

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            ref.sendBroadcast(intent);
            MediaScannerConnection.scanFile(ref, new String[]{file.getAbsolutePath()}, null, null);

            setResultDir(ref, path);
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
            fireMessage(new Message("SAVE_FAILED_WRITE_ERROR"));
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
            fireMessage(new Message("SAVE_FAILED_WRITE_ERROR"));
        } catch (OutOfMemoryError e) {
            fireMessage(new Message("SAVE_FAILED_OUT_OF_MEMORY"));
        }
    }

    /**
     * Only the last segment of the main source URI is kept. When no main source URI is found, for
     * instance because the graph has no LoadImage, the name is "generated".
     */
    public String getSourceFileName() {
        Uri path = getSourcePath();
        if (path == null) return "generated";
        return new File(path.toString()).getName();
    }

    /**
     * The search starts at resultFilter, not sourceFilter, so a loader added by later filters with
     * a higher priority would be reported instead.
     */
    public Uri getSourcePath() {
        if (sourceFilter == null) return null;
        Pair<Uri, Integer> uri = getMainUri(resultFilter);
        if (uri != null) return uri.left;
        return null;
    }

    // report the top priority uri in the filter
    public Pair<Uri, Integer> getMainUri(Filter filter) {
        // A LoadImage reports its stored key mapped back through the data provider, together with
        // its meta_source_priority or 0 if absent. Any other filter recurses into every argument
        // and keeps the strictly highest priority, so ties go to the earlier argument. With no
        // loader below, the pair holds a null URI and Integer.MIN_VALUE.
        if (filter instanceof LoadImage) {
            String strUri = Filter.getConstantValue(String.class, filter, "uri", null);
            if (strUri == null) return null;
            strUri = dataProvider.getOriginalPath(strUri);
            Uri uri = Uri.parse(strUri);
            Integer targetPriority = Filter.getConstantValue(Integer.class, filter, "meta_source_priority", 0);
            if (uri != null) {
                return new Pair<>(uri, targetPriority);
            }
            return null;
        } else {
            int priority = Integer.MIN_VALUE;
            Uri targetUri = null;
            for (int i = 0; i < filter.getArgCount(); ++i) {
                Filter input = filter.getArg(filter.getArgName(i));
                Pair<Uri, Integer> result = getMainUri(input);
                if (result != null && result.right > priority) {
                    priority = result.right;
                    targetUri = result.left;
                }
            }
            return new Pair<Uri, Integer>(targetUri, priority);
        }
    }

    /**
     * The last extension and every % are stripped: "photo.v2.jpeg" becomes "photo.v2". Then "_"
     * plus Constants.SAVE_RESULT_EXTENSION and the extension of the current format are appended.
     */
    public String generateDefaultResultFileName(File path, String sourceName) {
        String baseName = sourceName.replaceFirst("[.][^.]+$", "").replace("%", "");
        String ext = "jpg";

        switch (settings.saveFormat) {
            case PNG:
                ext = "png";
                break;
            case JPEG:
                ext = "jpg";
                break;
        }

        String tmp = "_" + Constants.SAVE_RESULT_EXTENSION;
        String fullFileName = baseName + tmp + "." + ext;
        String jpgFileName = baseName + tmp + ".jpg";
        String pngFileName = baseName + tmp + ".png";

        // skip names already taken in either format
        int i = 2;
        // The name counts as taken if either its .jpg or its .png form exists. Numbering starts at
        // 2 and rises until both forms are free, so a PNG save never reuses a number already taken
        // by a JPEG save.
        while (new File(path, jpgFileName).exists() || new File(path, pngFileName).exists()) {
            fullFileName = baseName + tmp + i + "." + ext;
            jpgFileName = baseName + tmp + i + ".jpg";
            pngFileName = baseName + tmp + i + ".png";
            i++;
        }

        return fullFileName;
    }

    /**
     * The name comes from the current local time as yyMMdd_HHmmss, followed by "_",
     * SAVE_RESULT_EXTENSION and .mp4. A second file within the same second gets the suffix 2, then
     * 3, and so on.
     */
    public String generateDefaultVideoFileName(File path) {
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        dateFormat.applyPattern("yyMMdd_HHmmss");
        String baseName = dateFormat.format(new Date());
        String tmp = "_" + Constants.SAVE_RESULT_EXTENSION;
        String fullFileName = baseName + tmp + ".mp4";

        int i = 2;
        while (new File(path, fullFileName).exists()) {
            fullFileName = baseName + tmp + i + ".mp4";
            i++;
        }

        return fullFileName;
    }

    /**
     * Undo history of FilterState snapshots filled by historyPush. Its changes reach observers
     * through historyChanged.
     */
    public History filterHistory;

    /**
     * Cleared on every loadImage and loadImageSilent call.
     */
    public boolean cropped = false;
    public Filter loadFilter = null;  // this is the filter that loads the main source; when Replace happens, it is used to reconnect with a new image


    /**
     * The export bitmap is compressed to JPEG in memory with jpegShareQuality before the disk is
     * touched. It is then written to one fixed file name in the share folder, so each share
     * overwrites the previous one. A failure to create the folder or write the file sends
     * SHARE_FAILED_WRITE_ERROR, and success sends SHARE_SUCCESS with the file.
     */
    public void shareResult(PapActivity ref) {
        if (resultBitmap == null) return;

        Bitmap toSave = getBitmapForExport();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        toSave.compress(Bitmap.CompressFormat.JPEG, settings.jpegShareQuality, bytes);

        File share = getShareDir(ref);
        boolean success = true;
        if (!share.isDirectory()) success = share.mkdirs();
        if (!success) {
            fireMessage(new Message("SHARE_FAILED_WRITE_ERROR"));
            return;
        }

        File shareFile = new File(share, Constants.SHARE_FILENAME + ".jpg");
        FileOutputStream fo = null;
        try {
            // createNewFile does nothing if the file exists; FileOutputStream truncates it either
            // way.
            shareFile.createNewFile();
            fo = new FileOutputStream(shareFile);
            fo.write(bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG, "Error writing to file: " + e);
            fireMessage(new Message("SHARE_FAILED_WRITE_ERROR"));
            return;
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        fireMessage(new Message("SHARE_SUCCESS", shareFile));
    }

    /**
     * With destinationSaveOutputPixelSize at 0 or below, the result is scaled by a factor that
     * fits it inside destinationSaveResolution on its tighter side. The factor never goes below 1,
     * so the result is never shrunk. Example: with 2048 and a 512x256 result, the factors are 4
     * and 8, the smaller one (4) is used, and the result is saved at 2048x1024. Otherwise both
     * factors stay 1 and the result is saved at its own size.
     */
    public Bitmap getBitmapForExport() {
        float pixelSizeY = 1.0f;
        float pixelSizeX = 1.0f;
        if (settings.destinationSaveOutputPixelSize <= 0) {
            pixelSizeX = (float) settings.destinationSaveResolution / (float) resultBitmap.getWidth();
            pixelSizeY = (float) settings.destinationSaveResolution / (float) resultBitmap.getHeight();
            pixelSizeX = pixelSizeY = Math.max(1, Math.min(pixelSizeX, pixelSizeY));
        }

        int saveW = Math.round(resultBitmap.getWidth() * pixelSizeX);
        int saveH = Math.round(resultBitmap.getHeight() * pixelSizeY);
        // Nearest-neighbor keeps hard pixel edges. It is used when a grid is wanted or when the
        // factor is a whole number within 1e-3. A 600x400 result scaled to 2048 gives factor
        // 3.413, so the smooth resize is used.
        boolean nearestNeighbor = settings.saveWithGrid
                                  || (Equality.approxEqual(Math.round(pixelSizeX), pixelSizeX, 1e-3f) && Equality.approxEqual(Math.round(pixelSizeY), pixelSizeY, 1e-3f));

        Log.d(TAG, ">>>>>>>>> saving : pixelSizeX=" + pixelSizeX + " pixelSize=" + pixelSizeX + " saveW=" + saveW + " saveH=" + saveH + " nearestNeighbor=" + nearestNeighbor);
        return nearestNeighbor ? Bitmaps.resizeNearestNeighbor(resultBitmap, saveW, saveH) : Bitmaps.resize(resultBitmap, saveW, saveH);
    }

    /**
     * Looks up the cached value under resultFilter's SHA1. Only a plain Bitmap counts, so a
     * ScaledBitmap entry (which getExportConfigurations accepts) returns null here, as do a
     * Variable result and a cache miss.
     */
    public Bitmap getResultBitmap() {
        if (resultFilter == null || resultFilter.isVariable()) return null;

        Value result = getCache().get(resultFilter.getSHA1());
        if (result == null) return null;

        if (result.getValue() instanceof Bitmap) {
            return (Bitmap) result.getValue();
        } else {
            return null;
        }
    }

    /**
     * A cached bitmap gives its exact size. Otherwise the graph is pre-evaluated at
     * maxOutputPixelCount, and a size is returned only when the type fixes both width and height.
     */
    public Dimensions getResultDimensions() {

        Bitmap bitmap = getResultBitmap();
        if (bitmap != null) {
            return new Dimensions(bitmap.getWidth(), bitmap.getHeight());
        }
        if (resultFilter == null || resultFilter.isVariable()) {
            return null;
        }

        EvalContext context = new EvalContext();
        context.maxBitmapSize = settings.maxOutputPixelCount;

        PreValue pv = mEvaluator.preEval(resultFilter, null, null, context);
        if (pv == null) return null;
        if (pv.getType() instanceof com.bravotec.paplib.filter.type.Bitmap) {
            com.bravotec.paplib.filter.type.Bitmap bitmapType = (com.bravotec.paplib.filter.type.Bitmap) pv.getType();

            // return bitmap size only if fixed
            if (bitmapType.getWidth() != null && bitmapType.getHeight() != null) {
                return new Dimensions(bitmapType.getWidth(), bitmapType.getHeight());
            }
        }

        return null;
    }

    // pre-evaluates the result at each of destinationResolutions and returns the dimensions
    public Dimensions[] getResultDimensions(PapActivity context, int[] destinationResolutions) {

        // Each resolution gets its own EvalContext with an EmptyCache and the model's data
        // provider. One null pre-evaluation makes the whole result null, while an entry whose
        // width or height is not fixed stays null and the other entries are still filled.
        if (resultFilter == null || resultFilter.isVariable()) {
            return null;
        }

        Dimensions[] dims = new Dimensions[destinationResolutions.length];

        for (int i = 0; i < destinationResolutions.length; ++i) {
            EvalContext ec = new EvalContext();
            ec.context = context;
            ec.maxBitmapSize = destinationResolutions[i];
            ec.cache = new EmptyCache();
            ec.dataProvider = dataProvider;

            PreValue pv = mEvaluator.preEval(resultFilter, null, null, ec);
            if (pv == null) return null;

            if (pv.getType() instanceof com.bravotec.paplib.filter.type.Bitmap) {
                com.bravotec.paplib.filter.type.Bitmap bitmapType = (com.bravotec.paplib.filter.type.Bitmap) pv.getType();

                // return bitmap size only if fixed
                if (bitmapType.getWidth() != null && bitmapType.getHeight() != null) {
                    dims[i] = new Dimensions(bitmapType.getWidth(), bitmapType.getHeight());
                    Log.d(TAG, "############### preeval at " + ec.maxBitmapSize + " = " + dims[i]);
                }
            }

        }

        return dims;
    }

    // pre-evaluates the result at each of destinationResolutions and returns the computation times
    public double[] getResultComputeTimes(PapActivity context, int[] destinationResolutions) {

        if (resultFilter == null || resultFilter.isVariable()) {
            return null;
        }

        double[] times = new double[destinationResolutions.length];

        for (int i = 0; i < destinationResolutions.length; ++i) {
            EvalContext ec = new EvalContext();
            ec.context = context;
            ec.maxBitmapSize = destinationResolutions[i];
            // At exactly maxOutputPixelCount the cache is left null; every other resolution gets
            // an EmptyCache. Any null pre-evaluation returns null for the whole array.
            ec.cache = ec.maxBitmapSize == settings.maxOutputPixelCount ? null : new EmptyCache(); // no empty cache at the max output pixel count

            PreValue pv = mEvaluator.preEval(resultFilter, null, null, ec);
            if (pv == null) return null;
            times[i] = pv.getComputationTime();
        }

        return times;
    }

    public ExportConfigurations getExportConfigurations(PapActivity context) {
        return getExportConfigurations(context, settings.getAvailableOutputResolutions(context));
    }

    /**
     * Builds one entry per requested pixel count by comparing three things: the cached result
     * bitmap, the size pre-evaluation predicts at that count, and the request itself. It returns
     * null when resultFilter is null, and also when a count can neither be pre-evaluated nor
     * served from a current bitmap.
     */
    public ExportConfigurations getExportConfigurations(PapActivity context, int[] destinationPixelCounts) {
        long timeStart = System.currentTimeMillis();
        if (resultFilter == null) {
            return null;
        }
        Value result = getCache().get(resultFilter.getSHA1());
        Bitmap currPicture = null;
        if (result != null) {
            if (result.getValue() instanceof Bitmap) currPicture = (Bitmap) result.getValue();
            else if (result.getValue() instanceof ScaledBitmap)
                currPicture = ((ScaledBitmap) result.getValue()).bitmap;
        }
        if (currPicture == null) {
            Log.w(TAG, ">>>>>>>>>>>>>>>>>> getExportConfigurations - currentBitmap==null - Cache data to follow:");
            getCache().debugLogContent();
        }
        // With no cached bitmap the count is 0. For positive requests, 0 never falls within
        // tolerance and makes every recompute test below true, so currPicture is not dereferenced
        // in those branches.
        int currPixelCount = currPicture == null ? 0 : currPicture.getWidth() * currPicture.getHeight();

        ExportConfigurations configurations = new ExportConfigurations();
        configurations.exportConfigurations = new ExportConfiguration[destinationPixelCounts.length];

        // Dimensions and times are pre-evaluated once for all counts before the loop. Either array
        // can be null, and the loop guards both.
        Dimensions[] destinationPreComputedDimensions = getResultDimensions(context, destinationPixelCounts);
        double[] destinationPreComputeTimes = getResultComputeTimes(context, destinationPixelCounts);

        boolean currentMatched = false;

        for (int i = 0; i < destinationPixelCounts.length; ++i) {
            ExportConfiguration ec = new ExportConfiguration();
            configurations.exportConfigurations[i] = ec;

            ec.expectedPixelCount = destinationPixelCounts[i];
            ec.computeTime = destinationPreComputeTimes != null ? destinationPreComputeTimes[i] : 0;
            ec.saveToDiscTime = 0;

            if (destinationPreComputedDimensions != null && destinationPreComputedDimensions[i] != null) {
                ec.computedDimensions = destinationPreComputedDimensions[i];
                // Case 1: the current bitmap is already within 5% of the request, so it is
                // exported as is. Example: a request of 1,000,000 and a 1,020,000-pixel bitmap.
                if (configurations.withinTolerance(ec.expectedPixelCount, currPixelCount)) {
                    // the current bitmap already has the expected pixel count so use it
                    ec.bitmap = currPicture;
                    ec.scale = false;
                    ec.recompute = false;
                    ec.exportDimensions = new Dimensions(ec.bitmap.getWidth(), ec.bitmap.getHeight());
                    configurations.bestResultForLeastComputeIndex = i;
                    currentMatched = true;
                } else {
                    int precomputedPixelCount = destinationPreComputedDimensions[i].width * destinationPreComputedDimensions[i].height;
                    // Case 2: the filter would produce about the requested size. A smaller current
                    // bitmap is recomputed at the computed dimensions; a larger one is downscaled
                    // to the request at its own aspect ratio. Example: a request of 3,000,000, a
                    // prediction of 3,000,000 and a current bitmap of 1,020,000 lead to a
                    // recompute.
                    if (configurations.withinTolerance(ec.expectedPixelCount, precomputedPixelCount)) {
                        ec.recompute = currPixelCount < ec.expectedPixelCount;
                        ec.exportDimensions = ec.recompute ? ec.computedDimensions : Bitmaps.getDimensions((float) currPicture.getWidth() / (float) currPicture.getHeight(), ec.expectedPixelCount);
                        ec.scale = !ec.recompute;
                        ec.bitmap = ec.recompute ? null : currPicture;
                    } else {
                        // Case 3: the prediction is more than 5% off the request, so the output
                        // always needs scaling. It recomputes only if the current bitmap is
                        // smaller than both the request and the prediction, and takes the final
                        // shape from whichever image gets scaled. Example: a request of 3,000,000,
                        // a prediction of 2,000,000 and a current bitmap of 1,020,000 compute at
                        // the predicted size and then scale to about 3,000,000.
                        ec.scale = true;
                        ec.recompute = currPixelCount < ec.expectedPixelCount && currPixelCount < precomputedPixelCount;
                        ec.bitmap = ec.recompute ? null : currPicture;
                        ec.exportDimensions = ec.recompute ? Bitmaps.getDimensions((float) ec.computedDimensions.width / (float) ec.computedDimensions.height, ec.expectedPixelCount) : Bitmaps.getDimensions((float) currPicture.getWidth() / (float) currPicture.getHeight(), ec.expectedPixelCount);
                    }
                }
            } else {
                // Pre-evaluation gave no fixed size for this count. The current bitmap is rescaled
                // when it is outside the 5% band; with no current bitmap the whole call returns
                // null.
                if (currPicture != null) {
                    // we cannot compute the dimension directly but we have an up to date bitmap to use
                    ec.bitmap = currPicture;
                    ec.scale = !configurations.withinTolerance(ec.expectedPixelCount, currPixelCount);
                    ec.exportDimensions = ec.scale ? Bitmaps.getDimensions((float) ec.bitmap.getWidth() / (float) ec.bitmap.getHeight(), ec.expectedPixelCount) : new Dimensions(ec.bitmap.getWidth(), ec.bitmap.getHeight());
                    ec.recompute = false;
                } else {
                    Log.w(TAG, ">>>>>>>>>>>>>>>>>> getExportConfigurations fails: can't compute dimension and no current bitmap");
                    return null;
                }
            }

            // Set last so that every branch above has already filled exportDimensions.
            ec.actualPixelCount = ec.exportDimensions.width * ec.exportDimensions.height;
        }

        // insert the current bitmap as its own configuration if no configuration matches it
        if (currPicture != null && !currentMatched) {
            // The current bitmap is placed just before the first request larger than it, and that
            // slot becomes bestResultForLeastComputeIndex. Example: requests of 1M, 3M and 5M with
            // a 2M bitmap give 1M, 2M, 3M, 5M and index 1. A bitmap larger than every request is
            // not inserted, and the index stays -1.
            boolean insertedCurrent = false;
            ArrayList<ExportConfiguration> list = new ArrayList<>();
            for (int i = 0; i < destinationPixelCounts.length; ++i) {
                if (destinationPixelCounts[i] > currPixelCount && !insertedCurrent) {
                    configurations.bestResultForLeastComputeIndex = i;
                    ExportConfiguration ec = new ExportConfiguration();
                    ec.bitmap = currPicture;
                    ec.expectedPixelCount = currPixelCount;
                    ec.actualPixelCount = currPixelCount;
                    ec.computeTime = 0;
                    ec.saveToDiscTime = 0;
                    ec.computedDimensions = new Dimensions(ec.bitmap.getWidth(), ec.bitmap.getHeight());
                    ec.exportDimensions = new Dimensions(ec.bitmap.getWidth(), ec.bitmap.getHeight());
                    ec.scale = false;
                    ec.recompute = false;
                    list.add(ec);
                    insertedCurrent = true;
                }
                list.add(configurations.exportConfigurations[i]);
            }
            configurations.exportConfigurations = list.toArray(new ExportConfiguration[0]);
        }

        long timeEnd = System.currentTimeMillis();
        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>> Export Configurations (" + (timeEnd - timeStart) + "ms)\n" + configurations.toString());

        return configurations;
    }

    /**
     * Wraps the state in a new bookmark named by filterBookmarks.generateName().
     */
    public boolean addBookmarkIfPossible(FilterState state, PapActivity ref) {
        return addBookmarkIfPossible(new Bookmarks.Bookmark(state, filterBookmarks.generateName()), ref);
    }

    /**
     * Returns false for a duplicate. At or above maxBookmarkCount it either asks the user first,
     * returning false at once while the delete-then-add runs later from the confirmation, or
     * deletes right away and returns that outcome. Below the limit it adds the bookmark and
     * returns true.
     */
    public boolean addBookmarkIfPossible(final Bookmarks.Bookmark bookmark, final PapActivity ref) {
        if (filterBookmarks.contains(bookmark)) {
            // bookmark exists already
            return false;
        }
        if (filterBookmarks.getBookmarkCount() >= settings.maxBookmarkCount) {
            // too many bookmarks: delete some before adding
            if (settings.requireConfirmationToDeleteBookmarks) {
                ref.proposeAction(ref.getString(R.string.delete_bookmark_for_add_title), ref.getString(R.string.delete_bookmark_for_add_text), new Runnable() {
                    @Override
                    public void run() {
                        deleteBookmarkThenAdd(bookmark, ref);
                    }
                });
                return false;
            } else {
                return deleteBookmarkThenAdd(bookmark, ref);
            }
        } else {
            addBookmark(bookmark, ref);
        }
        return true;
    }

    public boolean deleteBookmarkThenAdd(Bookmarks.Bookmark bookmark, PapActivity ref) {
        // Deletes enough bookmarks to leave one free slot: with maxBookmarkCount 50 and 52 stored,
        // 52 - 49 = 3 are removed. The two thresholds are passed to Bookmarks.deleteBookmarks
        // unchanged. If nothing could be deleted, the user is alerted and nothing is added.
        if (deleteBookmarks(filterBookmarks.getBookmarkCount() - (settings.maxBookmarkCount - 1), 1.f, 0.f) == 0) {
            ref.alert(ref.getString(R.string.bookmarks_cannot_delete));
            return false;
        }
        addBookmark(bookmark, ref);
        return true;
    }

    /**
     * The bookmark is stored and observers are notified at once. Copying the data behind the
     * result's data keys runs afterwards on a separate thread, so the bookmark can appear before
     * its data is copied.
     */
    public void addBookmark(final Bookmarks.Bookmark bookmark, final PapActivity ref) {
        filterBookmarks.addBookmark(bookmark);
        fireBookmarksChanged();

        final Model model = this;
        // A failing key shows a toast and the loop moves on to the next one. The data provider is
        // saved to shared preferences after all keys are tried.
        new Thread() {
            @Override
            public void run() {
                for (String key : bookmark.state.result.getDataKeys()) {
                    try {
                        model.dataProvider.cacheCopy(key);
                    } catch (Exception ex) {
                        ref.toast("Problem on bookmark creation: data copy failed.");
                        ex.printStackTrace();
                    }
                }

                model.dataProvider.saveToSharedPreferences(ref);
            }
        }.start();
    }

    public void deleteBookmark(String name) {
        filterBookmarks.delete(name);
        fireBookmarksChanged();
    }

    // returns the number of deleted bookmarks
    public int deleteBookmarks(int count, float delScoreThreshold, float delTimeThreshold) {
        // A negative count returns 0 without touching the bookmarks or notifying anyone. A count
        // of zero still goes through and fires BOOKMARKS.
        if (count < 0) return 0;

        int result = filterBookmarks.deleteBookmarks(count, delScoreThreshold, delTimeThreshold);
        fireBookmarksChanged();
        return result;
    }


    /**
     * Notifies only when the bookmark exists and setNameAndPriority reports a change, passing the
     * object that was looked up before the change.
     */
    public void setBookmarkNameAndPriority(String filterState, String name, int priority) {
        Bookmarks.Bookmark bm = filterBookmarks.getBookmarkByKey(filterState);
        if (bm != null) {
            if (filterBookmarks.setNameAndPriority(filterState, name, priority)) {
                fireBookmarkChanged(bm);
            }
        }
    }

    /**
     * Current selection mask read by getFilterWithAreaOfEffect and getCombinedWithAreaOfEffect;
     * area == null means no selection. setAreaOfEffect(AreaOfEffect) and removeAreaOfEffect
     * replace the whole object, so references held elsewhere can go stale.
     */
    public AreaOfEffect areaOfEffect = new AreaOfEffect();

    public enum BlendMode {NORMAL, ADD, SUB, LIGHTEN, DARKEN, MULTIPLY, INTENSITY}

    public enum AOECombineMode {Replace, Add, Sub, Intersect}

    /**
     * Copied into areaOfEffect only by the two-argument setAreaOfEffect.
     */
    public Model.BlendMode blendMode = Model.BlendMode.NORMAL;

    /**
     * Replaces the shape outright and leaves the area's blendMode as it was.
     */
    public void setAreaOfEffect(Filter shape) {
        areaOfEffect.area = shape;

        fireMessage(new Message("AREA_OF_EFFECT"));
    }

    /**
     * With no current area the shape is taken as is, whatever the mode. Otherwise Add, Sub and
     * Intersect merge the old and new shapes through Shapes.blend with "ADD", "SUB" and "MUL".
     */
    public void setAreaOfEffect(Filter shape, AOECombineMode combineMode) {
        if (areaOfEffect.area == null) {
            areaOfEffect.area = shape;
        } else {
            switch (combineMode) {
                case Replace:
                    areaOfEffect.area = shape;
                    break;
                case Add:
                    areaOfEffect.area = Shapes.blend(areaOfEffect.area, shape, "ADD");
                    break;
                case Sub:
                    areaOfEffect.area = Shapes.blend(areaOfEffect.area, shape, "SUB");
                    break;
                case Intersect:
                    areaOfEffect.area = Shapes.blend(areaOfEffect.area, shape, "MUL");
                    break;
            }
        }

        // The model's current blendMode is copied in on every combine, including Replace.
        areaOfEffect.blendMode = blendMode;

        fireMessage(new Message("AREA_OF_EFFECT"));
    }

    /**
     * Only the flag toggles, not the shape. Masks built later read it as invert_area = !negative.
     */
    public void invertAreaOfEffect() {
        areaOfEffect.negative = !areaOfEffect.negative;
        fireMessage(new Message("AREA_OF_EFFECT"));
    }

    /**
     * Without an area the shape is left alone, but observers are notified either way;
     * softenAreaOfEffect behaves the same.
     */
    public void perturbateAreaOfEffect() {
        if (areaOfEffect.area != null) {
            areaOfEffect.area = Shapes.perturbate(areaOfEffect.area, 17.0f);
        }
        fireMessage(new Message("AREA_OF_EFFECT"));
    }

    public void softenAreaOfEffect() {
        if (areaOfEffect.area != null) {
            areaOfEffect.area = Shapes.soften(areaOfEffect.area, 50.0f);
        }
        fireMessage(new Message("AREA_OF_EFFECT"));
    }

    /**
     * Installs the given object itself, so later edits through this model change that same
     * instance.
     */
    public void setAreaOfEffect(AreaOfEffect aoe) {
        areaOfEffect = aoe;
        fireMessage(new Message("AREA_OF_EFFECT"));
    }

    /**
     * Keeps the negative flag and blendMode and drops only the shape.
     */
    public void clearAreaOfEffect() {
        areaOfEffect.area = null;
        fireMessage(new Message("AREA_OF_EFFECT"));
    }

    /**
     * Unlike clearAreaOfEffect, this replaces the whole object with a fresh one, not only its
     * shape.
     */
    public void removeAreaOfEffect() {
        areaOfEffect = new AreaOfEffect();
        fireMessage(new Message("AREA_OF_EFFECT"));
    }

    /**
     * Stack with its head as the top: saveAreaOfEffect pushes a copy of the live area, and restore
     * and pop take from the head.
     */
    public LinkedList<AreaOfEffect> savedAreaOfEffect = new LinkedList<AreaOfEffect>();

    public void saveAreaOfEffect() {
        savedAreaOfEffect.push(areaOfEffect.copy());
    }

    /**
     * Discards the most recent saved copy without applying it and without notifying. An empty
     * stack is ignored.
     */
    public void popSavedAreaOfEffect() {
        if (!savedAreaOfEffect.isEmpty()) {
            AreaOfEffect aoe = savedAreaOfEffect.pop();
            // don't set it!
        }
    }

    /**
     * Pops the most recent copy and installs it through setAreaOfEffect, which notifies. An empty
     * stack does nothing.
     */
    public void restoreSavedAreaOfEffect() {
        if (!savedAreaOfEffect.isEmpty()) {
            AreaOfEffect aoe = savedAreaOfEffect.pop();
            setAreaOfEffect(aoe);
        }
    }


    /**
     * Observable delivers nothing unless setChanged comes first. Observers run synchronously on
     * the calling thread, and every fire method below follows the same set, notify, clear order.
     */
    public void fireMessage(Message message) {
        setChanged();
        notifyObservers(message);
        clearChanged();
    }

    public void fireResultBitmapChanged() {
        setChanged();
        notifyObservers(new Message("RESULT"));
        clearChanged();
    }

    /**
     * Besides SOURCE, it restarts source property computation for the current result.
     */
    public void fireSourceBitmapChanged() {
        Log.d(TAG, "@@@@@@@@@@@ fireSourceBitmapChanged");
        setChanged();
        notifyObservers(new Message("SOURCE"));
        clearChanged();

        requestComputeSourceProperties();
    }

    public void fireFilterHistoryChanged() {
        setChanged();
        notifyObservers(new Message("FILTER_HISTORY"));
        clearChanged();
    }

    public void fireCustomPalettesChanged() {
        Log.d(TAG, "@@@@@@@@@@@ fireCustomPalettesChanged");
        setChanged();
        notifyObservers(new Message("PALETTES"));
        clearChanged();
    }

    public void fireResultInstancesChanged() {
        Log.d(TAG, "@@@@@@@@@@@ fireResultInstancesChanged");
        setChanged();
        notifyObservers(new Message("RESULT_INSTANCES"));
        clearChanged();
    }

    public void fireSettingsChanged() {
        setChanged();
        notifyObservers(new Message("SETTINGS"));
        clearChanged();
    }

    public void fireBookmarksChanged() {
        setChanged();
        notifyObservers(new Message("BOOKMARKS"));
        clearChanged();
    }

    public void fireBookmarkChanged(Bookmarks.Bookmark bookmark) {
        setChanged();
        notifyObservers(new Message("BOOKMARK", bookmark));
        clearChanged();
    }

    public void fireSyncSelectorRequest() {
        setChanged();
        notifyObservers(new Message("SYNC_SELECTOR_REQUEST"));
        clearChanged();
    }

    public void fireParametersChanged(String name) {
        fireParametersChanged(0, name);
    }

    /**
     * The priority travels in the message together with the parameter name; the one-argument form
     * sends 0.
     */
    public void fireParametersChanged(int priority, String name) {
        Log.d(TAG, "@@@@@@@@@@@ fireParametersChanged p=" + priority);
        setChanged();
        notifyObservers(new Message("PARAMETERS", priority, name));
        clearChanged();
    }

    /**
     * Calls fireFilterArgumentChanged once for each argument, in argument order.
     */
    public void fireFilterChanged(Filter filter) {
        for (int i = 0; i < filter.getArgCount(); ++i) {
            fireFilterArgumentChanged(filter, filter.getArgName(i));
        }
    }

    public void fireFilterArgumentChanged(Filter filter, String arg) {
    }

    /**
     * Reads each preference with a default. Numeric preferences are stored as strings and parsed,
     * so a non-numeric value throws NumberFormatException, and an unknown
     * selection_button_location makes valueOf throw IllegalArgumentException. useAntialiasing is
     * always set to false.
     */
    public void loadSettings(Activity ref) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ref);
        settings.saveWithGrid = sp.getBoolean("pixel_grid_in_saved_files", false);
        settings.showGrid = sp.getBoolean("show_pixel_grid", false);
        settings.showGridButton = !sp.getBoolean("hide_grid_button", false);
        settings.sourceViewResolution = Integer.parseInt(sp.getString("source_resolution", "1600"));
        Log.d(TAG, "settings: sourceViewResolution=" + settings.sourceViewResolution);

        settings.maxOutputPixelCount = Integer.parseInt(sp.getString("max_output_resolution", "3000000"));
        Log.d(TAG, "settings: maxOutputPixelCount=" + settings.maxOutputPixelCount);

        String saveRes = sp.getString("output_save_resolution", "2048");
        // "min" sets an output pixel size of 1 and a resolution of 0, so getBitmapForExport saves
        // at the result's own size. Any other value is a resolution: it clears the pixel size, so
        // results smaller than that resolution are scaled up.
        if ("min".equals(saveRes)) {
            settings.destinationSaveOutputPixelSize = 1;
            settings.destinationSaveResolution = 0;
        } else {
            settings.destinationSaveOutputPixelSize = 0;
            settings.destinationSaveResolution = Integer.parseInt(saveRes);
        }

        Log.d(TAG, "settings: destinationSaveOutputPixelSize=" + settings.destinationSaveOutputPixelSize);
        Log.d(TAG, "settings: destinationSaveResolution=" + settings.destinationSaveResolution);

        // An unrecognized format string keeps the previous saveFormat.
        String saveFormat = sp.getString("file_format", "JPEG");
        if ("JPEG".equals(saveFormat)) {
            settings.saveFormat = Settings.SaveFormat.JPEG;
        } else if ("PNG".equals(saveFormat)) {
            settings.saveFormat = Settings.SaveFormat.PNG;
        }
        Log.d(TAG, "settings: saveFormat=" + settings.saveFormat);

        settings.allowGoogleAnalytics = sp.getBoolean("google_analytics", true);
        settings.collectData = sp.getBoolean("analytics", false);

        settings.hidePlusOneButton = sp.getBoolean("google_plus_one", false);

        settings.aoeInFiltterButtonLocation = Settings.AoeInFiltterButtonLocation.valueOf(sp.getString("selection_button_location", "DEFAULT"));

        settings.showAOEui = sp.getBoolean("show_aoe_ui", false);

        settings.showBookmarkUi = sp.getBoolean("show_bookmark_ui", false);

        settings.preventFlicker = sp.getBoolean("prevent_flicker", false);

        settings.showScrollViewHints = sp.getBoolean("show_scroll_hints", true);

        settings.singleEvalQueue = sp.getBoolean("single_eval_queue", false);

        settings.useBetaFilters = sp.getBoolean("use_beta_filters", false);

        settings.useAntialiasing = false;
        settings.useRenderscript = sp.getBoolean("use_renderscript", false);
    }


    /**
     * Only upgrades FREE to PRO. Passing false, or being in any other mode, changes nothing, and
     * DEV with forcedAppMode FREE is also left alone.
     */
    public void enableProAppMode(boolean enable) {
        if (settings.appMode.equals("DEV") && settings.forcedAppMode.equals("FREE")) {
            // do not modify app mode
            return;
        }
        if (enable && settings.appMode.equals("FREE")) {
            settings.appMode = "PRO";
            fireSettingsChanged();
        }
    }

    public void initEffectFilters() {
    }

    public void resetEffectFilters() {
    }

    /**
     * The pre link is set before the result link, so anything triggered by the result link already
     * sees the complete chain.
     */
    public void sourceToResult() {
        preFilter.setArg("source", sourceFilter, "SILENT"); // avoid firing events until we set its usage to result filter
        resultFilter.setArg("source", preFilter, Filter.PRIORITY_0);
    }


    public void historyPoint() {
        historyPush();
    }

    /**
     * Copies the result graph, then looks for preFilter inside that copy and for sourceFilter
     * inside the pre node found. All three parts of the state therefore point into one copied
     * graph. A part that cannot be found is replaced by another copy of the part around it, and a
     * null copy becomes a Variable.
     */
    public FilterState getCurrentFilterState() {
        Filter result = resultFilter.copy();
        if (result == null) {
            result = new Variable();
        }
        Filter pre = result.find(preFilter);
        if (pre == null) {
            pre = result.copy();
        }
        Filter source = pre.find(sourceFilter);
        if (source == null) {
            source = pre.copy();
        }
        return new FilterState(result, pre, source);
    }


    public void historyPush() {
        FilterState state = getCurrentFilterState();
        if (state == null) Log.d(TAG, "Could not push history: null state.");
        filterHistory.push(state);
    }

    @Override
    public void historyChanged() {
        fireFilterHistoryChanged();
    }

    /**
     * A copy of filter becomes the new source and the chain is rewired as in sourceToResult. A
     * history point is then recorded and only SOURCE is fired, not RESULT.
     */
    public void filterToSource(Filter filter) {
        setSourceFilterSilent(filter.copy());
        preFilter.setArg("source", sourceFilter, "SILENT"); // avoid firing events until we set its usage to result filter
        resultFilter.setArg("source", preFilter, Filter.PRIORITY_0);
        historyPoint();
        fireSourceBitmapChanged();
    }

    /**
     * Turns the current result into the new source, so later effects start from it.
     */
    public void resultToSource() {
        filterToSource(resultFilter);
    }


    /**
     * Sets a copy of the whole result graph as preFilter's source, so the previous result becomes
     * the input of the next edit.
     */
    public void repeatResult() {
        preFilter.setArg("source", resultFilter.copy());
    }


    /**
     * Returns null until mEvaluator is assigned, which covers the whole constructor.
     */
    public Cache getCache() {
        if (mEvaluator != null) {
            return mEvaluator.getCache();
        } else {
            return null;
        }
    }

    public Bookmarks filterBookmarks = new Bookmarks();
    public int inFilterAddedBookmarksCount = 0;

    /**
     * Must stay declared above the ref fields. Field initializers run in text order and each
     * addNamedRef call below writes into this map, so moving it lower would leave it null at that
     * point.
     */
    public HashMap<String, FilterRef> refsByName = new HashMap<>();

    public FilterRef iterationRef = addNamedRef("iteration");
    public FilterRef countRef = addNamedRef("count");
    public FilterRef aspectRatioRef = addNamedRef("aspectRatio");
    public FilterRef flipRef = addNamedRef("flip");
    public FilterRef balanceRef = addNamedRef("balance");
    public FilterRef variabilityRef = addNamedRef("variability");
    public FilterRef intensityRef = addNamedRef("intensity");
    public FilterRef dampeningRef = addNamedRef("dampening");
    public FilterRef displacementRef = addNamedRef("displacement");
    public FilterRef perspectiveRef = addNamedRef("perspective");
    public FilterRef subAspectRatioRef = addNamedRef("subAspectRatio");
    public FilterRef shadowRef = addNamedRef("shadow");
    public FilterRef roundednessRef = addNamedRef("roundedness");
    public FilterRef angleRef = addNamedRef("angle");
    public FilterRef phaseRef = addNamedRef("phase");
    public FilterRef blendRef = addNamedRef("blend");
    public FilterRef colorRef = addNamedRef("color");
    public FilterRef sourceRef = addNamedRef("source");
    public FilterRef posterizeRef = addNamedRef("posterize");
    public FilterRef pixelCountRef = addNamedRef("pixelCount");
    public FilterRef smoothenRef = addNamedRef("smoothen");
    /**
     * setSource points this ref at the LoadImage of a video source.
     */
    public FilterRef videoFrameRef = addNamedRef("videoFrame");

    /**
     * Registers a fresh ref under the name, replacing any earlier ref with that name.
     */
    public FilterRef addNamedRef(String name) {
        FilterRef ref = new FilterRef();
        refsByName.put(name, ref);
        return ref;
    }

    /**
     * Creates and registers a ref on the first request for a name, so later callers asking for the
     * same name share that one ref.
     */
    public FilterRef getRef(String name) {
        FilterRef ref = refsByName.get(name);
        if (ref == null) {
            ref = new FilterRef();
            refsByName.put(name, ref);
        }
        return ref;
    }

    /**
     * All or nothing: if any named argument is missing, not a Constant or not a Float, it returns
     * before changing anything. Otherwise every value is multiplied and the new constants are set
     * silently in one call. The evaluator then validates them against maxOutputPixelCount, and one
     * PRIORITY_0 change is fired. Example: with scaling 2, an argument holding 3.0f becomes 6.0f.
     */
    public void applyScaling(Filter filter, float scaling, String... args) {
        Filter[] argVals = new Filter[args.length];
        for (int i = 0; i < args.length; ++i) {
            Filter val = filter.getArg(args[i]);
            if (val == null) return;
            if (!(val instanceof Constant)) return;
            Object obj = ((Constant) val).getValue().getValue();
            if (!(obj instanceof Float)) return;
            argVals[i] = new Constant(((Float) obj) * scaling);
        }
        filter.setArgs(args, argVals, "SILENT");

        mEvaluator.validateArgs(this, filter, settings.maxOutputPixelCount);

        filter.fireChange(Filter.PRIORITY_0);
    }

    /**
     * Same steps as applyScaling with one factor per argument. scalings must have at least
     * args.length entries, or indexing throws.
     */
    public void applyScalings(Filter filter, float[] scalings, String... args) {
        Filter[] argVals = new Filter[args.length];
        for (int i = 0; i < args.length; ++i) {
            Filter val = filter.getArg(args[i]);
            if (val == null) return;
            if (!(val instanceof Constant)) return;
            Object obj = ((Constant) val).getValue().getValue();
            if (!(obj instanceof Float)) return;
            argVals[i] = new Constant(((Float) obj) * scalings[i]);
        }
        filter.setArgs(args, argVals, "SILENT");

        mEvaluator.validateArgs(this, filter, settings.maxOutputPixelCount);

        filter.fireChange(Filter.PRIORITY_0);
    }

    /**
     * Subtracts dx and dy from the Float constants named xName and yName: x 0.5 with dx 0.1
     * becomes 0.4. If only one of the two is a Float constant, only that one is updated; if
     * neither is, nothing is validated or fired.
     */
    public void applyTranslation(Filter filter, float dx, float dy, String xName, String yName) {
        Object x = null;
        Object y = null;
        Filter xValue = filter.getArg(xName);
        if (xValue != null && xValue instanceof Constant) {
            x = ((Constant) xValue).getValue().getValue();
        }
        Filter yValue = filter.getArg(yName);
        if (yValue != null && yValue instanceof Constant) {
            y = ((Constant) yValue).getValue().getValue();
        }
        if (x instanceof Float && y instanceof Float) {
            x = ((Float) x) - dx;
            y = ((Float) y) - dy;
            filter.setArgs(new String[]{xName, yName}, new Filter[]{new Constant(x), new Constant(y)}, "SILENT");
        } else if (x instanceof Float) {
            x = ((Float) x) - dx;
            filter.setArg(xName, new Constant(x), "SILENT");
        } else if (y instanceof Float) {
            y = ((Float) y) - dy;
            filter.setArg(yName, new Constant(y), "SILENT");
        } else {
            return;
        }

        mEvaluator.validateArgs(this, filter, settings.maxOutputPixelCount);

        filter.fireChange(Filter.PRIORITY_0);
    }


    public void applyScalingTranslation(Filter filter, float dx, float dy, String xName, String yName, String widthName) {
        Object x = null;
        Object y = null;
        Filter xValue = filter.getArg(xName);
        if (xValue != null && xValue instanceof Constant) {
            x = ((Constant) xValue).getValue().getValue();
        }
        Filter yValue = filter.getArg(yName);
        if (yValue != null && yValue instanceof Constant) {
            y = ((Constant) yValue).getValue().getValue();
        }
        Filter widthValue = filter.getArg(widthName);
        Object w = null;
        if (widthValue != null && widthValue instanceof Constant) {
            w = ((Constant) widthValue).getValue().getValue();
        }

        // The offsets are multiplied by the Float constant named widthName, or by 1 when it is
        // missing or of another type. Example: width 2.0 with dx 0.1 moves x down by 0.2.
        float scaling = 1f;
        if (w != null && w instanceof Float) {
            scaling = (Float) w;
        }

        if (x instanceof Float && y instanceof Float) {
            x = ((Float) x) - dx * scaling;
            y = ((Float) y) - dy * scaling;
            filter.setArgs(new String[]{xName, yName}, new Filter[]{new Constant(x), new Constant(y)}, "SILENT");
        } else if (x instanceof Float) {
            x = ((Float) x) - dx * scaling;
            filter.setArg(xName, new Constant(x), "SILENT");
        } else if (y instanceof Float) {
            y = ((Float) y) - dy * scaling;
            filter.setArg(yName, new Constant(y), "SILENT");
        } else {
            return;
        }

        mEvaluator.validateArgs(this, filter, settings.maxOutputPixelCount);

        filter.fireChange(Filter.PRIORITY_0);
    }


    public void applyTranslation(Filter filter, float dx, float dy) {
        applyTranslation(filter, dx, dy, "x", "y");
    }

    /**
     * Returns the length that picture-relative values are measured against; a null bitmap gives 0.
     * For a 300x400 bitmap the results are HEIGHT 400, MAX_WIDTH_HEIGHT 400, DIAGONAL 500,
     * MIN_WIDTH_HEIGHT 300, WIDTH 300, HEIGHT2 200 and WIDTH2 150.
     */
    public float getPictureScaling(Bitmap bitmap) {
        if (bitmap == null) return 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The default label sits on HEIGHT, so any referential not listed is measured by height.
        switch (pictureReferential) {
            default:
            case HEIGHT:
                return height;
            case MAX_WIDTH_HEIGHT:
                return Math.max(width, height);
            case DIAGONAL:
                return (float) Math.sqrt(width * width + height * height);
            case MIN_WIDTH_HEIGHT:
                return Math.min(width, height);
            case WIDTH:
                return width;
            case HEIGHT2:
                return height / 2.0f;
            case WIDTH2:
                return width / 2.0f;
        }
    }


    /**
     * Set through setPictureReferential and read only by getPictureScaling.
     */
    protected PictureReferential pictureReferential = PictureReferential.MAX_WIDTH_HEIGHT;

    public ArrayList<String> exposedParams = new ArrayList<>(); // parameter groups the applied effect shows (EffectType.apply)

    public void setPictureReferential(PictureReferential pictureReferential) {
        this.pictureReferential = pictureReferential;
    }

    /**
     * A NoiseImage generator fixed at 20 by 20.
     */
    public Filter getDefaultNoiseFilter() {
        Filter def = new NoiseImage();
        def.setArg("width", new Constant(20));
        def.setArg("height", new Constant(20));
        return def;
    }

    /**
     * Skips Identity wrappers by following "source". For result -> Identity -> Identity -> blur,
     * the blur filter's name is returned, and a chain that ends in null returns the string "null".
     */
    public String getTopFilterName() {
        Filter top = resultFilter;
        while (top instanceof Identity) {
            top = top.getArg("source");
        }
        return top == null ? "null" : top.getName();
    }

    public DataProvider dataProvider;

    // returns a copy of the result filter where the main source is replaced by a variable
    public Filter getVariableResultFilter() {
        // Works on a copy, so resultFilter itself is untouched. Every node whose
        // meta_source_priority is a Constant equal to the Integer MAIN_SOURCE_PRIORITY is replaced
        // by the same Variable instance, so several main loaders all map to one input.
        if (resultFilter == null) return null;

        Filter clone = resultFilter.copy();
        final Filter replacement = new Variable();
        clone.replaceAll(new TypedPredicate<Filter>() {
            @Override
            public boolean eval(Filter c) {
                if (c == null) return false;
                Filter priority = c.getArg("meta_source_priority");
                if (priority == null) return false;
                return priority instanceof Constant && ((Constant) priority).getValue().getValue().equals(MAIN_SOURCE_PRIORITY);
            }
        }, replacement);

        return clone;
    }

    /**
     * Owns the cache and performs pre-evaluation and argument validation. It is null until
     * assigned from outside the constructor.
     */
    public MultithreadedEvaluator mEvaluator;
    public Filter adjustmentsFilter;
    public Filter cropFilter;
    public Filter colorizer;

    /**
     * Starts as a CroppedImage over preFilter with all four edges at 0.
     */
    protected void initCropFilter() {
        cropFilter = new CroppedImage();
        cropFilter.setArg("source", preFilter);
        cropFilter.setArg("x1", new Constant(0));
        cropFilter.setArg("x2", new Constant(0));
        cropFilter.setArg("y1", new Constant(0));
        cropFilter.setArg("y2", new Constant(0));
    }

    protected void initAdjustmentsFilter() {
        colorizer = new ColorizedImage();
        resetAdjustmentsFilter();
    }

    /**
     * Points colorizer back at preFilter with color 0xFFFFFFFF, opaque white in Android's ARGB
     * color ints.
     */
    protected void resetAdjustmentsFilter() {
        colorizer.setArg("source", preFilter);
        colorizer.setArg("color", new Constant(0xFFFFFFFF));
    }


    /**
     * Returns null until a compute for the current result finishes, and again after a new request
     * clears the map. Reads share the mutex with the writers.
     */
    public Object getSourceProperty(String key) {
        synchronized (sourcePropertiesMutex) {
            if (sourceProperties != null) {
                return sourceProperties.get(key);
            }
        }
        return null;
    }

    /**
     * sourceProperties, sourcePropertiesSHA1, sourcePropertiesComputeThread and propertyComputers
     * are all read and written under sourcePropertiesMutex, except for the running thread's own
     * check of the thread field.
     */
    protected HashMap<String, Object> sourceProperties;
    protected String sourcePropertiesSHA1;
    protected Object sourcePropertiesMutex = new Object();
    protected HashMap<String, Function1> propertyComputers = new HashMap<>();
    protected Thread sourcePropertiesComputeThread = null;

    /**
     * Clears the finished map and records resultFilter's SHA1 as the target. If the cache already
     * holds a Bitmap under that SHA1, the compute starts now; otherwise nothing runs until
     * computeSourceProperties is called with a matching SHA1.
     */
    protected void requestComputeSourceProperties() {
        synchronized (sourcePropertiesMutex) {
            sourceProperties = null;
            // Clearing the thread field makes any compute still running find that it is no longer
            // current, so it discards its work.
            sourcePropertiesComputeThread = null;
            sourcePropertiesSHA1 = resultFilter.getSHA1();

            Value existingValue = getCache().get(sourcePropertiesSHA1);
            if (existingValue != null) {
                if (existingValue.getValue() instanceof Bitmap) {
                    Bitmap resultBitmap = (Bitmap) existingValue.getValue();
                    Log.d(TAG, "@@@@@@@@@@@@@@@@@ computing source property for " + sourcePropertiesSHA1);
                    computeSourceProperties(sourcePropertiesSHA1, resultBitmap);
                }
            }
        }
    }

    /**
     * Starts a compute only when computers are registered, no finished map exists and sha1 matches
     * the recorded target. A mismatched or stale sha1 is ignored.
     */
    public void computeSourceProperties(String sha1, Bitmap bitmap) {
        synchronized (sourcePropertiesMutex) {

            if (!propertyComputers.isEmpty() && sourceProperties == null) {
                if (!TextUtils.equals(sha1, sourcePropertiesSHA1)) return;

                Log.d(TAG, "@@@@@@@@@@@@@@@@@ Got SHA1 match - computing source properties");

                // The thread works on a snapshot, so addPropertyComputer calls made meanwhile do
                // not disturb its loop.
                final HashMap<String, Function1> computers = new HashMap<>(propertyComputers);
                sourcePropertiesComputeThread = new Thread() {
                    @Override
                    public void run() {

                        HashMap<String, Object> tmpProperties = new HashMap<>();

                        for (Map.Entry<String, Function1> p : computers.entrySet()) {

                            // Checked before each computer, so a superseded thread stops early.
                            if (sourcePropertiesComputeThread != this) return; // the computeThread has been changed - go out without modifying the result

                            try {
                                tmpProperties.put(p.getKey(), p.getValue().eval(bitmap));
                            } catch (Throwable t) {
                                // A failing computer stores "Error: " plus its message, and the
                                // remaining computers still run.
                                tmpProperties.put(p.getKey(), "Error: " + t.getMessage());
                            }
                        }

                        synchronized (sourcePropertiesMutex) {
                            // Publishes only if no newer request has replaced this thread in the
                            // meantime.
                            if (sourcePropertiesComputeThread == this) {
                                sourceProperties = tmpProperties;
                            }
                        }
                    }
                };
                sourcePropertiesComputeThread.start();
            }
        }
    }

    /**
     * Takes effect with the next compute; a running compute keeps its own snapshot.
     */
    public void addPropertyComputer(String id, Function1 computer) {
        synchronized (sourcePropertiesMutex) {
            propertyComputers.put(id, computer);
        }
    }

    /**
     * With an area set, the mask is put straight into srcFilter when that is allowed, which
     * changes the passed filter in place. Otherwise, in INTENSITY mode srcFilter comes back with
     * no mask, and in every other mode it is wrapped in a MaskBlend over preFilter. Without an
     * area, srcFilter is returned untouched.
     */
    public Filter getFilterWithAreaOfEffect(Filter srcFilter) {
        if (areaOfEffect.area != null) {
            Filter srcLowerDepFilter = srcFilter.getArg("source");
            // Direct masking is allowed only when srcFilter has no source, or its source equals
            // preFilter apart from its id.
            boolean lowerFilterMatchesPreFilter = srcLowerDepFilter == null || preFilter.equalsIgnoringId(srcLowerDepFilter);
            if (areaOfEffect.blendMode == BlendMode.INTENSITY) {
                // An existing "source mask" blocks direct masking, so a filter is never masked
                // twice. INTENSITY stores an integer blend type from MaskBlend.blendTypeToInt,
                // while the other paths store the string "NORMAL".
                if (srcFilter.isIntensityBlendable() && lowerFilterMatchesPreFilter && null == srcFilter.getArg("source mask")) {
                    srcFilter.setArg("source mask", areaOfEffect.area);
                    srcFilter.setArg("blend_type", new Constant(MaskBlend.blendTypeToInt("INTENSITY_BLEND")));
                    srcFilter.setArg("invert_area", new Constant(!areaOfEffect.negative));
                    return srcFilter;
                } else {
                    return srcFilter;
                }
            } else {
                if (srcFilter.isBlendable() && lowerFilterMatchesPreFilter && null == srcFilter.getArg("source mask")) {
                    srcFilter.setArg("source mask", areaOfEffect.area);
                    srcFilter.setArg("blend_type", new Constant("NORMAL"));
                    srcFilter.setArg("invert_area", new Constant(!areaOfEffect.negative));
                    return srcFilter;
                } else {
                    // srcFilter is blended with preFilter through the mask, so the effect shows
                    // only inside the selected area, or outside it when negative is set.
                    Filter maskBlend = new MaskBlend();
                    maskBlend.setArg("source", srcFilter);
                    maskBlend.setArg("source2", preFilter);
                    maskBlend.setArg("source mask", areaOfEffect.area);
                    maskBlend.setArg("blend_type", new Constant("NORMAL"));
                    maskBlend.setArg("invert_area", new Constant(!areaOfEffect.negative));
                    return maskBlend;
                }
            }
        } else {
            return srcFilter;
        }
    }

    // returns the combined filter for srcFilter and dstFilter using the areaOfEffect if defined
    public Filter getCombinedWithAreaOfEffect(Filter srcFilter, Filter dstFilter) {
        // With an area, it always builds a new MaskBlend with srcFilter as source and dstFilter as
        // source2 and blend type NORMAL. Without an area, srcFilter is returned unchanged.
        if (areaOfEffect.area != null) {
            Filter maskBlend = new MaskBlend();
            maskBlend.setArg("source", srcFilter);
            maskBlend.setArg("source2", dstFilter);
            maskBlend.setArg("source mask", areaOfEffect.area);
            maskBlend.setArg("blend_type", new Constant("NORMAL"));
            maskBlend.setArg("invert_area", new Constant(!areaOfEffect.negative));
            return maskBlend;
        } else {
            return srcFilter;
        }
    }

    /**
     * Null-safe on areaOfEffect itself, unlike the other area methods.
     */
    public boolean hasAreaOfEffect() {
        return areaOfEffect != null && areaOfEffect.area != null;
    }

    /**
     * Width over height of the pre-evaluated source, for example 1600x1200 gives 1.333. It falls
     * back to 1.0 when there is no source, pre-evaluation fails, or the size is not fixed.
     */
    public float getSourceAspectRatio(PapActivity context) {
        if (sourceFilter == null) {
            return 1.0f;
        }

        PreValue pv = preEval(sourceFilter, context);
        if (pv == null) {
            return 1.0f;
        }

        Type type = pv.getType();
        if (type instanceof com.bravotec.paplib.filter.type.Bitmap) {
            com.bravotec.paplib.filter.type.Bitmap bitmapType = (com.bravotec.paplib.filter.type.Bitmap) type;
            if (bitmapType.getWidth() != null && bitmapType.getHeight() != null) {
                return (float) bitmapType.getWidth() / (float) bitmapType.getHeight();
            }
        }

        return 1.0f;
    }


    /**
     * Takes maxOutputPixelCount from the model reached through context and uses the activity's
     * filter cache, not this model's settings field.
     */
    public PreValue preEval(Filter filter, PapActivity context) {
        EvalContext ec = new EvalContext();
        ec.context = context;
        ec.maxBitmapSize = context.getModel().getSettings().maxOutputPixelCount;
        ec.cache = context.getFilterCache();
        return mEvaluator.preEval(filter, null, null, ec);
    }

    /**
     * Does nothing without a state holding a result. Otherwise the changed arguments are written
     * into the filter first, and the result is cached under the filter's SHA1.
     */
    public void confirmProgressiveFilterInteraction(Filter filter, ProgressiveState state) {
        if (state != null && state.result != null) {
            // The SHA1 is taken after the arguments change, so the cached result sits under the
            // key of the updated filter.
            Filters.changeConstantArgs(filter, state.changedArgs);
            getCache().set(filter.getSHA1(), state.result);
        }
    }

    /**
     * Same store as confirmProgressiveFilterInteraction, applied to the running interaction.
     * interaction must be a FilterBasedProgressiveInteraction, or the cast throws.
     */
    public void progressiveFilterInteractionCheckpoint() {
        if (interaction != null) {
            FilterBasedProgressiveInteraction fbpi = (FilterBasedProgressiveInteraction) interaction;
            Filter filter = fbpi.getFilter();
            ProgressiveState state = fbpi.getState();
            if (state != null && state.result != null) {
                Filters.changeConstantArgs(filter, state.changedArgs);
                getCache().set(filter.getSHA1(), state.result);
            }
        }
    }

    /**
     * Set while a progressive interaction runs; read by progressiveFilterInteractionCheckpoint.
     */
    public ProgressiveInteraction interaction = null;

    /**
     * Sets up a history with 20 passed to its constructor and registers the model as its listener.
     * It then installs a Variable source and builds the crop and colorizer filters over preFilter.
     * settings, dataProvider and mEvaluator stay null here.
     */
    public Model() {
        filterHistory = new History(20);
        filterHistory.addListener(this);
        setSourceFilter(new Variable());
        initCropFilter();
        initAdjustmentsFilter();
    }

    public void enableIAP(String skuPaidVersion) {
    }
}
