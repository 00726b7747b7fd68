/*
 * A non-cancelable bottom-sheet dialog shows an optional message, a confirmation button and one
 * embedded screen chosen by a PopupInnerFragment value. newInstance packs the options into
 * arguments and onCreate unpacks them. onCreateView then configures the dialog, fills the views
 * and adds the child fragment, so instances must come from newInstance for innerFragment to be
 * set. Pressing the positive button notifies confirmationListener and then dismisses the sheet.
 * The listener is held only in memory, not in arguments, so it must be set again if the fragment
 * is re-created.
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
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.talveno.android.R
import com.talveno.android.feature.account.editprofile.OnUserProfileUpdatedListener
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.health.hub.insights.StatsFragment
import com.talveno.android.feature.health.schedule.ScheduleFragment
import com.talveno.android.feature.rewards.myhearts.MyHeartsFragment
import com.talveno.android.feature.social.leaderboard.LeaderboardFragment
import com.talveno.android.utils.toGoneVisibility
import kotlinx.android.synthetic.main.fragment_bottom_sheet_fragment_container.view.*
import kotlin.jvm.JvmStatic
import timber.log.Timber

private const val ARG_MESSAGE = "argMessage"
private const val ARG_MESSAGE_ID = "argMessageId"
private const val ARG_SHOULD_HIDE_CONFIRMATION_BTN = "argShouldHideConfirmationButton"
private const val ARG_INNER_FRAGMENT = "argInnerFragment"

class BottomSheetFragmentContainerFragment : BottomSheetDialogFragment(),
    OnUserProfileUpdatedListener {
    /**
     * Renaming the generated setter on the JVM avoids a clash with setConfirmationListener below,
     * which has the same signature.
     */
    @set:JvmName("assignConfirmationListener")
    var confirmationListener: BottomSheetConfirmationListener? = null
    fun setConfirmationListener(listener: BottomSheetConfirmationListener?) {
        confirmationListener = listener
    }
    private var message: String? = null
    /**
     * Null means no string resource was given. Bundle.getInt returns 0 when the key is absent, so
     * onCreate checks containsKey first.
     */
    private var messageId: Int? = null
    private var shouldHideConfirmationButton: Boolean = false
    /**
     * Set only when arguments exist; setupViews reading it without arguments throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var innerFragment: PopupInnerFragment

    private lateinit var messageTv: TextView
    private lateinit var positiveBtn: Button
    private lateinit var perxMascotIv: ImageView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            message = it.getString(ARG_MESSAGE)
            if (it.containsKey(ARG_MESSAGE_ID)) {
                messageId = it.getInt(ARG_MESSAGE_ID)
            }
            shouldHideConfirmationButton = it.getBoolean(ARG_SHOULD_HIDE_CONFIRMATION_BTN, false)
            // valueOf throws IllegalArgumentException for any name that matches no
            // PopupInnerFragment constant.
            innerFragment =
                PopupInnerFragment.valueOf(it.getString(ARG_INNER_FRAGMENT) ?: "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_bottom_sheet_fragment_container, container, false)
        // The dialog already exists here, because DialogFragment builds it before inflating the
        // view.
        configurateDialog()
        setupViews(rootView)
        setupStyle(rootView)
        return rootView
    }

    private fun configurateDialog() {
        // isCancelable blocks back and outside-tap dismissal through the fragment; the calls below
        // repeat this on the Dialog itself.
        isCancelable = false
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // On show, the sheet is forced to its expanded state so it opens at full height instead of
        // peek height. design_bottom_sheet is the Material sheet container.
        dialog?.setOnShowListener {
            dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let {
                BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    private fun setupViews(rootView: View) {
        messageTv = rootView.messageTv
        positiveBtn = rootView.positiveBtn
        perxMascotIv = rootView.perxMascotIv

        // A messageId takes precedence and is rendered as HTML even if message is also set. Only
        // when messageId is null is the plain message used. When the message is also null or
        // empty, both the text and the mascot are hidden.
        messageId?.let {
            messageTv.text = HtmlCompat.fromHtml(getString(it), HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
            ?: if (message.isNullOrEmpty()) {
                messageTv.toGoneVisibility()
                perxMascotIv.toGoneVisibility()
            } else {
                messageTv.text = message
            }

        positiveBtn.setOnClickListener {
            onActionButtonClick(it)
        }

        if (shouldHideConfirmationButton) {
            positiveBtn.toGoneVisibility()
        }

        // The when covers every enum constant, so a new PopupInnerFragment value needs a branch
        // here.
        val fragment: BaseFragment = when (innerFragment) {
            PopupInnerFragment.SCHEDULE -> ScheduleFragment.newInstance()
            PopupInnerFragment.LEADERBOARD -> LeaderboardFragment.newInstance()
            PopupInnerFragment.REWARDS -> MyHeartsFragment.newInstance()
            PopupInnerFragment.STATS -> StatsFragment.newInstance()
        }
        // After re-creation, the child manager restores the earlier fragment into the container,
        // so adding only when it is empty avoids a duplicate screen.
        if (childFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            childFragmentManager.beginTransaction().add(R.id.fragment_container, fragment, null).commit()
        }
    }

    /**
     * The listener runs before dismiss, so it still sees the sheet attached.
     */
    private fun onActionButtonClick(view: View) {
        confirmationListener?.onPositiveClick()
        dismiss()
    }

    private fun setupStyle(rootView: View) {

    }

    companion object {
        /**
         * The message id is stored only when non-null, so onCreate can tell it was absent. The
         * inner screen is stored by enum name.
         */
        @JvmStatic
        fun newInstance(
            message: String? = null,
            @StringRes messageId: Int? = null,
            shouldHideConfirmationButton: Boolean = false,
            popupInnerFragment: PopupInnerFragment
        ): BottomSheetFragmentContainerFragment =
                BottomSheetFragmentContainerFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_MESSAGE, message)
                        messageId?.let { putInt(ARG_MESSAGE_ID, it) }
                        putBoolean(ARG_SHOULD_HIDE_CONFIRMATION_BTN, shouldHideConfirmationButton)
                        putString(ARG_INNER_FRAGMENT, popupInnerFragment.name)
                    }
                }
    }

    /**
     * Only logs; the sheet's views are not refreshed.
     */
    override fun onUserProfileUpdated() {
        Timber.d("POP CONTAINER: EDIT PROFILE DONE")
    }
}
