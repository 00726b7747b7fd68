/*
 * Names the capability flags a UserBehavior can carry, covering participation, photos, games,
 * prizes, vouchers, social features and views of health data.
 */
package com.talveno.android.data.models

/**
 * Constants use lowerCamelCase, so renaming one changes the string that name() returns and that
 * valueOf() accepts.
 */
enum class UserBehaviorType {
    canParticipate,
    canTakePhotos,
    canTakePhotosMedication,
    canPlayGames,
    canWinPrizes,
    canChooseGroupPrizes,
    canClaimVouchers,
    canContactSupport,
    canVerifyTaken,
    canVerifyNotTaken,
    canHavePersonalInformation,
    canInviteFriends,
    canSubmitDocuments,
    subscriptionPossible,
    canReceiveWeeklyTasks,
    canReceiveBonusTasks,
    canRateApp,
    canWinGold,
    canAddSupplementaryText,
    canChooseUsername,
    canAccessPremiumFeatures,
    canBeSpectator,
    canInviteAccessLinks,
    canViewLeaderboard,
    canViewMessageBoard,
    canClaimVouchersNotVerified,
    canViewHealthSummary,
    canViewInsurers,
    canViewSponsor,
    canViewMedicalConditions,
    canViewHealthInsights,
    canViewMeasurements,
    canBookAppointment
}
