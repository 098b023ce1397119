/*
 * Holds a task type plus the URI, values, projection, selection, sort order and limit for one
 * content operation.
 */
package com.android.myde.provider

import android.content.ContentValues
import android.net.Uri

data class AsyncParam(
    var taskType: Int = 0,
    var uri: Uri? = null,
    var values: ContentValues? = null,
    var projection: Array<out String>? = null,
    var where: String? = null,
    var selectionArgs: Array<out String>? = null,
    var sortOrder: String? = null,
    var limit: String? = null
)
