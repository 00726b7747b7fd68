/*
 * Names every screen or state the tutorial flow can refer to, each with the string sent as its
 * analytics step name. Only ten of them appear in TutorialHelper's ordered list, and that list's
 * order, not this one, sets the step numbers.
 */
package com.talveno.android.utils

enum class TutorialStep(val value: String) {
    NONE("none"),
    INTRO("intro"),
    CREATE_ACCOUNT("createAccount"),
    GET_REGION("getRegion"),
    ACCEPT_TERMS("acceptTerms"),
    ENTER_MEMBER_CODE("enterMemberCode"),
    CREATE_PROFILE("createProfile"),
    WELCOME("welcome"),
    WELCOME_LINEAR("welcomeLinear"),
    ADD_TASK("addTask"),
    ENABLE_NOTIFICATIONS("enableNotifications"),
    SHOW_REWARDS("showRewards"),
    SHOW_MORE("showMore"),
    VERIFY_PHONE("verifyPhone"),
    SHOW_SCHEDULE("showSchedule"),
    TUTORIAL_END("tutorialEnd"),
    NEED_APP_UPDATE("needAppUpdate"),
    REQUIRE_FINGERPRINT("requireFingerprint"),
    AUTH_ERROR("authError"),
    USER_DUPLICATE_ACCOUNT("duplicateAccount")

}
