/*
 * Shows one stored article, lets the user edit and save it while no synthesized audio exists for
 * it, and plays that audio, synthesizing it in batches of words first when it is missing. onCreate
 * reads the file named by the title extra into either an editable field or a read-only text view.
 * getContent and saveFile later go by whichever of those two views is visible. mPlayStatus and the
 * play button icon are updated together by the menu handlers, onPause/onResume and the playback
 * completion callbacks. Synthesis is a chain in which each helper callback re-enters
 * synthesizeTextInternal on the UI thread until every word has been sent.
 */
package com.android.myde.notebook

import android.app.ProgressDialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.android.myde.DeleteArticleVoiceDialog
import com.android.myde.Log
import com.android.myde.NotebookBaseActivity
import com.android.myde.R
import com.android.myde.util.EnglishArticleAudioHelper
import com.android.myde.util.EnglishWordAudioPlayer
import com.android.myde.util.NetworkHelper
import com.android.myde.util.NotebookStorageHelper
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter

class EnglishArticleActivity : NotebookBaseActivity() {
    /**
     * Number of words sent per synthesis request; for example, a 25-word article goes out as
     * batches of 10, 10 and 5.
     */
    private val WORD_COUNT = 10;
    private val TAG = "EnglishArticleActivity"

    /**
     * Located in the article directory and named by the title; read once in onCreate and
     * overwritten by saveFile.
     */
    private lateinit var mArticleFile: File
    private lateinit var mAppCompatEditText: AppCompatEditText
    private lateinit var articelTextView: AppCompatTextView
    private lateinit var mTitle: String

    enum class PLAY_STATUS {
        STATUS_INITIALIZE, STATUS_PLAY, STATUS_PAUSE, STATUS_STOP
    }

    /**
     * Assigned in onPrepareOptionsMenu and null until then, which is why every icon change goes
     * through ?.
     */
    internal var mPlayBtn: MenuItem? = null
    /**
     * Moves INITIALIZE to PLAY on start or resume, PLAY to PAUSE on pause, and back to INITIALIZE
     * when playback completes or fails to resume.
     */
    internal var mPlayStatus = PLAY_STATUS.STATUS_INITIALIZE
    /**
     * Index of the next word to synthesize; reset to 0 when synthesis finishes, fails or finds no
     * network.
     */
    internal var mCurrentIndex = 0
    internal var mProgressDialog: ProgressDialog? = null

    override fun getContentLayout(): Int {
        return R.layout.english_article_layout
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The intent must carry EXTRA_ARTICLE_TITLE; the cast to String fails without it.
        mTitle = intent.getStringExtra(EXTRA_ARTICLE_TITLE) as String
        setTopTitle(mTitle)
        mArticleFile = File(NotebookStorageHelper.getArticleDir(), mTitle)
        mAppCompatEditText = findViewById(R.id.articleContent)
        articelTextView = findViewById(R.id.articleTextView)
        // Must run after mArticleFile and both views are assigned, since readFile uses all three.
        readFile()
    }

    override fun onPause() {
        super.onPause()
        // Only active playback is paused here, and it is marked PAUSE so that onResume picks it up
        // again.
        if (mPlayStatus == PLAY_STATUS.STATUS_PLAY) {
            mPlayStatus = PLAY_STATUS.STATUS_PAUSE
            mPlayBtn?.setIcon(R.drawable.ic_baseline_play_circle_outline_24)
            EnglishWordAudioPlayer.pause()
        }
        // The screen is kept on only between onResume and onPause.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    override fun onDestroy() {
        super.onDestroy()
        EnglishWordAudioPlayer.stop()
    }

