/*
 * Enumerates four inner screen kinds: schedule, rewards, leaderboard and stats.
 */
package com.talveno.android.feature.customviews

enum class PopupInnerFragment {
    SCHEDULE,
    REWARDS,
    LEADERBOARD,
    STATS
}
