/*
 * Runs the claim flow for one reward prize, which arrives as JSON in the launching intent.
 * Fragments push the chosen option or a shipping address into PrizeClaimViewModel, and this
 * activity observes both. A chosen option passes a phone verification gate, then a confirmation
 * dialog, then a claim request whose success dialog returns RESULT_OK. An address goes to
 * AddressViewModel, and failures are shown as messages. initializeViewModels must run before
 * setContentView, which reads prizeClaimViewModel and sets reward before setupViews uses it.
 */
package com.talveno.android.feature.rewards.myrewards.claim

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.AddressModel
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.PrizeInstanceModel
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.UIRewardPrize
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.rewards.myrewards.PrizesViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import timber.log.Timber

/**
 * Intent extra key under which callers put the reward serialized as JSON.
 */
const val ARG_REWARD_OPTIONS = "argReward"
/**
 * Request code for the verification screen, matched in onActivityResult.
 */
private const val REQUEST_PHONE_VERIFICATION = 101

class PrizeClaimWithOptionsActivity : BaseActivity() {

    /**
     * Null until setContentView parses the extra, and still null if the extra is missing, since
     * Gson returns null for null input.
     */
    private var reward: UIRewardPrize? = null

    /**
     * Assigned in initializeViewModels; reading any of these lateinit fields earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var prizesViewModel: PrizesViewModel
    lateinit var prizeClaimViewModel: PrizeClaimViewModel
    lateinit var addressViewModel: AddressViewModel
    lateinit var userViewModel: UserViewModel

    /**
     * All four come from the same factory and are scoped to this activity, so they outlive
     * configuration changes.
     */
    override fun initializeViewModels() {
        prizesViewModel = ViewModelProviders.of(this, viewModelFactory).get(PrizesViewModel::class.java)
        prizeClaimViewModel = ViewModelProviders.of(this, viewModelFactory).get(PrizeClaimViewModel::class.java)
        addressViewModel = ViewModelProviders.of(this, viewModelFactory).get(AddressViewModel::class.java)
        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_prize_claim)
        // A value already held by the retained view model was handled before recreation, so its
        // redelivery to these new observers is skipped once.
        var skipHeldOption = prizeClaimViewModel.optionSelected.value != null
        // Same one-time skip, applied to a previously held address.
        var skipHeldAddress = prizeClaimViewModel.address.value != null
        prizeClaimViewModel.optionSelected.observe(this, androidx.lifecycle.Observer {
            if (skipHeldOption) {
                skipHeldOption = false
            } else {
                // A null emission would throw here, so only non-null pairs should be posted.
                onPrizeOptionSelected(it!!)
            }
        })
        prizeClaimViewModel.address.observe(this, androidx.lifecycle.Observer {
            if (skipHeldAddress) {
                skipHeldAddress = false
            } else {
                onAddressSet(it!!)
            }
        })

        // Observed only so the user is loaded; its value is read later
        userViewModel.getUserWithBehavior()?.observe(this, androidx.lifecycle.Observer {
        })

