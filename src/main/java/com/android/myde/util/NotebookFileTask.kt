package com.android.myde.util

import android.os.AsyncTask
import com.android.myde.Log
import java.io.File
import java.io.IOException
import java.nio.charset.Charset

/**
 * Reads or writes one text file off the main thread. Built with a listener it reads the file at
 * mPath in mEncode (empty means the default charset) and hands the whole text to the listener in
 * one call; built with a text it writes that text to mPath.
 */
class NotebookFileTask : AsyncTask<String, Void, String?> {
    private val TAG = "NotebookFileTask"
    private val mPath: String
    private var mEncode: String = ""
    private var mText: String? = null
    private var mListen: NotebookFileTaskListen? = null

    constructor(path: String, encode: String, listen: NotebookFileTaskListen) : super() {
        mPath = path
        mEncode = encode
        mListen = listen
    }

    constructor(path: String, text: String) : super() {
        mPath = path
        mText = text
    }

    private fun charset(): Charset =
        if (mEncode.isEmpty()) Charset.defaultCharset() else Charset.forName(mEncode)

    override fun doInBackground(vararg params: String?): String? {
        val file = File(params[0] ?: mPath)
        try {
            if (mText != null) {
                file.writeText(mText!!, charset())
                return null
            }
            return file.readText(charset())
        } catch (e: IOException) {
            Log.i(TAG, "$file: $e")
        }
        return null
    }

    override fun onPostExecute(result: String?) {
        if (result != null) mListen?.onUpdateText(result)
    }
}
