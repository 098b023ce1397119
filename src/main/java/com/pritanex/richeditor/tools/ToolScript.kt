/*
 * Provides a pair of toolbar buttons that toggle superscript and subscript on the editor's
 * editable text, and keeps the two mutually exclusive. getItemView builds both buttons and their
 * click handlers. A click flips its own state, clears the other, repaints both buttons through
 * updateState, and, when text is selected, either adds the style over the selection or strips it.
 * updateToolStyle applies whichever style is active to a range it is given. Adding one script
 * merges it with overlapping or adjacent spans of the same kind and cuts the opposite kind out of
 * the range, while removal splits existing spans around the range.
 */
package com.pritanex.richeditor.tools

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.style.MetricAffectingSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.pritanex.richeditor.R
import com.pritanex.richeditor.SpanEditText
import com.pritanex.richeditor.util.EditColor
import com.pritanex.richeditor.util.Log
import com.pritanex.richeditor.util.SpanHelper

class ToolScript(context: Context,spanEditText: SpanEditText):ToolItem(context,spanEditText) {
    private val TAG:String = "ToolScript"
    /**
     * Toggle states for the two buttons; each click handler clears one whenever it flips the
     * other, so at most one is true after any click.
     */
    private var mSuperScriptCheckState = false
    private var mSubScriptCheckState = false
    /**
     * Assigned only in getItemView, so updateState and the click paths throw an
     * uninitialized-property exception if they run before it.
     */
    private lateinit var mSubScriptView: AppCompatImageButton
    private lateinit var mSuperScriptView: AppCompatImageButton

