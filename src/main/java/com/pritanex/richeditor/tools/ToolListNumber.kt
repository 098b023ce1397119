/*
 * Turns whole lines of the editor into a numbered list by covering them with a NumberSpan, and
 * removes that numbering again. Clicking the button toggles checkState. When it is on, the
 * selection widened to full lines is merged with any NumberSpans it touches into a single span.
 * When it is off, the selected lines are cut out of those spans. Moving the selection re-reads the
 * state from the caret's line, so the button background always shows whether that line is
 * numbered.
 */
package com.pritanex.richeditor.tools

import android.content.Context
import android.graphics.Color
import android.text.Spanned
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.pritanex.richeditor.R
import com.pritanex.richeditor.SpanEditText
import com.pritanex.richeditor.span.NumberSpan
import com.pritanex.richeditor.util.EditColor
import com.pritanex.richeditor.util.EditTextHelper
import com.pritanex.richeditor.util.Log
import com.pritanex.richeditor.util.SpanHelper
import com.pritanex.richeditor.util.UnitUtil

class ToolListNumber(context: Context, spanEditText: SpanEditText) :
    ToolItem(context, spanEditText) {
    private val TAG = "ToolListNumber"
    private var mNumber = 0
    private lateinit var mView: AppCompatImageButton

    /**
     * Only logs the start and end of every NumberSpan in the text; it does not change anything.
     */
    private fun displaySpan() {
        val editable = mSpanEditText.editableText
        val spans = editable.getSpans(0, editable.length, NumberSpan::class.java)
        spans.forEachIndexed { index, span ->
            val (spanStart, spanEnd) = SpanHelper.getSpanStartEnd(mSpanEditText,span)
            Log.i(TAG, "$index:spanStart=$spanStart,spanEnd=$spanEnd")
        }
    }

    /**
     * Widens the range to the start of its first line and the end of its last line, then absorbs
     * every overlapping NumberSpan. For example, a selection 12..14 on a line running 10..25 next
     * to an existing span 0..18 ends as one span over 0..25.
     */
    private fun setStyle(
        start: Int,
        end: Int
    ) {

        var moveStart = start
        var moveEnd = end
        val editable = mSpanEditText.editableText
        val layout = mSpanEditText.layout
        val startLineIndex = layout.getLineForOffset(moveStart)
        val startLineStart = layout.getLineStart(startLineIndex)
        moveStart = startLineStart
        val endLineIndex = layout.getLineForOffset(moveEnd)
        val endLineEnd = layout.getLineEnd(endLineIndex)
        moveEnd = endLineEnd

        val spans = editable.getSpans(moveStart, moveEnd, NumberSpan::class.java)
        Log.i(TAG, "setStyle spans.size = ${spans.size},start=$start,end=$end")
        displaySpan()
        // Each span found pushes the bounds outward before it is removed, so the spans never
        // overlap after the new one is set.
        spans.forEachIndexed { index, numberSpan ->
            val (spanStart, spanEnd) = SpanHelper.getSpanStartEnd(mSpanEditText,numberSpan)
            if (spanStart < moveStart) {
                moveStart = spanStart
            }
            if (spanEnd > moveEnd) {
                moveEnd = spanEnd
            }
            editable.removeSpan(numberSpan)
        }

        Log.i(TAG, "last set span moveStart=$moveStart,moveEnd=$moveEnd")
        // The replacement span is always built with 10, not with the numbers of the spans it
        // replaces.
        editable.setSpan(NumberSpan(10), moveStart, moveEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    }

    /**
    至于这里需要处理的四种情况：
    ①完全包裹在starStart到endStart的区域。
    ②出现在start左边，end和span的start位置重合。
    ③出现在end的右边，和span的end位置重合。
    ④不包含在start和end的范围。
     */
    private fun removeStyle(
        start: Int,
        end: Int
    ) {
        var moveStart = start
        var moveEnd = end
        val editable = mSpanEditText.editableText
        val layout = mSpanEditText.layout

        val startStartLineIndex = layout.getLineForOffset(moveStart)
        val startLineStart = layout.getLineStart(startStartLineIndex)

        val startEndLineIndex = layout.getLineForOffset(moveEnd)
        val endLineStart = layout.getLineStart(startEndLineIndex)
        val endLineEnd = layout.getLineEnd(startEndLineIndex)

        // A last line with no characters means there is nothing to un-number, so the method
        // returns before any span is touched.
        if (endLineStart == endLineEnd){
            Log.i(TAG, "removeStyle endLineStart=$endLineStart,endLineEnd=$endLineEnd")
            return
        }
        moveStart = startLineStart
        moveEnd = endLineEnd

        val spans = editable.getSpans(moveStart, moveEnd, NumberSpan::class.java)
        Log.i(TAG, "spans.size = ${spans.size},start=$start,end=$end")
        displaySpan()
        spans.forEachIndexed { _, span->
            val (spanStart, spanEnd) = SpanHelper.getSpanStartEnd(mSpanEditText,span)
            val number = span.mNumber
            editable.removeSpan(span)
            if (spanStart < startLineStart) {
                editable.setSpan(NumberSpan(number),spanStart,startLineStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (spanEnd > endLineEnd) {
                editable.setSpan(NumberSpan(number),endLineEnd,spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

    }

    /**
     * Applies numbering only when checkState is on, so the click handler must flip the flag before
     * it calls this.
     */
    override fun updateToolStyle(start: Int, end: Int,beforeChangeIsNewLine: Boolean) {
        if (checkState) {
            setStyle(start, end)
        }
    }

    /**
     * Looks only at the line holding selStart. The button shows active if any NumberSpan lies on
     * that line, whatever selEnd is.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        displaySpan()
        val editable = mSpanEditText.editableText
        val lineNumber = EditTextHelper.getLineNumberForOffset(mSpanEditText,selStart)

        val lineStart = mSpanEditText.layout.getLineStart(lineNumber)
        val lineEnd = mSpanEditText.layout.getLineEnd(lineNumber)
        val spans = editable.getSpans(lineStart,lineEnd, NumberSpan::class.java)
        this.checkState = spans.size != 0
        updateState()
    }

    override fun updateState() {
        if (this.checkState) {
            mView.setBackgroundColor(Color.GRAY)
        } else {
            mView.setBackgroundColor(EditColor.TRANSPARENT.rgb.toInt())
        }
    }

    override fun getItemView(): List<View> {
        val list = arrayListOf<View>()

        val textSize = UnitUtil.getPixelByDp(mContext, 16).toFloat()
        // Sets a size held on NumberSpan itself, not on one instance, so it affects every
        // NumberSpan. It is 16dp converted to pixels.
        NumberSpan.mTextSize = textSize

        mView = AppCompatImageButton(mContext)
        mView.setImageResource(R.drawable.ic_baseline_format_list_numbered_24)
        mView.setBackgroundColor(EditColor.TRANSPARENT.rgb.toInt())
        mView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The flag is flipped first, and its new value picks the action: off removes the
                // numbering from the selected lines, and on applies it.
                this@ToolListNumber.checkState = !this@ToolListNumber.checkState
                updateState()

                val start = mSpanEditText.selectionStart
                val end = mSpanEditText.selectionEnd
                if (!this@ToolListNumber.checkState) {
                    // ****执行取消NumberSpan****
                   removeStyle(start,end)
                } else {
                    // ****执行设置NumberSpan****
                    updateToolStyle(start,end)
                }
            }
        })
        list.add(mView)
        return list
    }
}
