/*
 * Keeps two in-memory trees of NoteBookCatalogue nodes in step with XML catalogue files. One is
 * the main tree of books, stored in a file under the storage root. The other is the tree of the
 * book last opened, stored inside that book's directory. The parse methods read a file with dom4j
 * into a fresh root node, turning nested dir and file elements into child nodes. The add, rename
 * and remove methods find a node by full path, change its children and then rewrite the whole file
 * from the tree, so parseMainCatalogue must run before the main-tree methods and
 * parseBookCatalogue before the book-tree ones.
 */
package com.android.myde.content

import android.text.TextUtils
import com.android.myde.Log
import com.android.myde.notebook.CatalogueActivity
import com.android.myde.util.NotebookStorageHelper
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.PrintWriter
import java.io.UnsupportedEncodingException
import java.io.Writer
import org.dom4j.Document
import org.dom4j.DocumentException
import org.dom4j.DocumentHelper
import org.dom4j.Element
import org.dom4j.io.OutputFormat
import org.dom4j.io.SAXReader
import org.dom4j.io.XMLWriter
import org.xml.sax.SAXException

/**
 * The trees live in a singleton, so every caller in the process shares them, and none of the
 * methods here take a lock.
 */
object NotebookCatalogueHelper {
    private const val TAG = "CatalogueHelper"
    /**
     * XML format: a content root carrying the tree's name, holding nested dir elements and leaf
     * file elements, each with a name attribute.
     */
    private const val TAG_CONTENT = "content"
    private const val TAG_DIR = "dir"
    private const val TAG_FILE = "file"
    private const val ATTR_NAME = "name"
    /**
     * Makes parseMainCatalogue parse only once. The flag is not set when file creation fails, so
     * a later call retries.
     */
    private var initialized = false
    var mCurrentCatalogue: NoteBookCatalogue? = null;
    /**
     * Main tree, assigned by parseMainCatalogue and changed by delCategory and addCategoryBook,
     * which write it back through updateMainCatalogues.
     */
    lateinit var mCatalogue: NoteBookCatalogue

    /**
     * Tree of the opened book; each parseBookCatalogue call replaces it, so the sub-catalogue
     * methods always edit and write that book's file.
     */
    lateinit var mBookCatalogue: NoteBookCatalogue

