/*
 * Builds a dialog that cannot be cancelled, with an optional title, web page, message, sub-message
 * and positive button. Each part is hidden when its text is null or empty. newInstance packs the
 * inputs into the arguments bundle, onCreate reads them back into fields, and onCreateView
 * inflates the layout, sets up the dialog window and binds the views. Loading indicators show
 * while the page loads. The positive button notifies the optional listener and then dismisses the
 * dialog.
 */
package com.talveno.android.feature.customviews

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.talveno.android.R
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

/**
 * These keys link newInstance to onCreate, so both must use the same names.
 */
private const val ARG_TITLE = "argTitle"
private const val ARG_URL = "argUrl"
private const val ARG_POSITIVE_BTN = "argPositiveBtn"
private const val ARG_MESSAGE = "argMessage"
private const val ARG_SUB_MESSAGE = "argSubMessage"

class WebViewDialogFragment : DialogFragment() {
    companion object {
        /**
         * With the default okText the button is visible; an empty okText hides it.
         */
        @JvmStatic
        fun newInstance(
            title: String?,
            url: String?,
            message: String? = null,
            subMessage: String? = null,
            okText: String = "Ok"
        ) =
            WebViewDialogFragment().apply {
                // Values are kept in the arguments bundle, which the framework restores when it
                // recreates the fragment.
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_URL, url)
                    putString(ARG_MESSAGE, message)
                    putString(ARG_SUB_MESSAGE, subMessage)
                    putString(ARG_POSITIVE_BTN, okText)
                }
            }
    }

    private var title: String? = null
    private var url: String? = null
    private var positiveText: String? = null
    private var messageText: String? = null
    private var subMessage: String? = null

    private lateinit var titleTv: TextView
    private lateinit var messageTv: TextView
    private lateinit var subMessageTv: TextView
    private lateinit var positiveBtn: Button
    private lateinit var webview: WebView
    private var progressBar: ProgressBar? = null
    private var horizontalProgressBar: MaterialProgressBar? = null

    /**
     * Renamed on the JVM so the property setter does not clash with setConfirmationListener below.
     */
    @set:JvmName("assignConfirmationListener")
    var confirmationListener: WebViewConfirmationListener? = null
    fun setConfirmationListener(listener: WebViewConfirmationListener?) {
        confirmationListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments every field stays null, so the title, web view, messages and button
        // are all hidden.
        arguments?.let {
            title = it.getString(ARG_TITLE)
            url = it.getString(ARG_URL)
            positiveText = it.getString(ARG_POSITIVE_BTN)
            messageText = it.getString(ARG_MESSAGE)
            subMessage = it.getString(ARG_SUB_MESSAGE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_webview_dialog, container, false)

        // requestWindowFeature only works before the dialog's content is set, and DialogFragment
        // sets that content after onCreateView returns.
        configurateDialog()
        setupViews(rootView)
        return rootView;
    }

    private fun configurateDialog() {
        // Setting the fragment flag and the dialog flags stops both the back key and outside taps
        // from closing the dialog.
        isCancelable = false
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window lets the layout's own background define how the dialog looks.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun setupViews(rootView: View) {
        titleTv = rootView.findViewById(R.id.titleTv)
        webview = rootView.findViewById(R.id.webview)
        positiveBtn = rootView.findViewById(R.id.positiveBtn)
        messageTv = rootView.findViewById(R.id.messageTv)
        subMessageTv = rootView.findViewById(R.id.subMessageTv)
        progressBar = rootView.findViewById(R.id.progressBar)
        horizontalProgressBar = rootView.findViewById(R.id.horizontalProgressBar)

        if (title.isNullOrEmpty()) {
            titleTv.visibility = View.GONE
        } else {
            titleTv.text = title
        }

        if (url.isNullOrEmpty()) {
            webview.toGoneVisibility()
        } else {
            webview.toVisibleVisibility()

            // Both indicators start visible; the circular one hides when the page starts loading,
            // the horizontal one when it finishes.
            horizontalProgressBar?.toVisibleVisibility()
            progressBar?.toVisibleVisibility()

            webview.webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)

                    progressBar?.toGoneVisibility()
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    progressBar?.toGoneVisibility()
                    horizontalProgressBar?.toGoneVisibility()
                    webview.toVisibleVisibility()
                }
            }
            webview.settings.javaScriptEnabled = true
            // url is a mutable property, so Kotlin cannot smart-cast it after the empty check; the
            // elvis fallback only satisfies the non-null type.
            webview.loadUrl(url ?: "");
        }

        if (positiveText.isNullOrEmpty()) {
            positiveBtn.visibility = View.GONE
        } else {
            positiveBtn.text = positiveText
            // The function reference fits View.OnClickListener, so the clicked view reaches
            // onActionButtonClick.
            positiveBtn.setOnClickListener(::onActionButtonClick)
        }

        if (messageText.isNullOrEmpty()) {
            messageTv.toGoneVisibility()
        } else {
            messageTv.toVisibleVisibility()
            messageTv.text = messageText
        }

        if (subMessage.isNullOrEmpty()) {
            subMessageTv.toGoneVisibility()
        } else {
            subMessageTv.toVisibleVisibility()
            subMessageTv.text = subMessage
        }
    }

    /**
     * The listener is told only when the tapped view is positiveBtn; the dismiss runs in every
     * case, even when no listener is set.
     */
    private fun onActionButtonClick(view: View) {
        if (confirmationListener != null) {
            if (view == positiveBtn) {
                confirmationListener?.onPositiveClick()
            }
        }

        dismiss()
    }
}
