/*
 * Hosts the request-callback screen inside the shared base activity, supplying its toolbar title
 * string and a new fragment instance.
 */
package com.talveno.android.feature.health.hub.requestcallback

import androidx.fragment.app.Fragment
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseCommonActivity

class RequestCallbackActivity : BaseCommonActivity() {
    override fun getToolbarTitle(): String = getString(R.string.request_a_call_back)

    override fun getMainFragment(): Fragment = RequestCallBackFragment.newInstance()
}