    /**
     * Removes only the first top-level entry whose name matches, then deletes the directory of
     * that name under the storage root and rewrites the main file; with no match nothing on disk
     * is touched.
     */
    fun delCategory(name: String) {
        val iterator = mCatalogue.mSubCatalogue.iterator()
        var removed = false
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (name == item.mName) {
                iterator.remove();
                removed = true
                break;
            }
        }
        if (!removed) return
        val rootDir = NotebookStorageHelper.getRootDir()
        val absPath = "${rootDir}${File.separator}${name}"
        CatalogueActivity.execDeleteFile(absPath)
        updateMainCatalogues()
    }

    /**
     * Logs every node below the given one, depth first, descending only into directory nodes.
     */
    private fun displayCatalogues(catalogue: NoteBookCatalogue) {
        val items = catalogue.mSubCatalogue
        for (sub in items) {
            Log.i(TAG, "Name = ${sub.fullPath} size = ${sub.mSubCatalogue.size}")
            if (sub.mIsDir) {
                displayCatalogues(sub)
            }
        }
    }

    /**
     * Depth-first search by fullPath: the given node is checked first, then each directory child
     * and its subtree in list order, so the first match in that order wins; a file node is
     * returned only when it is the node passed in.
     */
    private fun findCatalogue(
        parent: NoteBookCatalogue,
        currentFullDir: String
    ): NoteBookCatalogue? {
        Log.i(TAG, "findCatalogue parent = ${parent.fullPath}")
        if (currentFullDir == parent.fullPath) {
            return parent
        }
        val subItems = parent.mSubCatalogue
        for (sub in subItems) {
            Log.i(TAG, "find sub.getFullPath() = ${sub.fullPath} isdir = ${sub.mIsDir}")
            if (sub.mIsDir) {
                if (currentFullDir == sub.fullPath) {
                    Log.i(TAG, "find:${sub.fullPath} return")
                    return sub
                } else {
                    val cl = findCatalogue(sub, currentFullDir)
                    if (cl != null) {
                        Log.i(TAG, "find: cl = ${cl.fullPath} return")
                        return cl;
                    }
                }
            }
        }
        return null
    }


    /**
     * Inserts catalogue under the directory node whose fullPath equals currentFullDir and rewrites
     * the book file; returns false and changes nothing if no such node exists.
     */
    fun addSubCatalogue(
        currentFullDir: String,
        catalogue: NoteBookCatalogue,
        insertPos: Int
    ): Boolean {
        Log.i(TAG, "need add  = ${catalogue.fullPath} to :${currentFullDir}")
        // The search starts at mBookCatalogue, so parseBookCatalogue must have run first.
        // Otherwise the lateinit access throws.
        val currentCatalog = findCatalogue(mBookCatalogue, currentFullDir)
        if (currentCatalog == null) {
            Log.i(TAG, "add new file/dir failed,for not found:${currentFullDir}")
            return false
        }
        Log.i(TAG, "insert to:${currentCatalog.fullPath} at :${insertPos}")
        // INSERT_LAST_POSITION appends; any other value is passed on as an index.
        if (insertPos == NoteBookCatalogue.INSERT_LAST_POSITION) {
            currentCatalog.addSubCatalogue(catalogue)
        } else {
            currentCatalog.addSubCatalogue(catalogue, insertPos)
        }
        updateBookCatalogue()
        displayCatalogues(currentCatalog)
        return true
    }

    /**
     * Rewrites mPath of every node below parent, handling each child's subtree before the child
     * itself; parent's own mPath is left unchanged.
     */
    private fun renameDir(
        parent: NoteBookCatalogue,
        oldPathPrefix: String,
        newPathPrefix: String
    ) {
        val isDir = parent.mIsDir;
        val subItems = parent.mSubCatalogue
        for (sub in subItems) {
            if (isDir) {
                // Each recursive call checks the child's own mIsDir, so only directory nodes go
                // deeper.
                renameDir(sub, oldPathPrefix, newPathPrefix);
            }
            Log.i(TAG, "renameDir :${sub.fullPath} oldPathPrefix:${oldPathPrefix} to :${newPathPrefix}")
            sub.mPath = sub.mPath.replace(oldPathPrefix, newPathPrefix)
        }
    }

    /**
     * removePosition is the index of the item to rename among the found directory's children.
     */
    fun renameSubCatalogue(
        currentFullDir: String,
        removePosition: Int,
        newName: String
    ): Boolean {
        val currentCatalog = findCatalogue(mBookCatalogue, currentFullDir)
        if (currentCatalog == null) {
            Log.i(TAG, "need rename file/dir failed,for not found:${currentFullDir}")
            return false
        }
        Log.i(TAG, "currentDir:${currentFullDir} rename position:${removePosition} in :${currentCatalog.fullPath}")
        val renameItem = currentCatalog.mSubCatalogue[removePosition]
        // Descendant paths containing the item's current fullPath get the item's mPath joined with
        // newName in its place; the item keeps its own mPath and only its name changes next.
        renameDir(renameItem, renameItem.fullPath, "${renameItem.mPath}${File.separator}${newName}")
        renameItem.mName = newName;
        updateBookCatalogue()
        displayCatalogues(currentCatalog)
        return true
    }

    /**
     * Drops the child at removePosition from the tree and rewrites the book file without deleting
     * anything on disk; a position outside the child list makes removeAt throw rather than return
     * false.
     */
    fun removeSubCatalogue(currentFullDir: String, removePosition: Int): Boolean {
        val currentCatalog = findCatalogue(mBookCatalogue, currentFullDir)
        if (currentCatalog == null) {
            Log.i(TAG, "need remove file/dir failed,for not found:${currentFullDir}")
            return false
        }
        Log.i(TAG, "remove position:${removePosition} in :${currentCatalog.fullPath}")
        currentCatalog.mSubCatalogue.removeAt(removePosition)
        updateBookCatalogue()
        displayCatalogues(currentCatalog)
        return true
    }

    /**
     * Replaces mBookCatalogue with a fresh root named after the given book and fills it from the
     * book's file, creating that file first if it is missing.
     */
    fun parseBookCatalogue(currentCatalogue: NoteBookCatalogue) {
        // The book file lives inside the book directory, named after the book plus
        // CATALOGUE_FILE_EXTENSION.
        val cataloguesFile =
            File(
                currentCatalogue.fullPath + File.separator + currentCatalogue.mName + NoteBookCatalogue.CATALOGUE_FILE_EXTENSION
            )
        if (!cataloguesFile.exists()) {
            Log.i(TAG, "${cataloguesFile} not exist...")
            try {
                cataloguesFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
                // Returning here skips the assignment below, so mBookCatalogue keeps its earlier
                // tree or stays uninitialized.
                return
            }
        }
        // parseElement only appends, so a new root keeps the file's entries from being added to an
        // earlier tree.
        mBookCatalogue = NoteBookCatalogue(
            currentCatalogue.mName,
            currentCatalogue.mPath,
            true
        );
        parseInternal(cataloguesFile, mBookCatalogue)
    }

    fun parseMainCatalogue() {
        if (initialized) {
            return
        }
        val rootDir = NotebookStorageHelper.getRootDir()
        val cataloguesFile = File(rootDir, NotebookStorageHelper.CATALOGUE_FILE_NAME)
        if (!cataloguesFile.exists()) {
            Log.i(TAG, "${cataloguesFile} not exist...")
            try {
                cataloguesFile.createNewFile()
                mCatalogue = NoteBookCatalogue(
                    NotebookStorageHelper.NAME_NOTEBOOK,
                    NotebookStorageHelper.getFileRootDir().toString(),
                    true
                )
                // Writing the empty tree gives the new file a content root, so the parse below has
                // a document to read.
                updateMainCatalogues()
            } catch (e: IOException) {
                e.printStackTrace()
                Log.i(TAG, "parseMainCatalogue create file error:${e}")
                return
            }
        } else {
            mCatalogue = NoteBookCatalogue(
                NotebookStorageHelper.NAME_NOTEBOOK,
                NotebookStorageHelper.getFileRootDir().toString(),
                true
            )
        }
        parseInternal(cataloguesFile, mCatalogue)
        // Set even when parseInternal met a parse error, so that error is not retried on later
        // calls.
        initialized = true
    }

    /**
     * Reads cataloguesFile and appends its entries below parent; a parse failure is only printed,
     * leaving parent with the children it already had.
     */
    private fun parseInternal(cataloguesFile: File, parent: NoteBookCatalogue) {
        val xml: SAXReader = SAXReader()
        try {
            // Refusing DOCTYPE declarations stops the parser from loading DTDs or external
            // entities named in the file.
            xml.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        } catch (e: SAXException) {
            // the underlying parser does not support this feature
        }
        try {
            val doc: Document = xml.read(cataloguesFile)
            val root = doc.rootElement
            parseElement(parent, root)
        } catch (e: DocumentException) {
            e.printStackTrace()
            // The next update rewrites the file from the empty tree, so an unreadable file that
            // holds anything is first kept aside.
            if (cataloguesFile.length() > 0) cataloguesFile.copyTo(File(cataloguesFile.path + ".bak"), true)
        }
    }

    /**
     * Walks ele's children in order, making a directory node, filled recursively, for each dir
     * element and a leaf node for each file element; any other tag is skipped with everything
     * inside it.
     */
    private fun parseElement(parentCatalogue: NoteBookCatalogue, ele: Element) {
        val iterator = ele.elementIterator()
        while (iterator.hasNext()) {
            val childEle: Element = iterator.next()
            val tag = childEle.name
            if (TAG_DIR == tag) {
                val name = childEle.attributeValue(ATTR_NAME)
                // A parent with an empty name hands down its mPath, any other parent its fullPath,
                // so each child's mPath names the directory that holds it.
                val path = if (TextUtils.isEmpty(parentCatalogue.mName)) {
                    parentCatalogue.mPath
                } else {
                    parentCatalogue.fullPath
                }
                Log.i(TAG, "TAG:${tag} name:${name} path=${path}")
                val subDir = NoteBookCatalogue(name, path, true)
                parentCatalogue.addSubCatalogue(subDir)
                parseElement(subDir, childEle)
            } else if (TAG_FILE == tag) {
                val name = childEle.attributeValue(ATTR_NAME)
                val path = if (TextUtils.isEmpty(parentCatalogue.mName)) {
                    parentCatalogue.mPath
                } else {
                    parentCatalogue.fullPath
                }
                Log.i(TAG, "TAG:${tag} name:${name} path=${path}")
                parentCatalogue.addSubCatalogue(NoteBookCatalogue(name, path, false))
            }
        }
    }

    /**
     * Creates a book directory under the storage root with an empty catalogue file inside it, adds
     * the book to the main tree and rewrites both files; a null bookName throws at the !! below.
     */
    fun addCategoryBook(bookName: String?): Boolean {
        val rootDir = NotebookStorageHelper.getRootDir().toString()
        val catalogue = NoteBookCatalogue(bookName!!, rootDir, true)
        val bookDir = File(catalogue.fullPath)
        // mkdirs returns false when the directory already exists, so a book name already on disk
        // is rejected before the tree changes.
        if (!bookDir.mkdirs()) {
            return false
        }
        val bookCatalogue = catalogue.mName + NoteBookCatalogue.CATALOGUE_FILE_EXTENSION
        val cataloguesFile = File(bookDir, bookCatalogue)
        Log.i(TAG, "createBookCatalogue file.path=${cataloguesFile}")
        if (!cataloguesFile.exists()) {
            try {
                cataloguesFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
                return false;
            }
        }
        mCatalogue.addSubCatalogue(catalogue)
        // The new book node has no children yet, so its file gets just a content root carrying the
        // book's name.
        updateCatalogueInternal(catalogue, cataloguesFile)
        updateMainCatalogues()
        return true;
    }

    /**
     * If the file cannot be created, this returns without writing, leaving the tree changed in
     * memory only; updateBookCatalogue does the same.
     */
    private fun updateMainCatalogues() {
        val rootDir = NotebookStorageHelper.getRootDir()
        val cataloguesFile = File(rootDir, NotebookStorageHelper.CATALOGUE_FILE_NAME)
        Log.i(TAG, "updateCatalogue file.path=${cataloguesFile}")
        if (!cataloguesFile.exists()) {
            try {
                cataloguesFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
                return
            }
        }
        updateCatalogueInternal(mCatalogue, cataloguesFile)
    }

    fun updateBookCatalogue() {
        // Built the same way as in parseBookCatalogue, so writes go to the file the tree was read
        // from.
        val bookCatalogue =
            mBookCatalogue.fullPath + File.separator + mBookCatalogue.mName + NoteBookCatalogue.CATALOGUE_FILE_EXTENSION
        val cataloguesFile = File(bookCatalogue)
        Log.i(TAG, "updateBookCatalogue file.path=${cataloguesFile}")
        if (!cataloguesFile.exists()) {
            try {
                cataloguesFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
                return
            }
        }
        updateCatalogueInternal(mBookCatalogue, cataloguesFile)
    }

    /**
     * Serialises the whole tree into a new document and overwrites cataloguesFile, since
     * PrintWriter truncates on open; errors are only printed, so callers still report success.
     */
    private fun updateCatalogueInternal(
        rootCatalogue: NoteBookCatalogue,
        cataloguesFile: File
    ) {
        val document: Document = DocumentHelper.createDocument()
        val root = document.addElement(TAG_CONTENT)
        root.addAttribute(ATTR_NAME, rootCatalogue.mName)
        addElement(root, rootCatalogue)
        var fileOutputStream: Writer? = null
        var xmlWriter: XMLWriter? = null;
        try {
            fileOutputStream = PrintWriter(cataloguesFile, "UTF-8")
            val format: OutputFormat = OutputFormat.createPrettyPrint()
            format.setEncoding("UTF-8")
            format.setTrimText(true)
            format.setIndent("    ")
            // Empty elements get separate open and close tags instead of the self-closing form.
            format.setExpandEmptyElements(true)
            xmlWriter = XMLWriter(fileOutputStream, format)
            xmlWriter.write(document)

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fileOutputStream?.flush()
                fileOutputStream?.close();
                xmlWriter?.flush();
                xmlWriter?.close();
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Appends one element per child in list order, so the written order matches the indexes used
     * by insertPos and removePosition; dir elements receive their children recursively.
     */
    private fun addElement(
        parent: Element,
        subCatalogue: NoteBookCatalogue
    ) {
        val parentName = parent.attributeValue(ATTR_NAME)
        Log.i(TAG, "addElement parent.name = ${parentName} subCatalogue.anme = ${subCatalogue.mName} subCatalogue.subItem.size = ${subCatalogue.mSubCatalogue.size}")
        val subItems = subCatalogue.mSubCatalogue
        for (addEle in subItems) {
            val isDir = addEle.mIsDir
            val tag = if (isDir) {
                TAG_DIR
            } else {
                TAG_FILE
            }
            val ele = parent.addElement(tag)
            ele.addAttribute(ATTR_NAME, addEle.mName)
            Log.i(TAG, "addElement parent is:${parent.attributeValue(ATTR_NAME)} addEle = ${addEle.mName} isdir = ${isDir}")
            if (isDir) {
                addElement(ele, addEle)
            }
        }
    }
}
