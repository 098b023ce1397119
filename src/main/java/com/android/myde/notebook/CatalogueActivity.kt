/*
 * Shows a notebook's folder tree as a list, lets the user step into folders and back, and opens
 * notes in NotebookDisplayActivity. It also adds, renames, deletes and inserts chapters (folders)
 * and files. The starting folder comes from the shared NotebookCatalogueHelper.mCurrentCatalogue,
 * which initCatalogue reads on create and on a new intent. Each visited level's list and title are
 * pushed onto two parallel stacks that back navigation pops. Each edit pairs a change on disk with
 * a NotebookCatalogueHelper call keyed by mCurrentDir and a list position, then tells the adapter
 * to redraw.
 */
package com.android.myde.notebook

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.myde.Log
import com.android.myde.NotebookBaseActivity
import com.android.myde.R
import com.android.myde.content.NoteBookCatalogue
import com.android.myde.content.NotebookCatalogueHelper
import com.android.myde.notebook.adapter.CatalogueAdapter
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import java.io.IOException

class CatalogueActivity : NotebookBaseActivity() {
    private val TAG = "CatalogueActivity"

    private var mCurrentTitle = ""
    /**
     * Entries of the level on screen, and the list the edit methods index by adapter position; it
     * must be set before onCreate builds the adapter.
     */
    private var mCatalogue: ArrayList<NoteBookCatalogue>? = null
    private lateinit var mContent: RecyclerView
    /**
     * Path of the level on screen; every helper call and each add from the menu dialog uses it.
     */
    private var mCurrentDir: String? = null
    private lateinit var mContentAdapter: CatalogueAdapter
    private var mDialog: AlertDialog? = null

    /**
     * These three hold views of the most recent long-press dialog and are replaced each time it
     * opens.
     */
    private var mInsertPosition: AppCompatSpinner? = null
    private var mInputContentName: TextInputEditText? = null
    private var mInputNameParent: TextInputLayout? = null

    /**
     * These values are the indices of the spinner entries in the insertPosition array, and
     * processOperator compares the selected index against them.
     */
    private val TYPE_RENAME = 0
    private val TYPE_DELETE = 1
    private val TYPE_INSERT_CHAPTER_PREV = 2
    private val TYPE_INSERT_CHAPTER_NEXT = 3
    private val TYPE_INSERT_FILE_PREV = 4
    private val TYPE_INSERT_FILE_NEXT = 5

    /**
     * Parallel stacks with one list and one title per visited level; the top entry is the level on
     * screen.
     */
    private var mHistory = ArrayList<ArrayList<NoteBookCatalogue>>(0)
    private var mHistoryTitle = ArrayList<String>(0)
    private var mCurrentCatalogue: NoteBookCatalogue? = null

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        //需要清空mHistory和mHistoryTitle
        mHistory.clear()
        mHistoryTitle.clear()
        initCatalogue(true)
        if (mCatalogue != null) {
            mContentAdapter.updateCatalogues(mCatalogue!!)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.content_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before the adapter is built, because mCatalogue is read with !! there. If
        // the helper has no current catalogue, mCatalogue stays null and this throws.
        initCatalogue(true)
        mContent = findViewById(R.id.gram_contentlist)
        mContent.layoutManager = LinearLayoutManager(this)
        setTitle(mCurrentTitle)
        mContentAdapter =
            CatalogueAdapter(this, mCatalogue!!, object : CatalogueAdapter.ContentAdapterListen {
                override fun onItemClick(position: Int, catalogue: NoteBookCatalogue?) {
                    catalogue?.let {
                        if (catalogue.mIsDir) {
                            // Going into a folder points the shared current catalogue at it and
                            // reuses its loaded children without parsing again; this pushes one
                            // more level onto the history.
                            NotebookCatalogueHelper.mCurrentCatalogue = catalogue
                            initCatalogue(false)
                            mContentAdapter.updateCatalogues(mCatalogue!!)
                        } else {
                            val path = catalogue.fullPath
                            val name = catalogue.mName
                            val intent = Intent(this@CatalogueActivity, NotebookDisplayActivity::class.java)
                            intent.putExtra(NotebookDisplayActivity.EXTRA_PATH, path)
                            intent.putExtra(NotebookDisplayActivity.EXTRA_NAME, name)
                            startActivity(intent)
                        }
                    }
                }

                override fun onItemLongClick(position: Int, catalogue: NoteBookCatalogue?) {
                    showMultiOperatorContentDialog(position)
                }
            })
        mContent.adapter = mContentAdapter
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_content, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_create_content) {
            showAddChapterDialog(true)
        } else if (item.itemId == R.id.action_create_sub_content) {
            showAddChapterDialog(false)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // An empty history can only happen if initCatalogue found no current catalogue.
        if (mHistory.isEmpty()) {
            super.onBackPressed()
            return
        }
        // The top entry is the level on screen, so it is dropped first. For example, with history
        // [root, A] and mCurrentDir "/n/A", back shows root and sets mCurrentDir to "/n". With
        // only [root], the stacks empty and the activity closes.
        mHistory.removeLast()
        mHistoryTitle.removeLast()
        if (mHistory.size > 0) {
            mCatalogue = mHistory[mHistory.size - 1]
            mCurrentDir = File(mCurrentDir!!).parent
            if (mHistoryTitle.size > 0) {
                setTopTitle(mHistoryTitle[mHistoryTitle.size - 1])
            }
            mContentAdapter.updateCatalogues(mHistory[mHistory.size - 1])
            return
        }else {
            super.onBackPressed()
        }
    }

