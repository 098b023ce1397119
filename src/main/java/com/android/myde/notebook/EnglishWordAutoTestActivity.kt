/*
 * Runs a hands-free word drill. It picks a random id from 0 up to the last stored word id, loads
 * that word, shows its fields, plays its voice, and then waits a set interval before the next
 * word. Each step is driven by messages to one handler, and the lifecycle methods gate them
 * through mStatus and mNextWordHeld. The first word waits for the last-id query in onCreate,
 * because until it returns mLastWordId is 0.
 */
package com.android.myde.notebook

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatSpinner

import com.android.myde.Log
import com.android.myde.NotebookBaseActivity
import com.android.myde.R
import com.android.myde.util.EnglishWord
import com.android.myde.util.EnglishWordAudioPlayer
import com.android.myde.util.EnglishWordLayoutHelper
import com.android.myde.util.EnglishWordVoiceHelper
import com.android.myde.util.NotebookDbUtil

import java.util.Random

class EnglishWordAutoTestActivity : NotebookBaseActivity() {


    val TAG = "EnglishWordAutoTestActivity"

    /**
     * Only used to match messages: the handler ignores the what, but hasMessages and
     * removeMessages find pending words by this value.
     */
    var MSG_NEXT_WORD = 0

    /**
     * Default interval between words, in milliseconds: 3000 is shown as "3s" in the duration
     * dialog.
     */
    private val DURATION = 3000

    private val WORD_SIZE = 25f

    /**
     * Interval in milliseconds, counted from the end of a word's voice. It is set in onCreate and
     * changed only by the duration dialog.
     */
    private var autoTestDuration = 0

    /**
     * The handler lets INITIALIZE run like PLAY, because it blocks only PAUSE and STOP. STOP is
     * set only in onDestroy.
     */
    private var mStatus = TEST_STATUS.STATUS_INITIALIZE
    /**
     * Upper bound, inclusive, for random ids. It stays 0 until the query in onCreate answers.
     */
    private var mLastWordId = 0;

    private enum class TEST_STATUS {
        STATUS_INITIALIZE, STATUS_PLAY, STATUS_PAUSE, STATUS_STOP
    }

    /**
     * Set when the next word came due while paused, so onResume carries on with it.
     */
    private var mNextWordHeld = false

