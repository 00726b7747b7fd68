/*
 * Collects a phone number, asks UserViewModel to send a code to it, then slides in a six-digit
 * code entry block and verifies the code the user types. Control starts in setupViews, which
 * configures the country picker and parks the code block off-screen. sendPhoneNumber checks the
 * remaining attempts, a 30-second wait since the last send and the number's validity, then
 * observes the request's LiveData. onPhoneNumberSent swaps the single action button over to
 * onVerifyClick, whose result goes to onCodeVerified. The first send and every resend share
 * attempsRemaining and lastAttempDateTime, and resendCodeBtn being visible marks that the code
 * stage is showing.
 */
package com.talveno.android.feature.preauth.phoneverification

import android.os.Build
import android.view.Gravity
import android.widget.EditText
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
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.CodeVerificationTextListener
import com.talveno.android.utils.ContinousPasteActionModeCallback
import com.talveno.android.utils.isVisible
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_phone_verification.*
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil
import org.threeten.bp.LocalDateTime
import timber.log.Timber

class PhoneVerificationActivity : BaseActivity() {

    /**
     * Counts send attempts, resends included. Because the decrement happens before the wait and
     * validity checks, a press rejected for either reason still uses an attempt. Starting at 3,
     * the fourth press gets the max-attempt dialog.
     */
    private var attempsRemaining = 3
    /**
     * Stays null until the first request. It is set just before the request goes out, so the wait
     * is counted from the send and not from the response.
     */
    private var lastAttempDateTime: LocalDateTime? = null

    /**
     * Used by sendPhoneNumber and onVerifyClick, so it must be assigned in initializeViewModels
     * before either runs.
     */
    lateinit var userViewModel: UserViewModel

    override fun initializeViewModels() {
        userViewModel = ViewModelProviders.of(this, viewModelFactory)[UserViewModel::class.java]
    }

    override fun setContentView() {
        setContentView(R.layout.activity_phone_verification)
    }

    override fun setupViews() {
        // Falls back to "AU" when no region is stored. Any region other than "AU" gets the "us,au"
        // preference; for example "NZ" gives "us,au" with NZ as the default country.
        val region = localDataManager.getObject(
            "keyRegion",
            String::class.java,
            "AU"
        )
        val preference = if (region == "AU") {
            "au,us"
        } else {
            "us,au"
        }
        countryCodePicker.setCountryPreference(preference)
        countryCodePicker.setDefaultCountryUsingNameCode(region)
        // Applies the default country that was just set. Registering phoneNumberEt lets the picker
        // supply isValidFullNumber, fullNumberWithPlus and formattedFullNumber, which are used
        // later.
        countryCodePicker.resetToDefaultCountry()
        countryCodePicker.registerCarrierNumberEditText(phoneNumberEt)

        // Hides the top logo while the keyboard is open and shows it again when the keyboard
        // closes.
        KeyboardVisibilityEvent.setEventListener(this) { isOpen ->
            Timber.d("Is open: $isOpen")
            if (isOpen) {
                hideViewsAnimation()
            } else {
                showViewAnimation()
            }
        }

        // The code block is made visible, then setNow moves it off the right edge with no
        // animation. onPhoneNumberSent can then slide it in to its original position.
        codeVerificationBlock.toVisibleVisibility()
        ExpectAnim()
            .expect(codeVerificationBlock)
            .toBe(
                Expectations.outOfScreen(Gravity.RIGHT)
            )
            .toAnimation()
            .setNow()

        sendVerifyCode.setOnClickListener {
            sendPhoneNumber()
        }

        // Chain the digit fields of the verification code
        digit1Et.addTextChangedListener(CodeVerificationTextListener(digit2Et))
        // Each field's listener is given the field after it. The sixth gets none because it is the
        // last.
        digit2Et.addTextChangedListener(CodeVerificationTextListener(digit3Et))
        digit3Et.addTextChangedListener(CodeVerificationTextListener(digit4Et))
        digit4Et.addTextChangedListener(CodeVerificationTextListener(digit5Et))
        digit5Et.addTextChangedListener(CodeVerificationTextListener(digit6Et))
        digit6Et.addTextChangedListener(CodeVerificationTextListener())

        // Pasting into any digit field is handled across all of them
        val editTextList = listOf(
            findViewById<EditText>(R.id.digit1Et),
            findViewById<EditText>(R.id.digit2Et),
            findViewById<EditText>(R.id.digit3Et),
            findViewById<EditText>(R.id.digit4Et),
            findViewById<EditText>(R.id.digit5Et),
            findViewById<EditText>(R.id.digit6Et),
        )

        for (editText in editTextList) {
            // customInsertionActionModeCallback exists only from API 23, so older devices keep the
            // default paste menu. Each field gets its own callback holding the full list of six
            // fields.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                editText.customInsertionActionModeCallback =
                    ContinousPasteActionModeCallback(this, editTextList)
            }
        }

