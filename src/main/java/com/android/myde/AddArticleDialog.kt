/*
 * Asks the user for an article title in an alert dialog and hands a non-empty title to the mListen
 * callback given at construction. The dialog is built in onCreateDialog and shown through show(fm)
 * under the tag "ArticleDialog". It closes itself when rebuilt from saved state, because a rebuilt
 * instance only has the default no-op callback.
 */
package com.android.myde

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.google.android.material.textfield.TextInputEditText

/**
 * mListen defaults to an empty lambda, so a dialog built without one accepts titles and does
 * nothing with them.
 */
class AddArticleDialog(val mListen: (String) -> Unit = {}) : DialogFragment() {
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
        builder.setTitle(R.string.add_article_title)
        builder.setIcon(R.drawable.baseline_add_alert_24)

        val contentView = LayoutInflater.from(context).inflate(R.layout.add_article_title, null)
        val articleTitleView = contentView.findViewById<TextInputEditText>(R.id.articleTitleInput)
        builder.setView(contentView)
        builder.setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { dialog, which ->
            val title = articleTitleView.text.toString()
            // isEmpty only checks length, so a title of "  " passes; an empty entry only shows a
            // toast, and since the OK button still closes the dialog, the user must open it again.
            if (TextUtils.isEmpty(title)) {
                Toast.makeText(context, R.string.add_article_empty_title, Toast.LENGTH_SHORT).show()
            } else {
                mListen.invoke(title)
            }

        })
        return builder.create()
    }

    // Any dialog already under the same tag is removed in the same transaction, so only one is on
    // screen at a time, and the back stack entry lets Back undo the show.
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
