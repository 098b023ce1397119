/*
 * Inserts an image into the rich-text editor, either from a content Uri or from a file path, by
 * putting a CustImageSpan over the current selection. The toolbar button opens a drop-down popup
 * offering camera or gallery. Choosing one sets checkState and calls the host's callback. The host
 * is expected to call setImageSpanImage with the result. Both overloads then reach setStyle, which
 * places the span at the selection and clears checkState again. The popup reference is shared
 * state: it is non-null only while a popup is showing.
 */
package com.pritanex.richeditor.tools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import com.pritanex.richeditor.R
import com.pritanex.richeditor.SpanEditText
import com.pritanex.richeditor.util.BitmapUtil
import com.pritanex.richeditor.util.EditColor
import com.pritanex.richeditor.util.EditStorageHelper
import com.pritanex.richeditor.util.Log
import com.pritanex.richeditor.util.UnitUtil
import java.io.FileNotFoundException

/**
 * The two callbacks belong to the host, which must launch the camera or gallery itself; if a
 * callback is null, choosing that option only closes the popup.
 */
class ToolImage(
    context: Context,
    spanEditText: SpanEditText,
    var selectImageListen: (() -> Unit)? = null,
    var takePictureListen: (() -> Unit)? = null,
) : ToolItem(context, spanEditText) {
    private val TAG = "ToolImage"
    /**
     * Holds the showing popup; it is set back to null on dismiss, so a later click can open a new
     * one.
     */
    private var popupView: PopupWindow? = null;
    private lateinit var mView: AppCompatImageButton
    /**
     * lateinit, so it must be set by one of the setImageSpanImage overloads before setStyle reads
     * it.
     */
    private lateinit var mImagePath: String
    private var mUri: Uri? = null
    private var mBitmap: Bitmap? = null

    /**
     * An empty selection (start == end) gets a character inserted at start, and the span then
     * covers start..end+1. For example, a caret at 7 gives a span over 7..8, so the image always
     * has at least one character to sit on.
     */
    private fun setStyle(
        start: Int,
        end: Int
    ) {
        val editable = mSpanEditText.editableText
        val spans = editable.getSpans(start, end, CustImageSpan::class.java)

        Log.i(TAG, "updateToolStyle spans.size = ${spans.size},start= $start,end=$end")
        var moveEnd = if (start == end){
            mSpanEditText.insertNonVisibleSpaceToParagraph(start)
            end +1
        }else{
            end
        }


        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right at either edge of the image out of the
        // span.
        editable.setSpan(
            CustImageSpan(mContext, mImagePath),
            start,
            moveEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Resets the flag that the popup options set, so the tool is not left marked active after
        // the insert.
        checkState = false
    }

    override fun updateToolStyle(start: Int, end: Int,beforeChangeIsNewLine: Boolean) {

    }

    override fun getItemView(): List<View> {
        val list = arrayListOf<View>()
        mView = AppCompatImageButton(mContext)
        mView.setImageResource(R.drawable.ic_baseline_insert_photo_24)
        mView.setBackgroundColor(EditColor.TRANSPARENT.rgb.toInt())
        mView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                // A click while a popup is already showing does nothing, which stops the popups
                // from stacking.
                if(popupView != null){
                    return
                }
                popupView = PopupWindow(mContext)
                val secondPopupWindow = popupView
                secondPopupWindow!!.contentView = LayoutInflater.from(mContext).inflate(R.layout.choose_image,null).also {
                    it.findViewById<TextView>(R.id.chooseFromCamera).setOnClickListener(object :View.OnClickListener{
                        override fun onClick(v: View?) {
                            // Each option marks the tool active, hands control to the host, then
                            // closes and forgets the popup.
                            checkState = true
                            takePictureListen?.invoke()
                            popupView?.dismiss()
                            popupView = null
                        }
                    })
                    it.findViewById<TextView>(R.id.chooseFromGallery).setOnClickListener(object :View.OnClickListener{
                        override fun onClick(v: View?) {
                            checkState = true
                            selectImageListen?.invoke()
                            popupView?.dismiss()
                            popupView = null
                        }
                    })
                }

                // The popup is 80dp high and as wide as its parent, and touching outside it
                // dismisses it.
                secondPopupWindow!!.height = UnitUtil.getPixelByDp(mContext, 80)
                secondPopupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
                secondPopupWindow.isOutsideTouchable = true
                // Dismissal by an outside touch also clears the reference, so the next click can
                // build a fresh popup.
                secondPopupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
                    override fun onDismiss() {
                        popupView = null
                    }
                })

                secondPopupWindow.setBackgroundDrawable(ColorDrawable(ToolItem.secondPopupWindowColor.toInt()))
                secondPopupWindow.showAsDropDown(mView,0,0)
            }
        })
        list.add(mView)
        return list
    }

    /**
     * Opens the Uri through the content resolver and decodes it. A missing file is caught and
     * gives null. A null stream or a failed decode also gives null, and in each of these cases
     * nothing is inserted.
     */
    fun setImageSpanImage(uri :Uri){
        val resolver = mContext.contentResolver
        val bitmap = try {
            resolver?.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: FileNotFoundException) {
            null
        }
        bitmap?.let {
            setImageSpanImage(it)
        }

    }
    fun setImageSpanImage(path: String) {
        Log.i(
            TAG,
            "setImageSpanImage path = $path",

        )
        // The path is stored before the selection check, so a -1 selection still changes
        // mImagePath but adds no span.
        mImagePath = path
        val start = mSpanEditText.selectionStart
        val end = mSpanEditText.selectionEnd
        if (start == -1 || end == -1) return
        setStyle( start, end)
    }

    /**
     * Resolves to this overload when called with a decoded Bitmap.
     */
    private fun setImageSpanImage(bitmap: Bitmap?) {
        Log.i(
            TAG,
            "setImageSpanImage bitmap = $bitmap",
        )
       if (bitmap == null){
           return
       }

        // The scaled copy is kept in mBitmap, and a null result from scaling stops the insert
        // before anything is saved.
        mBitmap = BitmapUtil.createScaleBitmap(mContext,bitmap)
        if (mBitmap == null){
            Log.i(
                TAG,
                "bitmap is null...",
            )
            return
        }
        // The span later built in setStyle refers to the image by the path that saveBitmap returns
        // for the decoded bitmap.
        mImagePath = EditStorageHelper.saveBitmap(mContext,bitmap)

        val start = mSpanEditText.selectionStart
        val end = mSpanEditText.selectionEnd
        if (start == -1 || end == -1) return

        setStyle( start, end)
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {

    }

    override fun updateState() {

    }

}