    override fun onResume() {
        super.onResume()
        if (mPlayStatus == PLAY_STATUS.STATUS_PAUSE) {
            mPlayBtn?.setIcon(R.drawable.ic_baseline_pause_circle_outline_24)
            // play returns whether playback resumed; on false the state falls back to INITIALIZE.
            // Its completion lambda resets the state and posts the icon change through
            // runOnUiThread.
            if (EnglishWordAudioPlayer.play({
                    mPlayStatus = PLAY_STATUS.STATUS_INITIALIZE
                    runOnUiThread {
                        mPlayBtn?.setIcon(R.drawable.ic_baseline_play_circle_outline_24)
                    }
                })) {
                mPlayStatus = PLAY_STATUS.STATUS_PLAY
                mPlayBtn?.setIcon(R.drawable.ic_baseline_pause_circle_outline_24)
            } else {
                mPlayStatus = PLAY_STATUS.STATUS_INITIALIZE
                mPlayBtn?.setIcon(R.drawable.ic_baseline_play_circle_outline_24)
            }

        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.article_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean{
        // Keeps a reference to the play item so the other methods can switch its icon.
        mPlayBtn = menu?.findItem(R.id.play_article)

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.save_article) {
            // Saving is ignored while audio is playing or paused.
            if (mPlayStatus != PLAY_STATUS.STATUS_INITIALIZE) {
                return true
            }
            saveFile()

        } else if (id == R.id.play_article) {
            if (mPlayStatus == PLAY_STATUS.STATUS_INITIALIZE) {
                playArticle()
            } else if (mPlayStatus == PLAY_STATUS.STATUS_PLAY) {
                EnglishWordAudioPlayer.pause()
                mPlayStatus = PLAY_STATUS.STATUS_PAUSE
                mPlayBtn?.setIcon(R.drawable.ic_baseline_play_circle_outline_24)
            } else if (mPlayStatus == PLAY_STATUS.STATUS_PAUSE) {
                if (EnglishWordAudioPlayer.play({
                        mPlayStatus = PLAY_STATUS.STATUS_INITIALIZE
                        runOnUiThread {
                            mPlayBtn?.setIcon(R.drawable.ic_baseline_play_circle_outline_24)
                        }
                    })) {
                    mPlayStatus = PLAY_STATUS.STATUS_PLAY
                    mPlayBtn?.setIcon(R.drawable.ic_baseline_pause_circle_outline_24)
                } else {
                    mPlayStatus = PLAY_STATUS.STATUS_INITIALIZE
                    mPlayBtn?.setIcon(R.drawable.ic_baseline_play_circle_outline_24)
                }
            }


        } else if (id == R.id.delete_article_voice) {
            // Audio can be deleted only while nothing is playing or paused.
            if (mPlayStatus != PLAY_STATUS.STATUS_INITIALIZE) {
                return true
            }
            val confirm = DeleteArticleVoiceDialog({
                EnglishArticleAudioHelper.deleteArticleAudio(mTitle)
            })
            confirm.show(supportFragmentManager)
        }

        return true
    }

    private fun playArticle() {
        mCurrentIndex = 0
        // Empty tokens are dropped, so "a  b" counts as 2 words; this count becomes the progress
        // maximum.
        val words = getContent().split(" ").filter { it.isNotEmpty() }
        val wordLen = words.size
        if (wordLen <= 0) {
            Log.i(TAG, "wordLen is zero return...")
            return
        }
        // When audio already exists it is played directly and no synthesis happens.
        if (EnglishArticleAudioHelper.audioExist(mTitle)) {
            Log.i(TAG, "enter article speak...")
            mPlayStatus = PLAY_STATUS.STATUS_PLAY
            mPlayBtn?.setIcon(R.drawable.ic_baseline_pause_circle_outline_24)
            EnglishArticleAudioHelper.speakArticle(mTitle) {
                mPlayStatus = PLAY_STATUS.STATUS_INITIALIZE
                runOnUiThread {
                    mPlayBtn?.setIcon(R.drawable.ic_baseline_play_circle_outline_24)
                }
            }
            return
        }
        // The dialog cannot be cancelled; it is dismissed by synthesizeTextInternal when the chain
        // ends.
        mProgressDialog = ProgressDialog(this)
        mProgressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        mProgressDialog?.setCancelable(false)
        mProgressDialog?.max = wordLen
        mProgressDialog?.setMessage(getString(R.string.synthesizing_text))
        mProgressDialog?.show()
        // Saving first makes the file match the text that is about to be synthesized.
        saveFile()
        synthesizeTextInternal()
    }

    private fun getContent(): String {
        // The text lives in whichever view readFile made visible; surrounding whitespace is
        // trimmed.
        if (mAppCompatEditText.visibility == View.VISIBLE) {
            return mAppCompatEditText.text.toString().trim()
        }
        return articelTextView.text.toString().trim()
    }

    // Synthesizes the next WORD_COUNT words; the callback continues with the next batch until all words are done.
    internal fun synthesizeTextInternal() {
        // Split on single spaces without filtering, so empty tokens count toward wordLen here.
        val words = getContent().split(" ")
        val wordLen = words.size
        val content: StringBuilder = StringBuilder()
        // mCurrentIndex is incremented before the bounds check. With mCurrentIndex 20 and 25
        // words, indices 20 to 24 are appended, then idx 25 raises it to 26 and breaks. 26 >= 25
        // then ends the chain in the callback.
        val endIndex = mCurrentIndex + WORD_COUNT;
        for (idx: Int in mCurrentIndex until endIndex) {
            mCurrentIndex++;
            if (idx >= wordLen) {
                break;
            }
            val word = words[idx]
            content.append(word + " ")
        }
        // The batch is built before this check, but a missing network resets the index, so the
        // next play starts over from word 0.
        if (!NetworkHelper.networkIsAvailable(this)) {
            Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_SHORT).show()
            mCurrentIndex = 0;
            mProgressDialog?.dismiss()
            mProgressDialog = null
            return
        }
        // The result arrives as succ, and all handling is posted to the UI thread because it
        // touches views and the dialog.
        EnglishArticleAudioHelper.synthesizeText(mTitle, content.toString()) { succ ->
            runOnUiThread(Runnable {
                if (!succ) {
                    Toast.makeText(this, R.string.synthesize_text_fail_title, Toast.LENGTH_LONG).show()
                    mCurrentIndex = 0;
                    mProgressDialog?.dismiss()
                    mProgressDialog = null
                    return@Runnable
                }
                // Either all words are sent and the dialog closes, or progress advances and the
                // next batch is requested.
                if (mCurrentIndex >= wordLen) {
                    mCurrentIndex = 0;
                    mProgressDialog?.dismiss()
                    mProgressDialog = null
                } else {
                    mProgressDialog?.setProgress(mCurrentIndex);
                    synthesizeTextInternal()
                }
            })
        }
    }

