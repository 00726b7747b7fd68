/*
 * Shows a confirmation bottom sheet that the user cannot dismiss by back press or outside touch,
 * built from arguments that the factory methods store in a Bundle. newInstance writes the title,
 * message, button labels, style name and optional icon id. onCreate reads them back into fields.
 * onCreateView then inflates the layout, locks the dialog, binds and hides views, and colours them
 * by style. Both buttons share one click handler, which reports to confirmationListener and then
 * dismisses. The listener lives only in a field and is never put into the arguments.
 */
package com.talveno.android.feature.customviews

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.talveno.android.R
import com.talveno.android.utils.AnalyticsHelper

/**
 * Keys that newInstance writes and onCreate reads back, so both sides must use the same constant
 * for each value.
 */
private const val ARG_TITLE = "argTitle"
private const val ARG_MESSAGE = "argMessage"
private const val ARG_POSITIVE_BTN = "argPositiveBtn"
private const val ARG_NEGATIVE_BTN = "argNegativeBtn"
private const val ARG_STYLE = "argStyle"
private const val ARG_ICON = "argIcon"

class ConfirmationDialogFragment : BottomSheetDialogFragment() {

    /**
     * Filled from the arguments in onCreate; setupViews hides the matching view when a value is
     * null or empty.
     */
    private var title: String? = null
    private var message: String? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    /**
     * Stays null unless ARG_ICON is present in the arguments, and a null icon hides the icon view.
     */
    private var icon: Int? = null
    /**
     * Selects the branch in setupStyle; it stays null only when the fragment has no arguments,
     * which leads to the else branch.
     */
    private var style: DialogStyle? = null

    /**
     * Bound in setupViews during onCreateView, so touching them earlier throws because they are
     * lateinit. onActionButtonClick also compares the clicked view against positiveBtn.
     */
    private lateinit var positiveBtn: Button
    private lateinit var negativeBtn: Button
    private lateinit var titleTv: TextView
    private lateinit var messageTv: TextView
    private lateinit var iconIv: ImageView

    /**
     * The property's generated setter would have the same JVM signature as setConfirmationListener
     * below, so it is renamed to avoid the clash.
     */
    @set:JvmName("assignConfirmationListener")
    var confirmationListener: ConfirmationListener? = null
    /**
     * Has the same effect as assigning the property, and gives Java callers a plain setter name.
     */
    fun setConfirmationListener(listener: ConfirmationListener?) {
        confirmationListener = listener
    }

