/*
 * Exercises the English article screens. The article list is reached from the word screen's listen
 * item; there titles are added, duplicate or empty titles are rejected, and articles are deleted
 * along with their audio or opened. The reader loads and saves the text, makes audio only while a
 * network is up, then plays that audio and deletes it. fragmentDialog idles the main thread first,
 * so a dialog fragment that was just committed is attached before its dialog is read. Making the
 * audio waits on real time, so the second test can run up to waitFor's default limit.
 */
package com.android.myde

import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.myde.notebook.EnglishArticleActivity
import com.android.myde.notebook.EnglishListenMenuActivity
import com.android.myde.util.NotebookStorageHelper
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class ArticleJobsTest : WordTestBase() {
    private fun fragmentDialog(activity: FragmentActivity, tag: String): AlertDialog {
        idle()
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
    }

    /**
     * Lays the list out first so that every position has a bound view holder; titles read back as
     * "index:title", as the assertions show.
     */
    private fun titles(menu: EnglishListenMenuActivity): List<String> {
        val rows = menu.findViewById<RecyclerView>(R.id.contentRecyclerView)
        layOut(rows)
        return (0 until rows.adapter!!.itemCount).map {
            rows.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<AppCompatTextView>(R.id.articlTitle).text.toString()
        }
    }

    /**
     * Opens the title prompt from the menu, types the title and confirms it; a duplicate or empty
     * title leaves a toast and adds no row.
     */
    private fun addArticle(menu: EnglishListenMenuActivity, title: String) {
        shadowOf(menu).clickMenuItem(R.id.add_article)
        val dialog = fragmentDialog(menu, "ArticleDialog")
        dialog.findViewById<TextInputEditText>(R.id.articleTitleInput).setText(title)
        pressOk(dialog)
    }

    @Test
    fun articleListAddsAndDeletesArticles() {
        val list = wordScreen()
        shadowOf(list).clickMenuItem(R.id.word_listen_test)
        val controller = org.robolectric.Robolectric.buildActivity(EnglishListenMenuActivity::class.java,
            shadowOf(list).nextStartedActivity).setup()
        val menu = controller.get()
        addArticle(menu, "Fox")
        addArticle(menu, "Owl")
        assertEquals(listOf("1:Fox", "2:Owl"), titles(menu))
        addArticle(menu, "Fox")
        assertEquals(menu.getString(R.string.title_file_exist), ShadowToast.getTextOfLatestToast())
        addArticle(menu, "")
        assertEquals(menu.getString(R.string.add_article_empty_title), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("1:Fox", "2:Owl"), titles(menu))

        // Writing four bytes as Fox.bpm lets the delete check confirm that the article's audio is
        // removed along with its text.
        File(NotebookStorageHelper.getArticleDir(), "Fox.bpm").writeBytes(ByteArray(4))
        val rows = menu.findViewById<RecyclerView>(R.id.contentRecyclerView)
        // A long press on the row opens the delete prompt.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.recycleItemNormal).performLongClick()
        pressOk(fragmentDialog(menu, "DelArticleDialog"))
        assertEquals(listOf("1:Owl"), titles(menu))
        assertFalse(File(NotebookStorageHelper.getArticleDir(), "Fox").exists())
        assertFalse(File(NotebookStorageHelper.getArticleDir(), "Fox.bpm").exists())

        // After the delete, position 0 holds Owl, so this click opens the reader for Owl.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.recycleItemNormal).performClick()
        assertEquals("Owl", shadowOf(menu).nextStartedActivity.getStringExtra(EnglishArticleActivity.EXTRA_ARTICLE_TITLE))

        // The title prompt open across a rotation closes.
        shadowOf(menu).clickMenuItem(R.id.add_article)
        idle()
        controller.recreate()
        idle()
        assertEquals(null, controller.get().supportFragmentManager.findFragmentByTag("ArticleDialog"))
    }

    @Test
    fun readerSavesSynthesizesPlaysAndDeletesAudio() {
        // The article text is written before the reader opens, so the content field must show it
        // unchanged.
        val text = File(NotebookStorageHelper.getArticleDir(), "Fox")
        text.writeText("The quick brown fox jumps\nover the lazy dog and runs far away")
        // The word screen is opened first, as in the other test, before the reader is built
        // directly from an intent.
        wordScreen()
        val intent = android.content.Intent(app, EnglishArticleActivity::class.java)
            .putExtra(EnglishArticleActivity.EXTRA_ARTICLE_TITLE, "Fox")
        val reader = org.robolectric.Robolectric.buildActivity(EnglishArticleActivity::class.java, intent).setup().get()
        val content = reader.findViewById<AppCompatEditText>(R.id.articleContent)
        assertEquals(text.readText(), content.text.toString())
        content.append(" today")
        shadowOf(reader).clickMenuItem(R.id.save_article)
        assertEquals("The quick brown fox jumps\nover the lazy dog and runs far away today", text.readText())

        // No network: nothing is made.
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Keeps the current network so it can be restored after the offline check.
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        shadowOf(reader).clickMenuItem(R.id.play_article)
        assertEquals(reader.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast())
        connectivity.setActiveNetworkInfo(network)

        val audio = File(NotebookStorageHelper.getArticleDir(), "Fox.bpm")
        shadowOf(reader).clickMenuItem(R.id.play_article)
        // Idles the main thread until the reader's progress dialog is gone; the stored audio must
        // then be larger than 10,000 bytes.
        waitFor { reader.mProgressDialog == null }
        assertTrue(audio.length() > 10_000)

        // Playing the stored audio, pausing, and deleting it once stopped.
        shadowOf(reader).clickMenuItem(R.id.play_article)
        // With the audio already stored, play_article plays it instead of making it again;
        // playback then runs until the status returns to STATUS_INITIALIZE.
        assertEquals(EnglishArticleActivity.PLAY_STATUS.STATUS_PLAY, reader.mPlayStatus)
        waitFor { reader.mPlayStatus == EnglishArticleActivity.PLAY_STATUS.STATUS_INITIALIZE }
        shadowOf(reader).clickMenuItem(R.id.delete_article_voice)
        // Deleting goes through a confirmation dialog tagged ArticleDialog, which is the same tag
        // the title prompt uses.
        pressOk(fragmentDialog(reader, "ArticleDialog"))
        assertFalse(audio.exists())
    }
}
