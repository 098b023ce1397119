/*
 * Shows word images in a RecyclerView, each decoded off the main thread as a 100 by 100 scaled
 * bitmap and kept in an in-memory LruCache keyed by image name. A full bind shows a placeholder
 * and tags the ImageView with the image name. It then either uses a cached bitmap or starts an
 * AsyncTask, whose result is applied only if the tag still matches. updateWord sends a payload so
 * that only the image is reloaded. Clicks and long clicks on the image are reported, together with
 * the word, through EnglishWordImageAdapterListen.
 */
package com.android.myde.notebook.adapter

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import android.util.LruCache
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.android.myde.R
import com.android.myde.util.EnglishWord
import com.android.myde.util.NotebookBitmapHelper

class EnglishWordImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private var mWordList: ArrayList<EnglishWord> = arrayListOf()
    private val TAG = "EnglishWordImageAdapter"
    private val mContext: Context
    private val mListen: EnglishWordImageAdapterListen
    private lateinit var mLruCache: LruCache<String, Bitmap>

    constructor(context: Context, listen: EnglishWordImageAdapterListen) : super() {
        mContext = context
        mListen = listen
        initLruCache()
    }

    // Cache sized to an eighth of the max heap, measured in bitmap bytes
    private fun initLruCache() {
        // For example, a 256 MB max heap gives a 32 MB budget; because sizeOf returns byteCount,
        // the budget counts bytes rather than entries.
        val maxMemory = Runtime.getRuntime().maxMemory().toInt() / 8
        mLruCache = object :
            LruCache<String, Bitmap>(maxMemory) {
            override fun sizeOf(key: String?, value: Bitmap): Int {
                return value.byteCount
            }
        }
    }

    /**
     * The caller's list is kept by reference, not copied, so later changes to it appear here after
     * a notify call; setWords does the same.
     */
    fun setData(datas: ArrayList<EnglishWord>) {
        mWordList = datas
        notifyDataSetChanged()
    }

    fun setWords(data: ArrayList<EnglishWord>) {
        mWordList = data
        notifyDataSetChanged()
    }

    fun updateWord(position: Int, word: EnglishWord) {
        mWordList[position] = word
        // The non-null payload routes the rebind through the payload overload of onBindViewHolder,
        // which reloads only the image.
        notifyItemChanged(position, position)
    }

    fun addWord(data: EnglishWord) {
        mWordList.add(data)
        notifyDataSetChanged()
    }

    fun getWord(position: Int): EnglishWord {
        // Only an empty list is guarded, returning a new EnglishWord; any other position is
        // indexed directly.
        if (mWordList.size <= 0) return EnglishWord()
        return mWordList[position]
    }

    fun clear() {
        mWordList.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.word_img_item, parent, false)
        return WordImgViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mWordList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // The payload path always decodes, skipping the cache, and leaves in place the click
        // listeners set at the last full bind.
        if (payloads.isNotEmpty()) {
            val data = mWordList[position]
            val imageName = data.imageName
            val hold = holder as WordImgViewHolder
            hold.wordImage.setImageResource(R.drawable.twotone_sentiment_very_dissatisfied_24)
            hold.wordImage.tag = imageName
            decodeImage(hold, imageName)
        } else {
            // With no payload, this falls through to the two-argument onBindViewHolder for a full
            // bind.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val hold = holder as WordImgViewHolder
        val data = mWordList[position]
        val imageName = data.imageName
        // The placeholder is shown first so that a recycled row does not briefly show the previous
        // word's bitmap.
        hold.wordImage.setImageResource(R.drawable.twotone_sentiment_very_dissatisfied_24)
        // The tag lets the decode callback check that the row still belongs to this image.
        hold.wordImage.tag = imageName
        val bitmap = mLruCache[imageName]
        if (bitmap == null) {
            decodeImage(hold, imageName)
        } else {
            hold.wordImage.setImageBitmap(bitmap)
        }
        hold.wordImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The position is the one captured when the row was bound; the word is read now,
                // so one replaced by updateWord is passed.
                mListen.onItemClick(view, position, mWordList[position])
            }
        })
        hold.wordImage.setOnLongClickListener(object :
            View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                mListen.onItemLongClick(position, mWordList[position])
                return true
            }
        })
    }

    /**
     * Decodes imageName off the main thread and shows it, or the placeholder when it cannot be
     * read. A row bound to another word since then keeps that word's image.
     */
    private fun decodeImage(hold: WordImgViewHolder, imageName: String?) {
        EnglishWordImageAsyncTask { bitmap ->
            if (hold.wordImage.tag != imageName) return@EnglishWordImageAsyncTask
            if (bitmap != null) {
                hold.wordImage.setImageBitmap(bitmap)
            } else {
                hold.wordImage.setImageResource(R.drawable.twotone_sentiment_very_dissatisfied_24)
            }
        }.execute(imageName)
    }

    /**
     * It is an inner class so it can use the adapter's context and cache; doInBackground runs on a
     * worker thread, and onPostExecute hands the result back on the main thread.
     */
    inner class EnglishWordImageAsyncTask : AsyncTask<String, Void, Bitmap>{
        private val callback: (Bitmap?) -> Unit

        constructor(callback: (Bitmap?) -> Unit) : super() {
            this.callback = callback
        }

        override fun doInBackground(vararg params: String?): Bitmap? {
            val imageName = params[0]
            val bitmap = NotebookBitmapHelper.getScaleBitmap(
                mContext,
                imageName,
                Size(
                    100,
                    100
                )
            )
            if (bitmap != null) {
                // Only decoded bitmaps are cached, so a name that failed to decode is tried again
                // on the next bind.
                mLruCache.put(imageName, bitmap)
            }
            return bitmap
        }

        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            callback(result)
        }
    }

    /**
     * Receives image taps: onItemClick gets the tapped view and onItemLongClick does not; the
     * adapter always consumes the long click.
     */
    interface EnglishWordImageAdapterListen {
        fun onItemClick(view: View?, position: Int, word: EnglishWord?)
        fun onItemLongClick(position: Int, word: EnglishWord)
    }

    class WordImgViewHolder : RecyclerView.ViewHolder {
        var wordImage: ImageView
        constructor(itemView: View) : super(itemView) {
            wordImage = itemView.findViewById(R.id.wordImage)
        }
    }
}
