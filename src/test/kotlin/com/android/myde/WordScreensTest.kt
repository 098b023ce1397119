/*
 * Robolectric tests for the screens that branch off the word list: search with merging of checked
 * results, the word detail screen's edit, voice delete and word delete, the play button's
 * synthesize-then-replay path, and the self-test. Activities are either taken from the list's
 * started intents with next() or built with Robolectric.buildActivity and given explicit extras.
 * Results are checked through storedWords() and the voice and image files of
 * NotebookStorageHelper.
 */
package com.android.myde

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.android.myde.notebook.EnglishWordInfoActivity
import com.android.myde.notebook.EnglishWordSearchResultActivity
import com.android.myde.notebook.EnglishWordTestActivity
import com.android.myde.util.EnglishWord
import com.android.myde.util.NotebookStorageHelper
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class WordScreensTest : WordTestBase() {
    /**
     * Only apple has an image. The word "fruit" is in the translations of apple and grape but not
     * of carrot, which the search test depends on.
     */
    private val fruits = arrayOf(
        EnglishWord(wordIndex = 1, wordName = "apple", wordDescription = "red fruit", imageName = "apple"),
        EnglishWord(wordIndex = 2, wordName = "grape", wordDescription = "small fruit"),
        EnglishWord(wordIndex = 3, wordName = "carrot", wordDescription = "root"))

    /**
     * Lays the list out first so each position has a view holder. This expects every row to fit on
     * screen, and a row that does not fit makes the !! throw.
     */
    private fun rowsOf(recycler: RecyclerView): List<android.view.View> {
        layOut(recycler)
        return (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun field(activity: Activity, id: Int) = activity.findViewById<TextInputEditText>(id)

    @Test
    fun searchFindsNameOrTranslationAndMergesCheckedRows() {
        val list = wordScreen()
        storeWords(list, *fruits)
        // Submitting the query starts the search-result activity. The test builds that activity
        // from the intent the list started.
        list.findViewById<MaterialToolbar>(R.id.topActionBar).menu.findItem(R.id.search).let {
            it.expandActionView()
            (it.actionView as SearchView).setQuery("fruit", true)
        }
        val controller = Robolectric.buildActivity(EnglishWordSearchResultActivity::class.java,
            shadowOf(list).nextStartedActivity).setup()
        val result = controller.get()
        idle()
        val rows = rowsOf(result.findViewById(R.id.searchResultList))
        // Both words match on their translation "fruit", not on their names.
        assertEquals(listOf("apple", "grape"), rows.map { it.findViewById<TextInputEditText>(R.id.wordDetailName).text.toString() })
        rows.forEach { it.findViewById<CheckBox>(R.id.wordDetailImageCheck).isChecked = true }
        result.findViewById<FloatingActionButton>(R.id.mergeSearchWordIndexBtn).performClick()
        pressOk()
        // After merging, grape takes apple's index, which gives 1, 1, 3, and carrot keeps 3.
        assertEquals(listOf(1, 1, 3), storedWords(list).map { it.wordIndex })

        // A second search reaches the open result screen; nothing found says so.
        controller.newIntent(Intent().putExtra(EnglishWordSearchResultActivity.EXTRA_SEARCH_NAME, "zzz"))
        idle()
        assertEquals(result.getString(R.string.not_found_word), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun wordDetailEditsDeletesAudioAndDeletesWord() {
        val list = wordScreen()
        storeWords(list, *fruits)
        val apple = storedWords(list).first()
        // Ten-byte files are enough to show that the voice and image files are deleted later.
        voiceFile("apple").writeBytes(ByteArray(10))
        NotebookStorageHelper.getWordImage("apple").writeBytes(ByteArray(10))
        val detail = Robolectric.buildActivity(EnglishWordInfoActivity::class.java, Intent()
            .putExtra(EnglishWordInfoActivity.EXTRA_WORD_ID, apple.wordId)
            .putExtra(EnglishWordInfoActivity.EXTRA_WORD_NAME, "apple")).setup().get()
        idle()
        assertEquals("red fruit", field(detail, R.id.wordDetailTranslate).text.toString())
        field(detail, R.id.wordDetailTranslate).setText("green or red fruit")
        shadowOf(detail).clickMenuItem(R.id.action_save)
        idle()
        assertEquals("green or red fruit", storedWords(list).first().wordDescription)
        // The result intent tells the list that the word changed, so it can refresh.
        assertTrue(shadowOf(detail).resultIntent.getBooleanExtra(EnglishWordInfoActivity.RESULT_MODIFY_WORD, false))

        shadowOf(detail).clickMenuItem(R.id.action_del_voice_symbol)
        pressOk()
        assertFalse(voiceFile("apple").exists())

        // Deleting the word closes the detail screen and removes both the row and the word's image
        // file.
        shadowOf(detail).clickMenuItem(R.id.action_del)
        pressOk()
        assertTrue(detail.isFinishing)
        assertEquals(listOf("grape", "carrot"), storedWords(list).map { it.wordName })
        assertFalse(NotebookStorageHelper.wordImageExist("apple"))
    }

    @Test
    fun playButtonSynthesizesOnceThenPlaysTheStoredFile() {
        // The words are stored through one screen and a fresh one is opened so its list loads
        // them. Row 1 is then grape, in index order.
        storeWords(wordScreen(), *fruits)
        val list = wordScreen()
        rowsOf(list.findViewById(R.id.contentRecyclerView))[1].findViewById<android.view.View>(R.id.recycleItemNormal).performClick()
        val detail = next(list, EnglishWordInfoActivity::class.java)
        idle()
        val play = detail.findViewById<FloatingActionButton>(R.id.wordDetailPlayWordVoice)
        play.performClick()
        // Another word asked for while the first is still being made gets its own file.
        field(detail, R.id.wordDetailName).setText("carrot")
        play.performClick()
        waitFor { voiceFile("grape").length() > 1000 && voiceFile("carrot").length() > 1000 }
        // Only two files exist, each named after its word with ".bpm".
        assertEquals(listOf("carrot.bpm", "grape.bpm"), NotebookStorageHelper.getVoiceDir().list()!!.sorted())
        assertTrue(voiceFile("grape").length() != voiceFile("carrot").length())
        field(detail, R.id.wordDetailName).setText("grape")
        val stored = voiceFile("grape").length()
        // With grape's file already stored, the button is disabled while it plays. The file length
        // does not change, which shows it was played, not made again.
        play.performClick()
        assertFalse(play.isEnabled)
        waitFor { play.isEnabled }
        assertEquals(stored, voiceFile("grape").length())
    }

    @Test
    fun selfTestJudgesTheTypedAnswer() {
        val list = wordScreen()
        storeWords(list, fruits[0])
        shadowOf(list).clickMenuItem(R.id.action_word_test)
        val test = next(list, EnglishWordTestActivity::class.java)
        idle()
        val name = field(test, R.id.wordDetailName)
        // Ids are drawn from 0 to the last one, and no word has id 0.
        repeat(60) { if (name.text.isNullOrEmpty()) { test.findViewById<FloatingActionButton>(R.id.next_page).performClick(); idle() } }
        assertEquals("apple", name.text.toString())
        // The word is masked as a password until it is answered correctly.
        assertTrue(name.inputType and android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD != 0)

        // The spaces around the answer still give a match, and the correct answer unmasks the
        // word.
        field(test, R.id.answerResult).setText(" apple ")
        test.findViewById<AppCompatButton>(R.id.confirmResultBtn).performClick()
        assertEquals(test.getString(R.string.word_pair_succ), ShadowToast.getTextOfLatestToast())
        assertFalse(name.inputType and android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD != 0)
        field(test, R.id.answerResult).setText("apply")
        test.findViewById<AppCompatButton>(R.id.confirmResultBtn).performClick()
        assertEquals(test.getString(R.string.word_pair_failure), ShadowToast.getTextOfLatestToast())

        val show = test.findViewById<AppCompatButton>(R.id.showAnswer)
        show.performClick()
        // After it is pressed, the reveal button turns into a hide button.
        assertEquals(test.getString(R.string.hide_answer), show.text.toString())
    }
}
