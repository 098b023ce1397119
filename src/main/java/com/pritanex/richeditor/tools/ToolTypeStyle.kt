/*
 * Toggles one StyleSpan style, mTypeFaceStyle, on the text of a SpanEditText from a toolbar button
 * whose icon is bold for Typeface.BOLD and italic for any other value. A click flips checkState,
 * repaints the button through updateState and, when text is selected, calls setStyle or
 * removeStyle on that range. updateToolStyle makes the same choice for a range passed in by the
 * caller. onSelectionChanged recomputes checkState from the spans at the caret or selection, and
 * because it and updateState read the lateinit mView, getItemView must run first.
 */
package com.pritanex.richeditor.tools

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.pritanex.richeditor.R
import com.pritanex.richeditor.SpanEditText
import com.pritanex.richeditor.util.SpanHelper

class ToolTypeStyle(context: Context, spanEditText: SpanEditText, private val mTypeFaceStyle: Int) :
        ToolItem(context, spanEditText) {
    private val TAG = "ToolTypeStyle"
    private lateinit var mView: AppCompatImageButton

    /**
     * Adds mTypeFaceStyle over [start, end) and merges every matching span that overlaps or
     * touches the range into one span. StyleSpans of other styles are left alone. Example: bold
     * [2,5] with a new range [5,9] gives qStart 2 and qEnd 9, so [2,5] is removed and one bold
     * span [2,9] is set.
     */
    private fun setStyle(start: Int, end: Int) {
        val editText = mSpanEditText.editableText
        var qStart: Int = start
        var qEnd: Int = end

        // Widen the query by one so spans touching the range are merged into the new one
        val spans: Array<out StyleSpan> = editText.getSpans<StyleSpan>(start - 1, end + 1, StyleSpan::class.java)
        for (i in spans.indices) {
            val span: StyleSpan = spans[i]
            val range: IndexedValue<Int> = SpanHelper.getSpanStartEnd(mSpanEditText, span)
            val spanStart: Int = range.index
            val spanEnd: Int = range.value
            val spanStyle: Int = span.style
            if (spanStyle == mTypeFaceStyle) {
                Log.i(TAG, "set $i:start=$start,end=$end,spanStart=$spanStart,spanEnd=$spanEnd")
                Log.i(TAG, "spanStyle =${spanStyle}:mTypeFaceStyle=${mTypeFaceStyle}")
                // A matching span that already covers the whole range makes the call return
                // without setting a new span.
                if (spanStart <= start && spanEnd >= end) {
                    return
                }
                if (spanStart <= start) {
                    qStart = spanStart
                }
                if (spanEnd >= end) {
                    qEnd = spanEnd
                }

                // Each absorbed span is removed so that only the merged extent remains, rather
                // than overlapping copies.
                editText.removeSpan(span)
            }
        }

        editText.setSpan(StyleSpan(mTypeFaceStyle), qStart, qEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Clears mTypeFaceStyle from [start, end) but keeps the parts of each matching span that lie
     * outside it by re-setting its left and right remainders. Example: italic [0,10] with range
     * [3,5] becomes [0,3] and [5,10].
     */
    private fun removeStyle(start: Int, end: Int) {
        val editText = mSpanEditText.editableText
        val spans: Array<out StyleSpan> = editText.getSpans<StyleSpan>(start - 1, end + 1, StyleSpan::class.java)
        for (i in spans.indices) {
            val span: StyleSpan = spans[i]
            val range: IndexedValue<Int> = SpanHelper.getSpanStartEnd(mSpanEditText, span)
            val spanStart: Int = range.index
            val spanEnd: Int = range.value
            val spanStyle: Int = span.style
            Log.i(TAG, "remove $i:start=$start,end=$end,spanStart=$spanStart,spanEnd=$spanEnd")
            if (spanStyle == mTypeFaceStyle) {
                editText.removeSpan(span)
                if (spanStart < start) {
                    editText.setSpan(StyleSpan(mTypeFaceStyle), spanStart, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                if (end < spanEnd) {
                    editText.setSpan(StyleSpan(mTypeFaceStyle), end, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    /**
     * The current checkState decides the action, so a toggle made by a click with no selection
     * takes effect when this is called.
     */
    override fun updateToolStyle(start: Int, end: Int, beforeChangeIsNewLine: Boolean) {
        Log.i(TAG, "updateToolStyle mTypeFaceStyle = " + mTypeFaceStyle + ",checkState=" + checkState)
        if (!checkState) {
            removeStyle(start, end)
        } else {
            setStyle(start, end)
        }
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        var spans: List<StyleSpan>
        val editText = mSpanEditText.editableText
        // With a bare caret, the character before it decides the state, so typing can continue a
        // style. For example, with bold [2,5] and the caret at 5, the query is [4,5], which finds
        // the span.
        if (selStart == selEnd) {
            spans = editText.getSpans<StyleSpan>(selStart - 1, selStart, StyleSpan::class.java)
                    .toList().filter { it.style == mTypeFaceStyle }
            checkState = spans.isNotEmpty()
        } else {
            spans = editText.getSpans<StyleSpan>(selStart, selEnd, StyleSpan::class.java)
                    .toList().filter { it.style == mTypeFaceStyle }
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
        if (mTypeFaceStyle == Typeface.BOLD) {
            mView.setImageResource(R.drawable.ic_baseline_format_bold_24)
        } else {
            mView.setImageResource(R.drawable.ic_baseline_format_italic_24)
        }
        mView.setBackgroundColor(Color.TRANSPARENT)
        // With only a caret, the click changes checkState and the background but no spans;
        // updateToolStyle reads the new state later.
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
