/*
 * Fetches pronunciation audio for single English words and saves it as one file per word.
 * synthesizeText only downloads the audio. It first checks the network, rejects text containing a
 * dot or a space, and skips words that already have a file. It then streams the synthesized chunks
 * into an EnglishWordAudioFileHelper writer. playWordVoice plays the word's existing file if there
 * is one; otherwise it asks NotebookBaiduTTSHelper to speak the word and writes the same chunks to
 * the word's file. In both network paths a failed request removes the word's file after the writer
 * is finished.
 */
package com.android.myde.util

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.myde.Log
import com.android.myde.R
import java.io.File

/**
 * mContext must be an AppCompatActivity, because every callback casts it to reach runOnUiThread.
 */
class EnglishWordVoiceHelper(val mContext: Context) {

    private val TAG = "EnglishWordVoiceHelper"

    /**
     * Each early return shows a toast and leaves view untouched. For example, "ice cream" and
     * "e.g." are both rejected by the check below.
     */
    fun synthesizeText(wordName: String, view: View?) {
        if (!NetworkHelper.networkIsAvailable(mContext)) {
            Toast.makeText(mContext, R.string.network_not_available, Toast.LENGTH_SHORT).show()
            return
        }
        if (wordName.contains(".") || wordName.contains(" ")) {
            Toast.makeText(mContext, R.string.word_phrase_not_paly, Toast.LENGTH_SHORT).show()
            return
        }
        if (NotebookFileHelper.wordAudioFileExist(wordName)) {
            Toast.makeText(mContext, R.string.synthesize_text_exist_title, Toast.LENGTH_SHORT)
                .show()
            return
        }
        // The view stays disabled until the first chunk arrives or the request finishes, whichever
        // happens first.
        view?.isEnabled = false
        // Each request writes its own word's file, even while an earlier one is pending.
        val audioFile = EnglishWordAudioFileHelper(mContext, wordName)
        NotebookBaiduTTSHelper.synthesizeText(wordName,
            object : BaiduReceiveVoiceListen {
                override fun onFinish(succ: Boolean) {
                    val activity = mContext as AppCompatActivity
                    // The writer is finished first, so buffered audio is flushed.
                    audioFile.writeFinish()
                    var info =
                        if (succ) mContext.getString(R.string.synthesize_text_succ_title) else {
                            // On failure the word's voice file is removed, after writeFinish has
                            // already closed the writer.
                            EnglishWordAudioFileHelper.removeVoiceFile(wordName)
                            mContext.getString(
                                R.string.synthesize_text_fail_title
                            )
                        }
                    // Listener callbacks are posted to the UI thread before touching the toast or
                    // the view. Only a failure is shown to the user, and the view is enabled again
                    // in both cases.
                    activity.runOnUiThread {
                        if (!succ) {
                            Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show()
                        }
                        view?.isEnabled = true
                    }
                }

                override fun onSynthesizeDataArrived(
                    utteranceId: String, audioData: ByteArray,
                    progress: Int,
                    engineType: Int
                ) {
                    audioFile.writeVoiceToFile(audioData)
                    // Data is arriving, so the view can be used again
                    (mContext as AppCompatActivity).runOnUiThread {
                        view?.isEnabled = true
                    }
                }

            })
    }

    /**
     * callback runs on the UI thread when local playback ends, when the local file cannot be
     * prepared, or when the network request finishes. It is not invoked when the network check
     * below fails.
     */
    fun playWordVoice(wordName: String, view: View?, callback: (() -> Unit)? = null) {
        if (NotebookFileHelper.wordAudioFileExist(wordName)) {
            Log.i(TAG, "play local voice...wordName:" + wordName)
            view?.isEnabled = false
            val f = File(
                NotebookStorageHelper.getVoiceDir(),
                EnglishWordAudioFileHelper.obtainFullBpmName(wordName)
            )
            if (EnglishWordAudioPlayer.prepareStream(f)) {
                // The completion lambda passed to play re-enables the view and runs callback.
                EnglishWordAudioPlayer.play(){
                    (mContext as AppCompatActivity).runOnUiThread {
                        view?.isEnabled = true
                        callback?.invoke()
                    }
                }
            } else {
                // A cached file that cannot be read ends the request at once.
                view?.isEnabled = true
                callback?.invoke()
            }
            return
        }
        // This point is reached only when the word has no local file.
        if (!NetworkHelper.networkIsAvailable(mContext)) {
            Toast.makeText(mContext, R.string.network_not_available, Toast.LENGTH_SHORT).show()
            return
        }
        Log.i(TAG, "play voice from network...")
        // speak plays the word aloud and also delivers its chunks, which are written to the word's
        // file as they arrive.
        val audioFile = EnglishWordAudioFileHelper(mContext, wordName)
        NotebookBaiduTTSHelper.speak(
            wordName,
            object : BaiduReceiveVoiceListen {
                override fun onFinish(succ: Boolean) {
                    val activity = mContext as AppCompatActivity
                    audioFile.writeFinish()
                    val info =
                        if (succ) mContext.getString(R.string.synthesize_text_succ_title) else {
                            EnglishWordAudioFileHelper.removeVoiceFile(wordName)
                            mContext.getString(
                                R.string.synthesize_text_fail_title
                            )
                        }
                    activity.runOnUiThread {
                        if (!succ) {
                            Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show()
                        }
                        // This branch never disabled the view, so only callback is run here.
                        callback?.invoke()
                    }
                }

                override fun onSynthesizeDataArrived(
                    utteranceId: String, audioData: ByteArray, progress: Int,
                    engineType: Int
                ) {
                    audioFile.writeVoiceToFile(audioData)
                }
            })
    }
}
