/*
 * Shows a non-cancelable bottom sheet with an optional title, message and icon and up to four
 * action buttons, then reports which button was tapped. The factory packs every text into the
 * fragment arguments, with the style turned into JSON by Gson. onCreate reads them back into
 * fields, so they survive recreation. onCreateView then sets up the dialog, binds texts and click
 * handlers, and applies colors and the icon, in that order. A tap goes to the matching
 * OptionSelectionListener callback and the sheet dismisses itself, which is the only way it
 * closes.
 */
package com.talveno.android.feature.customviews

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
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.utils.toGoneVisibility
import com.squareup.picasso.Picasso

private const val ARG_TITLE = "argTitle"
private const val ARG_MESSAGE = "argMessage"
private const val ARG_POSITIVE_BTN = "argPositiveBtn"
private const val ARG_NEGATIVE_BTN = "argNegativeBtn"
private const val ARG_CANCEL_BTN = "argCancelBtn"
private const val ARG_LAST_OPTION = "argLastOption"
private const val ARG_STYLE = "argStyle"

class OptionSelectionDialogFragment : BottomSheetDialogFragment() {

    private var title : String? = null
    private var message : String? = null
    private var positiveText : String? = null
    private var negativeText : String? = null
    private var cancelText : String? = null
    private var lastOptionText : String? = null
    /**
     * Null when no style was passed; setupStyle then uses the default drawables and hides the
     * icon.
     */
    private var optionsStyle: OptionSelectionStyle? = null

    /**
     * The setter is renamed on the JVM because its default name would clash with the explicit
     * setOptionSelectionListener method below. The listener is not kept in the arguments, so a
     * recreated fragment has none until the host sets it again.
     */
    @set:JvmName("assignOptionSelectionListener")
    var optionSelectionListener : OptionSelectionListener? = null
    fun setOptionSelectionListener(listener: OptionSelectionListener?) {
        optionSelectionListener = listener
    }

