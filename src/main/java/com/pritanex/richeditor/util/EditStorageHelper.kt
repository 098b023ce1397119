package com.pritanex.richeditor.util

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

object EditStorageHelper {

    /**
     * get Photo File Name.
     *
     * @return File Name
     */
    private val imageFileName: String
        get() {
            // Names differ only to the second, so two saves in the same second get one name and
            // the later file replaces the earlier.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            return "JPG_$timeStamp.img"
        }

    /**
     * Saves a Bitmap to the save directory.
     *
     * @param context Context
     * @param bitmap  Bitmap
     * @return File path
     */
    @Throws(IOException::class)
    fun saveBitmap(context: Context, bitmap: Bitmap): String {
        // getExternalFilesDir returns null when external storage is unavailable.
        val directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val file = File(directory, imageFileName)
        val out = FileOutputStream(file)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
        out.flush()
        out.close()
        return file.toString()
    }

    /**
     * Creates a new image file in the pictures directory.
     */
    fun createImageFile(context: Context): File {
        val directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // Builds a path only; nothing is written to disk here.
        return File(directory, imageFileName)
    }

}
