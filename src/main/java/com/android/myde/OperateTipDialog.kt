/*
 * A confirmation dialog fragment that shows a message resource under the system alert title. It
 * runs the listen callback only when OK is pressed, and Cancel just closes it.
 * show(FragmentManager) removes any fragment already under the tag, puts the transaction on the
 * back stack and shows this one in the same transaction.
 */
package com.android.myde

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class OperateTipDialog(val msgResid: Int = 0, val listen: () -> Unit = {}) : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt after a rotation or restore, it has lost what it was given, so it closes.
        if (savedInstanceState != null) {
            // Turning showsDialog off keeps the fragment from building a dialog of its own before
            // dismiss removes it.
            showsDialog = false
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(android.R.string.dialog_alert_title)
        builder.setMessage(msgResid)
        builder.setIcon(R.drawable.baseline_add_alert_24);
        builder.setNegativeButton(android.R.string.cancel, null)
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            listen()
         }

        return builder.create()
    }

    fun show(fm: FragmentManager) {
        val transaction = fm.beginTransaction()
        val fragment = fm.findFragmentByTag("OperaterTipDialog")
        if (null !== fragment) {
            transaction.remove(fragment)
        }

        transaction.addToBackStack(null)
        this.show(transaction, "OperaterTipDialog")
    }
}
