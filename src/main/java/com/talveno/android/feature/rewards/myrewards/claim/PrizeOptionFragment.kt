/*
 * Shows one prize option card with an image, a title, a description and a stepper that picks a
 * whole-dollar amount between 1 and the available balance. newInstance stores the option as JSON
 * in the arguments, and onCreate parses it back. onCreate also sets the chosen amount to the full
 * balance, so onCreateView can render it straight away. The host reads the choice through
 * getTargetAmount and highlights the card through setSelected, which only works once the view
 * exists.
 */
package com.talveno.android.feature.rewards.myrewards.claim

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.PrizeOption
import com.talveno.android.feature.common.base.BaseFragment
import com.squareup.picasso.Picasso

import kotlin.jvm.JvmStatic

private const val ARG_PRIZE_OPTION = "argPrizeOption"
private const val ARG_AVAILABLE_BALANCE = "argAvailableBalance"

class PrizeOptionFragment : BaseFragment() {

    private var prizeOption: PrizeOption? = null
    /**
     * Upper bound of the stepper. It defaults to 1 when the argument is absent, so the range 1..1
     * still holds one valid value.
     */
    private var availableBalance = 1
    /**
     * The amount currently chosen. updateOptionAmount keeps it inside 1..availableBalance, and it
     * starts at the full balance.
     */
    private var currentTargetBalance = 1
    private var minusBtn: Button? = null
    private var plusBtn: Button? = null
    private var targetAmountTv: TextView? = null
    private var optionBackgroundLayout: ViewGroup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val prizeOptionJson = it.getString(ARG_PRIZE_OPTION)
            prizeOption = Gson().fromJson(prizeOptionJson, PrizeOption::class.java)
            availableBalance = it.getInt(ARG_AVAILABLE_BALANCE, 1)
            // Starting at the maximum means the plus button opens disabled.
            currentTargetBalance = availableBalance
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_prize_option, container, false)

        optionBackgroundLayout = view.findViewById<LinearLayout>(R.id.optionBackgroundLayout)

        // Fits the icon inside 750x750 px, shrinking larger images but never enlarging smaller
        // ones.
        Picasso.get().load(prizeOption?.icon).resize(750, 750).onlyScaleDown().centerInside()
            .into(view.findViewById<ImageView>(R.id.prizeImageIv))

        view.findViewById<TextView>(R.id.prizeTitleTv).text = prizeOption?.title
        view.findViewById<TextView>(R.id.prizeDescriptionTv).text = prizeOption?.description

        minusBtn = view.findViewById(R.id.minusBtn)
        plusBtn = view.findViewById(R.id.plusBtn)
        targetAmountTv = view.findViewById(R.id.targetAmountTv)

        minusBtn?.setOnClickListener {
            updateOptionAmount(-1)
        }
        plusBtn?.setOnClickListener {
            updateOptionAmount(1)
        }


        // A zero step changes nothing, but it sets the button states and the amount label for the
        // first render.
        updateOptionAmount(0)

        return view
    }

    /**
     * Applies the step only when the result stays in 1..availableBalance; otherwise the amount is
     * kept and only the controls refresh. For example, with balance 5 and amount 5, a +1 step
     * gives 6, which is rejected, and plus stays disabled because 5 is not below 5. With a balance
     * of 0 the range is empty, so no step is ever accepted and the label keeps showing the
     * starting value.
     */
    private fun updateOptionAmount(plusAmount: Int) {

        val availableBalance = this.availableBalance
        val currentAmount = this.currentTargetBalance

        if (currentAmount + plusAmount in 1..availableBalance) {
            currentTargetBalance = currentAmount + plusAmount
        }

        plusBtn?.isEnabled = currentTargetBalance < availableBalance
        minusBtn?.isEnabled = currentTargetBalance > 1
        targetAmountTv?.text = "$" + currentTargetBalance

    }

    /**
     * Outlines the card when it is selected and clears its background otherwise. Before
     * onCreateView the layout reference is null, so the call does nothing.
     */
    fun setSelected(selected: Boolean) {
        if (selected)
            optionBackgroundLayout?.setBackgroundResource(R.drawable.rewards_card_perx_blue_outline_background)
        else
            optionBackgroundLayout?.background = null
    }

    fun getTargetAmount(): Int {
        return currentTargetBalance
    }

    companion object {

        @JvmStatic
        fun newInstance(prizeOption: PrizeOption, availableBalance: Int): PrizeOptionFragment {
            return PrizeOptionFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PRIZE_OPTION, Gson().toJson(prizeOption))
                    putInt(ARG_AVAILABLE_BALANCE, availableBalance)
                }
            }
        }
    }
}
