/*
 * Shows a list of EnglishWord records as cards and lets the user tick words through a per-card
 * checkbox. Each toggle writes wordFlag straight into the word object held in wordList.
 * getDuplicateSelectedWordId and getFirstSelectWordIndex later read the current selection from
 * that same list. A tap on a card passes its position and word to mCallback. setWords keeps the
 * caller's list object rather than a copy, so both sides see the same flags.
 */
package com.android.myde.notebook.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.myde.Log
import com.android.myde.R
import com.android.myde.util.EnglishWord
import com.android.myde.util.EnglishWordLayoutHelper
import com.google.android.material.card.MaterialCardView

class EnglishWordSearchAdapter(
    val mContext: Context,
    val mCallback: (index: Int, wordInfo: EnglishWord) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val TAG = "EnglishWordSearchAdapter"

    private var wordList = arrayListOf<EnglishWord>()

    fun setWords(data: ArrayList<EnglishWord>) {
        wordList = data
        notifyDataSetChanged()
    }

    fun addData(data: EnglishWord?) {
        // The !! throws NullPointerException on a null argument; no notify call is made, so the
        // new row only appears after a later refresh.
        wordList.add(data!!)
    }

    fun clear() {
        wordList.clear()
        notifyDataSetChanged()
    }

    /**
     * Collects wordId of every flagged word in list order; returns an empty list when nothing is
     * flagged.
     */
    fun getDuplicateSelectedWordId(): ArrayList<Int> {
        val ids = arrayListOf<Int>()

        wordList.forEach {
            if (it.wordFlag) {
                ids.add(it.wordId)
            }
        }

        return ids
    }

    /**
     * Returns the word's own wordIndex field, not its adapter position; 0 is returned both when
     * nothing is flagged and when the first flagged word has index 0.
     */
    fun getFirstSelectWordIndex(): Int {
        wordList.forEach {
            if (it.wordFlag) {
                return it.wordIndex
            }
        }

        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.word_detail_info_layout, parent, false)

        return SearchViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val hold = holder as SearchViewHolder
        val wordInfo = wordList[position]

        Log.i(TAG, "word = ${wordInfo}")

        hold.mEnglishWordLayoutHelper.setWordName(wordInfo.wordName ?: "")
        hold.mEnglishWordLayoutHelper.setWordSymbol(wordInfo.wordVoiceSymbol ?: "")
        hold.mEnglishWordLayoutHelper.setWordTranslate(wordInfo.wordDescription ?: "")
        hold.mEnglishWordLayoutHelper.setWordSentenceEn(wordInfo.wordSentence ?: "")
        hold.mEnglishWordLayoutHelper.setWordSentenceCn(wordInfo.wordSentenceCN ?: "")
        // The index title is 1-based: position 0 shows "1".
        hold.mEnglishWordLayoutHelper.setWordDetailIndexTitle((position + 1).toString())

        hold.wordDetailInfoRootView.setOnClickListener {
            mCallback(position, wordInfo)
        }

        // Clearing the listener first stops a recycled holder's previous listener from writing
        // this word's flag into the word it showed before.
        hold.mEnglishWordLayoutHelper.wordDetailImageCheck.setOnCheckedChangeListener(null)
        hold.mEnglishWordLayoutHelper.wordDetailImageCheck.isChecked = wordInfo.wordFlag
        hold.mEnglishWordLayoutHelper.setWordImageHintVisible(wordInfo.wordFlag)
        // Toggling mutates wordInfo in place, so the selection survives scrolling and rebinding.
        hold.mEnglishWordLayoutHelper.wordDetailImageCheck.setOnCheckedChangeListener { _, isChecked ->
            wordInfo.wordFlag = isChecked
            hold.mEnglishWordLayoutHelper.setWordImageHintVisible(isChecked)
            val title = mContext.getString(R.string.arrange_checked_hint)
            hold.mEnglishWordLayoutHelper.setWordImageHintTitle(title)
        }
    }

    override fun getItemCount(): Int = wordList.size

    inner class SearchViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
        var mEnglishWordLayoutHelper: EnglishWordLayoutHelper
        var wordDetailInfoRootView: MaterialCardView

        /**
         * Hides the end icons, switch and example section once per holder, so each bind only fills
         * in content.
         */
        init {
            mEnglishWordLayoutHelper = EnglishWordLayoutHelper(mContext, view)
            wordDetailInfoRootView = view.findViewById(R.id.wordDetailInfoRootView)

            mEnglishWordLayoutHelper.apply {
                setWordImageTitleVisible(true)
                setWordNameEndIconVisible(false)
                setWordSymbolEndIconVisible(false)
                setWordTranslateEndIconVisible(false)
                setWordEnEndIconVisible(false)
                setWordEnSwitchVisible(false)
                setWordCnEndIconVisible(false)
                setWordEnEndIconVisible(false)
                setWordExampleVisible(false)
            }
        }
    }
}
