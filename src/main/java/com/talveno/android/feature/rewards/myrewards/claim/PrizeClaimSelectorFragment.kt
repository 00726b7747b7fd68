/*
 * Shows a reward's prize options as pages of a ViewPager and lets the user pick one and confirm
 * it. The reward arrives as a JSON string in the arguments, written by newInstance and parsed in
 * onCreate. Swipes move a single selection mark between page fragments, which are found by a tag
 * built from the pager id and the page position. On confirm, the chosen option id and the page's
 * target amount go to a PrizeClaimViewModel scoped to the activity, so other screens of that
 * activity can observe them.
 */
package com.talveno.android.feature.rewards.myrewards.claim

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.UIRewardPrize
import com.talveno.android.feature.common.base.BaseFragment

import javax.inject.Inject

import timber.log.Timber

class PrizeClaimSelectorFragment : BaseFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    lateinit var prizeClaimViewModel: PrizeClaimViewModel

    /**
     * Position of the marked page; it starts at 0, the pager's first page, and indexes both
     * reward.prizeOptions and the page tags.
     */
    private var lastSelectedIndex: Int = 0

    private var reward: UIRewardPrize? = null

    private lateinit var prizeOptionsVP: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val arg = it.getString(ARG_REWARD)
            // When there are no arguments, reward stays null, and setupViews then falls back to a
            // prize value of 1 and an empty option list.
            reward = Gson().fromJson<UIRewardPrize>(arg, UIRewardPrize::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_prize_claim_selector, container, false)
        // Scoped to the activity so it is shared with other fragments there; this needs
        // viewModelFactory, which onAttach injects first.
        prizeClaimViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(PrizeClaimViewModel::class.java)
        setupViews(view)
        return view
    }

    private fun setupViews(rootView: View) {
        prizeOptionsVP = rootView.findViewById(R.id.prizeOptionsVP)
        prizeOptionsVP.adapter =
                PrizeClaimPagerAdapter(
                    childFragmentManager,
                    reward?.prizeValue ?: 1,
                    reward?.prizeOptions ?: emptyList()
                )

        prizeOptionsVP.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Unmarks the old page, marks the new one, then stores the position for the next
            // change and for confirm; for example, a move from 0 to 2 unmarks tag ":0", marks ":2"
            // and sets lastSelectedIndex to 2.
            override fun onPageSelected(position: Int) {
                Timber.d("ON PAGE SELECTED: $position")
                (childFragmentManager.findFragmentByTag("android:switcher:${prizeOptionsVP.id}:$lastSelectedIndex") as? PrizeOptionFragment)?.setSelected(false)
                (childFragmentManager.findFragmentByTag("android:switcher:${prizeOptionsVP.id}:$position") as? PrizeOptionFragment)?.setSelected(true)
                lastSelectedIndex = position
            }

        })

        // Mark the initially shown option once the pager has created its pages
        prizeOptionsVP.postDelayed({
            // The isAdded check skips the work if the fragment left during the 200 ms wait; pages
            // that don't exist yet fail the safe cast and are ignored.
            if (isAdded) (childFragmentManager.findFragmentByTag("android:switcher:${prizeOptionsVP.id}:$lastSelectedIndex") as? PrizeOptionFragment)?.setSelected(true)
        }, 200L)

        rootView.findViewById<Button>(R.id.confirmBtn).setOnClickListener {
            onConfirmBtnClick()
        }

    }

    /**
     * Injection runs here, before onCreateView reads viewModelFactory.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    companion object {
        private const val ARG_REWARD = "argReward"

        @JvmStatic
        fun newInstance(reward: UIRewardPrize) = PrizeClaimSelectorFragment().apply {
            arguments = Bundle().apply {
                val gReward = Gson()
                putString(ARG_REWARD, gReward.toJson(reward))
            }
        }
    }

    private fun onConfirmBtnClick() {
        Timber.d("ON CONFIRM BTN CLICK")
        // The option id comes from the model list at the marked index; the amount comes from that
        // page's fragment, or defaults to 1 if the page isn't found.
        val optionId = reward?.prizeOptions?.get(lastSelectedIndex)?.prizeOptionId
        val targetAmount =
            (childFragmentManager.findFragmentByTag("android:switcher:${prizeOptionsVP.id}:$lastSelectedIndex") as? PrizeOptionFragment)?.getTargetAmount()
        prizeClaimViewModel.setOptionSelected(
            optionId!!,
            targetAmount ?: 1
        )
    }

}
