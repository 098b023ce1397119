/*
 * Stores and plays synthesized audio for articles under NotebookStorageHelper.getArticleDir.
 * synthesizeText streams each chunk from NotebookBaiduTTSHelper into a file and reports success
 * through its lambda. On failure it deletes the file. speakArticle plays a stored file through
 * EnglishWordAudioPlayer after checking that it exists and is not empty, and it deletes empty
 * files.
 */
package com.android.myde.util

import com.android.myde.Log
import java.io.File
import java.io.FileOutputStream

object EnglishArticleAudioHelper {

    private val TAG = "EnglishArticleAudioHelper"

    fun synthesizeText(fileName: String, content: String, listen: (Boolean) -> Unit) {
        val file = File(NotebookStorageHelper.getArticleDir(),
                fileName + EnglishWordAudioFileHelper.BPM_EXTENSION)
        // The stream opens in append mode, so synthesizing again under an existing name adds bytes
        // after the old audio. The stream stays open until onFinish.
        val fos = FileOutputStream(file, true)
        NotebookBaiduTTSHelper.synthesizeText(content, object : BaiduReceiveVoiceListen {
            override fun onFinish(succ: Boolean) {
                // The stream is flushed and closed before reporting, so a success result points to
                // a complete file.
                fos.flush()
                fos.close()
                if (succ)
                    listen(true)
                else {
                    listen(false)
                    // listen(false) runs before the partial file is deleted.
                    deleteArticleAudio(fileName)
                }
            }

            override fun onSynthesizeDataArrived(utteranceId: String, audioData: ByteArray, progress: Int, engineType: Int) {
                fos.write(audioData)
            }

        })
    }

    fun audioExist(fileName: String): Boolean {
        return File(NotebookStorageHelper.getArticleDir(),
                EnglishWordAudioFileHelper.obtainFullBpmName(fileName)).exists()
    }

    fun deleteArticleAudio(fileName: String) {
        File(NotebookStorageHelper.getArticleDir(),
                EnglishWordAudioFileHelper.obtainFullBpmName(fileName)).delete()
    }

    fun speakArticle(fileName: String, listen: () -> Unit) {
        val file = File(NotebookStorageHelper.getArticleDir(),
                EnglishWordAudioFileHelper.obtainFullBpmName(fileName))
        if (!file.exists()) {
            Log.i(TAG, "file:" + file + " not exist...")
            return
        }
        // A zero-length file is removed, so the next audioExist call returns false.
        if (file.length() <= 0) {
            Log.i(TAG, "file:" + file + " is empty ,maybe translate from network is fail...")
            file.delete()
            return
        }
        // listen runs only after play finishes. A missing, empty or unprepared file never calls
        // it.
        if (EnglishWordAudioPlayer.prepareStream(file)) {
            EnglishWordAudioPlayer.play {
                listen()
            }
        }
    }

}
