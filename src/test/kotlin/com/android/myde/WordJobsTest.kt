/*
 * Robolectric tests for the English word list screen: 50-word paging, the add-word dialog's
 * checks, near-duplicate grouping and speech synthesis, and the NotebookContentProvider's insert,
 * query, update and delete. Each test opens the list through the drawer with wordScreen(), seeds
 * or reads the store through NotebookDbUtil, and calls idle() after each click or database call so
 * queued work finishes before it asserts.
 */
package com.android.myde

import android.app.AlertDialog
import android.content.ContentValues
import android.net.Uri
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.android.myde.notebook.adapter.EnglishWordAdapter
import com.android.myde.provider.NotebookContentProvider
import com.android.myde.util.EnglishWord
import com.android.myde.util.NotebookDbUtil
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf

class WordJobsTest : WordTestBase() {
    /**
     * Reads names from the adapter in row order, so it sees only the page loaded now, not the
     * whole store.
     */
    private fun listed(activity: android.app.Activity): List<String?> =
        ((activity.findViewById<RecyclerView>(R.id.contentRecyclerView).adapter as EnglishWordAdapter)
            .let { a -> (0 until a.itemCount).map { a.getWord(it).wordName } })

    @Test
    fun wordListPagesOfFifty() {
        val first = wordScreen()
        // Indexes 1 to 120 with pages of 50 give three pages: word1–word50, word51–word100 and
        // word101–word120.
        storeWords(first, *Array(120) { EnglishWord(wordIndex = it + 1, wordName = "word${it + 1}", wordDescription = "w") })
        // A second list screen is opened because the first one loaded its page before any words
        // were stored.
        val list = wordScreen()
        assertEquals("word1", listed(list).first())
        assertEquals(50, listed(list).size)
        val toolbar = list.findViewById<MaterialToolbar>(R.id.topActionBar)
        assertEquals(list.getString(R.string.title_english_word_current_page, 1L), toolbar.title)
        val nextPage = list.findViewById<FloatingActionButton>(R.id.next_page)
        // Two clicks move from page 1 to page 3, the short last page of 20 words, and the toolbar
        // title shows page 3.
        nextPage.performClick(); idle()
        nextPage.performClick(); idle()
        assertEquals((101..120).map { "word$it" }, listed(list))
        assertEquals(list.getString(R.string.title_english_word_current_page, 3L), toolbar.title)
        // A third click on the last page leaves the list on page 3, still starting at word101.
        nextPage.performClick(); idle()
        assertEquals("word101", listed(list).first())
        list.findViewById<FloatingActionButton>(R.id.prev_page).performClick(); idle()
        assertEquals("word51", listed(list).first())
    }

    @Test
    fun addWordChecksFieldsGroupsNearDuplicatesAndSynthesizes() {
        val list = wordScreen()
        // The name is checked before the translation, so an empty name gives the empty-word toast.
        // The test closes the dialog itself before the next try.
        val empty = addWord(list, "", "x")
        assertEquals(list.getString(R.string.input_word_empty), ShadowToast.getTextOfLatestToast())
        empty.dismiss()
        addWord(list, "apple", "").dismiss()
        assertEquals(list.getString(R.string.input_word_desp_empty), ShadowToast.getTextOfLatestToast())

        addWord(list, "apple", "a fruit")
        addWord(list, "banana", "a fruit")
        assertEquals(listOf("apple", "banana"), listed(list))

        // "apples" shares the prefix "app": the dialog lists apple to join the new word's group.
        addWord(list, "apples", "fruits")
        // Adding "apples" opens a second dialog listing near duplicates. Row 0 is apple, and
        // checking it asks to merge apple into the new word's group.
        val duplicates = dialog()
        layOut(duplicates.window!!.decorView)
        duplicates.findViewById<RecyclerView>(R.id.duplicateList).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<CheckBox>(R.id.wordDetailImageCheck).isChecked = true
        pressOk(duplicates)
        val words = storedWords(list).associateBy { it.wordName }
        // The new word's index is its own id, and apple is moved to that index. Banana keeps a
        // different one.
        assertEquals(words["apples"]!!.wordId, words["apples"]!!.wordIndex)
        assertEquals(words["apples"]!!.wordIndex, words["apple"]!!.wordIndex)
        assertNotEquals(words["apples"]!!.wordIndex, words["banana"]!!.wordIndex)

        // "synthesize" stores the word's speech; another word gets other audio.
        for (name in listOf("cherry", "melon")) {
            shadowOf(list).clickMenuItem(R.id.action_add)
            val dialog = dialog()
            dialog.findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.wordDetailName).setText(name)
            // The neutral button starts synthesis. The test waits until the .bpm file holds more
            // than 1000 bytes and until the button is enabled again.
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
            waitFor { voiceFile(name).length() > 1000 }
            waitFor { dialog.getButton(AlertDialog.BUTTON_NEUTRAL).isEnabled }
            dialog.dismiss()
        }
        // Different bytes for cherry and melon show that the stored audio depends on the word
        // typed.
        assertFalse(voiceFile("cherry").readBytes().contentEquals(voiceFile("melon").readBytes()))
    }

    @Test
    fun wordStoreProviderInsertsQueriesUpdatesAndDeletes() {
        val list = wordScreen()
        val resolver = list.contentResolver
        val uri = resolver.insert(NotebookContentProvider.WORDS_URI, ContentValues().apply {
            put("name", "kiwi"); put("description", "a fruit"); put("children_or_not", 0)
        })!!
        // The returned URI ends in the new row's id, which the later lookups use.
        val id = uri.lastPathSegment!!.toInt()
        var found: EnglishWord? = null
        NotebookDbUtil.queryWord(list, EnglishWord(wordId = id)) { found = it }
        idle()
        assertEquals("kiwi", found!!.wordName)
        NotebookDbUtil.updateWord(list, EnglishWord(wordId = id, wordName = "kiwi", wordDescription = "green fruit"))
        idle()
        resolver.query(NotebookContentProvider.WORDS_URI, null, "id=?", arrayOf("$id"), null)!!.use {
            it.moveToFirst()
            assertEquals("green fruit", it.getString(it.getColumnIndexOrThrow("description")))
        }
        // The id here is -1 and only the name is real. An empty table afterwards shows the row was
        // found by the name "kiwi".
        NotebookDbUtil.deleteWord(list, EnglishWord(wordId = -1, wordName = "kiwi"))
        idle()
        assertEquals(0, resolver.query(NotebookContentProvider.WORDS_URI, null, null, null, null)!!.use { it.count })
        try {
            // A path under the authority other than the words table throws
            // IllegalArgumentException. The empty catch accepts that, and reaching the line after
            // the query fails the test.
            resolver.query(Uri.parse("content://${NotebookContentProvider.AUTHORITY}/other"), null, null, null, null)
            throw AssertionError("other tables are refused")
        } catch (e: IllegalArgumentException) {
        }
    }
}
