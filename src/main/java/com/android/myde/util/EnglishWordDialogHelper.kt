/*
 * Builds the dialogs for entering a new English word and for resolving a new word against existing
 * words that look similar. showAddWordDialog collects the fields through EnglishWordLayoutHelper,
 * and its OK button checks them and fills an EnglishWord. processBeforeAddWord then runs a fuzzy
 * name query. With no matches it inserts the word; with matches it swaps in
 * showDuplicateWordDialog. The dialog and mFinishListen fields are shared by all three methods, so
 * showAddWordDialog must run first to set them.
 */
package com.android.myde.util

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.myde.Log
import com.android.myde.R
import com.android.myde.notebook.adapter.EnglishWordDuplicateAdapter
import java.util.ArrayList

class EnglishWordDialogHelper(context: Context) {
    private val TAG: String = EnglishWordDialogHelper::class.java.simpleName

    private val mContext: Context = context
    /**
     * Used only by the neutral button to speak the typed word name.
     */
    private var mWordVoiceHelper = EnglishWordVoiceHelper(context)
    /**
     * Kept in a field so the database callbacks in processBeforeAddWord can report the added word.
     * Each call to showAddWordDialog replaces it.
     */
    private var mFinishListen: ((EnglishWord) -> Unit)? = null
    /**
     * Holds whichever dialog is current. processBeforeAddWord dismisses and clears it, and
     * showDuplicateWordDialog overwrites it with its own dialog.
     */
    private var dialog: AlertDialog? = null

