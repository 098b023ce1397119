package com.android.myde

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * Shows the given text as a plain message with one OK button that only dismisses the dialog.
 */
class RichEditorNotebookHtmlDialog(private val message: String = "") : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt after a rotation or restore, it has lost what it was given, so it closes.
        if (savedInstanceState != null) {
            showsDialog = false
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(context)
            .setTitle("Html:")
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .create()


    }
}
