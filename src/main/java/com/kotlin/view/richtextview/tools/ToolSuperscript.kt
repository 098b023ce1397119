/*
 * Provides a toolbar toggle that applies or clears superscript formatting on a SpanEditText's
 * editable text. A click on the button from getItemView flips checkState, repaints it through
 * updateState and, for a non-empty selection, calls setStyle or removeStyle; updateToolStyle
 * routes a given range to the same pair by checkState. setStyle cuts subscripts back to their
 * parts outside the range and folds superscripts that overlap or touch it into one new span, while
 * removeStyle trims superscripts down to their parts outside the range.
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

class ToolSuperscript(context: Context, spanEditText: SpanEditText) :
    ToolItem(context, spanEditText) {

    /**
     * Created only in getItemView; as a lateinit property, calling updateState before getItemView
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mView: AppCompatImageButton
    private val TAG = "ToolSuperscript"

    /**
     * For range 5..10 with superscripts 3..6 and 9..14, the first sets modifyLeft to 3, the second
     * sets modifyRight to 14, and one span 3..14 replaces both.
     */
    private fun setStyle(start: Int, end: Int) {
        val editable = mSpanEditText.editableText
        //得到开始字符前位置和结束字符后位置
        val characterSpans = editable.getSpans(start - 1, end + 1, MetricAffectingSpan::class.java)
        var modifyLeft = start
        var modifyRight = end
        for ((index, span) in characterSpans.withIndex()) {
            val (spanStart, spanEnd) = SpanHelper.getSpanStartEnd(mSpanEditText, span)
            Log.i(TAG, "set $index:start = $start,end=$end,spanStart=$spanStart,spanEnd=$spanEnd")
            if (span is SubscriptSpan) {
                Log.i(TAG, "span is SubscriptSpan...")
                editable.removeSpan(span) //移除下标
                if (spanStart < start) editable.setSpan(
                    SubscriptSpan(),
                    spanStart,
                    start,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                if (spanEnd > end) editable.setSpan(
                    SubscriptSpan(),
                    end,
                    spanEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            if (span is SuperscriptSpan) {
                Log.i(TAG, "span is SuperscriptSpan...")
                // An existing superscript already covering the whole range leaves nothing to add,
                // unless a superscript merged before it needs the final span.
                if (spanStart <= start && spanEnd >= end && modifyLeft == start && modifyRight == end) {
                    return
                }
                // minOf and maxOf keep the widest bound across several merged superscripts, and
                // the inclusive tests merge a span that only touches the range, so 2..5 with range
                // 5..8 gives 2..8. A superscript wholly inside the range moves neither bound and
                // is just replaced by the new span.
                if (spanStart <= start) {
                    modifyLeft = minOf(modifyLeft, spanStart)
                }
                if (spanEnd >= end) {
                    modifyRight = maxOf(modifyRight, spanEnd)
                }
                editable.removeSpan(span)
            }
        }
        // Covers the range plus every superscript extent folded in above.
        editable.setSpan(
            SuperscriptSpan(),
            modifyLeft,
            modifyRight,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
    }

    /**
     * Removes each superscript found in the widened query and re-adds only its parts outside the
     * range; a superscript 2..12 with range 5..8 becomes 2..5 and 8..12, and one that merely
     * touches the range is put back unchanged.
     */
    private fun removeStyle(start: Int, end: Int) {
        val editable = mSpanEditText.editableText
        val superscriptSpans = editable.getSpans(start - 1, end + 1, SuperscriptSpan::class.java)
        for ((index, span) in superscriptSpans.withIndex()) {
            val (spanStart, spanEnd) = SpanHelper.getSpanStartEnd(mSpanEditText, span)
            Log.i(TAG, "remove $index:start = $start,end=$end,spanStart=$spanStart,spanEnd=$spanEnd")
            editable.removeSpan(span)
            if (spanStart < start) {
                editable.setSpan(
                    SuperscriptSpan(),
                    spanStart,
                    start,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            if (spanEnd > end) {
                editable.setSpan(
                    SuperscriptSpan(),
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
            setImageResource(R.drawable.ic_baseline_superscript_24)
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
