/*
 * Shows a user's prizes in a RecyclerView, grouped under level captions, with extra header and
 * footer rows for free users. At construction, sortPrizes builds flatGroupedPrizes, which holds
 * the prize rows, and footerPossiblePrizes, which holds the footer previews. Every count, view
 * type and bind lookup then reads those two lists. Free users get a find-sponsor header at
 * position 0, the heart header at 1 and a footer at the end, so their row data starts at position
 * - 2. Other users have only the heart header, so their rows start at position - 1. Taps are
 * passed out through prizeClickListener, which may be null.
 */
package com.talveno.android.feature.rewards.myhearts

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.R
import com.talveno.android.data.models.GroupPrize
import com.talveno.android.data.models.LevelModel
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso

/**
 * sortPrizes casts prizesList and each level group to ArrayList, so the list passed in must be one
 * at runtime. userHearts is read only when the heart header is bound.
 */
class GroupPrizesAdapter(
        val prizesList: List<GroupPrize>,
        var userHearts: Int,
        val userLevel: Int,
        val isFreeUser: Boolean,
        val isTutorial: Boolean,
        val levels: List<LevelModel>,
        val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These view type ids are returned by getItemViewType and matched in onCreateViewHolder. The
     * find-sponsor header and footer types occur only for free users.
     */
    private val TYPE_FIND_SPONSOR_HEADER = 1
    private var TYPE_HEADER = 0
    private val TYPE_ROW = 2
    private val TYPE_FOOTER = 3

    /**
     * Both lists are assigned in sortPrizes, which init calls, so they are set before any count or
     * bind call.
     */
    private lateinit var footerPossiblePrizes: List<GroupPrize>
    private lateinit var flatGroupedPrizes: List<GroupPrize>

    var prizeClickListener: PrizeClickListener? = null

    init {
        sortPrizes()
    }

    /**
     * Prizes without a level id are dropped, and the rest are grouped by level id. Each group is
     * sorted in place with unlocked prizes first. Locked prizes are then ordered by heart price
     * and then name, and unlocked ones by name and then price. The second key is compared only
     * when both prizes share the same unlocked state, so a price is never compared with a name.
     */
    fun sortPrizes() {

        val groupedList = (prizesList as ArrayList<GroupPrize>).filter { it.prize.levelId != null }.groupBy { it.prize.levelId }

        groupedList.values.forEach {
            (it as ArrayList<GroupPrize>).sortWith(compareBy(
                    { next -> !next.unlocked },
                    { if (!it.unlocked) it.prize.heartPrice else it.prize.name },
                    { if (!it.unlocked) it.prize.name else it.prize.heartPrice }
            ))
        }

        // Groups are ordered by the level number of their LevelModel. A level id with no match in
        // levels gives a null level, which compareValues places first.
        val sortedGroupedList = groupedList.toList().sortedWith(Comparator { a, b ->
            val levelA = levels.firstOrNull { it.levelId == a.first }
            val levelB = levels.firstOrNull { it.levelId == b.first }
            return@Comparator compareValues(levelA?.level, levelB?.level)
        })

        flatGroupedPrizes = sortedGroupedList.flatMap { it.second }

        // Prizes with levels > 5 should be displayed at the end of the list for free users
        val lastLevels = levels.filter { it.level > 5 }.map { it.levelId }
        // The footer list is taken before the free-user filter below, so it keeps the high-level
        // prizes that the row list then drops.
        footerPossiblePrizes = flatGroupedPrizes.filter { lastLevels.contains(it.prize.levelId) }

        if (isFreeUser) {
            // A free user at level 5 or above gets no rows at all, which hasEarnedAllRewards reads
            // as the maxed-out state. Below level 5, only prizes whose level is not above 5 stay.
            flatGroupedPrizes = if (userLevel >= 5)
                emptyList()
            else
                flatGroupedPrizes.filterNot { lastLevels.contains(it.prize.levelId) }
        }
    }

    /**
     * For example, a free user with 4 rows has an itemCount of 7. Position 0 is the find-sponsor
     * header, 1 is the heart header, 2 to 5 are rows and 6 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        if (isFreeUser) {
            return when (position) {
                0 -> TYPE_FIND_SPONSOR_HEADER
                1 -> TYPE_HEADER
                itemCount - 1 -> TYPE_FOOTER
                else -> TYPE_ROW
            }
        }
        return when (position) {
            0 -> TYPE_HEADER
            else -> TYPE_ROW
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == TYPE_HEADER) {
            val view = LayoutInflater.from(context).inflate(R.layout.header_group_prize, parent, false)
            viewHolder = GroupPrizesHeaderViewHolder(view)
        } else if (viewType == TYPE_FIND_SPONSOR_HEADER) {
            val view = LayoutInflater.from(context).inflate(R.layout.header_my_rewards_find_sponsor, parent, false)
            viewHolder = FindSponsorHeaderViewHolder(view)
        } else if (viewType == TYPE_FOOTER) {
            val view = LayoutInflater.from(context).inflate(R.layout.footer_group_prize, parent, false)
            viewHolder = GroupPrizesFooterViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.row_group_prize, parent, false)
            viewHolder = GroupPrizesViewHolder(view)
        }
        return viewHolder
    }

    /**
     * This adds the fixed rows around the prize rows, three for free users and one otherwise. It
     * must stay in step with getItemViewType and the index offsets in onBindViewHolder.
     */
    override fun getItemCount(): Int {
        if (isFreeUser) {
            return flatGroupedPrizes.size + 3
        }
        return flatGroupedPrizes.size + 1
    }

    /**
     * This is true when no row is left. That happens either when there are no leveled prizes, or
     * for a free user at level 5 or above whose rows sortPrizes cleared.
     */
    private fun hasEarnedAllRewards(): Boolean {
        return flatGroupedPrizes.isEmpty()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GroupPrizesHeaderViewHolder) {
            // In the tutorial, the heart count is the only part of this header that stays visible.
            if (isTutorial) {
                holder.headerTv.toGoneVisibility()
                holder.heartInfoContainer.toGoneVisibility()
            }
            holder.heartAmountTv.text = "$userHearts"
            // The max-rewards HTML text replaces the header text only for free users with no rows.
            if (hasEarnedAllRewards() && isFreeUser) {
                holder.headerTv.text = HtmlCompat.fromHtml(context.getString(R.string.my_hearts_free_max_rewards), HtmlCompat.FROM_HTML_MODE_LEGACY)
            }

        } else if (holder is FindSponsorHeaderViewHolder) {

            // The find-sponsor header is hidden in the tutorial and whenever no rows remain.
            if (isTutorial || hasEarnedAllRewards())
                holder.rootContainer.toGoneVisibility()

            holder.findSponsorBtn.setOnClickListener {
                prizeClickListener?.onFindSponsorClick("MyHearts")
            }
        } else if (holder is GroupPrizesFooterViewHolder) {
            if (isTutorial || footerPossiblePrizes.isEmpty()) {
                holder.rootContainer.toGoneVisibility()
            } else {
                // Each footer image slot gets a prize by cycling with the remainder, so 3 slots
                // and 2 footer prizes show prizes 0, 1, 0. Full covers are shown only when no rows
                // remain, and disabled covers otherwise.
                for (i in holder.prizesList.indices) holder.prizesList[i].let {
                    val prize = footerPossiblePrizes[i.rem(footerPossiblePrizes.size)]
                    Picasso.get().load(if (hasEarnedAllRewards()) prize.prize.cover else prize.prize.disabledCover).into(it)
                }
                holder.findSponsorBtn.setOnClickListener {
                    prizeClickListener?.onFindSponsorClick("MyHeartsSummary")
                }
                if (hasEarnedAllRewards())
                    holder.footerMessageTv.text = context.getString(R.string.my_hearts_footer_available_rewards)
            }
        } else {
            holder as GroupPrizesViewHolder
            // The fixed rows are removed before indexing: for a free user position 2 is
            // flatGroupedPrizes[0], and for others position 1 is.
            val groupedPrizeItem = if (isFreeUser) flatGroupedPrizes[position - 2] else flatGroupedPrizes[position - 1]


            val groupPrizeLevel = levels.firstOrNull { it.levelId == groupedPrizeItem.prize.levelId }

            // The normal cover is loaded first. A row locked by level loads its disabled cover
            // into the same view further down, and that request takes its place.
            Picasso.get().load(groupedPrizeItem.prize.cover).resize(200, 200).centerInside().into(holder.rewardImageIv)

            holder.rewardNameTv.text = groupedPrizeItem.prize.name

            holder.rewardPriceTv.text = groupedPrizeItem.prize.heartPrice.toString()

            // firstPlace is the adapter position of the first prize row. The previous-item lookup
            // uses one index lower, and getOrNull yields null for the first row.
            val firstPlace = if (isFreeUser) 2 else 1

            val previousGroupedPrizeItem: GroupPrize?
            previousGroupedPrizeItem = if (isFreeUser) {
                flatGroupedPrizes.getOrNull(position - 3)
            } else {
                flatGroupedPrizes.getOrNull(position - 2)
            }
            if (groupPrizeLevel != null) {
                // A level caption is shown on the first row of each level group, found by
                // comparing the level id with the row before. It is green when the user has
                // reached that level and red otherwise.
                if (position == firstPlace || previousGroupedPrizeItem?.prize?.levelId != groupedPrizeItem.prize.levelId) {
                    holder.groupHeaderTv.toVisibleVisibility()
                    if (groupPrizeLevel.level <= userLevel)
                        holder.groupHeaderTv.setTextColor(ResourcesCompat.getColor(context.resources, R.color.green, null))
                    else holder.groupHeaderTv.setTextColor(ResourcesCompat.getColor(context.resources, R.color.red, null))

                    holder.groupHeaderTv.text = context.getString(R.string.available_from_level, groupPrizeLevel.level)
                } else {
                    holder.groupHeaderTv.toGoneVisibility()
                }
            } else {
                holder.groupHeaderTv.toGoneVisibility()
            }

            // A row is locked by level only when its level is known and above userLevel. Prizes
            // with no matching level are never locked this way.
            val lockedByLevel = groupPrizeLevel != null && groupPrizeLevel.level > userLevel

            // This holds the drawable resource id for the status icon. Each branch below assigns
            // one before Picasso loads it at the end of the method.
            var isHeartDrawable = 0
            if (lockedByLevel) {
                holder.prizeContainer.background = ResourcesCompat.getDrawable(context.resources, R.drawable.reward_locked_background, null)
                holder.rewardStatusTv.text = context.getString(R.string.unavailable)
                holder.rewardPriceTv.setTextColor(context.resources.getColor(R.color.white))
                holder.rewardsStatusIv.toGoneVisibility()

                holder.prizeSwitch.toGoneVisibility()
                if (groupedPrizeItem.prize.disabledCover != null)
                    Picasso.get().load(groupedPrizeItem.prize.disabledCover).resize(200, 200).centerInside().into(holder.rewardImageIv)
                isHeartDrawable = R.drawable.heart_locked
            } else {
                holder.prizeContainer.background = ResourcesCompat.getDrawable(context.resources, R.drawable.reward_available_background, null)
                // Unlocked prizes show the switch, checked when enabled. Prizes that are still
                // locked but reachable by level show the status icon instead, with the price in
                // red when canBeUnlocked is true and in gray otherwise.
                if (groupedPrizeItem.isUnlocked && groupedPrizeItem.enabled) {
                    holder.rewardStatusTv.text = context.getString(R.string.unlocked)
                    holder.rewardPriceTv.setTextColor(context.resources.getColor(R.color.white))
                    holder.rewardsStatusIv.toGoneVisibility()
                    holder.prizeSwitch.toVisibleVisibility()
                    holder.prizeSwitch.isChecked = true
                    isHeartDrawable = R.drawable.heart_unlocked
                } else if (groupedPrizeItem.isUnlocked && !groupedPrizeItem.enabled) {
                    holder.rewardStatusTv.text = context.getString(R.string.unlock_anytime)
                    holder.rewardPriceTv.setTextColor(context.resources.getColor(R.color.white))
                    holder.rewardsStatusIv.toGoneVisibility()
                    holder.prizeSwitch.toVisibleVisibility()
                    holder.prizeSwitch.isChecked = false
                    isHeartDrawable = R.drawable.heart_unlock
                } else {
                    if (groupedPrizeItem.canBeUnlocked) {
                        holder.rewardStatusTv.text = context.getString(R.string.available_to_unlock)
                        holder.rewardPriceTv.setTextColor(context.resources.getColor(R.color.red))
                        holder.rewardsStatusIv.toVisibleVisibility()
                        holder.prizeSwitch.toGoneVisibility()
                        isHeartDrawable = R.drawable.heart_small
                    } else {
                        holder.rewardStatusTv.text = context.getString(R.string.insufficient_hearts)
                        holder.rewardPriceTv.setTextColor(context.resources.getColor(R.color.gray))
                        holder.rewardsStatusIv.toVisibleVisibility()
                        holder.prizeSwitch.toGoneVisibility()
                        isHeartDrawable = R.drawable.heart_small_gray
                    }
                }
            }
            if (!groupedPrizeItem.isUnlocked && !lockedByLevel) { // Price is only shown for prizes that are still locked but reachable by level
                holder.rewardPriceTv.toVisibleVisibility()
            } else holder.rewardPriceTv.toInvisibleVisibility()

            holder.prizeContainer.setOnClickListener {
                // This repeats the lockedByLevel test, so a tap on a prize out of reach reports
                // the level it needs. Other taps pass the prize and its adapter position.
                if (groupPrizeLevel != null && groupPrizeLevel.level > userLevel) {
                    prizeClickListener?.onPrizeUnreachableByLevelClick(groupedPrizeItem, groupPrizeLevel)
                } else {
                    prizeClickListener?.onPrizeClick(groupedPrizeItem, position)
                }
            }

            // The tutorial hides the switch after its checked state has already been set above.
            if (isTutorial) {
                holder.prizeSwitch.toInvisibleVisibility()
            }

            Picasso.get().load(isHeartDrawable).into(holder.rewardsStatusIv)

        }
    }
}
