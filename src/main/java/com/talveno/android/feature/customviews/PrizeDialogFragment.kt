/*
 * Shows a prize in a bottom sheet that cannot be cancelled, with optional title, message, bottom
 * text, image and up to two buttons, all passed as fragment arguments built by newInstance.
 * onCreate copies the arguments into fields. onCreateView then configures the dialog window, binds
 * and fills or hides the views, and colors them, in that order. A button tap first calls the
 * listener's positive or negative callback. Then, by style, it either dismisses at once or runs a
 * closing animation that fades every other child of the root container, animates the prize image,
 * and finally dismisses and calls onDialogDismissed.
 */
package com.talveno.android.feature.customviews

import android.animation.Animator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AccelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.talveno.android.R
import com.talveno.android.utils.EndAnimationListener
import com.talveno.android.utils.fadeOutAnimation
import com.talveno.android.utils.flipAnimation
import com.talveno.android.utils.scaleAnimation
import com.talveno.android.utils.shakeAnimation
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.talveno.android.utils.translateToBottomOfContainer
import com.squareup.picasso.Picasso

import timber.log.Timber

/**
 * Argument keys shared by newInstance, which writes them, and onCreate, which reads them; both
 * sides must use the same constant for a value to arrive.
 */
private const val ARGUMENT_TITLE = "argTitle"
private const val ARGUMENT_MESSAGE = "argMessage"
private const val ARGUMENT_POSITIVE_TEXT = "argPositiveBtn"
private const val ARGUMENT_NEGATIVE_TEXT = "argNegativeBtn"
private const val ARGUMENT_PRIZE_IMAGE_URL = "argPrizeImage"
private const val ARGUMENT_PRIZE_RESOURCE_ID = "argPrizeResourceId"
private const val ARGUMENT_BOTTOM_MESSAGE = "argBottomMessage"
private const val ARGUMENT_STYLE = "argStyle"
/**
 * Dim amount for the window behind the sheet; each closing animation sets it to 0 so the backdrop
 * clears while the prize animates.
 */
private const val BACKGROUND_ALPHA = 0.15f

/**
 * PrizeDialogFragment shows a prize in a bottom sheet and can be styled into
 * 1. GOLD
 * 2. GOLD_POT
 * 3. PRIZE_WIN
 * 4. PRIZE_UNLOCK
 * 5. HEART
 * When Dialog is closed with GOLD, GOLD_POT, PRIZE_WIN or PRIZE_UNLOCK style,
 * it will animate with a closing animation; otherwise it is dismissed directly.
 */
class PrizeDialogFragment : BottomSheetDialogFragment() {

    /**
     * Argument values copied in onCreate; null when the key is absent, and read only by setupViews
     * and setupStyle.
     */
    private var message: SpannableStringBuilder? = null
    private var title: SpannableStringBuilder? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var prizeImage: String? = null
    private var prizeResId: Int? = null
    /**
     * Stays null only when the fragment has no arguments, in which case a button tap takes the
     * plain dismiss branch.
     */
    internal var style: PrizeDialogStyle? = null
    private var bottomMessage: SpannableStringBuilder? = null

    private lateinit var titleTv: TextView
    private lateinit var messageTv: TextView
    private lateinit var bottomMessageTv: TextView
    /**
     * Each closing animation skips this view by identity while fading the root container's
     * children, so it is the only thing left moving.
     */
    internal lateinit var prizeIv: ImageView
    private lateinit var positiveBtn: Button
    private lateinit var negativeBtn: Button

