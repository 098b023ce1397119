/*
 * Shows EnglishWord entries as numbered cards whose background marks a per-word flag: red when
 * set, white otherwise. The caller hands in a list through setWords, replaces single entries with
 * updateWord, and receives taps through mCallback with the position and the word. A long press
 * flips wordFlag on the stored word and repaints the card at once, without a rebind. updateWord
 * sends a payload, so the payload overload of onBindViewHolder rewrites only the title instead of
 * running the full bind.
 */
package com.android.myde.notebook.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.android.myde.R
import com.android.myde.util.EnglishWord
import com.google.android.material.card.MaterialCardView

class EnglishWordAdapter(
    val mContext: Context,
    val mCallback: (index: Int, word: EnglishWord) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mAllData = arrayListOf<EnglishWord>()
    private val TAG = "EnglishWordAdapter"

    fun setWords(data: ArrayList<EnglishWord>) {
        mAllData = data
        notifyDataSetChanged()
    }

    fun updateWord(position: Int, word: EnglishWord) {
        mAllData[position] = word
        notifyItemChanged(position, position)
    }

    fun addWord(data: EnglishWord) {
        mAllData.add(data)
        notifyDataSetChanged()
    }

    fun getWord(position: Int): EnglishWord {
        // On an empty list a blank EnglishWord is returned instead of throwing. A non-empty list
        // still throws for an out-of-range position.
        if (mAllData.size <= 0) return EnglishWord()
        return mAllData.get(position)
    }

    fun clear() {
        mAllData.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext)
            .inflate(
                R.layout.recycle_item_normal,
                parent, false
            )
        return WordViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full rebind, and super forwards it to the two-argument
        // onBindViewHolder below.
        if (payloads.size <= 0) {
            super.onBindViewHolder(holder, position, payloads)
        } else
            // Partial update: only the title is refreshed
            (holder as WordViewHolder).mTitle.text =
                (position + 1).toString() + ":" + mAllData[position].wordName
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as WordViewHolder
        val word = mAllData[position]
        holder.mItemCardView.setOnClickListener { mCallback(position, word) }
        // The background is set on every bind because a reused holder would otherwise keep the
        // previous word's colour.
        if (word.wordFlag) {
            holder.mItemCardView.setBackgroundResource(android.R.color.holo_red_light)
        } else {
            holder.mItemCardView.setBackgroundResource(android.R.color.white)
        }
        // Long click toggles the word's flag and its highlight
        holder.mItemCardView.setOnLongClickListener {
            // The flag is read and written through mAllData at click time, so the toggle is kept
            // in the list and the next full bind paints the same colour.
            if (!mAllData[position].wordFlag) {
                holder.mItemCardView.setBackgroundResource(android.R.color.holo_red_light)
                mAllData[position].wordFlag = true
            } else {
                holder.mItemCardView.setBackgroundResource(android.R.color.white)
                mAllData[position].wordFlag = false
            }
            true
        }
        // For example, position 0 with wordName "apple" shows "1:apple".
        holder.mTitle.text = (position + 1).toString() + ":" + mAllData[position].wordName
    }

    override fun getItemCount(): Int {
        return mAllData.size
    }

    class WordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mTitle: AppCompatTextView = itemView.findViewById(R.id.recyclerViewNormalTitle)
        var mItemCardView: MaterialCardView = itemView.findViewById(R.id.recycleItemNormal)

        init {
            mTitle.setSelected(true)
        }
    }
}
