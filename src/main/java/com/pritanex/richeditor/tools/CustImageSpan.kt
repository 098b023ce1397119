/*
 * Image span that loads its picture from a file path on demand, or wraps a given Drawable.
 * getDrawable decodes and scales the file each time the span is asked for its picture. When no
 * file exists at the path, it falls back to a stored or placeholder drawable. getSource hands back
 * the path.
 */
package com.pritanex.richeditor.tools

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.style.ImageSpan

import com.pritanex.richeditor.R
import com.pritanex.richeditor.util.BitmapUtil
import com.pritanex.richeditor.util.Log

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

class CustImageSpan : ImageSpan {
    private val mContext: Context
    /**
     * Only the path constructor sets this; the Drawable constructor leaves it at its initial
     * value.
     */
    private var mSource = ""
    /**
     * The Drawable constructor sets this. For a path whose file is missing, it is the image
     * tool's icon.
     */
    private lateinit var mDrawable: Drawable
    private val TAG = "CustImageSpan"

    constructor(context: Context, drawable: Drawable) : super(drawable) {
        mContext = context
        mDrawable = drawable
    }

    constructor(context: Context, imagePath: String) : super(context, Uri.fromFile(
        File(imagePath)
    )) {
        mSource = imagePath
        mContext = context
    }

    override fun getDrawable(): Drawable {
        if (!File(mSource).exists()) {
            // The placeholder is loaded lazily once and kept, bounded to its own intrinsic size.
            if (!::mDrawable.isInitialized) mDrawable = mContext.getDrawable(R.drawable.ic_baseline_insert_photo_24)!!
                .apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }
            return mDrawable
        }
        val drawable: Drawable
        val inputStream: InputStream =
            FileInputStream(mSource)
        Log.i(TAG, "mSource = $mSource")
        // use closes the stream after decoding; the bitmap then goes through
        // BitmapUtil.createScaleBitmap before it is wrapped.
        val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
        val resources = mContext.resources
        drawable = BitmapDrawable(
            resources,
            BitmapUtil.createScaleBitmap(
                mContext,
                bitmap
            )
        )
        drawable.setBounds(
            0,
            0,
            drawable.intrinsicWidth,
            drawable.intrinsicHeight
        )
        return drawable
    }

    override fun getSource(): String {
        return mSource
    }
}
