/*
 * Stores raw voice bytes for one word in a file named after the word with a .bpm extension, inside
 * NotebookStorageHelper.getVoiceDir(). The constructor creates that file if it is absent and opens
 * a stream to it. writeVoiceToFile writes each chunk and flushes, and writeFinish closes the
 * stream, after which writes are skipped. removeVoiceFile builds the same path through
 * obtainFullBpmName, so it deletes the file a helper wrote.
 */
package com.android.myde.util

import android.content.Context

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class EnglishWordAudioFileHelper(val mContext: Context,val mWordName: String) {

    private var mVoiceFile: File
    /**
     * Stays null when the file already existed or could not be created, which makes both write
     * methods do nothing.
     */
    private var fos: FileOutputStream? = null

    companion object {
        val BPM_EXTENSION = ".bpm"

        fun obtainFullBpmName(src: String): String{
            return src + BPM_EXTENSION
        }

        fun removeVoiceFile(wordName: String){
            var voiceFileRemove = File(NotebookStorageHelper.getVoiceDir(), obtainFullBpmName(wordName))
            if (voiceFileRemove.exists()) {
                voiceFileRemove.delete()
            }
        }

    }

    init {
        mVoiceFile = File(NotebookStorageHelper.getVoiceDir(), obtainFullBpmName(mWordName))
        // Only a newly created file gets an output stream; an existing one is left untouched
        if (!mVoiceFile.exists()){
            try {
                mVoiceFile.createNewFile()
                fos = FileOutputStream(mVoiceFile, false)
            }catch (e: IOException){
                e.printStackTrace()
            }
        }
    }

    fun writeVoiceToFile(voice: ByteArray?){
        fos?.let {
            try {
                it.write(voice)
            }catch (e: IOException){
                e.printStackTrace()
            }finally {
                try {
                    it.flush()
                }catch (e: IOException){
                    e.printStackTrace()
                }
            }
        }
    }

    fun writeFinish(){
        fos?.let {
            try {
                it.close()
            }catch (e: IOException){
                e.printStackTrace()
            }
        }
        fos = null
    }

}
