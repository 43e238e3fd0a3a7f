package com.bravotec.paplib.ui.util;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bravotec.paplib.R;
import com.bravotec.paplib.ui.PapActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraIntentHelper {
    /**
     * Stays null until a photo file has been created, and is overwritten by each new file.
     */
    protected Uri currentPhotoURI;

    public CameraIntentHelper() {
    }

    private File createPhotoFile() throws IOException {
        // createTempFile adds a random part after the timestamp prefix, so two captures within the
        // same second still get distinct names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);

        // Set only after the file exists, so a failed creation keeps the previous Uri.
        currentPhotoURI = Uri.fromFile(imageFile);

        return imageFile;
    }

    public void checkPermissionsAndTakePicture(PapActivity papActivity) {
        PackageManager pm = papActivity.getPackageManager();
        // A device without any camera gets a short toast and no request.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            papActivity.toastShort(papActivity.getString(R.string.error_no_camera));
            return;
        }

        // The camera permission only needs to be granted if the manifest declares it
        boolean manifestRequestsCamera = false;
        // If the package lookup fails, manifestRequestsCamera stays false and camera permission is
        // treated as not needed.
        try {
            PackageInfo pi = pm.getPackageInfo(papActivity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (pi.requestedPermissions != null) {
                for (String p : pi.requestedPermissions) {
                    if (Manifest.permission.CAMERA.equals(p)) {
                        manifestRequestsCamera = true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // On API 33 and above only the camera permission is checked; the storage permission is
        // neither checked nor requested there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!manifestRequestsCamera || ContextCompat.checkSelfPermission(papActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePicture(papActivity);
            } else {
                // CAMERA_REQUEST_PERMISSIONS is shared by both permission branches.
                ActivityCompat.requestPermissions(papActivity, new String[]{Manifest.permission.CAMERA}, PapActivity.CAMERA_REQUEST_PERMISSIONS);
            }
            return;
        }

        int permissionCheck = ContextCompat.checkSelfPermission(papActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Counts as granted when the manifest does not declare CAMERA, so it is never requested in
        // that case.
        int permissionCheckCamera = manifestRequestsCamera ? ContextCompat.checkSelfPermission(papActivity, Manifest.permission.CAMERA) : PackageManager.PERMISSION_GRANTED;
        if (permissionCheck == PackageManager.PERMISSION_GRANTED && permissionCheckCamera == PackageManager.PERMISSION_GRANTED) {
            takePicture(papActivity);
        } else {
            // Only the missing permissions are requested; e.g. storage granted but camera denied
            // requests just CAMERA.
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheckCamera != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            ActivityCompat.requestPermissions(papActivity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PapActivity.CAMERA_REQUEST_PERMISSIONS);
        }
    }

    public Uri getCurrentPhotoURI() {
        return currentPhotoURI;
    }

    public void takePicture(PapActivity a) {
        // The analytics event is sent before the file is created, so it is recorded even when
        // creation fails.
        a.sendGoogleAnalyticsEvent("Source", "Camera", "");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        try {
            photoFile = createPhotoFile();
        } catch (IOException ex) {
            // Error occurred while creating the File
            a.toast(a.getString(R.string.error_camera) + " (" + ex.getMessage() + ")");
        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
            // The authority is the package name plus ".provider"; FileProvider.getUriForFile
            // throws if no provider with that authority covers the file's directory.
            Uri photoURI = FileProvider.getUriForFile(a, a.getApplicationContext().getPackageName() + ".provider", photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // REQUEST_IMAGE_CAPTURE marks this capture result.
            a.startActivityForResult(takePictureIntent, PapActivity.REQUEST_IMAGE_CAPTURE);
        }
    }
}
