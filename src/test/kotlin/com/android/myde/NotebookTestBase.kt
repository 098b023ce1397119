/*
 * Shared helpers that drive the notebook activities through Robolectric. They build the main
 * screen, add and open books from the drawer, follow a started intent into the next activity, and
 * read and click the catalogue list's rows. They also press OK on whichever alert dialog is
 * newest. Most helpers assume the previous step left exactly the expected dialog or started
 * activity on top, so tests must call them in the order a user would act. clickTool and
 * toolButtons find editor toolbar buttons by the drawable resource those were built from.
 */
package com.android.myde

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.myde.notebook.CatalogueActivity
import com.android.myde.notebook.adapter.CatalogueAdapter
import com.android.myde.util.NotebookStorageHelper
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputEditText
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** Drives the notebook screens as a user does: the drawer, the menus, the dialogs and the rows. */
abstract class NotebookTestBase : AppTestBase() {
    /**
     * Recomputed on each access, so it follows whatever root NotebookStorageHelper reports at that
     * moment.
     */
    val root: File get() = NotebookStorageHelper.getRootDir()

    fun mainScreen(): NoteBookEntryActivity =
        Robolectric.buildActivity(NoteBookEntryActivity::class.java).setup().get()

    /**
     * Always the most recently shown AlertDialog, so a call must come right after the action that
     * opened the intended dialog.
     */
    fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    /**
     * Defaults to the newest dialog. idle() follows each press, so callers check state only after
     * it.
     */
    fun pressOk(dialog: AlertDialog = dialog()) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    fun drawer(activity: Activity) = activity.findViewById<NavigationView>(R.id.navigation).menu

    /**
     * Lists the titles of every drawer item in menu order, fixed entries included.
     */
    fun drawerTitles(activity: Activity): List<String> =
        drawer(activity).let { m -> (0 until m.size()).map { m.getItem(it).title.toString() } }

    fun addBook(activity: Activity, name: String) {
        drawer(activity).performIdentifierAction(R.id.drawerAddMenu, 0)
        dialog().findViewById<TextInputEditText>(R.id.input_category_name).setText(name)
        pressOk()
    }

    /**
     * Takes the next intent the source started and requires it to target type. A mismatch fails
     * with the started component in the message. Otherwise it builds that activity from the
     * intent.
     */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        require(intent.component!!.className == type.name) { "started ${intent.component}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun openBook(activity: Activity, name: String): CatalogueActivity {
        val m = drawer(activity)
        // first() throws if no drawer item carries that title.
        val item = (0 until m.size()).map { m.getItem(it) }.first { it.title == name }
        m.performIdentifierAction(item.itemId, 0)
        return next(activity, CatalogueActivity::class.java)
    }

    fun list(activity: Activity): RecyclerView = activity.findViewById(R.id.gram_contentlist)

    fun rows(activity: Activity): List<String> =
        (list(activity).adapter as CatalogueAdapter).mCatalogues.map { it.mName }

    /** Lays the view out as a screen would, so lists have rows and spinners a selected view. */
    fun layOut(view: View) {
        // A fixed 1080 by 5000 size is forced for measure and layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 5000)
    }

    fun row(activity: Activity, position: Int): View {
        val recycler = list(activity)
        layOut(recycler)
        // Layout comes first so the RecyclerView binds holders. A position with no bound holder
        // fails at !!. The inner recycleItemNormal view is what the tests click.
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.recycleItemNormal)
    }

    /** A chapter (menu action_create_content) or a note (action_create_sub_content) at the end. */
    fun create(activity: CatalogueActivity, name: String, chapter: Boolean) {
        // Either menu item opens a dialog whose chapterName field takes the new entry's name.
        shadowOf(activity).clickMenuItem(if (chapter) R.id.action_create_content else R.id.action_create_sub_content)
        dialog().findViewById<TextInputEditText>(R.id.chapterName).setText(name)
        pressOk()
    }
}

/** Clicks the editor's toolbar button that shows the given drawable. */
fun clickTool(editor: com.pritanex.richeditor.SpanEditor, drawable: Int, index: Int = 0) =
    toolButtons(editor, drawable)[index].performClick()

/**
 * Searches depth first for ImageViews whose drawable Robolectric recorded as created from the
 * given resource. Matches come back in tree order, which clickTool's index selects from.
 */
fun toolButtons(view: View, drawable: Int): List<View> = when {
    view is android.widget.ImageView && view.drawable != null &&
        shadowOf(view.drawable).createdFromResId == drawable -> listOf(view)
    view is android.view.ViewGroup -> (0 until view.childCount).flatMap { toolButtons(view.getChildAt(it), drawable) }
    else -> emptyList()
}
