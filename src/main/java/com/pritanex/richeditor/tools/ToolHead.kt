/*
 * Lets the user set a heading level on the editor text by wrapping ranges in RelativeSizeSpan at a
 * chosen size. getItemView builds a toolbar button whose click opens a popup listing the four
 * levels, each drawn at its own size; picking one stores the multiplier in mCurrentFontSize, sets
 * checkState and calls updateState. For a non-empty selection, updateState then either applies the
 * size through setStyle or strips size spans through removeStyle. While checkState is on,
 * updateToolStyle applies the size to ranges the caller passes. getItemView must run before
 * updateState, since mView is assigned only there.
 */
package com.pritanex.richeditor.tools

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton

import com.pritanex.richeditor.R
import com.pritanex.richeditor.SpanEditText
import com.pritanex.richeditor.util.EditColor
import com.pritanex.richeditor.util.Log
import com.pritanex.richeditor.util.SpanHelper
import com.pritanex.richeditor.util.UnitUtil

class ToolHead(context: Context, spanEditText: SpanEditText) : ToolItem(context, spanEditText) {
    private val TAG = "ToolHead"
    private lateinit var mView: AppCompatImageButton
    private lateinit var mHeadText1 : TextView
    private lateinit var mHeadText2 : TextView
    private lateinit var mHeadText3 : TextView
    private lateinit var mHeadText4 : TextView
    /**
     * Non-null only while the level popup is showing. The button click returns early while it is
     * set, so at most one popup exists, and the dismiss listener clears it so the button works
     * again.
     */
    private var popupView: PopupWindow? = null

    /**
     * Multipliers for RelativeSizeSpan, relative to the editor's text size: level 1 renders at 2.5
     * times normal. Level 4 at 1f leaves the size unchanged, which is why choosing it switches
     * checkState off rather than applying a span.
     */
    val FONT_SIZE1= 2.5f//一级标题的字体大小
    val FONT_SIZE2= 2f//2级标题的字体大小
    val FONT_SIZE3 = 1.5f//3级标题的字体大小
    val FONT_SIZE4 = 1f//4级标题的字体大小

    /**
     * Size that setStyle applies. It starts at level 4, so no row is highlighted in the popup
     * until a level from 1 to 3 is picked.
     */
    var mCurrentFontSize = FONT_SIZE4

    /**
     * Removes every RelativeSizeSpan found in the range widened by one character on each side, and
     * removes whole spans rather than trimming them. Text of the same heading outside the
     * selection therefore also returns to normal size: a span on 2..12 with selection 5..8 is
     * removed entirely.
     */
    private fun removeStyle(start:Int,end:Int) {
        val editable = mSpanEditText.editableText
        val spans = editable.getSpans(start - 1, end + 1, RelativeSizeSpan::class.java)
        spans.forEachIndexed { i, styleSpan ->
            val (spanStart, spanEnd) = SpanHelper.getSpanStartEnd(mSpanEditText, styleSpan)
            Log.i(TAG, "removeStyle $i: spanStart=$spanStart,spanEnd = $spanEnd ")
            editable.removeSpan(styleSpan)
        }
    }

