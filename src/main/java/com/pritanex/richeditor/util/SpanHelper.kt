/*
 * Layout helpers for a SpanEditText that map text offsets to lines and spans to offsets. They read
 * the view's current layout, so results follow the latest laid-out text.
 */
package com.pritanex.richeditor.util

import com.pritanex.richeditor.SpanEditText

object SpanHelper {
    private val TAG = "SpanHelper"

    fun findPrevNewLineStart(edittext: SpanEditText,offset:Int):Int{
        var start = 0
        val text = edittext.editableText
        val layout = edittext.layout
        val line = layout.getLineForOffset(offset)
        for(i in line - 1 downTo 0){
            Log.i(TAG,"line = $i")
            val end = layout.getLineEnd(i)
            val isEnter = text[end -1] == '\n'
            if ( isEnter ) {
                Log.i(TAG,"line = $i is enter...")
                start = i + 1
                break
            }
        }
        return start
    }

    fun getLineStartEnd(spanEditText:SpanEditText,offset:Int):IndexedValue<Int>{
        val layout = spanEditText.layout
        val line = layout.getLineForOffset(offset)
        val start = layout.getLineStart(line)
        val end = layout.getLineEnd(line)
        // Destructures as (start, end), and end includes any trailing newline.
        return IndexedValue(start,end)
    }

    fun getSpanStartEnd(spanEditText: SpanEditText,span:Any):IndexedValue<Int>{
        val text = spanEditText.editableText

        val start = text.getSpanStart(span)
        val end = text.getSpanEnd(span)

        return IndexedValue(start,end)
    }


    fun isNewLine(spanEditText: SpanEditText, start:Int, end:Int):Boolean{
        var isNewLine = false
        val layout = spanEditText.layout
        // Only a collapsed cursor on a zero-length line counts, which is the empty last line.
        if( start == end){
            val line = layout.getLineForOffset(start)
            val lineStart = layout.getLineStart(line)
            val lineEnd = layout.getLineEnd(line)
            if ( lineStart == lineEnd){
                isNewLine = true
            }
        }
        return isNewLine
    }
}