    /**
     * Bound to the looper of the thread that builds the activity. Every message it gets shows the
     * next word, whatever its what, unless the activity is paused or destroyed.
     */
    val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (mStatus == TEST_STATUS.STATUS_PAUSE) mNextWordHeld = true
            else if (mStatus != TEST_STATUS.STATUS_STOP) queryWord()
        }
    }

    lateinit var mWordVoiceHelper: EnglishWordVoiceHelper
    lateinit var mEnglishWordLayoutHelper: EnglishWordLayoutHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = getString(R.string.auto_test_word_title)
        setTopTitle(title)
        autoTestDuration = DURATION

        mWordVoiceHelper = EnglishWordVoiceHelper(this)
        mEnglishWordLayoutHelper = EnglishWordLayoutHelper(this, findViewById(R.id.wordDetailInfoRootView))

        // Hides every icon, switch, button and example section, so the screen shows only the
        // word's text fields.
        mEnglishWordLayoutHelper.setWordImageTitleVisible(false)
        mEnglishWordLayoutHelper.setWordNameEndIconVisible(false)
        mEnglishWordLayoutHelper.setWordSymbolEndIconVisible(false)
        mEnglishWordLayoutHelper.setWordTranslateEndIconVisible(false)
        mEnglishWordLayoutHelper.setWordEnEndIconVisible(false)
        mEnglishWordLayoutHelper.setWordEnSwitchVisible(false)
        mEnglishWordLayoutHelper.setWordCnEndIconVisible(false)
        mEnglishWordLayoutHelper.setWordEnEndIconVisible(false)
        mEnglishWordLayoutHelper.setWordPlayBtnVisible(false)
        mEnglishWordLayoutHelper.setWordExampleVisible(false)

        mEnglishWordLayoutHelper.setWordDisplaySize(WORD_SIZE)
        mEnglishWordLayoutHelper.setWordDisplayColor(resources.getColor(android.R.color.holo_red_light))

        // Starts the loop once the last id is known; without this message no word would ever be
        // queried.
        NotebookDbUtil.queryWordLastId(this) { id ->
            mLastWordId = id
            mHandler.sendEmptyMessage(MSG_NEXT_WORD)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.word_detail_info_layout
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.auto_test_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.set_auto_duration) {
            showSetDurationDialog()
            return true;
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Keeps the screen on only while the drill is visible; onPause clears it.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Only a word held by the pause restarts the loop; a lookup or voice still running goes on
        // by itself. On the first resume the loop starts from the last-id query in onCreate.
        if (mStatus == TEST_STATUS.STATUS_PAUSE && mNextWordHeld) {
            mNextWordHeld = false
            mHandler.sendEmptyMessage(MSG_NEXT_WORD)
        }
        // Set after the check, so the check still sees the PAUSE that onPause left.
        mStatus = TEST_STATUS.STATUS_PLAY
    }

    override fun onPause() {
        super.onPause()
        mStatus = TEST_STATUS.STATUS_PAUSE
        // Holds any pending next word so nothing is shown while in the background.
        if (mHandler.hasMessages(MSG_NEXT_WORD)) mNextWordHeld = true
        mHandler.removeMessages(MSG_NEXT_WORD)
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onDestroy() {
        super.onDestroy()
        mStatus = TEST_STATUS.STATUS_STOP
        // Drops a queued word and stops audio. A lookup still running may post later, but the
        // handler ignores it under STOP.
        mHandler.removeMessages(MSG_NEXT_WORD)
        EnglishWordAudioPlayer.stop()
    }

    private fun generateRandomId() : Int {
        val random = Random()
        // The bound is inclusive: with last id 120, nextInt(121) gives 0..120. An id with no row
        // leads to a null word, which queryWord skips.
        return random.nextInt(mLastWordId + 1)
    }

    fun queryWord() {
        val id = generateRandomId()
        // Clears the old word first, so it is not left on screen while the lookup runs.
        mEnglishWordLayoutHelper.setWordName("")
        mEnglishWordLayoutHelper.setWordSymbol("")
        mEnglishWordLayoutHelper.setWordTranslate("")
        mEnglishWordLayoutHelper.setWordSentenceEn("")
        mEnglishWordLayoutHelper.setWordSentenceCn("")
        val word = EnglishWord()
        word.wordId = id
        NotebookDbUtil.queryWord(this, word) { word ->
            if (word == null) {
                Log.i(TAG, "empty word...")
                // Retries at once with a new random id, with no delay.
                mHandler.sendEmptyMessage(MSG_NEXT_WORD)
                return@queryWord
            }
            val wordName = word.wordName ?: ""
            // Multi-word entries are skipped: "ice cream" gives index 3, so the next id is asked
            // for at once, while " cat " trims to "cat", gives -1 and is shown.
            val index = wordName.trim().indexOf(' ')
            if (TextUtils.isEmpty(wordName) || index != -1) {
                mHandler.sendEmptyMessage(MSG_NEXT_WORD)
                return@queryWord
            }

            mEnglishWordLayoutHelper.setWordName(word.wordName ?: "")
            mEnglishWordLayoutHelper.setWordSymbol(word.wordVoiceSymbol ?: "")
            mEnglishWordLayoutHelper.setWordTranslate(word.wordDescription ?: "")
            mEnglishWordLayoutHelper.setWordSentenceEn(word.wordSentence ?: "")
            mEnglishWordLayoutHelper.setWordSentenceCn(word.wordSentenceCN ?: "")

            // 播放音频， 播完后 发送请求下一个的消息
            mWordVoiceHelper.playWordVoice(mEnglishWordLayoutHelper.getWordName(), null) {
                // The delay starts when this callback runs, so each word stays up for its voice
                // length plus autoTestDuration.
                mHandler.sendEmptyMessageDelayed(MSG_NEXT_WORD, autoTestDuration.toLong())
            }
        }
    }

    /**
     * The chosen interval applies to the next delay posted. A pending delay is restarted from the
     * moment the dialog is confirmed.
     */
    private fun showSetDurationDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.auto_test_word_set_duration_title)

        val inflate = LayoutInflater.from(this).inflate(R.layout.set_auto_duaration_layout, null)
        val durationSpinner: AppCompatSpinner = inflate.findViewById(R.id.autoTestDuration)
        // Integer division turns 3000 into "3s". If no array entry equals this text, the spinner
        // keeps its default selection.
        val s = (autoTestDuration / 1000).toString() + "s"
        val autoArray = resources.getStringArray(R.array.auto_test_duration)
        for (i in autoArray.indices) {
            if (autoArray[i] == s) {
                durationSpinner.setSelection(i)
                break
            }
        }

        builder.setView(inflate)
        builder.setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface?, i: Int) {
                val array = resources.getStringArray(R.array.auto_test_duration)
                val position = durationSpinner.selectedItemPosition
                val t = array[position]
                val indexOfSecond = t.indexOf("s")
                // Takes the text before the first "s": "10s" gives "10", so the interval becomes
                // 10000 ms.
                val second = t.substring(0, indexOfSecond)
                autoTestDuration = second.toInt() * 1000
                Log.i(TAG, "position = $position t=$t second = $second")

                // A waiting next word is moved to the new interval from now. A lookup or voice
                // still running posts its own next word with the new interval.
                if (mHandler.hasMessages(MSG_NEXT_WORD)) {
                    mHandler.removeMessages(MSG_NEXT_WORD)
                    mHandler.sendEmptyMessageDelayed(MSG_NEXT_WORD, autoTestDuration.toLong())
                }
            }
        })
        // Cancel closes the dialog and leaves autoTestDuration and any pending word untouched.
        builder.setNegativeButton(android.R.string.cancel, null)
        val dialog = builder.create()
        // Back and outside taps do not close it; only the two buttons do.
        dialog.setCancelable(false)
        dialog.show()
    }
}
