/*
 * Covers note content other than typed text. Pictures are inserted with the editor's image tool
 * from the gallery or the camera, saved as img tags and restored when the note is reopened. Plain
 * text files are opened with a VIEW intent, saved back and reread in a chosen charset. No real
 * picker or camera runs: activity results are fed by hand through Robolectric shadows, after the
 * shared NotebookTestBase helpers have driven the screens.
 */
package com.android.myde

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.myde.notebook.NotebookDisplayActivity
import com.google.android.material.textfield.TextInputEditText
import com.pritanex.richeditor.SpanEditor
import com.pritanex.richeditor.tools.CustImageSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Notes with pictures and plain text files opened by a VIEW intent. */
class NoteEditingTest : NotebookTestBase() {

    /** A small PNG to pick, the app's own placeholder art. */
    private fun picture(): File {
        // The drawable PNG is found by a path relative to the test working directory.
        val file = File(app.getExternalFilesDir(null), "picked.png")
        File("../src/main/res/drawable/baseline_add_24.png").copyTo(file, overwrite = true)
        return file
    }

    @Test
    fun imageToolInsertsPickedPictureThatSurvivesSaveAndReopen() {
        val main = mainScreen()
        addBook(main, "Diary")
        val book = openBook(main, "Diary")
        create(book, "Trip", chapter = false)
        // Clicking the note's row starts NotebookDisplayActivity, which next() builds from the
        // started intent.
        row(book, 0).performClick()
        val note = next(book, NotebookDisplayActivity::class.java)
        val editor = note.findViewById<SpanEditor>(R.id.mainEditor)
        editor.mEditText.setText("Sea")
        // The cursor is placed after "Sea", so the picture is expected at the end of the text.
        editor.mEditText.setSelection(3)

        clickTool(editor, com.pritanex.richeditor.R.drawable.ic_baseline_insert_photo_24)
        val popup = shadowOf(app).latestPopupWindow
        popup.contentView.findViewById<TextView>(com.pritanex.richeditor.R.id.chooseFromGallery).performClick()
        val pick = shadowOf(note).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The gallery's answer is a file uri. The editor is expected to append one zero-width
        // space carrying one image span.
        shadowOf(note).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture())))

        val spans = editor.mEditText.text!!.getSpans(0, editor.mEditText.length(), CustImageSpan::class.java)
        assertEquals(1, spans.size)
        assertEquals("Sea\u200B", editor.mEditText.text.toString())
        // The span keeps a path to a real file, which the saved HTML must then point at.
        val path = spans[0].source
        assertTrue(File(path).isFile)

        shadowOf(note).clickMenuItem(R.id.action_edit_save)
        // Saving writes the note as HTML whose img tag holds exactly that path.
        assertTrue(File(root, "Diary/Trip.txt").readText().contains("<img src=\"$path\">"))
        // Building a new activity from the same intent reloads the note from disk instead of
        // reusing the open editor.
        val reopened = Robolectric.buildActivity(NotebookDisplayActivity::class.java, note.intent).setup().get()
        idle()
        val text = reopened.findViewById<SpanEditor>(R.id.mainEditor).mEditText.text!!
        assertEquals(path, text.getSpans(0, text.length, CustImageSpan::class.java).single().source)

        // A cancelled pick, or a picked file that is gone, inserts nothing.
        shadowOf(note).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        // A uri to a missing file must add no span, so the count stays at the one picture.
        shadowOf(note).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(root, "gone.png"))))
        assertEquals(1, editor.mEditText.text!!.getSpans(0, editor.mEditText.length(), CustImageSpan::class.java).size)

        // A photo: the camera writes to the file the FileProvider uri names.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        // A camera activity was registered just above, so the camera choice has an activity to
        // resolve to.
        clickTool(editor, com.pritanex.richeditor.R.drawable.ic_baseline_insert_photo_24)
        shadowOf(app).latestPopupWindow.contentView
            .findViewById<TextView>(com.pritanex.richeditor.R.id.chooseFromCamera).performClick()
        val capture = shadowOf(note).nextStartedActivityForResult
        // The capture intent names its output file through EXTRA_OUTPUT. The camera answers
        // without data, so the picture can only be read from that file.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // A cancelled capture comes first, and it must add no span.
        shadowOf(note).receiveResult(capture.intent, Activity.RESULT_CANCELED, null)
        assertEquals(1, editor.mEditText.text!!.getSpans(0, editor.mEditText.length(), CustImageSpan::class.java).size)
        assertEquals("com.pritanex.richeditor.fileprovider", output.authority)
        // The uri's last segment is the file name inside the app's Pictures directory, where the
        // test writes the photo itself.
        val photo = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!)
        picture().copyTo(photo, overwrite = true)
        // RESULT_OK with null data: the test expects the output file's path among the span
        // sources.
        shadowOf(note).receiveResult(capture.intent, Activity.RESULT_OK, null)
        val sources = editor.mEditText.text!!.getSpans(0, editor.mEditText.length(), CustImageSpan::class.java).map { it.source }
        assertTrue(photo.toString() in sources)

        // A saved note whose picture file is gone still opens.
        File(path).delete()
        val without = Robolectric.buildActivity(NotebookDisplayActivity::class.java, note.intent).setup().get()
        idle()
        // Measuring and laying out the reopened screen exercises the editor with the picture file
        // deleted, and the span with its old path must still be there.
        layOut(without.window.decorView)
        val left = without.findViewById<SpanEditor>(R.id.mainEditor).mEditText.text!!
        assertEquals(path, left.getSpans(0, left.length, CustImageSpan::class.java).single().source)
    }

    @Test
    fun textFileOpensSavesAndReloadsInGbk() {
        // The space in the name means the file uri carries an escaped character that must still
        // map back to this file.
        val file = File(Environment.getExternalStorageDirectory(), "notes/todo list.txt")
        file.parentFile!!.mkdirs()
        file.writeText("milk\neggs")
        // Opening with ACTION_VIEW loads the file's text into fileInfo, and saving writes the
        // field back to the same file.
        val edit = Robolectric.buildActivity(NoteBookEditActivity::class.java,
            Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain")).setup().get()
        idle()
        val field = edit.findViewById<TextInputEditText>(R.id.fileInfo)
        assertEquals("milk\neggs", field.text.toString())
        field.append("\nbread")
        shadowOf(edit).clickMenuItem(R.id.action_edit_save)
        // readText decodes as UTF-8, so the save is expected in UTF-8 here.
        assertEquals("milk\neggs\nbread", file.readText())

        // The file is rewritten as GBK bytes behind the open screen, so the field only matches
        // after the charset dialog rereads it.
        file.writeBytes("\u725b\u5976".toByteArray(charset("GBK")))
        shadowOf(edit).clickMenuItem(R.id.action_sel_encode)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The test relies on spinner position 1 being GBK. OK then rereads the file in that
        // charset.
        dialog.findViewById<Spinner>(R.id.fileEncodSpinner)!!.setSelection(1)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("\u725b\u5976", field.text.toString())
    }
}
