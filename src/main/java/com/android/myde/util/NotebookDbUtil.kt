/*
 * Reads and writes rows of the notebook's word table on behalf of the UI and returns the results
 * through callbacks. Every method except queryWordImageName works the same way: it fills an
 * AsyncParam with a task type and, where needed, a URI, selection, projection, sort or limit. It
 * then starts an EnglishWordAsyncTask and handles the Cursor in onPostResult. There, rows are
 * turned into EnglishWord objects by CursorParseHelper and the cursor is closed before the
 * caller's callback runs. Methods that target one word match by wordId unless it is -1, and by
 * wordName in that case.
 */
package com.android.myde.util

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.android.myde.Log
import com.android.myde.provider.AsyncParam
import com.android.myde.provider.EnglishWordAsyncTask
import com.android.myde.provider.EnglishWordAsyncTaskListen
import com.android.myde.provider.NotebookContentProvider
import com.android.myde.provider.NotebookDBOpenHelper
import com.android.myde.provider.NotebookDbHelper

object NotebookDbUtil {

    private const val TAG: String = "NotebookDbUtil"

    /**
     * Builds the projection used by queryWord and queryWordByLimit: ten columns, id first and the
     * child flag last. A new array is built on each call, so a caller cannot change the projection
     * seen by later queries.
     */
    private fun encapsulateProjectColumn(): Array<String> {
        return arrayOf(
            NotebookDBOpenHelper.TABLE_COL_ID,
            NotebookDBOpenHelper.TABLE_COL_NAME,
            NotebookDBOpenHelper.TABLE_COL_DESCRIPTION,
            NotebookDBOpenHelper.TABLE_COL_VOICE_SYMBOL,
            NotebookDBOpenHelper.TABLE_COL_SENTENCE,
            NotebookDBOpenHelper.TABLE_COL_WORDINDEX,
            NotebookDBOpenHelper.TABLE_COL_SENTENCE_CN,
            NotebookDBOpenHelper.TABLE_COL_IMAGE_NAME,
            NotebookDBOpenHelper.TABLE_COL_VOICE_NAME,
            NotebookDBOpenHelper.TABLE_COL_CHILDREN_OR_NOT
        )
    }

    // Names longer than four characters are shortened to their first half for fuzzy lookups.
    private fun getQueryName(src: String): String {
        var result = src
        val length = src.length
        if (length > 4) {
            // Integer division rounds down. For example, "apple" (5 chars) gives i = 2 and the
            // result is "ap", and "banana" (6) gives "ban". A 4-character name such as "bird" is
            // passed through whole.
            val i = length / 2
            result = src.substring(0, i)
        }
        return result
    }

    /**
     * Shortens the name with getQueryName and passes it as the only selection argument of a
     * by-name task; the match itself is built inside EnglishWordAsyncTask. A null or empty cursor
     * yields an empty list rather than no callback, so callers can always treat the result as a
     * list.
     */
    fun queryWordFuzzyByName(
        context: Context,
        queryName: String,
        callback: ((ArrayList<EnglishWord>) -> Unit)?,
    ) {
        val list = ArrayList<EnglishWord>()
        val queryName1 = getQueryName(queryName)
        val param = AsyncParam()
        param.uri = NotebookContentProvider.WORDS_URI
        param.taskType = EnglishWordAsyncTask.TASK_TYPE_QUERY_BY_NAME
        param.selectionArgs = arrayOf(queryName1)
        EnglishWordAsyncTask(context, object : EnglishWordAsyncTaskListen {
            override fun onPostResult(cursor: Cursor?, tasktype: Int, insertWordId: Int) {
                if (cursor == null || cursor.count <= 0) {
                    cursor?.close()
                    callback?.invoke(list)
                    return
                }
                while (cursor.moveToNext()) {
                    val word = CursorParseHelper.parseQueryWordCursor(cursor)
                    list.add(word)
                }
                cursor.close()
                callback?.invoke(list)
            }
        }).execute(param)
    }

