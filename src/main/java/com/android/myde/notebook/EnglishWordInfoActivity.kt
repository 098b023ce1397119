/*
 * Shows one notebook word's stored fields in editable form. From this screen the user can save
 * edits, delete the word with its voice file and image, or remove only its voice file. onCreate
 * reads the id and name from the launching intent and asks NotebookDbUtil for the full record. The
 * layout helper is filled once the callback returns a non-null word, and currentWord stays null
 * until then, so save and delete do nothing before the lookup completes. Outcomes go back to the
 * caller through setResult: RESULT_MODIFY_CODE after a save, and RESULT_DEL_CODE after a delete,
 * which also finishes the activity.
 */
package com.android.myde.notebook

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import com.android.myde.Log
import com.android.myde.R
import com.android.myde.util.EnglishWord
import com.android.myde.util.EnglishWordAudioFileHelper
import com.android.myde.util.EnglishWordLayoutHelper
import com.android.myde.util.NotebookDbUtil
import com.android.myde.util.NotebookStorageHelper

class EnglishWordInfoActivity : EnglishWordBaseActivity() {
    private val TAG: String = "WordInfoActivity"

    /**
     * Null until the database lookup started in onCreate returns a word; save and delete both
     * check it before acting.
     */
    private var currentWord: EnglishWord? = null
    /**
     * Stays -1 when the intent carries no id; updateWordView replaces it with the stored id.
     */
    private var wordId: Int = -1
    private var name: String = ""

    val EXTRA_WORD_CHILD_INDEX = "extra_word_child_index"
    val EXTRA_SHOW_IMAGE = "extra_show_image"
    private var mShowImage: Boolean = false

    private val MENU_DEL_VOICE_SYMBOL: Int = 0x65

    private lateinit var mEnglishWordLayoutHelper: EnglishWordLayoutHelper

