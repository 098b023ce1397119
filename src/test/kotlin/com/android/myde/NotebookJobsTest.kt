/*
 * Walks the notebook screens end to end as a user would. It covers the first-run tip and the
 * storage request, adding and deleting books from the drawer, and creating chapters and notes
 * inside a book. It also covers moving into and out of chapters, the long-press row dialog that
 * renames, deletes or inserts, and opening, saving and rereading a note in another charset. Most
 * checks compare three things together: the rows or drawer titles shown, the folders and files
 * under root, and the XML catalogues.
 */
package com.android.myde

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.widget.AutoCompleteTextView
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.DialogFragment
import com.android.myde.content.NotebookCatalogueHelper
import com.android.myde.notebook.NotebookDisplayActivity
import com.google.android.material.textfield.TextInputEditText
import com.pritanex.richeditor.SpanEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class NotebookJobsTest : NotebookTestBase() {

    @Test
    fun mainScreenShowsTipOnceAndAsksForStorage() {
        val main = mainScreen()
        // The tip is a DialogFragment found by its tag, OperaterTipDialog.
        val tip = main.supportFragmentManager.findFragmentByTag("OperaterTipDialog") as DialogFragment
        assertTrue(tip.dialog!!.isShowing)
        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in shadowOf(main).lastRequestedPermission.requestedPermissions)
        (tip.dialog as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // A second main screen built after OK shows no tip, so the dismissal must outlive the
        // activity.
        assertNull(mainScreen().supportFragmentManager.findFragmentByTag("OperaterTipDialog"))
    }

    @Test
    fun addBookWritesFolderCatalogueAndDrawerItem() {
        val main = mainScreen()
        addBook(main, "Diary")
        addBook(main, "Work")
        for (book in listOf("Diary", "Work")) {
            assertTrue(File(root, "$book/$book.xml").isFile)
            assertTrue(File(root, "catalogues.xml").readText().contains("name=\"$book\""))
        }
        // The test treats the first three drawer items as fixed entries. What remains are the book
        // titles in the order they were added.
        assertEquals(listOf("Diary", "Work"), drawerTitles(main).drop(3))

        // An empty name keeps the dialog open; an existing one adds nothing.
        drawer(main).performIdentifierAction(R.id.drawerAddMenu, 0)
        val dialog = dialog()
        pressOk(dialog)
        // An empty name gives the title_empty toast and leaves the dialog open, so the same dialog
        // takes the second try.
        assertEquals(main.getString(R.string.title_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextInputEditText>(R.id.input_category_name).setText("Diary")
        pressOk(dialog)
        assertEquals(main.getString(R.string.title_content_exist), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Diary", "Work"), drawerTitles(main).drop(3))
        // The in-memory catalogue also still holds two books, so the duplicate was refused there
        // too, not only in the drawer.
        assertEquals(2, NotebookCatalogueHelper.mCatalogue.mSubCatalogue.size)
    }

    @Test
    fun deleteBookRemovesEntryFolderAndDrawerItem() {
        val main = mainScreen()
        addBook(main, "Diary")
        addBook(main, "Work")
        // Confirming with nothing picked deletes nothing.
        drawer(main).performIdentifierAction(R.id.drawerDelMenu, 0)
        // Both OKs are pressed with no book named. This matches the two-step confirm used for a
        // real delete below.
        pressOk()
        pressOk()
        drawer(main).performIdentifierAction(R.id.drawerDelMenu, 0)
        dialog().findViewById<AutoCompleteTextView>(R.id.autoCompleteId).setText("Diary")
        // With a book named, the first OK opens another dialog, and only its OK deletes.
        pressOk()
        assertTrue(dialog().isShowing)
        pressOk()
        // The folder is waited for rather than checked at once, since its removal may finish after
        // the click returns.
        waitFor { !File(root, "Diary").exists() }
        assertEquals(listOf("Work"), drawerTitles(main).drop(3))
        assertFalse(File(root, "catalogues.xml").readText().contains("Diary"))
        assertTrue(File(root, "Work").isDirectory)
    }

    @Test
    fun openBookAddChaptersAndNotesEnterAndGoBack() {
        val main = mainScreen()
        addBook(main, "Diary")
        addBook(main, "Work")
        val book = openBook(main, "Diary")
        // The book screen's toolbar title is the book's name.
        assertEquals("Diary", book.findViewById<com.google.android.material.appbar.MaterialToolbar>(R.id.topActionBar).title)
        create(book, "Spring", chapter = true)
        create(book, "Intro", chapter = false)
        assertEquals(listOf("Spring", "Intro"), rows(book))
        assertTrue(File(root, "Diary/Spring").isDirectory)
        assertTrue(File(root, "Diary/Intro.txt").isFile)
        // A new chapter appears both as a folder and as a dir element in the book's own XML.
        assertTrue(File(root, "Diary/Diary.xml").readText().contains("<dir name=\"Spring\">"))

        // Into the chapter: a note there, then Back to the book's level, then Back closes.
        row(book, 0).performClick()
        assertEquals(emptyList<String>(), rows(book))
        create(book, "Monday", chapter = false)
        assertTrue(File(root, "Diary/Spring/Monday.txt").isFile)
        book.onBackPressed()
        assertEquals(listOf("Spring", "Intro"), rows(book))
        // Back leaves the screen acting on the level shown: a new note and a rename land there.
        create(book, "Outro", chapter = false)
        // Operation 0 renames. Intro at position 1 becomes Preface, and its file is renamed on
        // disk too.
        rowOperation(book, 1, 0, "Preface")
        assertEquals(listOf("Spring", "Preface", "Outro"), rows(book))
        assertTrue(File(root, "Diary/Preface.txt").isFile && File(root, "Diary/Outro.txt").isFile)
        book.onBackPressed()
        // A second Back, now at the top level, finishes the activity.
        assertTrue(book.isFinishing)

        // The same note name again is refused; the second book opens empty and keeps its own rows.
        val again = openBook(main, "Diary")
        // Reopening rereads the book from disk, and the earlier rows are all there.
        assertEquals(listOf("Spring", "Preface", "Outro"), rows(again))
        create(again, "Outro", chapter = false)
        assertEquals(main.getString(R.string.title_file_exist), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Spring", "Preface", "Outro"), rows(again))
        // Work's screen must show none of Diary's rows.
        assertEquals(emptyList<String>(), rows(openBook(main, "Work")))
    }

    /**
     * Long-presses a row, picks the operation by spinner position and submits a name. Layout
     * passes before and after setSelection let the dialog's spinner hold and show a selection
     * before the name is typed.
     */
    private fun rowOperation(book: android.app.Activity, position: Int, operation: Int, name: String) {
        row(book, position).performLongClick()
        val dialog = dialog()
        layOut(dialog.window!!.decorView)
        dialog.findViewById<AppCompatSpinner>(R.id.inserPositon).setSelection(operation)
        layOut(dialog.window!!.decorView)
        dialog.findViewById<TextInputEditText>(R.id.input_name).setText(name)
        pressOk(dialog)
    }

    @Test
    fun rowOperationsRenameDeleteAndInsertAround() {
        val main = mainScreen()
        addBook(main, "Diary")
        val book = openBook(main, "Diary")
        create(book, "A", chapter = true)
        create(book, "b", chapter = false)
        rowOperation(book, 0, 2, "Before")     // chapter before A
        rowOperation(book, 1, 5, "after")      // note after A
        rowOperation(book, 3, 3, "Last")       // chapter after the last row
        assertEquals(listOf("Before", "A", "after", "b", "Last"), rows(book))
        // Operation 0 renames A in place, and the folder A must no longer exist afterwards.
        rowOperation(book, 1, 0, "Renamed")
        rowOperation(book, 2, 4, "first")      // note before "after"
        // Operation 1 deletes; the name field is left empty for it.
        rowOperation(book, 4, 1, "")           // delete "b"
        assertEquals(listOf("Before", "Renamed", "first", "after", "Last"), rows(book))
        // The file of the deleted note is waited for, because its removal may lag the dialog.
        waitFor { !File(root, "Diary/b.txt").exists() }
        assertTrue(File(root, "Diary/Renamed").isDirectory)
        assertFalse(File(root, "Diary/A").exists())
        assertTrue(File(root, "Diary/first.txt").isFile && File(root, "Diary/after.txt").isFile)

        // What was written is what a fresh parse of the book reads back.
        assertEquals(listOf("Before", "Renamed", "first", "after", "Last"), rows(openBook(main, "Diary")))
    }

    @Test
    fun noteOpensSavesAndReloadsInAnotherEncoding() {
        val main = mainScreen()
        addBook(main, "Diary")
        val book = openBook(main, "Diary")
        create(book, "Intro", chapter = false)
        val file = File(root, "Diary/Intro.txt")
        // The note file is seeded with HTML before opening, so the editor must turn it into plain
        // text plus a bold span.
        file.writeText("<p dir=\"ltr\"><b>Hello</b> world</p>")
        row(book, 0).performClick()
        val note = next(book, NotebookDisplayActivity::class.java)
        idle()
        assertEquals("Intro", note.findViewById<com.google.android.material.appbar.MaterialToolbar>(R.id.topActionBar).title)
        val editor = note.findViewById<SpanEditor>(R.id.mainEditor)
        assertEquals("Hello world", editor.mEditText.text.toString())
        // Exactly one StyleSpan overlaps the first five characters: the one from the b tag around
        // Hello.
        assertEquals(1, editor.mEditText.text!!.getSpans(0, 5, android.text.style.StyleSpan::class.java).size)

        editor.mEditText.text!!.append(" again")
        shadowOf(note).clickMenuItem(R.id.action_edit_save)
        idle()
        // The saved HTML keeps the bold tag with the appended words after it.
        assertTrue(file.readText().contains("<b>Hello</b> world again"))

        // GBK bytes read back right once GBK is chosen.
        file.writeBytes("<p>\u4f60\u597d</p>".toByteArray(charset("GBK")))
        shadowOf(note).clickMenuItem(R.id.action_sel_encode)
        // The test relies on index 1 being GBK here too; OK rereads the note in that charset.
        dialog().findViewById<Spinner>(R.id.fileEncodSpinner).setSelection(1)
        pressOk()
        assertEquals("\u4f60\u597d", editor.mEditText.text.toString())
    }
}