    /**
     * Gives str..end the current size while keeping other sizes outside it. Spans of the same size
     * that touch or overlap the range are removed and merged into one final span, and spans of
     * another size are cut back to their parts outside the range. Example at size 2f, range 5..10:
     * a 2f span on 3..6 widens the result to 3..10, a 1.5f span on 8..15 becomes 10..15, and 2f
     * ends up on 3..10.
     */
    private fun setStyle(str:Int,end :Int) {
        val editable = mSpanEditText.editableText
        //从str - 1开始查找,以包含与选区相邻的span
        val spans = editable.getSpans(
            if (str == 0) 0 else str - 1,
            end + 1,
            RelativeSizeSpan::class.java
        )
        // Bounds of the final span, grown by each same-size span merged below.
        var moveStart = str
        var moveEnd = end
        Log.i(TAG, "setStyle: start=$str,end = $end,spans.size = ${spans.size}")
        spans.forEachIndexed { i, styleSpan ->
            val (spanStart, spanEnd) = SpanHelper.getSpanStartEnd(mSpanEditText, styleSpan)
            val sizeChange = styleSpan.sizeChange
            Log.i(
                TAG,
                "setStyle $i: spanStart=$spanStart,spanEnd = $spanEnd,${"proportion"}=$sizeChange"
            )
            if (sizeChange == mCurrentFontSize) {//说明已经有这个样式,
                // This span already covers the whole range at this size, so nothing is added and
                // the remaining spans are left as they are. A span absorbed before it still needs
                // the final span, so then this one is absorbed too.
                if (spanStart <= str && spanEnd >= end && moveStart == str && moveEnd == end) {
                    return
                }
                // Otherwise the span is merged: its bounds can only push moveStart and moveEnd
                // outward, never inward.
                if (spanStart < str) {
                    moveStart = spanStart
                }
                if (spanEnd > end) {
                    moveEnd = spanEnd
                }
                editable.removeSpan(styleSpan)
                return@forEachIndexed
            }
            // Spans of another size that only touch the range, returned because of the widened
            // query, are kept as they are.
            if (spanStart >= end || spanEnd <= str) {
                //说明没有交集
                return@forEachIndexed
            }
            // An overlapping span of another size is replaced by its parts before str and after
            // end, so the range in between takes the new size alone.
            editable.removeSpan(styleSpan)
            //spanStart ~ str 和 end ~ spanEnd 两段重新设置
            if (spanStart <= str) {
                editable.setSpan(RelativeSizeSpan(sizeChange), spanStart, str, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (spanEnd >= end) {
                editable.setSpan(RelativeSizeSpan(sizeChange), end, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        Log.i(TAG, "last setStyle : moveStart=$moveStart,moveEnd = $moveEnd ")
        // Set once after the loop, so the merged same-size spans and the range become a single
        // span. EXCLUSIVE_EXCLUSIVE means text inserted at either edge is not covered by this span
        // itself.
        editable.setSpan(
            RelativeSizeSpan(mCurrentFontSize),
            moveStart,
            moveEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * Applies the current level to start..end only while checkState is on. beforeChangeIsNewLine
     * is not used here, and with checkState off the range is left alone.
     */
    override fun updateToolStyle(start: Int, end: Int, beforeChangeIsNewLine: Boolean) {
        if (checkState) {
            setStyle(start, end)
        }
    }

    /**
     * Runs after each level pick. With a bare caret it only changes the button colour. A negative
     * selection start returns before any span is touched.
     */
    override fun updateState() {
        if (checkState) {
            mView.setBackgroundColor(Color.GRAY)
        } else {
            mView.setBackgroundColor(EditColor.TRANSPARENT.rgb.toInt())
        }
        val start = mSpanEditText.selectionStart
        val end = mSpanEditText.selectionEnd
        if (start < 0) {
            return
        }
        Log.i(TAG, "setStyle: start=$start,end = $end,checkState=$checkState")
        if (start != end) {
            if (checkState) {
                setStyle(start, end)
            } else {
                removeStyle(start, end)
            }
        }
    }

    override fun getItemView(): List<View> {
        val views = ArrayList<View>()

        // Assigning mView here is what makes updateState usable: calling updateState first would
        // throw, because mView is lateinit.
        mView = AppCompatImageButton(mContext)
        mView.setImageResource(R.drawable.ic_baseline_view_headline_24)
        mView.setBackgroundColor(Color.TRANSPARENT)
        mView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A second click while the popup is open is ignored.
                if (popupView != null){
                    return
                }
                popupView = PopupWindow(mContext)

                val inflate = LayoutInflater.from(mContext).inflate(R.layout.head_title, null)

                mHeadText1 = inflate.findViewById(R.id.head1)
                // Levels 1 to 3 turn checkState on, so updateState applies the size to the current
                // selection.
                mHeadText1.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        popupView?.dismiss()
                        popupView = null
                        mCurrentFontSize = FONT_SIZE1

                        checkState = true

                        updateState()
                    }
                })
                var spannableString : SpannableString = SpannableString(mContext.getString(R.string.head_1_title))
                spannableString.setSpan(RelativeSizeSpan(FONT_SIZE1),0,spannableString.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                mHeadText1.text = spannableString

                mHeadText2 = inflate.findViewById(R.id.head2)

                spannableString = SpannableString(mContext.getString(R.string.head_2_title))
                spannableString.setSpan(RelativeSizeSpan(FONT_SIZE2),0,spannableString.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                mHeadText2.text = spannableString
                mHeadText2.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        popupView?.dismiss()
                        popupView = null
                        mCurrentFontSize = FONT_SIZE2

                        checkState = true
                        v?.setBackgroundColor(mContext.resources.getColor(android.R.color.darker_gray))

                        updateState()
                    }
                })
                mHeadText3 = inflate.findViewById(R.id.head3)
                spannableString = SpannableString(mContext.getString(R.string.head_3_title))
                spannableString.setSpan(RelativeSizeSpan(FONT_SIZE3),0,spannableString.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                mHeadText3.text = spannableString
                mHeadText3.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        popupView?.dismiss()
                        popupView = null
                        mCurrentFontSize = FONT_SIZE3

                        checkState = true
                        v?.setBackgroundColor(mContext.resources.getColor(android.R.color.darker_gray))

                        updateState()
                    }
                })

                mHeadText4 = inflate.findViewById(R.id.head4)
                spannableString = SpannableString(mContext.getString(R.string.head_4_title))
                spannableString.setSpan(RelativeSizeSpan(FONT_SIZE4),0,spannableString.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                mHeadText4.text = spannableString
                // Level 4 is the normal size, so it turns checkState off. updateState then removes
                // size spans from the selection rather than adding 1f spans.
                mHeadText4.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        popupView?.dismiss()
                        popupView = null
                        mCurrentFontSize = FONT_SIZE4
                        checkState = false
                        updateState()
                    }
                })

