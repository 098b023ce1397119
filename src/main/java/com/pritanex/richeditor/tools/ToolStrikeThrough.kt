/*
 * Provides a single toolbar button that toggles strikethrough on the editor's editable text, using
 * the inherited checkState flag. onSelectionChanged sets checkState from the spans at the
 * selection or caret and repaints the button. A click flips checkState and restyles a non-empty
 * selection. The click path and updateToolStyle both funnel into setStyle, which merges the range
 * with overlapping or touching strikethrough spans into one span, or into removeStyle, which
 * splits existing spans around the range.
 */
package com.pritanex.richeditor.tools

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.pritanex.richeditor.R
import com.pritanex.richeditor.SpanEditText
import com.pritanex.richeditor.util.SpanHelper

class ToolStrikeThrough(context: Context,spanEditText: SpanEditText):ToolItem(context,spanEditText) {
    private val TAG:String = "ToolStrikeThrough"
    private lateinit var mView:AppCompatImageButton

    /**
     * 将start到end的区域设置为删除线样式
     */
    private fun setStyle(start:Int,end:Int){
        var moveStart = start
        var moveEnd = end

        val spannable = mSpanEditText.editableText
        // Searching one position past each edge picks up spans that touch the selection, so
        // adjacent strikethrough merges into one span: span 0..3 with selection 3..6 sets
        // moveStart to 0, and the result is a single span 0..6.
        val spans =
            spannable.getSpans(moveStart-1,moveEnd+1,StrikethroughSpan::class.java)
        for (i in spans.indices){
            val span = spans[i]
            val (spanStart,spanEnd) = SpanHelper.getSpanStartEnd(mSpanEditText,span)
            Log.i(TAG,"$i:moveStart=$moveStart,moveEnd=$moveEnd,spanStart=$spanStart,spanEnd=$spanEnd,checkState=$checkState")
            // A span that already covers the whole selection means nothing changes, and the method
            // returns before any span is removed.
            if(spanStart <= start && spanEnd >= end){
                return
            }
            if (spanStart < start){
                moveStart = spanStart
            }
            if (spanEnd > end){
                moveEnd = spanEnd
            }
            spannable.removeSpan(span)
        }
        spannable.setSpan(StrikethroughSpan(),moveStart,moveEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * 取消删除线
     */
    private fun removeStyle(start:Int, end:Int){
        var moveStart = start
        var moveEnd = end

        val spannable = mSpanEditText.editableText
        val spans =
            spannable.getSpans(moveStart-1,moveEnd+1,StrikethroughSpan::class.java)
        for (i in spans.indices){
            val span = spans[i]
            val (spanStart,spanEnd) = SpanHelper.getSpanStartEnd(mSpanEditText,span)
            Log.i(TAG,"remove $i:moveStart=$moveStart,moveEnd=$moveEnd,spanStart=$spanStart,spanEnd=$spanEnd,checkState=$checkState")
            // Each overlapping or touching span is replaced by its parts outside the range; span
            // 0..10 with range 4..6 becomes 0..4 and 6..10.
            spannable.removeSpan(span)
            if (spanStart < moveStart){
                spannable.setSpan(
                    StrikethroughSpan(),spanStart,moveStart,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (moveEnd < spanEnd){
                spannable.setSpan(StrikethroughSpan(),moveEnd,spanEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    /**
     * Unlike the click path, this runs for any range, including an empty one, and when the toggle
     * is off it strips strikethrough from the range.
     */
    override fun updateToolStyle(start: Int, end: Int,beforeChangeIsNewLine: Boolean) {
        if (checkState) {
            setStyle(start,end)
        }else{
            removeStyle(start,end)
        }
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        val spannable = mSpanEditText.editableText
        // With a selection, the button is on if any strikethrough span is found inside it; with a
        // bare caret, the character just before the caret decides, so the state follows the text
        // to the caret's left.
        if (selStart != selEnd) {
            val spans =
                spannable.getSpans(selStart,selEnd,StrikethroughSpan::class.java)
            checkState = spans.isNotEmpty()
        }else{
            val spans =
                spannable.getSpans(selStart-1,selStart,StrikethroughSpan::class.java)
            checkState = spans.isNotEmpty()
        }

        Log.i(TAG,"onSelectionChanged selStart=$selStart,selEnd=$selEnd,checkState = $checkState")
        updateState()
    }

    private fun updateStyle(){
        val start = mSpanEditText.selectionStart
        val end = mSpanEditText.selectionEnd
        Log.i(TAG,"updateStyle start=$start,end=$end")
        // An empty selection changes only checkState, which updateToolStyle then reads.
        if (start != end){
            if (checkState) {
                setStyle(start,end)
            }else{
                removeStyle(start,end)
            }

        }
    }

    override fun updateState() {
        if (checkState){
            mView.setBackgroundColor(Color.GRAY)
        }else{
            // 0 is fully transparent, the same background getItemView starts with.
            mView.setBackgroundColor(0)
        }
    }

    override fun getItemView(): List<View> {
        val viewList = ArrayList<View>()
        mView = AppCompatImageButton(mContext)
        // 透明背景
        mView.setBackgroundColor(0)
        mView.setImageResource(R.drawable.ic_baseline_strikethrough_s_24)
        mView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // checkState is flipped before restyling, so updateStyle adds strikethrough when
                // the button was off and strips it when it was on.
                checkState = !checkState
                updateState()
                updateStyle()
            }

        })
        viewList.add(mView)
        return viewList
    }
}
