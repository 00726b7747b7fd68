/*
 * Answers SystemResourceProvider queries from the Android Context, fetching ConnectivityManager or
 * AudioManager on each call rather than keeping them.
 */
package com.talveno.android.data

import android.content.Context
import android.media.AudioManager
import android.net.ConnectivityManager

class SystemResourceProviderImpl(val mContext: Context) : SystemResourceProvider {
    /**
     * Gets the current connection type
     *
     * @return one of [ConnectionType.WIFI], [ConnectionType.MOBILE] or [ConnectionType.UNKNOWN]
     */
    override fun getConnectionType(): ConnectionType {
        val cm = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // A missing service or no active network leaves type null, which falls to UNKNOWN, as does
        // any other network type.
        val type = cm?.activeNetworkInfo?.type
        return if (type != null && type == ConnectivityManager.TYPE_WIFI) {
            ConnectionType.WIFI
        } else if (type != null && type == ConnectivityManager.TYPE_MOBILE) {
            ConnectionType.MOBILE
        } else {
            ConnectionType.UNKNOWN
        }
    }

    override fun hasInternetConnection(): Boolean {
        val connectivityManager =
            mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager?
                ?: return false
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // A network that is still connecting counts as a connection.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    override fun getSystemVolume(streamType: Int): Int? {
        // Null when the audio service is unavailable, otherwise the current volume index of the
        // given stream.
        val audioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager?
        return audioManager?.getStreamVolume(streamType)
    }

    override fun getString(resId: Int, vararg formatArgs: Any?): String {
        // formatArgs are spread into Context.getString, which formats them into the resource
        // string.
        return mContext.getString(resId, *formatArgs)
    }
}
