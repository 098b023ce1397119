/*
 * Shows the stored English words in a list, fifty per page, with floating buttons that move
 * between pages, and opens a detail screen when a word is tapped. initPageInfo asks the database
 * for the word count, works out the page count, pulls the current page back if needed and then
 * calls refreshPage. refreshPage loads one slice into the adapter and turns the paging buttons
 * back on. The result from the detail screen either rebuilds the paging or reloads only the tapped
 * row. A menu action queues every word and passes them one at a time through sortInternal, while a
 * progress dialog stays up until the queue empties or is cleared.
 */
package com.android.myde.notebook

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.myde.Log
import com.android.myde.OperateTipDialog
import com.android.myde.R
import com.android.myde.RichEditorActivity
import com.android.myde.notebook.adapter.EnglishWordAdapter
import com.android.myde.provider.NotebookDbHelper
import com.android.myde.util.Constant
import com.android.myde.util.EnglishWord
import com.android.myde.util.EnglishWordDialogHelper
import com.android.myde.util.NotebookDbUtil
import com.google.android.material.floatingactionbutton.FloatingActionButton

class EnglishWordActivity : EnglishWordBaseActivity() {
    private val TAG = "EnglishWordActivity"
    private lateinit var mEnglishWordAdapter: EnglishWordAdapter
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var next_page: FloatingActionButton
    private lateinit var prev_page: FloatingActionButton
    /**
     * Page size, used both to derive the page count and to compute each page's starting offset.
     */
    private val QUERY_STEP = 50;
    private var mTotalPage: Long = 0;
    /**
     * One-based page number: page 3 starts at offset (3 - 1) * 50 = 100.
     */
    private var mCurrentPage: Long = 1;
    private val REQUEST_CODE_VIEW_WORD = 1002
    /**
     * Adapter position saved when a row is tapped and read back in onActivityResult to update that
     * row.
     */
    private var mClickPosition: Int = 0
    /**
     * Preference key that records whether the tip dialog has been acknowledged.
     */
    private val EXTRA_ENGLISH_WORD_TIPS = "extra_english_word_tips"

    private fun isReadTips():Boolean {
        var pref = PreferenceManager.getDefaultSharedPreferences(this)
        return pref.getBoolean(EXTRA_ENGLISH_WORD_TIPS, false)
    }

