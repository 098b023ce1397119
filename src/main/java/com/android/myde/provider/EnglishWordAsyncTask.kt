/*
 * Runs reads and writes on the word table off the main thread and hands the outcome to a listener.
 * doInBackground takes the first AsyncParam and branches on its taskType. Add, delete, modify and
 * the plain query go through NotebookContentProvider via the ContentResolver; the other tasks run
 * raw SQL on NotebookDbHelper's writable database. Read tasks return a Cursor and write tasks
 * return null. onPostExecute then passes that cursor, the task type stored at construction and any
 * inserted row id to the listener.
 */
package com.android.myde.provider

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.os.AsyncTask

import com.android.myde.Log

class EnglishWordAsyncTask : AsyncTask<AsyncParam, Void, Cursor> {

    private val TAG = "EnglishWordAsyncTask"
    /**
     * Only reported back to the listener, and stays -1 with the two-argument constructor;
     * doInBackground branches on param.taskType, so the two values can differ.
     */
    private var mTaskType = -1
    private var mInsertWordId = -1
    private var mContext: Context?
    private var mListen: EnglishWordAsyncTaskListen? = null

    /**
     * Values for AsyncParam.taskType that pick a branch in doInBackground; the same values can be
     * given to the three-argument constructor.
     */
    companion object {
        val TASK_TYPE_ADD = 0
        val TASK_TYPE_DEL = 1
        val TASK_TYPE_QUERY = 2
        val TASK_TYPE_MODIFY = 3
        val TASK_TYPE_QUERY_BYSEARCH = 4
        val TASK_TYPE_QUERY_COUNT = 5
        val TASK_TYPE_QUERY_LAST_ID = 6
        val TASK_TYPE_QUERY_BY_NAME = 7
        val TASK_TYPE_SORT_BY_NAME = 8
        val TASK_TYPE_QUERY_BY_PREFIX_NAME = 9
        val TASK_TYPE_UPDATE_WORD_INDEX = 10
        val TASK_TYPE_SELECT_CHILD_WORD = 11
        val TASK_TYPE_GET_IMAGE_VOICE_NAME = 12
        val TASK_TYPE_QUERY_WORD_IMAGE_EXIST = 13

    }

    constructor(context: Context, listen: EnglishWordAsyncTaskListen?) {
        mContext = context
        mListen = listen

    }

    constructor(context: Context, listen: EnglishWordAsyncTaskListen?, taskType: Int) {
        mContext = context
        mListen = listen
        mTaskType = taskType
    }

