/*
 * Toggles a bullet list style on paragraphs of a SpanEditText through one image button. A click
 * flips checkState, then either merges the selection into a single BulletSpan or strips bullet
 * spans around it. onSelectionChanged recomputes checkState from the spans at the caret so the
 * button follows the text, and updateToolStyle extends the bullet over newly changed ranges while
 * checkState stays on. getItemView must run before updateState, because mView is assigned only
 * there.
 */
package com.pritanex.richeditor.tools

import android.content.Context
import android.graphics.Color
import android.text.Spanned
import android.text.style.BulletSpan
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.pritanex.richeditor.R
import com.pritanex.richeditor.SpanEditText
import com.pritanex.richeditor.util.EditColor
import com.pritanex.richeditor.util.Log
import com.pritanex.richeditor.util.SpanHelper

class ToolBullet(
    context: Context,
    spanEditText: SpanEditText
) : ToolItem(context, spanEditText) {
    private val TAG = ToolBullet::class.java.simpleName

    private lateinit var mView: AppCompatImageButton

    /**
     * Wraps start..end in one BulletSpan; with no bullet nearby, the end widens to the end of the
     * layout line holding end, and the start comes from the line that
     * SpanHelper.findPrevNewLineStart returns.
     */
    private fun setStyle(start: Int, end: Int) {
        val editable = mSpanEditText.editableText
        val layout = mSpanEditText.layout
        // A non-empty selection that begins on a line break is left unstyled.
        if (start != end && editable[start] == '\n') return
        var moveStart = start
        var moveEnd = end
        // Querying from start - 1 also finds a bullet ending exactly at start, so a range typed
        // right after a bullet joins it rather than getting a second span.
        val spans = editable.getSpans(start - 1, end, BulletSpan::class.java)
        if (spans.isEmpty()) {
            val afterMoveStart =
                SpanHelper.findPrevNewLineStart(mSpanEditText, start)
            val newEnd = layout.getLineForOffset(end)
            moveStart = layout.getLineStart(afterMoveStart)
            moveEnd = layout.getLineEnd(newEnd)
        }
        Log.i(TAG, "setStyle start=$start,end=$end,spans.size =${spans.size}")
        for (i in spans.indices) {
            val span = spans[i]
            val spanPair = SpanHelper.getSpanStartEnd(mSpanEditText, span)
            val spanStart = spanPair.index
            val spanEnd = spanPair.value
            Log.i(TAG, "index=$i,spanStart=$spanStart,spanEnd=$spanEnd")
            // Each found bullet is removed and one span replaces them all. Its start reaches back
            // to the earliest span start at or before start, and its end to a span end past end.
            if (spanStart <= start) {
                moveStart = spanStart
            }
            if (spanEnd >= end) {
                moveEnd = spanEnd
            }
            editable.removeSpan(span)
        }
        Log.i(TAG, "setStyle last moveStart=$moveStart,moveEnd=$moveEnd")
        // Gap 25 px, red dot of radius 10; exclusive on both ends, so text inserted at either edge
        // lies outside the span until updateToolStyle covers it.
        editable.setSpan(BulletSpan(25, Color.RED, 10), moveStart, moveEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    }

    /**
     * Drops each bullet touching start..end widened by one character on each side, whole rather
     * than split, so a bullet over several lines loses all of them.
     */
    private fun removeStyle(start: Int, end: Int) {
        val editable = mSpanEditText.editableText
        val spans = editable.getSpans(start - 1, end + 1, BulletSpan::class.java)
        Log.i(TAG, "removeStyle start=$start,end=$end,spans.size =${spans.size}")
        for (i in spans.indices) {
            val span = spans[i]
            val spanPair = SpanHelper.getSpanStartEnd(mSpanEditText, span)
            val spanStart = spanPair.index
            val spanEnd = spanPair.value
            Log.i(TAG, "index=$i,spanStart=$spanStart,spanEnd=$spanEnd")
            editable.removeSpan(span)
        }
    }

    override fun updateToolStyle(
        start: Int,
        end: Int,
        beforeChangeIsNewLine: Boolean
    ) {
        if (checkState) {
            setStyle(start, end)
        }
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        val editable = mSpanEditText.editableText
        if (mSpanEditText.layout == null) return
        // Starting at selStart - 1 counts a caret just after a bullet's last character as inside
        // the list.
        val spans = editable.getSpans(selStart - 1, selEnd, BulletSpan::class.java)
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
        val result = mutableListOf<View>()
        mView = AppCompatImageButton(mContext)
        mView.setImageResource(R.drawable.ic_baseline_format_list_bulleted_24)
        mView.setBackgroundColor(Color.TRANSPARENT)
        mView.setOnClickListener {
            // The state flips before the checks below, so even a click that changes no text, with
            // no selection or one SpanHelper.isNewLine accepts, still decides what later typing
            // gets through updateToolStyle.
            checkState = !checkState
            updateState()
            val selStart = mSpanEditText.selectionStart
            val selEnd = mSpanEditText.selectionEnd
            if (selStart == -1) return@setOnClickListener
            if (SpanHelper.isNewLine(mSpanEditText, selStart, selEnd)) return@setOnClickListener
            if (checkState) {
                setStyle(selStart, selEnd)
            } else {
                removeStyle(selStart, selEnd)
            }
        }
        result.add(mView)
        return result
    }
}
