package com.android.myde

import com.android.myde.util.EnglishWord
import com.android.myde.util.NotebookDbUtil
import org.junit.Assert.assertEquals
import org.junit.Test

/** The word-store rules the vocabulary screens rest on. */
class WordRulesTest : WordTestBase() {

    @Test
    fun nearDuplicateLookupsCountsAndPages() {
        val list = wordScreen()
        storeWords(list, EnglishWord(wordIndex = 1, wordName = "elephant", wordDescription = "a"),
            EnglishWord(wordIndex = 2, wordName = "elegant", wordDescription = "b"),
            EnglishWord(wordIndex = 3, wordName = "big cat house", wordDescription = "c"),
            EnglishWord(wordIndex = 4, wordName = "catalog", wordDescription = "d"),
            EnglishWord(wordIndex = 5, wordName = "kitten", wordDescription = "e", wordIsChild = 1),
            EnglishWord(wordIndex = 6, wordName = "elephants", wordDescription = "f"))
        fun byName(name: String): List<String> {
            var found: List<EnglishWord>? = null
            NotebookDbUtil.queryWordFuzzyByName(list, name) { found = it }
            idle()
            return found!!.map { it.wordName ?: "" }.sorted()
        }
        // Long names are matched by their first half, short ones whole, as a prefix or inner word.
        assertEquals(listOf("elephant", "elephants"), byName("elephantine"))
        assertEquals(listOf("big cat house", "catalog"), byName("cat"))

        var prefixed: List<EnglishWord>? = null
        NotebookDbUtil.queryWordByPrefixName(list, "elephant", 1, 1) { prefixed = it }
        idle()
        assertEquals(listOf("elephants"), prefixed!!.map { it.wordName })

        // The list and its count leave the picture words out; pages follow the word index.
        var total = -1L
        NotebookDbUtil.queryWordTotal(list) { total = it }
        var page: List<EnglishWord>? = null
        NotebookDbUtil.queryWordByLimit(list, 1, 2) { page = it }
        idle()
        assertEquals(5L, total)
        assertEquals(listOf("elegant", "big cat house"), page!!.map { it.wordName })
    }
}
