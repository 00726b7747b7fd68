/*
 * Opens the documents activity from whatever context is passed in, with no extras on the intent.
 */
package com.talveno.android.utils

import android.content.Context
import android.content.Intent
import com.talveno.android.feature.health.hub.mydocuments.MyDocumentsActivity

object TestHelper {
    private val testCase = 2
    fun executeTestCase(context: Context) {
        context.startActivity(Intent(context, MyDocumentsActivity::class.java))
    }
}
