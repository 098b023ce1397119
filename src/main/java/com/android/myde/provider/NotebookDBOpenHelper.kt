/*
 * Opens the vocabulary SQLite database at the path from NotebookStorageHelper.getDatabaseRootDir
 * and builds its single words table. onCreate makes a base table with only id, name and
 * description, then hands off to onUpgrade. onUpgrade adds the remaining columns in a fixed chain
 * of version steps. Because new and old installs share one migration path, the final schema does
 * not depend on where a database started. The companion column names are also read by
 * CursorParseHelper, so renaming one means changing both files.
 */
package com.android.myde.provider

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.android.myde.Log
import com.android.myde.util.NotebookStorageHelper

class NotebookDBOpenHelper
/**
 * The name argument is the path from getDatabaseRootDir, not DATABASE_NAME.
 */
constructor(context: Context) : SQLiteOpenHelper(context, NotebookStorageHelper.getDatabaseRootDir(), null, DATABASE_VER) {

    private var INIT_DATABASE_VER = 0

    private val TAG = "NotebookDBOpenHelper"

    // FLAG_CHILDREN and FLAG_NOT_CHILDREN are strings, while children_or_not is declared INTEGER
    // below; SQLite's integer affinity stores "1" and "0" as numbers.
    companion object {
        //数据库名称
        val DATABASE_NAME = "english_words.db"
        //单词表
        val DATABASE_TABLE_NAME = "words"
        //单词Id
        val TABLE_COL_ID = "id"
        //单词名称
        val TABLE_COL_NAME = "name"
        //单词描述
        val TABLE_COL_DESCRIPTION = "description"
        //单词音标
        val TABLE_COL_VOICE_SYMBOL = "voiceSymbol"
        //单词关联句子
        val TABLE_COL_SENTENCE = "sentence"
        //单词排序Index
        val TABLE_COL_WORDINDEX = "wordIndex"
        //单词句子翻译
        val TABLE_COL_SENTENCE_CN = "sentenceCN"
        //是否是低龄模式
        val TABLE_COL_CHILDREN_OR_NOT = "children_or_not"
        //图片名称
        val TABLE_COL_IMAGE_NAME = "imageName"
        //语音名称
        val TABLE_COL_VOICE_NAME = "voiceName"
        //是否为低龄字段值
        val FLAG_CHILDREN = "1" //是
        val FLAG_NOT_CHILDREN = "0" //否
    }

    //表添加图片字段语句
    private val INTER_COLUMN_IMAGE_NAME = "ALTER TABLE " + DATABASE_TABLE_NAME + " ADD COLUMN " +
            TABLE_COL_IMAGE_NAME + " VARCHAR;"
    //增加音频字段语句
    private val INTER_COLUMN_VOICE_NAME = "ALTER TABLE " + DATABASE_TABLE_NAME + " ADD COLUMN " +
            TABLE_COL_VOICE_NAME + " VARCHAR;"
    //增加单词音标字段 & 升级版本号为2
    private val INTER_COLUMN_VOICE_SYMBOL = "ALTER TABLE " + DATABASE_TABLE_NAME + " ADD COLUMN " +
            TABLE_COL_VOICE_SYMBOL + " VARCHAR;"
    //增加单词例句字段
    private val INTER_COLUMN_SENTENCE = "ALTER TABLE " + DATABASE_TABLE_NAME + " ADD COLUMN " +
            TABLE_COL_SENTENCE + " VARCHAR(5120);"
    //增加单词定义顺序index字段 & 升级版本号为3
    private val INTER_COLUMN_WORDINDEX = "ALTER TABLE " + DATABASE_TABLE_NAME + " ADD COLUMN " +
            TABLE_COL_WORDINDEX + " INTEGER;"
    //数据库创建建表语句
    private val CREATE_WORDS_TABLE = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_NAME + "(" +
            "" + TABLE_COL_ID + " INTEGER PRIMARY KEY," +
            TABLE_COL_NAME + " VARCHAR(1024)," + TABLE_COL_DESCRIPTION + " VARCHAR(1024) NOT NULL " + ")"

    // A null db is ignored silently: no table is created and no upgrade runs.
    override fun onCreate(db: SQLiteDatabase?) {
        if (db != null) {
            //标准语句执行
            db.execSQL(CREATE_WORDS_TABLE)
            // SQLiteOpenHelper writes the new version only after onCreate returns, so this reads 0
            // for a fresh file. As a result, onUpgrade(db, 0, DATABASE_VER) applies every step.
            val oldVer = db.version
            Log.i(TAG, "DBOpenHelper onCreate..oldVewr:" + oldVer)
            if (DATABASE_VER > oldVer) {
                onUpgrade(db, oldVer, DATABASE_VER)
            }
        }
    }

    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // This local copy is advanced after each step, so each later guard sees the version the
        // schema has actually reached.
        var oldVersion = oldVersion
        Log.i(TAG, "DBOpenHelper onUpgrade..oldVersion:" + oldVersion + " to newVersion = " + newVersion)
        //升级数据库
        if (sqLiteDatabase != null) {
            // Each step uses ALTER TABLE ADD COLUMN, which SQLite rejects for a column that
            // already exists. The guards must therefore stay in ascending order and skip steps
            // already applied. For example, a database at DATABASE_VER_3 skips the first two
            // blocks and starts at sentenceCN.
            if (DATABASE_VER_2 > oldVersion) {
                Log.i(TAG, "update db to:2")
                sqLiteDatabase.execSQL(INTER_COLUMN_VOICE_SYMBOL)
                sqLiteDatabase.execSQL(INTER_COLUMN_SENTENCE)
                oldVersion = DATABASE_VER_2
            }
            if (DATABASE_VER_3 > oldVersion) {
                Log.i(TAG, "update db to:3")
                sqLiteDatabase.execSQL(INTER_COLUMN_WORDINDEX)
                // Rows that existed before this column get wordIndex equal to their id instead of
                // null.
                sqLiteDatabase.execSQL("update " + DATABASE_TABLE_NAME + " set " + TABLE_COL_WORDINDEX + "=" + TABLE_COL_ID + ";")
                oldVersion = DATABASE_VER_3
            }
            if (DATABASE_VER_4 > oldVersion) {
                Log.i(TAG, "update db to:4")
                sqLiteDatabase.execSQL("ALTER TABLE " + DATABASE_TABLE_NAME + " ADD COLUMN " + TABLE_COL_SENTENCE_CN + " VARCHAR;")
                oldVersion = DATABASE_VER_4
            }
            if (DATABASE_VER_5 > oldVersion) {
                Log.i(TAG, "update db to:5")
                // Values match FLAG_CHILDREN and FLAG_NOT_CHILDREN; rows from earlier versions
                // hold null here.
                sqLiteDatabase.execSQL("ALTER TABLE $DATABASE_TABLE_NAME ADD COLUMN $TABLE_COL_CHILDREN_OR_NOT INTEGER;")
                oldVersion = DATABASE_VER_5
            }
            // Unlike the earlier steps, this one returns early rather than advancing oldVersion.
            // newVersion is only logged; every guard compares against the DATABASE_VER_n
            // constants.
            if (DATABASE_VER_6 <= oldVersion) {
                return
            }
            // The image and voice columns always arrive together in this last step.
            sqLiteDatabase.execSQL(INTER_COLUMN_IMAGE_NAME)
            sqLiteDatabase.execSQL(INTER_COLUMN_VOICE_NAME)
        }
    }
}
