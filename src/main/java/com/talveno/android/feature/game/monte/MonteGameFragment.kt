/*
 * Runs the cup game. The player taps start, one cup's cover lifts over a reward image, the cups
 * slide through a series of random orders, and then any cup can be tapped to reveal the outcome.
 * The outcome comes only from resultModel, never from the chosen cup: a prizeInstance shows the
 * reward image, and otherwise gold_prize appears with popped gold. Each stage starts from the
 * completion callback of a single animation: presentPrizes leads to startShuffle, shuffleCups
 * recurses until its move list is empty, and onShuffleEnded enables the taps. Quick play skips all
 * of this through completeGame.
 */
package com.talveno.android.feature.game.monte

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.ResultModel
import com.talveno.android.feature.game.BaseGameFragment
import com.talveno.android.utils.cancelAllAnimation
import com.talveno.android.utils.shakeAnimation
import com.talveno.android.utils.startBouncingAnimation
import com.talveno.android.utils.startJumpAnimation
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.talveno.android.utils.translateAnimation
import com.talveno.android.utils.translateYAnimation
import kotlin.math.max
import timber.log.Timber

private const val ARG_RESULT_MODEL = "argResultModel"

class MonteGameFragment: BaseGameFragment() {

    companion object {
        @JvmStatic
        fun newInstance(resultModel: ResultModel): MonteGameFragment {
            val fragment = MonteGameFragment()
            fragment.arguments = Bundle().apply {
                // Key equals ARG_RESULT_MODEL. onCreate parses it back into the inherited
                // resultModel.
                putString("argResultModel", Gson().toJson(resultModel))
            }
            return fragment
        }
    }

    private lateinit var cup1Container: FrameLayout
    private lateinit var cup2Container: FrameLayout
    private lateinit var cup3Container: FrameLayout
    private lateinit var startBtn: Button
    private lateinit var quickPlayBtn: Button
    private lateinit var chooseTv: TextView

    lateinit var rootContainer: ViewGroup
    private lateinit var particleContainer: ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            resultModel = Gson().fromJson(it.getString("argResultModel"), ResultModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_monte_game, container, false)

        setupViews(rootView)
        loadMonteSounds()

