package com.android.myde.provider

/**
 * 数据库版本
 */

internal const val DATABASE_VER = 6

//数据库版本2
internal const val DATABASE_VER_2 = 2

//数据库版本3
internal const val DATABASE_VER_3 = 3

//数据库版本4
internal const val DATABASE_VER_4 = 4

//数据库版本5
internal const val DATABASE_VER_5 = 5

//数据库版本6
internal const val DATABASE_VER_6 = 6