        // Read here rather than in setupViews so reward is already set when setupViews runs.
        val argReward = intent.getStringExtra(ARG_REWARD_OPTIONS)
        reward = Gson().fromJson(argReward, UIRewardPrize::class.java)

    }

    override fun setupViews() {
        Timber.d("Reward: $reward")
        // Elvis binds tighter than the comparison, so this is (size ?: 0) > 0. A null reward gives
        // 0 > 0, which is false and opens the address fragment. Three options give 3 > 0 and open
        // the selector.
        if (reward?.prizeOptions?.size ?: 0 > 0) {
            Timber.d("There are some prize options, showing the prize optionsFragment!")
            // The check above only passes for a non-null reward, so the non-null assertion holds
            // here.
            loadFragment( PrizeClaimSelectorFragment.newInstance(reward!!), null)
        } else {
            Timber.d("There are no prize options, showing the address")
            loadFragment(PrizeClaimAddressFragment.newInstance(), null)
        }
        findViewById<Toolbar>(R.id.toolbar).setTitle(reward?.prizeName)
    }

    private fun onPrizeOptionSelected(optionAmountPair: Pair<String,Int>) {
        // Reads only the currently cached value, which is null if the user has not loaded yet.
        val userWithBehavior = userViewModel.getUserWithBehavior(false)?.value?.data
        // The claim continues if either the behavior flag or a verified phone is present.
        // Otherwise, including when no user is cached, verification is launched and this selection
        // is dropped.
        if (userWithBehavior?.hasBehavior(UserBehaviorType.canClaimVouchersNotVerified) == true || userWithBehavior?.phoneVerified == true) {
        } else {
            startActivityForResult(Intent(this, PrizePhoneVerificationActivity::class.java), REQUEST_PHONE_VERIFICATION)
            return
        }

        // The pair holds the option id first and the amount second. For Pair("a", 25) the message
        // shows "$25" with option a's title, or an empty title if no option has that id.
        val selectedOption = reward?.prizeOptions?.firstOrNull { it.prizeOptionId == optionAmountPair.first }
        val message = getString(R.string.confirm_donation_option_amount, "$" + optionAmountPair.second.toString(), selectedOption?.title ?: "")
        val confirmButton = getString(R.string.confirm)

        val dialog = ConfirmationDialogFragment.newInfoInstance(title = null, message = message, positiveText = confirmButton, negativeText = getString(R.string.cancel))
        dialog.setConfirmationListener(object :
            ConfirmationListener {
            override fun onPositiveClick() {

                // Missing reward fields are sent as empty strings rather than skipped.
                val properties = hashMapOf<AnalyticsProperty, String>(
                    Pair(AnalyticsProperty.PRIZE_TITLE, reward?.prizeName ?: ""),
                    Pair(AnalyticsProperty.PRIZE_ID, reward?.prizeId ?: ""),
                    Pair(AnalyticsProperty.OPTION_AMOUNT, optionAmountPair.second.toString())
                )

                AnalyticsHelper.trackEvent(AnalyticsEvents.CLAIM_OPTION, properties)

                showLoading()
                // A new observer is registered on each confirm, and an empty prize id is sent when
                // reward is null.
                prizesViewModel.claimPrizeWithAmount(reward?.prizeId ?: "", optionAmountPair.second, optionAmountPair.first, true).observe(this@PrizeClaimWithOptionsActivity, Observer {
                    onPrizeClaimed(it!!)
                })
            }

            override fun onNegativeClick() {
            }

        })
        showDialog(dialog)
    }


    /**
     * Loading stays visible until onAddressSubmitted handles the response.
     */
    private fun onAddressSet(newAddress: AddressModel) {
        Timber.d("NEW ADDRESS IN ACTIVITY: $newAddress")
        showLoading()
        addressViewModel.submitAddress(newAddress).observe(this, Observer {
            onAddressSubmitted(it!!)
        })
    }

    /**
     * On failure, the spinner is hidden and the server message is shown as an error.
     */
    private fun onAddressSubmitted(addressResponse: ApiResponse<AddressModel>) {
        if (addressResponse.responseStatus == ResponseStatus.SUCCESS) {
            val optionAmountPair = prizeClaimViewModel.optionSelected.value
        } else {
            hideLoading()
            Timber.d("SOMETHING WRONG HAPPENED ON ADDRESS SUBMITED: ${addressResponse.message}")
            showMessage(getString(R.string.error), addressResponse.message)
        }
    }


    /**
     * The up button finishes without setting a result, so the caller receives RESULT_CANCELED.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }


            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Loading is hidden before either outcome is shown.
     */
    private fun onPrizeClaimed(prizeClaimedResponse: ApiResponse<PrizeInstanceModel>) {
        hideLoading()
        if (prizeClaimedResponse.responseStatus == ResponseStatus.SUCCESS) {
            // ALL OK, show success and move back
            val dialog = ConfirmationDialogFragment.newInfoInstance(
                title = getString(R.string.donation_sent),
                message = getString(R.string.thanks_great_cause),
                negativeText = null)
            dialog.setConfirmationListener(object :
                ConfirmationListener {
                override fun onPositiveClick() {
                    // The only place this activity reports RESULT_OK, reached by confirming the
                    // success dialog.
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onNegativeClick() {
                }

            })
            showDialog(dialog)

        } else {
            // The activity stays open on failure, so the user can pick an option again.
            Timber.d("SOMETHING WRONG HAPPENED ON PRIZE CLAIMED: ${prizeClaimedResponse.message}")
            showMessage(getString(R.string.error), prizeClaimedResponse.message)
        }
    }

    private fun showPhoneVerifiedPopup() {
        // Marks the cached user as verified, so the next option selection passes the gate without
        // reloading the user.
        userViewModel.getUserWithBehavior()?.value?.data?.phoneVerified = true
        val title = getString(R.string.you_are_all_set)
        val message = getString(R.string.account_verified_and_ready_to_claim_rewards)
        val button = getString(R.string.claim_my_reward)

        val dialog = ConfirmationDialogFragment.newInfoInstance(
            title, message,
            positiveText = button, negativeText = null)
        dialog.setConfirmationListener(object : ConfirmationListener {
            override fun onPositiveClick() {}
            override fun onNegativeClick() {
            }

        })
        showDialog(dialog)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful verification shows the popup; every other request or result is passed
        // to the superclass.
        if (requestCode == REQUEST_PHONE_VERIFICATION && resultCode == Activity.RESULT_OK) {
            showPhoneVerifiedPopup()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }


}
