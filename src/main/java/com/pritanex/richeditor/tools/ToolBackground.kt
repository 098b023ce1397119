/*
 * Toolbar item that applies a text background colour through the editor's spans. mBackgroundColor
 * is the shared state: onSelectionChanged reads it from the spans under the selection or before
 * the cursor, the colour popup sets it, and updateState mirrors it on the toolbar button. A
 * non-default colour is applied through setStyle, which merges same-colour BackgroundColorSpans
 * and cuts other colours out of the range. The transparent default goes through removeStyle
 * instead, which clears the range while keeping span parts outside it. updateToolStyle makes the
 * same choice for a range passed in by the caller.
 */
package com.pritanex.richeditor.tools

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.appcompat.widget.AppCompatImageButton

import com.pritanex.richeditor.R
import com.pritanex.richeditor.SpanEditText
import com.pritanex.richeditor.util.EditColor
import com.pritanex.richeditor.util.SpanHelper
import com.pritanex.richeditor.util.UnitUtil

import java.util.ArrayList

class ToolBackground(context: Context, spanEditText: SpanEditText) :
    ToolItem(context, spanEditText) {
    private val TAG = "ToolBackground"
    private var popupView: PopupWindow? = null
    /**
     * Replaced by each getItemView call; updateState paints whichever button was built last.
     */
    private var mItemView: AppCompatImageButton = AppCompatImageButton(mContext)

    /**
     * Transparent rgb as an Int; setBackgroundColor and updateToolStyle treat this value as no
     * background.
     */
    private var mDefaultBackgroundColor = EditColor.TRANSPARENT.rgb.toInt()

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        val editable = mSpanEditText.editableText
        // When several spans are found, the first one returned decides the colour.
        if (selStart != selEnd) {
            //选中文本了, 判断是否有背景，有就获取背景色
            val spans =
                editable.getSpans(selStart, selEnd, BackgroundColorSpan::class.java)
            mBackgroundColor = if (spans.isNotEmpty()) {
                spans[0].backgroundColor
            } else {
                EditColor.TRANSPARENT.rgb.toInt()
            }
        } else {
            //未选中文本, 如果光标前面有背景色, 获取该背景色
            val spans =
                editable.getSpans(selStart - 1, selEnd, BackgroundColorSpan::class.java)
            mBackgroundColor = if (spans.isNotEmpty()) {
                spans[0].backgroundColor
            } else {
                EditColor.TRANSPARENT.rgb.toInt()
            }
        }
        Log.i(
            TAG,
            "onSelectionChanged selStart=" + selStart + ",selEnd=" + selEnd + ",mBackgroundColor = " + mBackgroundColor
        )
        updateState()
    }

    override fun getItemView(): List<View> {
        val viewList: MutableList<View> = ArrayList()
        mItemView = AppCompatImageButton(mContext)
        mItemView.setImageResource(R.drawable.ic_baseline_color_lens_24)
        mItemView.setBackgroundColor(Color.TRANSPARENT)
        mItemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onItemClick(v)
            }
        })
        viewList.add(mItemView)
        return viewList
    }

    override fun updateState() {
        // Black is shown as translucent black on the button rather than as the raw value.
        if (mBackgroundColor == EditColor.BLACK.rgb.toInt()) {
            mItemView.setBackgroundColor(0xa0000000.toInt())
        } else {
            mItemView.setBackgroundColor(mBackgroundColor)
        }
        mItemView.invalidate()
    }

    /**
     * Each background span touching [start-1, end+1] is removed, and its parts outside [start,
     * end] are re-added in its colour. Example: a span over 2..10 with removeStyle(4, 6) leaves
     * spans 2..4 and 6..10.
     */
    private fun removeStyle(start: Int, end: Int) {
        val editable = mSpanEditText.editableText
        val spans =
            editable.getSpans(start - 1, end + 1, BackgroundColorSpan::class.java)
        var i = 0
        val length = spans.size
        while (i < length) {
            val span = spans[i]
            val (spanStart, spanEnd) = SpanHelper.getSpanStartEnd(
                mSpanEditText,
                span
            )
            val spanColor = span.backgroundColor
            editable.removeSpan(span)
            Log.i(
                TAG,
                "remove $i:start = $start,end=$end,spanStart=$spanStart,spanEnd=$spanEnd"
            )
            if (spanStart < start) {
                editable.setSpan(BackgroundColorSpan(spanColor), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (end < spanEnd) {
                editable.setSpan(BackgroundColorSpan(spanColor), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            i++
        }
    }

    /**
     * The range is widened to absorb same-colour spans that touch or overlap it, so one span
     * results. Example: red over 0..5, mBackgroundColor red, setStyle(5, 8): getSpans(4, 9) finds
     * it, moveStart becomes 0, the span is removed, and red is set over 0..8. A blue span over
     * 3..10 with setStyle(5, 8) is instead cut to 3..5 and 8..10.
     */
    private fun setStyle(start: Int, end: Int) {
        val editable = mSpanEditText.editableText
        val spans =
            editable.getSpans(start - 1, end + 1, BackgroundColorSpan::class.java)
        var moveStart = start
        var moveEnd = end
        var i = 0
        val length = spans.size
        while (i < length) {
            val span = spans[i]
            val (spanStart, spanEnd) = SpanHelper.getSpanStartEnd(
                mSpanEditText,
                span
            )
            val spanColor = span.backgroundColor
            Log.i(
                TAG,
                "${i}:moveStart=$moveStart,moveEnd=$moveEnd,spanStart=$spanStart,spanEnd=$spanEnd"
            )
            Log.i(TAG, "(spanColor == mBackgroundColor) = ${spanColor == mBackgroundColor}")
            if (spanColor == mBackgroundColor) {
                //前面有一样颜色的背景
                if (spanStart < start) {
                    moveStart = spanStart
                }
                if (spanEnd > end) {
                    moveEnd = spanEnd
                }
                if (spanStart == spanEnd) {
                    // 空范围的背景
                } else if (spanStart <= start && spanEnd >= end) {
                    // 已有一样颜色的背景覆盖整个范围
                    return
                } else {
                    // 移除后重新设置
                    editable.removeSpan(span)
                }
            } else {
                if (spanStart < end && spanEnd > start) {
                    // 范围重叠，移除重叠范围
                    editable.removeSpan(span)
                    // The left piece ends at moveStart, which an earlier same-colour span may
                    // already have widened.
                    if (spanStart < moveStart) {
                        editable.setSpan(BackgroundColorSpan(spanColor), spanStart, moveStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    if (end < spanEnd) {
                        editable.setSpan(BackgroundColorSpan(spanColor), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
            i++
        }
        editable.setSpan(BackgroundColorSpan(mBackgroundColor), moveStart, moveEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Declared after mDefaultBackgroundColor, which must already be initialised when this
     * initialiser runs.
     */
    private var mBackgroundColor = mDefaultBackgroundColor


    override fun updateToolStyle(start: Int, end: Int, beforeChangeIsNewLine: Boolean) {
        // Any colour other than the transparent default is applied; the default clears the range
        // instead.
        if (mBackgroundColor != mDefaultBackgroundColor) {
            setStyle(start, end)
        } else {
            removeStyle(start, end)
        }
    }

    private fun onItemClick(v: View) {
        // Only one popup is shown at a time; the dismiss listener resets this so the next click
        // opens a new one.
        if (popupView != null) {
            return
        }
        popupView = PopupWindow(mContext)
        val colorContainer: ColorContainer = ColorContainer(mContext)
        colorContainer.onSelectColorListen = { colorInt: Int ->
            //移除旧的颜色块，设置新的
            popupView?.dismiss()
            setBackgroundColor(colorInt)
        }
        // Passing the current colour marks its swatch with a check.
        colorContainer.addColorItem(mBackgroundColor)
        popupView!!.contentView = colorContainer
        // The popup height matches the toolbar item height, converted from dp.
        popupView!!.height = UnitUtil.getPixelByDp(mContext, mToolItemHeight)
        popupView!!.isOutsideTouchable = true
        popupView!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                popupView = null
            }
        })
        popupView!!.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupView!!.setBackgroundDrawable(ColorDrawable(secondPopupWindowColor.toInt()))
        popupView!!.showAsDropDown(v, 0, 0)
    }

    private fun setBackgroundColor(color: Int) {
        mBackgroundColor = color
        updateState()
        val start = mSpanEditText.selectionStart
        val end = mSpanEditText.selectionEnd
        Log.i(TAG, "setBackgroundColor:$mBackgroundColor, start = $start,end=$end")
        // With an empty selection only the stored colour changes, and later updateToolStyle calls
        // use it.
        if (start != end) {
            // 选中文本才设置背景
            if (mBackgroundColor == mDefaultBackgroundColor) {
                removeStyle(start, end)
            } else {
                setStyle(start, end)
            }
        }
    }
}
