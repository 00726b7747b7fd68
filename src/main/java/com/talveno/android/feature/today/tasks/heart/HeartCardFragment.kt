/*
 * Shows a daily or weekly heart bonus card and picks its layout from the card status decoded from
 * the arguments. Only weekly cards get click handling and status text: a ready card launches
 * GameActivity for a result, and a not-ready or other card shows a missed-week warning. When the
 * game returns RESULT_OK, the status becomes COMPLETE both in the field and in the arguments JSON.
 * A completion sound then plays, and the fragment is detached and reattached so onCreateView
 * rebuilds the view with the complete layout. The sound manager is created in onCreate and
 * released in onDestroy.
 */
package com.talveno.android.feature.today.tasks.heart

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.TodayCardModel
import com.talveno.android.data.models.TodayCardStatus
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.game.GameActivity
import com.talveno.android.utils.GameSoundManager
import com.squareup.picasso.Picasso
import kotlin.jvm.JvmStatic

/**
 * Lets onActivityResult tell the weekly game's result apart from other requests.
 */
private const val REQUEST_WEEKLY_GAME = 1305

private const val ARG_HEART_CARD = "argHeartCard"
private const val ARG_IS_DAILY = "argDaily"

class HeartCardFragment : Fragment() {

    /**
     * card_complete is preloaded here so that onCardCompleted can play it without loading it
     * first.
     */
    lateinit var gameSoundManager: GameSoundManager

    /**
     * Stays null when the arguments lack the JSON; a null status then falls to the else layout.
     */
    private var heartCard: TodayCardModel? = null
    /**
     * getBoolean yields false when the flag is missing, so such a card is treated as weekly.
     */
    private var isDaily = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { bundle ->
            bundle.getString(ARG_HEART_CARD)?.let { heartCardJson ->
                heartCard = Gson().fromJson(heartCardJson, TodayCardModel::class.java)
            }
            isDaily = bundle.getBoolean(ARG_IS_DAILY)
        }

        gameSoundManager = GameSoundManager(requireContext())
        gameSoundManager.loadSound(R.raw.card_complete)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Any status other than READY, COMPLETE or NOT_READY, including null, uses the default
        // layout with the incomplete text.
        val view = when (heartCard?.status) {
            TodayCardStatus.READY -> {
                inflater.inflate(R.layout.fragment_heart_card_ready, container, false).apply {
                    if (!isDaily) {
                        findViewById<LinearLayout>(R.id.cardBackground).setOnClickListener { onWeeklyHeartCardClick() }
                    }
                }
            }
            TodayCardStatus.COMPLETE -> {
                inflater.inflate(R.layout.fragment_heart_card_complete, container, false).apply {
                    if (!isDaily) {
                        findViewById<TextView>(R.id.txtInfo).text = getString(R.string.heart_bonus_complete)
                    }
                }
            }
            TodayCardStatus.NOT_READY -> {
                inflater.inflate(R.layout.fragment_heart_card_default, container, false).apply {
                    if (!isDaily) {
                        findViewById<TextView>(R.id.txtInfo).text = getString(R.string.heart_bonus_not_ready)
                        findViewById<LinearLayout>(R.id.cardBackground).setOnClickListener { onWeeklyHeartCardMissedClick() }
                    }
                }
            }
            else -> {
                inflater.inflate(R.layout.fragment_heart_card_default, container, false).apply {
                    if (!isDaily) {
                        findViewById<TextView>(R.id.txtInfo).text = getString(R.string.weekly_bonus_incomplete)
                        findViewById<LinearLayout>(R.id.cardBackground).setOnClickListener { onWeeklyHeartCardMissedClick() }
                    }
                }
            }
        }

        if (isDaily) {
            // The lookup is not null-checked, so every layout inflated above must contain
            // txtPerxTitle or this throws.
            view.findViewById<TextView>(R.id.txtPerxTitle).text = getString(R.string.daily_heart)
        } else {
            view.findViewById<TextView>(R.id.txtPerxTitle).text = getString(R.string.weekly_bonus)
        }

        //load image
        view.findViewById<ImageView>(R.id.imgIcon)?.let {
            // Only images larger than 400x400 are shrunk, keeping their aspect ratio; perx_icon
            // shows while loading and on failure.
            Picasso.get()
                    .load(heartCard?.taskModel?.iconUrl)
                    .resize(400, 400)
                    .onlyScaleDown()
                    .centerInside()
                    .placeholder(R.drawable.perx_icon)
                    .error(R.drawable.perx_icon)
                    .into(it)
        }

        return view
    }

    private fun onWeeklyHeartCardClick() {
        val intent = Intent(activity, GameActivity::class.java).also {
            // The result id is null when the card or its task model is missing.
            it.putExtra("argResultId", heartCard?.taskModel?.resultId)
            it.putExtra("argGameMode", 1)
        }

        // The game's outcome comes back through onActivityResult with this request code.
        startActivityForResult(intent, REQUEST_WEEKLY_GAME)
    }

    private fun onWeeklyHeartCardMissedClick() {
        val dialog = ConfirmationDialogFragment.newWarningInstance(
                getString(R.string.try_again_next_week),
                getString(R.string.weekly_bonus_missed_message),
                getString(R.string.ok),
                null
        )

        dialog.show(childFragmentManager, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK on our request changes the card; a cancelled game leaves it as it was.
        if (requestCode == REQUEST_WEEKLY_GAME) {
            if(resultCode == Activity.RESULT_OK) {
                onCardCompleted()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun onCardCompleted() {
        heartCard?.status = TodayCardStatus.COMPLETE
        // Writing the status back into the arguments makes a fragment recreated from its arguments
        // also start as COMPLETE.
        arguments?.putString(ARG_HEART_CARD, Gson().toJson(heartCard))

        // Play completed sound after a half second delay
        view?.postDelayed({
            gameSoundManager.playSound(R.raw.card_complete, 0)

            // Refresh the card to show new status after a short delay
            view?.postDelayed({
                // Detach and attach rerun onCreateView, which reads the updated heartCard and
                // inflates the complete layout.
                fragmentManager?.beginTransaction()?.detach(this)?.attach(this)?.commitAllowingStateLoss()
            }, 320)
        }, 500)
    }

    companion object {
        @JvmStatic
        fun newInstance(heartCard: TodayCardModel, isDaily: Boolean) =
                HeartCardFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_HEART_CARD, Gson().toJson(heartCard))
                        putBoolean(ARG_IS_DAILY, isDaily)
                    }
                }
    }

    override fun onDestroy() {
        // Releases the sound resources that were loaded in onCreate.
        gameSoundManager.release()

        super.onDestroy()
    }
}
