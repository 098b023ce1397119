/*
 * Gives editor tests a freshly set-up RichEditorActivity and its SpanEditor. It also turns the
 * editor's spans into sorted strings, so the formatting of two texts can be compared in one
 * equality check. A test builds the screen with editorScreen and fetches the editor with editorOf.
 * It then acts through select or fontSizeButton and compares the styles lists taken before and
 * after. allViews walks a view tree depth first, each parent before its children.
 */
package com.android.myde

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
import android.widget.Button
import com.pritanex.richeditor.SpanEditor
import com.pritanex.richeditor.tools.CustImageSpan
import org.robolectric.Robolectric

/** A RichEditorActivity's SpanEditor, and the editor's styles as comparable text. */
abstract class EditorTestBase : NotebookTestBase() {
    /**
     * Robolectric's setup() takes the activity through create, start and resume, so the editor is
     * in its view tree before the test touches it.
     */
    fun editorScreen(): RichEditorActivity = Robolectric.buildActivity(RichEditorActivity::class.java).setup().get()

    fun editorOf(activity: RichEditorActivity): SpanEditor = activity.findViewById(R.id.mainEditor)

    /** Each style span as "kind[value]@start-end" over the covered text, in text order. */
    fun styles(text: Spanned, vararg skip: Class<*>): List<String> =
        text.getSpans(0, text.length, Any::class.java).mapNotNull { span ->
            val kind = when (span) {
                is StyleSpan -> "style${span.style}"
                is UnderlineSpan -> "underline"
                is StrikethroughSpan -> "strike"
                is ForegroundColorSpan -> "color%08X".format(span.foregroundColor)
                is AbsoluteSizeSpan -> "size${span.size}"
                is SubscriptSpan -> "sub"
                is SuperscriptSpan -> "sup"
                is BulletSpan -> "bullet"
                is URLSpan -> "link ${span.url}"
                is AlignmentSpan -> "align ${span.alignment}"
                is CustImageSpan -> "image ${span.source}"
                else -> null
            }
            // Spans of any class not listed above, and those matching any skip class, are dropped.
            // The remaining strings are sorted, so texts whose spans were set in a different order
            // still compare equal. For example, a bold span over 0..4 gives "style1@0-4", since
            // Typeface.BOLD is 1.
            if (kind == null || skip.any { it.isInstance(span) }) null
            else "$kind@${text.getSpanStart(span)}-${text.getSpanEnd(span)}"
        }.sorted()

    fun select(editor: SpanEditor, word: String) {
        // indexOf finds only the first occurrence, so the caller must pass a word that is present
        // and unambiguous in the text.
        val start = editor.mEditText.text.toString().indexOf(word)
        editor.mEditText.setSelection(start, start + word.length)
    }

    /**
     * single() requires exactly one Button whose label is all digits, and throws if none or
     * several match.
     */
    fun fontSizeButton(editor: SpanEditor): Button =
        allViews(editor).filterIsInstance<Button>().single { it.text.matches(Regex("\\d+")) }
}

/**
 * For a ViewGroup, each child's subtree is appended in child order after the view itself, so
 * filters such as fontSizeButton search the whole tree.
 */
fun allViews(view: android.view.View): List<android.view.View> =
    listOf(view) + if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { allViews(view.getChildAt(it)) } else emptyList()
