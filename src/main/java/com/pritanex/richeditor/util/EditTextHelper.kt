/*
 * Maps character offsets in a TextView to layout lines and their boundaries, each method returning
 * -1 while the view has no layout. The two offset-first methods start from getLineNumberForOffset
 * and step across wrapped lines, forward or backward, until a line boundary sits next to a
 * newline, giving paragraph end and start offsets rather than visual-line ones.
 */
package com.pritanex.richeditor.util

import android.text.Layout
import android.widget.TextView

/**
 * 获取文本行相关属性
 */
class EditTextHelper{

    companion object {
        fun getLineNumberForOffset(textView: TextView, offset: Int): Int {
            val layout = textView.layout
            return if (layout != null) {
                layout.getLineForOffset(offset)
            } else -1
        }

        fun getLineEndOffset(textView: TextView, line: Int): Int {
            val layout = textView.layout
            return if (layout != null) {
                layout.getLineEnd(line)
            } else -1
        }

        fun getLineStartOffset(textView: TextView, line: Int): Int {
            val layout = textView.layout
            return if (layout != null) {
                layout.getLineStart(line)
            } else -1
        }

        fun getLineEndOffset(offset: Int, textView: TextView): Int {
            var line = getLineNumberForOffset(textView, offset)
            val layout: Layout = textView.layout ?: return -1
            val text = textView.text.toString()
            // Stays the text length when lineCount is zero; otherwise ends as the last line end
            // checked.
            var result = text.length
            // walk forward until a line ending with a newline is found
            while (line < textView.lineCount) {
                result = layout.getLineEnd(line)
                if (result > 0 && text[result - 1] == '\n')
                    break
                line++
            }
            return result
        }

        fun getLineLeadOffset(offset: Int, textView: TextView): Int {
            var line = getLineNumberForOffset(textView, offset)
            val layout = textView.layout ?: return -1
            val text = textView.text.toString()
            var result: Int
            while (true) {
                if (line == 0)
                    return 0
                result = layout.getLineStart(line)
                if (text[result - 1] == '\n')
                    return result
                line--
            }
        }
    }
}
