/*
 * Abstracts device state and resources: network type, connectivity, stream volume and formatted
 * strings.
 */
package com.talveno.android.data

interface SystemResourceProvider {
    fun getConnectionType() :  ConnectionType
    fun hasInternetConnection(): Boolean
    fun getSystemVolume(streamType: Int): Int?

    fun getString(resId: Int, vararg formatArgs: Any?): String
}
