package com.bravotec.paplib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravotec.chroma.ChromaActivity;
import com.bravotec.chroma.Host;
import com.bravotec.paplib.R;
import com.bravotec.paplib.model.Model;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Saving the result from the editor: quick save, and the save dialog's choices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Opens the editor on a w×h picture named cat.png, with storage mounted and writable. */
    ChromaActivity openEditor(int w, int h) throws Exception {
        File picture = tmp.newFile("cat.png");
        try (FileOutputStream os = new FileOutputStream(picture)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // as on a device, the public folders lie in the external storage, mounted
        File storage = tmp.newFolder("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChromaActivity activity = Host.start(new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture))).get();
        Host.idle(2000);
        return activity;
    }

    static FragmentMain editor(ChromaActivity activity) {
        return (FragmentMain) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    static Bitmap decode(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Quick save (the default) writes a JPEG in Pictures/<save dir>, the 40×30 result
     * brought to the 2048 export resolution, and tells the media scanner.
     */
    @Test
    public void quickSaveWritesTheResultInTheResultsFolder() throws Exception {
        ChromaActivity activity = openEditor(40, 30);
        editor(activity).saveCCButton.performClick();
        Host.idle(2000);

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getApp().getSaveResultDir());
        File[] files = dir.listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        Bitmap saved = decode(files[0]);
        assertEquals(2048, saved.getWidth());
        assertEquals(1536, saved.getHeight());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(files[0]), scan.getData());
    }

    /**
     * Without quick save, the dialog's choices are what is written: the name typed (given the
     * .jpg of the format), the folder picked in the file chooser (remembered as the results
     * folder) and the resolution picked on the seek bar (1 MP of the 3 MP result).
     */
    @Test
    public void saveDialogWritesTheChosenNameFolderAndResolution() throws Exception {
        ChromaActivity activity = openEditor(3000, 2000);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("quick_save", false).commit();
        File folder = new File(Model.getResultDir(activity), "mine");
        folder.mkdirs();
        editor(activity).saveCCButton.performClick();
        Host.idle(2000);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.resolution_seekbar)).setProgress(2);
        ((EditText) dialog.findViewById(R.id.filename_edittext)).setText("portrait");
        dialog.findViewById(R.id.path_button).performClick();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView list = chooser.findViewById(R.id.files_listview);
        for (int i = 0; i < list.getAdapter().getCount(); ++i) {
            if (folder.equals(list.getAdapter().getItem(i))) shadowOf(list).performItemClick(i);
        }
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(3000);

        Bitmap saved = decode(new File(folder, "portrait.jpg"));
        assertEquals("1225x816 (1MP)", ((TextView) dialog.findViewById(R.id.resolution_textview)).getText().toString());
        // the scale rounds the 1 MP at its own way: a pixel either side of what is shown
        assertEquals(1225, saved.getWidth(), 1);
        assertEquals(816, saved.getHeight(), 1);
        assertEquals(folder, Model.getResultDir(activity));
    }

    /**
     * Share writes share.jpg and offers it in a chooser: ACTION_SEND with the app's hash tag and
     * a content URI of the file pkg.provider serves.
     */
    @Test
    public void shareSendsTheWrittenFileThroughTheProvider() throws Exception {
        ChromaActivity activity = openEditor(40, 30);
        editor(activity).shareAction.run();
        Host.idle(2000);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getApp().getAppHashTag(), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(activity.getPackageName() + ".provider", uri.getAuthority());
        File shared = new File(Model.getShareDir(activity), "share.jpg");
        assertEquals("/external_files/Pictures/" + activity.getApp().getShareResultDir() + "/share.jpg", uri.getPath());
        assertEquals(2048, decode(shared).getWidth());
    }
}
