/*
 * Shows a bottom sheet that the user cannot cancel, telling them how many points they won and,
 * when a next level is given, how far they are from it, with an animated progress bar. newInstance
 * packs the values into the arguments bundle, with the level stored as Gson JSON, and onCreate
 * unpacks them. onCreateView then configures the dialog window and fills the views. Tapping the
 * button notifies the confirmation listener first and then plays an exit animation, whose end
 * calls onDialogDismissed on the same listener.
 */
package com.talveno.android.feature.customviews

import android.animation.Animator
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
import androidx.core.text.HtmlCompat
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.LevelModel
import com.talveno.android.utils.EndAnimationListener
import com.talveno.android.utils.RoundCornerProgressBarAnimation
import com.talveno.android.utils.fadeOutAnimation
import com.talveno.android.utils.flipAnimation
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.translateToBottomOfContainer

/**
 * These keys are shared by newInstance and onCreate. ARG_NEXT_LEVEL is present only when a level
 * was passed in.
 */
private const val ARG_POINTS_WON = "argPointsWon"
private const val ARG_USER_POINTS = "argUserPoints"
private const val ARG_NEXT_LEVEL = "argNextLevel"

class PointsDialogFragment : BottomSheetDialogFragment() {
    private lateinit var topImageIv: ImageView
    private var pointsWon: Int = 0
    private var userPoints: Int = 0
    private var nextLevel: LevelModel? = null
    /**
     * Renaming the generated setter avoids a JVM signature clash with the explicit
     * setConfirmationListener below, since both would otherwise compile to
     * setConfirmationListener(PointsConfirmationListener?).
     */
    @set:JvmName("assignConfirmationListener")
    var confirmationListener: PointsConfirmationListener? = null
    fun setConfirmationListener(listener: PointsConfirmationListener?) {
        confirmationListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the defaults of 0, 0 and null stay, so setupViews takes the branch
        // without a level.
        arguments?.let {
            pointsWon = it.getInt(ARG_POINTS_WON)
            userPoints = it.getInt(ARG_USER_POINTS)
            if (it.containsKey(ARG_NEXT_LEVEL)) {
                nextLevel = Gson().fromJson(it.getString(ARG_NEXT_LEVEL), LevelModel::class.java)
            }
        }
    }

