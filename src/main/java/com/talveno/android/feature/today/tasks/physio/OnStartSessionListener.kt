/*
 * Callback pair that signals the start and the end of a session.
 */
package com.talveno.android.feature.today.tasks.physio

interface OnStartSessionListener {

    fun onStartSession()

    fun onFinishSession()
}
