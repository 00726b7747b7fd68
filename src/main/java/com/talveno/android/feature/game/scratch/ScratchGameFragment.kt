/*
 * Runs one scratch-card game screen. newInstance stores the result model as JSON in the fragment
 * arguments, and onCreate parses it back. setupViews binds the views, loads the cover through a
 * Picasso target that shows the game layout once a bitmap or the fallback is ready, and fills six
 * prize slots. Slots are filled one way when the result holds a won prize and another way when it
 * doesn't. Scratch progress callbacks spawn gold bursts and, past 70%, fade and reveal the cover.
 * onRevealed then hands the result to completeGame.
 */
package com.talveno.android.feature.game.scratch

import android.animation.Animator
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.talveno.android.R
import com.talveno.android.data.models.PrizeWithDenomContainer
import com.talveno.android.data.models.ResultModel
import com.talveno.android.data.models.ThemeAssetType
import com.talveno.android.data.models.PrizeModel
import com.talveno.android.feature.customviews.ScratchImageView
import com.talveno.android.feature.game.BaseGameFragment
import com.talveno.android.utils.EndAnimationListener
import com.talveno.android.utils.fadeOutAnimation
import com.talveno.android.utils.toGoneVisibility
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import io.heap.autocapture.capture.HeapInstrumentation

import java.util.Random

import kotlinx.android.synthetic.main.fragment_scratch_game.view.*

import timber.log.Timber

class ScratchGameFragment : BaseGameFragment(), ScratchImageView.IRevealListener {

