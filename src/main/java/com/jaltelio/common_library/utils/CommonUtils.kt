package com.jaltelio.common_library.utils

import android.content.Context
import android.net.ConnectivityManager

object CommonUtils {

    /** Whether the device has a connected network. */
    fun isConnected(context: Context): Boolean {
        // This needs the ACCESS_NETWORK_STATE permission.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives null, which counts as false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** Whether the text holds at least one digit. */
    fun isContainsNum(text: String): Boolean = text.any { it.isDigit() }
}