    /**
     * 将start到end的区域设置为上标
     */
    private fun setSuperscriptStyle(start:Int,end:Int){
        var moveStart = start
        var moveEnd = end

        val spannable = mSpanEditText.editableText
        // The range is widened by one on each side so that spans merely touching the selection are
        // returned too, which lets an adjacent superscript merge with the new one; every
        // MetricAffectingSpan is fetched, but only the two script kinds are acted on and any other
        // kind is left as it is.
        val spans =
            spannable.getSpans(moveStart - 1,moveEnd+1,MetricAffectingSpan::class.java)
        for (i in spans.indices){
            val span = spans[i]
            val (spanStart,spanEnd) = SpanHelper.getSpanStartEnd(mSpanEditText,span)
            Log.i(TAG,"set $i:start = $start,end=$end,spanStart=$spanStart,spanEnd=$spanEnd")
            // An overlapping subscript is cut back to its parts outside start..end, so no
            // character carries both scripts; for example, subscript 0..10 with selection 4..6
            // leaves subscripts 0..4 and 6..10.
            if(span is SubscriptSpan){
                Log.i(TAG,"span is SubscriptSpan...")
                spannable.removeSpan(span)
                if (spanStart < start){
                    spannable.setSpan(SubscriptSpan(),spanStart,start,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                if (spanEnd > end){
                    spannable.setSpan(SubscriptSpan(),end,spanEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            if (span is SuperscriptSpan){
                Log.i(TAG,"span is SuperscriptSpan...")
                if(spanStart <= start && spanEnd >= end){
                    // 选区已经是上标或子集，直接返回
                    return
                }

                // Otherwise the new span grows to the union: superscript 2..5 with selection 4..8
                // sets moveStart to 2, keeps moveEnd at 8, and the old span is replaced by one
                // span 2..8.
                if (spanStart <= start){
                    moveStart = spanStart
                }
                if (spanEnd >= end){
                    moveEnd = spanEnd
                }
                spannable.removeSpan(span)

            }
        }

        // One span covers the merged range and replaces every superscript removed in the loop.
        spannable.setSpan(SuperscriptSpan(),moveStart,moveEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

    }

    /**
     * 将start到end的区域设置为下标
     */
    private fun setSubscriptStyle(start:Int,end:Int){
        // Same search as setSuperscriptStyle with the roles of the two span kinds swapped.
        var moveStart = start
        var moveEnd = end

        val spannable = mSpanEditText.editableText
        val spans =
            spannable.getSpans(moveStart - 1,moveEnd+1,MetricAffectingSpan::class.java)
        for (i in spans.indices){
            val span = spans[i]
            val (spanStart,spanEnd) = SpanHelper.getSpanStartEnd(mSpanEditText,span)
            Log.i(TAG,"set $i:start = $start,end=$end,spanStart=$spanStart,spanEnd=$spanEnd")
            if(span is SuperscriptSpan){
                spannable.removeSpan(span)
                if (spanStart < start){
                    spannable.setSpan(SuperscriptSpan(),spanStart,start,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                if (spanEnd > end){
                    spannable.setSpan(SuperscriptSpan(),end,spanEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            if (span is SubscriptSpan){
                if(spanStart <= start && spanEnd >= end){
                    // 选区已经是下标或子集，直接返回
                    return
                }

                // The strict comparisons here give the same result as <= in the superscript
                // version, because equal bounds would leave moveStart or moveEnd unchanged anyway.
                if (spanStart < start){
                    moveStart = spanStart
                }
                if (spanEnd > end){
                    moveEnd = spanEnd
                }
                spannable.removeSpan(span)
            }
        }
        spannable.setSpan(SubscriptSpan(),moveStart,moveEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }


    /**
     * 取消start到end的上标样式
     */
    private fun removeSuperscriptStyle(start:Int, end:Int){
        var moveStart = start
        var moveEnd = end

        val spannable = mSpanEditText.editableText
        val spans =
            spannable.getSpans(moveStart-1,moveEnd+1,SuperscriptSpan::class.java)
        for (i in spans.indices){
            val span = spans[i]
            val (spanStart,spanEnd) = SpanHelper.getSpanStartEnd(mSpanEditText,span)
            Log.i(TAG,"removeSuperscriptStyle $i:start = $start,end=$end,spanStart=$spanStart,spanEnd=$spanEnd")
            spannable.removeSpan(span)
            if (spanStart < moveStart){
                spannable.setSpan(SuperscriptSpan(),spanStart,moveStart,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (spanEnd > moveEnd){
                spannable.setSpan(SuperscriptSpan(),moveEnd,spanEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

    }

    /**
     * 取消start到end的下标样式
     */
    private fun removeSubscriptStyle(start:Int, end:Int){
        var moveStart = start
        var moveEnd = end

        val spannable = mSpanEditText.editableText
        val spans =
            spannable.getSpans(moveStart-1,moveEnd+1,SubscriptSpan::class.java)
        for (i in spans.indices){
            val span = spans[i]
            val (spanStart,spanEnd) = SpanHelper.getSpanStartEnd(mSpanEditText,span)
            Log.i(TAG,"removeSubscriptStyle $i:start = $start,end=$end,spanStart=$spanStart,spanEnd=$spanEnd")
            spannable.removeSpan(span)
            if (spanStart < moveStart){
                spannable.setSpan(SubscriptSpan(),spanStart,moveStart,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (spanEnd > moveEnd){
                spannable.setSpan(SubscriptSpan(),moveEnd,spanEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    /**
     * Moving the selection leaves both check states as they are, so the button highlight does not
     * follow the text under the caret.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {

    }

    /**
     * Applies whichever script is toggled on to the given range; with both off, the range is left
     * alone, and beforeChangeIsNewLine is not read.
     */
    override fun updateToolStyle(start: Int,end: Int,beforeChangeIsNewLine: Boolean) {
        if (mSubScriptCheckState){
            setSubscriptStyle(start,end)
        }
        if (mSuperScriptCheckState){
            setSuperscriptStyle(start,end)
        }

    }

    /**
     * The second block runs last, so its background choices win; because a click clears the other
     * state, at most one button ends up gray.
     */
    override fun updateState() {
        if (mSuperScriptCheckState){
            mSuperScriptView.setBackgroundColor(Color.GRAY)
            mSubScriptView.setBackgroundColor(EditColor.TRANSPARENT.rgb.toInt())
        }else{
            mSuperScriptView.setBackgroundColor(EditColor.TRANSPARENT.rgb.toInt())
        }
        if (mSubScriptCheckState){
            mSubScriptView.setBackgroundColor(Color.GRAY)
            mSuperScriptView.setBackgroundColor(EditColor.TRANSPARENT.rgb.toInt())
        }else{
            mSubScriptView.setBackgroundColor(EditColor.TRANSPARENT.rgb.toInt())
        }

    }

    override fun getItemView(): List<View> {
        val viewList = ArrayList<View>()
        mSubScriptView = AppCompatImageButton(mContext)
        mSubScriptView.setImageResource(R.drawable.ic_baseline_subscript_24)
        mSubScriptView.setBackgroundColor(EditColor.TRANSPARENT.rgb.toInt())
        mSubScriptView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Turning one script on or off always turns the other off, so only one script can
                // be the active toolbar state.
                mSubScriptCheckState = !mSubScriptCheckState
                mSuperScriptCheckState = false
                updateState()
                val start = mSpanEditText.selectionStart
                val end = mSpanEditText.selectionEnd
                // With an empty selection only the toggle state changes, and updateToolStyle reads
                // that state.
                if (start != end){
                    if (mSubScriptCheckState) {
                        setSubscriptStyle(start,end)
                    }else{
                        removeSubscriptStyle(start,end)
                    }

                }
            }

        })
        viewList.add(mSubScriptView)

        mSuperScriptView = AppCompatImageButton(mContext)
        mSuperScriptView.setImageResource(R.drawable.ic_baseline_superscript_24)
        mSuperScriptView.setBackgroundColor(EditColor.TRANSPARENT.rgb.toInt())
        mSuperScriptView.setOnClickListener(object :View.OnClickListener{
            // Mirrors the subscript handler with the roles of the two states swapped.
            override fun onClick(v: View?) {
                mSuperScriptCheckState = !mSuperScriptCheckState
                mSubScriptCheckState = false
                updateState()
                val start = mSpanEditText.selectionStart
                val end = mSpanEditText.selectionEnd
                if (start != end){
                    if (mSuperScriptCheckState) {
                        setSuperscriptStyle(start,end)
                    }else{
                        removeSuperscriptStyle(start,end)
                    }
                }
            }

        })
        viewList.add(mSuperScriptView)

        return viewList
    }
}
