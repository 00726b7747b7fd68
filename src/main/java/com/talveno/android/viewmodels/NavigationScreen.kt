/*
 * Lists the app's navigation destinations as enum constants and turns redirection strings into
 * them. getRedirectionScreen looks up a colon-separated path such as "health:schedule:addTask" in
 * a fixed table and returns the matching constant or null. isTutorialRedirectionStep then tells
 * whether a resolved screen is one of the four tutorial steps. The enum holds no state, and both
 * helpers on the companion depend only on their argument.
 */
package com.talveno.android.viewmodels

/**
 * Not every constant has a redirection string. TODAY, YESTERDAY, GO_BACK, REWARDS, HEALTH_INSIGHTS
 * and AS_NEEDED_TASK, among others, are never returned by getRedirectionScreen. Reordering entries
 * changes their ordinal values.
 */
enum class NavigationScreen {

    SOCIAL,
    SOCIAL_NEWSFEED,
    SOCIAL_COMMUNITIES,
    SOCIAL_LEADERBOARD,
    REWARDS,
    REWARDS_MY_GOLD,
    REWARDS_MY_HEARTS,
    REWARDS_MY_REWARDS,
    REWARDS_MY_LEVEL,
    TODAY,
    HEALTH,
    HEALTH_ADD_TASK,
    HEALTH_ADD_TASK_MEDICATION,
    HEALTH_ADD_TASK_MEASUREMENT,
    HEALTH_ADD_TASK_BOOKING,
    HEALTH_ADD_TASK_PHYSIO,
    HEALTH_ADD_TASK_HEALTH,
    HEALTH_ADD_TASK_SCRIPT,
    HEALTH_ADD_TASK_ACTIVITY,
    HEALTH_SCHEDULE,
    HEALTH_ACTIONS,
    HEALTH_INSIGHTS,
    HEALTH_VIEW_SUMMARY,
    HEALTH_HISTORY,
    HEALTH_MEASUREMENTS,
    YESTERDAY,
    GO_BACK,
    ACCOUNT,

    // Health screens
    HEALTH_ACTION_HELP_LINE,
    HEALTH_ACTION_BOOK_APPOINTMENT,
    HEALTH_ACTION_VIEW_INSIGHTS,
    HEALTH_ACTION_EDIT_INSURERS,
    ACCOUNT_FAQ,
    HEALTH_ACTION_RECORD_MEASUREMENT,

    // Account screens
    ACCOUNT_INVITE_FRIEND,
    ACCOUNT_EDIT_PROFILE,
    ACCOUNT_CMI,
    ACCOUNT_CPXBROCHURE,
    ACCOUNT_ABOUT,
    ACCOUNT_TERMS,
    ACCOUNT_PRIVACY,
    ACCOUNT_CONTACT,
    ACCOUNT_SETTINGS,
    ACCOUNT_SETTING_NOTIFICATION,
    ACCOUNT_LOGOUT,
    ACCOUNT_MY_SPONSOR,
    ACCOUNT_EDIT_CONDITIONS,

    // Popups
    POPUP_EDIT_PROFILE,
    POPUP_EDIT_CONDITIONS,
    POPUP_EDIT_INSURERS,
    POPUP_ADD_TASK_MEDICAITON,
    POPUP_ADD_TASK_SCRIPT,
    POPUP_ADD_TASK_HEALTH,
    POPUP_ADD_TASK_BOOKING,
    POPUP_ADD_TASK_PHYSIO,
    POPUP_ADD_TASK_MEASUREMENT,
    POPUP_ADD_TASK_ACTIVITY,

    POPUP_ACCESS_CONTROL,
    ACCOUNT_ACCESS_CONTROL,
    FIRST_REWARD,
    AS_NEEDED_TASK,
    // Tutorial
    TUTORIAL_WELCOME,
    TUTORIAL_ADD_TASK,
    TUTORIAL_ENABLE_NOTIFICATIONS,
    TUTORIAL_SHOW_REWARDS // Tutorial related stuff ends with show rewards

