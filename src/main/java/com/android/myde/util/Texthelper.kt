/*
 * Small helpers for Material input fields: one locks a field against any editing, and the others
 * return field or string content with leading and trailing whitespace removed.
 */
package com.android.myde.util

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

object Texthelper {
    /**
     * 将文本框设置为不可修改
     */
    fun setDisableEdit(parent: TextInputLayout, editText: TextInputEditText) {
        editText.isEnabled = false
        editText.isClickable = false
        parent.isEnabled = false
        parent.isClickable = false
        parent.endIconMode = TextInputLayout.END_ICON_NONE
    }

    /**
     * 获取TextInputEditText 文本内容，并且去掉多余空格
     */
    fun trimEditTextString(editText: TextInputEditText): String {
        return trimFormatString(editText.editableText.toString())
    }

    fun trimFormatString(info: String): String {
        // Inner spaces stay, so "  big cat " becomes "big cat".
        return info.trim()
    }

}
