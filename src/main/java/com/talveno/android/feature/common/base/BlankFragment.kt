/*
 * Hosts an empty screen: its whole view is a bare FrameLayout with no content.
 */
package com.talveno.android.feature.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/**
 * Empty screen shown when an activity has nothing to host.
 */
class BlankFragment : Fragment() {

    /**
     * Built in code from the inflater's context; no layout is inflated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = FrameLayout(inflater.context)

    companion object {
        @JvmStatic
        fun newInstance(): BlankFragment = BlankFragment()
    }
}