    ,// Redirections Goes Here
    /**
     * FOLDER, REQUEST_CALL_BACK and MY_DOCUMENTS each have more than one redirection key; for
     * example, "folder" and "health:actions:folder" both give FOLDER.
     */
    FOLDER,
    REQUEST_CALL_BACK,
    /**
     * The semicolon ends the constant list and is required because the companion object follows.
     */
    MY_DOCUMENTS; // till here

    companion object {
        /**
         * Matches the whole string exactly and case-sensitively, so "Health", " health" and
         * "health:" all resolve to null, as do the empty string and any unknown key. Many keys are
         * aliases: "social:messageBoard", "community:messageBoard" and "social:communities" all
         * give SOCIAL_COMMUNITIES, and "community" behaves like "social".
         */
        fun getRedirectionScreen(redirectionScreenName: String): NavigationScreen? {
            // Each branch returns at once, so branch order does not matter while keys stay unique.
            // Some keys land on a constant from another group: "rewards" gives REWARDS_MY_GOLD
            // rather than REWARDS, "health:insights" gives HEALTH_ACTION_VIEW_INSIGHTS rather than
            // HEALTH_INSIGHTS, and "social:invite" gives ACCOUNT_INVITE_FRIEND.
            when (redirectionScreenName) {
                "social:newsfeed" -> return SOCIAL_NEWSFEED
                "social", "community" -> return SOCIAL
                "social:messageBoard", "community:messageBoard" -> return SOCIAL_COMMUNITIES
                "social:communities" -> return SOCIAL_COMMUNITIES
                "social:invite", "community:invite" -> return ACCOUNT_INVITE_FRIEND
                "social:leaderboard", "community:leaderboard" -> return SOCIAL_LEADERBOARD

                // Rewards
                "rewards" -> return REWARDS_MY_GOLD
                "rewards:myGold" -> return REWARDS_MY_GOLD
                "rewards:myHearts" -> return REWARDS_MY_HEARTS
                "rewards:myRewards" -> return REWARDS_MY_REWARDS
                "rewards:myLevel" -> return REWARDS_MY_LEVEL

                // Health
                "health" -> return HEALTH

                "folder" -> return FOLDER
                // Add Task
                "health:schedule:addTask" -> return HEALTH_ADD_TASK
                "health:schedule:addTask:medication" -> return HEALTH_ADD_TASK_MEDICATION
                "health:schedule:addTask:measurement" -> return HEALTH_ADD_TASK_MEASUREMENT
                "health:schedule:addTask:booking" -> return HEALTH_ADD_TASK_BOOKING
                "health:schedule:addTask:physio" -> return HEALTH_ADD_TASK_PHYSIO
                "health:schedule:addTask:health" -> return HEALTH_ADD_TASK_HEALTH
                "health:schedule:addTask:script" -> return HEALTH_ADD_TASK_SCRIPT
                "health:schedule:addTask:activity" -> return HEALTH_ADD_TASK_ACTIVITY

                "health:schedule" -> return HEALTH_SCHEDULE
                "health:actions" -> return HEALTH_ACTIONS
                "health:insights" -> return HEALTH_ACTION_VIEW_INSIGHTS
                "health:viewSummary" -> return HEALTH_VIEW_SUMMARY
                "health:history" -> return HEALTH_HISTORY
                "health:measurements" -> return HEALTH_MEASUREMENTS

                "health:actions:bookAppointment" -> return HEALTH_ACTION_BOOK_APPOINTMENT
                "health:actions:viewInsights" -> return HEALTH_ACTION_VIEW_INSIGHTS
                "health:viewInsights" -> return HEALTH_ACTION_VIEW_INSIGHTS
                "health:actions:insights" -> return HEALTH_ACTION_VIEW_INSIGHTS
                "health:actions:editConditions" -> return ACCOUNT_EDIT_CONDITIONS
                "health:actions:editInsurers" -> return HEALTH_ACTION_EDIT_INSURERS
                "health:actions:helpLine" -> return HEALTH_ACTION_HELP_LINE
                "health:actions:folder" -> return FOLDER
                "myDocuments", "health:actions:myDocuments" -> return MY_DOCUMENTS
                "health:actions:recordMeasurements" -> return HEALTH_ACTION_RECORD_MEASUREMENT
                "health:actions:requestCallBack" -> return REQUEST_CALL_BACK
                "health:actions:measurements" -> return HEALTH_MEASUREMENTS
                "health:actions:viewSummary" -> return HEALTH_VIEW_SUMMARY
                "health:actions:viewConditions" -> return ACCOUNT_EDIT_CONDITIONS

                "health:hub:measurements" -> return HEALTH_MEASUREMENTS

                "account" -> return ACCOUNT
                "account:inviteFriend" -> return ACCOUNT_INVITE_FRIEND
                "account:editProfile" -> return ACCOUNT_EDIT_PROFILE
                "account:cmi" -> return ACCOUNT_CMI
                "account:cpxBrochure" -> return ACCOUNT_CPXBROCHURE
                "account:about" -> return ACCOUNT_ABOUT
                "account:terms" -> return ACCOUNT_TERMS
                "account:privacy" -> return ACCOUNT_PRIVACY
                "account:contact" -> return ACCOUNT_CONTACT
                "account:settings" -> return ACCOUNT_SETTINGS
                "account:faq" -> return ACCOUNT_FAQ
                "account:viewSponsor" -> return ACCOUNT_MY_SPONSOR
                "account:editConditions" -> return ACCOUNT_EDIT_CONDITIONS
                "account:accessControl" -> return ACCOUNT_ACCESS_CONTROL
                "account:logout" -> return ACCOUNT_LOGOUT

                "popup:editProfile" -> return POPUP_EDIT_PROFILE
                "popup:editConditions" -> return POPUP_EDIT_CONDITIONS
                "popup:editInsurers" -> return POPUP_EDIT_INSURERS
                "popup:accessControl" -> return POPUP_ACCESS_CONTROL
                "popup:addTask:medication" -> return POPUP_ADD_TASK_MEDICAITON
                "popup:addTask:script" -> return POPUP_ADD_TASK_SCRIPT
                "popup:addTask:health" -> return POPUP_ADD_TASK_HEALTH
                "popup:addTask:booking" -> return POPUP_ADD_TASK_BOOKING
                "popup:addTask:physio" -> return POPUP_ADD_TASK_PHYSIO
                "popup:addTask:measurement" -> return POPUP_ADD_TASK_MEASUREMENT
                "popup:addTask:activity" -> return POPUP_ADD_TASK_ACTIVITY
                "firstReward" -> return FIRST_REWARD

                "requestCallBack" -> return REQUEST_CALL_BACK
                "today:tutorial:welcome" -> return TUTORIAL_WELCOME
                "today:tutorial:addTask" -> return TUTORIAL_ADD_TASK
                "today:tutorial:enableNotifications" -> return TUTORIAL_ENABLE_NOTIFICATIONS
                "today:tutorial:showRewards" -> return TUTORIAL_SHOW_REWARDS
            }

            // Reached only when no branch matched, so callers get null for any string the table
            // does not know.
            return null
        }

        /**
         * Accepts null and returns false for it, so the result of getRedirectionScreen can be
         * passed straight in. Only the four TUTORIAL_* constants count: "today:tutorial:addTask"
         * resolves to TUTORIAL_ADD_TASK and gives true, while "health" gives HEALTH and false. A
         * new tutorial step must be added here too.
         */
        fun isTutorialRedirectionStep(screen: NavigationScreen?): Boolean {
            return screen == TUTORIAL_WELCOME || screen == TUTORIAL_ADD_TASK ||
                    screen == TUTORIAL_ENABLE_NOTIFICATIONS || screen == TUTORIAL_SHOW_REWARDS
        }
    }
}
