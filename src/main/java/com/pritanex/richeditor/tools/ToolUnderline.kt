/*
 * Toggles UnderlineSpan on the text of a SpanEditText from a toolbar button. A click flips
 * checkState, repaints the button through updateState and underlines or clears the current
 * selection. updateToolStyle does the same for a range supplied by the caller. onSelectionChanged
 * sets checkState from whether any UnderlineSpan lies at the caret or in the selection. mView is
 * lateinit, so getItemView has to run before updateState or onSelectionChanged.
 */
package com.pritanex.richeditor.tools

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.pritanex.richeditor.R
import com.pritanex.richeditor.SpanEditText
import com.pritanex.richeditor.util.SpanHelper

class ToolUnderline(context: Context, spanEditText: SpanEditText) : ToolItem(context, spanEditText) {
    private val TAG = "ToolUnderline"

    private lateinit var mView: AppCompatImageButton

    /**
     * Underlines [start, end) and merges every UnderlineSpan that overlaps or touches the range
     * into one. Example: spans [0,4] and [6,12] with range [4,8] give qStart 0 and qEnd 12, so
     * both are removed and one span [0,12] is set.
     */
    private fun setStyle(start: Int, end: Int) {
        var qStart: Int = start
        var qEnd: Int = end
        val editText = mSpanEditText.editableText
        // Widen the query by one so spans touching the range are merged into the new one
        val spans: Array<out UnderlineSpan> = editText.getSpans<UnderlineSpan>(start - 1, end + 1, UnderlineSpan::class.java)
        for (i in spans.indices) {
            val span: UnderlineSpan = spans[i]

            val range: IndexedValue<Int> = SpanHelper.getSpanStartEnd(mSpanEditText, span)
            val spanStart: Int = range.index
            val spanEnd: Int = range.value
            Log.i(TAG, "add ${i}:start=${start},end=${end},spanStart=${spanStart},spanEnd=${spanEnd}")

            // An underline that already covers the whole range makes the call return without
            // setting a new span.
            if (spanStart <= start && spanEnd >= end) {
                return
            }
            if (spanStart <= start) {
                qStart = spanStart
            }
            if (spanEnd >= end) {
                qEnd = spanEnd
            }
            editText.removeSpan(span)
        }
        editText.setSpan(UnderlineSpan(), qStart, qEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Clears underline from [start, end) but re-sets the pieces of each span that lie outside it.
     * Example: [2,12] with range [5,8] is removed and replaced by [2,5] and [8,12].
     */
    private fun removeStyle(start: Int, end: Int) {
        val editText = mSpanEditText.editableText
        val spans = editText.getSpans<UnderlineSpan>(start - 1, end + 1, UnderlineSpan::class.java)
        for (i in spans.indices) {
            val span: UnderlineSpan = spans[i]

            val range: IndexedValue<Int> = SpanHelper.getSpanStartEnd(mSpanEditText, span)
            val spanStart: Int = range.index
            val spanEnd: Int = range.value
            Log.i(TAG, "remove ${i}:start=${start},end=${end},spanStart=${spanStart},spanEnd=${spanEnd}")
            editText.removeSpan(span)
            if (spanStart < start) {
                editText.setSpan(UnderlineSpan(), spanStart, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (end < spanEnd) {
                editText.setSpan(UnderlineSpan(), end, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    override fun updateToolStyle(start: Int, end: Int, beforeChangeIsNewLine: Boolean) {
        if (!checkState) {
            removeStyle(start, end)
        } else {
            setStyle(start, end)
        }
    }


    /**
     * Every UnderlineSpan counts, since no style is filtered. With a caret only the character
     * before it is queried, so a caret right after underlined text shows the button checked.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        val editText = mSpanEditText.editableText
        if (selStart == selEnd) {
            val spans = editText.getSpans<UnderlineSpan>(selStart - 1, selStart, UnderlineSpan::class.java)
            checkState = spans.isNotEmpty()
        } else {
            val spans = editText.getSpans<UnderlineSpan>(selStart, selEnd, UnderlineSpan::class.java)
            checkState = spans.isNotEmpty()
        }
        Log.i(TAG, "onSelectionChanged selStart=$selStart,selEnd=$selEnd,checkState = $checkState")
        updateState()
    }

    override fun updateState() {
        if (checkState) {
            mView.setBackgroundColor(Color.GRAY)
        } else {
            mView.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun getItemView(): List<View> {
        val listView: MutableList<View> = ArrayList<View>()

        mView = AppCompatImageButton(mContext)
        mView.setImageResource(R.drawable.ic_baseline_underline_24)
        mView.setBackgroundColor(Color.TRANSPARENT)
        // With an empty selection nothing is underlined here, and the toggled checkState is left
        // for updateToolStyle.
        mView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                checkState = !checkState
                updateState()

                val start: Int = mSpanEditText.selectionStart
                val end: Int = mSpanEditText.selectionEnd

                if (start != end) {
                    if (checkState) {
                        setStyle(start, end)
                    } else {
                        removeStyle(start, end)
                    }
                }
            }
        })

        listView.add(mView)
        return listView
    }
}