    companion object {
        /**
         * positiveButtonText defaults to "Ok", so the positive button shows unless the caller passes
         * an empty string. A null negativeButtonText hides the negative button.
         */
        @JvmStatic
        fun newInstance(
            title: String? = null,
            message: String? = null,
            positiveButtonText: String = "Ok",
            negativeButtonText: String? = null,
            iconId: Int? = null,
            style: DialogStyle
        ): ConfirmationDialogFragment {
            // The style is stored by enum name and turned back into the enum with valueOf in
            // onCreate.
            val fragment = ConfirmationDialogFragment()
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            args.putString(ARG_MESSAGE, message)
            args.putString(ARG_POSITIVE_BTN, positiveButtonText)
            args.putString(ARG_NEGATIVE_BTN, negativeButtonText)
            args.putString(ARG_STYLE, style.name)
            // The key is written only for a non-null id, so onCreate can tell that no icon was
            // given instead of reading a default of 0.
            iconId?.run { args.putInt(ARG_ICON, this) }
            fragment.arguments = args
            return fragment
        }

        fun newInfoInstance(
            title: String? = null,
            message: String? = null,
            positiveText: String = "Ok",
            negativeText: String? = null
        ): ConfirmationDialogFragment {
            // Each wrapper fixes an icon and style pair: INFO with perx_icon, WARNING with
            // ic_alert, DANGER with ic_denied and PERMISSION with ic_ok.
            return newInstance(title, message, positiveText, negativeText, R.drawable.perx_icon, DialogStyle.INFO)
        }

        fun newWarningInstance(
            title: String? = null,
            message: String? = null,
            positiveText: String = "Ok",
            negativeText: String? = null
        ): ConfirmationDialogFragment {
            return newInstance(
                title,
                message,
                positiveText,
                negativeText,
                R.drawable.ic_alert,
                DialogStyle.WARNING
            )
        }

        fun newDangerInstance(
            title: String? = null,
            message: String? = null,
            positiveText: String = "Ok",
            negativeText: String? = null
        ): ConfirmationDialogFragment {

            return newInstance(
                title,
                message,
                positiveText,
                negativeText,
                R.drawable.ic_denied,
                DialogStyle.DANGER
            )
        }

        fun newPermissionInstance(
            title: String? = null,
            message: String? = null,
            positiveText: String = "Ok",
            negativeText: String? = null
        ): ConfirmationDialogFragment {

            return newInstance(
                title,
                message,
                positiveText,
                negativeText,
                R.drawable.ic_ok,
                DialogStyle.PERMISSION
            )
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments every field stays null, so setupViews hides all views and setupStyle
        // takes its else branch.
        arguments?.let {
            title = it.getString(ARG_TITLE)
            message = it.getString(ARG_MESSAGE)
            positiveText = it.getString(ARG_POSITIVE_BTN)
            negativeText = it.getString(ARG_NEGATIVE_BTN)
            // valueOf needs the exact enum name that newInstance stored.
            style = DialogStyle.valueOf(it.getString(ARG_STYLE) ?: "")
            // getInt returns 0 for a missing key, so this check keeps icon null when no id was
            // passed.
            if (it.containsKey(ARG_ICON)) {
                icon  = it.getInt(ARG_ICON)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the dialog attaches the returned view itself.
        val rootView = inflater.inflate(R.layout.fragment_confirmation_dialog, container, false)
        configurateDialog()
        setupViews(rootView)
        setupStyle(rootView)
        return rootView
    }

    private fun configurateDialog() {
        // The fragment flag and the dialog's own flags are both set, so back press and outside
        // touches leave the dialog open and only the buttons close it.
        isCancelable = false
        dialog?.run {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Show the bottom sheet fully expanded
            setOnShowListener {
                // Here dialog is the fragment's dialog property, the same dialog this listener is
                // attached to.
                val d = dialog
                val bottomSheet =
                    d?.findViewById<FrameLayout>(com.talveno.android.R.id.design_bottom_sheet)
                bottomSheet?.let { sheet ->
                    BottomSheetBehavior.from(sheet).state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }
    }

    private fun setupViews(rootView: View) {
        titleTv = rootView.findViewById(R.id.titleTv)
        messageTv = rootView.findViewById(R.id.messageTv)
        positiveBtn = rootView.findViewById(R.id.positiveBtn)
        negativeBtn = rootView.findViewById(R.id.negativeBtn)
        iconIv = rootView.findViewById(R.id.circleIconIv)
        AnalyticsHelper.ignoreView(titleTv)
        AnalyticsHelper.ignoreView(messageTv)

        // Null and empty are treated alike. For example, newInstance(positiveButtonText = "")
        // hides the positive button even though its default is "Ok".
        if (title.isNullOrEmpty()) titleTv.visibility = View.GONE else titleTv.text = title
        if (message.isNullOrEmpty()) messageTv.visibility = View.GONE else messageTv.text = message
        if (positiveText.isNullOrEmpty()) positiveBtn.visibility = View.GONE else positiveBtn.apply {
            text = positiveText
            // Both buttons register the same handler, which tells them apart by comparing the view
            // with positiveBtn.
            setOnClickListener(::onActionButtonClick)
        }
        if (negativeText.isNullOrEmpty()) negativeBtn.visibility = View.GONE else negativeBtn.apply {
            text = negativeText
            setOnClickListener(::onActionButtonClick)
        }
        // The !! is needed because icon is a mutable property, so the null check does not
        // smart-cast it.
        if (icon == null) iconIv.visibility = View.GONE else iconIv.setImageResource(icon!!)
    }

    private fun setupStyle(rootView: View) {
        // The four named styles share black titles, gray messages and a plain gray negative button
        // with no top margin. They differ only in the positive background: INFO and WARNING use
        // action_button_background, DANGER uses the red one and PERMISSION uses the green one.
        when (style) {
            DialogStyle.INFO -> {
                rootView.findViewById<TextView>(R.id.titleTv)
                    .setTextColor(resources.getColor(R.color.black))
                rootView.findViewById<TextView>(R.id.messageTv)
                    .setTextColor(resources.getColor(R.color.gray))
                rootView.findViewById<Button>(R.id.positiveBtn)
                    .setBackgroundResource(R.drawable.action_button_background)
                rootView.findViewById<Button>(R.id.negativeBtn).background = null
                rootView.findViewById<Button>(R.id.negativeBtn)
                    .setTextColor(resources.getColor(R.color.gray))

                // The cast expects the button's parent in fragment_confirmation_dialog to be a
                // LinearLayout. Assigning layoutParams back applies the changed margin.
                rootView.findViewById<Button>(R.id.negativeBtn).layoutParams =
                    (rootView.findViewById<Button>(R.id.negativeBtn).layoutParams
                            as LinearLayout.LayoutParams)
                        .apply {
                            topMargin = 0
                        }
            }

            DialogStyle.WARNING -> {
                rootView.findViewById<TextView>(R.id.titleTv)
                    .setTextColor(resources.getColor(R.color.black))
                rootView.findViewById<TextView>(R.id.messageTv)
                    .setTextColor(resources.getColor(R.color.gray))
                rootView.findViewById<Button>(R.id.positiveBtn)
                    .setBackgroundResource(R.drawable.action_button_background)
                rootView.findViewById<Button>(R.id.negativeBtn).background = null
                rootView.findViewById<Button>(R.id.negativeBtn)
                    .setTextColor(resources.getColor(R.color.gray))

                rootView.findViewById<Button>(R.id.negativeBtn).layoutParams =
                    (rootView.findViewById<Button>(R.id.negativeBtn).layoutParams
                            as LinearLayout.LayoutParams)
                        .apply {
                            topMargin = 0
                        }
            }

            DialogStyle.DANGER -> {
                rootView.findViewById<TextView>(R.id.titleTv)
                    .setTextColor(resources.getColor(R.color.black))
                rootView.findViewById<TextView>(R.id.messageTv)
                    .setTextColor(resources.getColor(R.color.gray))
                rootView.findViewById<Button>(R.id.positiveBtn)
                    .setBackgroundResource(R.drawable.action_button_red_background)
                rootView.findViewById<Button>(R.id.negativeBtn).background = null
                rootView.findViewById<Button>(R.id.negativeBtn)
                    .setTextColor(resources.getColor(R.color.gray))

                rootView.findViewById<Button>(R.id.negativeBtn).layoutParams =
                    (rootView.findViewById<Button>(R.id.negativeBtn).layoutParams
                            as LinearLayout.LayoutParams)
                        .apply {
                            topMargin = 0
                        }
            }

            DialogStyle.PERMISSION -> {
                rootView.findViewById<TextView>(R.id.titleTv)
                    .setTextColor(resources.getColor(R.color.black))
                rootView.findViewById<TextView>(R.id.messageTv)
                    .setTextColor(resources.getColor(R.color.gray))
                rootView.findViewById<Button>(R.id.positiveBtn)
                    .setBackgroundResource(R.drawable.action_button_green_background)
                rootView.findViewById<Button>(R.id.negativeBtn).background = null
                rootView.findViewById<Button>(R.id.negativeBtn)
                    .setTextColor(resources.getColor(R.color.gray))

                rootView.findViewById<Button>(R.id.negativeBtn).layoutParams =
                    (rootView.findViewById<Button>(R.id.negativeBtn).layoutParams
                            as LinearLayout.LayoutParams)
                        .apply {
                            topMargin = 0
                        }
            }

            else -> {
                // Reached when style is null or is any DialogStyle value without its own branch.
                // This branch uses a dark green title, gives the negative button a gray background
                // and leaves its margin unchanged.
                rootView.findViewById<TextView>(R.id.titleTv)
                    .setTextColor(resources.getColor(R.color.darkGreen))
                rootView.findViewById<TextView>(R.id.messageTv)
                    .setTextColor(resources.getColor(R.color.black))
                rootView.findViewById<Button>(R.id.positiveBtn)
                    .setBackgroundResource(R.drawable.action_button_green_background)
                rootView.findViewById<Button>(R.id.negativeBtn)
                    .setBackgroundResource(R.drawable.action_button_gray_background)
            }
        }
    }

    /**
     * Any view other than positiveBtn counts as negative. The listener runs before dismiss, and
     * the dialog closes whether or not a listener is set.
     */
    private fun onActionButtonClick(view: View) {
        if (confirmationListener != null) {
            when (view) {
                positiveBtn -> confirmationListener?.onPositiveClick()
                else -> confirmationListener?.onNegativeClick()
            }
        }
        dismiss()
    }
}