    /**
     * Unlike queryWordFuzzyByName, this sends the full, unshortened wordName with the search task
     * type. A word with a null name gets an empty list at once and starts no background task.
     */
    fun queryWordFuzzy(
        context: Context,
        word: EnglishWord,
        callback: ((ArrayList<EnglishWord>) -> Unit)?,
    ) {
        val list = ArrayList<EnglishWord>()
        if (word.wordName == null) {
            callback?.invoke(list)
            return
        }
        val param = AsyncParam()
        param.uri = NotebookContentProvider.WORDS_URI
        param.taskType = EnglishWordAsyncTask.TASK_TYPE_QUERY_BYSEARCH
        param.selectionArgs = arrayOf(word.wordName!!)
        EnglishWordAsyncTask(context, object : EnglishWordAsyncTaskListen {
            override fun onPostResult(cursor: Cursor?, tasktype: Int, insertWordId: Int) {
                if (cursor == null || cursor.count <= 0) {
                    cursor?.close()
                    callback?.invoke(list)
                    return
                }
                while (cursor != null && cursor.moveToNext()) {
                    val word = CursorParseHelper.parseQueryWordCursor(cursor)
                    list.add(word)
                }
                cursor?.close()
                callback?.invoke(list)
            }
        }).execute(param)
    }

    /**
     * Sends three positional selection arguments: the shortened name, the word id and the word
     * index, in that order. Their order must match what the prefix-name task in
     * EnglishWordAsyncTask expects.
     */
    fun queryWordByPrefixName(
        context: Context,
        wordName: String,
        wordId: Int,
        wordIndex: Int,
        callback: ((ArrayList<EnglishWord>) -> Unit)?,
    ) {
        val queryName = getQueryName(wordName)
        val param = AsyncParam()
        param.uri = NotebookContentProvider.WORDS_URI
        param.taskType = EnglishWordAsyncTask.TASK_TYPE_QUERY_BY_PREFIX_NAME
        param.selectionArgs = arrayOf(queryName, wordId.toString(), wordIndex.toString())
        EnglishWordAsyncTask(context, object : EnglishWordAsyncTaskListen {
            override fun onPostResult(cursor: Cursor?, tasktype: Int, insertWordId: Int) {
                // The list is created inside the listener here, so each result delivery gets its
                // own list. An empty but non-null cursor skips the loop, is still closed, and
                // produces an empty list.
                val list = ArrayList<EnglishWord>()
                if (cursor == null) {
                    callback?.invoke(list)
                    return
                }
                while (cursor.moveToNext()) {
                    val word = CursorParseHelper.parseQueryWordCursor(cursor)
                    list.add(word)
                }
                cursor.close()
                callback?.invoke(list)
            }
        }).execute(param)
    }


    /**
     * Sets no selection, so the result is every row the sort-by-name task returns. Only a null
     * cursor short-circuits; an empty cursor falls through to the same empty list.
     */
    fun queryAllWords(context: Context, callback: ((ArrayList<EnglishWord>) -> Unit)?) {
        val list = ArrayList<EnglishWord>()
        val param = AsyncParam()
        param.uri = NotebookContentProvider.WORDS_URI
        param.taskType = EnglishWordAsyncTask.TASK_TYPE_SORT_BY_NAME
        EnglishWordAsyncTask(context, object : EnglishWordAsyncTaskListen {
            override fun onPostResult(cursor: Cursor?, tasktype: Int, insertWordId: Int) {
                if (cursor == null) {
                    callback?.invoke(list)
                    return
                }
                while (cursor.moveToNext()) {
                    val word = CursorParseHelper.parseQueryWordCursor(cursor)
                    list.add(word)
                }
                cursor.close()
                callback?.invoke(list)
            }
        }).execute(param)
    }

    /**
     * Fetches one word and hands the first matching row to the callback, or null when nothing
     * matches. If wordId is -1, wordName must be non-null, because the !! on the name throws a
     * NullPointerException otherwise.
     */
    fun queryWord(context: Context, word: EnglishWord, callback: (EnglishWord?) -> Unit) {
        val param = AsyncParam()
        param.uri = NotebookContentProvider.WORDS_URI
        param.taskType = EnglishWordAsyncTask.TASK_TYPE_QUERY
        param.projection = encapsulateProjectColumn()
        if (word.wordId != -1) {
            param.where = "id=?"
            param.selectionArgs = arrayOf(word.wordId.toString())
        } else {
            param.where = "name=?"
            param.selectionArgs = arrayOf(word.wordName!!)
        }
        // No ordering is requested. If several rows share a name, the word returned is whichever
        // row the provider yields first.
        param.sortOrder = null
        EnglishWordAsyncTask(context, object : EnglishWordAsyncTaskListen {
            override fun onPostResult(cursor: Cursor?, tasktype: Int, insertWordId: Int) {
                if (cursor == null || cursor.count <= 0) {
                    cursor?.close()
                    callback(null)
                    return
                }
                cursor.moveToFirst()
                val word = CursorParseHelper.parseQueryWordCursor(cursor)
                cursor.close()
                callback(word)
            }
        }).execute(param)
    }


