/*
 * Shows a list of NoteBookCatalogue entries in a RecyclerView, one card per entry, and passes
 * clicks back to the caller. The caller supplies the list and a ContentAdapterListen.
 * updateCatalogues swaps in a new list and redraws everything. onCreateViewHolder inflates
 * content_fragment_item and keeps its three views in ContentViewHolder, and onBindViewHolder fills
 * them for one position. The listener gets both the bound position and the entry itself, so it
 * need not look the entry up again.
 */
package com.android.myde.notebook.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.android.myde.R
import com.android.myde.content.NoteBookCatalogue
import com.google.android.material.card.MaterialCardView

class CatalogueAdapter(
    val mContext: Context,
    var mCatalogues: ArrayList<NoteBookCatalogue>,
    val mListen: ContentAdapterListen
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The caller's list is adopted by reference. notifyDataSetChanged redraws every row, since no
     * diff is computed.
     */
    fun updateCatalogues(catalogues: ArrayList<NoteBookCatalogue>) {
        mCatalogues = catalogues
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(mContext)
            .inflate(R.layout.content_fragment_item, parent, false)
        return ContentViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ContentViewHolder
        val data = mCatalogues[position]
        holder.recyclerViewNormalTitle.text = data.mName
        // The arrow is only shown for directories
        holder.arrowForward.visibility = if (data.mIsDir) View.VISIBLE else View.INVISIBLE
        // Listeners are set again on each bind because holders are reused, and each closure
        // captures this bind's position and entry.
        holder.recycleItemNormal.setOnClickListener { mListen.onItemClick(position, data) }
        holder.recycleItemNormal.setOnLongClickListener {
            mListen.onItemLongClick(position, data)
            // Returning true consumes the long press, so no ordinary click fires after it.
            true
        }
    }

    override fun getItemCount(): Int = mCatalogues.size

    class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var recyclerViewNormalTitle: AppCompatTextView = itemView.findViewById(R.id.recyclerViewNormalTitle)
        var arrowForward: AppCompatImageView = itemView.findViewById(R.id.arrowForward)
        var recycleItemNormal: MaterialCardView = itemView.findViewById(R.id.recycleItemNormal)
    }

    /**
     * Callback for the screen hosting the list. The entry is declared nullable, but this adapter
     * always passes the non-null element it bound.
     */
    interface ContentAdapterListen {
        public fun onItemClick(position: Int, catalogue: NoteBookCatalogue?)
        public fun onItemLongClick(position: Int, catalogue: NoteBookCatalogue?)
    }
}
