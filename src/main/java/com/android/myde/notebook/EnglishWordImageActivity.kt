/*
 * Shows child words from NotebookDbUtil in a three-column image grid. Tapping a cell opens an
 * image dialog, and the isPlaying flag allows only one dialog at a time. A long press opens the
 * word info screen for a result. A returned delete reloads the whole list, and a returned
 * modification re-queries only the word at mClickPosition. The screen stays on while the activity
 * is resumed, and a one-time tip dialog records that it was read in the default shared
 * preferences.
 */
package com.android.myde.notebook

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Menu
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.myde.Log
import com.android.myde.OperateTipDialog
import com.android.myde.R
import com.android.myde.notebook.adapter.EnglishWordImageAdapter
import com.android.myde.util.Constant
import com.android.myde.util.EnglishWord
import com.android.myde.util.NotebookDbUtil
import com.android.myde.view.EnglishWordImageDialog
import com.android.myde.view.OnWordImageFinishListen

/**
 * 图像单词页面
 */
class EnglishWordImageActivity : EnglishWordBaseActivity() {

    private val TAG = "EnglishWordImageActivity"

    val REQUEST_CODE_SHOW_DETAIL = 1001
    private val EXTRA_IMAGE_WORD_TIPS = "extra_image_word_tips"

    private lateinit var mImageRecyclerView: RecyclerView
    lateinit var mWordImgAdapter: EnglishWordImageAdapter

    var mClickPosition: Int = 0
    var isPlaying = false

    override fun getContentLayout(): Int {
        return R.layout.word_img_layout
    }

    /**
     * Returns false until setReadTips(true) has stored the flag.
     */
    private fun isReadTips(): Boolean {
        val settings = PreferenceManager.getDefaultSharedPreferences(this)
        return settings.getBoolean(EXTRA_IMAGE_WORD_TIPS,false)
    }

    @SuppressLint("ApplySharedPref")
    private fun setReadTips(succ: Boolean) {
        val settings = PreferenceManager.getDefaultSharedPreferences(this)
        // commit writes synchronously instead of apply, which is why the lint warning is
        // suppressed.
        settings.edit().putBoolean(EXTRA_IMAGE_WORD_TIPS,succ).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = getString(R.string.child_english_image_title)
        setTopTitle(title)
        // The tip appears only when Constant.isMySelf is false and the flag is unset. Its callback
        // sets the flag so the tip doesn't return.
        if (!Constant.isMySelf && !isReadTips()) {
            val dialog = OperateTipDialog(R.string.english_image_word_hint) {
                setReadTips(true)
            }
            dialog.show(supportFragmentManager)
        }
        //图片列表
        mImageRecyclerView = findViewById(R.id.imgContainer)
        mImageRecyclerView.layoutManager = GridLayoutManager(this,3)
        mWordImgAdapter = EnglishWordImageAdapter(
            this@EnglishWordImageActivity,
            object : EnglishWordImageAdapter.EnglishWordImageAdapterListen {
            override fun onItemClick(view: View?, position: Int, word: EnglishWord?) {
                // A second tap is ignored until the dialog's onFinish clears the flag.
                if (isPlaying) return
                isPlaying = true
                val listen = object : OnWordImageFinishListen{
                    override fun onFinish() {
                        isPlaying = false
                    }
                    override fun onUpdateImage(position: Int) {
                        // The position is also passed as the payload, so the adapter can do a
                        // partial rebind of that cell.
                        mWordImgAdapter.notifyItemChanged(position,position)
                    }
                }
                // The non-null assertion throws if the adapter reports a click with a null word.
                val wordImageDialog = EnglishWordImageDialog(word!!,position,listen)
                wordImageDialog.show(supportFragmentManager)
            }
            override fun onItemLongClick(position: Int, word: EnglishWord) {
                // Remembered so that onActivityResult knows which row to refresh after the info
                // screen edits the word.
                mClickPosition = position
                val intent = Intent(this@EnglishWordImageActivity,EnglishWordInfoActivity::class.java)
                intent.putExtra(EnglishWordInfoActivity.EXTRA_WORD_ID,word.wordId)
                intent.putExtra(EnglishWordInfoActivity.EXTRA_WORD_NAME,word.wordName)
                startActivityForResult(intent,REQUEST_CODE_SHOW_DETAIL)
            }
        })
        mImageRecyclerView.adapter = mWordImgAdapter
        initPage()
    }

    private fun initPage() {
        // The query returns its list through a callback. An empty result clears the grid, and a
        // non-empty one replaces the adapter's words.
        NotebookDbUtil.queryAllChildrenWord(this) {
            if (it.size <= 0) {
                mWordImgAdapter.clear()
            } else {
                mWordImgAdapter.setWords(it)
            }
        }
    }

    override fun onAddWord(word: EnglishWord) {
        // Only words flagged wordIsChild == 1 belong in this grid, so other added words are
        // skipped.
        if (word.wordIsChild == 1) {
            mWordImgAdapter.addWord(word)
        }
    }

    override fun onPause() {
        super.onPause()
        // Cleared on pause, so keep-screen-on lasts only while this screen is in the foreground.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code isn't checked, so any returned Intent with these extras is acted on.
        if (requestCode == REQUEST_CODE_SHOW_DETAIL && data != null) {
            //详情界面传递回来的数据
            val delWord = data.getBooleanExtra(EnglishWordInfoActivity.RESULT_DEL_WORD,false)
            val modifyWord = data.getBooleanExtra(EnglishWordInfoActivity.RESULT_MODIFY_WORD,false)
            Log.i(TAG, "delWord=$delWord,modifyWord=$modifyWord")
            // Delete takes precedence over modify. A full reload is used because removing a word
            // shifts the positions.
            if (delWord) {
                initPage()
            } else if (modifyWord) {
                // The stored row's word is read again from the database. A null result leaves that
                // row unchanged.
                val word = mWordImgAdapter.getWord(mClickPosition)
                NotebookDbUtil.queryWord(this,word) {
                    Log.i(TAG, "queryWord=$it")
                    if (it != null) {
                        mWordImgAdapter.updateWord(mClickPosition,it)
                    }
                }
            }

        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.let {
            // The save item is hidden on this screen, and super then attaches the search listener.
            val item = it.findItem(R.id.action_save)
            item.isVisible = false
        }
        return super.onPrepareOptionsMenu(menu)
    }
}
