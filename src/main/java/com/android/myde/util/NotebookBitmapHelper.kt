package com.android.myde.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Size
import com.android.myde.Log
import java.io.FileOutputStream
import java.io.IOException

object NotebookBitmapHelper {
    private const val TAG = "NotebookBitmapHelper"

    /**
     * Decodes images/<imageName>.img, scaled down by powers of two while it stays at least as
     * large as size; null size keeps it as stored. Null when there is no such image.
     */
    fun getScaleBitmap(context: Context, imageName: String?, size: Size?): Bitmap? {
        if (imageName == null || !NotebookStorageHelper.wordImageExist(imageName)) {
            return null
        }
        val path = NotebookStorageHelper.getWordImage(imageName).toString()
        val options = BitmapFactory.Options()
        if (size != null) {
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            var sample = 1
            while (options.outWidth / (sample * 2) >= size.width &&
                options.outHeight / (sample * 2) >= size.height
            ) {
                sample *= 2
            }
            options.inJustDecodeBounds = false
            options.inSampleSize = sample
        }
        return BitmapFactory.decodeFile(path, options)
    }

    /**
     * Copies the picture at uri to images/<imageName>.img, replacing any picture stored there.
     */
    fun copyBitmap2Destination(context: Context, imageName: String, uri: Uri?) {
        if (uri == null) {
            return
        }
        try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(NotebookStorageHelper.getWordImage(imageName)).use { input.copyTo(it) }
            }
        } catch (e: IOException) {
            Log.i(TAG, "copy $uri to $imageName failed: $e")
        }
    }
}
