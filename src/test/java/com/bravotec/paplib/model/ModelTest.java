/*
 * Starts the app through Host, observes its Model and loads two blank PNGs of different sizes. An
 * observer records each SOURCE message, and each RESULT together with the current result bitmap's
 * size. After each load the test polls until the matching RESULT follows the latest SOURCE.
 */
package com.bravotec.paplib.model;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bravotec.chroma.Host;
import com.bravotec.paplib.ui.PapActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Loading a picture tells the observers of the new source, then of the result computed from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a blank PNG of that size to a new temporary file and returns its file Uri.
     */
    private Uri picture(int width, int height) throws Exception {
        File file = tmp.newFile();
        try (FileOutputStream os = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void loadImageSendsSourceThenTheResultOfThePicturesSize() throws Exception {
        PapActivity activity = Host.start(new Intent(Intent.ACTION_MAIN)).get();
        Model model = activity.getModel();
        // The list is synchronized, and the polling loop locks it while reading, so the observer's
        // additions cannot interleave with a check.
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        model.addObserver((observable, data) -> {
            String type = ((Message) data).type;
            Bitmap result = model.resultBitmap;
            if (type.equals("SOURCE") || type.equals("RESULT"))
                seen.add(result == null || type.equals("SOURCE") ? type : type + " " + result.getWidth() + "x" + result.getHeight());
        });

        model.loadImage(activity, picture(30, 20), Model.LoadMode.Reset);
        assertTrue(seen.toString(), resultAfterSource(seen, "RESULT 30x20"));

        // the next picture's result follows its own source
        model.loadImage(activity, picture(10, 40), Model.LoadMode.Reset);
        assertTrue(seen.toString(), resultAfterSource(seen, "RESULT 10x40"));
    }

    /** Waits up to 10 s for that result to follow the last source. */
    private static boolean resultAfterSource(List<String> seen, String result) {
        for (int i = 0; i < 100; i++) {
            Host.idle(100);
            synchronized (seen) {
                // Only entries after the last SOURCE count, so the first picture's RESULT 30x20
                // cannot satisfy the second check.
                if (seen.subList(seen.lastIndexOf("SOURCE"), seen.size()).contains(result)) return true;
            }
        }
        return false;
    }
}
