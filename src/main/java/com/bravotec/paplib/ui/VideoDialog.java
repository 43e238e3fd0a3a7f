/*
 * Builds a two-pane dialog for turning selected bookmarks (key frames) into an MP4 video, and runs
 * the encoding task behind it. Pane one collects an ordered list of key frames plus loop and
 * easing options. Bookmarks that cannot be interpolated with the last chosen frame are greyed out
 * and refused. Pane two picks the file name, folder, resolution, bitrate and duration.
 * computeVideo then starts a MakeVideoTask, which renders each frame by interpolating between
 * neighbouring key filters and passes the bitmaps to VideoEncoder.
 */
package com.bravotec.paplib.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravotec.gui.AndroidUtils;
import com.bravotec.gui.FileChooser;
import com.bravotec.gui.FluidSelector;
import com.bravotec.paplib.R;
import com.bravotec.paplib.engine.BackgroundTask;
import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.engine.TaskCanceledException;
import com.bravotec.paplib.filter.Bookmarks;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.Filters;
import com.bravotec.paplib.filter.PreValue;
import com.bravotec.paplib.filter.type.Bitmap;
import com.bravotec.paplib.model.Model;
import com.bravotec.util.Crash;
import com.bravotec.util.Dimensions;
import com.bravotec.util.Easing;
import com.bravotec.util.Function1;
import com.bravotec.util.Log;
import com.bravotec.util.Triplet;
import com.bravotec.util.TypedFunction1;
import com.bravotec.util.TypedThunk1;
import com.bravotec.util.TypedThunk2;
import com.bravotec.util.video.VideoEncoder;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoDialog {
    public static final String TAG = VideoDialog.class.toString();

    /**
     * Background job that renders and encodes the video. Its constructor captures the output
     * settings, but it reads keyFrames, resolutionIndex, easingIndex, targetWidth/targetHeight and
     * restoreResult from the enclosing dialog when run() executes.
     */
    public class MakeVideoTask extends Task {
        PapActivity activity;
        File outputFile;
        int videoPixelCount;
        float duration;
        int bitRate;
        boolean loopBack;

        public MakeVideoTask(PapActivity activity, File outputFile,
                             int videoPixelCount, float duration, int bitRate, boolean loopBack) {
            this.activity = activity;
            this.outputFile = outputFile;
            this.videoPixelCount = videoPixelCount;
            this.duration = duration;
            this.bitRate = bitRate;
            this.loopBack = loopBack;
            // Registers a single progress item with weight 1, which reportProgress("generate",
            // ...) later updates.
            declareTaskItem("generate", 1f);
        }

        /**
         * Maps overall progress to a filter using piecewise interpolation over evenly spaced
         * segments. With 3 key filters and progress 0.75, the progress is scaled by 2 to give 1.5,
         * so keys 1 and 2 are blended at 0.5. The exact 0 and 1 cases return the end keys
         * untouched, and at 1 this also avoids reading index n.
         */
        public Filter getInterpolatedFilter(Filter[] keyFilters, float videoProgress) {
            int lastIndex = keyFilters.length;

            Filter filter = null;
            if (videoProgress == 0) filter = keyFilters[0];
            else if (videoProgress == 1) filter = keyFilters[lastIndex - 1];
            else {
                // Without this decrement, progress near 1 would give filterIndex = n-1, and
                // filterIndex + 1 would run past the array.
                --lastIndex;
                float filterProgress = videoProgress * lastIndex;
                int filterIndex = (int) filterProgress;
                filter = Filters.interpolateGeometricAware(keyFilters[filterIndex],
                        keyFilters[filterIndex + 1], filterProgress - filterIndex, false);
            }
            return filter;
        }

        @Override
        public void run() {
            final Model model = activity.getModel();
            // Repeats the pane-one check, because the key-frame list can change after the task has
            // been built.
            if (keyFrames.size() < 2) {
                activity.postAlert(activity.getString(R.string.error_video_requires_at_least_2_keyframes));
                return;
            }

            int keyframesCount = keyFrames.size();
            // With loopBack, one extra slot holds the first frame again, so the video returns to
            // its start. For A,B,C the array becomes [A,B,C,A] and the pairs A-B, B-C and C-A are
            // checked.
            Filter[] keyFilters = new Filter[keyframesCount + (loopBack ? 1 : 0)];
            for(int i = 0; i < keyframesCount; ++i) {
                keyFilters[i] = Filters.copyIdFree(keyFrames.get(i).state.result);
                // Each key is compared with its successor. The last key is compared only when
                // looping, and the modulo wraps it back to frame 0. The copy made for i+1 is
                // replaced by a fresh copy on the next pass, which is harmless.
                if(i < keyFrames.size() - 1 || loopBack) {
                    keyFilters[i+1] = Filters.copyIdFree(keyFrames.get((i+1) % keyframesCount).state.result);
                    if(!areCompatibleFrames(keyFilters[i], keyFilters[i+1])) {
                        activity.postAlert(activity.getString(R.string.error_video_source_image_incompatibility));
                        return;
                    }
                }
            }
            final int frameW = targetWidth;
            final int frameH = targetHeight;
            // Output size is computed from the current resolutionIndex and the source aspect
            // ratio, which pane one stored in targetWidth/targetHeight.
            final Dimensions dims = getDimensions(resolutionIndex);

            // Frame source for the encoder. It turns a time fraction into a bitmap by rendering
            // the interpolated filter through activity.withBitmap and blocking until one of its
            // callbacks fires.
            TypedFunction1<Double, android.graphics.Bitmap> runFilter = new TypedFunction1<Double, android.graphics.Bitmap>() {
                @Override
                public android.graphics.Bitmap eval(final Double time) {
                    Log.d(TAG, "******** VIDEO: eval("+time+")");
                    // Returning null on cancel lets the encoder stop without rendering another
                    // frame.
                    if (isCanceled())
                        return null;

                    // Monitor used to turn the asynchronous withBitmap callbacks into a blocking
                    // call. result is an array so the inner callbacks can write to it.
                    final Object waiter = new Object();
                    final android.graphics.Bitmap[] result = new android.graphics.Bitmap[] { null };
                    // Easing is applied to the time, not to the segment, so the selected curve
                    // shapes the pace of the whole video rather than each pair of key frames.
                    float videoProgress = getVideoProgressFromTiming(time.floatValue());
                    Log.d(TAG, "******** time: " +time + " progress: " + videoProgress);
                    Filter filter = getInterpolatedFilter(keyFilters, videoProgress);
                    // Screen-on is requested for every frame and cleared only in the finally block
                    // after encoding.
                    com.bravotec.gui.AndroidUtils.keepScreenOn(activity, true);
                    Log.d(TAG,"******** VIDEO: filter: " + filter.out());
                    if(filter == null) throw new RuntimeException("Could not interpolate frame "+time);
                    // The lock is held from before withBitmap until wait() releases it. Both
                    // callbacks notify from a new thread that must first take this lock, so a
                    // notify cannot fire before the wait has begun, even when withBitmap calls
                    // back at once on this same thread.
                    synchronized(waiter) {
                        activity.withBitmap(filter, videoPixelCount,
                                new TypedThunk2<Filter, android.graphics.Bitmap>() {
                                    @Override
                                    public void eval(final Filter f, final android.graphics.Bitmap frame) {
                                        // Success path: stores the frame for the waiting thread,
                                        // shows it as the model result, and reports progress
                                        // before waking the waiter.
                                        Thread t = new Thread() {
                                            @Override
                                            public void run() {
                                                Log.d(TAG,"******** VIDEO: filter: computed : "+String.valueOf(frame));
                                                result[0] = frame;
                                                model.setResult(frame);
                                                // Intermediate frames are evicted from the model
                                                // cache by filter hash so a long video does not fill
                                                // it. Frames at exact times 0 and 1 are kept.
                                                if(time.doubleValue() != 0 && time.doubleValue() != 1)
                                                    model.getCache().remove(f.getSHA1());
                                                float progress = time.floatValue();
                                                try {
                                                    // Progress is the raw time fraction. A cancel raised
                                                    // here is swallowed so that the notify below always
                                                    // runs and the encoder thread is never left waiting.
                                                    reportProgress("generate", progress);
                                                } catch (TaskCanceledException ex) {
                                                }
                                                synchronized(waiter) {
                                                    Log.d(TAG,"******** VIDEO: filter: notify");
                                                    waiter.notify();
                                                }
                                            }
                                        };
                                        t.start();
                                    }
                                },
                                new TypedThunk2<Filter, String>() {
                                    @Override
                                    public void eval(final Filter f, final String s) {
                                        // Error path: only wakes the waiter. result[0] stays null,
                                        // so the check after the wait throws for this frame.
                                        Thread t = new Thread() {
                                            @Override
                                            public void run() {
                                                synchronized(waiter) {
                                                    Log.d(TAG,"******** VIDEO: filter: notify (error: "+s+")");
                                                    waiter.notify();
                                                }
                                            }
                                        };
                                        t.start();
                                    }
                                }
                                );
                        try {
                            Log.d(TAG,"******** VIDEO: filter: wait");
                            // An interruption is only printed. Execution then continues and falls
                            // into the null-result check.
                            waiter.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    final android.graphics.Bitmap resultAsBitmap = result[0];
                    // Rendering failed or the wait was interrupted. The exception unwinds out of
                    // the encoder into the catch below.
                    if (resultAsBitmap == null)
                        throw new RuntimeException("Failed to compute frame " + time +" - got:"+result[0]);
                    Log.d(TAG,"******** VIDEO: returning "+resultAsBitmap+" "+resultAsBitmap.getWidth()+"x"+ resultAsBitmap.getHeight());
                    return resultAsBitmap;
                }
            };
            try {
                VideoEncoder videoEncoder = new VideoEncoder();
                // runFilter is handed over as the frame supplier, together with the total
                // duration, the computed even frame size, two fixed integers and the bitrate.
                videoEncoder.encodeBitmapsToMp4(outputFile, runFilter, duration,
                        dims.width, dims.height, 30, 10, bitRate);
                // Registers the finished file with the Android media scanner so gallery apps can
                // list it.
                MediaScannerConnection.scanFile(activity,
                        new String[]{outputFile.getAbsolutePath()}, null, null);
            } catch (final Throwable e) {
                Crash.logException(e);
                Log.d(TAG, "Problem during video encoding: " + e.getMessage());
                // Removes the partial output. Any failure while deleting is ignored so that the
                // alert below still shows.
                try {
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                } catch (Throwable ex) {
                }
                // When the task was cancelled, the exception is expected, so no alert is shown.
                // The method then reaches the isCanceled return after the finally block.
                if (!isCanceled()) {
                    activity.postAlert("Problem during video encoding: " + e.getMessage()
                            + (e.getCause() != null ? e.getCause() : ""));
                    cancel();
                    return;
                }
            } finally {
                // Runs on success, failure and cancel. It releases the screen lock and redraws the
                // activity from the result or source filter, because each frame overwrote the
                // model result during rendering.
                com.bravotec.gui.AndroidUtils.keepScreenOn(activity, false);
                if(restoreResult)
                    activity.computeBitmap(activity.getModel().resultFilter, Filter.PRIORITY_1);
                else
                    activity.computeBitmap(activity.getModel().sourceFilter, Filter.PRIORITY_1);
            }
            // A cancel during encoding can still end without an exception. This guard keeps
            // onVideoSaved from reporting a video that was cut short.
            if (isCanceled())
                return;
            activity.onVideoSaved(outputFile);
            // Clears the bookmark counter only after a successful save.
            model.inFilterAddedBookmarksCount = 0;
        }
    }

    /**
     * Pixel size of the first key frame, found by pre-evaluation in pane one. Only its aspect
     * ratio is used when sizing the output.
     */
    int targetWidth;
    int targetHeight;

    PapActivity activity;
    Model model;
    /**
     * Slider position into the settings' list of supported largest dimensions. getDimensions
     * clamps it to the last entry.
     */
    int resolutionIndex = 7;
    /**
     * Slider position for duration, where seconds = index + 1. The default 3 gives a 4 s video.
     */
    int durationIndex = 3;
    /**
     * Easing slider value from 0 to 100, turned into 0 to 0.5 by getVideoProgressFromTiming.
     */
    int easingIndex = 0;
    FluidSelector keyFramesSelector;
    /**
     * Key frames in the order they were tapped. That order is the playback order and the number
     * shown on each thumbnail.
     */
    ArrayList<Bookmarks.Bookmark> keyFrames = new ArrayList<Bookmarks.Bookmark>();
    /**
     * Whether each bookmark in the selector can be interpolated with the last selected key frame.
     * A missing entry (null) counts as allowed, and only Boolean.FALSE blocks a tap or greys a
     * thumbnail.
     */
    HashMap<Bookmarks.Bookmark, Boolean> compatibleFrames = new HashMap<Bookmarks.Bookmark, Boolean>();
    TextView pathTextView;
    EditText fileNameTextView;
    /**
     * A one-element array so the file-chooser callback can replace the folder. The constructor
     * fills it with the stored video folder.
     */
    File[] saveDir;
    boolean loopBack = false;
    /**
     * Bitrate slider value from 0 to 100, scaled by getBitrate together with the resolution.
     */
    int bitrateIndex;
    /**
     * Kept in sync with the file name field, so the name survives moving between panes.
     */
    String resultFileName;
    /**
     * Chooses what the finally block in MakeVideoTask.run redraws: the model's result filter when
     * true, its source filter otherwise.
     */
    public boolean restoreResult = false;

    public VideoDialog(PapActivity activity) {
        this.activity = activity;
        this.model = model = activity.getModel();
        this.saveDir = new File[] { Model.getVideoDir(activity) };
        // Default name is generated against the initial folder. Picking another folder later does
        // not regenerate it.
        this.resultFileName = model.generateDefaultVideoFileName(saveDir[0]);
    }

    /**
     * Rebuilds compatibleFrames by trial-interpolating the last chosen key frame against every
     * bookmark in the selector, then asks the selector to redraw. The time taken is logged because
     * each test runs a full interpolation.
     */
    public void updateCompatibleFrames() {
        long t1 = System.nanoTime();
        // A new map is created before the early return, so with no key frames every bookmark reads
        // null and is shown as selectable.
        compatibleFrames = new HashMap<Bookmarks.Bookmark, Boolean>();
        if(keyFramesSelector == null || keyFrames.isEmpty())
            return;
        FluidSelector.ObjectSetModel objectsModel =
                (FluidSelector.ObjectSetModel) keyFramesSelector.getModel();
        // Only the last selection matters, because the next tapped frame will be interpolated with
        // it.
        Bookmarks.Bookmark last = keyFrames.get(keyFrames.size() - 1);
        for (Object o : objectsModel.objects) {
            if(o instanceof Bookmarks.Bookmark) {
                Bookmarks.Bookmark bm = (Bookmarks.Bookmark) o;
                // Identity check: the last frame is always compatible with itself, and the
                // comparison avoids an interpolation.
                boolean isCompatible = (o == last);
                if(!isCompatible) // --> speed
                    isCompatible = (last.state != null && bm.state != null) && areCompatibleFrames(last.state.result, bm.state.result);
                compatibleFrames.put(bm, isCompatible);
            }
        }
        long t2 = System.nanoTime();
        Log.d(TAG, "@@@@@@@@@@@@@@@@@@@@ updateCompatibleFrames in " +(t2-t1) + "ns");
        // postInvalidate is used rather than invalidate, so this method can be called from a
        // thread other than the UI thread.
        keyFramesSelector.postInvalidate();
    }

    /**
     * Inflates the first pane, restores loopBack, easingIndex and keyFrames from fields so
     * returning from pane two keeps the choices, and wires the bookmark selector.
     */
    public void showPane1() {
        View videoDialogNode = activity.getLayoutInflater().inflate(R.layout.video_dialog1, null);

        CheckBox loopCB = (CheckBox) videoDialogNode.findViewById(R.id.loop_checkBox);
        loopCB.setChecked(loopBack);
        loopCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                loopBack = b;
            }
        });

        LinearLayout keyFramesContainer = (LinearLayout) videoDialogNode.findViewById(R.id.keyframes_container);
        // Tap handler for the bookmark strip. It toggles a bookmark in keyFrames, in tap order,
        // and recomputes which remaining bookmarks can follow.
        Triplet keyFrameSelectorT =
                FragmentMain.makeBookmarkTapSelector(
                        activity, null, -1, null, 0, new TypedThunk1<Object>() {
                    @Override
                    public void eval(Object arg) {
                        if (arg instanceof Bookmarks.Bookmark) {
                            // Taps on greyed bookmarks are ignored. Unselecting is still possible,
                            // because a selected frame is either the last frame (always
                            // compatible) or was compatible when it was added.
                            if (compatibleFrames.get(arg) == Boolean.FALSE)
                                return;
                            Bookmarks.Bookmark bookmark = (Bookmarks.Bookmark) arg;
                            if (keyFrames.contains(arg)) {
                                keyFrames.remove(bookmark);
                                Log.d(TAG, "###### UnSelected: " + ((Bookmarks.Bookmark) arg).name);

                            } else {
                                // The limit check applies only to adding. For example, with a
                                // limit of 5 and 5 frames chosen, a sixth tap shows the warning.
                                int limit = model.getSettings().getMaximumKeyFrameCount();
                                if (limit <= keyFrames.size()) {
                                    activity.alert(
                                            String.format(activity.getString(R.string.warning_key_frame_limit), limit));
                                    return;
                                }
                                keyFrames.add(bookmark);
                                Log.d(TAG, "###### Selected: " + ((Bookmarks.Bookmark) arg).name);
                            }
                            keyFramesSelector.invalidate();
                            int count = keyFrames.size();
                            // Recomputed after every change, because the last key frame, which all
                            // tests compare against, may have changed.
                            updateCompatibleFrames();
                        }
                    }
                }, null);
        keyFramesSelector = (FluidSelector) keyFrameSelectorT.second;
        ((FluidSelector.ObjectSetModel)keyFramesSelector.getModel()).addDecorationPainter(
                new FluidSelector.ObjectPainter() {
                    Paint decPaint = new Paint();
                    @Override
                    public void paint(Object o, Canvas canvas, float cx, float cy) {
                        // The position in keyFrames decides the decoration: selected frames get a
                        // badge numbered from 1 in tap order, and frames that are neither selected
                        // nor compatible get a grey veil.
                        int keyId = keyFrames.indexOf(o);
                        Log.d(TAG, "###### in decoration paint - "+keyId);
                        if(keyId >= 0) {
                            decPaint.setColor(0xffffffff);
                            decPaint.setAntiAlias(true);
                            float radius = AndroidUtils.cmToPixels(activity, 0.2f);
                            // The badge is drawn at half of the coordinates passed in. Halving the
                            // local copies does not affect later calls.
                            cx /= 2;
                            cy /= 2;
                            canvas.drawCircle(cx, cy, radius, decPaint);
                            decPaint.setColor(activity.getResources().getColor(R.color.indicator));
                            canvas.drawCircle(cx, cy, radius*.8f, decPaint);
                            // keyId is zero-based, so the first chosen frame is labelled "1".
                            String radiusText = Integer.toString(keyId + 1);
                            decPaint.setColor(0xffffffff);
                            decPaint.setTextSize(activity.getResources().getDimensionPixelSize(R.dimen.tiny_text));
                            AndroidUtils.drawCenteredText(canvas, radiusText, cx, cy, decPaint);

                        } else {
                            FluidSelector.ObjectSetModel objectsModel =
                                    (FluidSelector.ObjectSetModel) keyFramesSelector.getModel();
                            if(compatibleFrames.get(o) == Boolean.FALSE) {
                                // Refuse item selection !
                                decPaint.setColor(0xff888888);
                                // Set after setColor, because setColor replaces the alpha. This
                                // makes the grey overlay translucent (0xc0) instead of opaque.
                                decPaint.setAlpha(0xc0);
                                canvas.drawRect(0, 0, cx, cy, decPaint);
                            }
                        }
                    }
                });
        // Fixed 100 dp strip height with the app's standard side and bottom margins.
        LinearLayout.LayoutParams mergedLayoutParams2 =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) AndroidUtils.dpToPixels(activity, 100f));
        mergedLayoutParams2.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.regular_horizontal_margin),
                0,
                activity.getResources().getDimensionPixelSize(R.dimen.regular_horizontal_margin),
                activity.getResources().getDimensionPixelSize(R.dimen.regular_vertical_margin)
        );
        ((FluidSelector) keyFrameSelectorT.second).setVisibility(View.VISIBLE);
        keyFramesContainer.addView((View) keyFrameSelectorT.second, mergedLayoutParams2);
        // Called after the selector is attached, because updateCompatibleFrames returns early
        // while keyFramesSelector is null.
        updateCompatibleFrames();

        videoDialogNode.findViewById(R.id.easing_container);
        // The easing slider runs from 0 to 100 and writes straight into easingIndex, which the
        // task reads for every frame.
        SeekBar seekBar = (SeekBar) videoDialogNode.findViewById(R.id.easing_seekbar);
        seekBar.incrementProgressBy(1);
        seekBar.setMax(100);
        seekBar.setProgress(easingIndex);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                easingIndex = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        new AlertDialog.Builder(activity)
                .setView(videoDialogNode)
                .setNeutralButton(activity.getString(R.string.general_next),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Validates before leaving the pane: at least two frames, and none whose
                        // saved state is missing, since run() and the pre-evaluation both read
                        // state.result.
                        if(keyFrames.size() < 2) {
                            activity.postAlert(activity.getString(R.string.error_video_requires_at_least_2_keyframes));
                            return;
                        } else {
                            for(Bookmarks.Bookmark bookmark : keyFrames) {
                                if(bookmark.state == null) {
                                    activity.postAlert(activity.getString(R.string.error_video_corrupted_keyframe));
                                    return;
                                }
                            }
                        }
                        dialogInterface.dismiss();
                        Filter firstKeyFrame = keyFrames.get(0).state.result;
                        // Pre-evaluates the first key frame only to learn its output bitmap size.
                        // The task later enforces that the other frames can interpolate with it.
                        PreValue result = model.mEvaluator.preEval(
                                firstKeyFrame, null, null,
                                activity.getDefaultEvalContext(null));
                        // Pane two opens only when a bitmap type with positive known dimensions is
                        // returned. A null result, a non-bitmap type or a null or zero width or
                        // height all fall through to the alert.
                        if(result != null && result.getType() instanceof Bitmap) {
                            Bitmap bitmapType = (Bitmap) result.getType();
                            if(bitmapType.getWidth() != null && bitmapType.getHeight() != null) {
                                if(bitmapType.getWidth() > 0 && bitmapType.getHeight() > 0) {
                                    targetWidth = bitmapType.getWidth();
                                    targetHeight = bitmapType.getHeight();
                                    showPane2();
                                    return;
                                }
                            }
                        }
                        activity.postAlert(activity.getString(R.string.error_video_problematic_preeval));
                    }
                }).setTitle(R.string.video_dialog_title).create().show();
    }

    /**
     * Inflates the second pane and restores the file name, folder, resolution and duration from
     * fields. Each slider listener writes back to its index field through its update*Text helper.
     */
    public void showPane2() {
        View videoDialogNode = activity.getLayoutInflater().inflate(R.layout.video_dialog2, null);

        fileNameTextView = ((EditText)videoDialogNode.findViewById(R.id.filename_edittext));
        fileNameTextView.setText(resultFileName);
        // Only onTextChanged is needed, to mirror the field into resultFileName.
        fileNameTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                resultFileName = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pathTextView = (TextView) videoDialogNode.findViewById(R.id.path_textview);
        // Shared by the path text and its button. Only a directory selection replaces saveDir[0]
        // and the shown path, and computeVideo later reads the folder from that shown text.
        View.OnClickListener onPathClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FileChooser(activity)
                        .setTitle(activity.getString(R.string.save_dir_select_path_title))
                        .setFileType("DIR")
                        .setDir(saveDir[0])
                        .setOnFileSelected(new Function1() {
                            @Override
                            public Object eval(Object selection) {
                                // Selections that are not a File, or not a directory, are silently
                                // ignored.
                                if (selection instanceof File) {
                                    File fileArg = (File) selection;
                                    if (fileArg.isDirectory()) {
                                        saveDir[0] = fileArg;
                                        try {
                                            pathTextView.setText(saveDir[0].getCanonicalPath());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                return null;
                            }
                        })
                        .show();
            }
        };
        pathTextView.setText(saveDir[0].getAbsolutePath());
        pathTextView.setOnClickListener(onPathClickListener);
        ((ImageButton) videoDialogNode.findViewById(R.id.path_button)).setOnClickListener(onPathClickListener);

        videoDialogNode.findViewById(R.id.bitrate_container);
        SeekBar bitrateSeekbar = (SeekBar) videoDialogNode.findViewById(R.id.bitrate_seekbar);
        TextView bitrateTextView = (TextView) videoDialogNode.findViewById(R.id.bitrate_textview);

        bitrateSeekbar.incrementProgressBy(1);
        bitrateSeekbar.setMax(100);
        bitrateSeekbar.setProgress(bitrateIndex);
        bitrateSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateBitrateText(bitrateSeekbar, bitrateTextView);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        videoDialogNode.findViewById(R.id.resolution_container);
        SeekBar resolutionSeekbar = (SeekBar) videoDialogNode.findViewById(R.id.resolution_seekbar);
        TextView resolutionTextView = (TextView) videoDialogNode.findViewById(R.id.resolution_textview);

        resolutionSeekbar.incrementProgressBy(1);
        // One slider step per supported size, so the top position selects the last entry of the
        // list.
        resolutionSeekbar.setMax(model.getSettings().getVideoSupportedLargestDims().length - 1);
        resolutionSeekbar.setProgress(resolutionIndex);
        resolutionSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateResolutionText(resolutionSeekbar, resolutionTextView);
                // Bitrate depends on the pixel count, so its label is refreshed whenever the
                // resolution changes.
                updateBitrateText(bitrateSeekbar, bitrateTextView);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // Called once up front because setProgress does not notify listeners when the value is
        // unchanged, so the labels and index fields would otherwise stay stale.
        updateResolutionText(resolutionSeekbar, resolutionTextView);
        updateBitrateText(bitrateSeekbar, bitrateTextView);
        // Resets the bitrate slider to 20 each time the pane opens, whatever was chosen before. If
        // the value changes, the listener updates bitrateIndex.
        bitrateSeekbar.setProgress(20);

        videoDialogNode.findViewById(R.id.duration_container);
        SeekBar durationSeekbar = (SeekBar) videoDialogNode.findViewById(R.id.duration_seekbar);
        TextView durationTextView = (TextView) videoDialogNode.findViewById(R.id.duration_textview);

        durationSeekbar.incrementProgressBy(1);
        // The minus one matches getDuration's plus one. A maximum of 10 s gives positions 0 to 9,
        // which map to 1 to 10 s.
        durationSeekbar.setMax(model.getSettings().getVideoMaxDurationInS()-1);
        durationSeekbar.setProgress(durationIndex);
        durationSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateDurationText(durationSeekbar, durationTextView);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        updateDurationText(durationSeekbar, durationTextView);

        new AlertDialog.Builder(activity)
                .setView(videoDialogNode)
                .setPositiveButton(R.string.general_create, new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(11)
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The video is written only after the storage write permission is granted.
                        // Any failure in computeVideo is logged and shown as a generic error.
                        activity.getPermissionHandler().checkAndRun(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    computeVideo();
                                } catch (Throwable t) {
                                    Crash.logException(t);
                                    activity.postAlert(activity.getString(R.string.unexpected_error_text));
                                }
                            }
                        }, "android.permission.WRITE_EXTERNAL_STORAGE");
                    }
                })
                .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int i) {
                    }
                })
                .setNeutralButton(R.string.general_previous, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Returns to pane one, which rebuilds its view from the fields so the
                        // current choices are kept.
                        try {
                            dialogInterface.dismiss();
                            showPane1();
                        } catch (Throwable t) {
                            Crash.logException(t);
                            activity.postAlert(activity.getString(R.string.unexpected_error_text));
                        }
                    }
                })
                .setTitle(R.string.video_dialog_title).create().show();
    }

    /**
     * Checks the target folder, saves it as the default video folder, and starts MakeVideoTask in
     * the background under a progress dialog that offers a cancel button.
     */
    @TargetApi(11)
    private void computeVideo() {
        File videoDir = new File(pathTextView.getText().toString());
        String fileName = fileNameTextView.getText().toString();
        // Creates missing folders, including parents. If mkdirs fails, the method stops with an
        // alert.
        if(!videoDir.exists()) {
            boolean created = videoDir.mkdirs();
            if(!created) {
                activity.alert(activity.getString(R.string.error_directory_cannot_be_created));
                return;
            }
        }
        if(!videoDir.canWrite()) {
            activity.alert(activity.getString(R.string.error_directory_is_not_writeable));
            return;
        }
        // Stored only after the folder exists and is writable, so a bad path is never saved as the
        // default.
        Model.setVideoDir(activity, videoDir);
        File outputFile = new File(videoDir, fileName);
        // Single-element arrays so the cancel listener can read and write them.
        final boolean[] isCancelable = new boolean[] {true};
        final boolean canceledDone[] = new boolean[] {false};
        final ProgressDialog progress = new ProgressDialog(activity);
        final float duration = getDuration(durationIndex);
        final Task videoTask = new MakeVideoTask(
                activity, outputFile, getResolution(resolutionIndex), duration, getBitrate(bitrateIndex), loopBack);
        progress.setMessage(activity.getString(R.string.progress_video));
        progress.setProgressNumberFormat(null);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back and outside taps do not close the dialog. Cancelling happens only through the
        // button below.
        progress.setCancelable(false);
        // Fired by progress.cancel(): it asks the task to stop and confirms to the user. The task
        // checks isCanceled between frames.
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (isCancelable[0]) {
                    videoTask.cancel();
                    canceledDone[0] = true;
                    activity.toast(activity.getString(R.string.info_video_cancelled));

                }
            }
        });
        videoTask.addListener(new Task.Listener() {
            @Override
            public void notifyProgress(float v) {
                // The task reports progress from 0 to 1, which is scaled to the dialog's range.
                // For example, 0.5 with a maximum of 100 becomes 50.
                progress.setProgress(Math.round(progress.getMax() * v));
            }

            @Override
            public void notifyError(String s) {

            }
        });
        // The button is labelled "cancel" and routes through progress.cancel(), so the
        // OnCancelListener above handles stopping.
        progress.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                progress.cancel();
            }
        });
        progress.show();
        activity.sendGoogleAnalyticsEvent("ResultVideo", "Video", "res:" +resolutionIndex+"-"+duration+"s");
        progress.setIndeterminate(false);
        new BackgroundTask(activity, videoTask, progress).execute();
    }

    /**
     * Saves the slider position as resolutionIndex and shows the size with megapixels. At 500000
     * pixels or more one decimal is shown, below that two: 921600 px shows "0.9mp", 230400 px
     * shows "0.23mp".
     */
    private void updateResolutionText(SeekBar seekBar, TextView textView) {
        int progress = seekBar.getProgress();
        resolutionIndex = progress;
        int resolution = getResolution(progress);
        Dimensions dimensions = getDimensions(progress);
        double v = 0.000001 * resolution;
        textView.setText(
                dimensions.getMultiplyFormat()
                        + " : "
                        + ((resolution >= 500000 ? format : format2digits).format(v))
                        + "mp");
    }

    /**
     * Scales the source aspect ratio so its longer side equals the chosen supported dimension,
     * then rounds each side to the nearest even number. For a 4000x3000 source and 1280 this gives
     * 1280x960. A square source takes the else branch, and both sides equal the dimension.
     */
    private Dimensions getDimensions(int progress) {
        // The index is clamped to the last entry, so a stale resolutionIndex cannot go out of
        // bounds. A negative index is not guarded.
        int largestDimension = model.getSettings().getVideoSupportedLargestDims()[Math.min(
                model.getSettings().getVideoSupportedLargestDims().length - 1, progress
        )];
        float dw, dh;
        if(targetWidth > targetHeight) {
            dw = largestDimension;
            dh = largestDimension * ((float) targetHeight / targetWidth);
        } else {
            dw = largestDimension * ((float) targetWidth / targetHeight);
            dh = largestDimension;
        }
        Dimensions dimensions = new Dimensions();
        // Halving, rounding and doubling gives the nearest even size: a height of 426.24 becomes
        // round(213.12) * 2 = 426.
        dimensions.width = Math.round(dw / 2) * 2;
        dimensions.height = Math.round(dh / 2) * 2;
        return dimensions;
    }

    private int getResolution(int progress) {
        return getDimensions(progress).getPixelCount();
    }

    /**
     * Stores the slider position as durationIndex and shows the duration in seconds, formatted
     * with at most one decimal.
     */
    private void updateDurationText(SeekBar seekBar, TextView textView) {
        int progress = seekBar.getProgress();
        durationIndex = progress;
        float duration = getDuration(progress);
        textView.setText(format.format(duration) + "s");
    }

    /**
     * Stores the slider position as bitrateIndex and shows the rate in megabits per second.
     * Because getBitrate reads resolutionIndex, the resolution slider must update that field
     * before this is called.
     */
    private void updateBitrateText(SeekBar seekBar, TextView textView) {
        int progress = seekBar.getProgress();
        bitrateIndex = progress;
        int bitrate = getBitrate(progress);
        textView.setText(format.format(0.000001f * bitrate) + "Mb/s");
    }

    private int getBitrate(int progress) { // Bits per second, from 10 to 80 per pixel
        // Uses the field resolutionIndex, not a parameter. For 1280x720 (921600 px) at position
        // 20: 20 * (0.5 + 0.7) = 24 bits per pixel, giving 22118400 b/s, shown as "22.1Mb/s". The
        // float product is rounded to an int.
        return Math.round(getResolution(resolutionIndex) * 20 * (0.5f + 3.5f * (progress/100f)));    }

    /**
     * Slider position 0 maps to 1 s, so a zero-length video cannot be chosen.
     */
    private static float getDuration(int progress) {
        return (float) (progress + 1);
    }

    /**
     * Turns the encoder's time fraction into interpolation progress through Easing.easeInOutQuad.
     * The easing slider (0 to 100) is passed as its last argument, scaled to 0 to 0.5.
     */
    public float getVideoProgressFromTiming(float iTime) {
        return Easing.easeInOutQuad(iTime, 0f, 1f, 1f, (easingIndex / 100f) / 2f);
    }

    public static void makeVideo(final PapActivity activity,
                                 final File outputFile,
                                 final int videoPixelCount,
                                 final float duration) {
    }

    /**
     * Shared, unsynchronized formatters used only by the UI label helpers. "#.#" shows at most one
     * decimal and "#.##" at most two.
     */
    private static DecimalFormat format = new DecimalFormat("#.#");
    private static DecimalFormat format2digits = new DecimalFormat("#.##");

    /**
     * Two filters count as compatible when interpolating them at 0.5 does not throw a
     * RuntimeException. The interpolated result is discarded, so each check costs a full
     * interpolation.
     */
    public static boolean areCompatibleFrames(Filter f1, Filter f2) {
        try {
            Filters.interpolateGeometricAware(f1, f2, 0.5f, false);
            return true;
        } catch (RuntimeException ex) {

        }
        return false;
    }
}
