/*
 * Reads the ConnectivityManager's active network and gives true only when one exists and is
 * connected; with no active network the null-safe call yields false.
 */
package com.norrotra.bestsaladrecipes.utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * True when the active network is connected.
 */
object CheckInternetConnection {

    fun isInternetConnectionAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