    /**
     * Gives every word id in the list the same new word index. For example, ids [3, 7] and index 5
     * become projection ["3", "7"] and selectionArgs ["5"]. The ids travel in the projection
     * field, and no URI is set.
     */
    fun updateWordIndex(
        context: Context,
        needUpdateWordId: ArrayList<Int>,
        toUpdateWordIndex: Int,
        callback: (() -> Unit)? = null,
    ) {
        // An empty id list calls back immediately and starts no task.
        if (needUpdateWordId.size <= 0) {
            callback?.invoke()
            return
        }
        val param = AsyncParam()
        param.taskType = EnglishWordAsyncTask.TASK_TYPE_UPDATE_WORD_INDEX
        param.projection = Array(needUpdateWordId.size) { needUpdateWordId[it].toString() }
        param.selectionArgs = arrayOf(toUpdateWordIndex.toString())
        EnglishWordAsyncTask(context, object : EnglishWordAsyncTaskListen {
            override fun onPostResult(cursor: Cursor?, tasktype: Int, insertWordId: Int) {
                // The callback runs whatever the task returns; no success or row count reaches the
                // caller.
                cursor?.close()
                callback?.invoke()
            }
        }).execute(param)
    }

    /**
     * Rewrites only the name, phonetic symbol, description, sentence and translated sentence. Word
     * index, image, voice and child flag are left as stored. Unlike insertWord, null fields are
     * put as SQL NULL, because ContentValues.put stores null values as-is.
     */
    fun updateWord(context: Context, toUpdateWord: EnglishWord, callback: (() -> Unit)? = null) {
        val values = ContentValues()
        values.put(NotebookDBOpenHelper.TABLE_COL_NAME, toUpdateWord.wordName)
        values.put(NotebookDBOpenHelper.TABLE_COL_VOICE_SYMBOL, toUpdateWord.wordVoiceSymbol)
        values.put(NotebookDBOpenHelper.TABLE_COL_DESCRIPTION, toUpdateWord.wordDescription)
        values.put(NotebookDBOpenHelper.TABLE_COL_SENTENCE, toUpdateWord.wordSentence)
        values.put(NotebookDBOpenHelper.TABLE_COL_SENTENCE_CN, toUpdateWord.wordSentenceCN)
        val param = AsyncParam()
        param.uri = NotebookContentProvider.WORDS_URI
        param.values = values
        param.taskType = EnglishWordAsyncTask.TASK_TYPE_MODIFY
        Log.i(TAG, "update wordId = " + toUpdateWord.wordId)
        // This is the same id-or-name rule as queryWord: id -1 means match by name, which then
        // must be non-null.
        if (toUpdateWord.wordId != -1) {
            param.where = "id=?"
            param.selectionArgs = arrayOf(toUpdateWord.wordId.toString())
        } else {
            param.where = "name=?"
            param.selectionArgs = arrayOf(toUpdateWord.wordName!!)
        }
        EnglishWordAsyncTask(context, object : EnglishWordAsyncTaskListen {
            override fun onPostResult(cursor: Cursor?, tasktype: Int, insertWordId: Int) {
                cursor?.close()
                callback?.invoke()
            }
        }).execute(param)
    }

    /**
     * Deletes by id, or by name when wordId is -1. Matching by name removes every row with that
     * name, since the where clause is a plain equality.
     */
    fun deleteWord(context: Context, toDelWord: EnglishWord, callback: (() -> Unit)? = null) {
        val param = AsyncParam()
        param.uri = NotebookContentProvider.WORDS_URI
        param.taskType = EnglishWordAsyncTask.TASK_TYPE_DEL
        if (toDelWord.wordId != -1) {
            param.where = "id=?"
            param.selectionArgs = arrayOf(toDelWord.wordId.toString())
        } else {
            param.where = "name=?"
            param.selectionArgs = arrayOf(toDelWord.wordName!!)
        }
        EnglishWordAsyncTask(context, object : EnglishWordAsyncTaskListen {
            override fun onPostResult(cursor: Cursor?, tasktype: Int, insertWordId: Int) {
                cursor?.close()
                callback?.invoke()
            }
        }).execute(param)
    }

