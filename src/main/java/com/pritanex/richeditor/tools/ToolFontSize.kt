/*
 * Lets the user pick a text size from a popup and applies it as dip-based AbsoluteSizeSpans on the
 * SpanEditText. mFontSize is the shared state: onSelectionChanged reads it from the span at the
 * selection or caret, the popup sets it through setFontSize, and updateToolStyle uses it for each
 * changed range. The default size is never written as a span; choosing it removes size spans
 * instead. getItemView must run before updateState, which writes into mView.
 */
package com.pritanex.richeditor.tools

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatButton
import com.pritanex.richeditor.BaseContainer
import com.pritanex.richeditor.R
import com.pritanex.richeditor.SpanEditText
import com.pritanex.richeditor.util.SpanHelper
import com.pritanex.richeditor.util.UnitUtil

class ToolFontSize(
    context: Context,
    spanEditText: SpanEditText
) : ToolItem(context, spanEditText) {
    private val TAG = ToolFontSize::class.java.simpleName

    internal lateinit var mView: AppCompatButton

    internal var popupView: PopupWindow? = null

    /**
     * Size in dip for unstyled text; also the smallest popup entry and the button's own text size.
     */
    internal var mDefaultFontSize = 16

    internal var mFontSize = mDefaultFontSize

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        val editable = mSpanEditText.editableText
        // A caret queries from selStart - 1 so the character just before it counts; with mixed
        // sizes only the first span getSpans returns is shown.
        if (selStart != selEnd) {
            val spans = editable.getSpans(selStart, selEnd, AbsoluteSizeSpan::class.java)
            mFontSize = if (spans.isNotEmpty()) {
                spans[0].size
            } else {
                mDefaultFontSize
            }
        } else {
            val spans = editable.getSpans(selStart - 1, selEnd, AbsoluteSizeSpan::class.java)
            mFontSize = if (spans.isNotEmpty()) {
                spans[0].size
            } else {
                mDefaultFontSize
            }
        }
        Log.i(TAG, "onSelectionChanged selStart=$selStart,selEnd=$selEnd,mFontSize = $mFontSize")
        updateState()
    }

    /**
     * 设置字号样式
     */
    private fun setStyle(start: Int, end: Int) {
        // Merges same-size spans into one over their union and cuts other sizes out of the range:
        // a size-20 span over 0..10 with 24 chosen for 4..6 leaves 20 on 0..4 and 6..10 and 24 on
        // 4..6.
        val editable = mSpanEditText.editableText
        // The one-character widening catches same-size spans that only touch the range, so 24 on
        // 6..10 plus 24 chosen on 2..6 becomes one 24 span over 2..10.
        val spans = editable.getSpans(start - 1, end + 1, AbsoluteSizeSpan::class.java)
        var moveStart = start
        var moveEnd = end
        for (i in spans.indices) {
            val span = spans[i]
            val pair = SpanHelper.getSpanStartEnd(mSpanEditText, span)
            val spanStart = pair.index
            val spanEnd = pair.value
            val fontSize = span.size
            Log.i(TAG, "set $i:moveStart=$moveStart,moveEnd=$moveEnd,spanStart=$spanStart,spanEnd=$spanEnd")
            Log.i(TAG, "(fontSize == mFontSize) = ${fontSize == mFontSize}")
            val isSameFontSize = (mFontSize == fontSize)
            if (isSameFontSize) {
                // Nothing to add when a span of this size already covers the whole range.
                if (spanStart <= start && spanEnd >= end) return
                if (spanStart < start) {//原来的span间隙
                    moveStart = spanStart
                }
                if (spanEnd > end) {//原来的span间隙
                    moveEnd = spanEnd
                }
                editable.removeSpan(span)
            } else if (spanStart < end && spanEnd > start) {//前后间隙
                editable.removeSpan(span)
                if (spanStart < start) {
                    editable.setSpan(AbsoluteSizeSpan(fontSize, true), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                if (spanEnd > end) {
                    editable.setSpan(AbsoluteSizeSpan(fontSize, true), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
        editable.setSpan(AbsoluteSizeSpan(mFontSize, true), moveStart, moveEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * 移除字号样式
     */

    private fun removeStyle(start: Int, end: Int) {
        // Strips size spans from start..end but keeps their parts outside it, so the range falls
        // back to the default; spans wholly inside are dropped.
        val editable = mSpanEditText.editableText
        val spans = editable.getSpans(start - 1, end + 1, AbsoluteSizeSpan::class.java)
        for (i in spans.indices) {
            val span = spans[i]
            val pair = SpanHelper.getSpanStartEnd(mSpanEditText, span)
            val spanStart = pair.index
            val spanEnd = pair.value
            val fontSize = span.size
            Log.i(TAG, "remove $i:start = $start,end=$end,spanStart=$spanStart,spanEnd=$spanEnd")
            editable.removeSpan(span)
            if (spanStart <= start) {
                editable.setSpan(AbsoluteSizeSpan(fontSize, true), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (spanEnd >= end) {
                editable.setSpan(AbsoluteSizeSpan(fontSize, true), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    override fun updateToolStyle(start: Int, end: Int, beforeChangeIsNewLine: Boolean) {
        // beforeChangeIsNewLine is unused; at the default size the changed range is cleared rather
        // than given a span.
        if (mFontSize == mDefaultFontSize) {
            removeStyle(start, end)
        } else {
            setStyle(start, end)
        }
    }

    override fun getItemView(): List<View> {
        val result = mutableListOf<View>()
        mView = AppCompatButton(mContext)
        mView.textSize = mDefaultFontSize.toFloat()
        mView.setBackgroundColor(Color.TRANSPARENT)
        mView.text = (mFontSize).toString()
        mView.setTextColor(Color.GRAY)
        mView.setOnClickListener {
            // Only one popup at a time; the dismiss listener clears popupView so a later click can
            // open it again.
            if (popupView != null) return@setOnClickListener
            popupView = PopupWindow(mContext)
            val view = BaseContainer(mContext)
            val start = mDefaultFontSize
            val end = 32
            // Offers even sizes from the default up to 32, so 16, 18, and on to 32 with the
            // default of 16; each button's id holds its size for the click to read back.
            for (i in start..end step 2) {
                val btnItem = AppCompatButton(mContext)
                btnItem.setBackgroundColor(Color.TRANSPARENT)
                btnItem.id = i
                btnItem.text = (i).toString()
                btnItem.setOnClickListener {
                    popupView?.dismiss()
                    popupView = null
                    setFontSize(btnItem.id)
                }
                if (i == mFontSize) {
                    btnItem.setBackgroundResource(R.drawable.ic_baseline_check_box_outline_blank_24)
                }
                view.addItemView(btnItem)
            }
            popupView!!.contentView = view
            // One toolbar row high, converting mToolItemHeight from dp.
            popupView!!.height = UnitUtil.getPixelByDp(mContext, mToolItemHeight)
            popupView!!.isOutsideTouchable = true
            popupView!!.setOnDismissListener {
                popupView = null
            }
            popupView?.apply {
                setBackgroundDrawable(ColorDrawable(secondPopupWindowColor.toInt()))
                width = ViewGroup.LayoutParams.MATCH_PARENT
                showAsDropDown(mView, 0, 0)
            }
        }
        result.add(mView)
        return result
    }

    internal fun setFontSize(size: Int) {
        // With only a caret, just mFontSize changes; the size reaches the text through
        // updateToolStyle as the user types.
        if (mFontSize == size) return
        mFontSize = size
        updateState()
        val start = mSpanEditText.selectionStart
        val end = mSpanEditText.selectionEnd
        Log.i(TAG, "setFontSize start = $start,end=$end")
        if (start != end) {
            if (mFontSize == mDefaultFontSize) {
                removeStyle(start, end)
            } else {
                setStyle(start, end)
            }
        }
    }

    override fun updateState() {
        mView.text = mFontSize.toString()
    }
}
