package com.android.myde.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object NotebookFileHelper {

    /**
     * The file path behind uri: a file uri's own path, or the data column that a content provider
     * gives for a content uri; null when there is none.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            return uri.path
        }
        val column = MediaStore.MediaColumns.DATA
        context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use {
            val index = it.getColumnIndex(column)
            if (index >= 0 && it.moveToFirst()) {
                return it.getString(index)
            }
        }
        return null
    }

    /**
     * Whether voice/<wordName>.bpm exists.
     */
    fun wordAudioFileExist(wordName: String): Boolean {
        return File(
            NotebookStorageHelper.getVoiceDir(),
            EnglishWordAudioFileHelper.obtainFullBpmName(wordName)
        ).exists()
    }
}
