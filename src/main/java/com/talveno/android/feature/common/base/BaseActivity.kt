package com.talveno.android.feature.common.base

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.talveno.android.TalveNoApplication
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.feature.account.settings.SettingsViewModel
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.feature.preauth.splash.SplashActivity

import io.intercom.android.R

import java.util.Locale

import javax.inject.Inject

/**
 * Base activity class with general functionalities like initialize viewModels,
 * setting header and progress dialog.
 */
@SuppressLint("Registered")
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Filled by the inject call in onCreate; must not be read before it.
     */
    @Inject
    lateinit var localDataManager: LocalDataManager
    /**
     * Created in onCreate and recreated by showLoading if null.
     */
    var progressDialog: ProgressDialog? = null
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    lateinit var settingsViewModel: SettingsViewModel

    /**
     * Initialize dependency injection, set app locale, viewModels, layout file, toolbar,
     * progress dialog and UI components
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters: injection supplies viewModelFactory, the locale must be set before
        // inflation, the toolbar lookup needs the layout, and setupViews runs last with everything
        // ready.
        super.onCreate(savedInstanceState)
        (application as TalveNoApplication).appComponent.inject(this)
        settingsViewModel =
            ViewModelProviders.of(this, viewModelFactory).get(SettingsViewModel::class.java)
        setAppLocale()
        initializeViewModels()
        setContentView()
        setupToolbar()
        setupProgressDialog()
        setupViews()
    }

    /**
     * Updates both activity and application resources so strings loaded from either context use
     * the same locale; Locale.setDefault also affects formatting process-wide.
     */
    private fun setAppLocale() {
        val currentLocale = settingsViewModel.getCurrentLocale()
        Locale.setDefault(currentLocale)

        val activityConfig = this.resources?.configuration
        activityConfig?.setLocale(currentLocale)
        this.resources?.updateConfiguration(activityConfig,
            this.resources?.displayMetrics)

        val applicationConfig = TalveNoApplication.instance.resources?.configuration
        applicationConfig?.setLocale(currentLocale)
        TalveNoApplication.instance.resources?.updateConfiguration(applicationConfig,
            TalveNoApplication.instance.resources?.displayMetrics)
    }

    /**
     * Set initial views and listeners of activity
     */
    abstract fun setupViews()

    /**
     * Set toolbar and display elements
     */
    private fun setupToolbar() {
        // The toolbar is optional; layouts without this id skip toolbar setup. R here is the
        // imported io.intercom.android.R, while app resources are fully qualified.
        findViewById<Toolbar?>(R.id.toolbar)?.let {
            setSupportActionBar(it)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
        }
    }

    /**
     * Initialize and set up progressDialog for this activity
     */
    private fun setupProgressDialog() {
        progressDialog = ProgressDialog(this)
        progressDialog?.setMessage(getString(com.talveno.android.R.string.loading))
        // Not cancelable, so only hideLoading or onDestroy dismisses it.
        progressDialog?.setCancelable(false)
    }

    /**
     * Set layout file of activity using [setContentView]
     */
    abstract fun setContentView()

    /**
     * Initialize view models of activity
     */
    abstract fun initializeViewModels()

    /**
     * Load [Fragment] in FragmentActivity
     *
     * @param fragment
     * @param tag identify fragment in [androidx.fragment.app.FragmentManager]
     */
    fun loadFragment(fragment: Fragment, tag: String?) {
        // Adds without a back stack entry; commit throws IllegalStateException if called after the
        // state is saved.
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, fragment, tag)
            .commit()
    }

    /**
     * Remove [Fragment] in FragmentActivity
     *
     * @param fragment Fragment to be removed
     */
    fun removeFragment(fragment: Fragment) {
        // Allows removal after state is saved, though the change may be lost on restore.
        supportFragmentManager.beginTransaction()
            .remove(fragment)
            .commitAllowingStateLoss()
    }

    /**
     * Replace [Fragment] in FragmentActivity
     *
     * @param fragment Fragment to be shown
     * @param tag Fragment tag
     * @param addToBackStack Add fragment to back stack
     * @param withAnimation Fragment transition animation
     */
    fun replaceFragment(
        fragment: Fragment,
        tag: String?,
        addToBackStack: Boolean,
        withAnimation: FragmentTransitionAnimation? = null
    ) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // setCustomAnimations applies only to operations added after it, so it must precede
        // replace; arguments are enter, exit, popEnter, popExit.
        when (withAnimation) {
            FragmentTransitionAnimation.SLIDE_LEFT_IN_AND_OUT -> fragmentTransaction.setCustomAnimations(
                com.talveno.android.R.anim.slide_in_pop,
                com.talveno.android.R.anim.slide_out_pop,
                com.talveno.android.R.anim.slide_in,
                com.talveno.android.R.anim.slide_out
            )
            FragmentTransitionAnimation.SLIDE_RIGHT_IN_AND_OUT -> fragmentTransaction.setCustomAnimations(
                com.talveno.android.R.anim.slide_in,
                com.talveno.android.R.anim.slide_out,
                com.talveno.android.R.anim.slide_in_pop,
                com.talveno.android.R.anim.slide_out_pop
            )
            FragmentTransitionAnimation.SLIDE_IN_AND_SCALE -> fragmentTransaction.setCustomAnimations(
                com.talveno.android.R.anim.slide_in_pop,
                com.talveno.android.R.anim.slide_out_pop,
                com.talveno.android.R.anim.scale_in,
                com.talveno.android.R.anim.slide_out
            )
            else -> {
                // No-op
            }
        }
        fragmentTransaction.replace(R.id.fragment_container, fragment, tag)
        if (addToBackStack) {
            // The back stack entry is named by the tag, which may be null.
            fragmentTransaction.addToBackStack(tag)
        }
        fragmentTransaction.commitAllowingStateLoss()
    }

    /** Show progressDialog */
    fun showLoading() {
        // A destroyed activity has no window to show a dialog in.
        if (isDestroyed) {
            return
        }
        if (progressDialog == null) {
            setupProgressDialog()
        }
        progressDialog?.show()
    }

    /** Hide progressDialog */
    fun hideLoading() {
        if (isDestroyed) {
            return
        }
        progressDialog?.dismiss()
    }

    /**
     * Show dialog with title and message
     *
     * @param title DialogFragment title
     * @param message DialogFragment message
     */
    fun showMessage(title: String? = null, message: String?) {
        val closeButton = getString(com.talveno.android.R.string.ok)
        val informationDialog =
            ConfirmationDialogFragment.newInstance(title, message, closeButton, null, null,
                DialogStyle.INFO)
        // Added without a tag, so repeated calls stack separate dialogs that cannot be found by
        // tag.
        supportFragmentManager.beginTransaction().add(informationDialog, null)
            .commitAllowingStateLoss()
    }

    /**
     * Show a new dialog
     *
     * @param dialog DialogFragment to be displayed
     */
    fun showDialog(dialog: DialogFragment) {
        supportFragmentManager.beginTransaction().add(dialog, null).commitAllowingStateLoss()
    }

    /**
     * Dismiss progress dialog on destroy event
     */
    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog window does not outlive the activity.
        progressDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Propagate logged out event to [SplashActivity]
     */
    fun showLogInAgainErrorMessage() {
        // This activity is not finished, so it stays on the back stack beneath SplashActivity.
        val loadSplashIntent = Intent(this, SplashActivity::class.java)
        startActivity(loadSplashIntent)
    }

    /**
     * Default response of [ApiResponse]
     *
     * @param response General [ApiResponse] response
     */
    fun <T> processDefaultResponse(response: ApiResponse<T>) {
        // Hides first, then reshows for LOADING; every other status, success included, shows
        // response.message.
        hideLoading()
        when (response.responseStatus) {
            ResponseStatus.LOADING -> showLoading()
            else -> showMessage(null, response.message)
        }
    }

}