    /**
     * finishListen gets the word once it is inserted directly, or after the user confirms it in
     * the duplicate dialog.
     */
    fun showAddWordDialog(finishListen: (EnglishWord) -> Unit) {
        mFinishListen = finishListen
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle(R.string.action_add_word_title)
        val view = LayoutInflater.from(mContext).inflate(
            R.layout.word_detail_info_layout, null
        )

        val wordLayoutHelper = EnglishWordLayoutHelper(mContext, view)
        wordLayoutHelper.setWordPlayBtnVisible(false)
        wordLayoutHelper.setWordExampleVisible(false)
        wordLayoutHelper.switchTranslateInputType(false)
        wordLayoutHelper.setWordEnSwitchVisible(false)
        wordLayoutHelper.setWordImageTitleVisible(true)
        wordLayoutHelper.setWordDetailIndexTitle(mContext.getString(R.string.child_or_not_title))
        // Removes any listener already attached to the checkbox, so only the hint toggle below
        // reacts to it.
        wordLayoutHelper.wordDetailImageCheck.setOnCheckedChangeListener(null)
        wordLayoutHelper.setWordImageHintVisible(true)
        wordLayoutHelper.setWordImageHintTitle(mContext.getString(R.string.word_list_checked_hint))
        wordLayoutHelper.wordDetailImageCheck
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    wordLayoutHelper.setWordImageHintTitle(mContext.getString(R.string.child_checked_hint))
                } else {
                    wordLayoutHelper.setWordImageHintTitle(mContext.getString(R.string.word_list_checked_hint))
                }
            }

        builder.setView(view)
        // The positive and neutral buttons get null listeners here and their real click handlers
        // after show(). Handlers set that way do not auto-dismiss, so the dialog stays open when
        // validation fails.
        builder.setPositiveButton(android.R.string.ok, null)
        builder.setNegativeButton(android.R.string.cancel, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                // Any voice file stored under the typed name is removed on cancel; an empty name
                // returns early.
                di.dismiss()
                val newWordName = wordLayoutHelper.getWordName()
                // With no name typed there is no file to remove.
                if (TextUtils.isEmpty(newWordName)) {
                    return
                }
                EnglishWordAudioFileHelper.removeVoiceFile(newWordName)
            }
        })
        builder.setNeutralButton(R.string.synthesize_text, null)

        dialog = builder.create()
        dialog?.apply {
            // Back and outside taps cannot close the dialog, so it ends only through its buttons
            // or processBeforeAddWord.
            setCancelable(false)
            show()
            // getButton returns the buttons only once the dialog has been shown, which is why this
            // comes after show().
            getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val wordName = wordLayoutHelper.getWordName()
                    // A name and a translation are both required. Either one missing shows a toast
                    // and leaves the dialog open for correction.
                    if (TextUtils.isEmpty(wordName)) {
                        Toast.makeText(mContext, R.string.input_word_empty, Toast.LENGTH_SHORT)
                            .show()
                        return
                    }

                    if (TextUtils.isEmpty(wordLayoutHelper.getWordTranslate())) {
                        Toast.makeText(mContext, R.string.input_word_desp_empty, Toast.LENGTH_SHORT)
                            .show()
                        return
                    }

                    val newWord = EnglishWord()
                    newWord.wordName = wordName

                    Log.i(TAG, "add new word = $newWord")

                    // For a child word, the image name is built from the result of
                    // queryChildrenWordImageExist. Otherwise the single-argument getWordImageName
                    // is used.
                    if (wordLayoutHelper.wordDetailImageCheck.isChecked) {
                        NotebookDbUtil.queryChildrenWordImageExist(
                            mContext,
                            wordName
                        ) {
                            newWord.imageName = NotebookStorageHelper.getWordImageName(wordName, it)
                            newWord.wordDescription = wordLayoutHelper.getWordTranslate()
                            newWord.wordVoiceSymbol = wordLayoutHelper.getWordSymbol()
                            newWord.wordSentence = wordLayoutHelper.getWordSentenceEn()
                            newWord.wordSentenceCN = wordLayoutHelper.getWordSentenceCn()
                            newWord.wordIsChild = if (wordLayoutHelper.wordDetailImageCheck.isChecked) 1 else 0

                            processBeforeAddWord(newWord)
                        }
                    } else {
                        newWord.imageName = NotebookStorageHelper.getWordImageName(wordName)
                        newWord.wordDescription = wordLayoutHelper.getWordTranslate()
                        newWord.wordVoiceSymbol = wordLayoutHelper.getWordSymbol()
                        newWord.wordSentence = wordLayoutHelper.getWordSentenceEn()
                        newWord.wordSentenceCN = wordLayoutHelper.getWordSentenceCn()
                        // The checkbox is unchecked in this branch, so wordIsChild is always 0
                        // here.
                        newWord.wordIsChild = if (wordLayoutHelper.wordDetailImageCheck.isChecked) 1 else 0

                        processBeforeAddWord(newWord)
                    }
                }

            })
            getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // The second argument is passed as null.
                    mWordVoiceHelper.synthesizeText(wordLayoutHelper.getWordName(), null)
                }

            })
        }
    }

    /**
     * A word with a null name does nothing: no query runs and the add dialog stays open.
     * Otherwise, any fuzzy match leads to the duplicate dialog, and no match inserts the word at
     * once.
     */
    internal fun processBeforeAddWord(newWord: EnglishWord) {
        newWord.wordName?.let { wordName ->
            NotebookDbUtil.queryWordFuzzyByName(mContext, wordName) {
                if (it.size > 0) {
                    // The add dialog is closed before the duplicate dialog is built, because that
                    // dialog takes over the shared dialog field.
                    dialog!!.dismiss()
                    dialog = null

                    // update is false here, so confirming inserts newWord. The finish listener
                    // fires only after that insert's index update, and it ignores the callback
                    // arguments.
                    showDuplicateWordDialog(
                        newWord, false, it, null
                    ) { _, _ ->
                        mFinishListen?.invoke(newWord)
                    }
                } else {
                    NotebookDbUtil.insertWord(mContext, newWord) { newWordId ->
                        newWord.wordId = newWordId
                        // The new id also becomes the word's index. For example, id 42 gives index
                        // 42, and updateWordIndex then writes 42 for the list [42].
                        newWord.wordIndex = newWordId

                        mFinishListen?.invoke(newWord)

                        val wordIds = ArrayList<Int>()
                        wordIds.add(newWordId)
                        NotebookDbUtil.updateWordIndex(mContext, wordIds, newWordId)
                    }
                    // This dismiss comes right after the insert call, not inside its callback.
                    dialog!!.dismiss()
                    dialog = null
                }
            }
        }
    }

    /**
     * With update true, the button reads Next, and the selected existing words take queryWord's
     * index. With update false, OK inserts queryWord and groups it with the selected words under
     * its new id.
     */
    fun showDuplicateWordDialog(
        queryWord: EnglishWord,
        update: Boolean,
        foundWords: ArrayList<EnglishWord>,
        cancelListen: DialogInterface.OnClickListener?,
        duplicateListen: ((wordIds: ArrayList<Int>?, wordIndex: Int) -> Unit)?
    ) {
        val builder = AlertDialog.Builder(mContext)
        // The title is formatted with the queried name and the match count, for example three
        // found words.
        val title = mContext.getString(R.string.duplicate_word_title, queryWord.wordName, foundWords.size)
        builder.setTitle(title)
        val view = LayoutInflater.from(mContext).inflate(
            R.layout.duplicate_word, null
        )
        val wordInfoLayoutHelper = EnglishWordLayoutHelper(
            mContext, view.findViewById(R.id.wordDetailInfoRootView), queryWord
        )
        // Icons and examples are hidden, so the queried word is only shown for comparison next to
        // the match list.
        wordInfoLayoutHelper.setWordImageTitleVisible(false)
        wordInfoLayoutHelper.setWordNameEndIconVisible(false)
        wordInfoLayoutHelper.setWordSymbolEndIconVisible(false)
        wordInfoLayoutHelper.setWordTranslateEndIconVisible(false)
        wordInfoLayoutHelper.setWordEnEndIconVisible(false)
        wordInfoLayoutHelper.setWordEnSwitchVisible(false)
        wordInfoLayoutHelper.setWordCnEndIconVisible(false)
        wordInfoLayoutHelper.setWordEnEndIconVisible(false)
        wordInfoLayoutHelper.setWordExampleVisible(false)

        val duplicateView: RecyclerView = view.findViewById(R.id.duplicateList)
        duplicateView.layoutManager = LinearLayoutManager(mContext)
        val adapter = EnglishWordDuplicateAdapter(mContext)
        duplicateView.adapter = adapter

        builder.setView(view)
        adapter.setData(foundWords)
        builder.setPositiveButton(if (update) R.string.next_title else android.R.string.ok, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                // This is the list of ids the user selected in the adapter; the insert branch
                // appends to it.
                val selectedWordId = adapter.getDuplicateSelectedWordId()
                if (update) {
                    val wordIndex = queryWord.wordIndex
                    // For example, selected ids [3, 5] with queryWord.wordIndex 7 both get index
                    // 7, and the listener receives ([3, 5], 7).
                    NotebookDbUtil.updateWordIndex(
                        mContext, selectedWordId, wordIndex
                    ) {
                        duplicateListen?.invoke(selectedWordId, wordIndex)
                    }
                } else {
                    NotebookDbUtil.insertWord(mContext, queryWord) { newWordId ->
                        queryWord.wordId = newWordId
                        queryWord.wordIndex = newWordId
                        // For example, selected [3, 5] and new id 12 become [3, 5, 12], all set to
                        // index 12, and the listener receives (null, -1).
                        selectedWordId.add(newWordId)

                        NotebookDbUtil.updateWordIndex(
                            mContext, selectedWordId, newWordId
                        ) { duplicateListen?.invoke(null, -1) }
                    }
                }
            }

        })
        // The cancel action comes from the caller; with null the button just closes the dialog.
        builder.setNegativeButton(android.R.string.cancel, cancelListen)

        // This replaces the shared dialog field, so the add dialog's reference is no longer held.
        dialog = builder.create()
        dialog?.setCancelable(false)
        dialog?.show()
    }

}
