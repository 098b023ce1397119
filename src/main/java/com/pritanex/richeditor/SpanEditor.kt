/*
 * Builds a rich-text editor view: a vertical layout with a scrolling SpanEditText above a
 * fixed-height SpanContainer toolbar. Construction runs initView, which builds the layout and
 * links the edit text to the toolbar, then initRichTool, which creates formatting tools bound to
 * the same edit text and registers most of them with the toolbar. Image-pick and camera callbacks
 * reach the image tool through property setters, and HTML import and export go through the edit
 * text and HtmlHelper.
 */
package com.pritanex.richeditor

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ScrollView
import com.kotlin.view.richtextview.tools.ToolSubscript
import com.kotlin.view.richtextview.tools.ToolSuperscript
import com.pritanex.richeditor.tools.ToolAlign
import com.pritanex.richeditor.tools.ToolBackground
import com.pritanex.richeditor.tools.ToolBullet
import com.pritanex.richeditor.tools.ToolFontSize
import com.pritanex.richeditor.tools.ToolForeground
import com.pritanex.richeditor.tools.ToolHead
import com.pritanex.richeditor.tools.ToolImage
import com.pritanex.richeditor.tools.ToolListNumber
import com.pritanex.richeditor.tools.ToolScript
import com.pritanex.richeditor.tools.ToolStrikeThrough
import com.pritanex.richeditor.tools.ToolTypeStyle
import com.pritanex.richeditor.tools.ToolUnderline
import com.pritanex.richeditor.tools.ToolUrl
import com.pritanex.richeditor.util.HtmlHelper
import com.pritanex.richeditor.util.Log
import com.pritanex.richeditor.util.UnitUtil

class SpanEditor @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    private val TAG = "SpanEditor"
    /**
     * Assigned in initView during construction, so it is already set once the constructor returns.
     */
    lateinit var mEditText: SpanEditText
    private lateinit var mToolContainer: SpanContainer
    private lateinit var mImageSpan: ToolImage

    private lateinit var align: ToolAlign

    /**
     * Each assignment is also pushed into mImageSpan; the setter can dereference it because init
     * has already created the image tool.
     */
    var selectImageListen: (() -> Unit)? = null
        set(value) {
            field = value

            mImageSpan.selectImageListen = value
        }//选择图片监听

    var takePictureListen: (() -> Unit)? = null
        set(value) {
            field = value
            mImageSpan.takePictureListen = value
        }//拍照监听

    /**
     * This runs after the property initializers, so both listeners are still null when
     * initRichTool passes them to ToolImage; later values reach the tool only through the setters.
     */
    init {
        initView()
    }

    private fun initView() {
        orientation = VERTICAL
        val scrollView = ScrollView(context)
        // Height 0 with weight 1 gives the scroll view all the height the toolbar leaves free.
        var layoutParams: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f)
        addView(scrollView, layoutParams)

        mEditText = SpanEditText(context)
        var layoutParamMargins: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Adds 10 dp, converted to pixels, on the left and right only.
        layoutParamMargins.setMargins(
            UnitUtil.getPixelByDp(
                context, 10
            ), 0, UnitUtil.getPixelByDp(context, 10), 0
        )
        scrollView.addView(mEditText, layoutParamMargins)


        // The toolbar height comes from a dp constant, and the toolbar is added after the scroll
        // view, so it sits below it.
        val toolbarHeight = UnitUtil.getPixelByDp(context, SpanContainer.mToolContainerHeight)
        val layoutParams1 = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, toolbarHeight)
        mToolContainer = SpanContainer(context)
        addView(mToolContainer, layoutParams1)
        mEditText.mContainer = mToolContainer

        Log.i(TAG, "initView")
        //添加工具列表
        initRichTool()
    }

    private fun initRichTool() {
        mImageSpan = ToolImage(context, mEditText, selectImageListen, takePictureListen)
        val spanForegroundColor = ToolForeground(context, mEditText)
        // Like ToolHead, ToolSubscript, ToolSuperscript and ToolListNumber, this tool is
        // constructed with the edit text but not passed to addSpanTool.
        ToolBackground(context, mEditText)
        val spanBold = ToolTypeStyle(context, mEditText, Typeface.BOLD)
        val spanItalic = ToolTypeStyle(context, mEditText, Typeface.ITALIC)
        val spanUnderline = ToolUnderline(context, mEditText)
        val spanAbsoluteSize = ToolFontSize(context, mEditText)
        val spanStrike = ToolStrikeThrough(context, mEditText)
        val spanUrl = ToolUrl(context, mEditText)
        val spanScript = ToolScript(context, mEditText)
        ToolHead(context, mEditText)
        ToolSubscript(context, mEditText)
        ToolSuperscript(context, mEditText)
        align = ToolAlign(context, mEditText)
        ToolListNumber(context, mEditText)

        mToolContainer.addSpanTool(mImageSpan)
        mToolContainer.addSpanTool(spanForegroundColor)
        mToolContainer.addSpanTool(spanAbsoluteSize)
        mToolContainer.addSpanTool(spanUnderline)
        mToolContainer.addSpanTool(spanStrike)
        mToolContainer.addSpanTool(spanBold)
        mToolContainer.addSpanTool(spanItalic)
        mToolContainer.addSpanTool(spanScript)
        // The bullet tool is created and added only on API 28 and above, so older devices get a
        // toolbar without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val spanBullet = ToolBullet(context, mEditText)
            mToolContainer.addSpanTool(spanBullet)
        }
        mToolContainer.addSpanTool(spanUrl)
        mToolContainer.addSpanTool(align)

    }

    /**
     * Both overloads hand the image source straight to the image tool.
     */
    fun setImageSpanImage(uri: Uri) {
        mImageSpan.setImageSpanImage(uri)
    }

    fun setImageSpanImage(path: String) {
        mImageSpan.setImageSpanImage(path)
    }
    /**
     * Serializes the edit text's current editable content using HtmlHelper's
     * paragraph-lines-individual option.
     */
    fun getHtmlString():String{
       return HtmlHelper.toHtml(mEditText.editableText, HtmlHelper.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL)
    }
    /**
     * Parsing and loading are left to SpanEditText.
     */
    fun fromHtml(html:String){
        mEditText.fromHtml(html)
    }
}
