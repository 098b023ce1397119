/*
 * Walks RichEditorActivity's menu on a one-line text that has bold over its first five characters.
 * The result screen must load the same text and styles and show the same HTML. The span list must
 * report the bold span's range, and the HTML item must show the editor's HTML. The static editor
 * sets size spans on its text. The test ends by checking that a span list left open is dropped
 * when the activity is recreated.
 */
package com.android.myde

import android.app.AlertDialog
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.pritanex.richeditor.SpanEditor
import com.pritanex.richeditor.util.SpanDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The editor demo reached from RichEditorActivity's menu. */
class EditorDemoTest : EditorTestBase() {
    /**
     * Idles so that the committed dialog fragment exists, then reads the message of the dialog
     * tagged customDialog; both the result screen and the HTML item use that tag.
     */
    private fun shownMessage(activity: androidx.fragment.app.FragmentActivity): String {
        idle()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("customDialog") as DialogFragment).dialog as AlertDialog
        return dialog.findViewById<TextView>(android.R.id.message).text.toString()
    }

    @Test
    fun menuShowsResultPageSpanListHtmlAndStaticEditor() {
        val controller = Robolectric.buildActivity(RichEditorActivity::class.java).setup()
        val activity = controller.get()
        val editor = editorOf(activity)
        editor.mEditText.setText("Hello world")
        editor.mEditText.text!!.setSpan(StyleSpan(Typeface.BOLD), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // This HTML is taken before any navigation and is the reference for both HTML dialogs.
        val html = editor.getHtmlString()

        shadowOf(activity).clickMenuItem(R.id.view_rich_editor)
        val result = next(activity, RichEditorResultActivity::class.java)
        val loaded = result.findViewById<SpanEditor>(R.id.mainSpanEditor).mEditText.text!!
        assertEquals("Hello world", loaded.toString())
        // Comparing the full style lists checks that the trip through the result screen keeps
        // every span, not only bold.
        assertEquals(styles(editor.mEditText.text!!), styles(loaded))
        assertTrue("style${Typeface.BOLD}@0-5" in styles(loaded))
        shadowOf(result).clickMenuItem(R.id.view_rich_editor_html)
        assertEquals(html, shownMessage(result))

        shadowOf(activity).clickMenuItem(R.id.view_rich_span)
        idle()
        val spans = (activity.supportFragmentManager.findFragmentByTag("customDialog") as SpanDialog).dialog!!
        layOut(spans.window!!.decorView)
        // Item 8 of the spinner is the entry whose info the assertion expects to show the bold
        // span's 0-5 range; the layouts before and after let the spinner bind and report the
        // change.
        spans.findViewById<AppCompatSpinner>(R.id.spanSpinner).setSelection(8)
        layOut(spans.window!!.decorView)
        idle()
        assertTrue(spans.findViewById<AppCompatTextView>(R.id.spanInfo).text.contains("start:0,end:5"))

        shadowOf(activity).clickMenuItem(R.id.view_rich_html)
        assertEquals(html, shownMessage(activity))

        shadowOf(activity).clickMenuItem(R.id.view_rich_static_editor)
        val static = next(activity, RichStaticActivity::class.java)
        shadowOf(static).clickMenuItem(R.id.showSpanStyle)
        assertTrue(static.findViewById<TextView>(R.id.display).text.contains("1234"))
        shadowOf(static).clickMenuItem(R.id.setSpanStyle)
        val edit = static.findViewById<EditText>(R.id.edit).editableText
        val size = edit.getSpans(0, edit.length, RelativeSizeSpan::class.java).single()
        assertEquals(0 to 9, edit.getSpanStart(size) to edit.getSpanEnd(size))
        // A shorter text on one line takes both items.
        edit.replace(0, edit.length, "12")
        shadowOf(static).clickMenuItem(R.id.showSpanStyle)
        shadowOf(static).clickMenuItem(R.id.setSpanStyle)
        // Every size span must now end within the new length of 2, not at the old end of 9.
        assertTrue(edit.getSpans(0, 2, RelativeSizeSpan::class.java).all { edit.getSpanEnd(it) <= 2 })

        // The span list open across a rotation closes.
        shadowOf(activity).clickMenuItem(R.id.view_rich_span)
        idle()
        controller.recreate()
        idle()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("customDialog"))
    }
}
