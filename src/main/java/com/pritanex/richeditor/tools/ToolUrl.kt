/*
 * Adds and removes URLSpan links on selected text of a SpanEditText through a toolbar button and
 * an input dialog. A click with text selected flips checkState. When it turns on, showEditUrlPopup
 * asks for an address, stores it in mUrlAddress, and setStyle links the selection; when it turns
 * off, removeStyle drops the links in the selection. onSelectionChanged checks the button when a
 * link is at or next to the caret or inside the selection. getItemView must run before
 * updateState, which reads the lateinit mView.
 */
package com.pritanex.richeditor.tools

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.Spannable
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.google.android.material.textfield.TextInputEditText
import com.pritanex.richeditor.R
import com.pritanex.richeditor.SpanEditText
import com.pritanex.richeditor.util.EditColor
import com.pritanex.richeditor.util.SpanHelper

class ToolUrl(context: Context, spanEditText: SpanEditText) : ToolItem(context, spanEditText) {
    private val TAG = "ToolUrl"
    private lateinit var mView: AppCompatImageButton
    /**
     * Holds the last address confirmed in the dialog. It stays set after use and is null until the
     * first confirmation.
     */
    private var mUrlAddress: String? = null

    /**
     * Adds one URLSpan over a non-empty range and leaves any existing URLSpans there in place.
     * Nothing is added while mUrlAddress is null or empty.
     */
    private fun setStyle(start: Int, end: Int) {
        if (start == end) {
            return
        }
        val editText = mSpanEditText.editableText
        if (!mUrlAddress.isNullOrEmpty()) {
            editText.setSpan(URLSpan(mUrlAddress), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Removes each overlapping URLSpan whole and keeps no remainder outside the range; a link over
     * [0,10] with selection [3,5] is removed entirely.
     */
    private fun removeStyle(start: Int, end: Int) {
        val editText = mSpanEditText.editableText
        val spans = editText.getSpans<URLSpan>(start, end, URLSpan::class.java)
        for (i in spans.indices) {
            val span: URLSpan = spans[i]
            val range: IndexedValue<Int> = SpanHelper.getSpanStartEnd(mSpanEditText, span)
            val spanStart: Int = range.index
            val spanEnd: Int = range.value
            val url = span.url
            editText.removeSpan(span)
        }
    }

    override fun updateToolStyle(start: Int, end: Int, beforeChangeIsNewLine: Boolean) {

    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        val editText = mSpanEditText.editableText
        // Widened by one on each side so a caret right next to a link still checks the button. A
        // selection checks it only over a link, so a click on it removes that link.
        val widen = if (selStart == selEnd) 1 else 0
        val spans = editText.getSpans<URLSpan>(selStart - widen, selEnd + widen, URLSpan::class.java)
        checkState = spans.isNotEmpty()
        updateState()
    }

    override fun updateState() {
        if (checkState) {
            mView.setBackgroundColor(Color.GRAY)
        } else {
            mView.setBackgroundColor(EditColor.TRANSPARENT.rgb.toInt())
        }
    }

    override fun getItemView(): List<View> {
        val listView: MutableList<View> = ArrayList<View>()

        mView = AppCompatImageButton(mContext)
        mView.setImageResource(R.drawable.ic_baseline_link_24)
        mView.setBackgroundColor(EditColor.TRANSPARENT.rgb.toInt())
        mView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val start: Int = mSpanEditText.selectionStart
                val end: Int = mSpanEditText.selectionEnd
                // A click with only a caret does nothing, not even toggle the button, because a
                // link needs text to cover.
                if (start < end) {
                    checkState = !checkState
                    if (checkState) {
                        showEditUrlPopup()
                    } else {
                        removeStyle(start, end)
                    }
                    updateState()
                }

            }
        })

        listView.add(mView)
        return listView
    }

    /**
     * Builds the address dialog from R.layout.input_url. The link is applied only on OK with
     * non-empty input, over the selection current when OK is pressed rather than the one at the
     * click.
     */
    private fun showEditUrlPopup() {
        val ad = AlertDialog.Builder(mContext)
        val inflater = LayoutInflater.from(mContext)
        val v = inflater.inflate(R.layout.input_url, null)
        val titleUrl = v.findViewById<TextInputEditText>(R.id.urlAddress)
        ad.setTitle(R.string.input_url)
        ad.setView(v)
        ad.setNegativeButton(android.R.string.cancel, null)
        ad.setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                val st = titleUrl.editableText
                if (st.length > 0) {
                    mUrlAddress = titleUrl.editableText.toString()
                    val start: Int = mSpanEditText.selectionStart
                    val end: Int = mSpanEditText.selectionEnd
                    setStyle(start, end)
                }
            }
        })
        ad.create().show()
    }
}
