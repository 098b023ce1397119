/*
 * Callback receiving a finished task's cursor, type and inserted id.
 */
package com.android.myde.provider

import android.database.Cursor

interface EnglishWordAsyncTaskListen {

    fun onPostResult(cursor: Cursor?, tasktype: Int, insertWordId: Int = -1)

}