    /**********************************************************
     * Param AsyncParam params  需要的参数
     **********************************************************/
    override fun doInBackground(vararg params: AsyncParam?): Cursor? {
        // Only the first argument is read; a missing or null one throws here.
        val param = params[0]!!
        Log.i(TAG, "param.taskType=" + param.taskType)
        if (TASK_TYPE_ADD == param.taskType) {
            // Going through the provider makes it notify observers of WORDS_URI when the row is
            // added.
            val uri = mContext!!.contentResolver.insert(NotebookContentProvider.WORDS_URI, param.values)
            // mInsertWordId stays -1 unless an add task inserts a row; onPostExecute passes it to
            // the listener.
            if (uri != null) mInsertWordId = ContentUris.parseId(uri).toInt()
            Log.i(TAG, "insert uri=" + uri + ",mInsertWordId=" + mInsertWordId)
        } else if (TASK_TYPE_DEL == param.taskType) {
            mContext!!.contentResolver.delete(NotebookContentProvider.WORDS_URI, param.where, param.selectionArgs)
        } else if (TASK_TYPE_QUERY == param.taskType) {
            val cursor: Cursor?
            if (param.limit != null) {
                var sql = "SELECT * from " + NotebookDBOpenHelper.DATABASE_TABLE_NAME +
                        " WHERE " + NotebookDBOpenHelper.TABLE_COL_CHILDREN_OR_NOT +
                        " == " + NotebookDBOpenHelper.FLAG_NOT_CHILDREN +
                        " ORDER by " + NotebookDBOpenHelper.TABLE_COL_WORDINDEX + " ASC " + param.limit
                Log.i(TAG, "sql = $sql")
                cursor = NotebookDbHelper.writableDatabase!!.rawQuery(sql, null)
            } else {
                Log.i(TAG, "param = $param")
                // Without a limit, the caller's projection, where, arguments and sort order pass
                // unchanged to the provider.
                cursor = mContext!!.contentResolver.query(NotebookContentProvider.WORDS_URI, param.projection, param.where,
                        param.selectionArgs, param.sortOrder)
            }
            return cursor
        } else if (TASK_TYPE_QUERY_BYSEARCH == param.taskType) {
            return queryFuzzyByName(mContext, param.selectionArgs!![0])
        } else if (TASK_TYPE_QUERY_COUNT == param.taskType) {
            // The result has one row whose column 0 holds the number of non-child rows.
            val sql = "SELECT count(*) from " + NotebookDBOpenHelper.DATABASE_TABLE_NAME +
                    " WHERE " + NotebookDBOpenHelper.TABLE_COL_CHILDREN_OR_NOT +
                    " == " + NotebookDBOpenHelper.FLAG_NOT_CHILDREN
            return NotebookDbHelper.writableDatabase!!.rawQuery(sql, null)
        } else if (TASK_TYPE_MODIFY == param.taskType) {
            mContext!!.contentResolver.update(NotebookContentProvider.WORDS_URI, param.values, param.where, param.selectionArgs)
        } else if (TASK_TYPE_QUERY_LAST_ID == param.taskType) {
            // Yields the id of the row with the highest word index, children included; an empty
            // table gives an empty cursor.
            val sql = "SELECT " + NotebookDBOpenHelper.TABLE_COL_ID +
                    " from " + NotebookDBOpenHelper.DATABASE_TABLE_NAME +
                    " ORDER BY " + NotebookDBOpenHelper.TABLE_COL_WORDINDEX + " DESC LIMIT 1"
            return NotebookDbHelper.writableDatabase!!.rawQuery(sql, null)
        } else if (TASK_TYPE_QUERY_BY_NAME == param.taskType) {
            // The name must start with the term or contain it as an inner space-delimited word:
            // for "cat", "category" and "big cat food" match, "big cat" does not.
            val sql = "SELECT *  from " + NotebookDBOpenHelper.DATABASE_TABLE_NAME +
                    " where name LIKE ?" +
                    " OR name LIKE ?"
            return NotebookDbHelper.writableDatabase!!.rawQuery(sql,
                    arrayOf(param.selectionArgs!![0] + "%", "% " + param.selectionArgs!![0] + " %"))
        } else if (TASK_TYPE_SORT_BY_NAME == param.taskType) {
            // No ORDER BY is given, so rows come back in whatever order SQLite returns them.
            val sql = "SELECT  * from " + NotebookDBOpenHelper.DATABASE_TABLE_NAME
            return NotebookDbHelper.writableDatabase!!.rawQuery(sql, null)
        } else if (TASK_TYPE_QUERY_BY_PREFIX_NAME == param.taskType) {
            // selectionArgs needs three entries: [0] is the prefix bound as a parameter, while the
            // id in [1] and word index in [2] are written into the SQL to exclude that row.
            val sql = "SELECT * from " + NotebookDBOpenHelper.DATABASE_TABLE_NAME +
                    " where name LIKE ?" +
                    " AND  " + NotebookDBOpenHelper.TABLE_COL_ID + " != " + param.selectionArgs!![1] +
                    " AND  " + NotebookDBOpenHelper.TABLE_COL_WORDINDEX + " != " + param.selectionArgs!![2]
            return NotebookDbHelper.writableDatabase!!.rawQuery(sql, arrayOf(param.selectionArgs!![0] + "%"))
        } else if (TASK_TYPE_UPDATE_WORD_INDEX == param.taskType) {
            // projection holds row ids and selectionArgs[0] the new index; ids ["3","7"] with
            // index "5" give "... SET <index column> = 5 where <id column> = 3 or <id column> =
            // 7;". With one id the loop adds nothing; an empty projection throws.
            var sql: String
            val stb = StringBuilder();
            for (i in 1..param.projection!!.size - 1)
                stb.append(" or " + NotebookDBOpenHelper.TABLE_COL_ID + " = " + param.projection!![i])
            sql = "UPDATE " + NotebookDBOpenHelper.DATABASE_TABLE_NAME + " SET " +
                    NotebookDBOpenHelper.TABLE_COL_WORDINDEX + " = " + param.selectionArgs!![0] +
                    " where " +
                    NotebookDBOpenHelper.TABLE_COL_ID + " = " + param.projection!![0] +
                    stb.toString() + ";"
            Log.i(TAG, "TASK_TYPE_UPDATE_WORD_INDEX sql = $sql")
            // execSQL runs outside the provider, so no change notification is sent, and the task
            // returns null.
            NotebookDbHelper.writableDatabase!!.execSQL(sql)
        } else if (TASK_TYPE_SELECT_CHILD_WORD == param.taskType) {
            // Returns every row flagged as a child, with no ordering.
            val sql = "SELECT * from " + NotebookDBOpenHelper.DATABASE_TABLE_NAME +
                    " where " + NotebookDBOpenHelper.TABLE_COL_CHILDREN_OR_NOT + " = " + NotebookDBOpenHelper.FLAG_CHILDREN
            return NotebookDbHelper.writableDatabase!!.rawQuery(sql, null)
        } else if (TASK_TYPE_GET_IMAGE_VOICE_NAME == param.taskType) {

        } else if (TASK_TYPE_QUERY_WORD_IMAGE_EXIST == param.taskType) {
            // The name must match exactly.
            val sql = "SELECT * from " + NotebookDBOpenHelper.DATABASE_TABLE_NAME +
                    " where " + NotebookDBOpenHelper.TABLE_COL_CHILDREN_OR_NOT + " = " + NotebookDBOpenHelper.FLAG_CHILDREN + " AND " +
                    NotebookDBOpenHelper.TABLE_COL_NAME + " = ?"
            return NotebookDbHelper.writableDatabase!!.rawQuery(sql, arrayOf("${param.selectionArgs!![0]}"))
        }
        return null
    }

    override fun onPostExecute(cursor: Cursor?) {
        // The cursor is passed on open; nothing here closes it.
        if (mListen != null) mListen!!.onPostResult(cursor, mTaskType, mInsertWordId)
    }

    /**
     * Matches the term anywhere in the name or description, e.g. "ap" finds "apple" and a
     * description "a map"; a null name becomes the pattern "%null%".
     */
    private fun queryFuzzyByName(context: Context?, name: String?): Cursor? {
        val sql = "SELECT *  from " + NotebookDBOpenHelper.DATABASE_TABLE_NAME + " where " +
                "name LIKE ?" +
                " OR " +
                NotebookDBOpenHelper.TABLE_COL_DESCRIPTION + " LIKE ?"
        val pattern = "%" + name + "%"
        return NotebookDbHelper.writableDatabase!!.rawQuery(sql, arrayOf(pattern, pattern))
    }

}