    private fun setReadTips(succ:Boolean) {
        var pref = PreferenceManager.getDefaultSharedPreferences(this)
        // commit writes the preference synchronously before returning.
        pref.edit().putBoolean(EXTRA_ENGLISH_WORD_TIPS, succ).commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the request code and the presence of data are checked here; resultCode is not
        // consulted.
        if (requestCode == REQUEST_CODE_VIEW_WORD && data != null) {
            val delWord = data.getBooleanExtra(EnglishWordInfoActivity.RESULT_DEL_WORD, false)
            val modifyWord = data.getBooleanExtra(EnglishWordInfoActivity.RESULT_MODIFY_WORD, false)
            Log.i(TAG, "delWord=$delWord,modifyWord=$modifyWord")
            if (delWord) {
               // A deletion can shrink the page count, so paging is recomputed instead of just
               // removing one row.
               initPageInfo()
            } else if (modifyWord) {
                val word = EnglishWord()
                // Only the id is carried over from the tapped row; the reloaded word replaces the
                // entry at the saved position.
                word.wordId = mEnglishWordAdapter.getWord(mClickPosition).wordId
                word.wordName = ""
                NotebookDbUtil.queryWord(this, word) {
                    if (it != null) {
                        mEnglishWordAdapter.updateWord(mClickPosition, it)
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The helper's context is set before any query this activity starts.
        NotebookDbHelper.mContext = this
        setTopTitle(this.getString(R.string.title_english_word_current_page, mCurrentPage))
        // The flag is stored only when the dialog's callback runs, so the tip keeps appearing on
        // later launches until then.
        if (!Constant.isMySelf && !isReadTips()) {
            val operateTipDialog = OperateTipDialog(R.string.english_word_hint) {
                setReadTips(true)
            }
            operateTipDialog.show(supportFragmentManager)
        }
        mEnglishWordAdapter = EnglishWordAdapter(this) { pos, word ->
            Log.i(TAG, "click $pos,word=$word")
            mClickPosition = pos
            val intent = Intent(this, EnglishWordInfoActivity::class.java)
            intent.putExtra(EnglishWordInfoActivity.EXTRA_WORD_ID, word.wordId)
            intent.putExtra(EnglishWordInfoActivity.EXTRA_WORD_NAME, word.wordName)
            startActivityForResult(intent, REQUEST_CODE_VIEW_WORD)
        }
        mRecyclerView = findViewById<RecyclerView>(R.id.contentRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mEnglishWordAdapter
        prev_page = findViewById<FloatingActionButton>(R.id.prev_page)
        prev_page.setOnClickListener() {
            // The first page cannot go back, so the tap is ignored.
            if (mCurrentPage == 1L) {
                return@setOnClickListener;
            }
            mCurrentPage--;
            // Both buttons stay disabled until refreshPage's query callback turns them back on, so
            // quick repeated taps cannot skip several pages before a load finishes.
            prev_page.isEnabled = false;
            next_page.isEnabled = false;
            refreshPage()
            return@setOnClickListener;
        }
        next_page = findViewById<FloatingActionButton>(R.id.next_page)
        next_page.setOnClickListener() {
            // With no words mTotalPage is 0, so this check also blocks paging forward on an empty
            // list.
            if (mCurrentPage >= mTotalPage) {
                return@setOnClickListener;
            }
            mCurrentPage++;
            prev_page.isEnabled = false;
            next_page.isEnabled = false;
            refreshPage()
            return@setOnClickListener
        }
        initPageInfo()
    }

    override fun getContentLayout() = R.layout.english_word_list

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.word_english_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.let {
            val addId = it.findItem(R.id.action_save)
            // The save action is always hidden on this screen.
            addId.isVisible = false
            // These items are shown only when Constant.isMySelf is true.
            if (!Constant.isMySelf) {
                it.findItem(R.id.test_rich_editor).isVisible = false
                it.findItem(R.id.sort_by_illegiable).isVisible = false
                it.findItem(R.id.word_listen_test).isVisible = false
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.word_listen_test -> {
                startActivity(Intent(this, EnglishListenMenuActivity::class.java))
            }
            R.id.test_rich_editor -> {
                val intent = Intent(this, RichEditorActivity::class.java)
                startActivity(intent)
            }
            R.id.action_word_test -> {
                val intent = Intent(this, EnglishWordTestActivity::class.java)
                startActivity(intent)
            }
            R.id.sort_by_illegiable -> {
                NotebookDbUtil.queryAllWords(this) {
                    // With no words, no progress dialog is shown and sorting never starts.
                    if (it.size <= 0) {
                        return@queryAllWords
                    }
                    // The query result becomes the work queue that sortInternal drains from the
                    // front.
                    sortList = it
                    mProgressDialog = ProgressDialog(this)
                    if (mProgressDialog != null) {
                        mProgressDialog!!.setTitle(R.string.alert_title)
                        mProgressDialog!!.setMessage(getString(R.string.waiting_title))
                        mProgressDialog!!.setIcon(R.drawable.baseline_warning_24)
                        mProgressDialog!!.setCancelable(false)
                        mProgressDialog!!.show()
                    }
                    sortInternal()
                }
            }
            R.id.word_auto_test -> {
                val intent = Intent(this, EnglishWordAutoTestActivity::class.java)
                startActivity(intent)
            }
            R.id.word_image_id -> {
                val intent = Intent(this, EnglishWordImageActivity::class.java)
                startActivity(intent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initPageInfo() {
        NotebookDbUtil.queryWordTotal(this) {
            Log.i(TAG, "totalWords = $it");
            // For example, 120 words give left 20 and count 2, so 3 pages; exactly 100 words give
            // 2 pages.
            val left: Long = it % QUERY_STEP
            val count: Long = it / QUERY_STEP
            mTotalPage = if (left > 0) count + 1 else count;
            //总词 小于当前 页
            if (mCurrentPage > mTotalPage && mCurrentPage > 1) {
                // After the last word on the last page is deleted, say page 3 of a list that now
                // has 2 pages, the view steps back one page; it never goes below 1, so with zero
                // words it stays on page 1.
                mCurrentPage--;
            }
            refreshPage();
        }
    }

    private fun refreshPage() {
        // Offset of the first row on the current page, passed to the limit query along with the
        // page size.
        val startIndex = (mCurrentPage - 1) * QUERY_STEP
        Log.i(
            TAG,
            "refreshPage totalPage=$mTotalPage,currentPage=$mCurrentPage,startIndex=$startIndex"
        );
        NotebookDbUtil.queryWordByLimit(this, startIndex, QUERY_STEP, {
            prev_page.isEnabled = true;
            next_page.isEnabled = true;
            // An empty page clears the list and leaves the title as it was.
            if (it.size <= 0) {
                mEnglishWordAdapter.clear()
                return@queryWordByLimit
            }
            mEnglishWordAdapter.setWords(it)
            // The title is refreshed only after a page with words has loaded.
            setTopTitle(this.getString(R.string.title_english_word_current_page, mCurrentPage))
        })
    }

    override fun onAddWord(word: EnglishWord) {
        // Only words with wordIsChild equal to 0 are appended, and they go onto whatever page is
        // currently shown.
        if (word.wordIsChild == 0) {
            mEnglishWordAdapter.addWord(word)
        }
    }

private var sortList:ArrayList<EnglishWord> = ArrayList<EnglishWord>()
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Each call removes one word from the head of the queue and looks up entries for it. It
     * continues through callbacks: it recurses at once when nothing matches, or after the dialog
     * reports an index change. It stops when the queue is empty or the dialog's click listener
     * clears the queue.
     */
    fun sortInternal() {
        if (sortList.size <= 0) {
            Toast.makeText(this, "finish", Toast.LENGTH_SHORT).show()
            mProgressDialog!!.cancel()
            mProgressDialog = null
            return
        }
        val word = sortList.removeAt(0)
        // A null word name is sent as an empty string, and the word's own id and index go with it.
        NotebookDbUtil.queryWordByPrefixName(this, word.wordName ?: "", word.wordId, word.wordIndex) {
            if (it.size <=0) {
                sortInternal()
                return@queryWordByPrefixName
            }
            val helper = EnglishWordDialogHelper(this)
            helper.showDuplicateWordDialog(word, true, it, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // Emptying the queue means no further lookups are started, and the progress
                    // dialog is closed right here.
                    sortList.clear()
                    Toast.makeText(this@EnglishWordActivity, "finish", Toast.LENGTH_SHORT).show()
                    mProgressDialog!!.cancel()
                    mProgressDialog = null
                }
            }, { wordIds, newUpdateWordIndex ->
                updateNewWordIndex(wordIds, newUpdateWordIndex)
                sortInternal()
            })
        }
    }

    fun updateNewWordIndex(wordIds: ArrayList<Int>?, newUpdateWordIndex: Int) {
        // A null id list leaves the queue unchanged.
        if (wordIds == null) {
            return
        }
        // Only the first queued word with a matching id is changed.
        for (i in wordIds) {
            for (j in sortList) {
                if (i != null && i == j.wordId) {
                    j.wordIndex = newUpdateWordIndex
                    break;
                }
            }
        }
    }
}
