/*
 * Lets the user claim a reward prize. The prize arrives as Gson JSON in the ARG_REWARD extra and
 * is shown with its image, name, balance and a spinner of denominations. The claim button leads
 * either to phone verification or to a confirmation dialog, depending on the cached user. On
 * confirm, PrizesViewModel performs the claim and onPrizeClaimed opens the voucher screen or shows
 * the error. onActivityResult links the flows: a successful verification leads back into the claim
 * through a popup, and returning from the voucher screen closes this activity with RESULT_OK.
 */
package com.talveno.android.feature.rewards.myrewards.claim

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.PrizeInstanceModel
import com.talveno.android.data.models.UIRewardPrize
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.OptionSelectionDialogFragment
import com.talveno.android.feature.customviews.OptionSelectionListener
import com.talveno.android.feature.customviews.OptionSelectionStyle
import com.talveno.android.feature.rewards.myrewards.PrizesViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.squareup.picasso.Picasso
import timber.log.Timber

/**
 * Request codes that onActivityResult uses to tell which child screen returned.
 */
private const val REQUEST_PHONE_VERIFICATION = 101
private const val REQUEST_SHOW_PRIZE = 102

/**
 * Intent extra key whose value must be the JSON of a UIRewardPrize, parsed in setupViews.
 */
const val ARG_REWARD = "argReward"

class ClaimRewardActivity : BaseActivity() {

