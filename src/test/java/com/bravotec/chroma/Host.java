package com.bravotec.chroma;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

/** What the tests share to start the app as the device would: the device's id and OpenGL ES 2. */
public class Host {

    /** Sets what a device always has and Robolectric leaves unset. */
    public static void prepareDevice() {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        // A device's native graphics are ready before the app runs; under the host they set up on
        // the first file decode, which must not fall on an app thread that gets interrupted.
        try {
            File png = File.createTempFile("warmup", ".png");
            try (FileOutputStream os = new FileOutputStream(png)) {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            BitmapFactory.decodeFile(png.getPath());
            png.delete();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // A device's storage folders stay put, while each test gets its own: the file provider's
        // folders, which it keeps for the whole process, are looked up again.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the launcher activity with that intent and lets its threads run. */
    public static ActivityController<ChromaActivity> start(Intent intent) {
        prepareDevice();
        ActivityController<ChromaActivity> controller = Robolectric.buildActivity(ChromaActivity.class, intent).setup();
        idle(2000);
        return controller;
    }

    /** Runs the main looper while the app's background threads work, for about ms milliseconds. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }
}
