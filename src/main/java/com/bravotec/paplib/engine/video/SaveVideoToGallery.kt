package com.bravotec.paplib.engine.video

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.bravotec.util.Log
import java.io.File

/**
 * Copies the video file into the shared Movies/<dir> folder and enters it in the media store, so
 * galleries list it. Returns the new entry's Uri, or null if the copy failed.
 */
fun saveVideoToGallery(context: Context, file: File, dir: String): Uri? {
    val resolver = context.contentResolver
    val values = ContentValues()
    values.put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The entry stays pending, hidden from other apps, until the copy is complete.
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + dir)
            values.put(MediaStore.Video.Media.IS_PENDING, 1)
            val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return null
            try {
                resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
            } catch (e: Exception) {
                resolver.delete(uri, null, null)
                throw e
            }
            values.clear()
            values.put(MediaStore.Video.Media.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
            return uri
        }
        val moviesDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), dir)
        moviesDir.mkdirs()
        val target = File(moviesDir, file.name)
        file.copyTo(target, true)
        values.put(MediaStore.Video.Media.DATA, target.absolutePath)
        return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
    } catch (e: Exception) {
        Log.w("saveVideoToGallery", "Could not save " + file + ": " + e.message)
        return null
    }
}
