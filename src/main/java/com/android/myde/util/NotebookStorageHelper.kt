/*
 * Keeps the notebook folders under the app's external files directory and hands out File paths for
 * them. initStorageHelper must run first, because every other method reads the context it stores;
 * it also creates the Notebook folder. The English folder holds the database file and the voice,
 * images and articles folders, and each getter creates its folder when missing before returning
 * it. Articles are plain files handled by name, and word images are files named after the word.
 */
package com.android.myde.util

import android.content.Context
import com.android.myde.Log
import com.android.myde.provider.NotebookDBOpenHelper
import java.io.File
import java.io.FileFilter

object NotebookStorageHelper {
    private const val DIR_VOICE: String = "voice"
    private const val DIR_IMAGE: String = "images"
    private const val DIR_ARTICLES: String = "articles"
    /**
     * Set only by initStorageHelper; reading it before that throws, because it is lateinit.
     */
    private lateinit var mContext: Context

    const val SUFFIX_IMG: String = ".img"

    const val NAME_NOTEBOOK: String = "Notebook"
    const val DIR_ENGLISH: String = "English"
    const val CATALOGUE_FILE_NAME: String = "catalogues.xml"

    fun initStorageHelper(context: Context) {
        mContext = context
        getRootDir()
    }

    private fun getEnglishDir(): File {
        // getExternalFilesDir creates the Notebook folder itself, so only the English child needs
        // mkdirs here; the result of mkdirs is ignored, so the path is returned even when creation
        // fails.
        val rootdir = File(mContext.getExternalFilesDir(NAME_NOTEBOOK), DIR_ENGLISH)

        if (rootdir.exists()) {
            if (!rootdir.isDirectory) {
                rootdir.mkdirs()
            }
        } else {
            rootdir.mkdirs()
        }

        return rootdir
    }

    fun getFileRootDir(): File? {
        // An empty type name asks for the top of the app's external files directory; the result is
        // null when external storage is unavailable.
        return mContext.getExternalFilesDir("")
    }

    fun getRootDir(): File {

        val rootdir = File(getFileRootDir(), NAME_NOTEBOOK)

        if (!rootdir.exists()) {
            // mkdir makes one level only, which is enough because the parent comes from
            // getExternalFilesDir.
            rootdir.mkdir()
        }

        return rootdir
    }

    fun getDatabaseRootDir(): String {
        return File(getEnglishDir(), NotebookDBOpenHelper.DATABASE_NAME).toString()
    }

    fun getVoiceDir(): File {
        val voicerootdir = File(getEnglishDir(), DIR_VOICE)

        if (voicerootdir.exists()) {
            if (!voicerootdir.isDirectory) {
                voicerootdir.mkdirs()
            }
        } else {
            voicerootdir.mkdirs()
        }

        return voicerootdir
    }

    fun getArticleDir(): File {
        val article = File(getEnglishDir(), DIR_ARTICLES)

        if (article.exists()) {
            if (!article.isDirectory) {
                article.mkdirs()
            }
        } else {
            article.mkdirs()
        }

        return article
    }

    fun getArticles(): ArrayList<String> {
        val result = ArrayList<String>()
        val articleDir = getArticleDir()
        // Keeps each entry whose extension, with a dot added, differs from BPM_EXTENSION, so
        // notes.txt is compared as .txt; only names are returned, and a null listing yields an
        // empty list.
        articleDir.listFiles(FileFilter { pathname ->
            Log.i("TAG", "pathname=$pathname")
            ".${pathname?.extension}" != EnglishWordAudioFileHelper.BPM_EXTENSION
        })?.forEach {
            result.add(it.name)
        }

        return result
    }

    fun delArticle(name: String) {
        val articleDir = getArticleDir()

        val article = File(articleDir, name)

        if (article.exists()) {
            article.delete()
        }
    }

    fun createArticle(name: String): Boolean {
        val articleDir = getArticleDir()

        val article = File(articleDir, name)

        if (!article.exists()) {
            // Returns true once creation has been attempted and false when the name is already
            // taken; createNewFile can throw IOException.
            article.createNewFile()
            return true
        }

        return false
    }

    fun getWordImageDir(): File {
        val imagerootdir = File(getEnglishDir(), DIR_IMAGE)

        if (imagerootdir.exists()) {
            if (!imagerootdir.isDirectory) {
                imagerootdir.mkdirs()
            }
        } else {
            imagerootdir.mkdirs()
        }

        return imagerootdir
    }

    /**
     * 取得图片文件名
     */
    fun getWordImageName(wordName: String, exist: Boolean = false): String {
        //图片名为单词名称，已存在时追加时间戳：单词名称_时间戳
        return if (exist) "${wordName}_${System.currentTimeMillis()}" else wordName
    }

    fun wordImageExist(imageName: String): Boolean {
        val image = getWordImage(imageName)

        return image.exists()
    }

    fun getWordImage(imageName: String): File {
        // An image named apple maps to images/apple.img inside the English folder.
        return File(getWordImageDir(), imageName + SUFFIX_IMG)
    }

    fun removeWordImage(imageName: String) {
        val imagesrc = getWordImage(imageName)

        if (imagesrc.exists()) {
            imagesrc.delete()
        }
    }
}
