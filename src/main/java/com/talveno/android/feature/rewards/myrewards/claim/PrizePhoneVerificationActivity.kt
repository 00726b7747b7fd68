/*
 * Verifies the user's phone number in two stages before a prize claim. The entry block sends the
 * number through UserViewModel.setUserPhoneNumber. On success, onPhoneNumberSent slides the
 * six-digit code block in from the right and rebinds the shared sendVerifyCode button to
 * onVerifyClick; showPhoneEntryBlock reverses both the animation and the binding. Sending is
 * capped by attempsRemaining and spaced at least DELAY_BEFORE_RETRYING seconds apart using
 * lastAttempDateTime. If the loaded user already has a number, the entry form is hidden and a code
 * is requested at once, and a verified code ends the activity with RESULT_OK.
 */
package com.talveno.android.feature.rewards.myrewards.claim

import android.app.Activity
import android.os.Build
import android.view.Gravity
import android.view.MenuItem
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.github.florent37.expectanim.ExpectAnim
import com.github.florent37.expectanim.core.Expectations
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.User
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.ContinousPasteActionModeCallback
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_prize_phone_verification.*
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil
import org.threeten.bp.LocalDateTime
import timber.log.Timber

/**
 * Minimum gap in seconds between two code requests; the same value is inserted into the wait
 * message.
 */
private const val DELAY_BEFORE_RETRYING: Long =  30

class PrizePhoneVerificationActivity : BaseActivity() {
    /**
     * Requests left for this activity instance. It is decremented before the wait and validity
     * checks, so a request refused for being too soon or for an invalid number still uses one.
     */
    private var attempsRemaining: Int = 3
    lateinit var userViewModel: UserViewModel
    /**
     * Time of the last request that reached the server call. It stays null until the first one, so
     * the first request skips the wait check.
     */
    private var lastAttempDateTime: LocalDateTime? = null
    /**
     * Set when the loaded user already has a number, which changes what onPhoneNumberSent shows
     * and adds the not-my-number option.
     */
    private var phoneNumberAlreadySet: Boolean = false

