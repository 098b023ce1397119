/*
 * Lists notebook words whose names fuzzily match a search string, and lets the user open one or
 * merge the indexes of selected duplicates. The search name comes from the intent in onCreate and
 * again from each later onNewIntent. Either way it goes to queryWord, which clears the adapter,
 * asks NotebookDbUtil for matches, and shows a toast when none come back. Tapping a row starts the
 * detail screen with the word's id and name. The floating button opens a merge confirmation only
 * when the adapter reports at least one selected duplicate id.
 */
package com.android.myde.notebook

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.myde.Log
import com.android.myde.R
import com.android.myde.notebook.adapter.EnglishWordSearchAdapter
import com.android.myde.util.EnglishWord
import com.android.myde.util.NotebookDbUtil
import com.google.android.material.floatingactionbutton.FloatingActionButton

class EnglishWordSearchResultActivity : EnglishWordBaseActivity() {

    private val TAG: String = "EnglishWordSearchResultActivity"

    companion object {
        public const val EXTRA_SEARCH_NAME: String = "extra_search_name"
    }

    private var name: String? = null
    private lateinit var mAdapter: EnglishWordSearchAdapter
    private lateinit var searchResultList: RecyclerView

    /**
     * Reruns the search when an existing instance receives a new intent; the name extra must be
     * present or the assertion throws.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        name = intent?.getStringExtra(EXTRA_SEARCH_NAME)
        queryWord(name!!)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        name = intent.getStringExtra(EXTRA_SEARCH_NAME)
        Log.i(TAG, "name=" + name)
        val context = this@EnglishWordSearchResultActivity
        // A row click opens the detail screen keyed by id and name, the two extras it reads in
        // onCreate; it is started without a request code, so its RESULT_ codes are not read here.
        mAdapter = EnglishWordSearchAdapter(context) { position: Int, word: EnglishWord ->
            val intent = Intent(this@EnglishWordSearchResultActivity, EnglishWordInfoActivity::class.java)
            intent.putExtra(EnglishWordInfoActivity.EXTRA_WORD_ID, word.wordId)
            intent.putExtra(EnglishWordInfoActivity.EXTRA_WORD_NAME, word.wordName)
            startActivity(intent)
        }
        searchResultList = findViewById(R.id.searchResultList)
        searchResultList.layoutManager = LinearLayoutManager(context)
        searchResultList.adapter = mAdapter
        findViewById<FloatingActionButton>(R.id.mergeSearchWordIndexBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With no duplicates selected the click is ignored, so the dialog only appears
                // when there is something to merge.
                if (mAdapter.getDuplicateSelectedWordId().size <= 0) {
                    return
                }
                showMergeDialog()
            }

        })
        // The adapter and list must be set up before this call, because queryWord clears and
        // refills mAdapter.
        queryWord(name!!)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Hides the save action, which has no use on a search result screen.
        menu?.findItem(R.id.action_save)?.setVisible(false)
        return super.onPrepareOptionsMenu(menu)
    }

    private fun showMergeDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.alert_title)
        builder.setIcon(R.drawable.baseline_warning_24)
        builder.setMessage(R.string.merge_word_index_title)
        builder.setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, p1: Int) {
                val context: Context = this@EnglishWordSearchResultActivity
                // Sends every selected duplicate id along with the index of the first selected
                // word; the list is not reloaded afterwards.
                NotebookDbUtil.updateWordIndex(context, mAdapter.getDuplicateSelectedWordId(), mAdapter.getFirstSelectWordIndex())
            }

        })
        builder.setNegativeButton(android.R.string.cancel, null)
        val dialog = builder.create()
        // Not cancelable, so only OK or Cancel closes it.
        dialog.setCancelable(false)
        dialog.show()
    }

    private fun queryWord(name: String) {
        // Cleared first so matches from an earlier search never mix with the new ones.
        mAdapter.clear()
        val word: EnglishWord = EnglishWord()
        word.wordName = name
        NotebookDbUtil.queryWordFuzzy(this, word) { words: ArrayList<EnglishWord> ->
            if (words.size <= 0) {
                Toast.makeText(this@EnglishWordSearchResultActivity, getString(R.string.not_found_word), Toast.LENGTH_LONG).show()
            } else {
                mAdapter.setWords(words)
            }
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.search_result
    }
}
