/*
 * Checks that the editor's HTML export and import undo each other. Text styled with every toolbar
 * span kind is saved with getHtmlString and loaded into a second editor with fromHtml. It must
 * come back with the same plain text, the same sorted span list and the same bullet parameters.
 * Saving it again must give identical HTML.
 */
package com.android.myde

import android.graphics.Color
import android.graphics.Typeface
import android.text.Layout
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.AlignmentSpan
import android.text.style.BulletSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import com.pritanex.richeditor.tools.CustImageSpan
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

class HtmlRoundTripTest : EditorTestBase() {

    @Test
    fun htmlKeepsTextAndEveryToolbarStyle() {
        val editor = editorOf(editorScreen())
        // A one-character file is enough, because the image is compared only through the path that
        // styles prints as its source.
        val picture = File(app.getExternalFilesDir(null), "p.img").apply { writeText("x") }
        // The two zero-width spaces give the image span a character to cover. The blank line
        // before "last" checks that an empty paragraph survives the round trip.
        val source = "Bold Italic Under Strike Color Size Sub Sup Link\nlist item\ncentred \u200B\u200B end\n\nlast"
        editor.mEditText.setText(source)
        val text = editor.mEditText.text!!
        // Any alignment spans present after setText are cleared, so the before list holds only the
        // centred span set below.
        text.getSpans(0, text.length, AlignmentSpan::class.java).forEach { text.removeSpan(it) }
        // put covers the first occurrence of word, or only length characters from its start.
        // EXCLUSIVE_EXCLUSIVE stops the span from growing when text is typed at its edges.
        fun put(span: Any, word: String, length: Int = word.length) =
            text.indexOf(word).let { text.setSpan(span, it, it + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        put(StyleSpan(Typeface.BOLD), "Bold")
        put(StyleSpan(Typeface.ITALIC), "Italic")
        put(UnderlineSpan(), "Under")
        put(StrikethroughSpan(), "Strike")
        put(ForegroundColorSpan(Color.RED), "Color")
        put(AbsoluteSizeSpan(24, true), "Size")
        put(SubscriptSpan(), "Sub")
        put(SuperscriptSpan(), "Sup")
        put(URLSpan("https://example.org/a?b=1&c=2"), "Link")
        // The trailing line break makes the bullet, and the alignment below, cover the whole
        // paragraph including its newline.
        put(BulletSpan(25, Color.RED, 10), "list item\n")
        put(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), "centred \u200B\u200B end\n")
        // Only the first zero-width space gets the picture, so the image sits inside the centred
        // paragraph.
        put(CustImageSpan(app, picture.toString()), "\u200B", 1)
        val before = styles(text)

        val html = editor.getHtmlString()
        // A separate screen ensures the loaded spans come from the HTML alone, not from the first
        // editor's text.
        val other = editorOf(editorScreen())
        other.fromHtml(html)
        val after = other.mEditText.text!!
        assertEquals(source, after.toString())
        assertEquals(before, styles(after))
        // styles records only "bullet", so the gap width, colour and radius are compared here as a
        // list.
        after.getSpans(0, after.length, BulletSpan::class.java).single().let {
            assertEquals(listOf(25, Color.RED, 10), listOf(it.gapWidth, it.color, it.bulletRadius))
        }

        // Saving what was loaded gives the same HTML again.
        assertEquals(html, other.getHtmlString())
    }
}
