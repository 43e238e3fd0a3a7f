package com.bravotec.paplib.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.FindersKt;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.bravotec.chroma.ChromaActivity;
import com.bravotec.chroma.Host;
import com.bravotec.chroma.ui.FragmentChroma;
import com.bravotec.paplib.R;
import com.bravotec.paplib.engine.LivePreviewProcessor;
import com.bravotec.paplib.model.Model;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * The effect camera: the intro opens the live preview on the app's model, camera frames go through the
 * model's effect chain, and a captured photo becomes the editor's picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePreviewActivityTest {

    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    static Bitmap bitmap(int width, int height, int... colors) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.setPixels(colors, 0, width, 0, 0, width, height);
        return b;
    }

    /** The editor with an 8x6 picture. */
    static ChromaActivity editor() throws Exception {
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream os = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return Host.start(new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))).get();
    }

    static FragmentMain main(ChromaActivity editor) {
        return (FragmentMain) editor.getFragmentManager().findFragmentByTag(PapActivity.MAIN_FRAGMENT_TAG);
    }

    /**
     * The intro's camera button opens the live preview on the app's model; a frame arrives and the
     * shutter is pressed: the photo comes back and the editor opens on it.
     */
    @Test
    public void capturedPhotoBecomesThePicture() throws Exception {
        ChromaActivity editor = Host.start(new Intent(Intent.ACTION_MAIN)).get();
        editor.findViewById(R.id.big_camera_button).performClick();
        Host.idle(200);
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(LivePreviewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(LivePreviewActivity.REQUEST_CODE, started.requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LivePreviewActivity preview = Robolectric.buildActivity(LivePreviewActivity.class, started.intent).setup().get();
        // the camera's frame, as its analyzer publishes it
        field("latestRawBitmap").set(preview, bitmap(4, 2, Color.RED, Color.RED, Color.RED, Color.RED,
                Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE));
        ActionsKt.performClick(FindersKt.onNodeWithContentDescription(compose, "Capture", false, false, false));
        // the capture is saved on the camera thread, which then hands the result to the main thread
        ((ExecutorService) field("cameraExecutor").get(preview)).submit(() -> { }).get(5, TimeUnit.SECONDS);
        Host.idle(100);

        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        Intent result = shadowOf(preview).getResultIntent();
        String path = result.getStringExtra(LivePreviewActivity.EXTRA_IMAGE_PATH);
        assertNotNull(path);
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, result);
        Host.idle(2000);
        assertEquals(Uri.fromFile(new File(path)), editor.getModel().getSourcePath());
        assertTrue(main(editor) instanceof FragmentChroma);
    }

    /**
     * Frames take the picture's place under the editor's chain (here its quarter turn, a CPU filter):
     * each frame comes out turned, the second one replacing the first.
     */
    @Test
    public void framesGoThroughTheModelsChain() throws Exception {
        ChromaActivity editor = editor();
        main(editor).new RotateAction(90).run();
        Host.idle(500);
        LivePreviewProcessor processor = new LivePreviewProcessor(editor.getModel(), editor);

        Bitmap out = processor.processFrame(bitmap(2, 2, Color.RED, Color.GREEN, Color.BLUE, Color.WHITE));
        int[] pixels = new int[4];
        out.getPixels(pixels, 0, 2, 0, 0, 2, 2);
        assertArrayEquals(new int[]{Color.BLUE, Color.RED, Color.WHITE, Color.GREEN}, pixels);
        out = processor.processFrame(Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888));
        assertEquals(1, out.getWidth());
        assertEquals(3, out.getHeight());
    }

    /** The live preview opened from an editor on its model, with the camera allowed. */
    static ActivityController<LivePreviewActivity> preview() throws Exception {
        ChromaActivity editor = editor();
        LivePreviewActivity.setPendingModel(editor.getModel());
        LivePreviewActivity.setPendingActivity(editor);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(LivePreviewActivity.class).setup();
    }

    static Field field(String name) throws Exception {
        Field f = LivePreviewActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** With the effect off, the hidden photo/video toggle takes no tap: the camera stays in photo mode. */
    @Test
    public void hiddenModeToggleKeepsPhotoMode() throws Exception {
        LivePreviewActivity preview = preview().get();
        ((MutableState<Boolean>) field("isVideoCapable$delegate").get(preview)).setValue(true);
        ((MutableState<Boolean>) field("filterEnabled$delegate").get(preview)).setValue(false);
        ActionsKt.performClick(FindersKt.onNodeWithContentDescription(compose, "Video mode", false, false, false));
        assertEquals("PHOTO", ((MutableState<?>) field("captureMode$delegate").get(preview)).getValue().toString());
    }

    /** Closing the preview while the camera thread works on a frame recycles the last frame only after it. */
    @Test
    public void closingWaitsForTheFrameInProgress() throws Exception {
        ActivityController<LivePreviewActivity> controller = preview();
        Bitmap frame = bitmap(1, 1, Color.RED);
        field("latestRawBitmap").set(controller.get(), frame);
        ExecutorService camera = (ExecutorService) field("cameraExecutor").get(controller.get());
        CountDownLatch inProgress = new CountDownLatch(1);
        camera.execute(() -> {
            try { inProgress.await(); } catch (InterruptedException e) { }
        });
        controller.pause().stop().destroy();
        assertFalse(frame.isRecycled());
        inProgress.countDown();
        assertTrue(camera.awaitTermination(5, TimeUnit.SECONDS));
        assertTrue(frame.isRecycled());
    }
}