    /**
     * Factory that serialises the result with Gson into the arguments Bundle. The framework keeps
     * that Bundle when it recreates the fragment, and onCreate reads the same key back.
     */
    companion object {
        @JvmStatic
        fun newInstance(resultModel: ResultModel): ScratchGameFragment {
            val fragment = ScratchGameFragment()
            val arguments = Bundle()
            arguments.putString(fragment.ARG_RESULT_MODEL, Gson().toJson(resultModel))
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Starts true and is set false the first time progress passes 70%, so the fade-and-reveal in
     * onRevealPercentChangedListener is started at most once per fragment instance.
     */
    var gameRunning = true
    /**
     * Counts progress callbacks. Only every 50th callback spawns a gold burst, which limits how
     * many bursts appear while scratching.
     */
    var partAnimCount = 0

    lateinit var superContainer: ViewGroup
    lateinit var centerContainer: ViewGroup
    lateinit var quickPlayBtn: Button
    lateinit var progressBar: ProgressBar

    /**
     * Each prizeNIv is paired by number with prizeNDenominationTv in a PrizeWithDenomContainer, so
     * a slot's image and value label always move together.
     */
    lateinit var scratchImageView: ScratchImageView
    lateinit var prize1Iv: ImageView
    lateinit var prize2Iv: ImageView
    lateinit var prize3Iv: ImageView
    lateinit var prize4Iv: ImageView
    lateinit var prize5Iv: ImageView
    lateinit var prize6Iv: ImageView

    lateinit var prize1DenominationTv: TextView
    lateinit var prize2DenominationTv: TextView
    lateinit var prize3DenominationTv: TextView
    lateinit var prize4DenominationTv: TextView
    lateinit var prize5DenominationTv: TextView
    lateinit var prize6DenominationTv: TextView 

    /**
     * An instance property, which is why newInstance reads it through the new fragment object. It
     * must stay identical for writing and reading the argument.
     */
    private val ARG_RESULT_MODEL = "argResultModel"

    /**
     * Restores resultModel from the JSON argument before onCreateView runs, because setupViews and
     * the prize layout read it. If there are no arguments, resultModel keeps whatever value it
     * already had.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val resultModelJsonStr  = it.getString(ARG_RESULT_MODEL)
            resultModel = Gson().fromJson(resultModelJsonStr, ResultModel::class.java)
        }
    }

    /**
     * Views are bound and prizes arranged before the sound is loaded, so the layout is complete
     * when the view is returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.fragment_scratch_game, container, false)
        // Setup the widgets
        setupViews(contentView)
        loadSounds()
        return contentView
    }

    /**
     * Loads the scratch sound that onScratchStarted plays and onScratchFinished stops.
     */
    private fun loadSounds() {
        loadSound(R.raw.scratch)
    }

    /**
     * Binds every lateinit view first, because the Picasso callbacks, the prize arrangement and
     * the listeners below all read these fields.
     */
    private fun setupViews(rootView: View) {
        superContainer = rootView.super_container
        scratchImageView = rootView.scratchImageView
        centerContainer = rootView.centerContainer
        prize1Iv = rootView.prize1Iv
        prize2Iv = rootView.prize2Iv
        prize3Iv = rootView.prize3Iv
        prize4Iv = rootView.prize4Iv
        prize5Iv = rootView.prize5Iv
        prize6Iv = rootView.prize6Iv
        prize1DenominationTv = rootView.prize1DenominationTv
        prize2DenominationTv = rootView.prize2DenominationTv
        prize3DenominationTv = rootView.prize3DenominationTv
        prize4DenominationTv = rootView.prize4DenominationTv
        prize5DenominationTv = rootView.prize5DenominationTv
        prize6DenominationTv = rootView.prize6DenominationTv
        progressBar = rootView.progressBar

        // The whole game stays hidden until a cover callback runs, so the prizes are never shown
        // before something covers them.
        superContainer.visibility = View.INVISIBLE
        // Reads the inherited resultModel once into a local, so the cover and prize decisions
        // below see the same value.
        val resultModel = this.resultModel

        // Picasso holds a Target only weakly, so the tag assignment below keeps this object alive
        // until one of its callbacks has run.
        val coverTarget = object : Target {
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                Timber.d("PICASSO ON PREPARE LOAD")
            }

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                // The load can finish after the fragment has been detached. Returning here avoids
                // using a missing context and views that are no longer shown.
                if (context == null) {
                    return
                }
                Timber.e(e)
                Timber.d("PICASSO ON BITMAP FAILED")
                progressBar.toGoneVisibility()
                // Show the game layout with the default cover
                superContainer.visibility = View.VISIBLE
                // Falls back to the bundled cover, so a failed download still leaves a playable
                // card.
                scratchImageView.setScratchBitmap(AppCompatResources.getDrawable(context!!,
                        R.drawable.default_scratch_cover) as BitmapDrawable?)
                // Invalidates the container so it redraws with the new cover.
                centerContainer.invalidate()
            }

            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                if (context == null) {
                    return
                }
                progressBar.toGoneVisibility()
                Timber.d("PICASSO ON BITMAP LOADED")
                // Show the game layout with the loaded cover
                superContainer.visibility = View.VISIBLE
                // Wraps the loaded bitmap with this fragment's resources before handing it to the
                // scratch view.
                scratchImageView.setScratchBitmap(BitmapDrawable(resources, bitmap))
                centerContainer.invalidate()
            }
        }
        // IMPORTANT: Store Picasso target in the view
        scratchImageView.tag = coverTarget

        // Uses the first theme asset of type COVER. An empty list, a missing theme or a null URL
        // all lead to the default cover.
        val scratchCoverAsset = resultModel?.gameInstance?.theme?.themeAssets?.filter { it.type == ThemeAssetType.COVER }
        val scratchCoverUrl = scratchCoverAsset?.getOrNull(0)?.url
        if (scratchCoverUrl != null) {
            Timber.d("TRYING TO LOAD SCRATCH COVER: $scratchCoverUrl")
            // Fits the cover within 720x720 and only ever shrinks it. For example, a 1440x1080
            // image becomes 720x540, while a 500x400 image stays 500x400.
            Picasso.get()
                .load(scratchCoverUrl)
                .resize(720, 720)
                .onlyScaleDown()
                .centerInside()
                .into(coverTarget)
        } else {
            Timber.d("USING DEFAULT SCRATCH COVER")
            // The default cover also goes through coverTarget, so both paths reveal the layout in
            // the same callbacks.
            Picasso.get().load(R.drawable.default_scratch_cover).into(coverTarget)
        }

