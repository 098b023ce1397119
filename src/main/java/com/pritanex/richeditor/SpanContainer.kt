/*
 * Toolbar that registers ToolItem objects, lays out each item's views in the inherited row, and
 * passes editor events on to them. The owning editor calls onSelectionChanged and updateTools, and
 * each registered tool receives the same arguments in registration order.
 */
package com.pritanex.richeditor

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.pritanex.richeditor.tools.ToolItem
import com.pritanex.richeditor.util.UnitUtil

class SpanContainer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0) : BaseContainer(context, attrs, defStyleAttr, defStyleRes) {

    private var mTools: MutableList<ToolItem> = mutableListOf()
    private val TAG = "SpanContainer"

    init {
        setBackgroundColor(0xFFF9FAFA.toInt())
    }

    fun addSpanTool(item: ToolItem) {
        mTools.add(item)
        // Each view of an item gets a 45dp square with a 10dp gap on its right.
        UnitUtil.getPixelByDp(context, mToolContainerHeight).let { pixelByDp ->
            LinearLayout.LayoutParams(pixelByDp, pixelByDp)
        }.apply {
            gravity = Gravity.CENTER
            setMargins(0, 0, UnitUtil.getPixelByDp(context, 10), 0)
        }.also { layoutParams ->
            item.getItemView().forEach {
                mContainer.addView(it, layoutParams)
            }
        }
    }


    fun onSelectionChanged(selStart: Int, selEnd: Int) {
        mTools.forEach {
            it.onSelectionChanged(selStart, selEnd)
        }
    }


    /**
     * isEnterChange defaults to false for callers outside the text watcher.
     */
    fun updateTools(start: Int, end: Int, isEnterChange: Boolean = false) {
        mTools.forEach {
            it.updateToolStyle(start, end, isEnterChange)
        }
    }

    companion object {
        /**
         * Tool size in dp, converted to pixels in addSpanTool.
         */
        val mToolContainerHeight = 45
    }

}
