/*
 * Runs a vocabulary quiz screen: it picks word ids at random between 0 and the last stored id,
 * loads each word through NotebookDbUtil into the fields managed by EnglishWordLayoutHelper, and
 * masks the part the user must recall by switching those fields to a password input type. The
 * spinner chooses which part is masked: either the English name, phonetic symbol and English
 * sentence, or the translation. The show-answer button and a correct English answer unmask
 * everything. Shown ids are kept in historyDbId with currentHistoryIndex as a cursor, so the
 * previous and next buttons walk back through it and only draw a new random id once the cursor is
 * at the end. The first word is picked only after the last-id query has returned, from inside its
 * callback.
 */
package com.android.myde.notebook

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.InputType
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner

import com.android.myde.Log
import com.android.myde.NotebookBaseActivity
import com.android.myde.R
import com.android.myde.util.EnglishWord
import com.android.myde.util.EnglishWordLayoutHelper
import com.android.myde.util.NotebookDbUtil
import com.android.myde.util.Texthelper
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText

import java.util.ArrayList
import java.util.Random

class EnglishWordTestActivity : NotebookBaseActivity() {

    private val TAG = "EnglishWordTestActivity"
    /**
     * Spinner positions, so they follow the order of entries in R.array.testWordType: position 0
     * tests the English side and position 1 the Chinese side.
     */
    private val TEST_TYPE_ENGLISH = 0
    private val TEST_TYPE_CHINESE = 1

    /**
     * These are the ids of words already shown, in order. currentHistoryIndex points at the one on
     * screen, and -1 means none yet.
     */
    private val historyDbId = ArrayList<Int>()
    private var currentHistoryIndex = -1

    private lateinit var mEnglishWordLayoutHelper: EnglishWordLayoutHelper

    private var mWordNameInfo : TextInputEditText ?= null
    private var mWordSymbol: TextInputEditText ?= null
    private var mWordDescripInfo: TextInputEditText ?= null
    private var mWordSentence: TextInputEditText ?= null

    private lateinit var mAnswerResult: TextInputEditText
    private lateinit var mTestType : AppCompatSpinner
    private lateinit var next_page: FloatingActionButton
    private lateinit var prev_page: FloatingActionButton

    /**
     * Highest word id reported by the database; generateRandomId draws from 0 up to and including
     * it.
     */
    private var lastWordId = 0
    /**
     * Mirrors whether prev_page is currently shown, so show() and hide() are only called when the
     * visibility actually has to change.
     */
    private var mprev_pageShow = true
    /**
     * True while every field is unmasked through the show-answer button; it is reset to false each
     * time a word is loaded or the test type changes.
     */
    private var showingAnswer = false
    private lateinit var showAnswer : AppCompatButton

    override fun getContentLayout(): Int {
        return R.layout.word_test_frament
    }