    /**
     * The callback gets the new row id from the task's insertWordId, not from the cursor. The
     * voice name column is not written here.
     */
    fun insertWord(context: Context, newWord: EnglishWord, callback: (Int) -> Unit) {
        val values = ContentValues()
        // Null text fields and a missing image name are replaced with empty strings, so a new row
        // never has NULL in these columns.
        values.put(NotebookDBOpenHelper.TABLE_COL_NAME, newWord.wordName ?: "")
        values.put(NotebookDBOpenHelper.TABLE_COL_VOICE_SYMBOL, newWord.wordVoiceSymbol ?: "")
        values.put(NotebookDBOpenHelper.TABLE_COL_DESCRIPTION, newWord.wordDescription ?: "")
        values.put(NotebookDBOpenHelper.TABLE_COL_SENTENCE, newWord.wordSentence ?: "")
        values.put(NotebookDBOpenHelper.TABLE_COL_SENTENCE_CN, newWord.wordSentenceCN ?: "")
        values.put(NotebookDBOpenHelper.TABLE_COL_IMAGE_NAME, newWord.imageName ?: "")
        values.put(NotebookDBOpenHelper.TABLE_COL_WORDINDEX, newWord.wordIndex)
        values.put(NotebookDBOpenHelper.TABLE_COL_CHILDREN_OR_NOT, newWord.wordIsChild)
        val param = AsyncParam()
        param.uri = NotebookContentProvider.WORDS_URI
        param.taskType = EnglishWordAsyncTask.TASK_TYPE_ADD
        param.values = values
        EnglishWordAsyncTask(context, object : EnglishWordAsyncTaskListen {
            override fun onPostResult(cursor: Cursor?, tasktype: Int, insertWordId: Int) {
                cursor?.close()
                callback(insertWordId)
            }
        }).execute(param)
    }

    /**
     * Reads the first column of the first row as an Int, and an absent or empty result becomes 0.
     * The task type is also passed to the task constructor as a second argument, which the list
     * queries do not do.
     */
    fun queryWordLastId(context: Context, callback: (Int) -> Unit) {
        Log.i(TAG, "user new queryWordLastIndex...")
        val param = AsyncParam()
        param.uri = NotebookContentProvider.WORDS_URI
        param.taskType = EnglishWordAsyncTask.TASK_TYPE_QUERY_LAST_ID
        EnglishWordAsyncTask(context, object : EnglishWordAsyncTaskListen {
            override fun onPostResult(cursor: Cursor?, tasktype: Int, insertWordId: Int) {
                var i = 0
                if (cursor == null || cursor.count <= 0) {
                    cursor?.close()
                    Log.i(TAG, "user new queryWordLastIndex...lastWordIndex = 0")
                    callback(0)
                    return
                }
                cursor.moveToFirst()
                    i = cursor.getInt(0)
                cursor.close()
                Log.i(TAG, "user new queryWordLastIndex...lastWordIndex = $i")
                callback(i)
            }
        }, EnglishWordAsyncTask.TASK_TYPE_QUERY_LAST_ID).execute(param)
    }

    /**
     * Works like queryWordLastId, but reads the first column as a Long total and falls back to 0
     * when nothing comes back.
     */
    fun queryWordTotal(context: Context, callback: (Long) -> Unit) {
        val param = AsyncParam()
        param.uri = NotebookContentProvider.WORDS_URI
        param.taskType = EnglishWordAsyncTask.TASK_TYPE_QUERY_COUNT
        EnglishWordAsyncTask(context, object : EnglishWordAsyncTaskListen {
            override fun onPostResult(cursor: Cursor?, tasktype: Int, insertWordId: Int) {
                var i: Long = 0
                if (cursor == null || cursor.count <= 0) {
                    cursor?.close()
                    callback(0)
                    return
                }
                cursor.moveToFirst()
                    i = cursor.getLong(0)
                cursor.close()
                callback(i)
            }
        }, EnglishWordAsyncTask.TASK_TYPE_QUERY_COUNT).execute(param)
    }

