/*
 * Shows the stored article titles as a vertical list and lets the user open, add or delete them.
 * onCreate loads the titles into mDatas and passes them to the adapter. Each later change edits
 * mDatas and then calls notifyDataSetChanged. A tap opens EnglishArticleActivity for that title,
 * and a long press deletes the article after a confirmation dialog. The options menu adds new
 * titles.
 */
package com.android.myde.notebook

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.myde.AddArticleDialog
import com.android.myde.DeleteArticleDialog
import com.android.myde.NotebookBaseActivity
import com.android.myde.OperateTipDialog
import com.android.myde.R
import com.android.myde.notebook.adapter.EnglishArticleAdapter
import com.android.myde.notebook.adapter.OnArticleListen
import com.android.myde.util.Constant
import com.android.myde.util.EnglishArticleAudioHelper
import com.android.myde.util.NotebookStorageHelper

class EnglishListenMenuActivity : NotebookBaseActivity() {

    private lateinit var mEnglishArticleAdapter: EnglishArticleAdapter
    private lateinit var mDatas: ArrayList<String>
    private lateinit var mRecyclerView: RecyclerView

    /**
     * Key for the "hint already seen" flag in the default shared preferences.
     */
    private val EXTRA_READ_LISTEN_TIPS = "extra_read_listen_tips"

    private fun isReadTips(): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(this)
            .getBoolean(EXTRA_READ_LISTEN_TIPS, false)
    }

    /**
     * commit writes synchronously, so the flag is stored before this returns.
     */
    private fun setReadTips(succ: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(this)
            .edit().putBoolean(EXTRA_READ_LISTEN_TIPS, succ).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTopTitle(getString(R.string.english_word_listen_title))
        // Show the usage hint once, unless running as the owner
        if (!Constant.isMySelf && !isReadTips()) {
            OperateTipDialog(R.string.english_listen_hint, {
                // The flag is set only from the dialog's callback, so the hint shows again on each
                // create until that callback runs.
                setReadTips(true)
            }
            ).show(supportFragmentManager)
        }
        // Both click handlers use the adapter position as an index into mDatas, so its order must
        // match the displayed rows.
        mDatas = NotebookStorageHelper.getArticles()
        mEnglishArticleAdapter = EnglishArticleAdapter(this, object : OnArticleListen {
            override fun onClick(position: Int) {
                var intent = Intent(this@EnglishListenMenuActivity, EnglishArticleActivity::class.java)
                intent.putExtra(EnglishArticleActivity.EXTRA_ARTICLE_TITLE, mDatas[position])
                startActivity(intent)
            }

            override fun onLongClick(position: Int) {
                DeleteArticleDialog ({
                    // The storage entry and the audio are removed by title before removeAt.
                    // Removing first would shift later entries, and mDatas[position] would then
                    // name the next article.
                    NotebookStorageHelper.delArticle(mDatas[position])
                    EnglishArticleAudioHelper.deleteArticleAudio(mDatas[position])
                    mDatas.removeAt(position)
                    mEnglishArticleAdapter.notifyDataSetChanged()
                }).show(supportFragmentManager)
            }

        })
        mEnglishArticleAdapter.setData(mDatas)
        mRecyclerView = findViewById(R.id.contentRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mEnglishArticleAdapter
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.english_article_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_english_listen
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.add_article) {
            AddArticleDialog({ title: String ->
                if (!NotebookStorageHelper.createArticle(title)) {
                    Toast.makeText(
                        this,
                        R.string.title_file_exist,
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    // The new title goes to the end of the list, so it appears as the last row.
                    mDatas.add(title)
                    mEnglishArticleAdapter.notifyDataSetChanged()
                }
            }).show(supportFragmentManager)
        }
        // Every menu item, including ones other than add_article, is reported as handled.
        return true
    }
}
