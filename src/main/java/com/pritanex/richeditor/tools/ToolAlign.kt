/*
 * Gives a SpanEditText three toolbar buttons for left, center and right paragraph alignment,
 * stored as AlignmentSpan.Standard spans set with SPAN_INCLUSIVE_INCLUSIVE. getItemView must run
 * before anything else, because it creates the lateinit buttons that updateState and the click
 * handlers touch. A click toggles that button's flag, then setStyle applies the chosen alignment
 * to the whole lines of the selection, or removeStyle resets them to ALIGN_NORMAL. Both cut any
 * overlapping span at the selection's line edges and put back the parts that fall outside.
 * onSelectionChanged copies the alignment under the selection into mAlignment and the flags, and
 * updateToolStyle merges the spans over a changed range.
 */
package com.pritanex.richeditor.tools

import android.content.Context
import android.graphics.Color
import android.text.Layout
import android.text.Spanned
import android.text.style.AlignmentSpan
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.pritanex.richeditor.R
import com.pritanex.richeditor.SpanEditText
import com.pritanex.richeditor.util.Log
import com.pritanex.richeditor.util.SpanHelper

class ToolAlign(context: Context, spanEditText: SpanEditText) : ToolItem(context, spanEditText) {
    /**
     * The alignment the buttons show and that setStyle applies; updateStyle also falls back to it
     * when the range holds no alignment span.
     */
    private var mAlignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL

    private val TAG = "ToolAlign"
    /**
     * These are lateinit and only assigned in getItemView, so updateState or a selection change
     * before that call throws UninitializedPropertyAccessException.
     */
    private lateinit var mViewLeft: AppCompatImageButton
    private lateinit var mViewCenter: AppCompatImageButton
    private lateinit var mViewRight: AppCompatImageButton

    /**
     * The check flags pick apply or remove on click and decide which button turns gray; at most
     * one is true after any click or selection change.
     */
    private var mViewLeftCheck: Boolean = false
    private var mViewCenterCheck: Boolean = false
    private var mViewRightCheck: Boolean = false

