/*
 * Asks the user to confirm deleting an article and calls the mListen callback only when OK is
 * pressed, while Cancel just closes the dialog. It is shown through show(fm) under the tag
 * "DelArticleDialog" and dismisses itself when rebuilt from saved state.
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

class DeleteArticleDialog(val mListen: () -> Unit = {}) : DialogFragment() {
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
        builder.setMessage(R.string.del_article_msg)
        builder.setIcon(R.drawable.baseline_delete_24)

        // OK runs mListen, whose default is a no-op, so the caller must supply the delete action
        // for anything to happen.
        builder.setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { dialog, which ->
            mListen.invoke()
        })
        builder.setNegativeButton(android.R.string.cancel, null)
        return builder.create()
    }

    // Replaces any dialog already under "DelArticleDialog" in one transaction and puts the show on
    // the back stack.
    fun show(fm: FragmentManager) {
        val ft: FragmentTransaction = fm.beginTransaction()
        val prev: Fragment? = fm.findFragmentByTag("DelArticleDialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        show(ft, "DelArticleDialog")
    }
}
