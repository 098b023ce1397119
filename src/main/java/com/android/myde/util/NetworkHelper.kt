/*
 * Answers whether the device has a connected network, using the system ConnectivityManager.
 */
package com.android.myde.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkHelper {

    /**
     * Whether a connected network exists.
     */
    fun networkIsAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as no network.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
