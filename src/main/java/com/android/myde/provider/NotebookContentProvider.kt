/*
 * Exposes the word table through a ContentProvider that recognises the single URI WORDS_URI. Each
 * operation matches the URI, throws IllegalArgumentException for any other, and works on
 * NotebookDbHelper's writable database. Insert, update and delete notify observers of the URI only
 * when a row actually changed; query returns the database cursor directly.
 */
package com.android.myde.provider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri

import com.android.myde.Log

class NotebookContentProvider : ContentProvider() {

    private val TAG = "NotebookContentProvider"
    /**
     * The match code for WORDS_URI; UriMatcher.NO_MATCH is -1, so 0 is distinct from a failed
     * match.
     */
    private var WORD_URI_CODE = 0
    private val sUriMatcher = UriMatcher(UriMatcher.NO_MATCH)
    private val WORD_URI_COUNT = 1

    /**
     * Registered when the object is built, before onCreate; only the bare table path matches, so a
     * URI with an appended id such as WORDS_URI/5 is rejected.
     */
    init {
        sUriMatcher.addURI(AUTHORITY, NotebookDBOpenHelper.DATABASE_TABLE_NAME, WORD_URI_CODE)
    }

    companion object {
        const val AUTHORITY = "com.android.myde.provider.NotebookContentProvider"
        val WORDS_URI = Uri.parse("content://$AUTHORITY/" + NotebookDBOpenHelper.DATABASE_TABLE_NAME)
    }

    /**
     * Opens nothing; every operation fetches the database from NotebookDbHelper when it runs.
     */
    override fun onCreate(): Boolean {
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        var code = sUriMatcher.match(uri)
        Log.i(TAG, "insert...uri = $uri")
        if (code == WORD_URI_CODE) {
            val db = NotebookDbHelper.writableDatabase!!
            val result = db.insert(NotebookDBOpenHelper.DATABASE_TABLE_NAME, null, values)
            // SQLiteDatabase.insert returns -1 on failure, in which case no notification is sent
            // and null is returned; a new row id 12 yields WORDS_URI/12.
            if (result > -1) {
                context?.contentResolver?.notifyChange(uri, null)
                return ContentUris.withAppendedId(uri, result)
            }
        } else {
            throw IllegalArgumentException("UnSupport Uri : $uri")
        }
        return null
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val code = sUriMatcher.match(uri)
        Log.i(TAG, "query...uri = $uri")
        if (code == WORD_URI_CODE) {
            val db = NotebookDbHelper.writableDatabase!!
            // No group, having or limit is applied, and no notification URI is set on the returned
            // cursor.
            return db.query(NotebookDBOpenHelper.DATABASE_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder, null)
        } else {
            throw IllegalArgumentException("UnSupport Uri : $uri")
        }

    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        var code = sUriMatcher.match(uri)
        Log.i(TAG, "update...uri = $uri")
        if (code == WORD_URI_CODE) {
            val db = NotebookDbHelper.writableDatabase!!
            val result = db.update(NotebookDBOpenHelper.DATABASE_TABLE_NAME, values, selection, selectionArgs)
            // An update touching zero rows returns 0 and notifies no one.
            if (result > 0) {
                context?.contentResolver?.notifyChange(uri, null)
            }
            return result
        } else {
            throw IllegalArgumentException("UnSupport Uri : $uri")
        }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        var code = sUriMatcher.match(uri)
        Log.i(TAG, "delete...uri = $uri")
        if (code == WORD_URI_CODE) {
            val db = NotebookDbHelper.writableDatabase!!
            val result = db.delete(NotebookDBOpenHelper.DATABASE_TABLE_NAME, selection, selectionArgs)
            // As with update, observers hear only of deletions that removed at least one row.
            if (result > 0) {
                context?.contentResolver?.notifyChange(uri, null)
            }
            return result
        } else {
            throw IllegalArgumentException("UnSupport Uri : $uri")
        }
    }

    override fun getType(uri: Uri): String? {
        return null
    }

}
