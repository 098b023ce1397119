/*
 * Checks two toolbar rules on the rich editor. Turning bold and size off over the middle of a span
 * splits it into its two outer parts, and turning bold back on over the gap merges it into one
 * span again. Alignment applied from a selection or a caret covers whole lines, including on an
 * empty line.
 */
package com.android.myde

import android.graphics.Typeface
import android.text.Layout
import android.text.Spanned
import android.text.style.AlignmentSpan
import com.pritanex.richeditor.R as EditorR
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The rules the toolbar tools rest on. */
class EditorRulesTest : EditorTestBase() {

    @Test
    fun turningAStyleOffOverPartOfItsSpanKeepsBothEnds() {
        val activity = editorScreen()
        val editor = editorOf(activity)
        editor.mEditText.setText("abcdefghij")
        layOut(activity.window.decorView)
        val text = editor.mEditText.text!!
        editor.mEditText.setSelection(0, 10)
        clickTool(editor, EditorR.drawable.ic_baseline_format_bold_24)
        fontSizeButton(editor).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<android.view.View>(24).performClick()

        editor.mEditText.setSelection(3, 6)
        clickTool(editor, EditorR.drawable.ic_baseline_format_bold_24)
        fontSizeButton(editor).performClick()
        // Picking 16 over 3-6 leaves no size span there, only the size24 spans on either side.
        shadowOf(app).latestPopupWindow.contentView.findViewById<android.view.View>(16).performClick()
        assertEquals(listOf("size24@0-3", "size24@6-10", "style${Typeface.BOLD}@0-3", "style${Typeface.BOLD}@6-10"),
            styles(text, AlignmentSpan::class.java))

        // On again over the gap: one span again.
        clickTool(editor, EditorR.drawable.ic_baseline_format_bold_24)
        // Bold applied again over 3-6 joins both neighbours into one 0-10 span.
        assertEquals(listOf("style${Typeface.BOLD}@0-10"), styles(text, AlignmentSpan::class.java).filter { it.startsWith("style") })
    }

    /**
     * For each line, returns the alignment of the last span that getSpans gives for the line's
     * range, or null; start steps past each line break.
     */
    private fun alignmentOfLines(text: Spanned): List<Layout.Alignment?> {
        var start = 0
        return text.split("\n").map { line ->
            val spans = text.getSpans(start, start + line.length, AlignmentSpan::class.java)
            start += line.length + 1
            spans.lastOrNull()?.alignment
        }
    }

    @Test
    fun alignmentCoversWholeLinesOfTheSelection() {
        val activity = editorScreen()
        val editor = editorOf(activity)
        editor.mEditText.setText("one\ntwo\nthree\nfour")
        layOut(activity.window.decorView)
        val text = editor.mEditText.text!!
        editor.mEditText.setSelection(5, 10)
        clickTool(editor, EditorR.drawable.ic_baseline_format_align_center_24)
        val centred = text.getSpans(0, text.length, AlignmentSpan::class.java)
            .single { it.alignment == Layout.Alignment.ALIGN_CENTER }
        // Selection 5-10 touches "two" and "three", so the span runs from 4, the start of "two",
        // to 14, just past the line break that ends "three".
        assertEquals(4 to 14, text.getSpanStart(centred) to text.getSpanEnd(centred))

        editor.mEditText.setSelection(1)
        clickTool(editor, EditorR.drawable.ic_baseline_format_align_right_24)
        // Right alignment appears as ALIGN_OPPOSITE; a caret on the first line aligns only that
        // line.
        assertEquals(listOf(Layout.Alignment.ALIGN_OPPOSITE, Layout.Alignment.ALIGN_CENTER,
            Layout.Alignment.ALIGN_CENTER, Layout.Alignment.ALIGN_NORMAL), alignmentOfLines(text))
        // Aligning non-empty lines inserts nothing into the text.
        assertEquals("one\ntwo\nthree\nfour", text.toString())

        // On an empty line the new span takes the inserted mark and the line break, and the
        // centred rest stays on its own lines.
        editor.mEditText.setText("one\n\nthree")
        val lines = editor.mEditText.text!!
        editor.mEditText.setSelection(0, 10)
        clickTool(editor, EditorR.drawable.ic_baseline_format_align_center_24)
        editor.mEditText.setSelection(4)
        clickTool(editor, EditorR.drawable.ic_baseline_format_align_right_24)
        // The inserted mark lengthens the text from 10 to 11, so the centred ranges become 0-4 and
        // 6-11 on either side of 4-6.
        assertEquals(listOf("align ${Layout.Alignment.ALIGN_CENTER}@0-4", "align ${Layout.Alignment.ALIGN_CENTER}@6-11",
            "align ${Layout.Alignment.ALIGN_OPPOSITE}@4-6"), styles(lines))
    }
}
