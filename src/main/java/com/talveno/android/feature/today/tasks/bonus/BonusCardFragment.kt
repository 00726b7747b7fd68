/*
 * Shows the daily bonus card on the Today screen and launches the bonus game from it. The card
 * model travels as JSON in the fragment arguments: newInstance writes it and onCreate parses it,
 * so onCreateView can choose the message and button by status and dim the card when offline. A
 * successful game result comes back through onActivityResult. On the first such result it stores a
 * flag and waits for the FIRST_HEART coordinated animation to end before marking the card
 * completed; on later results it marks completion at once. Completed task ids are appended to a
 * recent-ids list in local storage.
 */
package com.talveno.android.feature.today.tasks.bonus

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talveno.android.R
import com.talveno.android.data.models.TodayBonusCardModel
import com.talveno.android.data.models.TodayCardModel
import com.talveno.android.data.models.TodayCardStatus
import com.talveno.android.feature.common.CoordinatedAnimation
import com.talveno.android.feature.game.GameActivity
import com.talveno.android.feature.today.tasks.BaseCardFragment
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import timber.log.Timber

/**
 * Request code that ties the game activity's result back to this fragment in onActivityResult; any
 * other code is passed to the superclass.
 */
private const val REQUEST_BONUS_GAME = 1654

class BonusCardFragment : BaseCardFragment() {
    /**
     * Set only in onCreate when arguments exist; because it is lateinit, reading it before then,
     * or when no arguments were given, throws.
     */
    private lateinit var bonusCard: TodayBonusCardModel

