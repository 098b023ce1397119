/*
 * Sends info and debug logs under the single tag "Notebook", with the caller's tag put in front of
 * the message.
 */
package com.android.myde

class Log {
    companion object {
        private const val TAG = "Notebook"
        fun i(tag: String, info: String) {
            android.util.Log.i(TAG, "$tag $info")
        }

        fun d(tag: String, info: String) {
            android.util.Log.d(TAG, "$tag $info")
        }
    }
}
