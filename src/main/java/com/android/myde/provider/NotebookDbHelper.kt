/*
 * Process-wide holder that builds one NotebookDBOpenHelper from the first context it receives and
 * exposes its writable database.
 */
package com.android.myde.provider

import android.content.Context
import android.database.sqlite.SQLiteDatabase

object NotebookDbHelper {

    var mContext: Context? = null
        set(value) {
            // Only the first assignment takes effect; later ones are ignored. Assigning null first
            // throws at mContext!!.
            if (null == field) {
                field = value
                mNotebookDBOpenHelper = NotebookDBOpenHelper(mContext!!)
            }
        }

    private lateinit var mNotebookDBOpenHelper: NotebookDBOpenHelper

    /**
     * Reading this before mContext is set throws, because the lateinit helper is still unassigned.
     */
    val writableDatabase: SQLiteDatabase?
        get() = mNotebookDBOpenHelper.writableDatabase
}