        return rootView
    }

    private fun setupViews(rootView: View) {
        cup1Container = rootView.findViewById(R.id.cup1Container)
        cup2Container = rootView.findViewById(R.id.cup2Container)
        cup3Container = rootView.findViewById(R.id.cup3Container)
        startBtn = rootView.findViewById(R.id.startBtn)
        quickPlayBtn = rootView.findViewById(R.id.quickPlayBtn)
        rootContainer = rootView.findViewById(R.id.rootContainer)
        particleContainer = rootView.findViewById(R.id.particleContainer)
        chooseTv = rootView.findViewById(R.id.chooseTv)

        // Stays hidden until onShuffleEnded, when the cups become tappable.
        chooseTv.toInvisibleVisibility()

        startBtn.setOnClickListener {
            presentPrizes()
        }
        startBtn.startBouncingAnimation()

        quickPlayBtn.setOnClickListener {
            completeGame(resultModel, rootContainer)
        }
    }

    private fun loadMonteSounds() {
        loadSound(R.raw.swoosh)
        loadSound(R.raw.ding)
        loadSound(R.raw.jingle)
    }

    private fun presentPrizes() {
        startBtn.toInvisibleVisibility()
        quickPlayBtn.toInvisibleVisibility()

        // After the shuffle, cups[0] is a random cup that shows the reward, and cups[1] is another
        // cup whose cover lifts too. Only cups[0] drives the next stage.
        var cups = arrayListOf(cup1Container, cup2Container, cup3Container)

        // pick random cup and show gold
        cups.shuffle()
        // Covers lift by two thirds of the cup height, so a 300 px cup gives an offset of 200 px.
        // The height is read at tap time, when the cups are already laid out.
        val centerOffset = 2 * cups[0].height / 3

        (cups[0].getChildAt(0) as ImageView).setImageResource(R.drawable.reward) // front
        playSound(R.raw.ding, 0)

        // Child 0 is the front image and child 1 the cover. The cover of cups[0] lifts, shakes,
        // then runs a second translate, and only that last callback calls startShuffle.
        cups[0].getChildAt(1).translateAnimation(
            400,
            0,
            Point(0, 0),
            Point(0, -centerOffset)
        ) {
            cups[0].getChildAt(1).shakeAnimation(125, 150) {
                cups[0].getChildAt(1).translateAnimation(
                    400,
                    500,
                    Point(0,  -centerOffset),
                    Point(0,  -centerOffset)
                ) {
                    startShuffle()
                }

                // No callback here, so this cover never affects when the shuffle starts.
                cups[1].getChildAt(1).translateAnimation(
                    400,
                    500,
                    Point(0,  -centerOffset),
                    Point(0,  -centerOffset),
                    null
                )
            }
        }

        cups[1].getChildAt(1).translateAnimation(
            400, 0, Point(0, 0), Point(0, -centerOffset), null
        )
    }

    /**
     * Builds 21 orderings: a random start plus 20 more. Each new order is retried until it differs
     * from the previous one, and since these are orders of three cups, every step moves at least
     * two of them. The list then goes to shuffleCups with a starting time of 1000.
     */
    fun startShuffle() {
        var cups = listOf(cup1Container, cup2Container, cup3Container)

        // shuffle the cups some times
        cups = cups.shuffled()
        val shuffleMoves = arrayListOf(cups)
        for (i in 0..19) {
            var foundNewShuffle = false
            while (!foundNewShuffle) {
                val newShuffle = cups.shuffled()
                var same = true
                for ((j, cup) in newShuffle.withIndex()) {
                    // One differing position is enough to accept the new order.
                    if (cup != cups[j]) {
                        same = false
                    }
                }
                if (!same) {
                    foundNewShuffle = true
                    shuffleMoves.add(newShuffle)
                    cups = newShuffle
                }
            }
        }

        shuffleCups(shuffleMoves, 1000)
    }

    /**
     * Consumes shuffleMoves from the front. Each call lays the cups out left to right in that
     * step's order, moving cup i to x = i * width. An empty list ends the shuffle.
     */
    fun shuffleCups(shuffleMoves: ArrayList<List<FrameLayout>>, time: Long) {
        if (shuffleMoves.isNotEmpty()) {
            val currCups = shuffleMoves.removeAt(0)

            playSound(R.raw.swoosh, 0)

            for ((i, cup) in currCups.withIndex()) {
                // Only cup 0 gets a completion callback, so each step waits for that cup. The time
                // value shrinks by 10% per step with truncation, 1000, 900, 810, 729, 656, 590,
                // 531, 477 and so on, until max clamps it at 160.
                if (i == 0) {
                    cup.translateAnimation(
                        time,
                        0,
                        Point(cup.left, 0),
                        Point(i * cup.width, 0)
                    ) {
                        // After removal the remaining count runs 20, 19, ... 0, so gold pops on
                        // every other step. The three coins start at the horizontal centre of the
                        // cup in the first slot, half a cup height above its top edge in screen
                        // coordinates.
                        if (shuffleMoves.size % 2 == 1) {
                            val position = IntArray(2)
                            currCups[0].getLocationOnScreen(position)

                            val point = Point(
                                position[0] + currCups[0].width/2,
                                position[1] - currCups[0].height/2
                            )

                            popGold(3, point, rootContainer)
                        }

                        // each move gets faster, down to a minimum duration
                        shuffleCups(shuffleMoves, max(160L, (time * 0.9).toLong()))
                    }
                } else {
                    cup.translateAnimation(
                        time,
                        0,
                        Point(cup.left, 0),
                        Point(i * cup.width, 0),
                        null
                    )
                }
            }
        } else {
            // Reached from the completion callback of the final step.
            onShuffleEnded()
        }
    }

    /**
     * Taps are wired only now, so no cup can be chosen during the presentation or the shuffle.
     */
    private fun onShuffleEnded() {
        // setup clicks
        cup1Container.setOnClickListener { onCupPressed(it) }
        cup2Container.setOnClickListener { onCupPressed(it) }
        cup3Container.setOnClickListener { onCupPressed(it) }

        // start music and light up all the cups
        chooseTv.toVisibleVisibility()
        chooseTv.startBouncingAnimation()
        playSound(R.raw.jingle, -1)

        var cups = arrayListOf(cup1Container, cup2Container, cup3Container)
        // The random order makes the jumps start 0, 80 and 160 ms apart on a different sequence of
        // cups each time.
        cups.shuffle()

        cups[0].startJumpAnimation(240, 0)
        cups[1].postDelayed({cups[1].startJumpAnimation(240, 0)}, 80)
        cups[2].postDelayed({cups[2].startJumpAnimation(240, 0)}, 160)
    }

    /**
     * Reveals the result on whichever cup was tapped. The cup itself has no influence on what is
     * shown.
     */
    private fun onCupPressed(view: View?) {
        val clickedCup = view as? FrameLayout
        Timber.d("CUP PRESSED")

        var front = clickedCup?.getChildAt(0) as? ImageView

        // The reward image is shown for a prizeInstance, and gold_prize otherwise.
        resultModel?.prizeInstance?.let {
            front?.setImageResource(R.drawable.reward)
        } ?: run {
            front?.setImageResource(R.drawable.gold_prize)
        }

        stopSound(R.raw.jingle)

        // cancel animations and clean listeners
        cup1Container.cancelAllAnimation()
        cup2Container.cancelAllAnimation()
        cup3Container.cancelAllAnimation()

        // Empty listeners replace onCupPressed, so further taps do nothing while the reveal runs.
        cup1Container.setOnClickListener {  }
        cup2Container.setOnClickListener {  }
        cup3Container.setOnClickListener {  }

        cup1Container.translateYAnimation(200, 200, 0, 0, null)
        cup2Container.translateYAnimation(200, 200, 0, 0, null)
        // Only the third cup's callback continues, so the reveal runs once, after that cup's move.
        cup3Container.translateYAnimation(200, 200, 0, 0) {
            clickedCup?.let {
                val centerOffset = 2 * clickedCup.height / 3
                clickedCup.getChildAt(1)?.translateAnimation(500, 250, Point(0, 0), Point(0, -centerOffset)) {
                    if (resultModel?.prizeInstance == null) {
                        val position = IntArray(2)
                        clickedCup.getLocationOnScreen(position)

                        val point = Point(
                            position[0] + clickedCup.width/2,
                            position[1] - clickedCup.height/2
                        )

                        // Falls back to 90 when the voucher or its goldAmount is missing. Gold
                        // pops only when there is no prizeInstance.
                        val goldAmount = resultModel?.voucher?.goldAmount ?: 90

                        popGold(goldAmount, point, rootContainer)
                    }

                    // completeGame runs 1500 ms after the cover finishes lifting, whether or not
                    // gold was popped.
                    clickedCup.postDelayed({
                        completeGame(resultModel, rootContainer)
                    }, 1500)
                }
            }
        }
    }

}
