/*
 * Draws a red "N." label in the leading margin of a paragraph's first line, as a LeadingMarginSpan
 * for numbered lists. The layout asks getLeadingMargin for the indent width and then calls
 * drawLeadingMargin for each line, but only the first line gets a label. That label is shifted
 * right when the number has fewer digits, so the labels line up. The paint's text size is copied
 * from the shared mTextSize when each span is built.
 */
package com.pritanex.richeditor.span

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.style.LeadingMarginSpan

import com.pritanex.richeditor.util.Log

// 绘制数字列表的Span
class NumberSpan(val mNumber: Int) : LeadingMarginSpan {
    private val TAG = "NumberSpan"

    private val mLeadingMargin = 120 // 第一行左缩进距离
    private val mEndingMargin = 50 //换行后左缩进距离

    private val mPaint: Paint
    override fun getLeadingMargin(first: Boolean): Int {
        Log.i(TAG, "getLeadingMargin first=$first")
        return if (first) {
            mLeadingMargin
        } else mEndingMargin
    }

    override fun drawLeadingMargin(
        c: Canvas?, p: Paint?, x: Int, dir: Int, top: Int, baseline: Int,
        bottom: Int, text: CharSequence?, start: Int, end: Int, first: Boolean, layout: Layout?
    ) {
        Log.i(
            TAG,
            "drawLeadingMargin first=" + first + ", x=" + x + ",top=" + top + ",bottom=" + bottom + ",baseline=" + baseline + ",start=" +
                    start + ",end=" + end
        )
        if (first) {
            val lineLeft = layout!!.getLineLeft(layout.getLineForOffset(start))
            val lineRight = layout.getLineRight(layout.getLineForOffset(start))
            Log.i(
                TAG,
                "drawLeadingMargin text=" + text + ",start=" + start + ",end=" + end + ",first=" + first + ",x=" + x + ",dir=" + dir
            )
            Log.i(TAG, "drawLeadingMargin left=$lineLeft,right=$lineRight")
            // 按数字位数调整绘制位置
            var offsetX = 0
            // Fewer digits need a larger shift so the text ends near the same x: 7 gets 80, 42
            // gets 50, 123 gets 20, and 1000 or more stays at 0.
            if (mNumber < 10) {
                offsetX = 80
            } else if (mNumber < 100) {
                offsetX = 50
            } else if (mNumber < 1000) {
                offsetX = 20
            }
            c!!.drawText(
                mNumber.toString() + ".",
                x + dir + lineLeft + offsetX,
                baseline.toFloat(),
                mPaint
            )
        } else {
            Log.i(TAG, "drawLeadingMargin draw not first...")
        }
    }

    companion object {
        /**
         * Read only in init, so setting it affects spans created afterwards, not spans that
         * already exist.
         */
        var mTextSize = 0f
    }

    init {
        mPaint = Paint()
        mPaint.style = Paint.Style.FILL
        mPaint.color = Color.RED
        mPaint.textSize = mTextSize
    }
}
