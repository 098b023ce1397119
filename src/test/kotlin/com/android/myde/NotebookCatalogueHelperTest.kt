/*
 * Tests the catalogue helper directly, without screens. A book's tree of chapters and notes is
 * built in memory with addSubCatalogue, renamed, trimmed and then parsed back from disk. A
 * separate test checks that an unparsable main catalogue file is copied aside before it is
 * overwritten.
 */
package com.android.myde

import com.android.myde.content.NoteBookCatalogue
import com.android.myde.content.NotebookCatalogueHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import java.io.File

/** The catalogue rules behind the book screens: nesting, renaming and the XML written for them. */
class NotebookCatalogueHelperTest : NotebookTestBase() {

    /**
     * A chapter prints its name followed by its children's list, which Kotlin renders in brackets,
     * so nesting shows as "Summer[March[Rain]]". A note prints only its name.
     */
    private fun names(c: NoteBookCatalogue): List<String> =
        c.mSubCatalogue.map { if (it.mIsDir) "${it.mName}${names(it)}" else it.mName }

    @Test
    fun renamingAChapterMovesEveryPathBelowItAndSurvivesAReparse() {
        NotebookCatalogueHelper.addCategoryBook("Diary")
        val book = NotebookCatalogueHelper.mCatalogue.mSubCatalogue.single()
        NotebookCatalogueHelper.parseBookCatalogue(book)
        val top = book.fullPath
        val spring = NoteBookCatalogue("Spring", top, true)
        NotebookCatalogueHelper.addSubCatalogue(top, spring, NoteBookCatalogue.INSERT_LAST_POSITION)
        NotebookCatalogueHelper.addSubCatalogue(spring.fullPath, NoteBookCatalogue("March", spring.fullPath, true), NoteBookCatalogue.INSERT_LAST_POSITION)
        val march = spring.mSubCatalogue[0]
        NotebookCatalogueHelper.addSubCatalogue(march.fullPath, NoteBookCatalogue("Rain", march.fullPath, false), NoteBookCatalogue.INSERT_LAST_POSITION)
        // Intro is inserted at index 0, which pushes Spring to index 1; that is why the rename
        // targets position 1.
        NotebookCatalogueHelper.addSubCatalogue(top, NoteBookCatalogue("Intro", top, false), 0)

        // The rename must rewrite fullPath on every node below the chapter, down to the note two
        // levels deep.
        NotebookCatalogueHelper.renameSubCatalogue(top, 1, "Summer")
        assertEquals("$top/Summer/March/Rain.txt", march.mSubCatalogue[0].fullPath)
        // The old chapter path no longer exists, so adding under it must fail.
        assertFalse(NotebookCatalogueHelper.addSubCatalogue("$top/Spring", NoteBookCatalogue("x", "$top/Spring", false), -1))

        // Removing Intro at index 0 leaves only the renamed chapter. The reparse must show it with
        // its nesting and paths intact.
        NotebookCatalogueHelper.removeSubCatalogue(top, 0)
        NotebookCatalogueHelper.parseBookCatalogue(book)
        val reread = NotebookCatalogueHelper.mBookCatalogue
        assertEquals(listOf("Summer[March[Rain]]"), names(reread))
        assertEquals("$top/Summer/March/Rain.txt", reread.mSubCatalogue[0].mSubCatalogue[0].mSubCatalogue[0].fullPath)
        assertEquals(File(root, "Diary").toString(), top)
    }

    @Test
    fun anUnreadableCatalogueIsKeptBeforeItIsRewritten() {
        val file = File(root, "catalogues.xml")
        file.writeText("<content name=\"Notebook\"><dir name=\"Work\">")
        // The private static initialized flag is cleared by reflection, so parseMainCatalogue runs
        // again against the truncated XML.
        NotebookCatalogueHelper::class.java.getDeclaredField("initialized").apply { isAccessible = true }.set(null, false)
        NotebookCatalogueHelper.parseMainCatalogue()
        NotebookCatalogueHelper.addCategoryBook("Diary")
        // The unclosed XML must survive verbatim in catalogues.xml.bak after addCategoryBook
        // rewrites the main file.
        assertEquals("<content name=\"Notebook\"><dir name=\"Work\">", File(root, "catalogues.xml.bak").readText())
    }
}
