/*
 * Lists article titles as numbered one-line cards and reports taps and long presses by position to
 * an OnArticleListen. Titles come in through setData, which adopts the caller's list, or through
 * addData, which appends one title, and clear empties the list. Each row shows its 1-based index
 * before the title, so a first title "Intro" appears as "1:Intro".
 */
package com.android.myde.notebook.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.android.myde.R
import com.google.android.material.card.MaterialCardView

class EnglishArticleAdapter(
    val mContext: Context,
    val mOnArticleListen: OnArticleListen
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mAllData = arrayListOf<String>()
    private val TAG = "EnglishWordAdapter"

    fun setData(data: ArrayList<String>) {
        mAllData = data
        notifyDataSetChanged()
    }

    /**
     * No notify call here, so the new title shows only after something else, such as setData or
     * clear, redraws the list.
     */
    fun addData(data: String) {
        mAllData.add(data)
    }

    fun clear() {
        mAllData.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext)
            .inflate(
                R.layout.article_adapter_layout,
                parent, false
            )
        return WordViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as WordViewHolder
        // The closures capture the position at bind time, so the listener receives the index the
        // row had when it was last bound.
        holder.mItemCardView.setOnClickListener { mOnArticleListen.onClick(position) }
        holder.mItemCardView.setOnLongClickListener { mOnArticleListen.onLongClick(position);true }
        holder.mTitle.text = (position + 1).toString() + ":" + mAllData[position]
    }

    override fun getItemCount(): Int {
        return mAllData.size
    }

    class WordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mTitle: AppCompatTextView = itemView.findViewById(R.id.articlTitle)
        var mItemCardView: MaterialCardView = itemView.findViewById(R.id.recycleItemNormal)

        init {
            // A TextView scrolls a marquee only while selected, so this lets a marquee ellipsize
            // set in the layout run without focus.
            mTitle.setSelected(true)
        }
    }
}