    lateinit var prizesViewModel: PrizesViewModel
    lateinit var userViewModel: UserViewModel
    private lateinit var prizeInstance: UIRewardPrize

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The empty observer keeps the user LiveData active so its value is loaded;
        // onClaimRewardClicked later reads that value directly instead of observing it.
        // userViewModel is lateinit, so this line throws unless initializeViewModels has already
        // run.
        userViewModel.getUserWithBehavior()?.observe(this, Observer { })
    }

    override fun initializeViewModels() {
        prizesViewModel = ViewModelProviders.of(this, viewModelFactory).get(PrizesViewModel::class.java)
        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_claim_reward)
    }

    override fun setupViews() {
        val data = intent.getStringExtra(ARG_REWARD)
        // prizeInstance is set only here, so every later use of it depends on setupViews having
        // run first.
        prizeInstance = Gson().fromJson(data, UIRewardPrize::class.java)

        findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.claim_reward)
        prizeInstance.prizeImageUrl?.let {
            Picasso.get().load(it).fit().centerInside().into(findViewById<ImageView>(R.id.rewardImageIv))
        }

        findViewById<TextView>(R.id.rewardNameTv).text = prizeInstance.prizeName
        findViewById<TextView>(R.id.availableAmountTv).text = HtmlCompat.fromHtml(
            getString(R.string.you_have_x_available_to_claim, prizeInstance.balanceString),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )


        val denominationOptions = prizeInstance.denominationOptions
        denominationOptions?.let {
            val adapter = ArrayAdapter<String>(this,
                R.layout.simple_spinner_item, it)
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
            findViewById<Spinner>(R.id.amountSpinner).adapter = adapter
            // Preselects the last denomination, so with three options the spinner starts at
            // position 2.
            if ( it.size > 0 ) {
                findViewById<Spinner>(R.id.amountSpinner).setSelection(it.size - 1)
            }
        }

        // With no denominations, claiming is blocked, because the claim reads a denomination by
        // spinner position.
        if ( prizeInstance.denominationOptions.isNullOrEmpty() ) {
            findViewById<Button>(R.id.claimBtn).isEnabled = false
        }

        findViewById<Button>(R.id.claimBtn).setOnClickListener() {
            onClaimRewardClicked()
        }

        findViewById<ImageView>(R.id.infoBtn).setOnClickListener() {
            onInfoClicked()
        }
    }

    private fun onClaimRewardClicked() {
        Timber.d("About to claim reward!")

        // Check if the user is phone verified
        val userResponse = userViewModel.getUserWithBehavior(false)?.value
        val user = userResponse?.data
        // Users with the canClaimVouchersNotVerified behavior skip verification. Everyone else is
        // sent to verification unless phoneVerified is exactly true. A user whose data has not
        // loaded yet (null) is therefore also sent to verification.
        val shouldShowPhoneVerification = if (user?.hasBehavior(UserBehaviorType.canClaimVouchersNotVerified) == true) {
            false
        } else {
            user?.phoneVerified != true
        }
        if ( shouldShowPhoneVerification == true ) {
            val intent = Intent(this, PrizePhoneVerificationActivity::class.java)
            startActivityForResult(intent, REQUEST_PHONE_VERIFICATION)
        } else {
            // The position is read once and reused for the dialog title, the analytics amount and
            // the claim request, so all three refer to the same denomination.
            val rewardIndex = findViewById<Spinner>(R.id.amountSpinner).selectedItemPosition
            val rewardName = prizeInstance.getShortName(rewardIndex)

            val confirmationMessage = getString(R.string.are_you_sure_claim_reward_amount)
            val confirmLabel = getString(R.string.confirm)
            val cancelLabel = getString(R.string.cancel)

            val itemInstance = OptionSelectionDialogFragment.newOptionsInstance(
                rewardName,
                confirmationMessage,
                confirmLabel,
                cancelLabel,
                null,
                null,
                OptionSelectionStyle(
                    R.drawable.action_button_background,
                    null,
                    null,
                    null,
                    null,
                    prizeInstance.prizeImageUrl
                )
            )
            itemInstance.let {dialogFragment ->
                dialogFragment.optionSelectionListener = object : OptionSelectionListener {
                    override fun onPositiveClick() {
                        Timber.d("Confirm")

                        // Missing prize name or id are sent to analytics as empty strings rather
                        // than being dropped.
                        val params = hashMapOf(
                            AnalyticsProperty.PRIZE_TITLE to (prizeInstance.prizeName ?: ""),
                            AnalyticsProperty.PRIZE_ID to (prizeInstance.prizeId ?: ""),
                            AnalyticsProperty.CLAIMED_PRIZE_AMOUNT to (prizeInstance.getDenominationAtIndex(rewardIndex).toString())
                        )
                        AnalyticsHelper.trackEvent(
                            AnalyticsEvents.CLAIM_VOUCHER,
                            params
                        )

                        showLoading()
                        // Both values are force-unwrapped, so a null prizeId or a missing
                        // denomination at rewardIndex throws here, after the loading indicator is
                        // already showing.
                        val result = prizesViewModel.claimPrizeWithAmount(
                            prizeInstance.prizeId!!,
                            prizeInstance.getDenominationAtIndex(rewardIndex)!!
                        )
                        // Each confirmation adds a new observer bound to this activity's
                        // lifecycle. A null emission would throw at the force-unwrap.
                        result.observe(this@ClaimRewardActivity, Observer {
                            onPrizeClaimed(it!!)
                        })
                    }

                    override fun onNegativeClick() {
                        Timber.d("Cancel")
                    }

                    override fun onCancelClick() { }

                    override fun onlastOptionClick() {
                    }
                }
                showDialog(dialogFragment)
            }
        }

    }

    /**
     * The toolbar's home button simply closes this screen without setting a result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * On success, the claimed prize model is passed on as JSON under "argPrizeModel". On failure,
     * the response message is shown. In both cases the loading indicator is hidden first.
     */
    fun onPrizeClaimed(it: ApiResponse<PrizeInstanceModel>) {
        hideLoading()
        if (it.isSuccess) {
            val intent = Intent(this, PrizeVoucherActivity::class.java)
            val data = Gson().toJson(it.data)
            intent.putExtra("argPrizeModel", data)
            startActivityForResult(intent,REQUEST_SHOW_PRIZE)
        } else {
            showMessage(null, it.message)
        }
    }

    private fun showPhoneVerifiedPopup() {
        // Update the local user
        val userResponse = userViewModel.getUserWithBehavior()?.value
        // Marks the cached user as verified in the LiveData's current value. The next
        // onClaimRewardClicked then reads phoneVerified as true and opens the confirmation dialog
        // instead of starting verification again.
        userResponse?.data?.phoneVerified = true

        val titleText = getString(R.string.you_are_all_set)
        val descriptionText = getString(R.string.account_verified_and_ready_to_claim_rewards)
        val continueText = getString(R.string.claim_my_reward)
        val dialogFragment = ConfirmationDialogFragment.newInfoInstance(
            titleText, descriptionText, continueText, null)
        dialogFragment.confirmationListener = object : ConfirmationListener {
            override fun onPositiveClick() {
                // Runs the whole claim check again, which now passes the verification step thanks
                // to the cached flag set above.
                onClaimRewardClicked()
            }
            override fun onNegativeClick() {

            }
        }
        showDialog(dialogFragment)
    }

    private fun onInfoClicked() {
        val descriptionText = getString(R.string.claimable_amount_can_differ)
        val continueText = getString(R.string.ok)
        val dialogFragment = ConfirmationDialogFragment.newInfoInstance(
            null, descriptionText, continueText, null)
        showDialog(dialogFragment)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful verification shows the popup. A cancelled verification falls through
        // to super and leaves the user on this screen.
        if (requestCode == REQUEST_PHONE_VERIFICATION && resultCode == Activity.RESULT_OK) {
            showPhoneVerifiedPopup()
            return
        } else if ( requestCode == REQUEST_SHOW_PRIZE ){
            setResult(Activity.RESULT_OK)
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

}