    /**
     * Whatever message arrives, it only dims prev_page; the handler is created with the activity
     * and so runs its messages on the main thread.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            prev_page.alpha = 0.3f
            Log.i(TAG, "set prev page alpha to 0.3")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTopTitle(getString(R.string.action_test))
        mEnglishWordLayoutHelper = EnglishWordLayoutHelper(this, findViewById<View>(R.id.wordDetailInfoRootView))
        //init test enable
        mEnglishWordLayoutHelper.setWordImageTitleVisible(false)
        // Hides the edit icons, the English switch and the example block, so the detail view only
        // displays the word during the quiz.
        mEnglishWordLayoutHelper.setWordNameEndIconVisible(false)
        mEnglishWordLayoutHelper.setWordSymbolEndIconVisible(false)
        mEnglishWordLayoutHelper.setWordTranslateEndIconVisible(false)
        mEnglishWordLayoutHelper.setWordEnEndIconVisible(false)
        mEnglishWordLayoutHelper.setWordEnSwitchVisible(false)

        mEnglishWordLayoutHelper.setWordCnEndIconVisible(false)
        mEnglishWordLayoutHelper.setWordEnEndIconVisible(false)
        mEnglishWordLayoutHelper.setWordExampleVisible(false)

        // The first word can only be drawn once lastWordId is known, so the initial queryWord()
        // runs in this callback.
        NotebookDbUtil.queryWordLastId(this) { result: Int ->
            lastWordId = result
            //查询第一个需要的单词
            queryWord()
        }

        mAnswerResult = findViewById<TextInputEditText>(R.id.answerResult)
        mTestType = findViewById<AppCompatSpinner>(R.id.testType)
        var testWordType = resources.getStringArray(R.array.testWordType)
        val testTypeAdapter = ArrayAdapter<String>(this, R.layout.list_item, testWordType)
        mTestType.adapter = testTypeAdapter

        mTestType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long
            ) {
                // Changing the test type re-masks the fields for the new side and drops back to
                // the hidden-answer state, even if the answer was showing.
                if(position == TEST_TYPE_ENGLISH){
                    setWordInfoEnable(true, false)
                }else if(position == TEST_TYPE_CHINESE){
                    setWordInfoEnable(false, true)
                }
                showingAnswer = false
                showAnswerOrNot(showingAnswer)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // The English test is the starting mode.
        mTestType.setSelection(TEST_TYPE_ENGLISH)
        findViewById<AppCompatButton>(R.id.confirmResultBtn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                confirmResult()
            }
        })
        showAnswer = findViewById<AppCompatButton>(R.id.showAnswer)
        showAnswer.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Toggles the answer: while shown, every field is unmasked; when hidden again, the
                // mask for the current test type is restored.
                showingAnswer = !showingAnswer
                if(showingAnswer){
                    setWordInfoEnable(false, false)
                }else{
                    val testType = mTestType.selectedItemPosition
                    if(testType == TEST_TYPE_ENGLISH){
                        setWordInfoEnable(true, false)
                    }else if(testType == TEST_TYPE_CHINESE){
                        setWordInfoEnable(false, true)
                    }
                    showAnswer.setText(R.string.display_answer)
                }
                showAnswerOrNot(showingAnswer)
            }
        })

        prev_page = findViewById<FloatingActionButton>(com.android.myde.R.id.prev_page)
        // The previous button starts hidden because the history is empty; queryWord shows it once
        // a second word is in the history.
        prev_page.hide()
        mprev_pageShow = false
        prev_page.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                queryHistoryWord()
            }
        })

        next_page = findViewById<FloatingActionButton>(com.android.myde.R.id.next_page)
        next_page.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                queryWord()
            }
        })
    }

    private fun confirmResult(){
        val answer = Texthelper.trimFormatString(mAnswerResult.text.toString())
        // In the English test the trimmed answer must equal the word name exactly, case included;
        // a match unmasks all fields, and a mismatch only shows a failure toast and keeps the
        // mask. The Chinese test does no comparison and just reveals the fields.
        if(TEST_TYPE_ENGLISH == mTestType.selectedItemPosition){
            if(answer == mEnglishWordLayoutHelper.getWordName()){
                Toast.makeText(this@EnglishWordTestActivity, R.string.word_pair_succ, Toast.LENGTH_SHORT).show()
                setWordInfoEnable(false, false)
            }else{
                Toast.makeText(this@EnglishWordTestActivity, R.string.word_pair_failure, Toast.LENGTH_SHORT).show()
            }
        }else if(TEST_TYPE_CHINESE == mTestType.selectedItemPosition){

            setWordInfoEnable(false, false)
        }
    }

    /**
     * True masks a field by giving it a text password input type, and false restores plain text.
     * The name flag covers the word name, phonetic symbol and English sentence; the description
     * flag covers only the translation, and the Chinese sentence is never masked.
     */
    private fun setWordInfoEnable(wordNameEnablePwd: Boolean, wordDespEnablePwd: Boolean){
        val INPUT_TYPE_PWD_ENABLE = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        val INPUT_TYPE_PWD_DISABLE = InputType.TYPE_CLASS_TEXT

        val wordDescripInfoInputType = if(wordDespEnablePwd) INPUT_TYPE_PWD_ENABLE else INPUT_TYPE_PWD_DISABLE
        val wordNameInputType = if(wordNameEnablePwd) INPUT_TYPE_PWD_ENABLE else INPUT_TYPE_PWD_DISABLE

        // Setting an inputType without the multi-line flag turns a TextView single-line, and
        // setSingleLine(false) adds that flag back. So when masking, setSingleLine comes first and
        // the password type set last stays in force; when unmasking, it comes after so the plain
        // text can wrap again.
        if(wordNameEnablePwd){
            mEnglishWordLayoutHelper.wordDetailName.setSingleLine(false)
            mEnglishWordLayoutHelper.wordDetailName.inputType = wordNameInputType
        }else{
            mEnglishWordLayoutHelper.wordDetailName.inputType = wordNameInputType
            mEnglishWordLayoutHelper.wordDetailName.setSingleLine(false)
        }

        if(wordNameEnablePwd){
            mEnglishWordLayoutHelper.wordDetailWordSymbol.setSingleLine(false)
            mEnglishWordLayoutHelper.wordDetailWordSymbol.inputType = wordNameInputType
        }else{
            mEnglishWordLayoutHelper.wordDetailWordSymbol.inputType = wordNameInputType
            mEnglishWordLayoutHelper.wordDetailWordSymbol.setSingleLine(false)
        }

        if(wordDespEnablePwd){
            mEnglishWordLayoutHelper.wordDetailTranslate.setSingleLine(false)
            mEnglishWordLayoutHelper.wordDetailTranslate.inputType = wordDescripInfoInputType
        }else{
            mEnglishWordLayoutHelper.wordDetailTranslate.inputType = wordDescripInfoInputType
            mEnglishWordLayoutHelper.wordDetailTranslate.setSingleLine(false)
        }

        if(wordNameEnablePwd){
            mEnglishWordLayoutHelper.wordDetailSentenceEn.setSingleLine(false)
            mEnglishWordLayoutHelper.wordDetailSentenceEn.inputType= wordNameInputType
        }else{
            mEnglishWordLayoutHelper.wordDetailSentenceEn.inputType = wordNameInputType
            mEnglishWordLayoutHelper.wordDetailSentenceEn.setSingleLine(false)
        }

    }

