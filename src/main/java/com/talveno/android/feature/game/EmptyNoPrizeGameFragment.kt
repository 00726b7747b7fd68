/*
 * Game fragment that only inflates a fixed layout; newInstance sets no arguments, so nothing is
 * restored when it is created.
 */
package com.talveno.android.feature.game

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talveno.android.R

class EmptyNoPrizeGameFragment : BaseGameFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_empty_no_prize, container, false)
    }

    companion object {
        @JvmStatic
        fun newInstance() = EmptyNoPrizeGameFragment()
    }
}