                // Highlights the row of the level in use. At level 4 the rows keep the background
                // from the layout.
                if (mCurrentFontSize != FONT_SIZE4){
                    mHeadText1.setBackgroundColor(mContext.resources.getColor(android.R.color.transparent))
                    mHeadText2.setBackgroundColor(mContext.resources.getColor(android.R.color.transparent))
                    mHeadText3.setBackgroundColor(mContext.resources.getColor(android.R.color.transparent))
                    mHeadText4.setBackgroundColor(mContext.resources.getColor(android.R.color.transparent))
                    if (mCurrentFontSize == FONT_SIZE1){
                        mHeadText1.setBackgroundColor(mContext.resources.getColor(android.R.color.darker_gray))
                    }
                    if (mCurrentFontSize == FONT_SIZE2){
                        mHeadText2.setBackgroundColor(mContext.resources.getColor(android.R.color.darker_gray))
                    }
                    if (mCurrentFontSize == FONT_SIZE3){
                        mHeadText3.setBackgroundColor(mContext.resources.getColor(android.R.color.darker_gray))
                    }
                }

                popupView?.contentView = inflate
                popupView?.height = UnitUtil.getPixelByDp(mContext, 170)
                popupView?.width = ViewGroup.LayoutParams.MATCH_PARENT
                // Touches outside close the popup. The dismiss listener then clears popupView so
                // the button can open it again, and this also covers the rows' own dismiss calls.
                popupView?.isOutsideTouchable = true

                popupView?.setOnDismissListener (object :PopupWindow.OnDismissListener{
                    override fun onDismiss() {
                        popupView = null
                    }
                })
                popupView?.setBackgroundDrawable(ColorDrawable(secondPopupWindowColor.toInt()))
                // Shown directly below the toolbar button with no offset.
                popupView?.showAsDropDown(mView, 0, 0)
            }

        })
        views.add(mView)

        return views
    }

    /**
     * Left empty, so moving the caret does not change checkState, mCurrentFontSize or the button
     * colour; the last picked level stays active.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {

    }
}
