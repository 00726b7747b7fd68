/*
 * Shows the refer-a-friend screen, and when its share button is tapped it logs an analytics event
 * and opens the system share chooser with a plain-text share link. The chooser is started for a
 * result under a request code, and onActivityResult only logs whether that result came back as OK
 * before passing it to the superclass.
 */
package com.talveno.android.feature.account.referfriend

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import kotlin.jvm.JvmStatic
import timber.log.Timber

/**
 * Request code that ties the chooser launch in inviteFriendShare to its branch in
 * onActivityResult.
 */
private const val REQUEST_CHOOSE_SHARE = 104

class ReferFriendFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_refer_friend, container, false)

        rootView.findViewById<Button>(R.id.shareNowBtn).setOnClickListener {
            inviteFriendShare()
        }

        return rootView
    }

    private fun inviteFriendShare() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.REFER_FRIEND_SHARE_NOW)

        // An implicit ACTION_SEND intent of type text/plain; wrapping it in a chooser makes the
        // system ask the user which app to share with.
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, getString(R.string.perx_share_link))
            type = "text/plain"
        }
        val shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_link_using))
        startActivityForResult(shareIntent, REQUEST_CHOOSE_SHARE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CHOOSE_SHARE -> {
                if (resultCode == Activity.RESULT_OK) {
                    Timber.d("SHARE FRIEND RESULT OK")
                } else {
                    Timber.d("Share frield result cancelled")
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {

        @JvmStatic
        fun newInstance(): ReferFriendFragment {
            return ReferFriendFragment().apply {
            }
        }
    }
}
