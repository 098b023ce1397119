/*
 * Callbacks the word image dialog fires after an image pick and on dismissal.
 */
package com.android.myde.view

interface OnWordImageFinishListen {
    /**
     * 更新图片操作结束后，刷新界面
     */
    fun onUpdateImage(position: Int)

    /**
     * 结束后，执行的操作
     */
    fun onFinish()
}