    /**
     * DialogFragment builds the dialog before onCreateView, so configurateDialog can reach it
     * here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_points_dialog, container, false)
        configurateDialog()
        setupViews(view)
        return view
    }

    private fun configurateDialog() {
        // Back presses and outside taps are both blocked, so the button is the only way out of the
        // sheet.
        isCancelable = false
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Setup background dim
        dialog?.window?.setDimAmount(0.15f)
        // Forces the sheet to the expanded state once it is shown, so it does not open part-way.
        dialog?.setOnShowListener {
            val bottomSheet: FrameLayout? = dialog?.findViewById(com.talveno.android.R.id.design_bottom_sheet)
            bottomSheet?.let {
                val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(it)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    private fun setupViews(view: View) {
        topImageIv = view.findViewById(R.id.topImageIv)

        view.findViewById<TextView>(R.id.titleTv).setText(getString(R.string.you_won_gold, pointsWon.toString()))

        // For example, level.points 500 and userPoints 350 give 150 left, which shows the "points
        // away" text and an OK button. userPoints of 500 or more gives 0 or less, which shows the
        // level-up text and the "level up now" button.
        nextLevel?.let { level ->
            val pointsLeft = level.points - userPoints
            val message = if (pointsLeft <= 0) {
                val levelText = "${level.level} - ${level.name}"
                getString(R.string.you_ready_to_level_up, levelText)
            } else {
                val levelText = "${level.level} - ${level.name}"
                getString(R.string.points_away_from_level, pointsLeft.toString(), levelText)
            }
            // The string resources are parsed as HTML, so they may carry markup.
            view.findViewById<TextView>(R.id.messageTv).text = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)


            // The bar's maximum is the level's point target. After a 500 ms delay it animates from
            // its current progress to userPoints.
            view.findViewById<RoundCornerProgressBar>(R.id.nextLevelProgressBar).apply {
                setMax(level.points.toFloat())
                view.findViewById<RoundCornerProgressBar>(R.id.nextLevelProgressBar).postDelayed({
                    animateLevelProgressBar(view.findViewById<RoundCornerProgressBar>(R.id.nextLevelProgressBar), userPoints.toFloat())
                }, 500)
            }

            // Renders as level and target points, e.g. "3 - 500".
            val nextLevelPointsMessage = "${level.level} - ${level.points}"
            view.findViewById<TextView>(R.id.nextLevelPointsTv).text = getString(R.string.next_level_points, nextLevelPointsMessage)

            if (pointsLeft <= 0) {
                view.findViewById<Button>(R.id.positiveBtn).setText(getString(R.string.level_up_now))
            } else {
                view.findViewById<Button>(R.id.positiveBtn).setText(getString(R.string.ok))
            }
        } ?: run {
            view.findViewById<TextView>(R.id.messageTv).text = getString(R.string.check_points_balance_in_rewards_tab)
            view.findViewById<RoundCornerProgressBar>(R.id.nextLevelProgressBar).toGoneVisibility()
            view.findViewById<TextView>(R.id.nextLevelPointsTv).toGoneVisibility()
        }

        view.findViewById<Button>(R.id.positiveBtn).setOnClickListener(this::onActionButtonClick)
    }

    /**
     * onPositiveClick fires at once, before any animation. onDialogDismissed comes only after the
     * exit animation ends.
     */
    private fun onActionButtonClick(view: View) {
        confirmationListener?.onPositiveClick()
        closePointAnimation()
    }

    /**
     * Drops the dim and the root background, fades every child except topImageIv, and flips the
     * image. After the flip it moves the image toward the bottom of rootContainer's parent while
     * fading it out. The cast requires that parent to be a ViewGroup.
     */
    private fun closePointAnimation() {
        dialog?.window?.setDimAmount(0.0f)
        val rootContainer = requireView().findViewById<LinearLayout>(R.id.rootContainer)
        rootContainer.setBackground(null)

        val viewCount = rootContainer.childCount
        for (i in 0 until viewCount) {
            val child = rootContainer.getChildAt(i)
            if (child != topImageIv) {
                rootContainer.getChildAt(i).fadeOutAnimation(250, 0, null)
            }
        }
        topImageIv.flipAnimation(150, object  : EndAnimationListener() {
            override fun onAnimationEnd(animation: Animator) {
                topImageIv.translateToBottomOfContainer(500, 250, rootContainer.parent as ViewGroup, object: EndAnimationListener() {
                    override fun onAnimationEnd(animation: Animator) {
                       confirmationListener?.onDialogDismissed()
                    }
                })
                topImageIv.fadeOutAnimation(350, 250, null)
            }
        })
    }

    /**
     * The bar's current progress is the starting value, so the bar animates from wherever it
     * stands to toValue over 300 ms.
     */
    private fun animateLevelProgressBar(progressBar: RoundCornerProgressBar, toValue: Float) {
        val strokeAnim = RoundCornerProgressBarAnimation(progressBar, progressBar.progress.toFloat(), toValue)
        strokeAnim.setDuration(300L)
        progressBar.startAnimation(strokeAnim)
    }


    companion object {
        @JvmStatic
        fun newInstance(pointsWon: Int, userPoints: Int, nextLevel: LevelModel?): PointsDialogFragment {
            return PointsDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_POINTS_WON, pointsWon)
                    putInt(ARG_USER_POINTS, userPoints)
                    nextLevel?.let {
                        putString(ARG_NEXT_LEVEL, Gson().toJson(nextLevel))
                    }
                }
            }
        }
    }
}
