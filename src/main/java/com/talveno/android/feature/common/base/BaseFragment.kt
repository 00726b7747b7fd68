package com.talveno.android.feature.common.base

import android.app.ProgressDialog
import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.DialogStyle

/**
 * Base fragment with the same loading, message and dialog helpers as [BaseActivity]. Subclasses
 * declare and inject their own fields.
 */
open class BaseFragment : Fragment() {

    /**
     * Created in onAttach, so a message set on it before showLoading is kept.
     */
    @get:JvmName("progressDialogProperty")
    var progressDialog: ProgressDialog? = null

    /** Same dialog as [progressDialog], for callers that use the getter form. */
    fun getProgressDialog(): ProgressDialog? = progressDialog

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setupProgressDialog(context)
    }

    private fun setupProgressDialog(context: Context) {
        progressDialog = ProgressDialog(context)
        progressDialog?.setMessage(context.getString(R.string.loading))
        // Not cancelable, so only hideLoading or onDestroy dismisses it.
        progressDialog?.setCancelable(false)
    }

    /** Show progressDialog */
    fun showLoading() {
        // A detached fragment has no window to show a dialog in.
        val context = context ?: return
        if (activity?.isDestroyed == true) {
            return
        }
        if (progressDialog == null) {
            setupProgressDialog(context)
        }
        progressDialog?.show()
    }

    /** Hide progressDialog */
    fun hideLoading() {
        if (activity?.isDestroyed == true) {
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
        // The child fragment manager fails once this fragment is detached.
        if (!isAdded) {
            return
        }
        val closeButton = getString(R.string.ok)
        val informationDialog =
            ConfirmationDialogFragment.newInstance(title, message, closeButton, null, null,
                DialogStyle.INFO)
        childFragmentManager.beginTransaction().add(informationDialog, null)
            .commitAllowingStateLoss()
    }

    /**
     * Show a new dialog
     *
     * @param dialog DialogFragment to be displayed
     */
    fun showDialog(dialog: DialogFragment) {
        if (!isAdded) {
            return
        }
        childFragmentManager.beginTransaction().add(dialog, null).commitAllowingStateLoss()
    }

    /**
     * Default response of [ApiResponse]: hides loading, then shows it again for LOADING; every
     * other status shows response.message.
     *
     * @param response General [ApiResponse] response
     */
    fun <T> processDefaultResponse(response: ApiResponse<T>) {
        hideLoading()
        when (response.responseStatus) {
            ResponseStatus.LOADING -> showLoading()
            else -> showMessage(null, response.message)
        }
    }

    /**
     * Dismiss progress dialog on destroy event
     */
    override fun onDestroy() {
        progressDialog?.dismiss()
        super.onDestroy()
    }
}
