/*
 * Hosts the app's main activity. It builds the model, the filter evaluator, analytics, crash
 * reporting, in-app billing and the memory manager, then turns model notifications into renders,
 * saves and shares. onCreate must build the model before the other init steps, because they read
 * model.settings. Full renders run one at a time as Tasks: under taskMutex, computeTask is the
 * running one and nextTask holds the latest request, while previews use the separate "vignettes"
 * queue. Save and share run as background tasks, and their results come back as Model messages to
 * update(). Pro status is rebuilt on each onCreate from salted flags in shared preferences and
 * also comes from purchase callbacks.
 */
package com.bravotec.paplib.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bravotec.gui.PictureView;
import com.bravotec.gui.Progress;
import com.bravotec.iap.DefaultIAPHandler;
import com.bravotec.iap.IAPHandler;
import com.bravotec.iap.util.IabHelper;
import com.bravotec.iap.util.IabResult;
import com.bravotec.iap.util.PapIAPHelper;
import com.bravotec.paplib.App;
import com.bravotec.paplib.Constants;
import com.bravotec.paplib.PapApplication;
import com.bravotec.paplib.R;
import com.bravotec.paplib.engine.BackgroundTask;
import com.bravotec.paplib.engine.DataProvider;
import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.engine.TaskCanceledException;
import com.bravotec.paplib.filter.Bookmarks;
import com.bravotec.paplib.filter.Cache;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.Evaluator;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.FilterListener;
import com.bravotec.paplib.filter.Identity;
import com.bravotec.paplib.filter.ImageFilter;
import com.bravotec.paplib.filter.MultithreadedEvaluator;
import com.bravotec.paplib.filter.ScaledBitmap;
import com.bravotec.paplib.filter.UsageCache;
import com.bravotec.paplib.filter.Value;
import com.bravotec.paplib.filter.progressive.ProgressiveState;
import com.bravotec.paplib.memory.MemoryManager;
import com.bravotec.paplib.model.Message;
import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.model.Settings;
import com.bravotec.paplib.model.UsageStats;
import com.bravotec.paplib.ui.util.CameraIntentHelper;
import com.bravotec.paplib.ui.util.FilterBasedProgressiveInteraction;
import com.bravotec.paplib.ui.util.PreviewCropper;
import com.bravotec.paplib.ui.util.TipDisplay;
import com.bravotec.gui.AndroidUtils;
import com.bravotec.util.Bitmaps;
import com.bravotec.util.Counter;
import com.bravotec.util.Crash;
import com.bravotec.util.Exceptions;
import com.bravotec.util.Flags;
import com.bravotec.util.Function1;
import com.bravotec.util.GLFrameBufferWorker;
import com.bravotec.util.Log;
import com.bravotec.util.PermissionHandler;
import com.bravotec.util.RunOnce;
import com.bravotec.util.Strings;
import com.bravotec.util.TypedFunction0;
import com.bravotec.util.TypedThunk2;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The activity observes the model through update(), reloads settings on any preference change and
 * receives memory-failure callbacks from MemoryManager as taskFailed.
 */
public class PapActivity extends Activity implements Observer, SharedPreferences.OnSharedPreferenceChangeListener, MemoryManager.Listener {

    /**
     * Request codes for runtime permission prompts, sorted by onRequestPermissionsResult.
     * CAMERA_REQUEST_PERMISSIONS and RESULT_LOAD_IMAGE share the value 1 but do not clash, because
     * permission results and activity results arrive in different callbacks.
     */
    public static final int WALLPAPER_REQUEST_PERMISSIONS = 2;
    public static final int CAMERA_REQUEST_PERMISSIONS = 1;
    public static final int SHARE_REQUEST_PERMISSIONS = 5;
    public static final int SAVE_REQUEST_PERMISSIONS = 4;
    public static final int RESULT_FOLDER_REQUEST_PERMISSIONS = 3;
    public static final int PLUS_ONE_REQUEST_CODE = 0;
    /**
     * Bit index of the pro flag in Flags. handleAppFlags, removeProMode and setProMode pass the
     * literal 0, which names the same bit.
     */
    protected static final int PRO_FLAG = 0;
    /**
     * Fragment tags. showPurchase registers the purchase screen under one of the two PURCHASE
     * tags, depending on settings.useWebviewPurchase.
     */
    protected static final String TIPS_FRAGMENT_TAG = "TIPS_FRAGMENT_TAG";
    protected static final String PURCHASE_FRAGMENT_TAG = "PURCHASE_FRAGMENT_TAG";
    protected static final String PURCHASEWEB_FRAGMENT_TAG = "PURCHASEWEB_FRAGMENT_TAG";
    protected static final String RESULTS_FRAGMENT_TAG = "RESULTS_FRAGMENT_TAG";
    protected static final String SETTINGS_FRAGMENT_TAG = "SETTINGS_FRAGMENT_TAG";
    protected static final String MAIN_FRAGMENT_TAG = "MAIN_FRAGMENT_TAG";
    public static final String TAG = PapActivity.class.toString();
    /**
     * Separate log tag for render messages, so their output can be filtered apart from the rest of
     * the activity's logging.
     */
    public static final String TAG_COMPUTE = PapActivity.class.toString()+".Compute";
    public static final boolean LOG_COMPUTE = false;

    public static final boolean MONITOR_TASKS = false;

    /**
     * Request codes for startActivityForResult. onActivityResult loads the returned image in Reset
     * mode for both the gallery pick and the camera capture.
     */
    public static final int RESULT_LOAD_IMAGE = 1;
    public static final int REQUEST_IMAGE_CAPTURE = 111;
    /**
     * launchComputeTask waits this long before showing the progress bar, so a render that finishes
     * within half a second never shows the bar at all.
     */
    private static final int DELAY_BEFORE_SHOWING_PROGRESS_IN_MS = 500;
    /**
     * This code is not one of the explicit cases in onRequestPermissionsResult, so its result goes
     * to the default branch and, when every permission is granted, on to permissionHandler.
     */
    public static final int FLICK_LOAD_PERMISSIONS = 6;

    /**
     * Category, action and label strings for analytics events. They are sent as given through
     * sendGoogleAnalyticsEvent, so changing one splits the reported data from earlier events.
     */
    public static final String GA_ACCEPT = "Accept";
    public static final String GA_CANCEL = "Cancel";
    public static final String GA_USER = "User";
    public static final String GA_LATER = "Later";

    public static final String GA_NEVER = "Never";
    /**
     * GA_NEW carries the same text as GA_ACCEPT, so events sent with either one read the same in
     * reports.
     */
    public static final String GA_NEW = "Accept";
    public static final String GA_SESSION_COUNT_TYPE = "Session count/type";
    public static final String GA_SESSION_COUNT = "Session count";
    public static final String GA_IMAGE_AND_FILTER = "Image+Filter";
    public static final String GA_LOAD_COUNT = "Load count";
    public static final String GA_FILTERS = "Filters";
    public static final String GA_PARAMETERS_COUNT = "Parameters count";
    public static final String GA_MAKE_COUNT = "Make count";
    public static final String GA_SAVE_COUNT = "Save count";
    public static final String GA_SHARE_COUNT = "Share count";

    public static final String GA_PALETTE_EDIT = "Palette edit";
    public static final String GA_ADS = "Ads";
    public static final String GA_AD_SHOWN = "Shown";
    public static final String GA_LAST_SESSION = "Last session";
    public static final String GA_MOSAIC_ART_LAB = "Mosaic Art Lab";

    public static final String GA_INSTAGRAM_FOLLOW = "Instagram follow";
    public static final String GA_DELETE = "Delete";
    public static final String GA_CROP_AND_REFRESH = "Crop source";
    public static final String GA_CROP = "Crop result";
    public static final String GA_PROPOSE_RATING = "Propose rating";
    public static final String GA_ERROR = "Error";
    public static final String GA_PROPOSE_RATING_RESPONSE = "Rating response";
    public static final String GA_CAMERA = "Camera";
    public static final String GA_FILTER = "Filter";
    public static final String GA_SHARE = "Share";
    public static final String GA_YES = "Yes";
    public static final String GA_PRO_PAGE = "Pro page";
    public static final String GA_SESSION = "Session";
    public static final String GA_SAVE = "Save";
    public static final String GA_REPEAT = "Repeat";
    public static final String GA_ADD = "Add";
    public static final String GA_SELECTION = "Select";
    public static final String GA_RESULT_IMAGE = "Result";
    public static final String GA_SOURCE_IMAGE = "Source";
    public static final String GA_LOAD = "Load";
    public static final String GA_SHOW_PRO = "Show PRO";
    public static final String GA_TWITTER_RESULTS = "Twitter";
    public static final String GA_INSTAGRAM_RESULTS = "Instagram";
    public static final String GA_ACTION = "Action";
    public static final String GA_SAVE_TYPE = "Save type";
    public static final String GA_SAVE_RESOLUTION = "Save resolution";
    public static final String GA_SAVE_FORMAT = "Save format";
    public static final String GA_RESULT_FOLDER = "Result Folder";
    public static final String GA_OPEN_EXISTING_RESULT = "Open existing result";
    public static final String  GA_PALETTE_SAVED = "Palette saved";
    public static final String GA_TOGGLED_ANALYTICS = "Toggled analytics";
    public static final String GA_IMAGE = "Image";
    public static final String GA_GLITCH = "Glitch";
    public static final String GA_PALETTE = "Palette";
    public static final String GA_TEXT = "Text";
    public static final String GA_ATTRIBUTES = "Attributes";
    public static final String GA_STICKER = "Sticker";
    public static final String GA_DICE = "Dice";
    public static final String GA_SAVE_PARAMETERS = "Save Parameters";
    public static final String GA_PARAMETERS = "Parameters";
    public static final String GA_HARDWARE = "Hardware";
    public static final String GA_OPENGL = "OpenGL";
    public static final String GA_SETTINGS = "Settings";
    public static final String GA_IAP = "In App Purchase";
    public static final String GA_RESULT_VIDEO = "ResultVideo";
    public static final String GA_WALLPAPER = "Wallpaper";
    public static final String GA_PALETTE_DELETED = "Palette deleted";
    public static final String GA_AD_NOT_READY = "Not ready";
    public static final String GA_PIXEL_SHAPE = "Pixel shape";
    public static final String GA_DITHERING = "Dithering";
    public static final String GA_BRIGHTNESS = "Brightness";
    public static final String GA_CONTRAST = "Contrast";
    public static final String GA_LOCAL_CONTRAST = "Local contrast";
    public static final String GA_SATURATION = "Saturation";
    public static final String GA_RESOLUTION = "Resolution";

    /**
     * Labels for the glitch effect variants, used as analytics labels.
     */
    public static final String GA_GLITCH_HSORT = "HSort";
    public static final String GA_GLITCH_VSORT = "VSort";
    public static final String GA_GLITCH_OTHER = "Other";
    public static final String GA_GLITCH_HSORT_ORDERED = "HSort ordered";
    public static final String GA_GLITCH_VSORT_ORDERED = "VSort ordered";
    public static final String GA_GLITCH_RGB_OFFSET = "RGB Offset";
    public static final String GA_GLITCH_WINDOWS = "Windows";
    public static final String GA_GLITCH_BUBBLE = "Bubble";
    public static final String GA_GLITCH_RGB_BLOCKS = "RGB Blocks";
    public static final String GA_GLITCH_BLOCKS = "Blocks";
    public static final String GA_GLITCH_MELT = "Melt";
    public static final String GA_GLITCH_SCATTER = "Scatter";
    public static final String GA_GLITCH_INTERLACE = "Interlace";
    public static final String GA_GLITCH_4SQUARE = "4 Squares";
    public static final String GA_GLITCH_REFERENCE_POINT = "Reference point";
    public static final String GA_GLITCH_SIMILAR_REPLACE = "Similar replace";
    public static final String GA_GLITCH_GOL = "Game of Life";

