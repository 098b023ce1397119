/*
 * Hosts a SpanEditor and connects its image callbacks to the system picker and camera, then feeds
 * each result back into the editor in onActivityResult. The two request codes tie each launch to
 * its result branch. mImageFile is assigned just before the camera starts and read when its result
 * arrives. The options menu passes the editor's HTML to a result activity or a dialog, shows the
 * span dialog, or opens RichStaticActivity.
 */
package com.android.myde

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.pritanex.richeditor.SpanEditor
import com.pritanex.richeditor.util.EditStorageHelper
import com.pritanex.richeditor.util.Log
import com.pritanex.richeditor.util.SpanDialog
import java.io.File

class RichEditorActivity : AppCompatActivity() {
  private val TAG = "RichEditorActivity"
  private val REQUEST_SELECT_IMAGE_CODE = 100
  private val REQUEST_TAKE_PICTURE_CODE = 101
  private lateinit var mSpanEditor: SpanEditor
  /**
   * Assigned only when a camera app resolves, so the take-picture result branch depends on that
   * launch having happened first.
   */
  private lateinit var mImageFile: File

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_rich_editor)
    mSpanEditor = findViewById(R.id.mainEditor)

    // Invoked by the editor when the user asks to insert a gallery image; the picked Uri returns
    // under REQUEST_SELECT_IMAGE_CODE.
    mSpanEditor.selectImageListen = {
      val intent = Intent(Intent.ACTION_PICK)
      intent.setDataAndType(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"
      )
      this.startActivityForResult(intent, REQUEST_SELECT_IMAGE_CODE)
    }

    mSpanEditor.takePictureListen = {
      val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
      if (takePictureIntent.resolveActivity(this.packageManager) != null) {
        mImageFile = EditStorageHelper.createImageFile(this)
        val imageUri = if (Build.VERSION.SDK_INT >= 24) {
          FileProvider.getUriForFile(this, "com.pritanex.richeditor.fileprovider", mImageFile)
        } else {
          Uri.fromFile(mImageFile)
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(takePictureIntent, REQUEST_TAKE_PICTURE_CODE)
      }
    }
    title = "编辑"
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.rich_editor_menu, menu)
    return super.onCreateOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // Only this branch returns true directly; the others fall through to the superclass result.
      R.id.view_rich_editor -> {
        val viewIntent = Intent(this, RichEditorResultActivity::class.java)
        viewIntent.putExtra(
          RichEditorResultActivity.EXTRA_HTML, mSpanEditor.getHtmlString()
        )
        startActivity(viewIntent)
        return true
      }

      R.id.view_rich_span -> {
        SpanDialog(mSpanEditor.mEditText).show(supportFragmentManager)
      }

      R.id.view_rich_html -> {
        val htmlDialog = RichEditorNotebookHtmlDialog(mSpanEditor.getHtmlString())
        val ft = supportFragmentManager.beginTransaction()
        // Removing any dialog already tagged "customDialog" in the same transaction keeps a single
        // HTML dialog on screen.
        val prev = supportFragmentManager.findFragmentByTag("customDialog")
        if (prev != null) {
          ft.remove(prev)
        }
        // Adding the transaction to the back stack lets Back close the dialog by popping it.
        ft.addToBackStack(null)
        htmlDialog.show(ft, "customDialog")

      }

      R.id.view_rich_static_editor -> {
        startActivity(Intent(this, RichStaticActivity::class.java))
      }
    }
    return super.onOptionsItemSelected(item)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (REQUEST_SELECT_IMAGE_CODE == requestCode) {
      val imageUri = data?.data
      if (data == null) {
        Log.i(TAG, "result data is null....")
        return
      }
      // A gallery pick passes a content Uri, while the camera branch below passes a file path
      // string.
      mSpanEditor.setImageSpanImage(imageUri!!)
    } else if (REQUEST_TAKE_PICTURE_CODE == requestCode && resultCode == RESULT_OK) {
      // The camera writes to the EXTRA_OUTPUT file, so the path comes from mImageFile rather than
      // from the result intent. A cancelled capture inserts nothing.
      val imagePath = mImageFile.toString()
      mSpanEditor.setImageSpanImage(imagePath)
    }
    super.onActivityResult(requestCode, resultCode, data)
  }


}
