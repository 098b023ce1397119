/*
 * Runs the same confirm flow as DeleteArticleDialog with a message about deleting the article's
 * voice: OK calls mListen and Cancel only closes. It dismisses itself when rebuilt from saved
 * state.
 */
package com.android.myde

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

class DeleteArticleVoiceDialog(val mListen: () -> Unit = {}) : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt after a rotation or restore, it has lost what it was given, so it closes.
        if (savedInstanceState != null) {
            showsDialog = false
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(android.R.string.dialog_alert_title)
        builder.setIcon(R.drawable.baseline_delete_24)
        builder.setMessage(R.string.del_article_voice_msg)
        // Only the positive button reaches mListen; the negative button has a null listener, so it
        // just dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { dialog, which ->
            mListen.invoke()
        })
        builder.setNegativeButton(android.R.string.cancel, null)
        return builder.create()
    }

    // Uses the tag "ArticleDialog", the same one AddArticleDialog uses, so showing either dialog
    // removes an open instance of the other.
    fun show(fm: FragmentManager) {
        val ft: FragmentTransaction = fm.beginTransaction()
        val prev: Fragment? = fm.findFragmentByTag("ArticleDialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        show(ft, "ArticleDialog")
    }
}
