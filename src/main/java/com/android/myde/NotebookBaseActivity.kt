/*
 * Shared base for the notebook screens. It places the subclass's content layout inside a drawer
 * layout, sets up the top toolbar, and fills the drawer menu with one item for each sub-catalogue
 * of NotebookCatalogueHelper.mCatalogue. A drawer click does one of three things: it opens the add
 * or delete category dialog, it starts EnglishWordActivity, or, when the title matches a
 * sub-catalogue name, it sets NotebookCatalogueHelper.mCurrentCatalogue and starts
 * CatalogueActivity. Every added item takes its id from the menuId counter and is recorded in
 * mCustomMenuItem, so a later delete can find the item's id from its title. A delete passes
 * through a picker dialog and then a confirmation dialog before the catalogue helper removes the
 * category.
 */
package com.android.myde

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.android.myde.content.NotebookCatalogueHelper
import com.android.myde.notebook.CatalogueActivity
import com.android.myde.notebook.EnglishWordActivity
import com.android.myde.util.NotebookStorageHelper
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputEditText
import java.io.File

/**
 * 笔记本主界面
 *
 * 该主界面主要负责顶部菜单栏和侧边滑动菜单栏的展示以及动作的响应
 *
 * 各子类必须实现getContentLayout()接口用于绑定自己内容部分的layout
 *
 * 各子类可选实现processMenuClick()接口，在侧边菜单的目录项被点击时调用
 */

