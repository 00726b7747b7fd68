/*
 * Lists nine response states, mixing results such as SUCCESS with the in-progress states LOADING
 * and REFRESHING.
 */
package com.talveno.android.data.models

enum class ResponseStatus {
    SUCCESS,
    FAIL,
    ERROR,
    CREDENTIALS_ERROR,
    CONNECTION_ERROR,
    SERVER_DOWNTIME,
    USER_ERROR,
    LOADING,
    REFRESHING
}
