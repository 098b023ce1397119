package com.pritanex.richeditor.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.AlignmentSpan
import android.text.style.BulletSpan
import android.text.style.ParagraphStyle
import android.text.style.ImageSpan
import com.pritanex.richeditor.tools.CustImageSpan
import org.xml.sax.XMLReader

/**
 * The editor's HTML: android.text.Html writes and reads the styles, and this adds what it drops:
 * bullets and alignment set without SPAN_PARAGRAPH, font sizes (AbsoluteSizeSpan in dip, written as "font-size:Npx") and images, which come
 * back as CustImageSpan of the same file over a zero-width space, as ToolImage set them.
 */
object HtmlHelper {
    const val TO_HTML_PARAGRAPH_LINES_INDIVIDUAL = Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL

    private const val SIZE_TAG = "absolutesize"
    private val SPAN_TAG = Regex("<(/?)span([^>]*)>")
    private val FONT_SIZE = Regex("font-size:(\\d+)px")

    /**
     * Html writes bullets and alignment only for spans flagged SPAN_PARAGRAPH, which the tools do
     * not set; a copy carries that flag on each of them that covers whole paragraphs.
     */
    fun toHtml(text: Spanned, option: Int): String {
        val copy = SpannableStringBuilder(text)
        for (span in copy.getSpans(0, copy.length, ParagraphStyle::class.java)) {
            if (span !is AlignmentSpan && span !is BulletSpan) continue
            val start = copy.getSpanStart(span)
            val end = copy.getSpanEnd(span)
            if ((start == 0 || copy[start - 1] == '\n') && (end == copy.length || copy[end - 1] == '\n')) {
                copy.setSpan(span, start, end, Spanned.SPAN_PARAGRAPH)
            }
        }
        return Html.toHtml(copy, option)
    }

    fun fromHtml(
        context: Context, html: String, flags: Int,
        imageGetter: Html.ImageGetter?, tagHandler: Html.TagHandler?
    ): Spanned {
        val getter = imageGetter ?: Html.ImageGetter { ColorDrawable(0) }
        val handler = Html.TagHandler { opening, tag, output, reader ->
            if (tag.startsWith(SIZE_TAG)) handleSizeTag(opening, tag, output)
            else tagHandler?.handleTag(opening, tag, output, reader)
        }
        // Lines are written one paragraph each, so with that flag every block, lists included,
        // ends in one line break.
        val mode = if (flags and Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH != 0) Html.FROM_HTML_MODE_COMPACT else flags
        val result = SpannableStringBuilder(Html.fromHtml(markFontSizes(html), mode, getter, handler))
        for (span in result.getSpans(0, result.length, ImageSpan::class.java)) {
            if (span is CustImageSpan) continue
            val start = result.getSpanStart(span)
            val end = result.getSpanEnd(span)
            result.removeSpan(span)
            result.replace(start, end, "\u200B")
            result.setSpan(CustImageSpan(context, span.source ?: ""), start, start + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Bullets come back with the look the bullet tool gives them.
        for (span in result.getSpans(0, result.length, BulletSpan::class.java)) {
            result.setSpan(BulletSpan(25, Color.RED, 10), result.getSpanStart(span), result.getSpanEnd(span),
                result.getSpanFlags(span))
            result.removeSpan(span)
        }
        // Each paragraph the reader closes ends in a line break, the last one included.
        if (result.endsWith("\n")) result.delete(result.length - 1, result.length)
        return result
    }

    /**
     * Renames each font-size span, with its closing tag, to <absolutesizeN>, which Html hands to
     * the tag handler.
     */
    private fun markFontSizes(html: String): String {
        val open = ArrayList<String?>()
        return SPAN_TAG.replace(html) {
            if (it.groupValues[1].isEmpty()) {
                val size = FONT_SIZE.find(it.groupValues[2])?.groupValues?.get(1)
                open.add(size)
                if (size == null) it.value else "<$SIZE_TAG$size>"
            } else {
                val size = if (open.isEmpty()) null else open.removeAt(open.size - 1)
                if (size == null) it.value else "</$SIZE_TAG$size>"
            }
        }
    }

    private fun handleSizeTag(opening: Boolean, tag: String, output: Editable) {
        val length = output.length
        if (opening) {
            val size = tag.substring(SIZE_TAG.length).toInt()
            output.setSpan(AbsoluteSizeSpan(size, true), length, length, Spanned.SPAN_MARK_MARK)
            return
        }
        val mark = output.getSpans(0, length, AbsoluteSizeSpan::class.java)
            .lastOrNull { output.getSpanFlags(it) == Spanned.SPAN_MARK_MARK } ?: return
        val start = output.getSpanStart(mark)
        if (start == length) output.removeSpan(mark)
        else output.setSpan(mark, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
