// Stand-in for com.google.android.gms:play-services-fitness (not served): the entry point to the
// account's fitness clients.
package com.google.android.gms.fitness

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

object Fitness {

    @JvmStatic
    fun getHistoryClient(context: Context, account: GoogleSignInAccount): HistoryClient =
        HistoryClient(account.id ?: account.email ?: "")

    @JvmStatic
    fun getConfigClient(context: Context, account: GoogleSignInAccount): ConfigClient = ConfigClient()
}
