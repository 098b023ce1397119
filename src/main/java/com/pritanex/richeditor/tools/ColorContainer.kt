/*
 * Builds a row of colour swatch buttons inside the container inherited from BaseContainer and
 * reports the tapped colour through a callback. A caller sets onSelectColorListen, then calls
 * addColorItem with the colour currently in use. Each swatch carries its colour as both its view
 * id and its click value.
 */
package com.pritanex.richeditor.tools

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageButton

import com.pritanex.richeditor.BaseContainer
import com.pritanex.richeditor.R
import com.pritanex.richeditor.util.EditColor
import com.pritanex.richeditor.util.UnitUtil

class ColorContainer : BaseContainer {

    private val TAG = "ColorContainer"

    /**
     * Receives the swatch's rgb as an Int; while it is null, taps do nothing.
     */
    var onSelectColorListen: ((color: Int) -> Unit)? = null

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : this(context, attrs, defStyleAttr, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Appends one button per EditColor entry except filterColor, so calling it again adds a second
     * set. The entry whose rgb equals currentSelColor shows a check mark.
     */
    fun addColorItem(currentSelColor: Int, filterColor: EditColor? = null) {
        for (editColor in EditColor.values()) {
            if (editColor == filterColor) {
                continue
            }
            val pixelByDp = UnitUtil.getPixelByDp(context, ToolItem.secondPopupWindowIconSize)
            val itemLayoutParam = LinearLayout.LayoutParams(pixelByDp, pixelByDp)
            itemLayoutParam.setMargins(UnitUtil.getPixelByDp(context, 10), 0, 0, 0)
            itemLayoutParam.gravity = Gravity.CENTER_VERTICAL

            val colorInt = editColor.rgb.toInt()
            val imageButton = AppCompatImageButton(context)

            // The button fill differs from the reported colour for two entries: transparent shows
            // as opaque white and black as translucent black, while the click still reports
            // editColor.rgb.
            if (editColor == EditColor.TRANSPARENT) {
                imageButton.setBackgroundColor(0xffffffff.toInt())
            } else if (editColor == EditColor.BLACK) {
                imageButton.setBackgroundColor(0xb5000000.toInt())
            } else {
                imageButton.setBackgroundColor(editColor.rgb.toInt())
            }
            if (colorInt == currentSelColor) {
                // 添加 对号
                imageButton.setImageResource(R.drawable.ic_baseline_check_24)
            }
            imageButton.id = colorInt
            imageButton.setOnClickListener {
                onSelectColorListen?.invoke(colorInt)
            }
            mContainer.addView(imageButton, itemLayoutParam)
        }
    }

}
