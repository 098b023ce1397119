package com.android.myde.notebook.adapter

/**
 * Callback for clicks and long clicks on an article list item.
 */
public interface OnArticleListen {
    /**
     * Called When item has been clicked.
     *
     * @param position The position that has been clicked.
     */
    fun onClick(position: Int)

    /**
     * Called When item has been long clicked.
     *
     * @param position The position that has been long clicked.
     */
    fun onLongClick(position: Int)
}
