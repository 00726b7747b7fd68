// Stand-in for com.google.android.gms:play-services-fitness (not served): the account's Fit
// connection for this app.
package com.google.android.gms.fitness

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class ConfigClient internal constructor() {

    /**
     * Disconnects this app from Fit. Access itself goes with the Google sign-in grant the caller
     * revokes next; recorded history stays.
     */
    fun disableFit(): Task<Void> = Tasks.forResult(null)
}
