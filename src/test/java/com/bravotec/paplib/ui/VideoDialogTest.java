/*
 * Exports a video between two bookmarks through the editor's dialogs and checks the frames the
 * encoder receives. Robolectric gets an AVC encoder whose work function records the first byte of
 * each input buffer and copies the input to the output. A 40×20 picture with a black left quarter
 * is opened through a share intent. The test bookmarks a 1:1 crop and a 2:1 crop through the view
 * helpers, then picks both bookmarks as key frames by tapping the selector. It sets the lowest
 * resolution and duration on the second pane and waits for the snackbar that follows the saved
 * video.
 */
package com.bravotec.paplib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.bravotec.chroma.ChromaActivity;
import com.bravotec.chroma.Host;
import com.bravotec.gui.FluidSelector;
import com.bravotec.paplib.R;
import com.bravotec.paplib.model.Model;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class VideoDialogTest {

    /**
     * Holds the picture and the storage folder, and is removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static View view(FragmentMain fm, String name) {
        // Resolves a view by the name viewManager knows it under, searching below the editor's
        // root view.
        return fm.rootView.findViewById(fm.viewManager.getIdFromName(name));
    }

    static void click(View v) {
        // Each click is followed by an idle of 1000, so the crop, confirm and bookmark steps
        // finish before the next one starts.
        v.performClick();
        Host.idle(1000);
    }

    /** Taps the selector's cell of that object, the selector at its first position. */
    static void tap(FluidSelector selector, Object o) {
        FluidSelector.Model model = selector.getModel();
        // The selector shows its first position at its centre, so a cell's x is its position minus
        // the minimum, plus half the width: an object at the minimum position is tapped at
        // width/2.
        float x = model.getPositionOf(o) - model.getMinPosition() + selector.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap rather than a drag.
        selector.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, selector.getHeight() / 2f, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, selector.getHeight() / 2f, 0));
        Host.idle(300);
    }

    /**
     * Two bookmarks of one picture (black left quarter, white rest): a centred 1:1 crop and the
     * whole 2:1 picture. A one-second export from the first to the second hands the encoder 30
     * frames in order: the white of the 1:1 crop first, then the black left edge as the crop
     * opens, and the video lands in the movies folder.
     */
    @Test
    public void twoBookmarksExportTheInterpolatedFramesInOrder() throws Exception {
        // A 16×16 AVC encoder that accepts YUV420SemiPlanar input is added to the codec list, so
        // the app can find an AVC encoder under Robolectric.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder")
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        final List<Integer> lumas = new ArrayList<>();
        // Both buffers are 1 << 20, or 1,048,576, bytes. For each non-empty frame, the work
        // function reads the first byte (the first Y sample, since the semi-planar layout starts
        // with the Y plane) without moving the position. It keeps that byte as an unsigned 0–255
        // value, then copies the frame to the output unchanged.
        ShadowMediaCodec.addEncoder("test.avc.encoder", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
                (in, out) -> {
                    if (in.remaining() > 0) lumas.add(in.get(in.position()) & 0xff);
                    out.put(in);
                }));

        File picture = tmp.newFile("cat.png");
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // Columns 0–9 are black and columns 10–39 are white, so the left quarter of the 40-wide
        // picture is black.
        for (int y = 0; y < 20; y++) for (int x = 0; x < 40; x++) b.setPixel(x, y, x < 10 ? Color.BLACK : Color.WHITE);
        try (FileOutputStream os = new FileOutputStream(picture)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        File storage = tmp.newFolder("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Set before the start so the editor shows the bookmark controls used below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("show_bookmark_ui", true).commit();
        ChromaActivity activity = Host.start(new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture))).get();
        FragmentMain fm = (FragmentMain) activity.getFragmentManager().findFragmentByTag(PapActivity.MAIN_FRAGMENT_TAG);

        // First bookmark: a 1:1 crop, confirmed, then bookmarked.
        click(fm.cropButton);
        click(view(fm, "crop1_1Button"));
        click(fm.confirmButton);
        click(fm.bookmarkAddButton);
        // After the undo, a 2:1 crop, which covers all of the 40×20 picture, gives the second
        // bookmark.
        click(fm.undoButton);
        click(fm.cropButton);
        click(view(fm, "crop2_1Button"));
        click(fm.confirmButton);
        click(fm.bookmarkAddButton);
        fm.makeVideoAction.run();
        Host.idle(500);
        AlertDialog pane1 = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        FluidSelector keyFrames = (FluidSelector) ((ViewGroup) pane1.findViewById(R.id.keyframes_container)).getChildAt(0);
        // Tapping bookmark 0 and then bookmark 1 makes the export run from the first bookmark to
        // the second.
        tap(keyFrames, fm.model.filterBookmarks.getBookmarkByOrder(0));
        tap(keyFrames, fm.model.filterBookmarks.getBookmarkByOrder(1));
        // The neutral button moves to the second pane, which is a new dialog and so is read again.
        pane1.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.idle(500);
        AlertDialog pane2 = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) pane2.findViewById(R.id.resolution_seekbar)).setProgress(0);
        ((SeekBar) pane2.findViewById(R.id.duration_seekbar)).setProgress(0);
        ((EditText) pane2.findViewById(R.id.filename_edittext)).setText("clip.mp4");
        // Starts the export; the loop that follows waits up to 600 idles of 100 for the snackbar
        // action, and the asserts fail if it never shows.
        pane2.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the export runs in the background; its snackbar shows once the video is saved
        for (int i = 0; i < 600 && activity.getCoordinatorLayout().findViewById(android.support.design.R.id.snackbar_action) == null; i++)
            Host.idle(100);

        assertEquals(30, lumas.size());
        // The centred 20×20 crop of the 40×20 picture spans x 10–29, so its top-left pixel is
        // white and the first frame's first byte is the white value. The whole picture starts at x
        // 0, which is black, so the last frame holds the black value.
        assertEquals(235, (int) lumas.get(0));
        assertEquals(16, (int) lumas.get(29));
        // The values never increase: as the crop widens toward the left edge, its top-left pixel
        // moves left into the black quarter and never back.
        for (int i = 1; i < lumas.size(); i++) assertTrue(lumas.toString(), lumas.get(i) <= lumas.get(i - 1));
        File video = new File(Model.getVideoDir(activity), "clip.mp4");
        assertTrue(video.length() > 0);
        // the snackbar's show button hands the video to a player through the app's provider
        activity.getCoordinatorLayout().findViewById(android.support.design.R.id.snackbar_action).performClick();
        // The player intent gets a content uri typed video/mp4 rather than a file path.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals("content", player.getData().getScheme());
        assertEquals("video/mp4", player.getType());
    }
}