    override fun getContentLayout(): Int {
        return R.layout.word_detail_info_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mShowImage = intent.getBooleanExtra(EXTRA_SHOW_IMAGE, false)
        wordId = intent.getIntExtra(EXTRA_WORD_ID, -1)
        // EXTRA_WORD_NAME is required: the non-null assertion throws if the launching intent lacks
        // it.
        name = intent.getStringExtra(EXTRA_WORD_NAME)!!

        // Only id and name are set, since they serve as the lookup key for queryWord.
        val word = EnglishWord();
        word.wordId = wordId
        word.wordName = name
        Log.i(TAG, "wordId=$wordId,name=$name")

        val context: Context = this
        mEnglishWordLayoutHelper = EnglishWordLayoutHelper(context, findViewById(R.id.wordDetailInfoRootView))
        mEnglishWordLayoutHelper.setWordImageTitleVisible(false)
        mEnglishWordLayoutHelper.switchTranslateInputType(true)
        // The lambda parameter shadows the local word; a null result leaves the fields empty and
        // currentWord null.
        NotebookDbUtil.queryWord(context, word) { word ->
            if (word != null) {
                currentWord = word
                updateWordView()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.word_info_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.word_image_id)?.setVisible(false)
        menu?.findItem(R.id.word_image_id)?.setVisible(false)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Every branch falls through to the superclass call, so its return value is the one reported.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_del) {
            showDelDialog()
        } else if (id == R.id.action_del_voice_symbol) {
            showDelWordVoiceSymbol()
        } else if (id == R.id.action_save) {
            if (currentWord != null) {
                // Builds a fresh record from the edit fields, keyed by the stored id; fields not
                // copied here, such as imageName, keep whatever EnglishWord gives a new instance.
                val wordStr = EnglishWord()
                wordStr.wordId = currentWord!!.wordId
                wordStr.wordName = mEnglishWordLayoutHelper.getWordName();
                wordStr.wordVoiceSymbol = mEnglishWordLayoutHelper.getWordSymbol();
                wordStr.wordDescription = mEnglishWordLayoutHelper.getWordTranslate();
                wordStr.wordSentence = mEnglishWordLayoutHelper.getWordSentenceEn()
                wordStr.wordSentenceCN = mEnglishWordLayoutHelper.getWordSentenceCn()
                NotebookDbUtil.updateWord(this, wordStr)
                // The activity stays open after saving, so the result reaches the caller only when
                // the user leaves.
                val resultData: Intent = Intent()
                resultData.putExtra(RESULT_MODIFY_WORD, true)
                setResult(RESULT_MODIFY_CODE, resultData)
            }

        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Null fields are shown as empty strings, so the helper always receives text.
     */
    private fun updateWordView() {
        if (currentWord != null) {
            wordId = currentWord!!.wordId
            mEnglishWordLayoutHelper.setWordName(currentWord!!.wordName ?: "")
            mEnglishWordLayoutHelper.setWordSymbol(currentWord!!.wordVoiceSymbol ?: "")
            mEnglishWordLayoutHelper.setWordTranslate(currentWord!!.wordDescription ?: "")
            mEnglishWordLayoutHelper.setWordSentenceEn(currentWord!!.wordSentence ?: "")
            mEnglishWordLayoutHelper.setWordSentenceCn(currentWord!!.wordSentenceCN ?: "")
        }
    }

    private fun showDelDialog() {
        if (currentWord != null) {
            // Captured into a local so the dialog callback acts on the word as it was when the
            // dialog opened.
            val current = currentWord!!
            // The stored name picks the voice file to remove and fills the confirmation message.
            val word = current.wordName
            val dialog: AlertDialog.Builder = AlertDialog.Builder(this)
            dialog.setTitle(R.string.confirm_del_voice_title)
            dialog.setIcon(R.drawable.baseline_warning_24)
            dialog.setMessage(getString(R.string.confirm_del_voice_message, word))
            dialog.setPositiveButton(android.R.string.ok) { p0, p1 ->


                if (word != null) {
                    // Voice file and image are removed before the database row is deleted.
                    EnglishWordAudioFileHelper.removeVoiceFile(word)
                }
                if (current.imageName != null) {
                    NotebookStorageHelper.removeWordImage(current.imageName!!)
                }
                val wordName = mEnglishWordLayoutHelper.getWordName()
                val wordStr = EnglishWord()
                wordStr.wordId = current.wordId
                wordStr.wordName = wordName
                // The delete request carries the stored id together with the name currently in the
                // edit field.
                NotebookDbUtil.deleteWord(this, wordStr)

                val resultData: Intent = Intent()
                resultData.putExtra(RESULT_DEL_WORD, true)
                setResult(RESULT_DEL_CODE, resultData)
                // setResult comes before finish so the caller receives RESULT_DEL_CODE with the
                // delete flag.
                finish()
            }
            dialog.setNegativeButton(android.R.string.cancel, null)
            dialog.create().show()
        }

    }

    private fun showDelWordVoiceSymbol() {
        // Reads the name from the edit field, so the voice file removed follows any unsaved edit.
        // The database row is not touched.
        val word = mEnglishWordLayoutHelper.getWordName()
        val dialog: AlertDialog.Builder = AlertDialog.Builder(this)
        dialog.setTitle(R.string.word_voice_symbols_del_title)
        dialog.setIcon(R.drawable.baseline_warning_24)
        dialog.setMessage(getString(R.string.word_voice_symbols_del_hint, word))
        dialog.setPositiveButton(android.R.string.ok) { p0, p1 -> EnglishWordAudioFileHelper.removeVoiceFile(word) }
        dialog.setNegativeButton(android.R.string.cancel, null)
        dialog.create().show()
    }

    /**
     * The EXTRA_ keys are read from the launching intent; the RESULT_ key and code pairs travel
     * back to the caller.
     */
    companion object {
        public const val EXTRA_WORD_ID: String = "extra_word_id"
        public const val EXTRA_WORD_NAME: String = "extra_word_name"
        public const val RESULT_MODIFY_WORD: String = "result_modify_word"
        public const val RESULT_DEL_WORD: String = "result_del_word"
        public const val RESULT_MODIFY_CODE: Int = 101
        public const val RESULT_DEL_CODE: Int = 100
    }
}
