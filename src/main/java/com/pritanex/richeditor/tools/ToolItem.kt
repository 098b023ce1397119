/*
 * Base class for the editor's toolbar tools. Each subclass gives its button views and reacts to
 * selection and text changes for the SpanEditText they share.
 */
package com.pritanex.richeditor.tools

import android.content.Context
import android.view.View
import com.pritanex.richeditor.SpanEditText

abstract class ToolItem(val mContext: Context,val mSpanEditText: SpanEditText) {
    /**
     * Whether the tool is currently active. Subclasses toggle it and read it in updateToolStyle
     * and updateState.
     */
    var checkState = false
    protected val mToolItemHeight = 55

    abstract fun updateToolStyle(start: Int, end: Int,beforeChangeIsNewLine: Boolean = false)


    abstract fun onSelectionChanged(selStart: Int, selEnd: Int)
    abstract fun getItemView(): List<View>

    abstract fun updateState()

    data class SpanInfo<T>(
        val spanStart: Int,
        val spanEnd: Int,
        val mSpan: T,
    )

    companion object {
        // A color passed to ColorDrawable after toInt() as the background of tool popups.
        const val secondPopupWindowColor = 0xefa8a8a8
        const val secondPopupWindowIconSize = 25
    }
}
