/*
 * Shows a notebook file as rich HTML in a SpanEditor and lets the user edit it, insert images,
 * save it, and reload it with another encoding. onCreate reads the path and title from the intent
 * and wires the editor's image-pick and camera callbacks. It then passes the path to
 * NotebookFileTask, whose listener feeds the returned HTML into the edit text. Saving hands the
 * editor's HTML to NotebookFileTask with the same path. The encoding dialog starts a new load with
 * the chosen charset. Image results return through onActivityResult, matched by the two request
 * codes; the camera path depends on mImageFile being set before launch.
 */
package com.android.myde.notebook

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.widget.Spinner
import android.widget.Toast

import androidx.core.content.FileProvider

import com.android.myde.Log
import com.android.myde.NotebookBaseActivity
import com.android.myde.R
import com.android.myde.util.NotebookFileTask
import com.android.myde.util.NotebookFileTaskListen
import com.pritanex.richeditor.SpanEditText
import com.pritanex.richeditor.SpanEditor
import com.pritanex.richeditor.util.EditStorageHelper

import java.io.File

class NotebookDisplayActivity : NotebookBaseActivity() {
    companion object {
        /**
         * If this extra is missing, toString() on the null result makes the path the text "null",
         * which then goes through the existence check in onCreate.
         */
        val EXTRA_PATH = "file_path"
        val EXTRA_NAME = "extra_name"
    }

    private lateinit var mSpinner: Spinner
    private lateinit var mSpanEditText: SpanEditText
    private lateinit var mFilePath: String
    val TAG = "NotebookDisplayActivity"

    override fun processMenuClick() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var name  = intent.getStringExtra(EXTRA_NAME)
        // The title extra is required, because the !! throws when it is absent.
        setTopTitle(name!!)
        mFilePath = intent.getStringExtra(EXTRA_PATH).toString()
        // mSpanEditor is lateinit, so it must be assigned before mEditText is read and before
        // either image callback can fire.
        mSpanEditor = findViewById(R.id.mainEditor)
        mSpanEditText = mSpanEditor.mEditText
        mSpanEditor.selectImageListen = {
            Intent(Intent.ACTION_PICK).apply {
                // 设置数据类型为图片类型
                setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                startActivityForResult(this, REQUEST_SELECT_IMAGE_CODE)
            }
        }
        mSpanEditor.takePictureListen = {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                // 确保有相机活动处理意图
                resolveActivity(packageManager)?.also {
                    // 创建图片文件的位置
                    mImageFile = EditStorageHelper.createImageFile(this@NotebookDisplayActivity)
                    val photoURI: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        FileProvider.getUriForFile(this@NotebookDisplayActivity, "com.pritanex.richeditor.fileprovider", mImageFile!!)
                    } else {
                        Uri.fromFile(mImageFile)
                    }
                    putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(this, REQUEST_TAKE_PICTURE_CODE)
                }
            }
        }
        val file = File(mFilePath)
        if (!file.exists()) {
            Toast.makeText(this, mFilePath + " not exist!", Toast.LENGTH_LONG).show()
            return
        }
        // For an empty file no load task starts, and the editor stays blank.
        if (file.length() <= 0)
            return
        var listen = object: NotebookFileTaskListen {
            override fun onUpdateText(text: String?) {
                // The listener assumes the task passes non-null text, since the !! throws on null.
                mSpanEditText.fromHtml(text!!)
            }
        }
        NotebookFileTask(mFilePath, "", listen).execute(mFilePath)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.edit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Save starts a task without a listener, so the editor is not refreshed after it runs.
        if (item.itemId == R.id.action_edit_save) {
            val html = mSpanEditor.getHtmlString()
            var task = NotebookFileTask(mFilePath, html)
            task.execute(mFilePath)
        } else if (item.itemId == R.id.action_sel_encode) {
            showEncodeDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    private var mImageFile: File? = null
    // 定义请求选择图片的代码
    private val REQUEST_SELECT_IMAGE_CODE = 100
    private val REQUEST_TAKE_PICTURE_CODE = 101
    /**
     * The pick branch does not check resultCode, so a pick that returns no data is handled only by
     * the null check below.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (REQUEST_SELECT_IMAGE_CODE == requestCode) {
            if (data == null) {
                Log.i(TAG, "result data is null....")
                return
            }
            val selectedImage: Uri? = data.data
            if (selectedImage != null) {
                mSpanEditor.setImageSpanImage(selectedImage)
            }
        } else if (REQUEST_TAKE_PICTURE_CODE == requestCode && resultCode == RESULT_OK && mImageFile != null) {
            // Uses the file created in the take-picture listener, since the camera writes to
            // EXTRA_OUTPUT and returns no image data. A cancelled capture, or one whose file was
            // lost with a recreated activity, inserts nothing.
            mSpanEditor.setImageSpanImage(mImageFile.toString())
        }
    }


    private var mEncode: String = ""
    private fun showEncodeDialog() {
        var builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.select_encode_title)
        var contentView = LayoutInflater.from(this).inflate(R.layout.file_encode, null)
        mSpinner = contentView.findViewById(R.id.fileEncodSpinner)
        builder.setView(contentView)
        builder.setPositiveButton(android.R.string.ok) { d: DialogInterface, _: Int ->
            var encodes = getResources().getStringArray(R.array.entryEncode)
            // The spinner position is used as an index into entryEncode, so the spinner's entries
            // must be in the same order as that array.
            mEncode = encodes[mSpinner.selectedItemPosition]
            // The editor is cleared before the reload so that the text decoded with the new
            // charset is what ends up on screen.
            mSpanEditText.setText("")
            var listen = object: NotebookFileTaskListen {
                override fun onUpdateText(text: String?) {
                    mSpanEditText.fromHtml(text!!)
                }
            }
            NotebookFileTask(mFilePath, mEncode, listen).execute(mFilePath)
        }
        builder.setNegativeButton(android.R.string.cancel) { d: DialogInterface, _: Int ->
            d.dismiss()
        }
        val dialog = builder.create()
        // With cancel disabled, only the OK and Cancel buttons close the dialog.
        dialog.setCancelable(false)
        dialog.show()
    }
    /**
     * onCreate looks up R.id.mainEditor after super.onCreate, so this layout must contain that
     * view.
     */
    override fun getContentLayout(): Int {
        return R.layout.activity_rich_editor
    }

    private lateinit var mSpanEditor: SpanEditor
}
