/*
 * Builds a horizontally scrollable strip. A centered HorizontalScrollView holds a full-size
 * FrameLayout, which centers a horizontal LinearLayout that receives every item. The row is
 * created during construction, so subclasses can already use mContainer in their own init blocks.
 * addItemView appends fixed 50dp square children to the row.
 */
package com.pritanex.richeditor

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.pritanex.richeditor.util.UnitUtil

open class BaseContainer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Assigned once in initView during construction; subclasses add their tool views here.
     */
    protected lateinit var mContainer: LinearLayout

    init {
        initView()
    }

    private fun initView() {
        // Wrap-content width lets the strip sit centered when it is narrower than the parent and
        // scroll when it is wider.
        val scrollView = HorizontalScrollView(context).apply {
            layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT).apply {
                gravity = Gravity.CENTER
            }
        }.also { addView(it) }

        FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        }.also { scrollView.addView(it) }
                .apply {
                    mContainer = LinearLayout(context).apply {
                        orientation = LinearLayout.HORIZONTAL
                        // 10dp of left and right padding keeps the first and last items off the
                        // edges.
                        UnitUtil.getPixelByDp(context, 10).let {
                            setPadding(it, 0, it, 0)
                        }
                    }
                    FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                        gravity = Gravity.CENTER
                    }.also { addView(mContainer, it) }
                }

    }

    fun addItemView(view: View) {
        UnitUtil.getPixelByDp(context, 50).let { pixelByDp ->
            LinearLayout.LayoutParams(pixelByDp, pixelByDp)
        }.apply {
            gravity = Gravity.CENTER_VERTICAL
        }.also { mContainer.addView(view, it) }
    }


}