    public static final String GA_OUT_OF_MEMORY = "Out of memory";
    public static final String GA_OPTION_TO_SEE_PRO = "Option to see PRO";
    public static final String GA_DONT_SEE_PRO = "Don't see PRO";
    public static final String GA_SEE_PRO = "See PRO";
    public static final String GA_CONFIRM = "Confirm";
    public static final String GA_START = "Start";
    public static final String GA_PURCHASE_PRO = "Purchase PRO";
    public static final String GA_PURCHASED_PRO = "PRO Purchased!";
    public static final String GA_RESULT_AS_SOURCE = "Result as source";

    public static final String GA_OPEN_SOURCE_LICENSES = "Open Source Licenses";
    public static final String GA_SAND_TOY = "Sand Toy";
    public static final String GA_ERASER = "Eraser";
    public static final String GA_TIPS = "Tips";
    public static final String GA_POST = "PostProcessing";
    public static final String GA_SPECIAL = "SpecialProcessing";
    public static final String GA_PRE = "PreProcessing";
    public static final String GA_TYPE = "Type";
    public static final String GA_PRESETS = "Presets";
    public static final String GA_UNKNOWN = "Unknown";
    public static final String GA_MAKE = "Make";

    /**
     * States recorded by TaskMonitor. A task goes CREATED, then LAUNCHED, then zero or more
     * PARTIAL_RESULT, and returns to CREATED on a result so it can be launched again, or ends in
     * CANCEL.
     */
    public enum TaskState {CREATED, LAUNCHED, PARTIAL_RESULT, RESULT, CANCEL};

    /**
     * Per-task record kept by TaskMonitor. launchDate stays 0 until launch() stamps it, and log()
     * measures running time from it.
     */
    public class TaskData {
        public long launchDate;
        public TaskState state;

        public TaskData(TaskState state) {
            this.state = state;
        }
    }

    /**
     * Debug watchdog for task state changes. Entries are keyed by task.hashCode(), so two tasks
     * with equal hash codes share one record. Each method is synchronized on the monitor, so the
     * background loop and the callers see consistent maps.
     */
    public class TaskMonitor extends Thread {
        public HashMap<Integer,TaskData> states = new HashMap<Integer,TaskData>();
        public ArrayList<String> warnings = new ArrayList<String>();
        public TaskMonitor() {
        }

        /**
         * Registers or re-registers a task in CREATED. A repeat call logs a warning but still
         * resets the record, which makes the task launchable again.
         */
        public synchronized void create(Task task) {
            if (task == null) {
                addWarning("Attempt to createTritone a null task");
                return;
            }
            int hashCode = task.hashCode();
            TaskData taskData = states.get(hashCode);
            if (taskData != null) {
                addWarning("Creating a task that was already created.");
            }
            taskData = new TaskData(TaskState.CREATED);
            states.put(hashCode,taskData);
        }

        /**
         * Accepts a launch only from CREATED; from any other state it warns and leaves the record
         * unchanged. After a cancel, create() must be called before the task can be launched
         * again.
         */
        public synchronized void launch(Task task) {
            if (task == null) {
                addWarning("Attempt to launch a null task");
                return;
            }
            int hashCode = task.hashCode();
            TaskData taskData = states.get(hashCode);
            if (taskData == null) {
                addWarning("Launching a task from null state");
                return;
            }
            if (taskData.state != TaskState.CREATED) {
                addWarning("Launching a task in state: "+taskData.state);
                return;
            }
            // The launch time is what log() subtracts from the current time to find tasks that
            // have run too long.
            taskData.launchDate = System.currentTimeMillis();
            taskData.state = TaskState.LAUNCHED;
        }

        /**
         * Warns unless the task is LAUNCHED, but moves it to PARTIAL_RESULT anyway. So the second
         * partial result of the same run also logs "Partial result in state: PARTIAL_RESULT".
         */
        public synchronized void partialResult(Task task) {
            if (task == null) {
                addWarning("Partial result on a null task");
                return;
            }
            int hashCode = task.hashCode();
            TaskData taskData = states.get(hashCode);
            if (taskData == null) {
                addWarning("Partial resulting a task from null state");
                return;
            }
            if (taskData.state != TaskState.LAUNCHED)
                addWarning("Partial result in state: "+taskData.state);
            taskData.state = TaskState.PARTIAL_RESULT;
        }

        /**
         * A final result puts the task back in CREATED rather than in a separate finished state. A
         * result that arrives outside LAUNCHED or PARTIAL_RESULT is still applied after a warning.
         */
        public synchronized void result(Task task) {
            if (task == null) {
                addWarning("Result on a null task");
                return;
            }
            int hashCode = task.hashCode();
            TaskData taskData = states.get(hashCode);
            if (taskData == null) {
                addWarning("Resulting a task from null state");
                return;
            }
            if (taskData.state != TaskState.LAUNCHED
                    && taskData.state != TaskState.PARTIAL_RESULT)
                addWarning("Result in state: "+taskData.state);
            taskData.state = TaskState.CREATED;
        }
        /**
         * Marks the task CANCEL even from an unexpected state, after a warning. launch() refuses
         * CANCEL, so the record needs create() before it can be reused.
         */
        public synchronized void cancel(Task task) {
            if (task == null) {
                addWarning("Result on a null task");
                return;
            }
            int hashCode = task.hashCode();
            TaskData taskData = states.get(hashCode);
            if (taskData == null) {
                addWarning("Cancelling a task from null state");
                return;
            }
            if (taskData.state != TaskState.LAUNCHED
                    && taskData.state != TaskState.PARTIAL_RESULT)
                addWarning("Cancel in state: "+taskData.state);
            taskData.state = TaskState.CANCEL;
        }
        /**
         * Each warning is prefixed with the current epoch milliseconds, so ordering can be read
         * back from the log.
         */
        public synchronized void addWarning(String warning) {
            warnings.add(System.currentTimeMillis()+" : "+warning);

        }

        /**
         * Logs only the tasks still LAUNCHED or PARTIAL_RESULT for more than 2000 ms, then prints
         * every warning collected so far. Example: a task launched at t is logged with "running
         * for 2500ms" when checked at t+2500, and skipped when checked at t+1500.
         */
        public synchronized void log() {
            Log.d(TAG,"$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ TASK MONITOR");
            long time = System.currentTimeMillis();
            for (Integer task:states.keySet()) {
                TaskData taskData = states.get(task);
                if (taskData.state == TaskState.PARTIAL_RESULT
                        || taskData.state == TaskState.LAUNCHED) {
                    long span = time - taskData.launchDate;
                    if (span > 2000)
                        Log.d(TAG, "$$$$$ Task " + task + " state: "
                                + taskData.state+" running for "+span+"ms.");
                }
            }
            for (String warning : warnings) {
                Log.d(TAG, "$$$$$ Warning: " + warning);
            }

        }

        /**
         * Logs every 5 seconds for as long as the activity's monitorThread field is non-null.
         * onPause clears that field, so the loop ends after its next wake-up. An interrupted sleep
         * only prints the stack trace and still logs.
         */
        @Override
        public void run() {
            while (monitorThread != null) {
                try {
                    Thread.sleep(5000); } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                log();
            }
        }
    };
    /**
     * Created by initAnalytics only when data collection is on and the app uses Firebase. While it
     * is null, the Firebase branches of the send methods do nothing.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Supplied by the constructor. It gives the app-specific settings, model, SKUs, analytics
     * choices and provider authority.
     */
    protected App app;
    protected Settings settings;
    protected Model model;
    protected RequestQueue requestQueue;
    protected ScreenManager screenManager;
    /**
     * Holds the dialog last created by alert(), so isAlertShown() can stop render errors from
     * stacking up more alerts.
     */
    protected AlertDialog alertDialog = null;
    /**
     * Set only when settings.useNewBilling is true. onDestroy and onPurchaseProButton touch it
     * under the same condition.
     */
    public IAPHandler iapHandler;
    protected com.bravotec.paplib.ui.Parameters renderingParameters;

    /** Whether Google Play Services are available on the device */
    protected boolean googlePlayServicesAvailable = false;

    protected MemoryManager memoryManager;
    /**
     * Keeps the URI of the photo being captured, because onActivityResult reads it back from here
     * rather than from the result intent.
     */
    protected CameraIntentHelper cameraIntentHelper = new CameraIntentHelper();
    protected PictureView pictureView;
    /**
     * Created lazily by getPreviewCropper.
     */
    protected PreviewCropper previewCropper =null;
    /**
     * Shown and hidden by launchComputeTask and taskNext; task listeners feed its value through
     * setProgress.
     */
    protected Progress progress;

    /**
     * Created lazily and added to the coordinator layout the first time showFocus runs.
     */
    protected ViewFocus focusPoint;
    protected CoordinatorLayout coordinatorLayout;
    /**
     * Legacy billing helper. It stays null when new billing is used or the app has no public key,
     * and onActivityResult checks for null before asking it to handle results.
     */
    protected IabHelper mHelper;
    protected PapIAPHelper papIAPHelper;
    /**
     * Counts inventory queries started after a successful legacy billing setup.
     */
    protected int queryInventoryAttempts = 0;

    protected int taskPriority = 0;
    /**
     * Besides holding the monitor, a non-null value keeps TaskMonitor.run looping; onPause sets it
     * to null to stop that loop.
     */
    protected TaskMonitor monitorThread = null;
    protected PermissionHandler permissionHandler;

    /**
     * Android creates activities through a public no-argument constructor, so a concrete subclass
     * has to supply app and screenManager by calling this constructor from its own.
     */
    public PapActivity(App app, ScreenManager screenManager) {
        this.screenManager = screenManager;
        this.app = app;
        this.permissionHandler = new PermissionHandler(this);
    }

    /**
     * Startup order matters: views are looked up first, then the model is built, then each init
     * step reads model.settings. The early return skips every later init when model building
     * failed.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$ "+"PapActivity.onCreate " + savedInstanceState + " model="+model);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pap_main);

        // A null bundle means a fresh start. On a re-creation the fragment manager restores the
        // fragments itself, so adding the intro again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment intro = screenManager.getIntro();
            if (intro != null ) {
                getFragmentManager().beginTransaction().add(R.id.container, intro)
                        .commit();
            }
        }

        // Hidden at start; it is shown only by the delayed runnable in launchComputeTask.
        progress = (Progress)findViewById(R.id.progress);
        progress.setVisibility(View.GONE);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        // With readAgain false, the XML defaults are written only on the first run and never
        // overwrite values the user has changed.
        PreferenceManager.setDefaultValues(this, app.getPreferencesXMLId(), false);
        final SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        // From here on, every preference write, including the beta-filter write below, calls
        // onSharedPreferenceChanged, which reloads the model's settings.
        sharedPref.registerOnSharedPreferenceChangeListener(this);


        pictureView = (PictureView)findViewById(R.id.img_view);

        // Must precede handleAppFlags and the init calls below, which all dereference
        // model.settings.
        initModel();

        // initModel catches OutOfMemoryError, so model or settings can be missing here. The
        // activity then stays up with only its views and preference listener set.
        if (model == null || model.settings == null) return;

        // Enable the beta filters once on devices known to handle them
        RunOnce.run("advanced filters",this, new Runnable(){
            @Override
            public void run() {
                // Detection uses only substrings of the manufacturer, device, and hardware
                // strings, so no system API is queried. A match only ever turns the option on; on
                // a non-matching device nothing is written, so the user's own setting is kept.
                boolean on = false;
                if ("samsung".equals(Build.MANUFACTURER.toLowerCase())) {
                    if ((Build.DEVICE.contains("hero")
                            ||Build.DEVICE.contains("dream")
                            ||Build.DEVICE.contains("star")
                            ||Build.DEVICE.contains("beyond"))
                            )
                        on = true;
                }
                if ("samsungexynos8895".equals(Build.HARDWARE.toLowerCase()))
                    on = true;
                if (Build.HARDWARE.toLowerCase().contains("snapdragon")) {
                    if (Build.HARDWARE.toLowerCase().contains("855") || Build.HARDWARE.toLowerCase().contains("845") || Build.HARDWARE.toLowerCase().contains("835"))
                        on = true;
                }
                if (on) {
                    // Both the stored preference and the live settings object are updated, because
                    // settings were already loaded by initModel before this ran.
                    sharedPref.edit().putBoolean("use_beta_filters", on).commit();
                    getSettings().useBetaFilters = on;
                }
            }
        });
        // Runs after initModel because it may switch model.settings.appMode to PRO. It never
        // changes DEV, so the log-level choice just below is unaffected by it.
        handleAppFlags();
        if ("DEV".equals(model.settings.appMode))
            Log.level = Log.Level.DEBUG;
        else Log.level = Log.Level.WARNING;

        // Analytics and crash reporting come next; both return early or disable themselves when
        // collectData is off.
        initNetwork();
        initAnalytics();

        initCrashReport();
        initIAP();

        initBitmaps();
        initTips();
        initMemoryManager();
        // Runs last, so an image shared into the app is loaded only after the model, evaluator and
        // memory manager exist.
        handleIntent();
    }


    /**
     * Mirrors initIAP, which starts iapHandler only in new-billing mode; the legacy helper is not
     * stopped here.
     */
    @Override
    public void onDestroy() {
        if (model.settings.useNewBilling) {
            iapHandler.stop();
        }
        super.onDestroy();
    }