    //TODO set&remove style有重复的方法，待优化
    private fun setStyle(start: Int, end: Int) {
        // Applies mAlignment to every layout line touched by [start, end]. Each overlapping span
        // is removed, and its parts before and after those lines are queued in spansRemoved with
        // their old alignment. The queued parts and the new span are set only at the end, after
        // every insertion has shifted the offsets.
        val editable = mSpanEditText.editableText
        val layout = mSpanEditText.layout
        // The end line is read once, before any insertion, and the later tests compare against
        // this number.
        val endLineNo = layout.getLineForOffset(end)
        // These widen the range to whole layout lines. For "ab\ncd\nef" with a caret at 4,
        // moveStart is 3 and moveEnd is 6.
        var moveStart = getLineStartByIndex(start)
        var moveEnd = getLineEndByIndex(end)
        val spansRemoved = ArrayList<SpanInfo<AlignmentSpan.Standard>>()

        // Spans are handled in start order so that the offset shifts from earlier insertions reach
        // the later remnants.
        val spans = editable.getSpans(start, end, AlignmentSpan.Standard::class.java)
        if (spans.size > 1) spans.sortBy { editable.getSpanStart(it) }
        spans.forEachIndexed { spanIndex, span ->
            val (spanStart, spanEnd) = SpanHelper.getSpanStartEnd(mSpanEditText, span)
            val spanAlign = span.alignment
            Log.i(
                TAG,
                "setStyle $spanIndex orginAlign=$spanAlign,toAlign=$mAlignment,start=$start,end=$end,spanSart =" +
                        "$spanStart,spanEnd = $spanEnd"
            )
            // The span is dropped whole; only its pieces outside the target lines come back.
            editable.removeSpan(span)

            if (spanStart <= start) {
                var spanStartLineNo = layout.getLineForOffset(spanStart)
                val startLine = layout.getLineForOffset(start)
                Log.i(TAG, "setStyle spanStart<star spanStartLineNo=$spanStartLineNo,startLine=$startLine")
                // The span starts on an earlier line, so its head, up to the end of the line above
                // the selection, keeps the old alignment. In the example the head is [0, 3).
                if (spanStartLineNo < startLine) {
                    spanStartLineNo = startLine - 1
                    var lineEnd = layout.getLineEnd(spanStartLineNo)
                    // Layout lines can be wrapped parts of one paragraph, and an alignment span
                    // acts on whole paragraphs, so a head that does not end in '\n' needs a break
                    // at that offset.
                    val isNewLine = editable.get(lineEnd - 1) == '\n'
                    if (!isNewLine) {
                        // The call is treated as adding one character at lineEnd, so the head's
                        // end and both target bounds move right by one.
                        mSpanEditText.insertNewLineToParagraph(lineEnd)
                        lineEnd++
                        moveStart += 1
                        moveEnd += 1
                    }
                    Log.i(
                        TAG,
                        "setStyle spanStart<star isNewLine=$isNewLine, addSpan $spanAlign,start = $spanStart,end=$lineEnd"
                    )
                    // An empty head is not kept.
                    if (spanStart != lineEnd)
                        spansRemoved.add(SpanInfo(spanStart, lineEnd, AlignmentSpan.Standard(spanAlign)))
                }
            }

            if (spanEnd > end) {
                val spanEndLineNo = layout.getLineForOffset(spanEnd)
                val lineEnd = layout.getLineEnd(endLineNo)
                Log.i(TAG, "setStyle spanEnd>end spanEndLineNo=$spanEndLineNo,endLineNo=$endLineNo")
                // The span runs past the end line, so its tail from the next line on keeps the old
                // alignment. In the example the tail is [6, 8).
                if (spanEndLineNo > endLineNo) {
                    // The span ends exactly where the end line ends, so nothing is left after the
                    // target lines.
                    if (spanEnd == lineEnd) Log.i(TAG, "setStyle spanEnd>end last is newLine...")
                    else {
                        var newLineStart = lineEnd
                        // A tail that begins inside a wrapped paragraph gets a break inserted
                        // first. Only moveEnd shifts, because the insertion lies after moveStart.
                        val isNewLine = editable.get(newLineStart - 1) == '\n'
                        if (!isNewLine) {
                            mSpanEditText.insertNewLineToParagraph(newLineStart)
                            moveEnd++
                            newLineStart++
                        }
                        Log.i(
                            TAG,
                            "setStyle spanEnd>end isNewLine=$isNewLine, addSpan $spanAlign,start = $newLineStart,end=$spanEnd"
                        )
                        if (newLineStart != spanEnd)
                            spansRemoved.add(SpanInfo(newLineStart, spanEnd, AlignmentSpan.Standard(spanAlign)))
                    }
                }
            }
        }
        // An empty range, such as a caret on an empty line, or a one-character range gets the
        // inserted character first, so the new span covers some text. The range and the remnants
        // after it move on by that character.
        if (moveStart == moveEnd || (moveEnd - moveStart) == 1) {
            mSpanEditText.insertNonVisibleSpaceToParagraph(moveStart)
            spansRemoved.forEachIndexed { i, it ->
                if (it.spanStart >= moveEnd) spansRemoved[i] = it.copy(spanStart = it.spanStart + 1, spanEnd = it.spanEnd + 1)
            }
            moveEnd += 1
            spansRemoved.add(SpanInfo(moveStart, moveEnd, AlignmentSpan.Standard(mAlignment)))
        } else spansRemoved.add(SpanInfo(moveStart, moveEnd, AlignmentSpan.Standard(mAlignment)))

        // Sorting by start sets the head, the new span and the tail in text order.
        if (spansRemoved.size > 1) spansRemoved.sortBy { it.spanStart }
        spansRemoved.forEach {
            Log.i(TAG, "setStyle last set span=${it.mSpan.alignment}," +
                    "start=${it.spanStart},end=${it.spanEnd}")
            // SPAN_INCLUSIVE_INCLUSIVE makes text typed at either edge of a span pick up its
            // alignment.
            editable.setSpan(it.mSpan, it.spanStart, it.spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }

    }

    /**
     * Gives the start offset of the layout line that holds index; lines here are visual lines, so
     * wrapping counts.
     */
    private fun getLineStartByIndex(index: Int): Int {
        val layout = mSpanEditText.layout
        val line = layout.getLineForOffset(index)
        return layout.getLineStart(line)
    }

    /**
     * Gives the offset just past the layout line that holds index, including its trailing '\n' if
     * it has one.
     */
    private fun getLineEndByIndex(index: Int): Int {
        val layout = mSpanEditText.layout
        val line = layout.getLineForOffset(index)
        return layout.getLineEnd(line)
    }

    private fun removeStyle(start: Int, end: Int) {
        // Mirrors setStyle but writes each kept piece at once, then gives the target lines an
        // ALIGN_NORMAL span in place of mAlignment.
        val editable = mSpanEditText.editableText
        val layout = mSpanEditText.layout
        // The same whole-line bounds as in setStyle; insertions before or inside them shift these
        // values.
        var moveStart = getLineStartByIndex(start)
        var moveEnd = getLineEndByIndex(end)
        val spans = editable.getSpans(start, end, AlignmentSpan.Standard::class.java)
        if (spans.size > 1) spans.sortBy { editable.getSpanStart(it) }
        spans.forEachIndexed { spanIndex, span ->
            val (spanStart, spanEnd) = SpanHelper.getSpanStartEnd(mSpanEditText, span)
            val spanAlign = span.alignment
            Log.i(
                TAG,
                "removeStyle $spanIndex:spanAlign=$spanAlign,start=$start,end=$end," +
                        "spanStart =$spanStart,spanEnd = $spanEnd"
            )
            editable.removeSpan(span)

            if (spanStart <= start) {
                val spanStartLineNo = layout.getLineForOffset(spanStart)
                val startLineNo = layout.getLineForOffset(start)
                Log.i(TAG, "removeStyle spanStartLineNo= $spanStartLineNo,startLineNo= $startLineNo")
                // Only a span beginning on an earlier line leaves a head; it ends where the line
                // before the selection's first line ends.
                if (spanStartLineNo < startLineNo) {
                    val lineEnd = layout.getLineEnd(startLineNo - 1)
                    val isNewLine = editable.get(lineEnd - 1) == '\n'
                    var newLineStart = lineEnd
                    if (!isNewLine) {
                        // After the insertion, the head ends one character later and the target
                        // lines move right by one.
                        mSpanEditText.insertNewLineToParagraph(lineEnd)
                        newLineStart += 1
                        moveStart += 1
                        moveEnd += 1
                    }
                    Log.i(
                        TAG,
                        "removeStyle spanStart<star isNewLine=$isNewLine, addSpan: $spanAlign,start = $spanStart,end=$newLineStart"
                    )
                    if (spanStart != newLineStart)
                        editable.setSpan(
                            AlignmentSpan.Standard(spanAlign),
                            spanStart,
                            newLineStart,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                }
            }

            // Unlike setStyle this uses >=, but the line test below still keeps any tail to spans
            // that reach a later line.
            if (spanEnd >= end) {
                val endLineNo = layout.getLineForOffset(end)
                val lineEnd = layout.getLineEnd(endLineNo)
                val spanEndLineNo = layout.getLineForOffset(spanEnd)
                Log.i(TAG, "removeStyle spanEnd>end spanEndLineNo=$spanEndLineNo,endLineNo=$endLineNo")
                if (spanEndLineNo > endLineNo) {
                    // The span ends at the end line's boundary, so no tail exists.
                    if (spanEnd == lineEnd) Log.i(TAG, "removeStyle last is newLine...")
                    else {
                        val isNewLine = editable.get(lineEnd - 1) == '\n'
                        var newLineStart = lineEnd
                        // A tail inside a wrapped paragraph gets a break inserted at lineEnd; only
                        // moveEnd shifts.
                        if (!isNewLine) {
                            mSpanEditText.insertNewLineToParagraph(lineEnd)
                            newLineStart += 1
                            moveEnd += 1
                        }
                        Log.i(
                            TAG,
                            "removeStyle spanEnd>end isNewLine=$isNewLine, addSpan:$spanAlign,start = $newLineStart,end=$spanEnd"
                        )
                        if (newLineStart != spanEnd)
                            editable.setSpan(
                                AlignmentSpan.Standard(spanAlign),
                                newLineStart,
                                spanEnd,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                    }
                }
            }
        }
        Log.i(TAG, "removeStyle last set to Normal moveStart=$moveStart,moveEnd=$moveEnd")
        // An empty range, such as a caret on an empty last line, gets no ALIGN_NORMAL span.
        if (moveStart != moveEnd)
            editable.setSpan(
                AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL),
                moveStart,
                moveEnd,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
    }

    /**
     * Runs after an edit; beforeChangeIsNewLine is not used here.
     */
    override fun updateToolStyle(start: Int, end: Int, beforeChangeIsNewLine: Boolean) {
        updateStyle(start, end)
    }
    /**
     * Merges the spans overlapping [start, end] into one span that carries the first span's
     * alignment. A later span that runs past end with a different alignment can keep the part
     * beyond the line after end's line.
     */
    private fun updateStyle(start: Int, end: Int) {
        var setStart = start
        var setEnd = end
        // displaySelect only logs and leaves the text unchanged.
        displaySelect(start, end)
        // With no overlapping span, firstAlign stays mAlignment, and the final span covers just
        // [start, end].
        var firstAlign = mAlignment
        val editable = mSpanEditText.editableText
        // Empty text returns here, so no span is set.
        if (editable.isEmpty()) return
        val layout = mSpanEditText.layout

        val spans = editable.getSpans(start, end, AlignmentSpan.Standard::class.java)
        if (spans.size > 1) spans.sortBy { editable.getSpanStart(it) }
        spans.forEachIndexed { index, span ->
            val (spanStart, spanEnd) = SpanHelper.getSpanStartEnd(mSpanEditText, span)
            val spanAlign = span.alignment
            // The spans are sorted, so index 0 is the one that starts first, and its alignment
            // wins.
            if (index == 0) {
                firstAlign = spanAlign
            }
            Log.i(
                TAG,
                "$index:updateStyle start=$start,end=$end,firstSpan=$firstAlign,spanAlign=$spanAlign,spanStart=$spanStart,spanEnd=$spanEnd"
            )
            editable.removeSpan(span)

            // An earlier start pulls the merged span back to cover it; among several, the last
            // sorted one sets the value.
            if (spanStart < start) setStart = spanStart

            if (spanEnd > end) {
                // A span with the same alignment merges whole, so the merged span reaches its end.
                if (spanAlign != firstAlign) {
                    val endLine = layout.getLineForOffset(end)
                    val spanEndLine = layout.getLineForOffset(spanEnd)
                    Log.i(TAG, "updateStyle endLine=$endLine,spanEndLine=$spanEndLine")
                    if (endLine < spanEndLine) {
                        val endLastEndIndex = layout.getLineEnd(endLine)
                        // The span ends at the end line's own boundary, so it is merged up to
                        // spanEnd.
                        if (endLastEndIndex == spanEnd) {
                            Log.i(TAG, "updateStyle last is newLine...")
                            setEnd = spanEnd
                        } else {
                            // The span ends on the line just after end's line, so that whole line
                            // is merged into firstAlign.
                            if (spanEndLine - 1 == endLine) {
                                setEnd = layout.getLineEnd(spanEndLine)
                                Log.i(TAG, "updateStyle concat one line ")
                            } else {
                                // The span reaches further, so the merge stops at the end of the
                                // line after end's line. A break is inserted if that point is not
                                // already a paragraph end.
                                val onNewLineEnd = layout.getLineEnd(endLine + 1)
                                val isNewLine = editable.get(onNewLineEnd - 1) == '\n'
                                setEnd = onNewLineEnd
                                if (!isNewLine) {
                                    mSpanEditText.insertNewLineToParagraph(onNewLineEnd)
                                    setEnd += 1
                                }
                                Log.i(
                                    TAG,
                                    "updateStyle isNewLine=$isNewLine,setOriginSpan:$spanAlign,start=$setEnd,end=$spanEnd"
                                )
                                // The rest of the span keeps its old alignment from setEnd to
                                // spanEnd.
                                editable.setSpan(
                                    AlignmentSpan.Standard(spanAlign),
                                    setEnd,
                                    spanEnd,
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                )
                            }
                        }
                    } else setEnd = spanEnd
                } else setEnd = spanEnd
            }

        }
        Log.i(TAG, "setSpan align = $firstAlign,start=$setStart,end=$setEnd")
        // One span over [setStart, setEnd] replaces all the spans removed above.
        editable.setSpan(AlignmentSpan.Standard(firstAlign), setStart, setEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }

    private fun displaySelect(start: Int, end: Int) {
        // Only logs the alignment spans in the range with the lines they start and end on, and
        // changes no state.
        val editable = mSpanEditText.editableText

        val spans = editable.getSpans(start, end, AlignmentSpan.Standard::class.java)
        if (spans.size > 1) spans.sortBy { editable.getSpanStart(it) }
        // Nothing is logged before the view is laid out.
        val layout = mSpanEditText.layout ?: return

        // The count of all alignment spans in the text is used only in the log.
        val allSpans = editable.getSpans(0, editable.length, AlignmentSpan.Standard::class.java)
        Log.i(TAG, "displaySelect start=$start,end=$end, spans.size = ${spans.size},allSpans=${allSpans.size}")
        spans.forEachIndexed { index, span ->
            val spanStart = editable.getSpanStart(span)
            val spanEnd = editable.getSpanEnd(span)
            val spanAlign = span.alignment
            val startLineNo = layout.getLineForOffset(spanStart)
            val endLineNo = layout.getLineForOffset(spanEnd)
            val startLineBegin = layout.getLineStart(startLineNo)
            val startLineEnd = layout.getLineEnd(startLineNo)
            val endLineBegin = layout.getLineStart(endLineNo)
            val endLineEnd = layout.getLineEnd(endLineNo)
            Log.i(
                TAG, "$index:displaySelect " +
                        "spanAlign=$spanAlign," +
                        "spanStart=$spanStart," +
                        "spanEnd=$spanEnd," +
                        "startLineNo=$startLineNo," +
                        "startLineNoBegin=$startLineBegin," +
                        "startLineEnd=$startLineEnd," +
                        "endLineNo=$endLineNo," +
                        "endLineNoBegin=$endLineBegin," +
                        "endLineEnd=$endLineEnd"
            )
        }
    }

    /**
     * Reads the alignment at the new selection back into the tool so the buttons match the text.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        val editable = mSpanEditText.editableText
        displaySelect(selStart, selEnd)
        val layout = mSpanEditText.layout
        if (layout == null) {
            Log.i(TAG, "layout is null...")
            return
        }
        // lastIsEnter tells whether the first layout line ends in '\n'; it is only logged.
        val lastIsEnter =
            if (editable?.isNotEmpty() == true) editable.get(layout.getLineEnd(0) - 1).toString() == "\n" else false
        Log.i(TAG, "lastIsEnter=$lastIsEnter")
        var spans = editable?.getSpans(selStart, selEnd, AlignmentSpan.Standard::class.java)
        Log.i(TAG, "onSelectionChanged,start=$selStart,end=$selEnd,spans.size=${spans?.size}")

        when {
            spans?.isNotEmpty() == true -> {
                // The alignment comes from the first element getSpans returns, and the other spans
                // in the selection are ignored.
                val spanAlign = spans!![0].alignment
                Log.i(TAG, "onSelectionChanged,spanAlign=$spanAlign")
                mAlignment = spanAlign
                // Exactly one flag becomes true for ALIGN_NORMAL, ALIGN_CENTER or ALIGN_OPPOSITE,
                // so the matching button turns gray.
                mViewLeftCheck = spanAlign == Layout.Alignment.ALIGN_NORMAL
                mViewCenterCheck = mAlignment == Layout.Alignment.ALIGN_CENTER
                mViewRightCheck = mAlignment == Layout.Alignment.ALIGN_OPPOSITE
                updateState()
            }
            else -> {
                // With no span under the selection, all buttons show unchecked and the default is
                // left alignment.
                mViewLeftCheck = false
                mViewCenterCheck = false
                mViewRightCheck = false
                mAlignment = Layout.Alignment.ALIGN_NORMAL
                updateState()
            }
        }
    }

    /**
     * Only the button for mAlignment can be gray, and only while its flag is set; the other two
     * are always made transparent. The else branch serves ALIGN_OPPOSITE and any other alignment.
     */
    override fun updateState() {
        when (mAlignment) {
            Layout.Alignment.ALIGN_NORMAL -> {
                // 选中状态背景色
                if (mViewLeftCheck) mViewLeft.setBackgroundColor(Color.GRAY) else mViewLeft.setBackgroundColor(Color.TRANSPARENT)
                mViewCenter.setBackgroundColor(Color.TRANSPARENT)
                mViewRight.setBackgroundColor(Color.TRANSPARENT)
            }
            Layout.Alignment.ALIGN_CENTER -> {
                mViewLeft.setBackgroundColor(Color.TRANSPARENT)
                // 选中状态背景色
                if (mViewCenterCheck) mViewCenter.setBackgroundColor(Color.GRAY) else mViewCenter.setBackgroundColor(
                    Color.TRANSPARENT
                )
                mViewRight.setBackgroundColor(Color.TRANSPARENT)
            }
            else -> {
                mViewLeft.setBackgroundColor(Color.TRANSPARENT)
                mViewCenter.setBackgroundColor(Color.TRANSPARENT)
                // 选中状态背景色
                if (mViewRightCheck) mViewRight.setBackgroundColor(Color.GRAY) else mViewRight.setBackgroundColor(
                    Color.TRANSPARENT
                )
            }
        }
    }

    /**
     * Builds the three buttons in left, center, right order and stores them in the lateinit
     * fields; call it once before selection or state updates reach this tool.
     */
    override fun getItemView(): List<View> {
        val views = ArrayList<View>()
        mViewLeft = AppCompatImageButton(mContext).apply {
            setImageResource(R.drawable.ic_baseline_format_align_left_24)
            // Each button's view id is the ordinal of the alignment it applies.
            id = Layout.Alignment.ALIGN_NORMAL.ordinal
            // 默认背景色
            setBackgroundColor(Color.TRANSPARENT)
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    mAlignment = Layout.Alignment.ALIGN_NORMAL
                    // Toggling its own flag makes a second click undo the first. Clicking center
                    // twice sets ALIGN_CENTER on the lines, then sets them back to ALIGN_NORMAL.
                    mViewLeftCheck = !mViewLeftCheck
                    mViewCenterCheck = false
                    mViewRightCheck = false
                    updateState()

                    val selectionStart = mSpanEditText.selectionStart
                    val selectionEnd = mSpanEditText.selectionEnd
                    // The background is updated before the text, and both style methods read the
                    // selection as it is at click time.
                    if (mViewLeftCheck) setStyle(selectionStart, selectionEnd)
                    else removeStyle(selectionStart, selectionEnd)
                }
            })
        }

        mViewCenter = AppCompatImageButton(mContext).apply {
            setImageResource(R.drawable.ic_baseline_format_align_center_24)
            id = Layout.Alignment.ALIGN_CENTER.ordinal
            // 默认背景色
            setBackgroundColor(Color.TRANSPARENT)
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    mAlignment = Layout.Alignment.ALIGN_CENTER
                    mViewCenterCheck = !mViewCenterCheck
                    mViewLeftCheck = false
                    mViewRightCheck = false
                    updateState()

                    val selectionStart = mSpanEditText.selectionStart
                    val selectionEnd = mSpanEditText.selectionEnd
                    if (mViewCenterCheck) setStyle(selectionStart, selectionEnd)
                    else removeStyle(selectionStart, selectionEnd)
                }
            })
        }

        mViewRight = AppCompatImageButton(mContext).apply {
            setImageResource(R.drawable.ic_baseline_format_align_right_24)
            id = Layout.Alignment.ALIGN_OPPOSITE.ordinal
            // 默认背景色
            setBackgroundColor(Color.TRANSPARENT)
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    mAlignment = Layout.Alignment.ALIGN_OPPOSITE
                    mViewRightCheck = !mViewRightCheck
                    mViewCenterCheck = false
                    mViewLeftCheck = false
                    updateState()

                    val selectionStart = mSpanEditText.selectionStart
                    val selectionEnd = mSpanEditText.selectionEnd
                    if (mViewRightCheck) setStyle(selectionStart, selectionEnd)
                    else removeStyle(selectionStart, selectionEnd)
                }
            })
        }
        views.add(mViewLeft)
        views.add(mViewCenter)
        views.add(mViewRight)
        return views
    }
}