        AnalyticsHelper.ignoreView(countryCodePicker)
        AnalyticsHelper.ignoreView(phoneNumberEt)
        AnalyticsHelper.ignoreView(digitsContainer)
        AnalyticsHelper.ignoreView(selectedPhoneNumberTv)
    }

    private fun hideViewsAnimation() {
        topLogoIv.toGoneVisibility()
    }

    private fun showViewAnimation() {
        topLogoIv.toVisibleVisibility()
    }

    private fun sendPhoneNumber() {
        // Closes the keyboard before any dialog or animation below.
        if (KeyboardVisibilityEvent.isKeyboardVisible(this)) {
            UIUtil.hideKeyboard(this)
        }

        // wait seconds
        val waitSeconds = DELAY_BEFORE_RETRYING
        // Trace: presses one to three take the count 3→2→1→0, and the fourth press finds 0 and
        // stops here.
        if (attempsRemaining > 0) {
            attempsRemaining--
        } else {
            showDialog(
                ConfirmationDialogFragment.newInfoInstance(
                    getString(R.string.sorry),
                    getString(R.string.phone_verification_max_attempt),
                    getString(R.string.ok),
                    null
                )
            )
            return
        }

        // With waitSeconds 30, a last send at 10:00:00 and a press at 10:00:20, the limit of
        // 10:00:30 is still after now, so the wait dialog shows. A press at 10:00:31 goes through.
        if (lastAttempDateTime != null && lastAttempDateTime!!.plusSeconds(waitSeconds).isAfter(
                LocalDateTime.now()
            )
        ) {
            showDialog(
                ConfirmationDialogFragment.newInfoInstance(
                    null,
                    getString(R.string.wait_seconds_before_new_code, waitSeconds),
                    getString(R.string.ok),
                    null
                )
            )
            return
        }

        // An invalid number stops here, after an attempt has already been used.
        if (!countryCodePicker.isValidFullNumber) {
            showDialog(
                ConfirmationDialogFragment.newInfoInstance(
                    null,
                    getString(R.string.please_valid_phone_number),
                    getString(R.string.ok),
                    null
                )
            )
            AnalyticsHelper.trackEvent(
                AnalyticsEvents.USER_ERROR,
                mapOf(
                    AnalyticsProperty.ERROR_TITLE to "Invalid phone number",
                    AnalyticsProperty.LOCATION to "Tutorial"
                )
            )
            return
        }

        val output = countryCodePicker.fullNumberWithPlus
        Timber.d("Output will be: $output")

        showLoading()

        AnalyticsHelper.trackEvent(
            AnalyticsEvents.SEND_PHONE_VERIFICATION_CODE,
            mapOf(
                AnalyticsProperty.COUNTRY to countryCodePicker.selectedCountryNameCode,
                AnalyticsProperty.LOCATION to "Tutorial"
            )
        )

        // Recorded before the request, whatever the response turns out to be.
        lastAttempDateTime = LocalDateTime.now()

        // Each send observes a new LiveData tied to this activity's lifecycle.
        val liveData = userViewModel.setUserPhoneNumber(output)

        liveData.observe(this) { response ->
            onPhoneNumberSent(response!!)
        }
    }

    private fun onPhoneNumberSent(userResponse: ApiResponse<User>) {
        hideLoading()
        // On success the entry block slides out left and the code block slides in. The button is
        // rewired to verify, and resend is shown, which onBackPressed treats as the code stage.
        if (userResponse.isSuccess) {
            ExpectAnim()
                .expect(mainBlockContainer)
                .toBe(Expectations.outOfScreen(Gravity.LEFT), Expectations.invisible())
                .expect(codeVerificationBlock)
                .toBe(Expectations.atItsOriginalPosition(), Expectations.visible())
                .toAnimation()
                .start()

            // ganti jadi verify
            sendVerifyCode.setText(R.string.verify)
            sendVerifyCode.setOnClickListener { onVerifyClick() }

            resendCodeBtn.toVisibleVisibility()
            resendCodeBtn.setOnClickListener { resendCodeClick() }

            // image loader
            Picasso.get()
                .load(countryCodePicker.selectedCountryFlagResourceId)
                .into(selectedFlagIv)

            // number
            selectedPhoneNumberTv.text = countryCodePicker.formattedFullNumber
        } else {
            // On failure the entry block stays in place, but the attempt and the timestamp are
            // already spent.
            showMessage(null, userResponse.message)
        }
    }

    private fun onVerifyClick() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.VERIFY_PHONE_NUMBER)

        val verificationCode = listOf(
            digit1Et.text.toString(),
            digit2Et.text.toString(),
            digit3Et.text.toString(),
            digit4Et.text.toString(),
            digit5Et.text.toString(),
            digit6Et.text.toString()
        )

        // A single empty field, for example the third, shows the fill-in dialog and sends no
        // request.
        if (verificationCode.any { it.isBlank() }) {
            showDialog(
                ConfirmationDialogFragment.newInfoInstance(
                    null,
                    getString(R.string.please_fill_verification_code),
                    negativeText = null
                )
            )
            AnalyticsHelper.trackEvent(
                AnalyticsEvents.USER_ERROR,
                mapOf(
                    AnalyticsProperty.ERROR_TITLE to "Incomplete verification code",
                    AnalyticsProperty.LOCATION to "Tutorial"
                )
            )
            return
        }

        showLoading()

        // For example, ["1","2","3","4","5","6"] becomes "123456".
        val code = verificationCode.joinToString("")

        val liveData = userViewModel.verifyCode(code)

        liveData.observe(this) { response ->
            onCodeVerified(response!!)
        }
    }

    private fun onCodeVerified(response: ApiResponse<Unit>) {
        hideLoading()
        // There are three outcomes. Success shows a dialog whose OK sets RESULT_OK and finishes.
        // USER_ERROR shows a dialog whose OK returns to phone entry. Any other failure shows the
        // message and stays on the code block.
        if (response.isSuccess) {
            AnalyticsHelper.trackEvent(AnalyticsEvents.PHONE_VERIFIED)
            val confirmationFragment = ConfirmationDialogFragment.newInfoInstance(
                getString(R.string.phone_verified),
                getString(R.string.your_phone_has_verified),
                getString(R.string.ok),
                null
            )

            confirmationFragment.setConfirmationListener(object : ConfirmationListener {
                override fun onPositiveClick() {
                    this@PhoneVerificationActivity.setResult(RESULT_OK)
                    finish()
                }

                override fun onNegativeClick() {

                }
            })
            this@PhoneVerificationActivity.showDialog(confirmationFragment)
        } else if (response.responseStatus == ResponseStatus.USER_ERROR) {
            val confirmationFragment = ConfirmationDialogFragment.newInfoInstance(
                getString(R.string.sorry),
                getString(R.string.unknown_phone_error),
                getString(R.string.ok),
                null
            )

            confirmationFragment.setConfirmationListener(object : ConfirmationListener {
                override fun onPositiveClick() {
                    showPhoneEntryBlock()
                }

                override fun onNegativeClick() {

                }
            })
            this@PhoneVerificationActivity.showDialog(confirmationFragment)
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
     * Asks for confirmation first. OK runs the normal sendPhoneNumber path, so the attempt limit
     * and the 30-second wait still apply; Cancel only logs the choice.
     */
    private fun resendCodeClick() {
        Timber.d("Resend click")
        val confirmationFragment = ConfirmationDialogFragment.newInfoInstance(
            getString(R.string.resend_code),
            getString(R.string.resend_code_message),
            getString(R.string.ok),
            getString(R.string.cancel)
        )
        confirmationFragment.setConfirmationListener(object : ConfirmationListener {
            override fun onPositiveClick() {
                AnalyticsHelper.trackEvent(
                    AnalyticsEvents.RESEND_PHONE_VERIFICATION_CODE,
                    mapOf(
                        AnalyticsProperty.OPTION_SELECTED to "Ok",
                        AnalyticsProperty.LOCATION to "Tutorial"
                    )
                )
                sendPhoneNumber()
            }

            override fun onNegativeClick() {
                AnalyticsHelper.trackEvent(
                    AnalyticsEvents.RESEND_PHONE_VERIFICATION_CODE,
                    mapOf(
                        AnalyticsProperty.OPTION_SELECTED to "Cancel",
                        AnalyticsProperty.LOCATION to "Tutorial"
                    )
                )
            }
        })

        this@PhoneVerificationActivity.showDialog(confirmationFragment)
    }

    /**
     * Reverses the onPhoneNumberSent animation, points the button back at sending and hides
     * resend, which takes the screen out of the code stage. The digit fields keep their contents.
     */
    private fun showPhoneEntryBlock() {
        ExpectAnim()
            .expect(mainBlockContainer)
            .toBe(Expectations.atItsOriginalPosition(), Expectations.visible())
            .expect(codeVerificationBlock)
            .toBe(Expectations.outOfScreen(Gravity.RIGHT), Expectations.invisible())
            .toAnimation()
            .start()
        sendVerifyCode.setText(R.string.send_code)
        sendVerifyCode.setOnClickListener { sendPhoneNumber() }
        resendCodeBtn.toGoneVisibility()
    }

    /**
     * In the code stage, back returns to phone entry. In the entry stage nothing happens, because
     * super is never called, so back does not close this screen.
     */
    override fun onBackPressed() {
        if (resendCodeBtn.isVisible()) {
            showPhoneEntryBlock()
        }
    }
}

/**
 * The number of seconds a new send must wait after the previous one, private to this file.
 */
private const val DELAY_BEFORE_RETRYING = 30L
