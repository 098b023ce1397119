/*
 * Provides a toolbar button that colors text in a SpanEditText by managing ForegroundColorSpan
 * ranges. The current color, mForegroundColor, is shared state: selection changes read it from
 * existing spans, the popup picker sets it, and updateToolStyle applies it to edited ranges. A
 * non-default color is merged with matching spans and cuts into other colors via setStyle. The
 * default color clears spans via removeStyle. updateState repaints the button background to show
 * the current color.
 */
package com.pritanex.richeditor.tools

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageButton
import com.pritanex.richeditor.R
import com.pritanex.richeditor.SpanEditText
import com.pritanex.richeditor.util.EditColor
import com.pritanex.richeditor.util.Log
import com.pritanex.richeditor.util.SpanHelper
import com.pritanex.richeditor.util.UnitUtil

class ToolForeground(context: Context, spanEditText: SpanEditText) :
	ToolItem(context, spanEditText) {
	private val TAG = "ToolForeground"
	/**
	 * The default color means "no color": choosing it removes spans instead of adding spans of
	 * this color.
	 */
	private var mDefaultForegroundColor = EditColor.BLACK.rgb.toInt()
	private var mForegroundColor = mDefaultForegroundColor
	private var mItemView: AppCompatImageButton
	private var popupView: PopupWindow? = null

	init {
		mItemView = AppCompatImageButton(mContext)
	}
	override fun getItemView(): List<View> {
		val itemViewList = ArrayList<View>()
		// This replaces the button made in init, so updateState paints whichever button was
		// returned last.
		mItemView = AppCompatImageButton(mContext)
		mItemView.setImageResource(R.drawable.ic_baseline_colorize_24)
		mItemView.setBackgroundColor(Color.TRANSPARENT)
		mItemView.setOnClickListener { v ->
			onItemClick(
				v
			)
		}
		itemViewList.add(mItemView)
		return itemViewList
	}

	override fun updateState() {
		if (mForegroundColor == mDefaultForegroundColor) {
			mItemView.setBackgroundColor(EditColor.TRANSPARENT.rgb.toInt())
		} else {
			mItemView.setBackgroundColor(mForegroundColor)
		}
		mItemView.invalidate()
	}

	override fun onSelectionChanged(selStart: Int, selEnd: Int) {
		val spannable: Editable = mSpanEditText.editableText
		if (selStart != selEnd) {
			val spans = spannable.getSpans(selStart, selEnd, ForegroundColorSpan::class.java)
			mForegroundColor = if (spans.isNotEmpty()) {
				spans[0].foregroundColor
			} else {
				mDefaultForegroundColor
			}
		} else {
			// With a caret, the query starts one character back so a span ending at the caret is
			// found and new typing continues that color. At caret 5 it queries 4..5. Only the
			// first span's color is used.
			val spans = spannable.getSpans(
				selStart - 1,
				selEnd,
				ForegroundColorSpan::class.java
			)
			mForegroundColor = if (spans.isNotEmpty()) {
				spans[0].foregroundColor
			} else {
				mDefaultForegroundColor
			}
		}
		Log.i(TAG, "onSelectionChanged selStart=$selStart,selEnd=$selEnd,mForegroundColor = $mForegroundColor")
		updateState()
	}

	private fun removeStyle(start: Int, end: Int) {
		val spannable: Editable = mSpanEditText.editableText

		// The range is widened by one on each side so spans that merely touch it are found too.
		// Each span is removed and the parts outside [start, end) are re-added in its color. For a
		// span at 2..10 with a range of 4..6, the result is 2..4 and 6..10.
		val spans =
			spannable.getSpans(start - 1, end + 1, ForegroundColorSpan::class.java)
		var index = 0
		val len = spans.size
		while (index < len) {
			val span = spans[index]
			val spanStartAndEndIndex = SpanHelper.getSpanStartEnd(mSpanEditText, span)
			val spanStart = spanStartAndEndIndex.index
			val spanEnd = spanStartAndEndIndex.value
			val value = span.foregroundColor
			spannable.removeSpan(span)
			Log.i(TAG,
				"remove $index:start = $start,end=$end,spanStart=$spanStart,spanEnd=$spanEnd")
			if (spanStart < start) {
				spannable.setSpan(ForegroundColorSpan(value), spanStart, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
			}
			if (end < spanEnd) {
				spannable.setSpan(ForegroundColorSpan(value), end, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
			}
			index++
		}
	}

	private fun setStyle(start: Int, end: Int) {
		val spannable: Editable = mSpanEditText.editableText


		val spans =
			spannable.getSpans(start - 1, end + 1, ForegroundColorSpan::class.java)
		var spanStart = start
		var spanEnd = end
		var index = 0
		val len = spans.size

		while (index < len) {
			val span = spans[index]

			val start1AndEnd1 = SpanHelper.getSpanStartEnd(mSpanEditText, span)
			val spanStart1 = start1AndEnd1.index
			val spanEnd1 = start1AndEnd1.value
			val value = span.foregroundColor
			Log.i(TAG,
				"$index:moveStart=$spanStart,moveEnd=$spanEnd,spanStart=$spanStart1,spanEnd=$spanEnd1")
			Log.i(TAG, "(spanColor == mForegroundColor) = ${value == mForegroundColor}")
			// A same-color span that touches or overlaps the range stretches spanStart and
			// spanEnd, so one merged span replaces both. Red at 2..5 plus new red at 5..8 gives
			// one span at 2..8.
			if (value == mForegroundColor) {
				if (spanStart1 < start) {
					spanStart = spanStart1
				}
				if (spanEnd1 > end) {
					spanEnd = spanEnd1
				}
				if (spanStart1 == spanEnd1) {
				} else if (spanStart1 <= start && spanEnd1 >= end) {
					return
				} else {
					spannable.removeSpan(span)
				}
			} else if (spanStart1 < spanEnd && spanEnd1 > spanStart) {
				spannable.removeSpan(span)
				if (spanStart1 < spanStart) {
					spannable.setSpan(ForegroundColorSpan(value), spanStart1, spanStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
				}
				if (end < spanEnd1) {
					spannable.setSpan(ForegroundColorSpan(value), end, spanEnd1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
				}
			}
			index++
		}
		// The single span covering the merged range is added after the loop.
		spannable.setSpan(ForegroundColorSpan(mForegroundColor), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
	}

	override fun updateToolStyle(start: Int, end: Int, beforeChangeIsNewLine: Boolean) {
		if (mForegroundColor != mDefaultForegroundColor) {
			setStyle(start, end)
		} else {
			removeStyle(start, end)
		}
	}

	private fun onItemClick(v: View) {
		// Only one popup may be open at a time. The dismiss listener clears popupView so the next
		// click can open one again.
		if (popupView != null) {
			return
		}
		popupView = PopupWindow(mContext)

		val colorContainer = ColorContainer(mContext)
		colorContainer.onSelectColorListen = {
			popupView?.dismiss()
			setForegroundColor(it)
		}

		colorContainer.addColorItem(mForegroundColor, EditColor.TRANSPARENT)

		popupView?.apply {

			contentView = colorContainer
			height = UnitUtil.getPixelByDp(mContext, mToolItemHeight)
			isOutsideTouchable = true
			setOnDismissListener {
				popupView = null
			}
			width = ViewGroup.LayoutParams.FILL_PARENT
			setBackgroundDrawable(ColorDrawable(secondPopupWindowColor.toInt()))
			showAsDropDown(v, 0, 0, Gravity.CENTER_VERTICAL)
		}
	}

	private fun setForegroundColor(color: Int) {
		mForegroundColor = color
		updateState()
		val start = mSpanEditText.selectionStart
		val end = mSpanEditText.selectionEnd
		// With a caret and no selection, only the color is stored. It then applies to later edits
		// through updateToolStyle.
		if (start != end) {
			if (mForegroundColor == mDefaultForegroundColor) {
				removeStyle(start, end)
			} else {
				setStyle(start, end)
			}
		}
	}
}