    override fun initializeViewModels() {
        userViewModel =
            ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_prize_phone_verification)
    }

    override fun setupViews() {
        toolbar?.let { it.title = getString(R.string.verify_your_account) }

        // Region code read from local storage, with "AU" when absent. It orders the preferred
        // countries and sets the picker's default country.
        val region = localDataManager.getObject("keyRegion", String::class.java, "AU")

        // Puts the user's region first among the two preferred countries; any region other than
        // "AU" gets the "us,au" order.
        val countryPreference= if(region == "AU") "au,us" else "us,au"

        countryCodePicker.setCountryPreference(countryPreference)
        countryCodePicker.setDefaultCountryUsingNameCode(region)
        countryCodePicker.resetToDefaultCountry()
        // Binds the number field to the picker, so isValidFullNumber, fullNumberWithPlus and
        // formattedFullNumber all read what was typed there.
        countryCodePicker.registerCarrierNumberEditText(phoneNumberEt)

        // Hides the title while the soft keyboard is open and shows it again when the keyboard
        // closes.
        KeyboardVisibilityEvent.setEventListener(this) {
            Timber.d("Is open: $it")
            if (it) {
                hideViewsAnimation()
            } else {
                showViewAnimation()
            }
        }

        // The block is made visible only to be moved off screen to the right at once, without
        // animating, so the entry-to-code transition can slide it back to its original position.
        codeVerificationBlock.toVisibleVisibility()

        ExpectAnim().expect(codeVerificationBlock)
                .toBe(Expectations.outOfScreen(Gravity.RIGHT))
                .toAnimation()
                .setNow()

        sendVerifyCode.setOnClickListener {
            sendPhoneNumber()
        }

        notMyNumberBtn.setOnClickListener {
            notMyPhoneNumberClick()
        }

        // Chains the six digit fields, giving each one its neighbours, with null at the start of
        // the first and the end of the last.
        digit1Et.addNextAndPrevViews(null, digit2Et)
        digit2Et.addNextAndPrevViews(digit1Et, digit3Et)
        digit3Et.addNextAndPrevViews(digit2Et, digit4Et)
        digit4Et.addNextAndPrevViews(digit3Et, digit5Et)
        digit5Et.addNextAndPrevViews(digit4Et, digit6Et)
        digit6Et.addNextAndPrevViews(digit5Et, null)

        val fields = listOf(digit1Et, digit2Et, digit3Et, digit4Et, digit5Et, digit6Et)

        // Every field gets a paste callback that receives the whole list of fields. It is set only
        // from API 23, where customInsertionActionModeCallback is available.
        for (field in fields) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                field.customInsertionActionModeCallback = ContinousPasteActionModeCallback(this, fields)
            }
        }

        // A non-blank stored number is placed in the picker, the entry form is hidden and a code
        // request goes out without user input. If getUserWithBehavior returns null, nothing is
        // observed and the form stays as it is.
        userViewModel.getUserWithBehavior()?.observe(this, Observer {
            Timber.w("The user phone number is ${it.data?.phone}")
            it.data?.phone?.let {
                if (!it.isBlank()) {
                    phoneNumberAlreadySet = true
                    countryCodePicker.setFullNumber(it)
                    phoneNumberContainer.toInvisibleVisibility()
                    sendPhoneNumber()
                }
            }

        })

        AnalyticsHelper.ignoreView(phoneNumberContainer)
        AnalyticsHelper.ignoreView(selectedPhoneNumberTv)
        AnalyticsHelper.ignoreView(digitsContainer)
    }

    /**
     * Logs the event, notifies support through the view model and, once any reply arrives, shows
     * an info dialog whose positive button closes the activity. The reply's content is not
     * checked.
     */
    private fun notMyPhoneNumberClick() {
        val propertyMap = mapOf(
                Pair(AnalyticsProperty.LOCATION, "PrizeClaim")
        )
        AnalyticsHelper.trackEvent(AnalyticsEvents.NOT_MY_PHONE_NUMBER, propertyMap)

        showLoading()
        userViewModel.notMyPhoneNumberSupport().observe(this, Observer {
            hideLoading()
            val dialogFragment =
                    ConfirmationDialogFragment.newInstance(
                            getString(R.string.we_will_contact_you_soon),
                            getString(R.string.we_notified_support_team),
                            negativeButtonText = null,
                            iconId = null,
                            style = DialogStyle.INFO
                    )
            dialogFragment.setConfirmationListener(object : ConfirmationListener {
                override fun onPositiveClick() {
                    finish()
                }

                override fun onNegativeClick() {

                }
            })
            showDialog(dialogFragment)
        })
    }

    private fun hideViewsAnimation() {
        titleTv.toGoneVisibility()
    }

    private fun showViewAnimation() {
        titleTv.toVisibleVisibility()
    }

    /**
     * The checks run in order: attempts left, then the spacing since the last request, then the
     * number's validity. Any failing check shows a dialog and makes the entry form visible again,
     * because an automatic send for a stored number may have hidden it. Only after every check
     * passes is the request time stored and the call made.
     */
    private fun sendPhoneNumber() {
        // Closes the keyboard, if it is open, before any dialog or block transition.
        if (KeyboardVisibilityEvent.isKeyboardVisible(this)) {
            UIUtil.hideKeyboard(this)
        }

        if (attempsRemaining > 0) {
            attempsRemaining -= 1

            // A new code may only be requested 30 seconds after the previous one
            lastAttempDateTime?.plusSeconds(DELAY_BEFORE_RETRYING)?.let {
                // Refused while the last request plus DELAY_BEFORE_RETRYING is still in the
                // future. For example, a request at 10:00:00 followed by one at 10:00:20 is
                // refused, because 10:00:30 is after now.
                if (it.isAfter(LocalDateTime.now())) {
                    val message = getString(R.string.wait_seconds_before_new_code, DELAY_BEFORE_RETRYING)
                    val confirmationFragment =
                            ConfirmationDialogFragment.newInfoInstance(
                                    title = null,
                                    message = message,
                                    positiveText = getString(R.string.ok),
                                    negativeText = null
                            )
                    phoneNumberContainer.toVisibleVisibility()
                    showDialog(confirmationFragment)
                    return
                }
            }

            if (!countryCodePicker.isValidFullNumber) {
                val message = getString(R.string.please_valid_phone_number)
                showDialog(
                        ConfirmationDialogFragment.newInfoInstance(
                                title = null,
                                message = message,
                                positiveText = getString(R.string.ok),
                                negativeText = null
                        )
                )
                phoneNumberContainer.toVisibleVisibility()
                val propertyMap = mapOf(
                        Pair(AnalyticsProperty.ERROR_TITLE, "Invalid phone number"),
                        Pair(AnalyticsProperty.LOCATION, "PrizeClaim")
                )
                AnalyticsHelper.trackEvent(AnalyticsEvents.USER_ERROR, propertyMap)
                return
            }

            // The full number with a leading plus, which is the form passed to setUserPhoneNumber.
            val phoneNumber: String = countryCodePicker.fullNumberWithPlus

            Timber.d("Output will be: $phoneNumber")

            val propertyMap = mapOf(
                    Pair(AnalyticsProperty.COUNTRY, countryCodePicker.selectedCountryNameCode),
                    Pair(AnalyticsProperty.LOCATION, "PrizeClaim")
            )
            AnalyticsHelper.trackEvent(AnalyticsEvents.SEND_PHONE_VERIFICATION_CODE, propertyMap)

            // Stamped before the response arrives, so the spacing counts from the request even
            // when the request then fails.
            lastAttempDateTime = LocalDateTime.now()
            showLoading()
            userViewModel.setUserPhoneNumber(phoneNumber).observe(this, Observer {
                onPhoneNumberSent(it)
            })

        } else {
            // With no attempts left, this dialog answers every later send or resend for the rest
            // of this activity's life.
            val title = getString(R.string.sorry)
            val message = getString(R.string.phone_verification_max_attempt)
            val okButtonText = getString(R.string.ok)
            showDialog(
                    ConfirmationDialogFragment.newInfoInstance(
                            title = title,
                            message = message,
                            positiveText = okButtonText,
                            negativeText = null
                    )
            )
            phoneNumberContainer.toVisibleVisibility()
        }
    }

    /**
     * On success, the entry block leaves to the left, the code block comes in, the shared button
     * becomes Verify and the resend button appears. For a stored number the label shows the masked
     * number from the response and the not-my-number button appears; for a typed number it shows
     * the picker's formatted number. On failure only the response message is shown.
     */
    private fun onPhoneNumberSent(userResponse: ApiResponse<User>) {
        hideLoading()
        if (userResponse.isSuccess) {
            ExpectAnim().expect(mainBlockContainer)
                    .toBe(Expectations.outOfScreen(Gravity.LEFT), Expectations.invisible())
                    .expect(codeVerificationBlock)
                    .toBe(Expectations.atItsOriginalPosition(), Expectations.visible())
                    .toAnimation()
                    .start()

            sendVerifyCode.setText(R.string.verify)

            // Setting a new listener replaces the send listener, so the same button now submits
            // the code.
            sendVerifyCode.setOnClickListener {
                onVerifyClick()
            }

            resendCodeBtn.toVisibleVisibility()
            resendCodeBtn.setOnClickListener {
                resendCodeClick()
            }

            // Loads the flag of the chosen country for display next to the number.
            Picasso.get()
                    .load(countryCodePicker.selectedCountryFlagResourceId)
                    .into(selectedFlagIv)

            if (phoneNumberAlreadySet) {
                selectedPhoneNumberTv.text = userResponse.data?.getMaskedNumber() ?: ""
                notMyNumberBtn.toVisibleVisibility()
            } else {
                selectedPhoneNumberTv.text = countryCodePicker.formattedFullNumber
            }
        } else {
            showMessage(null, userResponse.message)
        }
    }

    /**
     * Reads the six fields in order and joins them, so digits 1 to 6 give "123456". A blank field
     * stops the submit with a dialog and an analytics error, so verifyCode only ever receives
     * complete codes.
     */
    private fun onVerifyClick() {
        val propertyMap = mapOf(
                Pair(AnalyticsProperty.LOCATION, "PrizeClaim")
        )
        AnalyticsHelper.trackEvent(AnalyticsEvents.VERIFY_PHONE_NUMBER, propertyMap)

        val verificationCode: List<String> = listOf(
                digit1Et.text.toString(),
                digit2Et.text.toString(),
                digit3Et.text.toString(),
                digit4Et.text.toString(),
                digit5Et.text.toString(),
                digit6Et.text.toString()
        )

        if (verificationCode.any { it.isBlank() }) {
            showDialog(
                    ConfirmationDialogFragment.newInfoInstance(
                            title = null,
                            message = getString(R.string.please_fill_verification_code),
                            negativeText = null
                    )
            )
            val propertyMap = mapOf(
                    Pair(AnalyticsProperty.ERROR_TITLE, "Incomplete verification code"),
                    Pair(AnalyticsProperty.LOCATION, "PrizeClaim")
            )
            AnalyticsHelper.trackEvent(AnalyticsEvents.USER_ERROR, propertyMap)
            return
        }

        val code = verificationCode.joinToString("")

        showLoading()
        userViewModel.verifyCode(code).observe(this, Observer {
            onCodeVerified(it)
        })

    }

    /**
     * Handles three outcomes. Success shows a dialog whose OK returns RESULT_OK to the caller. A
     * USER_ERROR response shows a dialog whose OK goes back to phone entry. Any other failure logs
     * two analytics events and shows the server message while the code block stays on screen.
     */
    private fun onCodeVerified(response: ApiResponse<Unit>) {
        hideLoading()
        if (response.isSuccess) {
            AnalyticsHelper.trackEvent(AnalyticsEvents.PHONE_VERIFIED)

            val confirmationDialog = ConfirmationDialogFragment.newInfoInstance(
                    title = getString(R.string.phone_verified),
                    message = getString(R.string.your_phone_has_verified),
                    positiveText = getString(R.string.ok),
                    negativeText = null
            )
            confirmationDialog.setConfirmationListener(object : ConfirmationListener {
                override fun onPositiveClick() {
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onNegativeClick() {

                }
            })
            showDialog(confirmationDialog)
        } else if (response.responseStatus == ResponseStatus.USER_ERROR) {
            val confirmationDialog = ConfirmationDialogFragment.newInfoInstance(
                    title = getString(R.string.sorry),
                    message = getString(R.string.unknown_phone_error),
                    positiveText = getString(R.string.ok),
                    negativeText = null
            )
            confirmationDialog.setConfirmationListener(object : ConfirmationListener {
                override fun onPositiveClick() {
                    showPhoneEntryBlock()

                }

                override fun onNegativeClick() {

                }
            })
            showDialog(confirmationDialog)
        } else {
            AnalyticsHelper.trackEvent(AnalyticsEvents.PHONE_VERIFICATION_ERROR)
            AnalyticsHelper.trackEvent(
                AnalyticsEvents.USER_ERROR,
                mapOf(AnalyticsProperty.ERROR_DETAIL to "invalidCode")
            )
            showMessage(null, response.message)
        }
    }

    /**
     * Reverses the success transition of onPhoneNumberSent: it restores the send-code label and
     * the sendPhoneNumber binding and hides the resend and not-my-number buttons.
     */
    private fun showPhoneEntryBlock() {
        ExpectAnim().expect(mainBlockContainer)
                .toBe(Expectations.atItsOriginalPosition(), Expectations.visible())
                .expect(codeVerificationBlock)
                .toBe(Expectations.outOfScreen(Gravity.RIGHT), Expectations.invisible())
                .toAnimation()
                .start()

        sendVerifyCode.setText(R.string.send_code)

        sendVerifyCode.setOnClickListener {
            sendPhoneNumber()
        }

        resendCodeBtn.toInvisibleVisibility()
        notMyNumberBtn.toGoneVisibility()
    }

    /**
     * Asks for confirmation before resending. Both choices are logged under the same event with
     * the option chosen. Only OK calls sendPhoneNumber, which still applies the attempt limit and
     * the spacing check.
     */
    private fun resendCodeClick() {
        Timber.d("Resend click")
        val title = getString(R.string.resend_code)
        val message = getString(R.string.resend_code_message)
        val okText = getString(R.string.ok)
        val cancelText = getString(R.string.cancel)

        val dialogFragment =
                ConfirmationDialogFragment.newInfoInstance(title, message, okText, cancelText)
        dialogFragment.setConfirmationListener(object : ConfirmationListener {
            override fun onPositiveClick() {
                val propertyMap = mapOf(
                        Pair(AnalyticsProperty.OPTION_SELECTED, "Ok"),
                        Pair(AnalyticsProperty.LOCATION, "PrizeClaim")
                )
                AnalyticsHelper.trackEvent(
                    AnalyticsEvents.RESEND_PHONE_VERIFICATION_CODE,
                    propertyMap
                )
                sendPhoneNumber()
            }

            override fun onNegativeClick() {
                val propertyMap = mapOf(
                        Pair(AnalyticsProperty.OPTION_SELECTED, "Cancel"),
                        Pair(AnalyticsProperty.LOCATION, "PrizeClaim")
                )
                AnalyticsHelper.trackEvent(
                    AnalyticsEvents.RESEND_PHONE_VERIFICATION_CODE,
                    propertyMap
                )
            }
        })
        showDialog(dialogFragment)
    }

    /**
     * The toolbar's up button closes the activity without setting a result.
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

}
