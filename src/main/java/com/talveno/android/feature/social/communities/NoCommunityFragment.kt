/*
 * Inflates a fixed layout for when there is no community to show; it has no state, injection or
 * listeners.
 */
package com.talveno.android.feature.social.communities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseFragment
import kotlin.jvm.JvmStatic

class NoCommunityFragment : BaseFragment() {
    companion object {
        @JvmStatic
        fun newInstance() = NoCommunityFragment()
    }

    /**
     * Passing false leaves attaching the inflated view to container up to the fragment manager.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_no_community, container, false)
}