    /**
     * Renaming the generated setter avoids a JVM signature clash with the explicit
     * setConfirmationListener method below, which would otherwise compile to the same name and
     * parameter type.
     */
    @set:JvmName("assignConfirmationListener")
    var confirmationListener: PrizeConfirmationListener? = null
    fun setConfirmationListener(listener: PrizeConfirmationListener?) {
        confirmationListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // The safe cast turns any CharSequence that is not a SpannableStringBuilder into null,
            // which hides the matching text view.
            title = getCharSequence(ARGUMENT_TITLE) as? SpannableStringBuilder
            message = getCharSequence(ARGUMENT_MESSAGE) as? SpannableStringBuilder
            positiveText = getString(ARGUMENT_POSITIVE_TEXT)
            negativeText = getString(ARGUMENT_NEGATIVE_TEXT)
            prizeImage = getString(ARGUMENT_PRIZE_IMAGE_URL)
            // A missing style key falls back to GOLD; a name matching no constant makes valueOf
            // throw IllegalArgumentException.
            style = PrizeDialogStyle.valueOf(
                getString(ARGUMENT_STYLE) ?: PrizeDialogStyle.GOLD.name
            )
            // getInt returns 0 for a missing key, so the key check keeps prizeResId null when
            // newInstance received no resource id.
            if (containsKey(ARGUMENT_PRIZE_RESOURCE_ID))
                prizeResId = getInt(ARGUMENT_PRIZE_RESOURCE_ID)
            bottomMessage = getCharSequence(ARGUMENT_BOTTOM_MESSAGE) as? SpannableStringBuilder
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView: View =
            inflater.inflate(R.layout.fragment_prize_confirmation_dialog, container, false)
        // setupStyle must run after setupViews, because it reads the lateinit views that
        // setupViews assigns.
        configurateDialog()
        setupViews(rootView)
        setupStyle()
        return rootView
    }