    /**
     * With needParse true the whole book is parsed again and its top list is shown. With false,
     * the already loaded children of the current catalogue are used. Either way the list and title
     * are pushed onto the history; a null current catalogue leaves everything unchanged.
     */
    private fun initCatalogue(needParse: Boolean) {
        val current = NotebookCatalogueHelper.mCurrentCatalogue
        current?.let {
            mCurrentTitle = it.mName
            setTopTitle(mCurrentTitle)
            mCurrentDir = it.fullPath
            mCurrentCatalogue = it
            if (needParse) {
                NotebookCatalogueHelper.parseBookCatalogue(it)
                mCatalogue = NotebookCatalogueHelper.mBookCatalogue.mSubCatalogue
            } else mCatalogue = it.mSubCatalogue
            mHistory.add(mCatalogue!!)
            mHistoryTitle.add(mCurrentTitle)
        }
    }

    /**
     * The positive button's listener is set after show(), so a click does not close the dialog by
     * itself. Each operation dismisses it, and validation failures leave it open for another try.
     */
    private fun showMultiOperatorContentDialog(position: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.input_chapter_name)
        builder.setIcon(R.drawable.baseline_add_alert_24)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.insert_content, null)
        mInsertPosition = dialogView.findViewById<AppCompatSpinner>(R.id.inserPositon)
        // Index 0 is TYPE_RENAME, so the dialog opens in rename mode.
        mInsertPosition!!.setSelection(0)
        mInputContentName = dialogView.findViewById<TextInputEditText>(R.id.input_name)
        mInputNameParent = dialogView.findViewById<TextInputLayout>(R.id.input_name_parent)
        mInsertPosition!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, pos: Int, id: Long) {
                val contents = resources.getStringArray(R.array.insertPosition)
                val title = contents[pos]
                // The dialog title follows the chosen operation, and delete hides the name field
                // because it needs no name.
                mDialog!!.setTitle(title)
                if (pos == TYPE_DELETE) {
                    // 删除输入框隐藏
                    mInputNameParent!!.visibility = View.GONE
                } else {
                    mInputNameParent!!.visibility = View.VISIBLE
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        }
        builder.setView(dialogView)
        builder.setPositiveButton(android.R.string.ok, null)
        builder.setNegativeButton(android.R.string.cancel, null)
        mDialog = builder.create()
        mDialog!!.setCancelable(false)
        mDialog!!.show()
        mDialog!!.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(View.OnClickListener {
            // The position is fixed when the dialog opens. The operation is read from the spinner
            // only when OK is pressed.
            processOperator(position)
        })
    }

    /**
     * Rename uses the text field and keeps the dialog open on an empty name. Otherwise it closes
     * the dialog whatever the result.
     */
    private fun renameChapter(position: Int) {
        val name = mInputContentName!!.editableText.toString()
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.title_empty, Toast.LENGTH_SHORT).show()
            return
        }
        val cur = mCatalogue!![position]
        val curFile = File(cur.fullPath)
        // The catalogue entry is renamed before the disk entry. If the disk rename then fails,
        // only a toast is shown and the catalogue keeps the new name.
        if (NotebookCatalogueHelper.renameSubCatalogue(mCurrentDir!!, position, name)) {
            val target: String
            if (cur.mIsDir) {
                // Directories take the bare name and files get FILE_EXTENSION. For example, mPath
                // "/a" and name "x" give "/a/x" or "/a/x" plus the extension.
                target = cur.mPath + File.separator + name
            } else {
                target = cur.mPath + File.separator + name + NoteBookCatalogue.FILE_EXTENSION
            }
            Log.i(TAG, "rename file/dir ,from:$curFile to:$target")
            if (!curFile.renameTo(File(target))) {
                Toast.makeText(this, R.string.title_rename_content_fail, Toast.LENGTH_SHORT).show()
            } else {
                mContentAdapter.notifyDataSetChanged()
            }
        } else {
            Toast.makeText(this, R.string.title_rename_content_fail, Toast.LENGTH_SHORT).show()
        }
        mDialog!!.dismiss()
    }

    /**
     * The entry is removed from the catalogue first, and the disk entry is deleted only if that
     * succeeds and the path still exists. A catalogue failure leaves the disk untouched.
     */
    private fun removeChapter(position: Int) {
        val cur = mCatalogue!![position]
        if (NotebookCatalogueHelper.removeSubCatalogue(mCurrentDir!!, position)) {
            val curFile = File(cur.fullPath)
            if (curFile.exists()) {
                execDeleteFile(cur.fullPath)
            }
            mContentAdapter.notifyDataSetChanged()
        } else {
            val fail = getString(R.string.catalogue_remove_create_fail, cur.mPath)
            Toast.makeText(this, fail, Toast.LENGTH_SHORT).show()
        }
        mDialog!!.dismiss()
    }

    /**
     * The new folder is created under the clicked item's mPath, but insertCatalogue records it
     * under mCurrentDir.
     */
    private fun insertChapter(position: Int, prev: Boolean) {
        val name = mInputContentName!!.editableText.toString()
        val catalogue = mCatalogue!![position]
        // Unlike the other operations, no empty-name check is made here.
        val newFile = File(catalogue.mPath + File.separator + name)
        // On a clash the dialog is dismissed, unlike insertFile, which leaves it open to try
        // another name.
        if (newFile.exists()) {
            Toast.makeText(this, R.string.title_content_exist, Toast.LENGTH_SHORT).show()
            mDialog!!.dismiss()
            return
        }
        if (!newFile.mkdirs()) {
            Toast.makeText(this, R.string.title_file_create_fail, Toast.LENGTH_SHORT).show()
            mDialog!!.dismiss()
            return
        }
        var insertPosition = position
        // Prev keeps the clicked index and next uses index+1. On the last item, next appends
        // instead. For example, with 5 items, next after position 2 gives 3 and next after
        // position 4 gives INSERT_LAST_POSITION.
        if (position < mCatalogue!!.size - 1) {
            if (!prev) {
                insertPosition++
            }
        } else {
            if (!prev) insertPosition = NoteBookCatalogue.INSERT_LAST_POSITION
        }
        insertCatalogue(name, true, insertPosition)
        mDialog!!.dismiss()
    }

    /**
     * Creates an empty note next to the clicked item. A name clash or creation failure keeps the
     * dialog open.
     */
    private fun insertFile(position: Int, prev: Boolean) {
        val name = mInputContentName!!.editableText.toString()
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.title_empty, Toast.LENGTH_SHORT).show()
            return
        }
        val catalogue = mCatalogue!![position]
        val newFile =
            File(catalogue.mPath + File.separator + name + NoteBookCatalogue.FILE_EXTENSION)
        if (newFile.exists()) {
            Toast.makeText(this, R.string.title_content_exist, Toast.LENGTH_SHORT).show()
            return
        } else {
            try {
                if (!newFile.createNewFile()) {
                    Toast.makeText(this, R.string.title_file_create_fail, Toast.LENGTH_SHORT)
                        .show()
                    return
                }
            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(this, R.string.title_file_create_fail, Toast.LENGTH_SHORT).show()
                return
            }
        }

        // This uses the same prev/next position rule as insertChapter.
        var insertPosition = position
        if (position < mCatalogue!!.size - 1) {
            if (!prev) {
                insertPosition++
            }
        } else {
            if (!prev) insertPosition = NoteBookCatalogue.INSERT_LAST_POSITION
        }
        insertCatalogue(name, false, insertPosition)
        mDialog!!.dismiss()
    }

    /**
     * Dispatches on the spinner index; an index outside the six TYPE_ values does nothing and
     * leaves the dialog open.
     */
    private fun processOperator(position: Int) {
        val pos = mInsertPosition!!.selectedItemPosition
        if (pos == TYPE_RENAME) {
            renameChapter(position)
        } else if (pos == TYPE_DELETE) {
            removeChapter(position)
        } else if (TYPE_INSERT_CHAPTER_PREV == pos) {
            insertChapter(position, true)
        } else if (TYPE_INSERT_CHAPTER_NEXT == pos) {
            insertChapter(position, false)
        } else if (TYPE_INSERT_FILE_PREV == pos) {
            insertFile(position, true)
        } else if (TYPE_INSERT_FILE_NEXT == pos) {
            insertFile(position, false)
        }
    }

    /**
     * Called from the menu: isDir true makes a folder, false makes a note file. Both go into
     * mCurrentDir and are appended at the end of the list.
     */
    private fun showAddChapterDialog(isDir: Boolean) {
        val builder = AlertDialog.Builder(this)
        val title = if (isDir) R.string.title_content_create_content
            else R.string.title_sub_content_create
        builder.setTitle(title)
        builder.setIcon(R.drawable.baseline_add_alert_24)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.add_content, null)
        val chapterName = dialogView.findViewById<TextInputEditText>(R.id.chapterName)
        builder.setView(dialogView)
        builder.setPositiveButton(android.R.string.ok, null)
        builder.setNegativeButton(android.R.string.cancel, null)
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(View.OnClickListener {
            // An empty name keeps the dialog open. A name that already exists, or a failed mkdirs
            // or createNewFile, closes it.
            val name = chapterName.editableText.toString()
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(this, R.string.title_empty, Toast.LENGTH_SHORT).show()
                return@OnClickListener
            }
            val curFile: File
            if (isDir) {
                curFile = File(mCurrentDir + "/" + name)
                if (curFile.exists()) {
                    Toast.makeText(this, R.string.title_content_exist, Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                    return@OnClickListener
                }
                if (!curFile.mkdirs()) {
                    Toast.makeText(this, R.string.title_file_create_fail, Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                    return@OnClickListener
                }
            } else {
                //1、创建文件
                curFile = File(mCurrentDir + File.separator + name + NoteBookCatalogue.FILE_EXTENSION)
                if (curFile.exists()) {
                    Toast.makeText(this, R.string.title_file_exist, Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                    return@OnClickListener
                } else {
                    try {
                        if (!curFile.createNewFile()) {
                            Toast.makeText(this, R.string.title_file_create_fail, Toast.LENGTH_SHORT).show()
                            dialog.dismiss()
                            return@OnClickListener
                        }
                    } catch (e: IOException) {
                        // After an IOException the dialog stays open, unlike a false return from
                        // createNewFile, which closes it.
                        e.printStackTrace()
                        Toast.makeText(this, R.string.title_file_create_fail, Toast.LENGTH_SHORT).show()
                        return@OnClickListener
                    }
                }
            }
            Log.i(TAG, "add file = $curFile")
            // This is reached only after the folder or file exists on disk, so the catalogue entry
            // is added last.
            insertCatalogue(name, isDir, NoteBookCatalogue.INSERT_LAST_POSITION)
            dialog.dismiss()
        })
    }

    /**
     * The new entry's parent is always mCurrentDir. A false return from the helper only shows a
     * toast; the folder or file already made on disk is left in place.
     */
    private fun insertCatalogue(name: String, isDir: Boolean, insertPos: Int) {
        val subCatalogue = NoteBookCatalogue(name, mCurrentDir!!, isDir)
        if (NotebookCatalogueHelper.addSubCatalogue(mCurrentDir!!, subCatalogue, insertPos)) {
            // mCatalogue is not reloaded here; the adapter is only told to redraw.
            mContentAdapter.notifyDataSetChanged()
        } else {
            val fail = getString(R.string.catalogue_create_fail, name)
            Toast.makeText(this, fail, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /**
         * Deletes recursively in a child process and waits for it, so the path is gone when this
         * returns. An IOException means the process could not start, and it is only printed.
         */
        fun execDeleteFile(filePath: String) {
            try {
                // path passed as a single argument so names with spaces stay intact
                Runtime.getRuntime().exec(arrayOf("rm", "-rf", filePath)).waitFor()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
