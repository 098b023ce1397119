/*
 * Logs info messages under one fixed tag, prefixed with the caller's tag.
 */
package com.pritanex.richeditor.util

class Log {
    companion object {
        private const val TAG = "RichEditor"
        fun i(tag: String, info: String) {
            android.util.Log.i(TAG, tag + " " + info)
        }
    }
}