    private fun readFile() {
        Log.i(TAG, "mArticleFile = $mArticleFile")
        val fin = FileInputStream(mArticleFile)
        val reader = BufferedReader(InputStreamReader(fin))
        var separator = ""
        // Reads line by line and puts "\n" before every line except the first, so the text is
        // rejoined without a trailing newline. audioExist decides, for each line, which view
        // becomes visible and receives the text.
        do {
            val content = reader.readLine()
            content?.let {
                if (EnglishArticleAudioHelper.audioExist(mTitle)) {
                    mAppCompatEditText.visibility = View.GONE
                    articelTextView.visibility = View.VISIBLE
                    articelTextView.append(separator + it)
                } else {
                    articelTextView.visibility = View.GONE
                    mAppCompatEditText.visibility = View.VISIBLE
                    mAppCompatEditText.append(separator + it)
                }
                separator = "\n"
            }
        } while (content != null)
        reader.close()
    }


    private fun saveFile() {
        // Writes only when the editable field is shown. While audio exists the text is read-only
        // and the file is left untouched.
        if (mAppCompatEditText.visibility == View.VISIBLE) {
            val content = mAppCompatEditText.text.toString()
            val writer = BufferedWriter(OutputStreamWriter(FileOutputStream(mArticleFile)))
            writer.write(content)
            writer.flush()
            writer.close()
        }
    }

    companion object {
        /**
         * Intent extra key carrying the article title, which also serves as the file name.
         */
        val EXTRA_ARTICLE_TITLE = "extra_article_title"
    }

}
