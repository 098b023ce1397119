/*
 * Drives the rich editor toolbar on a three-line text. It applies each style tool over a selected
 * word, color and size through popups, a link through a dialog, a bullet at a caret and centre
 * alignment from a selection. It then compares all the resulting spans as sorted "kind@start-end"
 * strings. Further checks: typing inside the bullet line widens the bullet, the bold button's
 * background follows the caret, bold chosen at the caret styles later typing, and an empty link
 * address adds nothing.
 */
package com.android.myde

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.Layout
import android.text.style.AlignmentSpan
import com.google.android.material.textfield.TextInputEditText
import com.pritanex.richeditor.R as EditorR
import com.pritanex.richeditor.util.EditColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class EditorJobsTest : EditorTestBase() {

    @Test
    fun toolbarStylesSelectionsAndTypedText() {
        val activity = editorScreen()
        val editor = editorOf(activity)
        val edit = editor.mEditText
        edit.setText("Bold Italic Under Strike Color Size Sub Sup Link\nsecond line\nthird line")
        layOut(activity.window.decorView)
        val text = edit.text!!
        // Gives the start-end of a word's first occurrence; for example, range("Bold") is "0-4".
        fun range(word: String) = text.indexOf(word).let { "$it-${it + word.length}" }

        for ((word, icon) in listOf("Bold" to EditorR.drawable.ic_baseline_format_bold_24,
                "Italic" to EditorR.drawable.ic_baseline_format_italic_24,
                "Under" to EditorR.drawable.ic_baseline_underline_24,
                "Strike" to EditorR.drawable.ic_baseline_strikethrough_s_24,
                "Sub" to EditorR.drawable.ic_baseline_subscript_24,
                "Sup" to EditorR.drawable.ic_baseline_superscript_24)) {
            select(editor, word)
            clickTool(editor, icon)
        }
        select(editor, "Color")
        clickTool(editor, EditorR.drawable.ic_baseline_colorize_24)
        // Color swatches are found by using their RGB value as the view id.
        shadowOf(app).latestPopupWindow.contentView.findViewById<android.view.View>(EditColor.RED.rgb.toInt()).performClick()
        select(editor, "Size")
        fontSizeButton(editor).performClick()
        // Size entries use the size itself as their id, so 24 yields the size24 span.
        shadowOf(app).latestPopupWindow.contentView.findViewById<android.view.View>(24).performClick()
        select(editor, "Link")
        clickTool(editor, EditorR.drawable.ic_baseline_link_24)
        dialog().findViewById<TextInputEditText>(EditorR.id.urlAddress).setText("https://example.org")
        pressOk()
        edit.setSelection(text.indexOf("second") + 2)
        // With only a caret inside "second", the bullet covers the whole second line plus its line
        // break, hence the +1.
        clickTool(editor, EditorR.drawable.ic_baseline_format_list_bulleted_24)
        select(editor, "third")
        clickTool(editor, EditorR.drawable.ic_baseline_format_align_center_24)

        val lines = text.toString().split("\n")
        val second = text.indexOf("second")
        val third = text.indexOf("third")
        // The centre alignment ends at text.length because the third line is the last one and has
        // no line break.
        assertEquals(listOf(
            "style${Typeface.BOLD}@${range("Bold")}", "style${Typeface.ITALIC}@${range("Italic")}",
            "underline@${range("Under")}", "strike@${range("Strike")}",
            "color%08X@${range("Color")}".format(EditColor.RED.rgb.toInt()), "size24@${range("Size")}",
            "sub@${range("Sub")}",
            "sup@${range("Sup")}", "link https://example.org@${range("Link")}",
            "bullet@$second-${second + lines[1].length + 1}",
            "align ${Layout.Alignment.ALIGN_CENTER}@$third-${text.length}").sorted(),
            styles(text, AlignmentSpan::class.java).plus(styles(text).filter { "CENTER" in it }).sorted())

        // Typing inside the bullet's line keeps the whole line in it.
        edit.setSelection(second + 8)
        text.insert(second + 8, "x")
        // One typed character moves the bullet's end by one, from +1 to +2.
        assertTrue("bullet@$second-${second + lines[1].length + 2}" in styles(text))

        // The buttons follow the caret.
        val bold = toolButtons(editor, EditorR.drawable.ic_baseline_format_bold_24).single()
        edit.setSelection(2)
        // A gray background marks a tool active at the caret, and a transparent one marks an
        // inactive tool.
        assertEquals(Color.GRAY, (bold.background as ColorDrawable).color)
        edit.setSelection(text.indexOf("Italic") + 2)
        assertEquals(Color.TRANSPARENT, (bold.background as ColorDrawable).color)

        // Bold checked at the caret styles what is typed next.
        edit.setSelection(text.length)
        clickTool(editor, EditorR.drawable.ic_baseline_format_bold_24)
        text.insert(text.length, " more")
        // The five typed characters " more" must carry bold.
        assertTrue("style${Typeface.BOLD}@${text.length - 5}-${text.length}" in styles(text))

        // A link with an empty address adds no link.
        select(editor, "second")
        clickTool(editor, EditorR.drawable.ic_baseline_link_24)
        pressOk()
        // Only the earlier example.org link remains.
        assertEquals(1, styles(text).count { it.startsWith("link") })
    }
}