    private fun configurateDialog() {
        // Both the fragment flag and the dialog flags are set, so back presses and outside touches
        // do nothing and only the buttons close the sheet.
        isCancelable = false
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setDimAmount(BACKGROUND_ALPHA)
            // Once shown, the Material bottom sheet container is forced to the expanded state, so
            // the full content is visible instead of a partial peek.
            setOnShowListener {
                dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let { bottomSheet ->
                    BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }
    }

    private fun setupViews(rootView: View) {
        titleTv = rootView.findViewById(R.id.titleTv)
        messageTv = rootView.findViewById(R.id.messageTv)
        prizeIv = rootView.findViewById(R.id.prizeIv)
        bottomMessageTv = rootView.findViewById(R.id.bottomMessageTv)
        positiveBtn = rootView.findViewById(R.id.positiveBtn)
        negativeBtn = rootView.findViewById(R.id.negativeBtn)

        // Each optional text follows one rule: null or empty hides its view, otherwise the text is
        // set.
        if (title.isNullOrEmpty()) {
            titleTv.visibility = View.GONE
        } else {
            titleTv.text = title
        }
        if (message.isNullOrEmpty()) {
            messageTv.visibility = View.GONE
        } else {
            messageTv.text = message
        }
        if (bottomMessage.isNullOrEmpty()) {
            bottomMessageTv.visibility = View.GONE
        } else {
            bottomMessageTv.text = bottomMessage
        }
        if (positiveText.isNullOrEmpty()) {
            positiveBtn.visibility = View.GONE
        } else {
            positiveBtn.text = positiveText
            // A click listener is attached only when the button is shown, and both buttons route
            // to onActionButtonClick.
            positiveBtn.setOnClickListener(::onActionButtonClick)
        }
        if (negativeText.isNullOrEmpty()) {
            negativeBtn.toGoneVisibility()
        } else {
            negativeBtn.toVisibleVisibility()
            negativeBtn.text = negativeText
            negativeBtn.setOnClickListener(::onActionButtonClick)
        }
        when {
            // The URL wins over the resource id. For example, a null URL with a resource id
            // reaches the else branch, where the non-null assertion holds because the first branch
            // caught the both-null case. Picasso shrinks larger images to fit within 350 by 350
            // and leaves smaller ones at their own size.
            prizeImage == null && prizeResId == null -> prizeIv.visibility = View.GONE
            prizeImage != null -> {
                Picasso.get()
                    .load(prizeImage)
                    .resize(350, 350)
                    .onlyScaleDown()
                    .centerInside()
                    .into(prizeIv)
            }
            else -> {
                Picasso.get()
                    .load(prizeResId!!)
                    .resize(350, 350)
                    .onlyScaleDown()
                    .centerInside()
                    .into(prizeIv)
            }
        }
    }

    /**
     * Colors are looked up from resources by id. The message is black for HEART and gray for every
     * other style.
     */
    private fun setupStyle() {
        titleTv.setTextColor(
            resources.getColor(
                if (style == PrizeDialogStyle.HEART) R.color.black
                else R.color.black
            )
        )
        messageTv.setTextColor(
            resources.getColor(
                if (style == PrizeDialogStyle.HEART) R.color.black
                else R.color.gray
            )
        )
        positiveBtn.setBackgroundResource(R.drawable.action_button_background)
    }

    private fun onActionButtonClick(view: View) {
        // Any view other than positiveBtn counts as the negative button. The callback fires before
        // the closing animation starts, so it always comes before onDialogDismissed.
        if (view == positiveBtn) {
            confirmationListener?.onPositiveClick()
        } else {
            confirmationListener?.onNegativeClick()
        }
        // Only the animated styles call onDialogDismissed; HEART and a null style dismiss without
        // it.
        when (this.style) {
            PrizeDialogStyle.GOLD -> closeGoldAnimation()
            PrizeDialogStyle.GOLD_POT -> closeGoldPotAnimation()
            PrizeDialogStyle.PRIZE_WIN, PrizeDialogStyle.PRIZE_UNLOCK -> {
                closePrizeAnimation()
            }
            else -> {
                dismiss()
            }
        }
    }

    /**
     * The gold close flips the image for 150 ms, then slides it to the bottom of the root
     * container's parent. The slide takes 500 ms after a 250 ms delay, while a fade runs alongside
     * it, and dismissal waits for the slide to end.
     */
    private fun closeGoldAnimation() {
        dialog?.window?.setDimAmount(0f)
        // requireView throws if the view has already been destroyed.
        val rootView = requireView().findViewById<LinearLayout>(R.id.rootContainer)
        rootView.background = null
        for (i in 0 until rootView.childCount) {
            if (rootView.getChildAt(i) != prizeIv) {
                rootView.getChildAt(i).fadeOutAnimation(250, 0, null)
            }
        }
        prizeIv.flipAnimation(150, object : EndAnimationListener() {
            override fun onAnimationEnd(animation: Animator) {
                prizeIv.translateToBottomOfContainer(
                    animDuration = 500,
                    startDelay = 250,
                    container = (rootView.parent as ViewGroup),
                    onDone = object : EndAnimationListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            // The end callback may run after the host has saved its state, for
                            // example if the app goes to the background mid-animation;
                            // dismissAllowingStateLoss avoids the IllegalStateException that
                            // dismiss would throw then.
                            dismissAllowingStateLoss()
                            confirmationListener?.onDialogDismissed()
                        }
                    }
                )
                prizeIv.fadeOutAnimation(350, 250, null)
            }
        })
    }

    /**
     * The gold pot close shakes the image and then slides it to the bottom of the parent with a
     * 500 ms delay, dismissing when the slide ends.
     */
    private fun closeGoldPotAnimation() {
        Timber.d("RUNNING GOLD POT ANIMATION")
        dialog?.window?.setDimAmount(0f)
        val rootView = requireView().findViewById<LinearLayout>(R.id.rootContainer)
        rootView.background = null
        for (i in 0 until rootView.childCount) {
            if (rootView.getChildAt(i) != prizeIv) {
                rootView.getChildAt(i).fadeOutAnimation(250, 0, null)
            }
        }
        prizeIv.shakeAnimation(140, 0, onDone = {
            prizeIv.translateToBottomOfContainer(
                animDuration = 500,
                startDelay = 500,
                container = (rootView.parent as ViewGroup),
                onDone = object : EndAnimationListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        dismissAllowingStateLoss()
                        confirmationListener?.onDialogDismissed()
                    }
                }
            )
            prizeIv.fadeOutAnimation(350, 400, null)
        })
        // This starts right away, together with the shake above, so the image grows to 1.4 times
        // its size while shaking.
        prizeIv.scaleAnimation(animDuration = 200, scale = 1.4f, onDone = null)
    }

    /**
     * The prize close grows the image to 2x over 750 ms, then shrinks it to 0 over 300 ms and
     * swaps the drawable. It then grows it from 0 to 3x over 800 ms while it fades, and dismisses
     * when the last growth ends, about 1850 ms after the tap.
     */
    private fun closePrizeAnimation() {
        dialog?.window?.setDimAmount(0f)
        val rootView = requireView().findViewById<LinearLayout>(R.id.rootContainer)
        rootView.background = null

        // hide all views except prizeIv
        for (i in 0 until rootView.childCount) {
            if (rootView.getChildAt(i) != prizeIv) {
                rootView.getChildAt(i).fadeOutAnimation(250, 0, null)
            }
        }

        // chain animations
        prizeIv.scaleAnimation(
            animDuration = 750,
            scale = 2f,
            onDone = {
                prizeIv.scaleAnimation(
                    animDuration = 300,
                    startScale = 2f,
                    endScale = 0f,
                    interpolator = null,
                    onDone = {
                        // set resource drawable depending on style
                        if (style == PrizeDialogStyle.PRIZE_WIN) {
                            prizeIv.setImageResource(R.drawable.reward)
                        } else {
                            // Only PRIZE_WIN and PRIZE_UNLOCK reach this method, so this branch
                            // serves PRIZE_UNLOCK.
                            prizeIv.setImageResource(R.drawable.heart_unlocked)
                        }
                        prizeIv.scaleAnimation(
                            animDuration = 800,
                            startScale = 0f,
                            endScale = 3f,
                            interpolator = AccelerateInterpolator(),
                            onDone = {
                                dismissAllowingStateLoss()
                                confirmationListener?.onDialogDismissed()
                            }
                        )
                        prizeIv.fadeOutAnimation(600, 0, null)
                    }
                )
            }
        )
    }

    /**
     * Callers should build the fragment through newInstance so the arguments read in onCreate are
     * present.
     */
    companion object {

        /**
         * Factory method to create an instance of this fragment
         *
         * Title and messages are in [SpannableStringBuilder] type to allow styling of the texts
         *
         * @param title Title for dialog.
         * @param message Message for dialog.
         * @param prizeImageUrl Url Image for displaying in the prize section, takes priority over prizeImageResId.
         * @param prizeImageResId used when prizeImageUrl is null
         * @param positiveTextBtn Text for positive button.
         * @param negativeTextBtn Text for negative button.
         * @param bottomMessage if extra texts are needed at the bottom of the dialog
         * @param style picks the colors and the closing animation.
         * @return A new instance of fragment PrizeDialogFragment.
         */
        @JvmStatic
        fun newInstance(
            title: SpannableStringBuilder?,
            message: SpannableStringBuilder?,
            prizeImageUrl: String?,
            prizeImageResId: Int?,
            positiveTextBtn: String = "Ok",
            negativeTextBtn: String? = null,
            bottomMessage: SpannableStringBuilder?,
            style: PrizeDialogStyle
        ): PrizeDialogFragment =
            PrizeDialogFragment().apply {
                // The positive text defaults to "Ok", so that button shows unless the caller
                // passes an empty string; the default null negative text hides the second button.
                arguments = Bundle().apply {
                    putCharSequence(ARGUMENT_TITLE, title)
                    putCharSequence(ARGUMENT_MESSAGE, message)
                    putString(ARGUMENT_POSITIVE_TEXT, positiveTextBtn)
                    putString(ARGUMENT_NEGATIVE_TEXT, negativeTextBtn)
                    putString(ARGUMENT_PRIZE_IMAGE_URL, prizeImageUrl)
                    // The id is written only when non-null, which is what lets the containsKey
                    // check in onCreate tell a missing id apart.
                    prizeImageResId?.let {
                        putInt(ARGUMENT_PRIZE_RESOURCE_ID, prizeImageResId)
                    }
                    putCharSequence(ARGUMENT_BOTTOM_MESSAGE, bottomMessage)
                    // The style travels as its enum name and is turned back into the enum by
                    // valueOf in onCreate.
                    putString(ARGUMENT_STYLE, style.name)
                }
            }
    }
}
