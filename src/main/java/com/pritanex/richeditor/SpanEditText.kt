/*
 * EditText that reports edits and selection moves to an attached SpanContainer, so its tools can
 * restyle text or refresh their state. A TextWatcher records the changed range and whether a
 * newline sat at the change point, then calls updateTools once the edit settles. Two flags silence
 * this reporting: isInserting around programmatic inserts of a newline or zero-width space, and
 * mEditable while fromHtml replaces the whole text.
 */
package com.pritanex.richeditor

import android.content.Context
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.pritanex.richeditor.util.EditTextHelper
import com.pritanex.richeditor.util.HtmlHelper
import com.pritanex.richeditor.util.Log

class SpanEditText : AppCompatEditText {

    /**
     * Set by the owner; while it is null, edits and selection changes reach no tools.
     */
    var mContainer: SpanContainer? = null
    private val TAG = "SpanEditText"
    private var mEditable = true
    private var beforeChangeIsEnter = false

    private var isInserting: Boolean = false // 是否正处于插入模型


    fun insertNewLineToParagraph(index: Int) {
        Log.i(TAG, "insert new line at $index")
        val textSelection = editableText
        // Raised around the insert so the watcher and the selection callback skip this change.
        isInserting = true
        textSelection.insert(index, "\n")
        isInserting = false
    }

    /**
     * 插入一个不可见字符（零宽空格）
     */
    fun insertNonVisibleSpaceToParagraph(index: Int) {
        Log.i(TAG, "insert new non visible space at $index")
        val textSelection = editableText
        isInserting = true
        textSelection.insert(index, "\u200B")
        isInserting = false
    }

    constructor(context: Context) : super(context, null) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }


    private fun initView() {
        requestFocus()
        movementMethod = LinkMovementMethod.getInstance()
        setBackgroundResource(android.R.color.transparent)
        addTextChangedListener(object : TextWatcher {
            internal var inputStart: Int = 0
            internal var inputEnd: Int = 0

            // When start is past the end, as when typing at the end, the last character is checked
            // instead. For s = "ab\n" and start 3, index 2 is '\n', so the flag is true. Empty or
            // null text clears the flag.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // 记录变化位置的字符是否为回车换行
                if (s != null && s.isNotEmpty()) beforeChangeIsEnter = s[if (s.length <= start) s.length - 1 else start] == '\n'
                else beforeChangeIsEnter = false
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // For a deletion count is 0, so inputStart equals inputEnd and the empty range is
                // still passed on.
                inputStart = start
                inputEnd = start + count
            }

            override fun afterTextChanged(s: Editable?) {
                if (mEditable && !isInserting) {
                    if (inputStart <= inputEnd) mContainer?.updateTools(inputStart, inputEnd, beforeChangeIsEnter)
                }
            }
        })

    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        if (mEditable && !isInserting) {
            android.util.Log.i(TAG, "onSelectionChanged selStart = $selStart" + " selEnd = $selEnd")
            mContainer?.onSelectionChanged(selStart, selEnd)

            // Line numbers and offsets for both selection ends are computed only for the log
            // output below.
            val selStartLineNo = EditTextHelper.getLineNumberForOffset(this, selStart)
            val beginIndex = EditTextHelper.getLineStartOffset(this, selStartLineNo)
            val endIndex = EditTextHelper.getLineEndOffset(this, selStartLineNo)

            android.util.Log.i(TAG, "selStart=$selStart,selStartLineNo=$selStartLineNo,beginIndex=$beginIndex,endIndex = $endIndex")

            val selEndLineNo = EditTextHelper.getLineNumberForOffset(this, selEnd)
            val beginEndIndex = EditTextHelper.getLineStartOffset(this, selEndLineNo)
            val endEndIndex = EditTextHelper.getLineEndOffset(this, selEndLineNo)

            android.util.Log.i(TAG, "selEnd=$selEnd,selEndLineNo=$selEndLineNo,beginIndex=$beginEndIndex,endIndex = $endEndIndex")

        }
    }

    fun fromHtml(html: String) {
        val temp = mEditable
        // Cleared so the setText below does not push updates to the tools; the previous value is
        // restored afterwards.
        mEditable = false
        val displayText: Spanned = HtmlHelper.fromHtml(context, html, 1, null,
                null)
        android.util.Log.i(TAG, "HTML string fromHTML : = $html")
        setText(displayText)
        mEditable = temp
    }

}
