/*
 * Groups a user's streak, level, leaderboard, prize and task statistics, and derives prize counts
 * per approval status.
 */
package com.talveno.android.data.models

data class UserStatistics(
    val streak: StreakStats,
    val userLevel: UserLevelModel?,
    val nextLevel: LevelModel?,
    val leaderboard: LeaderboardStats,
    val prizeInstance: PrizeSummary?,
    val task: TaskStats?
) {
    /**
     * Recomputed on each read: it gives one section per status whose count is non-null and
     * nonzero, ordered by userOrder, and it is empty when prizeInstance or its statistics is null.
     */
    val prizeStats: List<ClientRewardSection>
        get() {
        return ClientAprovalStatus.values()
            .map { status -> prizeInstance?.statistics?.count(status)?.let { if (it != 0) ClientRewardSection(status, it) else null } }
            .filterNotNull()
            .sortedBy { it.clientAprovalStatus.userOrder }
    }
}
