package com.android.myde.util

/**
 * Receives the text NotebookFileTask read, on the main thread.
 */
interface NotebookFileTaskListen {
    fun onUpdateText(text: String?)
}
