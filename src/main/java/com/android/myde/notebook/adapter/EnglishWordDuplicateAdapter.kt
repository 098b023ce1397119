/*
 * Shows EnglishWord entries as detail cards, each with a checkbox that writes its state straight
 * into the item's wordFlag, so the backing list itself holds the selection. setData swaps in the
 * list and redraws the cards. getDuplicateSelectedWordId and getFirstSelectWordIndex later read
 * the flags set through those checkboxes. Each holder sets up its EnglishWordLayoutHelper once
 * when it is created, hiding the end icons, the English switch and the example. onBindViewHolder
 * then fills in only the per-word text and check state.
 */
package com.android.myde.notebook.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import com.android.myde.R
import com.android.myde.util.EnglishWord
import com.android.myde.util.EnglishWordLayoutHelper

class EnglishWordDuplicateAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private var mAllData: ArrayList<EnglishWord> = arrayListOf()
    private val TAG = "EnglishWordDuplicateAdapter"
    val mContext: Context

    constructor(mContext: Context) : super() {
        this.mContext = mContext
    }

    fun setData(datas: ArrayList<EnglishWord>) {
        // Empties the old list in place before taking the new one; the identity check stops a
        // repeated setData with the same list from wiping the data it is about to show.
        if (mAllData !== datas) mAllData.clear()
        mAllData = datas
        notifyDataSetChanged()
    }

    /**
     * Collects the wordId of every checked item in list order, and returns an empty list when
     * nothing is checked.
     */
    fun getDuplicateSelectedWordId(): ArrayList<Int> {
        val list: ArrayList<Int> = arrayListOf()
        for (item in mAllData) {
            if (item.wordFlag)
                list.add(item.wordId)
        }
        return list
    }

    /**
     * Returns the wordIndex field of the first checked item, not its adapter position; 0 also
     * comes back when nothing is checked.
     */
    fun getFirstSelectWordIndex(): Int {
        for (item in mAllData) {
            if (item.wordFlag)
                return item.wordIndex
        }
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.word_detail_info_layout, parent, false)
        return DuplicateViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val hold = holder as DuplicateViewHolder
        val item = mAllData[position]
        // The listener is removed before setChecked so that restoring a recycled row's state does
        // not fire the previous item's listener and overwrite that item's flag.
        hold.mEnglishWordLayoutHelper.wordDetailImageCheck
            .setOnCheckedChangeListener(null)
        hold.mEnglishWordLayoutHelper.wordDetailImageCheck
            .setChecked(item.wordFlag)
        hold.mEnglishWordLayoutHelper.setWordImageHintVisible(item.wordFlag)
        hold.mEnglishWordLayoutHelper.wordDetailImageCheck
            .setOnCheckedChangeListener(object :
                CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                    // Uses the position captured at bind time to store the new state on the
                    // backing item, so it survives scrolling and is seen by the selection getters.
                    mAllData[position].wordFlag = isChecked
                    hold.mEnglishWordLayoutHelper.setWordImageHintVisible(isChecked)
                    hold.mEnglishWordLayoutHelper.setWordImageHintTitle(
                        mContext.getString(
                            R.string.arrange_checked_hint
                        )
                    )
                }
            })
        // Shows a 1-based number, so position 0 reads "1".
        hold.mEnglishWordLayoutHelper
            .setWordDetailIndexTitle((position + 1).toString())
        // Null text fields are shown as empty strings.
        hold.mEnglishWordLayoutHelper.setWordName(item.wordName ?: "")
        hold.mEnglishWordLayoutHelper.setWordSymbol(item.wordVoiceSymbol ?: "")
        hold.mEnglishWordLayoutHelper.setWordTranslate(item.wordDescription ?: "")
        hold.mEnglishWordLayoutHelper.setWordSentenceEn(item.wordSentence ?: "")
        hold.mEnglishWordLayoutHelper.setWordSentenceCn(item.wordSentenceCN ?: "")
    }

    override fun getItemCount(): Int {
        return mAllData.size;
    }

    inner class DuplicateViewHolder : RecyclerView.ViewHolder {
        var mEnglishWordLayoutHelper: EnglishWordLayoutHelper
        constructor(view: View) : super(view) {
            // Runs once per holder, so these visibility settings stay fixed across every rebind of
            // this row.
            mEnglishWordLayoutHelper = EnglishWordLayoutHelper(mContext, view)
            mEnglishWordLayoutHelper.setWordImageTitleVisible(true)
            mEnglishWordLayoutHelper.setWordNameEndIconVisible(false)
            mEnglishWordLayoutHelper.setWordSymbolEndIconVisible(false)
            mEnglishWordLayoutHelper.setWordTranslateEndIconVisible(false)
            mEnglishWordLayoutHelper.setWordEnEndIconVisible(false)
            mEnglishWordLayoutHelper.setWordEnSwitchVisible(false)
            mEnglishWordLayoutHelper.setWordCnEndIconVisible(false)
            mEnglishWordLayoutHelper.setWordEnEndIconVisible(false)
            mEnglishWordLayoutHelper.setWordExampleVisible(false)
        }
    }
}