    /**
     * Takes the image URI from the intent data (a view request) or, failing that, from
     * EXTRA_STREAM (a share). Each accepted URI counts as an image load and is reported with the
     * label "intent".
     */
    protected void handleIntent()
    {
        // data passed into the intent
        Intent intent = getIntent();
        if(intent != null) {
            Uri data = intent.getData();
            if(data == null) {
                Bundle extras = intent.getExtras(); // data from share intents
                if(extras != null) {
                    data = (Uri) extras.get(Intent.EXTRA_STREAM);
                }
            }
            if (data != null) {
                // Reset mode replaces the current image and its state, as for a gallery pick.
                loadImageFromURI(data, Model.LoadMode.Reset);

                model.usageStats.imageLoad(this);
                sendGoogleAnalyticsEvent(GA_SOURCE_IMAGE, GA_LOAD, "intent");
            }

        }
    }

    /**
     * Registering in onStart and removing in onStop means model notifications reach update() only
     * while the activity is started.
     */
    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "@@@@@@@@@@ add MAinActivity observer");
        getModel().addObserver(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "@@@@@@@@@@ del MAinActivity observer");
        getModel().deleteObserver(this);
    }

    /**
     * Pausing the evaluator and stopping the GL worker frees rendering resources while the
     * activity is hidden. onResume restarts them in the reverse order.
     */
    @Override
    public void onPause() {
        super.onPause();
        model.mEvaluator.pause();
        GLFrameBufferWorker.stop();
        monitorThread = null;
    }


    @Override
    public void onResume() {
        Log.d(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$ "+"PapActivity.onResume model="+model);
        super.onResume();
        GLFrameBufferWorker.start(this);
        model.mEvaluator.resume();
        // Resetting timeOfNextAd to 0 on every resume clears any ad delay recorded in the usage
        // stats.
        getModel().usageStats.timeOfNextAd = 0;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG,"%%%%%%%%%%%%%%%%%%%%%%%%% onLowMemory!!!");
    }

    /**
     * Tips are drawn over the fragment container. In DEV mode, with the constant set, one-time
     * tips show on every run so they can be checked.
     */
    protected void initTips() {
        tipDisplay = new TipDisplay(this, (FrameLayout) findViewById(R.id.container));
        tipDisplay.setAlwaysShowOneTime("DEV".equals(getModel().getSettings().appMode)
                && Constants.ALWAYS_SHOW_ON_TIME_TIPS_FOR_DEV);
    }

    /**
     * Builds the model and hands it its collaborators: evaluator, data provider, settings and
     * usage stats. settings are assigned before model.loadSettings runs. OutOfMemoryError is
     * caught, which can leave the model only partly built; onCreate checks for that.
     */
    protected void initModel() {
        try {
            app.initConstants();
            settings = app.newSettings(this);
            model = app.newModel();
            model.mEvaluator = MultithreadedEvaluator.createDefault();
            // Preview helpers such as computeBitmap(Filter, Function1), withBitmap and
            // computePreviewBitmap evaluate on this "vignettes" queue, separate from the "main"
            // queue used for full results.
            model.mEvaluator.createQueue("vignettes", 2, 0.0f);
            model.dataProvider = new DataProvider(this,
                    new File(getFilesDir(), app.getCachedFilesDir()));
            model.dataProvider.loadFromSharedPreferences(this);
            model.settings = settings;
            model.usageStats = new UsageStats();
            model.loadSettings(this);
            model.usageStats.loadFromPreferences(this);
            // Posted to the main looper, so bookmarks load after onCreate returns.
            // checkBookmarksValid can then use settings and show alerts on a fully built activity.
            new Handler().post(new Runnable() {public void run() {
                model.filterBookmarks.loadFromSharedPreferences(PapActivity.this);
                checkBookmarksValid();
                model.fireBookmarksChanged();
            }});
        } catch (OutOfMemoryError e) {
            alert(getString(R.string.error_out_of_memory_unrecoverable));
        }
    }

    /**
     * The filter history and the result cache are registered as memory users. The activity's
     * taskFailed is called back when the manager reports a failed task.
     */
    protected void initMemoryManager() {
        memoryManager = new MemoryManager();
        memoryManager.addMemoryUser(model.filterHistory);
        memoryManager.addMemoryUser(model.getCache());
        memoryManager.addListener(this);
    }

    /**
     * Volley queue with a 1024*1024 byte (1 MiB) response cache in the app cache directory.
     * start() launches the dispatcher threads that serve the requests.
     */
    protected void initNetwork() {
        DiskBasedCache cache = new DiskBasedCache(getCacheDir(),1024*1024);
        BasicNetwork network = new BasicNetwork(new HurlStack());
        requestQueue = new RequestQueue(cache, network);
        requestQueue.start();
    }

    /**
     * Picks one of two billing paths. The new handler reports owned purchases through
     * handlePurchase, while the legacy helper sets up asynchronously and then queries inventory
     * through papIAPHelper's listener.
     */
    protected void initIAP() {
        if (model.settings.useNewBilling) {
            iapHandler = new DefaultIAPHandler(this) {
                @Override
                public void handlePurchase(Purchase p, boolean isNew) {
                    // Only the first SKU of a purchase is checked. "pro" enables pro mode and
                    // alerts only for a new purchase. Any other SKU is acknowledged when new and
                    // then enabled, so restored purchases re-enable features silently.
                    if ("pro".equals(p.getSkus().get(0))) {
                        if (isNew) {
                            PapActivity.this.sendGoogleAnalyticsEvent(GA_IAP, GA_PURCHASED_PRO, null);
                            alert(PapActivity.this.getString(R.string.main_iap_pro_notification));
                        }
                        PapActivity.this.model.enableProAppMode(true);
                    }
                    else {
                        if (isNew)
                            PapActivity.this.acknowledgeIAP(p.getSkus().get(0));
                        PapActivity.this.model.enableIAP(p.getSkus().get(0));
                    }
                }
            };
            iapHandler.init(this, getApp().getSKUs());
            iapHandler.start();
        } else {

            // Without a public key the legacy path is skipped, so mHelper and papIAPHelper stay
            // null.
            String publicKey = app.getIAPPublicKey();
            if (publicKey == null) {
                Log.d(TAG, "Skipping initIAP (no IAPs).");
                return;
            }
            papIAPHelper = new PapIAPHelper(this);
            // Create the helper, passing it our context and the public key to verify signatures with
            Log.d(TAG, "Creating IAB helper.");
            mHelper = new IabHelper(this, publicKey);

            mHelper.enableDebugLogging(true);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            Log.d(TAG, "Starting setup.");
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished.");

                    // A setup failure is reported to the user only when
                    // settings.reportIAPSetupProblems is on; otherwise it is silent and no
                    // inventory is queried.
                    if (result == null || !result.isSuccess()) {
                        // There was a problem setting up billing.
                        if (settings.reportIAPSetupProblems)
                            complain("Problem setting up in-app billing: " + result);
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d(TAG, "Setup successful. Querying inventory.");

                    // Copies the App's SKU list into the list of extra SKUs that the inventory
                    // query should return details for.
                    List<String> moreSkus = new ArrayList<String>();

                    for (String sku : app.getSKUs()) {
                        moreSkus.add(sku);
                    }

                    queryInventoryAttempts++;
                    mHelper.queryInventoryAsync(true, moreSkus, papIAPHelper.getInventoryListener());
                }
            });
        }
    }

    /**
     * Gives the Bitmaps utility its context. It must run before any bitmap loading, such as the
     * image loaded by handleIntent.
     */
    protected void initBitmaps() {
        Bitmaps.setContext(this);
    }

    /**
     * Can be called again from onSharedPreferenceChanged when collection is turned on. The null
     * check keeps one Firebase instance, and the legacy path recreates nothing harmful.
     * forceNoAnalytics is not checked here, but each send method checks it.
     */
    protected void initAnalytics() {
        if (!model.settings.collectData) return;

        if (app.useFirebaseRatherThanGoogleAnalytics()) {
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            }
        } else {
            googlePlayServicesAvailable = checkPlayServices();

            if (googlePlayServicesAvailable) {
                // A tracker resource id of 0 skips tracker creation.
                if (app.getXmlAppTracker() == 0) return;

                PapApplication application = (PapApplication) getApplication();
                // The returned tracker is not kept; the send methods fetch it again from the
                // application by the same name and id.
                application.getTracker(
                        PapApplication.TrackerName.APP_TRACKER,
                        app.getXmlAppTracker());
            }
        }
    }

    /**
     * Crashlytics starts only when analytics are not forced off and the user allows data
     * collection; otherwise the Crash wrapper is disabled.
     */
    protected void initCrashReport() {
        if (!app.forceNoAnalytics() && model.settings.collectData) {
            Fabric.with(this, new Crashlytics());
            Crash.enable();
        } else {
            Crash.disable();
        }
    }

    /**
     * Checks whether the device has Google Play Services available.
     */
    private boolean checkPlayServices() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == 0;
    }


    protected TipDisplay tipDisplay;

    /**
     * Each call starts its own thread, which sleeps and then posts the action to the UI thread. It
     * cannot be cancelled, and an interrupted sleep posts early.
     */
    public void runOnUiThread(final Runnable action, final long delay) {
        Thread t = new Thread() {
            public void run() {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                }
                PapActivity.this.runOnUiThread(action);
            }
        };
        t.start();
    }

    /**
     * On the Firebase path, collectData is not checked here; firebaseAnalytics exists only if
     * initAnalytics saw it on, and onSharedPreferenceChanged switches collection off when it is
     * turned off.
     */
    public void sendGoogleAnalyticsScreenView(String screen) {
        if (app.forceNoAnalytics()) return;

        if (app.useFirebaseRatherThanGoogleAnalytics()) {
            if (firebaseAnalytics != null) {
                firebaseAnalytics.setCurrentScreen(this, screen, null);
            }
            return;
        }

        if (!googlePlayServicesAvailable) return;
        if (!model.settings.collectData) return;

        PapApplication application = (PapApplication) getApplication();

        Tracker t = application.getTracker(
                PapApplication.TrackerName.APP_TRACKER, app.getXmlAppTracker());
        if (t == null) {
            Log.w(TAG,"could not send analytics screen view, tracker is null");
            return;
        }

        t.setScreenName(screen);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    public void sendGoogleAnalyticsEvent(String category, String action, String label) {
        if (app.forceNoAnalytics()) return;

        sendGoogleAnalyticsEvent(category, action, label, null);
    }

    /**
     * Firebase gets one event named after the category, with action, label and value as
     * parameters; the legacy tracker gets an event with the same four fields. Null arguments are
     * left out. Example: (GA_SOURCE_IMAGE, GA_LOAD, "intent") logs "Source" with action=Load and
     * label=intent.
     */
    public void sendGoogleAnalyticsEvent(String category, String action, String label, Integer value) {
        if (app.forceNoAnalytics()) return;

        if (app.useFirebaseRatherThanGoogleAnalytics()) {
            if (firebaseAnalytics != null) {
                Bundle params = new Bundle();
                if (action != null)
                    params.putString("action", action);
                if (label != null)
                    params.putString("label", label);
                if (value != null)
                    params.putInt("value", value);
                firebaseAnalytics.logEvent(category, params);

            }
            return;
        }
        // The legacy path also requires Play Services and the collectData setting; a missing
        // tracker is logged and the event dropped.
        Log.d(TAG,"sendGoogleAnalyticsEvent "+category+" googlePlayServicesAvailable="+googlePlayServicesAvailable+" collectData=" + model.settings.collectData);

        if (!googlePlayServicesAvailable) return;
        if (!model.settings.collectData) return;

        PapApplication application = (PapApplication) getApplication();

        Tracker t = application.getTracker(
                PapApplication.TrackerName.APP_TRACKER, app.getXmlAppTracker());
        if (t == null) {
            Log.w(TAG,"could not send analytics event, tracker is null");
            return;
        }
        HitBuilders.EventBuilder eb = new HitBuilders.EventBuilder();

        if (category != null) eb.setCategory(category);
        if (action != null) eb.setAction(action);
        if (label != null) eb.setLabel(label);
        if (value != null) eb.setValue(value);
        t.send(eb.build());
    }

    /**
     * Firebase receives only the throwable's message and the fatal flag. The legacy path sends a
     * description built by Exceptions.toString with a limit argument of 4.
     */
    public void sendGoogleAnalyticsException(Throwable t, boolean fatal) {
        if (app.forceNoAnalytics()) return;

        if (app.useFirebaseRatherThanGoogleAnalytics()) {
            if (firebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("message", t.getMessage());
                params.putBoolean("fatal", fatal);
                firebaseAnalytics.logEvent("exception", params);
            }
            return;
        }

        Log.d(TAG,"sendGoogleAnalyticsException "+t+" googlePlayServicesAvailable="+googlePlayServicesAvailable+" collectData=" + model.settings.collectData);

        if (!googlePlayServicesAvailable) return;
        if (!model.settings.collectData) return;

        PapApplication application = (PapApplication) getApplication();

        Tracker gt = application.getTracker(
                PapApplication.TrackerName.APP_TRACKER, app.getXmlAppTracker());
        if (gt == null) {
            Log.w(TAG,"could not send analytics exception, tracker is null");
            return;
        }
        HitBuilders.ExceptionBuilder eb = new HitBuilders.ExceptionBuilder();

        eb.setDescription(Exceptions.toString(t,4)).setFatal(fatal);
    gt.send(eb.build());
}

    /**
     * Opens the store page through the market: scheme. If no store app handles it,
     * ActivityNotFoundException falls back to the web store URL.
     */
    public void rateApp() {
        String packageName = getPackageName();
        Uri uri = Uri.parse("market://details?id="+packageName);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="+packageName)));
        }
    }

    public void showApp(String packageName) {
        Uri uri = Uri.parse("market://details?id="+packageName);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="+packageName)));
        }
    }

    /**
     * A non-null menu item selects the "menu" referrer and a null one the "popup" referrer. The
     * referrer is URL-encoded (%3D for '=' and %26 for '&') with spaces removed from the app name.
     * Example: "My App" yields "&referrer=utm_source%3DMyApp%26utm_medium%3Dmenu".
     */
    public void showMosaicArtLab(MenuItem i) {

        launchOrshowApp(i!=null,"com.bravotec.mosaic","com.bravotec.mosaic.gui.MosaicActivity",
                "&referrer=utm_source%3D"+ Strings.removeWhiteSpace(AndroidUtils.getApplicationName(this))+"%26utm_medium%3Dpopup",
                "&referrer=utm_source%3D"+ Strings.removeWhiteSpace(AndroidUtils.getApplicationName(this))+"%26utm_medium%3Dmenu");

    }

    /**
     * Same pattern as showMosaicArtLab, for another companion package and its main activity.
     */
    public void show8BitPhotoLab(MenuItem i) {
        launchOrshowApp(i != null, "com.bravotec.ebp", "com.bravotec.ebp.ui.MainActivity",
                "&referrer=utm_source%3D" + Strings.removeWhiteSpace(AndroidUtils.getApplicationName(this)) + "%26utm_medium%3Dpopup",
                "&referrer=utm_source%3D" + Strings.removeWhiteSpace(AndroidUtils.getApplicationName(this)) + "%26utm_medium%3Dmenu");
    }

    /**
     * Same pattern as showMosaicArtLab, for another companion package and its main activity.
     */
    public void showMirrorLab(MenuItem i) {

        launchOrshowApp(i!=null,"com.bravotec.mirror","com.bravotec.mirror.MirrorActivity",
                "&referrer=utm_source%3D"+ Strings.removeWhiteSpace(AndroidUtils.getApplicationName(this))+"%26utm_medium%3Dpopup",
                "&referrer=utm_source%3D"+ Strings.removeWhiteSpace(AndroidUtils.getApplicationName(this))+"%26utm_medium%3Dmenu");

    }

    /**
     * Same pattern as showMosaicArtLab, for another companion package and its main activity.
     */
    public void showChromaLab(MenuItem i) {
        launchOrshowApp(i!=null,"com.bravotec.chroma","com.bravotec.chroma.ChromaActivity",
                "&referrer=utm_source%3D"+ Strings.removeWhiteSpace(AndroidUtils.getApplicationName(this))+"%26utm_medium%3Dpopup",
                "&referrer=utm_source%3D"+ Strings.removeWhiteSpace(AndroidUtils.getApplicationName(this))+"%26utm_medium%3Dmenu");

    }

    /**
     * The referrer is appended unchanged to both the market: URL and the web fallback, so it must
     * already be URL-encoded.
     */
    public void showApp(String packageName, String referrer) {
        Uri uri = Uri.parse("market://details?id="+packageName+referrer);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="+packageName+referrer)));
        }
    }

    /**
     * The intent is pinned to the photo-sharing app's package. If nothing resolves it, the web
     * profile URL opens in whatever handles http links.
     */
    public void showInstagramUserAccount(String user) {
        Uri uri = Uri.parse("http://instagram.com/_u/"+user);

        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        i.setPackage("com.instagram.android");

        if (AndroidUtils.isIntentAvailable(this, i))
            startActivity(i);
        else
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/"+user)));
    }

    public void showYoutube(String url) {
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * The share is counted even when there is no result; the method then returns. The export
     * bitmap is written as JPEG at jpegShareQuality to a fixed file name in the share directory,
     * overwriting the last share, and exposed through the app's FileProvider. When both names are
     * given, the intent targets that activity directly.
     */
    public void shareResult(String packageName, String activityName) {
        model.usageStats.imageShare(this);
        if (model.resultBitmap == null)
            return;

        Bitmap bitmap = model.getBitmapForExport();

        /* Create the Intent */
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        if (packageName!=null&&activityName!=null) {
            emailIntent.setClassName(packageName, activityName);
        }

        /* Fill it with Data */
        emailIntent.setType("image/jpeg");
        emailIntent.putExtra(Intent.EXTRA_TEXT, app.getAppHashTag());

        /* Create file to share */
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole JPEG is built in memory first and then written, so a large export briefly
        // needs memory for both the bitmap and its compressed bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, model.settings.jpegShareQuality, bytes);
        File sharefile = new File(Model.getShareDir(this),Constants.SHARE_FILENAME+".jpg");
        FileOutputStream fo = null;
        try {
            sharefile.createNewFile();
            fo = new FileOutputStream(sharefile);
            fo.write(bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            // A write failure is only printed; the user sees no error and no chooser.
            return;
        } finally {
            if (fo!=null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /* Put Uri to the file in the Intent */
        emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                app.getApplicationId()+".provider", sharefile));

        /* Send it off to the Activity-Chooser */
        startActivity(Intent.createChooser(emailIntent, "Share Image"));
    }

    /**
     * An installed target app gets the current result shared straight to the named activity, or is
     * just launched when there is no result. Otherwise its store page opens, using referrer2 when
     * i is true (menu) and referrer1 when false (popup), and only that branch is reported to
     * analytics.
     */
    public void launchOrshowApp(boolean i, String packageName,String activityName,String referrer1,String referrer2) {
        if (AndroidUtils.isPackageInstalled(this, packageName)) {
            if (model.resultBitmap!=null) {
                shareResult(packageName, activityName);
            } else {
                startActivity(getPackageManager()
                        .getLaunchIntentForPackage(packageName));
            }
        } else {
            if (i) {
                showApp(packageName,referrer2);
            } else {
                showApp(packageName,referrer1);
            }
            sendGoogleAnalyticsEvent(GA_ACTION,"showPane2 "+packageName,Boolean.toString(i));
        }
    }


    /**
     * One blocking spinner at a time. showWaitDialog replaces the reference, and dismissWaitDialog
     * clears it unless the activity is finishing.
     */
    private ProgressDialog progressDialog;
    public void showWaitDialog(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);

        progressDialog.show();
    }
    public void dismissWaitDialog() {
        if (isFinishing())
            return;
        progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Asks for analytics consent and stores the answer under the "analytics" key through
     * AndroidUtils; both buttons write a value.
     */
    public void proposeAnalytics() {
        if (app.forceNoAnalytics()) return;

        proposeAction(
                getString(R.string.propose_analytics_title),
                getString(R.string.propose_analytics_text),
                getString(R.string.general_yes),
                getString(R.string.general_no),
                new Runnable() {
                    public void run() {
                        AndroidUtils.setDefaultPreference(PapActivity.this,
                                "analytics", true);
                    }
                },
                new Runnable() {
                    public void run() {
                        AndroidUtils.setDefaultPreference(PapActivity.this,
                                "analytics", false);

                    }
                }
        );
    }

    public void showPrivacyNotice() {
        AndroidUtils.showHtmlNotice(this,AndroidUtils.assetToString(this, "text/privacy_en.html"));
    }

    /**
     * Unlike proposeAction, this builds and shows the dialog on the calling thread, so it must be
     * called on the UI thread. LinkMovementMethod is what makes the clickable span in the text
     * respond, and the transparent highlight hides the tint on press.
     */
    public void proposeAnalyticsWithPrivacy() {
        if (app.forceNoAnalytics()) return;

        SpannableString message;

        // Running the span's action opens the privacy notice over the consent dialog.
        message = AndroidUtils.makeClickableBetweenHash(getString(R.string.propose_analytics_with_privacy_text), new Runnable() {
            @Override
            public void run() {
                showPrivacyNotice();
            }
        });

        View dialogView = LayoutInflater.from(this).inflate(R.layout.basic_text_dialog, null);
        final TextView textView = (TextView)dialogView.findViewById(R.id.text);
        textView.setText(message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.propose_analytics_title))
                .setView(dialogView)
                .setPositiveButton(getString(R.string.general_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                AndroidUtils.setDefaultPreference(PapActivity.this,
                                        "analytics", true);
                            }
                        })
                .setNegativeButton(getString(R.string.general_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                AndroidUtils.setDefaultPreference(PapActivity.this,
                                        "analytics", false);
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Tracks only dialogs shown through alert(); proposals and other dialogs are not seen.
     */
    public boolean isAlertShown() {
        return (alertDialog!=null)&&alertDialog.isShowing();
    }

    /**
     * Hands the message to alert() on the UI thread, so background tasks and listeners can raise
     * alerts.
     */
    public void postAlert(final String message) {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                alert(message);
            }
        });
    }

    /**
     * Must run on the UI thread; postAlert is the route from other threads. It is skipped while
     * finishing, and any Throwable from building or showing the dialog goes to the crash log
     * instead of ending the app.
     */
    public void alert(String message) {
        if (isFinishing())
            return;

        try {
            AlertDialog.Builder bld = new AlertDialog.Builder(this);
            bld.setMessage(message);
            bld.setNeutralButton(getString(R.string.general_OK), null);
            Log.d(TAG, "Showing alert dialog: " + message);
            alertDialog = bld.create();
            alertDialog.show();
        } catch(Throwable e) {
            Crash.logException(e);
        }
    }

    /**
     * Plain toasts are short ones.
     */
    public void toast(String message) {
        toastShort(message);
    }

    /**
     * Writes an error log line and shows the message after a localized prefix.
     */
    public void complain(String message) {
        Log.e(TAG, "**** Error: " + message);
        alert(getString(R.string.main_complain_prefix)+" "+message);
    }

    /**
     * These three hooks do nothing in this class; showChangeLogOnFirstNewRun and the permission
     * callback call them, so any behavior needs an override.
     */
    public void showChangeLog() {
    }

    public void showMenu(View v) {
    }

    public void showResultsFolder() {
    }

    /**
     * Posts to the UI thread, so the save and share tasks can call it from their background
     * threads.
     */
    public void toastShort(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PapActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void toastLong(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PapActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs the request at once on the caller's thread. An OutOfMemoryError triggers a GC hint and
     * an out-of-memory dialog; any other Throwable shows a generic error with its message. Both
     * dialogs are posted to the UI thread and skipped while finishing.
     */
    public void handleUserRequest(Runnable runnable) {
        try {
            runnable.run();
        } catch (OutOfMemoryError e) {
            System.gc();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing())
                        new AlertDialog.Builder(PapActivity.this)
                                .setTitle(getString(R.string.error_out_of_memory_title))
                                .setMessage(getString(R.string.error_out_of_memory_text))
                                .setPositiveButton(getString(R.string.general_OK), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                }
            });
        } catch (final Throwable t) {
            t.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing())
                        new AlertDialog.Builder(PapActivity.this)
                                .setTitle(getString(R.string.unexpected_error_title))
                                .setMessage(getString(R.string.unexpected_error_text) + " : " + t.getMessage())
                                .setPositiveButton(getString(R.string.general_OK), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                }
            });
        }
    }

    /**
     * Shortcut with Confirm/Cancel labels, where cancelling does nothing.
     */
    public void proposeAction(String title, String message, Runnable a) {
        proposeAction(title, message, getString(R.string.general_confirm), getString(R.string.general_cancel), a);
    }

    /**
     * Shortcut with Yes/No labels, where "No" does nothing.
     */
    public void proposeYesNoAction(String title, String message, Runnable a) {
        proposeAction(title, message, getString(R.string.general_yes), getString(R.string.general_no), a);
    }

    /**
     * Posts the dialog to the UI thread, so it can be called from any thread. The positive button
     * runs action, which must be non-null; the negative button only closes.
     */
    public void proposeAction(final String title, final String message, final String yes, final String no, final Runnable action) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(PapActivity.this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        action.run();
                                    }
                                })
                        .setNegativeButton(no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                    }
                                });
                AlertDialog confirmDialog = builder.create();
                confirmDialog.show();
            }
        });
    }

    /**
     * Same as above, except "No" runs cancel, which must then be non-null. Dismissing with back or
     * an outside tap runs neither runnable, since no cancel listener is set.
     */
    public void proposeAction(final String title, final String message, final String yes, final String no, final Runnable action, final Runnable cancel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(PapActivity.this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        action.run();
                                    }
                                })
                        .setNegativeButton(no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        cancel.run();
                                    }
                                });
                AlertDialog confirmDialog = builder.create();
                confirmDialog.show();
            }
        });
    }

    protected String requestedResultFilterSHA1 = null;
    protected int requestedResultFilterPriority = 0;

    /**
     * Does nothing when the App reports no recent picture.
     */
    public void pickRecentPicture() {
        String p = app.getRecentPicturePath();
        if (p != null) pickRecentPicture(p);
    }

    /**
     * The plain file path becomes a file: URI and is loaded in Reset mode, counted as a load and
     * reported with the label "recent".
     */
    public void pickRecentPicture(String path) {
        loadImageFromURI(Uri.fromFile(new File(path)), Model.LoadMode.Reset);
        model.usageStats.imageLoad(this);
        sendGoogleAnalyticsEvent(GA_SOURCE_IMAGE, GA_LOAD, "recent");
    }

    protected void loadImageFromURI(Uri uri, Model.LoadMode mode) {
        loadImageFromURI(uri, mode, null);
    }

    /**
     * A null suggestedSize leaves the load size to the model.
     */
    protected void loadImageFromURI(Uri uri, Model.LoadMode mode, Integer suggestedSize) {
        Log.d(TAG, "############## loadImageFromURI : " + uri);
        model.loadImage(this, uri, mode, suggestedSize);
    }

    /**
     * Same as loadImageFromURI but goes through Model.loadImageSilent.
     */
    protected void loadImageFromURISilent(Uri uri, Model.LoadMode mode, Integer suggestedSize) {
        Log.d(TAG, "############## loadImageFromURI : " + uri);
        model.loadImageSilent(this, uri, mode, suggestedSize);
    }

    /**
     * Evaluates on the "vignettes" queue in preview mode, capped at maxOutputPixelCount. f gets
     * the raw value of each partial and final result, and the error text on failure, so it can run
     * several times and must check the type of its argument.
     */
    public void computeBitmap(Filter filter, Function1 f) {
        MultithreadedEvaluator mEvaluator = getModel().mEvaluator;

        EvalContext context = new EvalContext(this, null);
        context.dataProvider = model.dataProvider;
        context.cache = mEvaluator.getCache();
        context.maxBitmapSize = model.settings.maxOutputPixelCount;
        context.preview = true;

        mEvaluator.eval(filter, "vignettes", context, new MultithreadedEvaluator.EvalListener() {
            @Override
            public void onEvalResult(Filter filter, String queueName, Value result) {
                f.eval(result.getValue());
            }

            @Override
            public void onEvalPartialResult(Filter filter, String queueName, Value result) {
                f.eval(result.getValue());
            }

            @Override
            public void onEvalError(Filter filter, String queueName, String message) {
                f.eval(message);
            }
        });
    }

    /**
     * Uses the full output pixel cap and no error handler.
     */
    public void withBitmap(Filter filter, TypedThunk2<Filter,Bitmap> f) {
        withBitmap(filter,f,null);
    }

    public void withBitmap(Filter filter, TypedThunk2<Filter,Bitmap> f, final TypedThunk2<Filter,String> errorHandler) {
        withBitmap(filter, model.settings.maxOutputPixelCount, f, errorHandler);
    }

    /**
     * Unwraps Bitmap or ScaledBitmap results, both partial and final, so f can be called more than
     * once per evaluation. Any other value, and evaluation errors, go to errorHandler; with a null
     * handler they are dropped without notice.
     */
    public void withBitmap(Filter filter, int maxPixelCount,  TypedThunk2<Filter,Bitmap> f, final TypedThunk2<Filter,String> errorHandler) {
        MultithreadedEvaluator mEvaluator = getModel().mEvaluator;

        EvalContext context = new EvalContext(this, null);
        context.dataProvider = model.dataProvider;
        context.cache = mEvaluator.getCache();
        context.maxBitmapSize = maxPixelCount;
        context.preview = true;

        mEvaluator.eval(filter, "vignettes", context, new MultithreadedEvaluator.EvalListener() {
            @Override
            public void onEvalResult(Filter filter, String queueName, Value result) {
                if (result.getValue() instanceof Bitmap)
                    f.eval(filter, (Bitmap)result.getValue());
                else if (result.getValue() instanceof ScaledBitmap)
                    f.eval(filter, ((ScaledBitmap)result.getValue()).bitmap);
                else if (errorHandler != null)
                    errorHandler.eval(filter, "result not a bitmap:"+result.getValue());
            }

            @Override
            public void onEvalPartialResult(Filter filter, String queueName, Value result) {
                if (result.getValue() instanceof Bitmap)
                    f.eval(filter, (Bitmap)result.getValue());
                else if (result.getValue() instanceof ScaledBitmap)
                    f.eval(filter, ((ScaledBitmap)result.getValue()).bitmap);
                else if (errorHandler != null)
                    errorHandler.eval(filter, "partial result not a bitmap:" + result.getValue());
            }

            @Override
            public void onEvalError(Filter filter, String queueName, String message) {
                if (errorHandler != null) errorHandler.eval(filter, message);
            }
        });
    }

    /**
     * With singleEvalQueue on, previews share the "main" queue and the default context, which
     * carries the memory manager; otherwise they use "vignettes". The size cap comes from the
     * evaluator for the requested width and height. Only final results and errors reach f, and
     * exceptions thrown by eval are just logged.
     */
    public void computePreviewBitmap(Filter filter, int width, int height, final Function1 f) {
        MultithreadedEvaluator mEvaluator = getModel().mEvaluator;

        EvalContext context = null;
        String queueName;

        if (getSettings().singleEvalQueue) {
            queueName = "main";
            context = getDefaultEvalContext(null);
        } else {
            queueName = "vignettes";
            context = new EvalContext(this, null);
        }
        context.dataProvider = model.dataProvider;
        context.cache = mEvaluator.getCache();
        context.maxBitmapSize = mEvaluator.getRecommendedMaxBitmapSize(width, height);
        context.preview = true;

        try {
            mEvaluator.eval(filter, queueName,context, new MultithreadedEvaluator.EvalListener() {
                @Override
                public void onEvalResult(Filter filter, String queueName, Value result) {
                    f.eval(result.getValue());
                }

                @Override
                public void onEvalError(Filter filter, String queueName, String message) {
                    f.eval(message);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error computing preview for filter: " + filter.out());
            e.printStackTrace();
        }
    }

    /**
     * Tallies cache hits and misses for image filters; it is rebuilt on each
     * updateFilterPriorities.
     */
    Counter filterCounter;

    /**
     * At most one full render runs at a time. computeTask is the running Task, and nextTask is the
     * most recent request still waiting; a newer request overwrites it, so the last one wins.
     * Every read and write of the pair happens under taskMutex.
     */
    protected Task computeTask;
    protected Task nextTask;
    protected Object taskMutex = new Object();

    public void computeBitmap(final Filter filter, final Object options) {
        computeBitmap(filter, options, null);
    }

    /**
     * Variable filters are not rendered. The priority is 2 unless options is a HashMap, in which
     * case its "PRIORITY" entry is used. The task reports the result to the model, hands a
     * ProgressiveState to interaction when there is one, and gives up its slot through taskNext.
     */
    public void computeBitmap(final Filter filter, final Object options, final FilterBasedProgressiveInteraction interaction) {
        if (filter.isVariable()) return;

        int pri = 2;


        if ((options instanceof HashMap)) {
            pri = (Integer)((HashMap)options).get("PRIORITY");
        }

        final int priority = pri;

        // The new task is stored in nextTask under taskMutex, where the launch decision below reads
        // it and launchComputeTask clears it.
        final Task newTask = new Task() {
            // The evaluation listener needs the task itself for taskNext; inside the anonymous
            // listener, this would mean the listener.
            Task self = this;

            // An "OOM_ERROR" cancel message produces an out-of-memory alert through postAlert,
            // because cancels can come from background threads.
            public void onCancel(String message) {
                if ("OOM_ERROR".equals(message))
                    postAlert(getString(R.string.error_out_of_memory_text));

            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void run() {
                // Forwards task progress to the activity's progress bar through setProgress.
                addListener(new Listener() {
                    @Override
                    public void notifyProgress(float progress) {
                        PapActivity.this.setProgress(progress);
                    }

                    @Override
                    public void notifyError(String errorMessage) {
                    }
                });

                // The priority is set under taskMutex because onEvalPartialResult compares it with
                // nextTask's priority under the same lock.
                synchronized (taskMutex) {
                    this.setPriority(priority);
                }
                try {
                    // Only renders with a positive priority are reported as a "Make"; priority-0
                    // renders are not counted.
                    if (priority > 0) {
                        sendGoogleAnalyticsEvent(GA_FILTERS, GA_MAKE, "");
                    }

                    // The default context carries this task and the memory manager and is capped
                    // at the full output pixel count.
                    EvalContext context = getDefaultEvalContext(this);
                    context.interaction = interaction;

                    model.mEvaluator.eval(filter, "main", context,new MultithreadedEvaluator.EvalListener() {

                        @Override
                        public void onEvalResult(Filter filter,String queueName, final Value result) {
                                    model.usageStats.filterRun(PapActivity.this);

                                    Bitmap bitmap = null;
                                    if (result.getValue() instanceof Bitmap) {
                                        bitmap = (Bitmap) result.getValue();
                                        getModel().setResult(bitmap);
                                        taskNext(self);
                                    } else if (result.getValue() instanceof ScaledBitmap) {
                                        bitmap = ((ScaledBitmap) result.getValue()).bitmap;
                                        getModel().setResult(bitmap);
                                        taskNext(self);
                                    }   else if (result.getValue() instanceof ProgressiveState
                                            && context.interaction != null) {
                                        ProgressiveState state = (ProgressiveState) result.getValue();
                                        interaction.setState(state);
                                        if (state.result!=null)
                                            getModel().setResult(state.result);
                                        taskNext(self);
                                    } else {
                                        Log.d(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!! compute did not return a bitmap: " + result.getValue());
                                    }
                                    if (bitmap != null) {
                                        model.computeSourceProperties(result.getSHA1(), bitmap);
                                    }
                        }

                        // ScaledBitmap partials update the shown result at once. The task then
                        // yields only to a waiting task of strictly higher priority. Example:
                        // running at 0 with 2 waiting, it cancels itself at its next partial and
                        // launches the waiting task; with 0 waiting it keeps going.
                        public void onEvalPartialResult(Filter filter, String queueName, Value result) {
                            model.usageStats.filterRun(PapActivity.this);
                            if (result.getValue() instanceof ScaledBitmap) {
                                Bitmap bitmap = ((ScaledBitmap) result.getValue()).bitmap;
                                getModel().setResult(bitmap);
                            }
                            // Yield to a pending task with a higher priority
                            synchronized (taskMutex) {
                                if (nextTask != null && nextTask.getPriority() > getPriority()) {
                                    cancel();
                                    taskNext(self);
                                }
                            }
                        }

                        // Errors cancel the task and free the slot. Only messages that start with
                        // "Unexpected" reach the user, and only when no alert() dialog is already
                        // showing, so a burst of errors shows one dialog.
                        public void onEvalError(Filter filter, String queueName, final String message) {
                            cancel();
                            taskNext(self);
                            if (message.startsWith("Unexpected")) runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (!PapActivity.this.isAlertShown())
                                            PapActivity.this.alert(message);
                                    }
                                });
                        }
                    });
                } catch (TaskCanceledException e) {
                }
            }};
        // Launch rule: with nothing running, the new task starts at once. Otherwise a priority of
        // 1 or more, or one above the running task's, cancels the running task and starts this
        // one. Example: running at 2, a new 0 request waits in nextTask until taskNext, while a
        // new 1 request pre-empts it.
        synchronized (taskMutex) {
            nextTask = newTask;
            if (computeTask == null) {
                launchComputeTask();
            } else if (nextTask != null) {
                if (priority >= 1 || priority > computeTask.getPriority()) {
                    computeTask.cancel();
                    launchComputeTask();
                }
            }
        }
    }

    /**
     * Contexts from here are tied to the given task and have the memory manager. The preview flag
     * is left at its default, unlike the preview helpers.
     */
    @NonNull
    public EvalContext getDefaultEvalContext(Task self) {
        EvalContext context = new EvalContext(this, self);
        context.dataProvider = model.dataProvider;
        context.cache = model.mEvaluator.getCache();
        context.memoryManager = getMemoryManager();
        context.maxBitmapSize = model.settings.maxOutputPixelCount;
        return context;
    }

    /**
     * Frees the render slot no matter which task asks, hides the progress bar and starts any
     * waiting task.
     */
    private void taskNext() {
        synchronized (taskMutex) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.setVisibility(View.GONE);
                }
            });
            computeTask = null;
            if (nextTask != null) launchComputeTask();
        }
    }

    /**
     * Frees the slot only when self is still the running task. Late callbacks from a task that was
     * cancelled and replaced therefore cannot clear its successor or launch a second task beside
     * it.
     */
    private void taskNext(Task self) {
        synchronized (taskMutex) {
            if (self == computeTask) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                    }
                });
                computeTask = null;
                if (nextTask != null) launchComputeTask();
            }
        }
    }

    /**
     * Callers must hold taskMutex, and each caller in this class does. It moves nextTask into
     * computeTask and clears nextTask. The delayed runnable shows the progress bar only if that
     * same task is still running after the delay, so quick renders show no bar.
     */
    private void launchComputeTask() {
        // delay before showing progress bar
        final Task computeTaskAtThatTime = nextTask;
        runOnUiThread(new Runnable() {
            public void run() {
                synchronized (taskMutex) {
                    if (computeTask==computeTaskAtThatTime)
                        progress.setVisibility(View.VISIBLE);
                }
            }
        }, DELAY_BEFORE_SHOWING_PROGRESS_IN_MS);

        progress.setProgress(0);
        computeTask = nextTask;
        nextTask = null;

        if (computeTask == null) {
            return;
        }

        BackgroundTask backgroundTask;
        // BackgroundTask runs the Task with the App's rendering text.
        backgroundTask = new BackgroundTask(PapActivity.this, computeTask, app.getRenderingText());
        backgroundTask.execute();
    }

    /**
     * True only when nothing is running and nothing is waiting.
     */
    public boolean notComputing() {
        synchronized (taskMutex) {
            return ((computeTask == null) && (nextTask ==null));
        }
    }

    /**
     * Loads the captured photo from the helper's URI, bounded by sourceViewResolution in both
     * dimensions.
     */
    protected Bitmap getPhoto() {
        int rx = model.settings.sourceViewResolution;
        int ry = model.settings.sourceViewResolution;

        Bitmap bm = Bitmaps.loadBitmap(this,cameraIntentHelper.getCurrentPhotoURI(), rx, ry, null);
        return bm;
    }

    private Evaluator evaluator = new Evaluator();

    /**
     * Each result-filter change starts a thread that raises the cache priorities for the new
     * filter tree and then queues a render. It runs inside memoryManager.attempt with the argument
     * 2 and a fallback that posts an out-of-memory alert. The progressive interaction is passed
     * only when the model's interaction is of that type.
     */
    public void initResultFilterHandling() {
        model.resultFilter.addListener(new FilterListener() {

            @Override
            public void onChange(final Filter filter, final Object options) {
                new Thread() {
                    public void run() {
                        getMemoryManager().attempt(new TypedFunction0<Object>() {
                            @Override
                            public Object eval() {
                                updateFilterPriorities();

                                if (model.interaction instanceof FilterBasedProgressiveInteraction) {
                                    computeBitmap(filter, options, (FilterBasedProgressiveInteraction) model.interaction);
                                } else {
                                    computeBitmap(filter, options, null);
                                }
                                return null;
                            }
                        }, 2, new Runnable() {
                            @Override
                            public void run() {
                                postAlert(getString(R.string.error_out_of_memory_unrecoverable));
                            }
                        });
                    }
                }.start();
            }
        });

    }

    /**
     * Empties the filter cache first, so the render of the current result filter computes every
     * stage again; Filter.PRIORITY_1 goes through the same options lookup as other callers.
     */
    public void clearCacheAndRecomputeResult() {
        getFilterCache().clear();
        if (model.resultFilter != null && !model.resultFilter.isVariable())
            computeBitmap(model.resultFilter, Filter.PRIORITY_1);
    }

    /**
     * Synchronized on the activity because result-change threads can call it at the same time. It
     * acts only when the evaluator's cache is a UsageCache, clears the earlier special priorities,
     * then walks the filter tree from the root, resetting the counter and the log string.
     */
    protected synchronized void updateFilterPriorities() {
        if (model.resultFilter == null) return;
        if (!(model.mEvaluator.getCache() instanceof UsageCache)) return;

        UsageCache cache = (UsageCache)model.mEvaluator.getCache();

        cache.clearSpecialPriorities();

        filterCounter = new Counter();
        updateFilterPrioritiesLogStr = "";
        recurseFilterTreeAndUpdatePriorities(cache, model.resultFilter, 0);
    }

    /**
     * level counts the non-Identity filters on the path from the root to f, including f, so
     * Identity wrappers are transparent. An ImageFilter at level 2 gets 100000, also applied to
     * its size-capped SHA1 for each preview size; every other ImageFilter gets 10000. Example:
     * root, then Identity, then an ImageFilter gives level 2 and the high priority. A null
     * argument is logged, and its recursion call returns at once.
     */
    protected void recurseFilterTreeAndUpdatePriorities(UsageCache cache, Filter f, int level) {
        if (f == null) return;
        if (!(f instanceof Identity)) {
            level++;

            if (f instanceof ImageFilter) {
                if (level == 2) {
                    cache.setSpecialPriority(f.getSHA1(), 100000.);
                    updateFilterPrioritiesLogStr = MultithreadedEvaluator.debugGetFilterType(f) + "[" + MultithreadedEvaluator.getAbbreviatedSHA1(f.getSHA1()) + "]" + "-100000" + " " + updateFilterPrioritiesLogStr;
                    for (int cap : model.mEvaluator.getPreviewSizes())
                        cache.setSpecialPriority(MultithreadedEvaluator.getSizeCapSHA1(f.getSHA1(), cap), 100000.);
                } else {
                    cache.setSpecialPriority(f.getSHA1(), 10000.);
                    updateFilterPrioritiesLogStr = MultithreadedEvaluator.debugGetFilterType(f) + "[" + MultithreadedEvaluator.getAbbreviatedSHA1(f.getSHA1()) + "]" + "-10000" + " " + updateFilterPrioritiesLogStr;
                }

                // Looks the filter up with silentGet just to count a hit or a miss in
                // filterCounter.
                Value v = cache.silentGet(f.getSHA1());
                filterCounter.inc(v==null?"miss":"hit");
            }
        }

        for (int i = 0, N = f.getArgCount(); i < N; ++i) {
            Filter g = f.getArg(f.getArgName(i));
            if (g==null) {
                Log.d(TAG,"~~~~~~~ !!!!!!!!!!!!!!!!!!! NULL arg: "+f.getClass().getName()+"."+f.getArgName(i));
            }
            recurseFilterTreeAndUpdatePriorities(cache, g, level);
        }

    }

    String updateFilterPrioritiesLogStr = "";

    /**
     * The helper checks the camera permission. A prompt result comes back under
     * CAMERA_REQUEST_PERMISSIONS, which calls takePicture, and the photo arrives in
     * onActivityResult under REQUEST_IMAGE_CAPTURE.
     */
    public void checkPermissionsAndTakePicture() {
        cameraIntentHelper.checkPermissionsAndTakePicture(this);
    }

    /**
     * Counted as a load before the picker opens, even if the user cancels. When video import is
     * allowed, any MIME type can be picked. If GET_CONTENT throws, ACTION_PICK on the external
     * image store is tried, and if that also has no handler the user is told.
     */
    public void chooseImage() {
        model.usageStats.imageLoad(this);
        sendGoogleAnalyticsEvent(GA_SOURCE_IMAGE, GA_LOAD, "pick");

        try {
            Intent i = new Intent();
            if (getSettings().canHandleVideoImport()) {
                i.setType("*/*");
            } else {
                i.setType("image/*");
            }
            i.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(i, RESULT_LOAD_IMAGE);
        } catch(Throwable t) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RESULT_LOAD_IMAGE);
            } catch (ActivityNotFoundException e) {
                alert(getString(R.string.error_no_pick_activity));
                Crash.logException(e);
            }
        }
    }

    /**
     * With storage permission already held, it saves at once; otherwise the prompt result returns
     * through SAVE_REQUEST_PERMISSIONS to doSave.
     */
    public void checkPermissionsAndSaveResult() {
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            doSave();
        } else {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, SAVE_REQUEST_PERMISSIONS);
        }
   }

    /**
     * Skipped on the first session. The RunOnce key includes the version name, so the change log
     * runs once per version from the second session on.
     */
    public void showChangeLogOnFirstNewRun() {
        if (getModel().usageStats.sessionCount > 1)
            RunOnce.run("changelog_"+app.getVersionName(),this,new Runnable() {public void run() {
            showChangeLog();
        }});
    }

    public void showSaveDialog() {
        SaveDialog.show(this);
    }


    /**
     * Checkpoints the progressive interaction before saving. quick_save defaults to true, and
     * upgradeSettingsToPro sets it to false, which sends pro users to the save dialog.
     */
    public void doSave() {
        model.progressiveFilterInteractionCheckpoint();
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("quick_save", true)) {
            sendGoogleAnalyticsEvent(GA_ACTION, GA_SAVE, "quicksave/" + model.settings.appMode);
            saveResult();
        } else {
            sendGoogleAnalyticsEvent(GA_ACTION, GA_SAVE, "savedialog/" + model.settings.appMode);
            showSaveDialog();
        }
    }

    /**
     * Shows a non-cancelable, indeterminate dialog and saves through model.saveResult on a
     * BackgroundTask, which is given the dialog. The save is counted before the task runs. An
     * OutOfMemoryError inside the task only shows a toast.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void saveResult() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.progress_saving));
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                toast(getString(R.string.info_save_cancelled));
            }
        });
        progressDialog.show();
        Task saveTask = new Task() {
            public void run() {
                try {
                    model.saveResult(PapActivity.this);

                } catch (OutOfMemoryError e) {
                    System.gc();
                    toastShort(getString(R.string.toast_out_of_memory));
                }
            }
        };
        model.usageStats.imageSave(this);
        BackgroundTask backgroundTask = new BackgroundTask(this, saveTask, progressDialog);
        backgroundTask.execute();
    }

    /**
     * Saves to a chosen directory, name, format and quality, with no progress dialog.
     */
    public void saveResult(final File dir, final String filename,
                           final Bitmap.CompressFormat compressFormat, final int quality) {
        Task saveTask = new Task() {
            public void run() {
                try {
                    model.saveResult(PapActivity.this,dir,filename,compressFormat,quality);

                } catch (OutOfMemoryError e) {
                    System.gc();
                    toastShort(getString(R.string.toast_out_of_memory));
                }
            }
        };

        model.usageStats.imageSave(this);

        BackgroundTask backgroundTask = new BackgroundTask(this, saveTask, "");
        backgroundTask.execute();
    }

    /**
     * A pixelCount above 0 scales the bitmap to that many pixels before saving; 0 or less saves it
     * unscaled.
     */
    public void saveResult(final ProgressDialog progressDialog, final Bitmap bitmap, final int pixelCount,
                           final File dir, final String filename,
                           final Bitmap.CompressFormat compressFormat, final int quality) {
        Task saveTask = new Task() {
            public void run() {
                try {
                    Bitmap b = bitmap;
                    if (pixelCount>0)
                        b = Bitmaps.scale(bitmap,pixelCount);
                    model.saveResult(b,PapActivity.this,dir,filename,compressFormat,quality);
                } catch (OutOfMemoryError e) {
                    System.gc();
                    toastShort(getString(R.string.toast_out_of_memory));
                }
            }
        };

        model.usageStats.imageSave(this);

        BackgroundTask backgroundTask = new BackgroundTask(this, saveTask, progressDialog);
        backgroundTask.execute();
    }

    /**
     * Like checkPermissionsAndSaveResult, but a granted prompt comes back as
     * SHARE_REQUEST_PERMISSIONS and calls shareResult.
     */
    public void checkPermissionsAndShareResult() {
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            shareResult();
        } else {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, SHARE_REQUEST_PERMISSIONS);
        }
    }

    /**
     * The model writes the share file on a background task; the chooser itself is opened by
     * update() on a SHARE_SUCCESS message.
     */
    public void shareResult() {
        Task shareTask = new Task() {
            public void run() {
                try {
                    model.shareResult(PapActivity.this);
                } catch (OutOfMemoryError e) {
                    System.gc();
                    toastShort(getString(R.string.toast_out_of_memory));
                }
            }
        };

        model.usageStats.imageShare(this);

        BackgroundTask backgroundTask = new BackgroundTask(this, shareTask, "");
        backgroundTask.execute();
    }


    /**
     * No-op hooks here; onRequestPermissionsResult calls showWallpaper after the wallpaper
     * permission is granted.
     */
    public void showSettings() {

    }
    public void showWallpaper() {

    }
    public void showPurchase(MenuItem mi) {
        showPurchase();
    }

    /**
     * Replaces the container content with the web or native purchase screen, chosen by
     * useWebviewPurchase. The "PURCHASE" back-stack entry lets Back return to the previous screen,
     * which onPurchaseProButton relies on.
     */
    @SuppressLint("NewApi")
    public void showPurchase() {
        sendGoogleAnalyticsScreenView("/PURCHASE");
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        if (settings.useWebviewPurchase)
            trans.replace(R.id.container, new FragmentPurchaseWeb(), PURCHASEWEB_FRAGMENT_TAG);
        else
            trans.replace(R.id.container, new FragmentPurchase(), PURCHASE_FRAGMENT_TAG);

        trans.addToBackStack("PURCHASE");
        // Commit the transaction
        trans.commit();
        sendGoogleAnalyticsEvent(GA_ACTION, GA_PRO_PAGE, "false");
    }

    /**
     * Does nothing once the activity is destroyed or finishing. The focus view is created and
     * added once, under the activity lock, and it focuses only anchors that are currently shown,
     * with a 1.5 cm size converted to pixels.
     */
    public void showFocus(View anchorView, int colorMode) {
        if (isDestroyed() || isFinishing()) return;

        synchronized (this) {
            if (focusPoint == null) {
                focusPoint = new ViewFocus(this);
                coordinatorLayout.addView(focusPoint);
            }

                if (anchorView.isShown())
                    focusPoint.focus(anchorView,
                            colorMode,
                            com.bravotec.gui.AndroidUtils.cmToPixels(this, 1.5f),
                            4000);
        }
    }

    /**
     * The legacy billing helper sees every result first and consumes its own. A gallery pick uses
     * the intent's data, while a camera capture reloads from the helper's stored URI, so the
     * capture does not need a result intent. Both loads run through handleUserRequest to catch
     * out-of-memory errors.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
                + intent);
        // Pass on the activity result to the helper for handling
        if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, intent)) {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        } else {
            super.onActivityResult(requestCode, resultCode, intent);

            if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                    && null != intent) {
                final Uri selectedImageUri = intent.getData();
                handleUserRequest(new Runnable() {
                    public void run() {loadImageFromURI(selectedImageUri, Model.LoadMode.Reset);}});
            } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
                handleUserRequest(new Runnable() {
                    public void run() {loadImageFromURI(cameraIntentHelper.getCurrentPhotoURI(), Model.LoadMode.Reset);
                }});
            }
        }
    }


    /**
     * The named cases look only at the first grant result, and an empty array counts as refused.
     * Other request codes reach permissionHandler when none of their results is a refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case CAMERA_REQUEST_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "+++++++++++++++++++ CAMERA permission granted.");

                    cameraIntentHelper.takePicture(this);
                } else {
                    Log.d(TAG, "+++++++++++++++++++ CAMERA permission refused.");
                }
                return;
            }

            case WALLPAPER_REQUEST_PERMISSIONS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showWallpaper();
                }
                return;
            }

            case RESULT_FOLDER_REQUEST_PERMISSIONS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Posted to the UI thread because showResultsFolder may touch views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showResultsFolder();
                        }
                    });
                }
                return;
            }
            case SAVE_REQUEST_PERMISSIONS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doSave();
                }
                return;
            }
            case SHARE_REQUEST_PERMISSIONS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareResult();
                }
                return;
            }
            default: {
                boolean denied = false;
                for (int r : grantResults) {
                    if (denied || !(r == PackageManager.PERMISSION_GRANTED)) {
                        denied = true;
                    }
                }
                if (!denied)
                    permissionHandler.onPermission(requestCode);

            }

        }
    }



    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }


    /**
     * Model notifications. SOURCE and PARAMETERS request a render with args[0] as the Integer
     * time, or 1 when there are no args; SOURCE or RESULT also leaves the intro screen. The save
     * and share outcomes turn into toasts or the share chooser. The data must be a Message,
     * because it is cast without a check.
     */
    @Override
    public void update(Observable observable, Object data) {
        final Message e = (Message) data;
        if (e.type.equals("PARAMETERS")) {
        }
        if (e.type.equals("SOURCE") || e.type.equals("PARAMETERS")) {
            Log.d(TAG, "@@@@@@@@@@ MAinActivity got SOURCE or PARAMETERS udate");
            if (e.args.length > 0)
                computeResult((Integer) e.args[0]);
            else
                computeResult(1);
        }

        if ((e.type.equals("SOURCE") || e.type.equals("RESULT")) && screenManager.isInIntro()) {
            screenManager.showMain();
        }
        if (e.type.equals("SAVE_SUCCESS")) {
            File path = (File) e.args[0];
            String fullPath = path.getAbsolutePath();
            toastShort(getString(R.string.file_saved) + ": " + fullPath);
        } else if (e.type.equals("SAVE_FAILED_EXTERNAL_STORAGE_NOT_WRITABLE")) {
            toastShort(getString(R.string.file_not_saved_storage_not_writable));
        } else if (e.type.equals("SAVE_FAILED_OUT_OF_MEMORY")) {
            toastShort(getString(R.string.file_not_saved_out_of_memory));
        } else if (e.type.equals("SAVE_FAILED_WRITE_ERROR")) {
            toastShort(getString(R.string.file_not_saved_write_error));
        } else if (e.type.equals("SHARE_SUCCESS")) {
            // A share success is ignored when the result has been cleared since the share began.
            if (model.resultBitmap == null) return;

            Intent sendIntent;
            File file;
            file = (File)e.args[0];

            Log.d(TAG, "###\u00a0Share image");
            sendIntent = new Intent(Intent.ACTION_SEND);

            sendIntent.setType("image/jpeg");
            sendIntent.putExtra(Intent.EXTRA_TEXT, app.getAppHashTag());
            // Uses the same provider authority as shareResult(String, String).
            sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                    app.getApplicationId()+".provider", file));
            startActivity(Intent.createChooser(sendIntent, "Share Image"));
        } else if (e.type.equals("SHARE_FAILED_WRITE_ERROR")) {
            toastShort(getString(R.string.file_not_shared_write_error));
        }

    }




    public RequestQueue getRequestQueue() {return requestQueue;}

    /**
     * Called from render task listeners with the current progress value.
     */
    public void setProgress(float value) {
        progress.setProgress(value);
    }

    public MemoryManager getMemoryManager() {return memoryManager;}

    public CoordinatorLayout getCoordinatorLayoutView() {
        return coordinatorLayout;
    }

    public PermissionHandler getPermissionHandler() {
        return permissionHandler;
    }

    public App getApp() {
        return app;
    }

    /**
     * Does nothing in this class, so the SOURCE and PARAMETERS messages render only through an
     * override.
     */
    public void computeResult(int computationTime) {
    }


    /**
     * Turning quick save off makes doSave open the save dialog instead of saving at once.
     */
    protected void upgradeSettingsToPro() {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("quick_save", false)
                .commit();
    }

    /**
     * Any preference change reloads all settings. collectData is captured first so the two
     * transitions can be told apart: on means analytics and crash reporting start, which is
     * idempotent, while a switch from on to off stops Firebase collection and disables crash
     * reporting.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(TAG,"Shared preference setNameAndPriority");
        if (model.settings == null) return;
        boolean collectData = model.settings.collectData;
        int maxOutputPixelCount = model.settings.maxOutputPixelCount;
        model.loadSettings(this);
        if (model.settings.collectData) {
            initAnalytics();
            initCrashReport();
        } else if (collectData) {
            // Data collection has just been turned off
            if (!model.settings.collectData) {
                if (firebaseAnalytics != null) {
                    firebaseAnalytics.setAnalyticsCollectionEnabled(false);
                }
                Crash.disable();
            }
        }

    }

    /**
     * Rebuilds the bookmark list. Normally it drops bookmarks with no state or with null filter
     * arguments and counts them; in dev mode it keeps every bookmark and alerts for each corrupted
     * one. Preferences are rewritten only when the counts are above zero. Example: five bookmarks,
     * one empty and one with null args, outside dev: three are kept, preferences are rewritten and
     * two alerts follow.
     */
    protected void checkBookmarksValid() {
        Bookmarks validBookmarks = new Bookmarks();
        int corruptedBookmarks = 0;
        int emptyBookmarks = 0;
        for (int i=0;i<model.filterBookmarks.getBookmarkCount();++i) {
            boolean keep = true;
            Bookmarks.Bookmark bookmark = model.filterBookmarks.getBookmarkByOrder(i);
            if (bookmark.state==null) {
                emptyBookmarks++;
                keep = false;
            } else {
                Filter f = bookmark.state.result;
                HashSet<String> hs = f.getNullArgs();
                if (!hs.isEmpty()) {
                    if (getSettings().hasDev()) {
                        alert("Warning: loaded corrupted Bookmark: " + f.outShort() + " // null args: " + Strings.commaSeparate(hs));
                    } else {
                        ++corruptedBookmarks;
                    }
                    keep = false;
                }
            }
            if (keep || settings.hasDev())
                validBookmarks.addBookmark(bookmark);
        }
        model.filterBookmarks = validBookmarks;
        if (corruptedBookmarks+emptyBookmarks>0) {
            try {
                model.filterBookmarks.saveToSharedPreferences(this);
            } catch(Throwable t) {
                Log.e(TAG, t.getMessage());
            }
        }
        if (corruptedBookmarks>0)
            alert("Warning: " + corruptedBookmarks+ " bookmarks could not be loaded (this may occasionally be caused by updates to the app)");
        if (emptyBookmarks>0)
            alert("Warning: loaded " + emptyBookmarks + " empty bookmarks.");

    }

    /**
     * The snackbar's action opens the saved MP4 with the read-URI grant, without which the
     * receiving player could not open the content URI.
     */
    public void onVideoSaved(final File path) {

        Snackbar snackbar = Snackbar.make(getCoordinatorLayout(), getString(R.string.video_saved_text), Snackbar.LENGTH_LONG)
                .setAction(R.string.show_video_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The video is handed to the player through the app's FileProvider, as the shares are.
                        Uri uri = FileProvider.getUriForFile(PapActivity.this, app.getApplicationId() + ".provider", path);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setDataAndType(uri,"video/mp4");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    }
                });
        snackbar.show();
    }

    public TipDisplay getTipDisplay() {return tipDisplay;}

    /**
     * Lets other screens switch off flick-to-load; it starts enabled.
     */
    protected boolean flickLoadEnabled = true;
    public boolean flickLoadDisabled() {return !flickLoadEnabled;}
    public void setFlickLoadEnabled(boolean b) {flickLoadEnabled = b;}

    public Model getModel() {return model;    }
    public Settings getSettings() {return settings;    }

    public Cache getFilterCache() {return model.getCache();}

    /**
     * Confirms the purchase to the user with an alert; it is called for new non-pro purchases.
     */
    public void acknowledgeIAP(String sku) {
        alert("The in-app purchase has been activated!");
    }

    /**
     * Request code for the legacy purchase flow; its result returns through onActivityResult to
     * mHelper.
     */
    static final int RC_REQUEST_PRO = 10001;
    static final String SKU_PRO = "pro";
    /**
     * Does nothing when the App has no pro SKU. It first goes back, closing the purchase screen,
     * then starts the new or legacy flow. The wait dialog appears only for the legacy flow. Launch
     * exceptions are reported only as analytics error events.
     */
    public void onPurchaseProButton(View view) {
        String sku = app.getSkuPro();
        if (sku==null) return;

        onBackPressed();

        sendGoogleAnalyticsEvent(GA_IAP, GA_PURCHASE_PRO, null);

        Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
        if (!model.settings.useNewBilling)
            showWaitDialog(getString(R.string.main_iap_purchase_pending));
        Log.d(TAG,"$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ launchPurchaseFlow");
        try {
            if (model.settings.useNewBilling)
                iapHandler.launchPurchase(this, sku);
            else
                mHelper.launchPurchaseFlow(this, sku, RC_REQUEST_PRO,
                        papIAPHelper.getmPurchaseFinishedListener(), "");
        } catch (Exception e) {
            sendGoogleAnalyticsEvent(GA_ERROR,"onPurchaseProButton",e.getMessage());
        }
    }


    public IabHelper getIabHelper() {
        return mHelper;
    }

    public PapIAPHelper getPapIAPHelper() {
        return papIAPHelper;
    }

    /** The product that the purchase screen prices and onPurchaseProButton buys. */
    public String getCurrentProSku() {
        return app.getSkuPro();
    }

    /**
     * Created lazily on first use; there is no locking, so callers should stay on one thread.
     */
    public PreviewCropper getPreviewCropper() {
        if (previewCropper == null)
            previewCropper = new PreviewCropper(this);
        return previewCropper;
    }

    /**
     * MemoryManager callback. The alert is always the out-of-memory text, with s added on a new
     * line when it is non-null.
     */
    @Override
    public void taskFailed(int priority, String s) {
        alert(s==null?getString(R.string.error_out_of_memory_text):getString(R.string.error_out_of_memory_text)+"\n"+s);
    }

    /**
     * A set pro bit in valid flags switches the live app mode to PRO, except in DEV. Invalid or
     * missing flags give empty Flags, so the mode is left as loaded.
     */
    private void handleAppFlags() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Flags flags = loadAppFlags();
        Log.d(TAG,"@@@@@@@@@@@@@@\u00a0Flags= "+Long.toHexString(flags.getData()));
        String appMode = "NONE";
        try {
            appMode= pref.getString("saved_app_mode", "NONE");
        } catch (Exception e) {
            Log.w(TAG,"Incorrect value stored in saved_app_mode: "+pref.getString("saved_app_mode", "NONE"));
        }

        if (flags.get(0)&&!TextUtils.equals(model.settings.appMode,"DEV")) {
            model.settings.appMode = "PRO";
        }


    }

    /**
     * Per-device value from the hash of Settings.Secure.ANDROID_ID, handed to Flags when encoding
     * and checking the stored flags.
     */
    protected long getSalt() {
        return android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID).hashCode()^0x79f33d6;
    }
    /**
     * Flags are stored as one long under "app_flags", written at once with commit.
     */
    protected void saveAppFlags(Flags flags) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("app_flags",flags.getData()).commit();
        Log.d(TAG,"}}}}}}}}}}}}}}}}}}}}}}}}}}} Saved flags: "+Long.toHexString(flags.getData()));
    }

    /**
     * Returns fresh Flags with this device's salt when the stored value is 0 or missing, when
     * checkData rejects it, or when reading throws, for example a value stored under another type.
     * Only data that passes checkData comes back as stored.
     */
    protected Flags loadAppFlags() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Long data = 0L;
        long salt = getSalt();
        try {
            data = pref.getLong("app_flags",0L);
            Log.d(TAG,"}}}}}}}}}}}}}}}}}}}}}}}}}}} Loaded flags: "+Long.toHexString(data));
            if (data==0)  return new Flags(salt);
            Flags flags = new Flags(data, salt);
            if (!flags.checkData()) {
                Log.d(TAG, "}}}}}}}}}}}} flags compromised");
                return new Flags(salt);
            }
            else {
                Log.d(TAG, "}}}}}}}}}}}} flags ok");
                return flags;
            }
        } catch (Exception e) {
            Log.d(TAG, "}}}}}}}}}}}} e=" + e);
        }
        return new Flags(salt);
    }

    /**
     * Removes the stored "saved_app_mode" preference.
     */
    public void clearSavedAppMode() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().remove("saved_app_mode").commit();

    }

    @Deprecated
    private void setSavedAppModeToPRO() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("saved_app_mode","PRO").commit();
    }

    /**
     * Clears the pro bit in the stored flags only; the current appMode stays as it is until
     * handleAppFlags runs on the next onCreate.
     */
    public void removeProMode() {
        Flags flags = loadAppFlags();
        flags.set(0,false);
        saveAppFlags(flags);
        Log.d(TAG,"}}}}}}}}}}}}}}}}}}}}}}}}}}} remove pro mode Saved flags: "+Long.toHexString(flags.getData()));

    }

    /**
     * Writes the raw long 1 under "app_flags" without going through Flags, so loadAppFlags accepts
     * it only if checkData passes for it.
     */
    private void setFakeProMode() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("app_flags",1L).commit();
    }

    /**
     * Sets the pro bit and saves, keeping the other bits that loadAppFlags returned.
     */
    private void setProMode() {
        Flags flags = loadAppFlags();
        flags.set(0,true);
        saveAppFlags(flags);
        Log.d(TAG,"}}}}}}}}}}}}}}}}}}}}}}}}}}} set pro mode Saved flags: "+Long.toHexString(flags.getData()));
    }

    /**
     * Acts only in FREE mode and only when the current time is strictly after from and strictly
     * before till. It then persists the pro flag, enables pro mode on the model, turns quick save
     * off and posts the message as an alert on the UI thread.
     */
    public void activateProWithinDates(Calendar from, Calendar till, final String message) {
        if (model.settings.appMode!="FREE") return;

        GregorianCalendar gc = new GregorianCalendar();
        Log.d(TAG,"*****************************  activateProWithinDates: now="+gc+" cond="+(gc.after(from)&&gc.before(till)));
        if (gc.after(from) && gc.before(till)) {
            setProMode();
            model.enableProAppMode(true);
            upgradeSettingsToPro();
            runOnUiThread(new Runnable() {
                public void run() {
                    PapActivity.this.alert(message);
                }
            });
        }

    }


}
