/*
 * Drives the app's start through Robolectric. Each test writes solid red PNG pictures to temporary
 * files or to the media store, then starts the activity with an intent through Host. It then
 * checks which fragment sits in the container and which uri the model's load filter holds.
 * Pictures reach the activity in several ways: as a share or view intent, as a gallery pick or
 * camera capture returned through the shadow activity, or through the intro's recent button.
 * Loading finishes after the triggering call, so the tests let Host idle between a click or result
 * and their checks.
 */
package com.bravotec.paplib.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.bravotec.chroma.ChromaActivity;
import com.bravotec.chroma.Host;
import com.bravotec.chroma.ui.FragmentChroma;
import com.bravotec.paplib.R;
import com.bravotec.paplib.engine.DataProvider;
import com.bravotec.paplib.filter.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Program start: the launcher opens the intro; a picture handed in (share or view intent, the
 * gallery's result, the most recent picture, the camera's photo) becomes the model's source and
 * opens the editor with its effect groups and the picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PapActivityTest {

    /**
     * Each test gets a fresh folder that is removed after it, so files shared or picked in one
     * test never remain for the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a solid red width×height PNG into the given file and returns that same file, so
     * callers can pass it straight to Uri.fromFile. The quality of 100 is ignored for PNG, which
     * is lossless.
     */
    private File picture(File file, int width, int height) throws IOException {
        try (FileOutputStream os = new FileOutputStream(file)) {
            red(width, height).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return file;
    }

    /**
     * ARGB_8888 with eraseColor fills every pixel, so only the decoded size is read back by the
     * tests.
     */
    private static Bitmap red(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    /**
     * Puts the picture in a new, uniquely named file of the temporary folder.
     */
    private File picture(int width, int height) throws IOException {
        return picture(tmp.newFile(), width, height);
    }

    /** Whether the model's source loads that uri. */
    private static boolean loads(PapActivity activity, Uri uri) {
        // Wraps the key DataProvider derives from the uri in a Constant and compares it with the
        // load filter's "uri" argument, so the check passes only when that argument holds the same
        // key.
        return new Constant(DataProvider.getKey(uri)).equals(activity.getModel().loadFilter.getArg("uri"));
    }

    @Test
    public void aPictureHandedInOpensTheEditorWithItsGroupsAndShowsIt() throws Exception {
        Uri shared = Uri.fromFile(picture(40, 30));
        ChromaActivity activity = Host.start(new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, shared)).get();

        FragmentMain main = (FragmentMain) activity.getFragmentManager().findFragmentByTag(PapActivity.MAIN_FRAGMENT_TAG);
        assertTrue(main instanceof FragmentChroma);
        // The editor is looked up both by its tag and by the container's id, which proves the
        // fragment under MAIN_FRAGMENT_TAG is also the one on screen.
        assertSame(main, activity.getFragmentManager().findFragmentById(R.id.container));
        // the toolbar's group buttons: Presets, the 11 effect groups and the generators
        assertEquals(13, main.typeButtons.length);
        assertTrue(loads(activity, shared));
        // The picture view gets its bitmap only once loading ends, so this polls up to 100 times,
        // idling 100 each time; if the bitmap never comes, the next lines fail on null.
        for (int i = 0; i < 100 && main.pictureView.getBitmap() == null; i++) Host.idle(100);
        Bitmap shown = main.pictureView.getBitmap();
        // The shown bitmap keeps the source's size, 40×30.
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());

        // a viewed picture comes as the intent's data
        Uri viewed = Uri.fromFile(picture(20, 10));
        // ACTION_VIEW carries the picture as the intent's data rather than as EXTRA_STREAM, and
        // still leads to the editor.
        ChromaActivity viewer = Host.start(new Intent(Intent.ACTION_VIEW).setDataAndType(viewed, "image/*")).get();
        assertTrue(loads(viewer, viewed));
        assertTrue(viewer.getFragmentManager().findFragmentByTag(PapActivity.MAIN_FRAGMENT_TAG) instanceof FragmentChroma);
    }

    /** Adds a picture to the device's gallery, which dates it (in seconds). */
    private File galleryPicture(String name) throws IOException {
        // Inserting a row with only a name and MIME type lets the media store choose the file's
        // path; reading back the DATA column gives that path, where the PNG is then written.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri item = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor cursor = resolver.query(item, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        // The store's folder may not exist yet in the test storage, so it is created before
        // writing.
        file.getParentFile().mkdirs();
        return picture(file, 24, 16);
    }

    @Test
    public void theIntroLoadsTheRecentPictureAndTheGalleryResult() throws Exception {
        galleryPicture("older.png");
        // The gallery dates pictures in whole seconds, so waiting over one second gives recent.png
        // a later date than older.png. Without the wait both could share one second, and the most
        // recent picture would not be decided.
        Thread.sleep(1100);
        File recent = galleryPicture("recent.png");
        // ACTION_MAIN, as sent by the launcher, shows the intro rather than the editor.
        ChromaActivity activity = Host.start(new Intent(Intent.ACTION_MAIN)).get();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentIntro);

        // the most recent picture of the device's gallery
        assertEquals(View.VISIBLE, activity.findViewById(R.id.big_recent_button).getVisibility());
        activity.findViewById(R.id.big_recent_button).performClick();
        Host.idle(1000);
        assertTrue(loads(activity, Uri.fromFile(recent)));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentChroma);

        // the gallery is asked for a picture, and the one it returns is loaded
        activity.chooseImage();
        // The shadow records the intent started for a result instead of launching a gallery.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(PapActivity.RESULT_LOAD_IMAGE, pick.requestCode);
        Uri chosen = Uri.fromFile(picture(12, 12));
        // Hands the activity the gallery's answer under the same request: RESULT_OK with the
        // chosen picture as the data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        Host.idle(500);
        assertTrue(loads(activity, chosen));
    }

    @Test
    public void theEditorsCameraButtonAsksTheCameraForAPhotoOnceItsPermissionIsGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a device with a camera, whose Pictures folder lies in its external storage
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The Pictures folder is made to exist before the editor starts, as on a device.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        ChromaActivity activity = Host.start(new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture(8, 8)))).get();
        FragmentMain main = (FragmentMain) activity.getFragmentManager().findFragmentByTag(PapActivity.MAIN_FRAGMENT_TAG);
        // the top toolbar's row: load image, then camera
        View cameraButton = ((ViewGroup) main.topToolbar.getScrollView().getChildAt(0)).getChildAt(1);

        // On the first click CAMERA is not granted, so the activity requests the permission
        // instead of starting the camera; Robolectric records the request and starts the
        // permission activity for a result.
        cameraButton.performClick();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Reading that started activity here also takes it off the queue, so the next read returns
        // the capture intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // With the permission now granted, the same click goes straight to the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        cameraButton.performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(PapActivity.REQUEST_IMAGE_CAPTURE, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content uri of the app's provider, through which the camera app writes
        // the photo.
        assertEquals("content", output.getScheme());
        assertEquals(activity.getPackageName() + ".provider", output.getAuthority());

        // the camera writes its photo into the file behind that uri; the photo becomes the source
        Uri photo = activity.cameraIntentHelper.getCurrentPhotoURI();
        // The helper's current uri names the file behind the provider's uri; writing a 16×12 PNG
        // there plays the camera's part.
        picture(new File(photo.getPath()), 16, 12);
        // The camera returns no data intent because the photo already sits in EXTRA_OUTPUT's file,
        // so the activity has to find it through the helper.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Host.idle(500);
        assertTrue(loads(activity, photo));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentChroma);
    }
}
