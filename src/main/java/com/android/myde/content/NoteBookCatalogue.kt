/*
 * Models one node in a tree of notes and directories: each node keeps a name, a parent path, a
 * directory flag and an ordered list of child nodes, and derives its file path from these.
 */
package com.android.myde.content

import com.android.myde.Log
import java.io.File
import java.util.ArrayList

class NoteBookCatalogue(name:String , path:String , isDir:Boolean) {

    companion object {
        val FILE_EXTENSION = ".txt"
        val CATALOGUE_FILE_EXTENSION = ".xml"
        val INSERT_LAST_POSITION = -1
    }
    private val TAG = "NoteBookCatalogue"
    var mName:String = "null"
    var mPath:String = "null"
    var mIsDir:Boolean = false
    var mSubCatalogue:ArrayList<NoteBookCatalogue> = ArrayList<NoteBookCatalogue>()

    init {
        mName = name
        mPath = path
        mIsDir = isDir
    }

    fun addSubCatalogue(catalogue:NoteBookCatalogue,insertPos:Int)
    {
        // ArrayList.add requires insertPos between 0 and the current child count, otherwise it
        // throws IndexOutOfBoundsException.
        mSubCatalogue.add(insertPos,catalogue)
    }
    fun addSubCatalogue(catalogue:NoteBookCatalogue)
    {
        mSubCatalogue.add(catalogue)
        // Re-logs every child's path after each append.
        for (e in mSubCatalogue) Log.i(TAG,"addSubCatalogue: name " +e.fullPath)
    }

    // Directories have no extension; notes get FILE_EXTENSION appended
    val fullPath:String
        get() = if (mIsDir) {
            mPath+File.separator+mName
        } else{
            // For example, path "/n" and name "a" give "/n/a.txt" for a note, but "/n/a" for a
            // directory.
            mPath+File.separator+mName+NoteBookCatalogue.FILE_EXTENSION
        }
}
