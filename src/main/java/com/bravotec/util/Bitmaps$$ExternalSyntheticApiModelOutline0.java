/*
 * Static helpers that each forward to one platform call and return its result. They cover creating
 * and registering notification channels, starting ExportService in the foreground, the lossy WebP
 * compress format, frame grabs from MediaMetadataRetriever, reading EXIF data from a stream, and
 * building a StaticLayout. They hold no state and can be called in any order.
 */
package com.bravotec.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.bravotec.paplib.engine.ExportService;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final /* synthetic */ class Bitmaps$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ NotificationChannel newNotificationChannel(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static /* synthetic */ Bitmap.CompressFormat webpLossyCompressFormat() {
        return Bitmap.CompressFormat.WEBP_LOSSY;
    }

    public static /* synthetic */ Bitmap getFrameAtIndex(MediaMetadataRetriever mediaMetadataRetriever, int i) {
        return mediaMetadataRetriever.getFrameAtIndex(i);
    }

    /**
     * Any IOException from reading the stream passes on to the caller.
     */
    public static /* synthetic */ ExifInterface newExifInterface(InputStream inputStream) throws IOException {
        return new ExifInterface(inputStream);
    }

    /**
     * The builder is returned so that calls can be chained before buildStaticLayout.
     */
    public static /* synthetic */ StaticLayout.Builder setBuilderAlignment(StaticLayout.Builder builder, Layout.Alignment alignment) {
        return builder.setAlignment(alignment);
    }

    /**
     * The arguments are the text, its start and end, the paint and the layout width.
     */
    public static /* synthetic */ StaticLayout.Builder obtainStaticLayoutBuilder(CharSequence charSequence, int i, int i2, TextPaint textPaint, int i3) {
        return StaticLayout.Builder.obtain(charSequence, i, i2, textPaint, i3);
    }

    public static /* synthetic */ StaticLayout buildStaticLayout(StaticLayout.Builder builder) {
        return builder.build();
    }

    /**
     * The second int is the number of frames to read, starting at index i.
     */
    public static /* synthetic */ List getFramesAtIndex(MediaMetadataRetriever mediaMetadataRetriever, int i, int i2) {
        return mediaMetadataRetriever.getFramesAtIndex(i, i2);
    }

    /**
     * Does nothing.
     */
    public static /* synthetic */ void noOp() {
    }

    public static /* synthetic */ void setChannelDescription(NotificationChannel notificationChannel, String str) {
        notificationChannel.setDescription(str);
    }

    public static /* synthetic */ void createNotificationChannel(NotificationManager notificationManager, NotificationChannel notificationChannel) {
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * The last argument is the foreground service type passed to startForeground.
     */
    public static /* synthetic */ void startServiceForeground(ExportService exportService, int i, Notification notification, int i2) {
        exportService.startForeground(i, notification, i2);
    }
}