        // Progress, reveal and scratch start/finish events from the scratch view come back to this
        // fragment.
        rootView.scratchImageView.setRevealListener(this)

        // A non-null prizeInstance marks a winning result and selects the three-of-a-kind layout.
        // Any other result gets the two-two-two layout.
        if (resultModel?.prizeInstance != null) {
            arrangeWinPrizes()
        } else {
            arrangePrizes()
        }

        quickPlayBtn = rootView.quickPlayBtn
        // Quick play marks the game as a quick game and reveals the cover at once instead of
        // waiting for the player to scratch.
        quickPlayBtn.setOnClickListener {
            HeapInstrumentation.capture_android_view_View_OnClickListener_onClick(it)
            // Mark the game as played via quick play
            isQuickGame = true
            // Reveal underneath image
            scratchImageView.reveal()
        }
    }

    /**
     * Splits the six slots at random into three for the won prize, two for a decoy prize and one
     * left for the plain gold image. Each removeAt draws without replacement: nextInt(6),
     * nextInt(5) and nextInt(4) pick the win slots, then nextInt(3) and nextInt(2) pick the
     * decoys.
     */
    private fun arrangeWinPrizes() {
        val randomizer = Random()
        val allPrizes: ArrayList<PrizeWithDenomContainer> = ArrayList()
        val goldPrizes: ArrayList<PrizeWithDenomContainer> = ArrayList()
        val possiblePrizes: ArrayList<PrizeWithDenomContainer> = ArrayList()

        allPrizes.add(PrizeWithDenomContainer(prize1Iv, prize1DenominationTv))
        allPrizes.add(PrizeWithDenomContainer(prize2Iv, prize2DenominationTv))
        allPrizes.add(PrizeWithDenomContainer(prize3Iv, prize3DenominationTv))
        allPrizes.add(PrizeWithDenomContainer(prize4Iv, prize4DenominationTv))
        allPrizes.add(PrizeWithDenomContainer(prize5Iv, prize5DenominationTv))
        allPrizes.add(PrizeWithDenomContainer(prize6Iv, prize6DenominationTv))

        // pick three random slots for the won prize
        while (goldPrizes.size < 3) {
            goldPrizes.add(allPrizes.removeAt(randomizer.nextInt(allPrizes.size)))
        }

        // pick two random slots for another possible prize
        while (possiblePrizes.size < 2) {
            possiblePrizes.add(allPrizes.removeAt(randomizer.nextInt(allPrizes.size)))
        }

        // The won prize supplies the image for the three matching slots.
        val winPrize = resultModel?.prizeInstance?.prize
        var sortedPossiblePrizes: PrizeModel? = null
        var sortedPossiblePrizes2: PrizeModel? = null
        // Takes the first two possible prizes in the order given, unshuffled. A missing second
        // entry becomes null.
        if (resultModel?.gameInstance?.possiblePrizes != null) {
            sortedPossiblePrizes = resultModel?.gameInstance?.possiblePrizes?.getOrNull(0)
            sortedPossiblePrizes2 = resultModel?.gameInstance?.possiblePrizes?.getOrNull(1)
            val gson = GsonBuilder().setPrettyPrinting().create()
            Timber.d("FIRST POSSIBLE PRIZE: ${gson.toJson(sortedPossiblePrizes)}")
            Timber.d("SECOND POSSIBLE PRIZE: ${gson.toJson(sortedPossiblePrizes2)}")
        }

        // If the first possible prize is the won prize, the decoy slots use the second one;
        // otherwise the first one would fill five slots. When both ids are null (or both objects
        // are null) they compare equal, so this branch is taken.
        if (sortedPossiblePrizes?.prizeId == winPrize?.prizeId) {
            // 3 win prize, 2 second possible prize, 1 gold prize
            for (winPrizeContainer in goldPrizes) {
                Picasso.get()
                    .load(winPrize?.cover)
                    .resize(250, 250)
                    .onlyScaleDown()
                    .centerInside()
                    .into(winPrizeContainer.prizeIv)
                // Shows the value as "$" followed by userValue. When the value is null, the label
                // is left unchanged.
                val winPrizeValue = resultModel?.prizeInstance?.userValue
                if (winPrizeValue != null) {
                    HeapInstrumentation.suppress_android_widget_TextView_setText(winPrizeContainer.prizeDenom, "\$$winPrizeValue")
                }
            }

            // Without a second possible prize, the two decoy slots show the gold image and get no
            // value text.
            if (sortedPossiblePrizes2 != null) {
                for (possiblePrizeContainer in possiblePrizes) {
                    Picasso.get()
                            .load(sortedPossiblePrizes2.cover)
                            .resize(250, 250)
                            .onlyScaleDown()
                            .centerInside()
                            .into(possiblePrizeContainer.prizeIv)
                    val sortedPrizeValue = sortedPossiblePrizes2.gameInstancePrize?.userValue
                    if (sortedPrizeValue != null) {
                        HeapInstrumentation.suppress_android_widget_TextView_setText(possiblePrizeContainer.prizeDenom, "\$$sortedPrizeValue")
                    }
                }
            } else {
                for (possiblePrizeContainer in possiblePrizes) {
                    Picasso.get()
                            .load(R.drawable.gold_prize)
                            .resize(250, 250)
                            .onlyScaleDown()
                            .centerInside()
                            .into(possiblePrizeContainer.prizeIv)
                }
            }

            // After the three win and two decoy slots are drawn, one slot remains, and it always
            // shows the gold image.
            for (allPrizeContainer in allPrizes) {
                Picasso.get()
                    .load(R.drawable.gold_prize)
                    .resize(250, 250)
                    .onlyScaleDown()
                    .centerInside()
                    .into(allPrizeContainer.prizeIv)
            }

        } else {
            // 3 win prize, 2 first possible prize, 1 gold prize
            for (winPrizeContainer in goldPrizes) {
                // The same win-slot filling as above. Here the decoy slots use the first possible
                // prize, because it differs from the won prize.
                Picasso.get()
                    .load(winPrize?.cover)
                    .resize(250, 250)
                    .onlyScaleDown()
                    .centerInside()
                    .into(winPrizeContainer.prizeIv)
                val winPrizeValue = resultModel?.prizeInstance?.userValue
                if (winPrizeValue != null) {
                    HeapInstrumentation.suppress_android_widget_TextView_setText(winPrizeContainer.prizeDenom, "\$$winPrizeValue")
                }
            }

            // A null first possible prize gives the decoy slots the plain gold image.
            if (sortedPossiblePrizes != null) {
                for (possiblePrizeContainer in possiblePrizes) {
                    Picasso.get()
                            .load(sortedPossiblePrizes.cover)
                            .resize(250, 250)
                            .onlyScaleDown()
                            .centerInside()
                            .into(possiblePrizeContainer.prizeIv)
                    val sortedPrizeValue = sortedPossiblePrizes.gameInstancePrize?.userValue
                    if (sortedPrizeValue != null) {
                        HeapInstrumentation.suppress_android_widget_TextView_setText(possiblePrizeContainer.prizeDenom, "\$$sortedPrizeValue")
                    }
                }
            } else {
                for (possiblePrizeContainer in possiblePrizes) {
                    Picasso.get()
                            .load(R.drawable.gold_prize)
                            .resize(250, 250)
                            .onlyScaleDown()
                            .centerInside()
                            .into(possiblePrizeContainer.prizeIv)
                }
            }

            for (allPrizeContainer in allPrizes) {
                Picasso.get()
                    .load(R.drawable.gold_prize)
                    .resize(250, 250)
                    .onlyScaleDown()
                    .centerInside()
                    .into(allPrizeContainer.prizeIv)
            }
        }
    }

    /**
     * For a result with no win, splits the six slots into two pairs for two different possible
     * prizes and a final pair for the gold image. Since no prize fills three slots, the card shows
     * no three-of-a-kind match. The draws are nextInt(6) and nextInt(5), then nextInt(4) and
     * nextInt(3), leaving two slots.
     */
    private fun arrangePrizes() {
        val randomizer = Random()
        val allPrizes: ArrayList<PrizeWithDenomContainer> = ArrayList()
        val goldPrizes: ArrayList<PrizeWithDenomContainer> = ArrayList()
        val possiblePrizes: ArrayList<PrizeWithDenomContainer> = ArrayList()

        allPrizes.add(PrizeWithDenomContainer(prize1Iv, prize1DenominationTv))
        allPrizes.add(PrizeWithDenomContainer(prize2Iv, prize2DenominationTv))
        allPrizes.add(PrizeWithDenomContainer(prize3Iv, prize3DenominationTv))
        allPrizes.add(PrizeWithDenomContainer(prize4Iv, prize4DenominationTv))
        allPrizes.add(PrizeWithDenomContainer(prize5Iv, prize5DenominationTv))
        allPrizes.add(PrizeWithDenomContainer(prize6Iv, prize6DenominationTv))

        // pick two random slots for the first possible prize
        while (goldPrizes.size < 2) {
            goldPrizes.add(allPrizes.removeAt(randomizer.nextInt(allPrizes.size)))
        }

        // pick two random slots for the second possible prize
        while (possiblePrizes.size < 2) {
            possiblePrizes.add(allPrizes.removeAt(randomizer.nextInt(allPrizes.size)))
        }

        var possiblePrize1: PrizeModel? = null
        var possiblePrize2: PrizeModel? = null
        if (resultModel?.gameInstance?.possiblePrizes != null) {
            // Shuffles a copy, so which possible prizes appear varies between games. This local
            // shadows the slot list of the same name only inside this block; the loops below still
            // use the slot list.
            val possiblePrizes: List<PrizeModel>? = resultModel?.gameInstance?.possiblePrizes?.shuffled()
            possiblePrize1 = possiblePrizes?.getOrNull(0)
            possiblePrize2 = possiblePrizes?.getOrNull(1)
            val gson = GsonBuilder().setPrettyPrinting().create()
            Timber.d("FIRST POSSIBLE PRIZE: ${gson.toJson(possiblePrize1)}")
            Timber.d("SECOND POSSIBLE PRIZE: ${gson.toJson(possiblePrize2)}")
        }

        // Logs the chosen covers; a null prize logs "null".
        Timber.d("POSSIBLE PRIZE 1: ${possiblePrize1?.cover}")
        Timber.d("POSSIBLE PRIZE 2: ${possiblePrize2?.cover}")

        // set values for the two slots of the first possible prize
        if (possiblePrize1 != null) {
            // Each of the two slots gets the first prize's image and, if set, its "$" value.
            for (goldPrizeContainer in goldPrizes) {
                Picasso.get()
                    .load(possiblePrize1.cover)
                    .resize(250, 250)
                    .onlyScaleDown()
                    .centerInside()
                    .into(goldPrizeContainer.prizeIv)
                val possiblePrizeValue = possiblePrize1.gameInstancePrize?.userValue
                if (possiblePrizeValue != null) {
                    HeapInstrumentation.suppress_android_widget_TextView_setText(goldPrizeContainer.prizeDenom, "\$$possiblePrizeValue")
                }
            }
        } else {
            // Without a first possible prize, its two slots show the gold image with no value
            // text.
            for (goldPrizeContainer in goldPrizes) {
                Picasso.get()
                        .load(R.drawable.gold_prize)
                        .resize(250, 250)
                        .onlyScaleDown()
                        .centerInside()
                        .into(goldPrizeContainer.prizeIv)
            }
        }

        // set values for the two slots of the second possible prize
        if (possiblePrize2 != null) {
            // The second pair of slots gets the second prize's image and, if set, its "$" value.
            for (possiblePrizeContainer in possiblePrizes) {
                Picasso.get()
                        .load(possiblePrize2.cover)
                        .resize(250, 250)
                        .onlyScaleDown()
                        .centerInside()
                        .into(possiblePrizeContainer.prizeIv)
                val possiblePrize2Value = possiblePrize2.gameInstancePrize?.userValue
                if (possiblePrize2Value != null) {
                    HeapInstrumentation.suppress_android_widget_TextView_setText(possiblePrizeContainer.prizeDenom, "\$$possiblePrize2Value")
                }
            }
        } else {
            // Without a second possible prize, its two slots show the gold image with no value
            // text.
            for (possiblePrizeContainer in possiblePrizes) {
                Picasso.get()
                        .load(R.drawable.gold_prize)
                        .resize(250, 250)
                        .onlyScaleDown()
                        .centerInside()
                        .into(possiblePrizeContainer.prizeIv)
            }
        }

        // The two slots left after both draws always show the gold image.
        for (allPrizeContainer in allPrizes) {
            Picasso.get()
                .load(R.drawable.gold_prize)
                .resize(250, 250)
                .onlyScaleDown()
                .centerInside()
                .into(allPrizeContainer.prizeIv)
        }

    }


    /**
     * Fades out the quick play button over 500 ms and posts completeGame on the scratch view after
     * the same 500 ms. If the view passed in is null, completeGame is not called from here.
     */
    override fun onRevealed(iv: ScratchImageView?) {
        Timber.d("IMAGE REVEALED")
        quickPlayBtn.fadeOutAnimation(500, 0, null)
        iv?.let {
            it.postDelayed({
                completeGame(resultModel, superContainer)
            }, 500)
        }
    }

    /**
     * Every 50th callback spawns gold at the last touch point. lastX and lastY are offset by
     * centerContainer's left and top to give a point in superContainer. The burst size grows with
     * the share revealed. For example, the 100th callback at 0.35 calls popGold with 10, while the
     * 99th does nothing.
     */
    override fun onRevealPercentChangedListener(siv: ScratchImageView?, percent: Float, lastX: Float, lastY: Float) {
        Timber.d("REVEALED: $percent in position $lastX x $lastY")
        ++partAnimCount
        if (partAnimCount % 50 == 0) {
            when {
                percent > 0.6 -> {
                    popGold(20, Point((lastX + centerContainer.left).toInt(),
                            (lastY + centerContainer.top).toInt()), superContainer)
                }
                // Above 0.4, both this band and the next use 12.
                percent > 0.5 -> {
                    popGold(12, Point((lastX + centerContainer.left).toInt(),
                            (lastY + centerContainer.top).toInt()), superContainer)
                }
                percent > 0.4 -> {
                    popGold(12, Point((lastX + centerContainer.left).toInt(),
                            (lastY + centerContainer.top).toInt()), superContainer)
                }
                percent > 0.3 -> {
                    popGold(10, Point((lastX + centerContainer.left).toInt(),
                            (lastY + centerContainer.top).toInt()), superContainer)
                }
                percent > 0.2 -> {
                    popGold(9, Point((lastX + centerContainer.left).toInt(),
                            (lastY + centerContainer.top).toInt()), superContainer)
                }
                percent > 0.1 -> {
                    popGold(7, Point((lastX + centerContainer.left).toInt(),
                            (lastY + centerContainer.top).toInt()), superContainer)
                }
                else -> {
                    // At 0.1 or below, the burst count is 0.
                    popGold(0, Point((lastX + centerContainer.left).toInt(),
                            (lastY + centerContainer.top).toInt()), superContainer)
                }
            }
        }
        // Past 70% the cover fades for 650 ms, then is fully revealed and removed from layout.
        // gameRunning is cleared right away, even when siv is null, so callbacks that arrive
        // during the fade cannot start a second fade.
        if (percent > 0.7f && gameRunning) {
            siv?.let {
                it.fadeOutAnimation(650, 0, object : EndAnimationListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        it.reveal()
                        it.visibility = View.GONE
                    }
                })
            }
            gameRunning = false
        }
    }

    /**
     * Starts the scratch sound loaded in loadSounds when the player begins scratching;
     * onScratchFinished stops it.
     */
    override fun onScratchStarted() {
        playSound(R.raw.scratch, -1)
    }

    /**
     * Stops the sound started in onScratchStarted when scratching ends.
     */
    override fun onScratchFinished() {
        stopSound(R.raw.scratch)
    }
}
