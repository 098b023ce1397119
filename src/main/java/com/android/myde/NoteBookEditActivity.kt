/*
 * Opens a text file named by the launching intent's uri, loads it into an editable field, and lets
 * the user save it or reload it in another encoding. onCreate turns the uri into a decoded path in
 * mFilePath, which every later NotebookFileTask call relies on. The tasks pass text back through
 * onUpdateText, which appends it to fileInfo. Saving hands over the field's current text, and the
 * encoding dialog stores its choice in mEncode, clears the field and reloads.
 */
package com.android.myde

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.myde.util.NotebookFileHelper
import com.android.myde.util.NotebookFileTask
import com.android.myde.util.NotebookFileTaskListen
import com.google.android.material.textfield.TextInputEditText

class NoteBookEditActivity : AppCompatActivity() {
    private val TAG = "NoteBookEditActivity"
    /**
     * Set in onCreate; the save action and the encoding dialog both read it with !!.
     */
    var mFilePath: String? = ""
    var mEncode: String = ""
    var fileInfo: TextInputEditText? = null
    /**
     * Assigned each time the encoding dialog is built, so both buttons read the spinner of the
     * dialog they belong to.
     */
    lateinit var mSpinner: Spinner
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)
        fileInfo = findViewById<TextInputEditText>(R.id.fileInfo)
        val intent = getIntent()
        // An EXTRA_TITLE string from the caller names the screen; without it the default edit
        // title is used.
        if (intent.hasExtra(Intent.EXTRA_TITLE)) {
            setTitle(intent.getStringExtra(Intent.EXTRA_TITLE))
        } else setTitle(R.string.title_edit)
        var filePath = getFilePath(intent.data)
        Log.i(TAG, "data = " + intent.data + " txtPath=" + filePath)
        // Uris that do not contain the storage path are resolved by NotebookFileHelper instead;
        // intent.data!! makes a missing uri throw here.
        if (TextUtils.isEmpty(filePath)) {
            filePath = NotebookFileHelper.getPath(this, intent.data!!)
            Log.i(TAG, " filePath = " + filePath)
        }
        mFilePath = filePath

        Log.i(TAG, "before mFilePath = " + mFilePath)
        // Percent escapes are decoded, so "/a%20b.txt" becomes "/a b.txt" before the task gets the
        // path.
        mFilePath = Uri.decode(mFilePath)
        Log.i(TAG, "after decode mFilePath = " + mFilePath)
        NotebookFileTask(mFilePath!!, "", object : NotebookFileTaskListen {
            override fun onUpdateText(text: String?) {
                // Each string handed to onUpdateText is added to what the field already holds
                // rather than replacing it.
                fileInfo!!.append(text)
            }
        }).execute(mFilePath)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.edit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_edit_save) {
            // Passes the field's full current text and no listener, so nothing is appended back to
            // the field.
            NotebookFileTask(mFilePath!!, fileInfo!!.text.toString()).execute(mFilePath)
        } else if (item.itemId == R.id.action_sel_encode) {
            showEncodeDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    // Returns the part of the uri starting at the external storage path, or null if it has none.
    private fun getFilePath(uri: Uri?): String? {
        // A null uri becomes the text "null" here, which does not contain the storage path, so the
        // result is null.
        val u = uri.toString()
        val sdpath = Environment.getExternalStorageDirectory().toString()
        Log.i(TAG, "u = " + u + " sdpath = " + sdpath)
        val index = u.indexOf(sdpath)
        if (index < 0) {
            return null
        }
        val uPath = u.substring(index)
        Log.i(TAG, "index = " + index + " uPath = " + uPath)
        return uPath
    }

    private fun showEncodeDialog() {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
        alertDialog.setTitle(R.string.select_encode_title)
        val contentView = LayoutInflater.from(this).inflate(R.layout.file_encode, null)
        mSpinner = contentView.findViewById<Spinner>(R.id.fileEncodSpinner)
        alertDialog.setView(contentView)
        alertDialog.setPositiveButton(
            android.R.string.ok,
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    val encodeList =
                        getResources().getStringArray(R.array.entryEncode)

                    // The spinner position indexes entryEncode directly, so the spinner's entries
                    // must be in the same order as that array.
                    mEncode = encodeList.get(mSpinner.selectedItemPosition)


                    // Clearing first matters because the reload appends; without it the newly
                    // decoded text would follow the old text.
                    fileInfo!!.setText("")
                    NotebookFileTask(mFilePath!!, mEncode, object : NotebookFileTaskListen {
                        override fun onUpdateText(text: String?) {
                            fileInfo!!.append(text)
                        }
                    }).execute(mFilePath)
                }
            })
        alertDialog.setNegativeButton(android.R.string.cancel, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss();
                // Cancel only reports the selected position in a toast; mEncode and the text stay
                // unchanged.
                Toast.makeText(this@NoteBookEditActivity, "" + mSpinner.getSelectedItemPosition(), Toast.LENGTH_SHORT).show()
            }

        })

        val dialog: AlertDialog = alertDialog.create()
        // Not cancelable, so Back or a tap outside does not close it; only OK or Cancel does.
        dialog.setCancelable(false)
        dialog.show()
    }

}