    /**
     * Returns one page of words that are not child words, ordered by word index. The where clause
     * keeps rows whose child flag differs from FLAG_CHILDREN.
     */
    fun queryWordByLimit(
        context: Context,
        startIndex: Long,
        count: Int,
        callback: (ArrayList<EnglishWord>) -> Unit,
    ) {
        val param = AsyncParam()
        param.uri = NotebookContentProvider.WORDS_URI
        param.taskType = EnglishWordAsyncTask.TASK_TYPE_QUERY
        param.projection = encapsulateProjectColumn()
        param.where = "${NotebookDBOpenHelper.TABLE_COL_CHILDREN_OR_NOT} !=?"
        param.selectionArgs = arrayOf(NotebookDBOpenHelper.FLAG_CHILDREN)
        // The sort and limit strings already contain their ORDER by and limit keywords, so the
        // task must use them verbatim.
        param.sortOrder = "ORDER by ${NotebookDBOpenHelper.TABLE_COL_WORDINDEX} ASC"
        // This is SQLite's "limit offset,count" form. For example, startIndex 20 and count 10 give
        // "limit 20,10", which is the 21st through 30th rows in index order.
        param.limit = "limit $startIndex,$count"
        val list = ArrayList<EnglishWord>()
        EnglishWordAsyncTask(context, object : EnglishWordAsyncTaskListen {
            override fun onPostResult(cursor: Cursor?, tasktype: Int, insertWordId: Int) {
                if (cursor == null || cursor.count <= 0) {
                    cursor?.close()
                    callback(list)
                    return
                }
                while (cursor.moveToNext()) {
                    val word = CursorParseHelper.parseQueryWordCursor(cursor)
                    list.add(word)
                }
                cursor.close()
                callback(list)
            }
        }).execute(param)
    }

    /**
     * Only the task type is set, with no URI or selection, so which rows count as child words is
     * decided entirely inside EnglishWordAsyncTask.
     */
    fun queryAllChildrenWord(context: Context, callback: (ArrayList<EnglishWord>) -> Unit) {
        val param = AsyncParam()
        param.taskType = EnglishWordAsyncTask.TASK_TYPE_SELECT_CHILD_WORD
        val list = ArrayList<EnglishWord>()
        EnglishWordAsyncTask(context, object : EnglishWordAsyncTaskListen {
            override fun onPostResult(cursor: Cursor?, tasktype: Int, insertWordId: Int) {
                if (cursor == null || cursor.count <= 0) {
                    cursor?.close()
                    callback(list)
                    return
                }
                while (cursor.moveToNext()) {
                    val word = CursorParseHelper.parseQueryWordCursor(cursor)
                    list.add(word)
                }
                cursor.close()
                callback(list)
            }
        }).execute(param)
    }

    /**
     * Reports true when the image-exist query returns at least one row, and false for a null or
     * empty cursor. The param carries the image-exist task type, while the constructor's second
     * argument is the count task type.
     */
    fun queryChildrenWordImageExist(
        context: Context,
        wordName: String,
        callback: (Boolean) -> Unit,
    ) {
        val param = AsyncParam()
        param.selectionArgs = arrayOf(wordName)
        param.taskType = EnglishWordAsyncTask.TASK_TYPE_QUERY_WORD_IMAGE_EXIST
        EnglishWordAsyncTask(context, object : EnglishWordAsyncTaskListen {
            override fun onPostResult(cursor: Cursor?, tasktype: Int, insertWordId: Int) {
                Log.i(TAG, "queryChildrenWordImageExist cursor.count= ${cursor?.count}")
                if (cursor == null || cursor.count <= 0) {
                    cursor?.close()
                    callback(false)
                    return
                }
                cursor.close()
                callback(true)
            }
        }, EnglishWordAsyncTask.TASK_TYPE_QUERY_COUNT).execute(param)
    }

    /**
     * Unlike every other method here, this runs synchronously on the calling thread. It sends raw
     * SQL to NotebookDbHelper's shared writable database, which must already be open because of
     * the !!, and the callback fires before the method returns. The wordId is an Int, so it is
     * appended directly into the SQL text.
     */
    fun queryWordImageName(context: Context, wordId: Int, callback: (String) -> Unit) {
        val sql: StringBuilder = StringBuilder().apply {
            append("SELECT * from ").append(NotebookDBOpenHelper.DATABASE_TABLE_NAME).append(" where ")
                .append(NotebookDBOpenHelper.TABLE_COL_ID).append(" = ").append(wordId)
        }
        val writableDatabase = NotebookDbHelper.writableDatabase!!
        val query = writableDatabase.rawQuery(sql.toString(), null)
        query.moveToFirst()
        val word = CursorParseHelper.parseQueryWordCursor(query)
        query.close()
        // A null image name is reported as an empty string, matching what insertWord stores for a
        // missing image.
        callback(word.imageName ?: "")
    }

}
