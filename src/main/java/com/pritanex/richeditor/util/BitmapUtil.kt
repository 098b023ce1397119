package com.pritanex.richeditor.util

import android.content.Context
import android.graphics.Bitmap

/**
 * Bitmap Utilities Class
 */
object BitmapUtil {
    private const val TAG = "BitmapHelper"

    /**
     * Width and height of the bitmap from the latest createScaleBitmap call; each call overwrites
     * them.
     */
    var mWidth = 0
    var mHeight = 0

    /**
     * Auto adaptation bitmap
     * Scales the bitmap down to the width of the screen if it is wider
     * @param context Context
     * @param bitmap  Bitmap
     * @return Scaled Bitmap
     */
    fun createScaleBitmap(context: Context, bitmap: Bitmap): Bitmap {
        val dm = context.resources.displayMetrics
        var width = bitmap.width
        var scale = if (width > dm.widthPixels) {
            // Keeps the aspect ratio: a 2160x1600 bitmap on a 1080-pixel-wide screen gets ratio
            // 0.5 and becomes 1080x800.
            val ratio = dm.widthPixels.toFloat() / (width.toFloat())
            mWidth = (width * ratio).toInt()
            ratio
        } else {
            mWidth = bitmap.width
            1f
        }
        mHeight = (bitmap.height * scale).toInt()
        return Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true)
    }
}
