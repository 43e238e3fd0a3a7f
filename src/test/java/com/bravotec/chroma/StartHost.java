package com.bravotec.chroma;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host: starts the launcher activity the manifest names as Android would (optionally handing
 * it a picture as a share intent), lets its threads run, and writes a screenshot of the window (PixelCopy).
 * Run: mvn -B test -Dtest=StartHost [-Dpicture=/path/to/picture.jpg] [-Dscreenshot=out.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class StartHost {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String picture = System.getProperty("picture");
        if (picture != null && !picture.isEmpty()) {
            intent = new Intent(Intent.ACTION_SEND).setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(picture)));
        }
        ChromaActivity activity = Host.start(intent).get();
        Host.idle(1000);
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // the window as it is composed, each view in a layer of its own size
        PixelCopy.request(activity.getWindow(), shot, result -> {}, new Handler(Looper.getMainLooper()));
        Host.idle(200);
        File out = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
        try (FileOutputStream os = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out);
    }
}
