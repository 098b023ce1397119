/*
 * Drives the app from launch under Robolectric and prints each screen's visible texts as it
 * appears. It builds the launcher activity, clicks its privacy button and builds the main activity
 * from the intent the launcher started. It then adds two books through the drawer's add dialog.
 * The final check expects the drawer's fixed items first, followed by the new books in the order
 * they were added.
 */
package com.android.myde

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The app's start as the README runs it: the launcher, the privacy notice, the main screen and
 * its drawer, printed as they come up.
 */
class AppStartTest : AppTestBase() {
    /**
     * Collects non-empty texts depth-first in child order; buttons and edit fields are TextViews,
     * so their texts are included.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(activity: Activity) =
        println("${activity.javaClass.simpleName}: ${texts(activity.window.decorView)}")

    private fun drawerItems(main: Activity): List<String> {
        val menu = main.findViewById<NavigationView>(R.id.navigation).menu
        return (0 until menu.size()).map { menu.getItem(it).title.toString() }
    }

    @Test
    fun startAgreeAndAddTwoBooks() {
        val entry = Robolectric.buildActivity(EntryMainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        show(entry)
        entry.findViewById<AppCompatButton>(R.id.readPrivacyBtn).performClick()
        // The main screen is built from the intent the launcher started after the privacy click,
        // so it receives that intent's extras.
        val main = Robolectric.buildActivity(NoteBookEntryActivity::class.java,
            shadowOf(entry).nextStartedActivity).setup().get()
        show(main)
        for (book in listOf("Diary", "Recipes")) {
            main.findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.drawerAddMenu, 0)
            // Reads the dialog that the add action has just opened.
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            dialog.findViewById<TextInputEditText>(R.id.input_category_name).setText(book)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        println("NoteBookEntryActivity drawer: ${drawerItems(main)}")
        assertEquals(listOf("Add book", "Delete book", "English words", "Diary", "Recipes"), drawerItems(main))
    }
}
