/*
 * isMySelf is computed on each read and always returns false.
 */
package com.android.myde.util

object Constant {

    val isMySelf: Boolean
        get() = false
}
