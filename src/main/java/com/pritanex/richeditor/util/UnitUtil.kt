/*
 * Converts dp to whole pixels using the display density read through the activity's window
 * manager.
 */
package com.pritanex.richeditor.util

import android.content.Context
import android.util.DisplayMetrics
import androidx.appcompat.app.AppCompatActivity

class UnitUtil {

    companion object{
        /**
         * dp转换px
         * @param dp
         */
        fun getPixelByDp(context: Context, dp: Int): Int {
            //获取当前屏幕
            val dm = DisplayMetrics()
            // Throws ClassCastException unless the context is an AppCompatActivity.
            var windowManager = (context as AppCompatActivity).windowManager
            windowManager.defaultDisplay.getMetrics(dm)

            val density: Float = dm.density//屏幕密度，0.75 / 1.0 / 1.5 / 2.0
            // Adding 0.5 before truncating rounds to nearest: density 1.5 with 3 dp gives 5.
            return (density * dp + 0.5).toInt()
        }
    }
}