    override fun getCardModel(): TodayCardModel = bonusCard

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The key must match the one written in newInstance; the JSON is decoded with a fresh Gson
        // into the bonus model.
        arguments?.let {
            val taskJson = it.getString("argCardModel")
            bonusCard = Gson().fromJson(taskJson, TodayBonusCardModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val cardView = super.onCreateView(inflater, container, savedInstanceState)

        cardView?.findViewById<TextView>(R.id.timeTv)?.toVisibleVisibility()
        cardView?.findViewById<TextView>(R.id.timeTv)?.text = getString(R.string.daily_bonus)


        // NOT_READY hides the action button and READY wires it to onCardClicked. Every other
        // status, such as COMPLETE, shows the completed text and leaves the button as the base
        // layout set it.
        when (bonusCard.status) {
            TodayCardStatus.NOT_READY -> {
                cardView?.findViewById<TextView>(R.id.messageTv)?.text =
                    HtmlCompat.fromHtml(
                        getString(R.string.bonus_not_ready),
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                cardView?.findViewById<Button>(R.id.actionButton)?.toInvisibleVisibility()
            }
            TodayCardStatus.READY -> {
                cardView?.findViewById<TextView>(R.id.messageTv)?.text =
                    HtmlCompat.fromHtml(
                        getString(R.string.bonus_ready),
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )

                cardView?.findViewById<Button>(R.id.actionButton)?.setOnClickListener {
                    onCardClicked()
                }
            }
            else -> {
                cardView?.findViewById<TextView>(R.id.messageTv)?.text =
                    HtmlCompat.fromHtml(
                        getString(R.string.bonus_complete),
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
            }
        }

        // Turning off clipping on both containers lets their children draw outside their own
        // bounds.
        cardView?.findViewById<FrameLayout>(R.id.centerContainer)?.let {
            Timber.d("Clipping children to false")
            it.clipChildren = false
            it.clipToPadding = false
        }

        cardView?.findViewById<LinearLayout>(R.id.cardBackground)?.let {
            Timber.d("Clipping Card to false")
            it.clipChildren = false
            it.clipToPadding = false
        }

        cardView?.findViewById<ImageView>(R.id.cardIv)?.setPadding(0, 0, 0, 0)


        // When offline the whole card is drawn at half opacity, and a completed card swaps its
        // text for the back-online message. This runs after the status branch, so it overrides
        // that text.
        if (!systemResourceProvider.hasInternetConnection()) {
            cardView?.alpha = 0.5f
            if (bonusCard.status == TodayCardStatus.COMPLETE) {
                cardView?.findViewById<TextView>(R.id.messageTv)?.text =
                    getString(R.string.complete_bonus_back_online)
            }
        }
        return cardView
    }

    override fun onCardCompleteClicked() {}

    override fun onCardMissedClicked() {}

    /**
     * Only offline taps get a message; an online tap on a card that is not ready does nothing.
     */
    override fun onCardNotReadyClicked() {
        if (!systemResourceProvider.hasInternetConnection()) {
            showMessage(
                getString(R.string.looks_offline),
                getString(
                    R.string.bonus_offline_message
                )
            )
        }
    }

    /**
     * Starts the game with the task's result id only when online, so the result returns to
     * onActivityResult under REQUEST_BONUS_GAME.
     */
    override fun onCardReadyClicked() {

        if(systemResourceProvider.hasInternetConnection()) {
            val gameIntent = Intent(activity, GameActivity::class.java)
            gameIntent.putExtra("argResultId", bonusCard.taskModel.resultId)
            startActivityForResult(gameIntent, REQUEST_BONUS_GAME)
        }else{
            showMessage(getString(R.string.looks_offline), getString(R.string.bonus_offline_message))
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(bonusCard: TodayBonusCardModel) =
            BonusCardFragment().apply {
                arguments = Bundle().apply {
                    putString("argCardModel", Gson().toJson(bonusCard))
                }
            }
    }


    /**
     * Only RESULT_OK for the bonus request is handled here; a game that ends with any other result
     * code leaves the card unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {

            REQUEST_BONUS_GAME -> if (resultCode == Activity.RESULT_OK) {
                Timber.d("RESULT OK BONUS CARD")

                // The flag defaults to false, so the first successful game takes the else branch:
                // it saves the flag, observes animation ends and starts FIRST_HEART, leaving
                // completion to onAnimationEnded. Later games complete right away and also pass
                // the result data to checkIntentExtras.
                if (localDataManager.getObject(
                        "keyHasSeenDailyHeartPopup", Boolean::class.java, false
                    )
                ) {
                    onCardCompleted(false)
                    checkIntentExtras(data)
                    saveTaskIdAsCompleted()
                } else {
                    localDataManager.saveObject("keyHasSeenDailyHeartPopup", true)
                    animationsViewModel.animationEnded.observe(
                        this,
                        Observer { onAnimationEnded(it) })
                    animationsViewModel.setCoordinatedAnimation(CoordinatedAnimation.FIRST_HEART)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Ignores other animations. Once FIRST_HEART ends, it removes this fragment's observers on
     * animationEnded so completion runs only once, then marks the card completed and saves its id.
     */
    private fun onAnimationEnded(coordinatedAnimation: CoordinatedAnimation) {
        if (coordinatedAnimation == CoordinatedAnimation.FIRST_HEART) {
            animationsViewModel.animationEnded.removeObservers(this)
            onCardCompleted(false)
            saveTaskIdAsCompleted()
        }
    }

    /**
     * Appends this card's task id to the stored list of recently completed ids. With 12 stored
     * ids, drop(2) keeps the last 10 before the new id is added; with no stored list, a one-item
     * list is saved.
     */
    private fun saveTaskIdAsCompleted() {
        // TypeToken captures the generic ArrayList<String> type for getObject, which a plain class
        // literal cannot express.
        val type = object : TypeToken<ArrayList<String>>() {}.type
        var taskIds: ArrayList<String>? = localDataManager.getObject("keyRecentCompletedTaskIds", type)

        // Keep only the most recent ids before adding this one
        if (taskIds != null) {
            if (taskIds.size >= 10) {
                taskIds = taskIds.drop(taskIds.size - 10) as ArrayList<String>
            }
            taskIds?.add(bonusCard.taskModel.taskId)
            localDataManager.saveObject("keyRecentCompletedTaskIds", taskIds)
        } else {
            localDataManager.saveObject("keyRecentCompletedTaskIds", listOf(bonusCard.taskModel.taskId))
        }

    }
}
