/*
 * Adds an English-word options menu on top of the notebook base screen. A submitted search opens
 * the search-result screen with the query, and the add item opens the add-word dialog. A word
 * returned from that dialog, when not null, goes to onAddWord, which subclasses override to react
 * to new words. The dialog helper is created in onCreate, so the menu handlers depend on onCreate
 * having run first.
 */
package com.android.myde.notebook

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.SearchView
import com.android.myde.NotebookBaseActivity
import com.android.myde.R
import com.android.myde.util.EnglishWord
import com.android.myde.util.EnglishWordDialogHelper

abstract class EnglishWordBaseActivity : NotebookBaseActivity() {

    private val TAG = "EnglishWordBaseActivity"

    private lateinit var mEnglishWordDialogHelper: EnglishWordDialogHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built here rather than at declaration because it needs the activity context; any menu
        // click before this point would fail on the uninitialized lateinit.
        mEnglishWordDialogHelper = EnglishWordDialogHelper(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.english_word_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.let {
            val item = it.findItem(R.id.search)
            val searchView = item.actionView as SearchView
            // The listener is attached again each time the menu is prepared. Only submit does
            // anything, and returning false keeps SearchView's default handling.
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    // The non-null assertion throws if the SearchView submits a null query.
                    queryEnglishWordByName(query!!)
                    return false
                }
                override fun onQueryTextChange(newText: String?): Boolean {
                    return false
                }
            })
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_add) {
            mEnglishWordDialogHelper.showAddWordDialog { word ->
                word?.let {
                    onAddWord(it)
                }
            }
        }
        // The superclass still receives every item, including the add item after its dialog has
        // been shown.
        return super.onOptionsItemSelected(item)
    }

    private fun queryEnglishWordByName(name: String) {
        val intent = Intent(this, EnglishWordSearchResultActivity::class.java)
        intent.putExtra(EnglishWordSearchResultActivity.EXTRA_SEARCH_NAME, name)
        startActivity(intent)
    }

    /**
     * Empty by default, so subclasses that don't override it ignore added words.
     */
    open fun onAddWord(word: EnglishWord) {}
}
