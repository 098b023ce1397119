/*
 * Turns the current row of a words cursor into an EnglishWord, reading each column by the names in
 * NotebookDBOpenHelper's companion. The cursor must already sit on a row, and its projection must
 * include every listed column. If a column is missing, getColumnIndex returns -1 and the read
 * throws. Text columns that are null map to an empty string, so every string field on the result
 * is non-null. This covers rows created before later schema steps added sentence, image or voice
 * columns.
 */
package com.android.myde.util

import android.database.Cursor
import com.android.myde.provider.NotebookDBOpenHelper

object CursorParseHelper {

    /**
     * @param cursor
     * @return EnglishWord
     */
    fun parseQueryWordCursor(cursor: Cursor): EnglishWord {
        // The id, wordIndex and children_or_not columns are read with getInt, so they receive no
        // "" default. Their null handling is left to the cursor.
        val id = cursor.getInt(cursor.getColumnIndex(NotebookDBOpenHelper.TABLE_COL_ID))
        val name = cursor.getString(cursor.getColumnIndex(NotebookDBOpenHelper.TABLE_COL_NAME))
        val voiceSymbol = cursor.getString(cursor.getColumnIndex(NotebookDBOpenHelper.TABLE_COL_VOICE_SYMBOL))
        val description = cursor.getString(cursor.getColumnIndex(NotebookDBOpenHelper.TABLE_COL_DESCRIPTION))
        val sentence = cursor.getString(cursor.getColumnIndex(NotebookDBOpenHelper.TABLE_COL_SENTENCE))
        val sentenceCN = cursor.getString(cursor.getColumnIndex(NotebookDBOpenHelper.TABLE_COL_SENTENCE_CN))
        val wordIndex = cursor.getInt(cursor.getColumnIndex(NotebookDBOpenHelper.TABLE_COL_WORDINDEX))
        val imageName = cursor.getString(cursor.getColumnIndex(NotebookDBOpenHelper.TABLE_COL_IMAGE_NAME))
        val voiceName = cursor.getString(cursor.getColumnIndex(NotebookDBOpenHelper.TABLE_COL_VOICE_NAME))
        val childrenOrNot = cursor.getInt(cursor.getColumnIndex(NotebookDBOpenHelper.TABLE_COL_CHILDREN_OR_NOT))

        val word = EnglishWord()
        word.wordId = id
        word.wordName = name ?: ""
        word.wordDescription = description ?: ""
        word.wordVoiceSymbol = voiceSymbol ?: ""
        word.wordSentence = sentence ?: ""
        word.wordIndex = wordIndex
        word.wordSentenceCN = sentenceCN ?: ""
        word.imageName = imageName ?: ""
        word.voiceName = voiceName ?: ""
        word.wordIsChild = childrenOrNot

        return word
    }
}