abstract class NotebookBaseActivity : AppCompatActivity() {
    private val TAG = "NotebookBaseActivity"
    private lateinit var drawerParent: DrawerLayout
    private lateinit var topActionBar: MaterialToolbar
    private lateinit var mMainContent: FrameLayout
    /**
     * These hold the most recent add dialog and its input field, which the OK listener reads.
     */
    private lateinit var mDialog: AlertDialog
    private lateinit var mInputCategoryName: TextInputEditText
    /**
     * Protected so that subclasses can reach the drawer menu.
     */
    protected lateinit var mNavigationView: NavigationView
    /**
     * The counter is incremented before each add, so the first catalogue item gets id 2. With
     * three sub-catalogues the ids are 2, 3 and 4, and the next category added by hand gets 5.
     */
    protected var menuId = 1
    /**
     * Only items added in code are tracked here, and the delete dialog searches this list by
     * title.
     */
    protected val mCustomMenuItem: ArrayList<CustomMenuItem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notebook_base_activity)
        mMainContent = findViewById(R.id.main_content)
        // The layout is inflated without a parent, so addView gives its root the frame's default
        // layout parameters in place of its own layout_ attributes.
        var inflateView = LayoutInflater.from(this).inflate(getContentLayout(), null)
        mMainContent.addView(inflateView)

        initTopBarView()
        // This must follow initTopBarView, which assigns the lateinit mNavigationView that
        // initOtherContent reads.
        initOtherContent()
    }

    /**
     * 各子类必须覆盖本接口，提供自己的布局资源
     *
     */
    abstract fun getContentLayout(): Int

    protected fun setTopTitle(title: String) {
        setTitle(title)
    }

    private fun initTopBarView() {
        drawerParent = findViewById(R.id.drawerParent)
        topActionBar = findViewById(R.id.topActionBar)
        setSupportActionBar(topActionBar)
        // The toolbar's navigation icon opens the drawer from the left edge.
        topActionBar.setNavigationOnClickListener {
            drawerParent.openDrawer(Gravity.LEFT)
        }

        mNavigationView = findViewById(R.id.navigation)
        // The listener always returns false, so the clicked item is never shown as selected.
        mNavigationView.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                val id = item.itemId
                Log.i(TAG, "menuId = $id")

                // The add and delete entries return before the drawer is closed, so the drawer
                // stays open behind their dialogs.
                if (id == R.id.drawerAddMenu) {
                    showInsertCategoryDialog()
                    return false
                } else if (id == R.id.drawerDelMenu) {
                    showDelCategoryDialog()
                    return false
                } else if (id == R.id.englishWord) {
                    val intent = Intent(this@NotebookBaseActivity, EnglishWordActivity::class.java)
                    startActivity(intent)
                    drawerParent.closeDrawer(Gravity.LEFT)
                    return false
                }

                // Catalogue items are matched by title, not by id, and the first matching name
                // wins. processMenuClick runs before mCurrentCatalogue changes, so a subclass hook
                // still sees the catalogue that was current before.
                val name = item.title.toString()
                for (catalogue in NotebookCatalogueHelper.mCatalogue.mSubCatalogue) {
                    if (name == catalogue.mName) {
                        processMenuClick()
                        NotebookCatalogueHelper.mCurrentCatalogue = catalogue
                        val intent = Intent(this@NotebookBaseActivity, CatalogueActivity::class.java)
                        startActivity(intent)

                        break
                    }
                }
                // This also runs when no name matches, and then the drawer only closes.
                drawerParent.closeDrawer(Gravity.LEFT)
                return false
            }
        })
    }

    private fun showInsertCategoryDialog() {
        val builder = AlertDialog.Builder(this@NotebookBaseActivity)
        builder.setTitle(R.string.title_add_category)
        builder.setIcon(R.drawable.baseline_add_alert_24);
        var view = LayoutInflater.from(this).inflate(R.layout.insert_category, null)
        mInputCategoryName = view.findViewById(R.id.input_category_name)
        builder.setView(view)
        // The buttons get null listeners here and OK is given its real handler after show(). That
        // way an empty name leaves the dialog open instead of letting the default handler dismiss
        // it.
        builder.setPositiveButton(android.R.string.ok, null)
        builder.setNegativeButton(android.R.string.cancel, null)
        mDialog = builder.create()
        mDialog.setCancelable(false)
        mDialog.show()

        // getButton returns null until the dialog has been shown, so this listener can only be
        // attached after show().
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener() {
            var name = mInputCategoryName.text.toString().trim()

            if (TextUtils.isEmpty(name)) {
                Toast.makeText(this@NotebookBaseActivity, R.string.title_empty, Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }

            // A category counts as existing when a file or folder of that name is already in the
            // root directory. In that case the dialog closes and nothing is added.
            var rootDir = NotebookStorageHelper.getRootDir()
            val file = File(rootDir, name)
            if (file.exists()) {
                Toast.makeText(
                    this@NotebookBaseActivity,
                    R.string.title_content_exist,
                    Toast.LENGTH_SHORT
                ).show()
                mDialog.dismiss()
                return@setOnClickListener
            }

            // The new item takes the next id; if menuId was 4, the item gets 5. The item and id
            // are recorded before the catalogue helper stores the category.
            var menu = mNavigationView.menu
            menuId++
            var item = menu.add(R.id.groupid2, menuId, 0, name)
            item.setIcon(R.drawable.baseline_import_contacts_24)
            mCustomMenuItem.add(CustomMenuItem(item, menuId))
            NotebookCatalogueHelper.addCategoryBook(name)
            mDialog.dismiss()
        }
    }

    private fun showDelCategoryDialog() {
        // With no sub-catalogues there is nothing to pick, so no dialog opens.
        var size = NotebookCatalogueHelper.mCatalogue.mSubCatalogue.size
        if (size == 0) {
            return
        }

        val builder = AlertDialog.Builder(this@NotebookBaseActivity)
        builder.setTitle(R.string.del_category_title)
        builder.setIcon(R.drawable.baseline_warning_24)

        var view = LayoutInflater.from(this).inflate(R.layout.delete_catery_item, null)
        val autoCompleteTextView =
            view.findViewById<AutoCompleteTextView>(R.id.autoCompleteId)
        // The dropdown lists the sub-catalogue names in their current order.
        val dropdownOptions = Array(size) {
            NotebookCatalogueHelper.mCatalogue.mSubCatalogue[it].mName
        }
        val dropdownAdapter = ArrayAdapter(this, R.layout.list_item, dropdownOptions)
        autoCompleteTextView.setAdapter(dropdownAdapter)
        builder.setView(view)
        builder.setPositiveButton(android.R.string.ok, null)
        builder.setNegativeButton(android.R.string.cancel, null)
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.show()
        // The picker closes first, and the field's current text is then passed to the confirmation
        // dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener() {
            Log.i(TAG, "selfView = ${autoCompleteTextView.text}")
            dialog.dismiss()
            showConfirmDelCategoryDialog(autoCompleteTextView.text.toString())
        }
    }

    private fun showConfirmDelCategoryDialog(text: String) {
        // This repeats the size check because the confirmation dialog is its own entry point.
        var size = NotebookCatalogueHelper.mCatalogue.mSubCatalogue.size
        if (size == 0) {
            return
        }

        val builder = AlertDialog.Builder(this@NotebookBaseActivity)
        builder.setTitle(R.string.del_category_title)
        builder.setIcon(R.drawable.baseline_warning_24)
        var string = getString(R.string.confirm_del_category_title, text)
        builder.setMessage(string)

        builder.setPositiveButton(android.R.string.ok, null)
        builder.setNegativeButton(android.R.string.cancel, null)
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.show()
        // The category is removed from the catalogue helper first. Then only the first tracked
        // item whose title equals the text is removed from the menu, and iterator.remove keeps
        // mCustomMenuItem in step with the menu.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener() {
            NotebookCatalogueHelper.delCategory(text)
            var menu = mNavigationView.menu
            val iterator = mCustomMenuItem.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                Log.i(TAG, "remove name = $text item.mItem.getTitle() = ${item.mItem.title}")
                if (item.mItem.title == text) {
                    Log.i(TAG, "remove item = $text itemId = ${item.mMenuId}")
                    menu.removeItem(item.mMenuId)
                    iterator.remove()
                    break
                }
            }
            dialog.dismiss()
        }
    }

    private fun initOtherContent() {
        // When no catalogue is loaded, the drawer keeps only its fixed entries.
        if (NotebookCatalogueHelper.mCatalogue == null) {
            return
        }
        var menu = mNavigationView.menu
        for (catalogue in NotebookCatalogueHelper.mCatalogue.mSubCatalogue) {
            menuId++
            var item = menu.add(R.id.groupid2, menuId, 0, catalogue.mName)
            mCustomMenuItem.add(CustomMenuItem(item, menuId))
            item.setIcon(R.drawable.baseline_import_contacts_24)
        }
    }

    /**
     * 各子类可选覆盖本接口，在侧边菜单的目录项被点击、打开目录页之前调用
     */
    protected open fun processMenuClick() {

    }

    /**
     * Pairs a drawer menu item with the id it was added under, since removeItem needs the id.
     */
    inner class CustomMenuItem(var mItem: MenuItem, var mMenuId: Int)
}
