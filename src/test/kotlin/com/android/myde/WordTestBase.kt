package com.android.myde

import android.app.Activity
import android.app.AlertDialog
import com.android.myde.notebook.EnglishWordActivity
import com.android.myde.util.EnglishWord
import com.android.myde.util.NotebookDbUtil
import com.android.myde.util.NotebookStorageHelper
import com.google.android.material.textfield.TextInputEditText
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The vocabulary screens, opened from the drawer as a user does, and the word store behind them. */
abstract class WordTestBase : NotebookTestBase() {
    fun wordScreen(): EnglishWordActivity {
        val main = mainScreen()
        drawer(main).performIdentifierAction(R.id.englishWord, 0)
        return next(main, EnglishWordActivity::class.java).also { idle() }
    }

    fun voiceFile(name: String) = File(NotebookStorageHelper.getVoiceDir(), "$name.bpm")

    /** Fills the add-word dialog (menu action_add) and presses OK. */
    fun addWord(activity: Activity, name: String, translation: String, child: Boolean = false): AlertDialog {
        shadowOf(activity).clickMenuItem(R.id.action_add)
        val dialog = dialog()
        dialog.findViewById<TextInputEditText>(R.id.wordDetailName).setText(name)
        dialog.findViewById<TextInputEditText>(R.id.wordDetailTranslate).setText(translation)
        dialog.findViewById<android.widget.CheckBox>(R.id.wordDetailImageCheck).isChecked = child
        pressOk(dialog)
        return dialog
    }

    /** Every stored word, by NotebookDbUtil as the app reads them. */
    fun storedWords(activity: Activity): List<EnglishWord> {
        var result: List<EnglishWord>? = null
        NotebookDbUtil.queryAllWords(activity) { result = it }
        idle()
        return result!!.sortedBy { it.wordId }
    }

    /** Stores words straight through NotebookDbUtil, index i for the i-th. */
    fun storeWords(activity: Activity, vararg words: EnglishWord) {
        for (word in words) NotebookDbUtil.insertWord(activity, word) {}
        idle()
    }
}