    private fun showAnswerOrNot(enable: Boolean){
        if(enable){
            showAnswer.setText(R.string.hide_answer)
        }else{
            showAnswer.setText(R.string.display_answer)
        }
    }

    private fun queryHistoryWord(){
        // Steps the cursor back one entry and clamps it at 0, hiding the previous button on
        // reaching the first entry. Example: history [5, 9, 2] at index 2 goes to index 1 and
        // loads id 9; pressed again, it goes to 0, hides the button and loads id 5.
        currentHistoryIndex--
        if(currentHistoryIndex <= 0){
            if(mprev_pageShow){
                prev_page.hide()
                mprev_pageShow = false
            }

            currentHistoryIndex = 0
        }

        val wordId = historyDbId.get(currentHistoryIndex)
        queryWord(wordId)
    }

    private fun queryWord(){
        val wordId: Int
        // Moves forward through the history if the cursor is behind its end, otherwise draws a new
        // id and appends it. Example: after going back from index 2 to 0 in [5, 9, 2], next loads
        // 9 at index 1 without drawing; at index 2 it draws a new id as index 3. Ids may repeat,
        // since each draw is independent.
        if(currentHistoryIndex < historyDbId.size - 1){
            currentHistoryIndex++;
            wordId = historyDbId.get(currentHistoryIndex)
        }else{
            wordId = generateRandomId()
            currentHistoryIndex++;
            historyDbId.add(wordId)
        }

        Log.i(TAG, "lastWordId = $lastWordId wordDbId = $wordId")
        // With a single entry there is nothing to go back to, so the button is hidden; otherwise
        // it is shown, dimmed, if it was hidden.
        if(historyDbId.size == 1){
            if(mprev_pageShow){
                prev_page.hide()
                mprev_pageShow = false
            }
        }else if(!mprev_pageShow){
            prev_page.show()
            prev_page.alpha = 0.3f
            mprev_pageShow = true
            // mHandler sets the alpha back to 0.3 after 400 ms, once show() has had time to run.
            mHandler.sendEmptyMessageDelayed(0, 400)
        }

        queryWord(wordId)
    }

    private fun queryWord(wordId: Int){
        // Clears every field and the typed answer and reapplies the mask before the lookup, so
        // nothing from the previous word stays on screen; if the lookup returns null, the fields
        // stay blank.
        val testType = mTestType.selectedItemPosition
        mEnglishWordLayoutHelper.setWordName("")
        mEnglishWordLayoutHelper.setWordSymbol("")
        mEnglishWordLayoutHelper.setWordTranslate("")
        mEnglishWordLayoutHelper.setWordSentenceEn("")
        mEnglishWordLayoutHelper.setWordSentenceCn("")
        mEnglishWordLayoutHelper.setWordSentenceExample("")
        mAnswerResult.setText("")
        showingAnswer = false
        showAnswerOrNot(showingAnswer)
        if(testType == TEST_TYPE_ENGLISH){
            setWordInfoEnable(true, false)
        }else if(testType == TEST_TYPE_CHINESE){
            setWordInfoEnable(false, true)
        }

        var englishWord: EnglishWord = EnglishWord()
        englishWord.wordId = wordId
        NotebookDbUtil.queryWord(this, englishWord) { result: EnglishWord? ->
            if(result != null){
                mEnglishWordLayoutHelper.setWordName(result.wordName ?: "")
                mEnglishWordLayoutHelper.setWordSymbol(result.wordVoiceSymbol ?: "")
                mEnglishWordLayoutHelper.setWordTranslate(result.wordDescription ?: "")
                mEnglishWordLayoutHelper.setWordSentenceEn(result.wordSentence ?: "")
                mEnglishWordLayoutHelper.setWordSentenceCn(result.wordSentenceCN ?: "")
            }
        }
    }

    /**
     * nextInt excludes its bound, so adding 1 makes lastWordId itself reachable: with lastWordId
     * 40 the result lies in 0..40, and with 0 it is always 0.
     */
    private fun generateRandomId(): Int{
        val random = Random()
        return random.nextInt(lastWordId + 1)
    }

}