    /**
     * Assigned in setupViews; onActionButtonClick compares the clicked view against these by
     * identity.
     */
    private lateinit var titleTv : TextView
    private lateinit var messageTv : TextView
    private lateinit var positiveBtn : Button
    private lateinit var negativeBtn : Button
    private lateinit var cancelBtn : Button
    private lateinit var lastOptionBtn : Button


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            this.title = it.getString(ARG_TITLE)
            this.message = it.getString(ARG_MESSAGE)
            this.positiveText = it.getString(ARG_POSITIVE_BTN)
            this.negativeText = it.getString(ARG_NEGATIVE_BTN)
            this.cancelText = it.getString(ARG_CANCEL_BTN)
            this.lastOptionText = it.getString(ARG_LAST_OPTION)
            // The key exists only when the factory got a non-null style, so when it is absent
            // optionsStyle stays null.
            if (it.containsKey(ARG_STYLE)) {
                this.optionsStyle = Gson().fromJson(it.getString(ARG_STYLE), OptionSelectionStyle::class.java)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_option_selection_dialog, container, false)
        // Order matters: setupViews fills the lateinit fields and texts before setupStyle colors
        // the same views.
        configurateDialog()
        setupViews(rootView)
        setupStyle(rootView)
        return rootView
    }

    private fun configurateDialog() {
        // Both the back press and outside touches are disabled, so only a button tap closes the
        // sheet.
        isCancelable = false
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            // Open the bottom sheet fully expanded once shown
            setOnShowListener { _ ->
                dialog?.findViewById<FrameLayout>(com.talveno.android.R.id.design_bottom_sheet)?.let { sheet ->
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
        cancelBtn = rootView.findViewById(R.id.cancelBtn)
        lastOptionBtn = rootView.findViewById(R.id.lastOptionBtn)


        // Null and empty strings are treated alike: title = "" sends titleTv to toGoneVisibility
        // and sets no text.
        if (title.isNullOrEmpty()) titleTv.toGoneVisibility()
        else titleTv.text = title

        if (message.isNullOrEmpty()) messageTv.toGoneVisibility()
        else messageTv.text = message

        // A button gets a click listener only when it has text, so a button without text never
        // triggers a callback.
        if (positiveText.isNullOrEmpty()) positiveBtn.toGoneVisibility()
        else {
            positiveBtn.text = positiveText
            positiveBtn.setOnClickListener { onActionButtonClick(it) }
        }

        if (negativeText.isNullOrEmpty()) negativeBtn.toGoneVisibility()
        else {
            negativeBtn.text = negativeText
            negativeBtn.setOnClickListener { onActionButtonClick(it) }
        }

        if (cancelText.isNullOrEmpty()) cancelBtn.toGoneVisibility()
        else {
            cancelBtn.text = cancelText
            cancelBtn.setOnClickListener { onActionButtonClick(it) }
        }

        if (lastOptionText.isNullOrEmpty()) lastOptionBtn.toGoneVisibility()
        else {
            lastOptionBtn.text = lastOptionText
            lastOptionBtn.setOnClickListener { onActionButtonClick(it) }
        }
    }

    private fun setupStyle(rootView: View) {
        // Title and message text are always black, whatever style is given.
        val color = resources.getColor(R.color.black)
        rootView.findViewById<TextView>(R.id.titleTv).setTextColor(color)
        rootView.findViewById<TextView>(R.id.messageTv).setTextColor(color)

        // With a style, the positive button always takes positiveColorResId. Each other button
        // uses its own resource if set, or else loses its background and gets gray text:
        // cancelColorResId = null gives a flat gray cancel.
        optionsStyle?.let { styles ->
            rootView.findViewById<Button>(R.id.positiveBtn).setBackgroundResource(styles.positiveColorResId)

            styles.negativeColorResId?.let {
                rootView.findViewById<Button>(R.id.negativeBtn).setBackgroundResource(it)
            } ?: run {
                rootView.findViewById<Button>(R.id.negativeBtn).background = null
                rootView.findViewById<Button>(R.id.negativeBtn).setTextColor(resources.getColor(R.color.gray))
            }

            styles.cancelColorResId?.let {
                rootView.findViewById<Button>(R.id.cancelBtn).setBackgroundResource(it)
            } ?: run {
                rootView.findViewById<Button>(R.id.cancelBtn).background = null
                rootView.findViewById<Button>(R.id.cancelBtn).setTextColor(resources.getColor(R.color.gray))
            }

            styles.lastOptionColorResId?.let {
                rootView.findViewById<Button>(R.id.lastOptionBtn).setBackgroundResource(it)
            } ?: run {
                rootView.findViewById<Button>(R.id.lastOptionBtn).background = null
                rootView.findViewById<Button>(R.id.lastOptionBtn).setTextColor(resources.getColor(R.color.gray))
            }


            // A drawable resource takes priority over a URL, and with neither the icon view goes
            // to toGoneVisibility. A 1024x512 image is fit inside 256x256 with its aspect kept,
            // giving 256x128, while onlyScaleDown leaves a 100x100 image at its size.
            val resIcon = styles.resIconId
            val urlIcon = styles.urlIcon
            when {
                resIcon != null -> Picasso.get()
                    .load(resIcon)
                    .resize(256,256)
                    .onlyScaleDown()
                    .centerInside()
                    .into(rootView.findViewById<ImageView>(R.id.circleIconIv))

                else -> urlIcon?.let { url ->
                    Picasso.get()
                        .load(url)
                        .resize(256,256)
                        .onlyScaleDown()
                        .centerInside()
                        .into(rootView.findViewById<ImageView>(R.id.circleIconIv))
                } ?: rootView.findViewById<ImageView>(R.id.circleIconIv).toGoneVisibility()
            }

        } ?: run {
            // Without a style, the cancel button ends with no background, zero top margin and gray
            // text, because the steps below replace the drawable set here.
            rootView.findViewById<Button>(R.id.positiveBtn).setBackgroundResource(R.drawable.action_button_background)
            rootView.findViewById<Button>(R.id.negativeBtn).setBackgroundResource(R.drawable.action_button_background)
            rootView.findViewById<Button>(R.id.cancelBtn).setBackgroundResource(R.drawable.action_button_gray_background)
            rootView.findViewById<Button>(R.id.lastOptionBtn).setBackgroundResource(R.drawable.action_button_gray_background)

            // The cast requires the cancel button's parent in the layout to be a LinearLayout; any
            // other parent throws ClassCastException.
            val layoutParam = (rootView.findViewById<Button>(R.id.cancelBtn).layoutParams as LinearLayout.LayoutParams).apply { topMargin = 0 }
            rootView.findViewById<Button>(R.id.cancelBtn).background = null
            rootView.findViewById<Button>(R.id.cancelBtn).layoutParams = layoutParam
            rootView.findViewById<Button>(R.id.cancelBtn).setTextColor(resources.getColor(R.color.gray))
            rootView.findViewById<ImageView>(R.id.circleIconIv)
                .toGoneVisibility()
        }
    }

    /**
     * Any view that is not the positive, negative or cancel button falls through to
     * onlastOptionClick; only lastOptionBtn is also wired to this method.
     */
    private fun onActionButtonClick(view : View) {
        when {
            view == positiveBtn -> optionSelectionListener?.onPositiveClick()
            view == negativeBtn -> optionSelectionListener?.onNegativeClick()
            view == cancelBtn -> optionSelectionListener?.onCancelClick()
            else -> optionSelectionListener?.onlastOptionClick()
        }
        // The sheet dismisses even with no listener, because the safe call then skips the
        // callback.
        dismiss()
    }

    companion object {
        @JvmStatic
        fun newOptionsInstance(
            title : String? = null,
            message : String? = null,
            positiveOption : String? = null,
            negativeOption : String? = null,
            cancelOption : String? = null,
            lastOption : String? = null,
            optionSelectionStyle : OptionSelectionStyle? = null
        ) =
            OptionSelectionDialogFragment().apply {
                // putString with a null value still stores the key; setupViews treats that null
                // like empty text and hides the view.
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_MESSAGE, message)
                    putString(ARG_POSITIVE_BTN, positiveOption)
                    putString(ARG_NEGATIVE_BTN, negativeOption)
                    putString(ARG_CANCEL_BTN, cancelOption)
                    putString(ARG_LAST_OPTION, lastOption)
                    optionSelectionStyle?.let {
                        // The style is turned into a JSON string so it fits in the Bundle;
                        // onCreate decodes it back into OptionSelectionStyle.
                        putString(ARG_STYLE, Gson().toJson(it))
                    }
                }
            }
    }
}
