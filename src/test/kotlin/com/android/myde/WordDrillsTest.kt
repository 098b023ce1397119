/*
 * Tests the English word screens reached from the word list. The automatic drill shows and voices
 * random words at a set interval. The picture grid's cards play a word and take a new picture on
 * long press. The regroup action gives near-duplicate words one index. Words are stored with
 * WordTestBase helpers, and each screen is started from the list's menu. Results are checked in
 * the shown views, the stored words and the voice or image files on disk.
 */
package com.android.myde

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.CheckBox
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.android.myde.notebook.EnglishWordAutoTestActivity
import com.android.myde.notebook.EnglishWordImageActivity
import com.android.myde.notebook.EnglishWordInfoActivity
import com.android.myde.util.NotebookDbUtil
import com.android.myde.util.EnglishWord
import com.android.myde.util.NotebookStorageHelper
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

class WordDrillsTest : WordTestBase() {

    @Test
    fun autoDrillSpeaksRandomWordsAtTheChosenInterval() {
        val list = wordScreen()
        storeWords(list, EnglishWord(wordIndex = 1, wordName = "pear", wordDescription = "fruit"),
            EnglishWord(wordIndex = 2, wordName = "plum", wordDescription = "fruit"),
            EnglishWord(wordIndex = 3, wordName = "ice cream", wordDescription = "cold"))
        shadowOf(list).clickMenuItem(R.id.word_auto_test)
        // The controller is kept so the test can pause and resume the drill.
        val controller = Robolectric.buildActivity(EnglishWordAutoTestActivity::class.java,
            shadowOf(list).nextStartedActivity).setup()
        val drill = controller.get()
        shadowOf(drill).clickMenuItem(R.id.set_auto_duration)
        val dialog = dialog()
        dialog.findViewById<AppCompatSpinner>(R.id.autoTestDuration).setSelection(0)   // "1s"
        pressOk(dialog)

        // Holds each distinct non-empty name shown while the drill runs.
        val shown = HashSet<String>()
        val name = drill.findViewById<TextInputEditText>(R.id.wordDetailName)
        // Paused as a word shows, before its voice is asked for, the drill looks up no other word:
        // the field is not even set again until it resumes.
        var paused: android.text.Editable? = null
        name.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable) {
                // The first non-empty name pauses the activity from inside the watcher and keeps
                // that Editable. The identity checks below then tell whether the field was set
                // again.
                if (paused == null && s.isNotEmpty()) controller.pause().also { paused = s }
            }
        })
        // The main looper advances in 200 ms steps until the watcher has paused.
        while (paused == null) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // Even while paused, the shown word's voice file must grow past 1000 bytes.
        waitFor { voiceFile(paused.toString()).length() > 1000 }
        val until = System.currentTimeMillis() + 5000
        // For up to five seconds the looper runs while paused. setText would install a new
        // Editable and end the loop early.
        while (name.text === paused && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
        // assertSame compares identity, so even setting the same word again would fail.
        assertSame(paused, name.text)
        controller.resume()
        val end = System.currentTimeMillis() + 120_000
        // Runs for up to two minutes, until both pear and plum have voice files over 1000 bytes
        // and both have been shown.
        while (!(voiceFile("pear").length() > 1000 && voiceFile("plum").length() > 1000 && shown.size == 2)) {
            assertTrue("drill stalled, showed $shown", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            name.text?.toString()?.takeIf { it.isNotEmpty() }?.let { shown.add(it) }
            Thread.sleep(10)
        }
        // The drill is expected never to show or voice "ice cream", the one name with a space.
        assertEquals(setOf("pear", "plum"), shown)
        assertTrue(!voiceFile("ice cream").exists())
    }

    @Test
    fun pictureWordCardPlaysAndTakesANewPictureOnLongPress() {
        val list = wordScreen()
        // tax has no image name and no wordIsChild flag, and the grid is expected to show only the
        // other two.
        storeWords(list, EnglishWord(wordIndex = 1, wordName = "cat", wordDescription = "animal", imageName = "cat", wordIsChild = 1),
            EnglishWord(wordIndex = 2, wordName = "dog", wordDescription = "animal", imageName = "dog", wordIsChild = 1),
            EnglishWord(wordIndex = 3, wordName = "tax", wordDescription = "money"))
        shadowOf(list).clickMenuItem(R.id.word_image_id)
        val gridController = Robolectric.buildActivity(EnglishWordImageActivity::class.java,
            shadowOf(list).nextStartedActivity).setup()
        val grid = gridController.get()
        idle()
        val cells = grid.findViewById<RecyclerView>(R.id.imgContainer)
        layOut(cells)
        assertEquals(2, cells.adapter!!.itemCount)
        // Clicking the second cell opens the word card, tagged customDialog, for dog.
        cells.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        val card = grid.supportFragmentManager.findFragmentByTag("customDialog") as DialogFragment
        val view = card.requireView()
        assertEquals("dog", view.findViewById<TextInputEditText>(R.id.wordDetailName).text.toString())
        waitFor { voiceFile("dog").length() > 1000 }

        val picture = File(app.getExternalFilesDir(null), "dog.png")
        // A drawable PNG is copied out to serve as the picked picture.
        File("../src/main/res/drawable/baseline_import_contacts_24.png").copyTo(picture, overwrite = true)
        view.findViewById<ImageView>(R.id.wordImgSrc).performLongClick()
        val pick = shadowOf(grid).nextStartedActivityForResult
        // A long press on the card's picture starts an ACTION_OPEN_DOCUMENT pick.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        shadowOf(grid).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        idle()
        // The picked bytes must land unchanged in the word's own image file.
        assertTrue(NotebookStorageHelper.getWordImage("dog").readBytes().contentEquals(picture.readBytes()))
        assertNotNull(view.findViewById<ImageView>(R.id.wordImgSrc).drawable)
        layOut(cells)
        val cell = cells.findViewHolderForAdapterPosition(1)!!.itemView as ImageView
        // After a new layout pass, the grid cell is expected to show the new picture as a bitmap.
        assertTrue(cell.drawable is android.graphics.drawable.BitmapDrawable)

        // A word edited from the detail screen a long press opens is the one the cell then passes.
        cells.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        val detail = shadowOf(grid).nextStartedActivityForResult
        // The first stored word is renamed in the database while the detail screen is still
        // pending.
        NotebookDbUtil.updateWord(grid, storedWords(list).first().apply { wordName = "kitten" })
        idle()
        // With RESULT_MODIFY_WORD true the grid is expected to reload, so the next long press
        // carries kitten in EXTRA_WORD_NAME.
        shadowOf(grid).receiveResult(detail.intent, Activity.RESULT_OK, Intent().putExtra(EnglishWordInfoActivity.RESULT_MODIFY_WORD, true))
        idle()
        cells.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        assertEquals("kitten", shadowOf(grid).nextStartedActivity.getStringExtra(EnglishWordInfoActivity.EXTRA_WORD_NAME))

        // The word card open across a rotation closes.
        gridController.recreate()
        idle()
        // After recreate(), the card that was open must not come back in the new activity.
        assertEquals(null, gridController.get().supportFragmentManager.findFragmentByTag("customDialog"))
    }

    @Test
    fun regroupGivesNearDuplicatesOneIndex() {
        val list = wordScreen()
        storeWords(list, EnglishWord(wordIndex = 1, wordName = "apple", wordDescription = "fruit"),
            EnglishWord(wordIndex = 2, wordName = "banana", wordDescription = "fruit"),
            EnglishWord(wordIndex = 3, wordName = "apples", wordDescription = "fruits"))
        // sort_by_illegiable opens a dialog of near-duplicate groups; apple and apples form its
        // single row.
        shadowOf(list).clickMenuItem(R.id.sort_by_illegiable)
        idle()
        val duplicates = dialog()
        layOut(duplicates.window!!.decorView)
        val rows = duplicates.findViewById<RecyclerView>(R.id.duplicateList)
        assertEquals(1, rows.adapter!!.itemCount)
        // Ticking the row's checkbox selects that group before OK.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(R.id.wordDetailImageCheck).isChecked = true
        pressOk(duplicates)
        assertEquals("finish", ShadowToast.getTextOfLatestToast())
        // apples takes apple's index 1, while banana keeps 2.
        assertEquals(listOf(1, 2, 1), storedWords(list).map { it.wordIndex })
    }
}
