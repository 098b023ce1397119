/*
 * Provides a toolbar toggle that applies or clears subscript formatting on a SpanEditText's
 * editable text. A click on the button from getItemView flips checkState, repaints it through
 * updateState and, for a non-empty selection, calls setStyle or removeStyle; updateToolStyle
 * routes a given range to the same pair by checkState. setStyle turns the range subscript by
 * cutting superscripts back to their parts outside it and merging overlapping or touching
 * subscripts into one span, while removeStyle trims subscripts down to their parts outside the
 * range.
 */
package com.kotlin.view.richtextview.tools

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.style.MetricAffectingSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.pritanex.richeditor.R
import com.pritanex.richeditor.SpanEditText
import com.pritanex.richeditor.tools.ToolItem
import com.pritanex.richeditor.util.EditColor
import com.pritanex.richeditor.util.Log
import com.pritanex.richeditor.util.SpanHelper

class ToolSubscript(context: Context, spanEditText: SpanEditText) :
    ToolItem(context, spanEditText) {

    /**
     * Created only in getItemView; as a lateinit property, calling updateState before getItemView
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mView: AppCompatImageButton
    private val TAG = "ToolSubscript"

    /**
     * The query is widened by one on each side so spans ending at start or beginning at end are
     * seen too; for range 5..10, a superscript 3..12 is split into 3..5 and 10..12, and a
     * subscript 2..7 is removed so the new span runs 2..10.
     */
    private fun setStyle(start: Int, end: Int) {
        val editable = mSpanEditText.editableText
        val characterSpans = editable.getSpans(start - 1, end + 1, MetricAffectingSpan::class.java)
        var modifyLeft = start
        var modifyRight = end
        for ((index, span) in characterSpans.withIndex()) {
            val (spanStart, spanEnd) = SpanHelper.getSpanStartEnd(mSpanEditText, span)
            Log.i(TAG, "set $index:start = $start,end=$end,spanStart=$spanStart,spanEnd=$spanEnd")
            if (span is SuperscriptSpan) {
                editable.removeSpan(span) //移除上标
                if (spanStart < start) editable.setSpan(
                    SuperscriptSpan(),
                    spanStart,
                    start,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                if (spanEnd > end) editable.setSpan(
                    SuperscriptSpan(),
                    end,
                    spanEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            if (span is SubscriptSpan) {
                // A subscript already covering the whole range ends the method without adding a
                // span.
                if (spanStart <= start && spanEnd >= end) {
                    return
                }
                if (spanStart < start) {
                    modifyLeft = spanStart
                }
                if (spanEnd > end) {
                    modifyRight = spanEnd
                }
                editable.removeSpan(span)
            }
        }
        // A single span covers the range plus any subscript extent merged in the loop.
        editable.setSpan(
            SubscriptSpan(),
            modifyLeft,
            modifyRight,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
    }

    /**
     * Removes each subscript found in the widened query and re-adds only its parts outside the
     * range; a subscript 2..12 with range 5..8 becomes 2..5 and 8..12, and one that merely touches
     * the range is put back unchanged.
     */
    private fun removeStyle(start: Int, end: Int) {
        val editable = mSpanEditText.editableText
        val subscriptSpans = editable.getSpans(start - 1, end + 1, SubscriptSpan::class.java)
        for ((index, span) in subscriptSpans.withIndex()) {
            val (spanStart, spanEnd) = SpanHelper.getSpanStartEnd(mSpanEditText, span)
            Log.i(TAG, "remove $index:start = $start,end=$end,spanStart=$spanStart,spanEnd=$spanEnd")
            editable.removeSpan(span)
            if (spanStart < start) {
                editable.setSpan(
                    SubscriptSpan(),
                    spanStart,
                    start,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            if (spanEnd > end) {
                editable.setSpan(
                    SubscriptSpan(),
                    end,
                    spanEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

        }
    }

    /**
     * Styles or clears the range according to the current checkState; beforeChangeIsNewLine is not
     * read.
     */
    override fun updateToolStyle(start: Int, end: Int, beforeChangeIsNewLine: Boolean) {
        if (checkState) {
            setStyle(start, end)
        } else {
            removeStyle(start, end)
        }
    }

    /**
     * Gray background marks the toggle as on, transparent as off.
     */
    override fun updateState() {
        if (checkState) {
            mView.setBackgroundColor(Color.GRAY)
        } else {
            mView.setBackgroundColor(EditColor.TRANSPARENT.rgb.toInt())
        }
    }

    /**
     * Selection moves leave checkState and the button as they are.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {

    }

    override fun getItemView(): List<View> {
        val list = mutableListOf<View>()
        mView = AppCompatImageButton(mContext).apply {
            setImageResource(R.drawable.ic_baseline_subscript_24)
            setBackgroundColor(EditColor.TRANSPARENT.rgb.toInt())
            setOnClickListener {
                checkState = !checkState
                updateState()
                val selStart = mSpanEditText.selectionStart
                val selEnd = mSpanEditText.selectionEnd
                // With an empty selection only the toggle state changes and no span is touched.
                if (selStart != selEnd) {
                    if (checkState) {
                        setStyle(selStart, selEnd)
                    } else {
                        removeStyle(selStart, selEnd)
                    }
                }
            }

        }
        list.add(mView)
        return list
    }
}
