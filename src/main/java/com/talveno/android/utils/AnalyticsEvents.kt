package com.talveno.android.utils

/** Represents the set of events that can be tracked by the analytics helper */
enum class AnalyticsEvents(val value: String) {
    /**
     * Declared first, so its ordinal is 0. Inserting or reordering entries shifts the ordinal of
     * every later entry, but no value string changes.
     */
    NONE("None"),
    /**
     * Tracks when the user opens the app
     */
    APP_LAUNCH("AppLaunch"),
    APP_OPEN("AppOpen"),
    APP_CLOSE("AppClose"),
    APP_EXIT("AppExit"),
    /**
     * AnalyticsExceptionHandler sends this for every uncaught exception, with CRASH_CUSTOM_DATA
     * and CRASH_TIME as properties.
     */
    APP_CRASH("AppCrash"),
    APP_SESSION("AppSession"),

    UPDATE_APP_VERSION("UpdateAppVersion"),
    /**
     * When user returns to the app store from the update prompt
     */
    RATE_APP_VERSION("RateAppVersion"),
    ENTER_MEMBER_CODE("EnterMemberCode"),
    SKIP_MEMBER_CODE("SkipMemberCode"),
    CANCEL_SKIP_MEMBER_CODE("CancelSkipMemberCode"),
    SIGN_UP_COMPLETE("SignUpComplete"),
    /**
     * The values here are Login and Logout, not forms of the constant names. Code that matches
     * events by string must use the value.
     */
    LOG_IN("Login"),
    LOG_OUT("Logout"),
    USER_ACTIVITY("UserActivity"),

    TERMS_LOADED("TermsLoaded"),
    TERMS_ACCEPTED("TermsAccepted"),

    /**
     * When notifications come in to the app while open
     */
    NOTIFICATION_IN_APP("NotificationInApp"),
    /**
     * These values are spelled NotificationQuickReport and NotificationSnooze, unlike the constant
     * names, so searching for one will not find the other.
     */
    NOTIFICAITON_QUICK_REPORT("NotificationQuickReport"),
    NOTIFICAITON_SNOOZE("NotificationSnooze"),
    NOTIFICATION_INTERACTION("NotificationInteraction"),

    /**
     * These INTRO events track the onboarding process
     */
    INTRO_START("IntroStart"),
    INTRO_PAGE("IntroPage"),
    INTRO_END("IntroEnd"),

    CREATE_PROFILE("CreateProfile"),

    /**
     * These events track users when they add medication
     */
    ADD_MEDICATION("AddMedication"),
    SEARCH_MEDICATION("SearchMedication"),
    MEDICATION_SELECT("MedicationSelect"),
    DOSE_SELECTED("DoseSelected"),
    SELECT_SUGGESTED("SelectSuggested"),

    CREDENTIALS_ERROR("CredentialsError"),
    PASSWORD_TOGGLE("PasswordToggle"),

    TUTORIAL_CYCLE("TutorialCycle"),
    TUTORIAL_START("TutorialStart"),
    TUTORIAL_END("TutorialEnd"),
    TUTORIAL_STEP_CYCLE("TutorialStepCycle"),
    TUTORIAL_STEP_START("TutorialStepStart"),
    TUTORIAL_STEP_END("TutorialStepEnd"),
    ADD_TUTORIAL_MED("AddTutorialMedication"),
    UPDATE_TUTORIAL_MED("UpdateTutorialMedication"),
    DELETE_TUTORIAL_MED("DeleteTutorialMedication"),
    TUTORIAL_STEP_SKIP("TutorialStepSkip"),
    PREVIOUS_DAY("PreviousDay"),
    CURRENT_DAY("CurrentDay"),
    /**
     * When the user enters conditions into the feed screen
     */
    SAVE_CONDITIONS("SaveConditions"),
    /**
     * When you click take medication on the health screen
     */
    TAKE_MED_NOW("TakeMedicationNow"),
    /**
     * SELF_REPORT = When patient reports on their current medication, these events should fire
     * QUICK_REPORT = When a user quick reports a medication and does not have any alternatives
     * SELF_REPORT_CHOICE = When a user taps on an oral or injected medication, where they can
     * choose to self report or not
     * TAKE_MEDICATION_CYCLE = When a self report is initiated from an oral or injected medication tap
     * VERIFY_MEDICATION = When the user is asked to take a self-report photo
     * CAMERA_ERROR = When the user was unable to open self-report camera (submitFailed)
     */
    SELF_REPORT_MEDICATION("SelfReportMedication"),
    SELF_REPORT_TASK("SelfReportTask"),
    QUICK_REPORT_MEDICATION("QuickReportMedication"),
    SELF_REPORT_CHOICE("SelfReportChoice"),
    TAKE_MEDICATION_CYCLE("TakeMedicationCycle"),
    VERIFY_MEDICATION("VerifyMedication"),
    CAMERA_ERROR("CameraError"),
    PHOTO_STEP("PhotoStep"),
    /**
     * Every DO_ entry has a SELF_REPORT_ counterpart below except DO_AS_NEEDED_NOW, DO_MISC_NOW,
     * DO_SURVEY_NOW, DO_FUN_FACT_NOW and DO_TASK_NOW.
     */
    DO_PHYSIO_NOW("DoPhysioNow"),
    DO_APPOINTMENT_NOW("DoAppointmentNow"),
    DO_HEALTH_ACTION_NOW("DoHealthActionNow"),
    DO_SCRIPT_NOW("DoScriptNow"),

    DO_MEASUREMENT_NOW("DoMeasurementNow"),
    /**
     * Here activity is a type of medication that is not prescribed but something the patient wants
     * to track
     */
    DO_ACTIVITY_NOW("DoActivityActionNow"),
    DO_NUTRITION_NOW("DoNutritionNow"),
    DO_AS_NEEDED_NOW("DoAsNeededNow"),
    DO_MISC_NOW("DoMiscNow"),
    DO_SURVEY_NOW("DoSurveyNow"),
    /**
     * This is not to be confused with a health article or education material: these are more like
     * "Did you know that ...", may be enriched. These much less free-form than social posts
     */
    DO_FUN_FACT_NOW("DoFunFactNow"),
    DO_LEGAL_CONSENT_NOW("DoLegalConsentNow"),
    /**
     * The value is DoDetailSupplement, without Legal. Its counterpart below is
     * SELF_REPORT_DETAIL_SUPPLEMENT.
     */
    DO_LEGAL_DETAIL_SUPPLEMENT("DoDetailSupplement"),
    DO_TASK_NOW("DoTaskNow"),

    /**
     * These events should be completed only after self-report success, and pass the
     * corresponding taskID. There should be a corresponding DO event above for each
     */
    SELF_REPORT_PHYSIO("SelfReportPhysio"),
    SELF_REPORT_SCRIPT("SelfReportScript"),
    SELF_REPORT_APPOINTMENT("SelfReportAppointment"),
    SELF_REPORT_HEALTH_ACTION("SelfReportHealthAction"),
    SELF_REPORT_MEASUREMENT("SelfReportMeasurement"),
    SELF_REPORT_NUTRITION("SelfReportNutrition"),
    SELF_REPORT_ACTIVITY("SelfReportActivity"),
    SELF_REPORT_LEGAL_CONSENT("SelfReportLegalConsent"),
    SELF_REPORT_DETAIL_SUPPLEMENT("SelfReportDetailSupplement"),

    DAILY_BONUS("DailyBonus"),
    SKIP_DAILY_TASK("SkipDailyTask"),
    START_DAILY_TASK("StartDailyTask"),
    COMPLETE_DAILY_TASK("CompleteDailyTask"),
    /**
     * The value is CancelErrorDailyTask, so this is reported under a name that also contains
     * Error.
     */
    CANCEL_DAILY_TASK("CancelErrorDailyTask"),
    COMPLETE_TODAY_CARD("CompleteTodayCard"),
    EARN_HEART("EarnHeart"),
    GAME("Game"),
    /**
     * The value is the single word Toss. TODAYS_TAB below likewise reports as just Today.
     */
    TOSS_THROW("Toss"),
    WIN_PRIZE("WinPrize"),
    TODAYS_TAB("Today"),

    HEALTH_TAB("Health"),
    INSIGHTS("Insights"),
    HEALTH_TAB_SCHEDULE("HealthTabSchedule"),
    HEALTH_TAB_HISTORY("HealthTabHistory"),
    REWARDS("Rewards"),

    HEALTH_TAB_ACTIONS("HealthTabActions"),
    HEALTH_TAB_MEASUREMENTS("HealthTabMeasurements"),
    HEALTH_TAB_BOOK_APPOINTMENT("HealthTabBookAppointment"),
    SURVEY_SUBSCRIPTION("SurveySubscription"),

    MORE("More"),
    ACCOUNT("Account"),

    SOCIAL("Social"),
    SOCIAL_TAB_COMMUNITY("SocialTabCommunity"),
    SOCIAL_TAB_LEADERBOARD("SocialTabLeaderboard"),
    SOCIAL_TAB_NEWSFEED("SocialTabNewsfeed"),

    LEADERBOARD_TYPE_TOGGLE("LeaderboardTypeToggle"),
    VIEW_SEVEN_DAY("ViewSevenDay"),
    VIEW_MONTH("ViewMonth"),

    EDIT_INSURERS("EditInsurers"),

    /**
     * The value is HealthInfoPermissions, not a form of the constant name.
     */
    VIEW_HEALTH_ACCESS_PERMISSIONS("HealthInfoPermissions"),
    SET_HEALTH_PERMISSION("SetHealthPermission"),
    CONFIRM_HEALTH_PERMISSION("ConfirmHealthPermission"),
    CANCEL_HEALTH_PERMISSION("CancelHealthPermission"),
    INVITE_HEALTH_INFO_ACCESS("InviteHealthInfoAccess"),
    /**
     * The value is SendInviteHealthInfoAccess, spelled differently from the constant name.
     */
    SEND_IINVITE_HEALTH_INFO_ACCESS("SendInviteHealthInfoAccess"),
    CONFIRM_INVITE_HEALTH_INFO_ACCESS("ConfirmInviteHealthInfoAccess"),
    EDIT_INVITE_DETAILS("EditInviteDetails"),
    VIEW_INVITE("ViewInvite"),

    HEALTH_ACTION_EDITED("HealthActionEdited"),
    APPOINTMENT_EDITED("AppointmentEdited"),
    MEASUREMENT_EDITED("MeasurementEdited"),
    PHYSIO_EDITED("PhysioEdited"),
    ACTIVITY_EDITED("ActivityEdited"),
    MEDICATION_EDITED("MedicationEdited"),
    TASK_ADDED("TaskAdded"),
    TAP_REORDER("Reorder"),
    SHOW_DAILY_STREAK_POPUP("ShowDailyStreakPopup"),

    BUY_STORE_ITEM("BuyStoreItem"),
    UNLOCK_STORE_ITEM("UnlockStoreItem"),
    TOGGLE_STORE_ITEM("ToggleStoreItem"),

    PHYSIO_ADD_EXERCISE_PHOTO("PhysioAddExercisePhoto"),
    PHYSIO_ADD_EXERCISE("PhysioAddExercise"),
    PHYSIO_EXERCISE_SAVE("PhysioExerciseSave"),
    ADD_EXERCISE_DETAILS("AddExerciseDetails"),
    EXERCISE_DETAIL_OPTION("ExerciseDetailOption"),
    PHYSIO_EXERCISE_TITLE("PhysioExerciseTitle"),
    PHYSIO_SAVE_SESSION("PhysioSaveSession"),
    EDIT_PHYSIO("EditPhysio"),

    VIEW_MORE_MENU("ViewMoreMenu"),
    INVITE_FRIEND("InviteFriend"),
    REFER_FRIEND_SHARE_NOW("ReferFriendShareNow"),
    INVITE_FRIEND_REQUEST_SUBMITTED("InviteFriendRequestSubmitted"),

    PASSWORD_UPDATED("PasswordUpdated"),

    SETTINGS("Settings"),

    /**
     * Shares the value NotificationSettings with NOTIFICATION_SETTINGS, so both are reported under
     * one name. A search by value in declaration order finds this entry first.
     */
    NOTIFICAITON_SETTINGS("NotificationSettings"),
    NOTIFICATION_REMINDER_POPUP("NotificationReminderPopup"),
    ABOUT("About"),
    TERMS("Terms"),
    PRIVACY("Privacy"),
    CONTACT("Contact"),
    HELP_LINE("HelpLine"),
    SUBMIT_DOCUMENT("SubmitDocument"),
    MY_DOCUMENTS("MyDocuments"),
    FAQ("FAQ"),
    CMI("CMI"),
    CPX_BROCHURE("CPXBrochure"),

    REWARDS_TAB_MY_GOLD("RewardsTabMyGold"),
    REWARDS_TAB_MY_HEARTS("RewardsTabMyHearts"),
    REWARDS_TAB_MY_REWARDS("RewardsTabMyRewards"),
    REWARDS_TAB_MY_LEVEL("RewardsTabMyLevel"),
    REWARDS_VOUCHER_OPEN("RewardsVoucherOpen"),
    REWARDS_VOUCHER_ERROR("RewardsVoucherError"),
    CLAIM_VOUCHER("ClaimVoucher"),
    CLAIM_OPTION("ClaimOption"),
    SHARE_VOUCHER("ShareVoucher"),
    REMOVED_VOUCHER("RemovedVoucher"),
    REMOVE_VOUCHER_ERROR("RemoveVoucherError"),
    SAVED_VOUCHER("SavedVoucher"),
    SAVE_VOUCHER_ERROR("SaveVoucherError"),
    /**
     * These values are past tense (ArchivedReward, UnarchivedReward) while the constant names are
     * not.
     */
    ARCHIVE_REWARD("ArchivedReward"),
    UNARCHIVE_REWARD("UnarchivedReward"),

    SAVE_MEASUREMENT_GOAL_SETTINGS("SaveMeasurementGoalSettings"),
    MEASUREMENT_SYNC_NEXT("MeasurementSyncNext"),
    MEASUREMENT_SYNC_SKIP("MeasurementSyncSkip"),

    LEVEL_UP_OK("LevelUpOk"),
    OK("Ok"),
    OK_INVITE("OkInvite"),
    CANCEL_INVITE("CancelInvite"),
    DELETE("Delete"),

    ADD_RECORD("AddRecord"),
    VIEW_RECORD_DETAIL("ViewRecordDetail"),
    MEASUREMENT_POPUP_VIEW_ALL("MeasurementPopupViewAll"),
    /**
     * The value uses the plural Measurements, unlike the constant name.
     */
    EDIT_MEASUREMENT_LIST("EditMeasurementsList"),
    MEASUREMENT_SAVE("MeasurementSave"),
    VIEW_MEASUREMENT_HISTORY("ViewMeasurementHistory"),
    CHANGE_MEASUREMENT_HISTORY("ChangeMeasurementHistory"),
    MEASUREMENT_ADD_GOAL("MeasurementAddGoal"),

    /**
     * The values here are shortened to Info and EditConditions.
     */
    INFO_SCREEN("Info"),
    EDIT_PROFILE("EditProfile"),
    EDIT_MEDICAL_CONDITIONS("EditConditions"),
    SENT_EMAIL("SentEmail"),
    CANCEL_EMAIL("CancelEmail"),
    CLICK_LINK("ClickLink"),

    AUTH_ERROR("AuthError"),
    INTERNAL_ERROR("InternalError"),
    USER_ERROR("UserError"),
    SERVER_ALERT("ServerAlert"),
    SERVER_DOWNTIME("ServerDowntime"),
    SERVER_ERROR("ServerError"),
    NETWORK_ERROR("NetworkError"),

    DYNAMIC_LINK_OPEN("DynamicLinkOpen"),
    DYNAMIC_LINK_PARAMS("DynamicLinkParams"),
    DYNAMIC_LINK_INSTALLER("DynamicLinkInstaller"),
    /**
     * This is the only value with a bracketed prefix and upper-case word, so any string match must
     * copy it exactly.
     */
    BRANCH_INSTALL("[Branch]INSTALL"),

    DYNAMIC_ACTION_SUCCESS("DynamicActionSuccess"),
    DYNAMIC_ACTION_ERROR("DynamicActionError"),

    INTERCOM_OPEN("IntercomOpen"),
    INTERCOM_START_NEW_CONVERSATION("IntercomStartNewConversation"),

    FACEBOOK_PAGE("FacebookPage"),
    FACEBOOK_ERROR("FacebookError"),
    FACEBOOK_ACTIVITY("FacebookActivity"),

    PERMISSIONS_CHOICE("PermissionsChoice"),
    PERMISSIONS_ERROR("PermissionsError"),
    /**
     * The value is ExperimentSeen rather than a form of the constant name.
     */
    EXPERIMENT_SCREEN("ExperimentSeen"),

    /**
     * The value is PostCodeLoad, with a capital C and no trailing -ed.
     */
    POSTCODE_LOADED("PostCodeLoad"),
    DYNAMIC_MENU_ITEM("DynamicMenuItem"),
    FUN_FACT_INTERESTING("FunFactInteresting"),

    /**
     * The value has a lower-case m. String equality is case-sensitive, so NotificationMissed would
     * not match it.
     */
    NOTIFICATION_MISSED("Notificationmissed"),

    MEASUREMENT_SELECT("MeasurementSelect"),
    MEASUREMENT_ACTION("MeasurementAction"),
    MY_MEASUREMENTS("MyMeasurements"),
    SORT_MEDICATION("SortMedication"),
    UPLOAD_PHOTO_FAILED("UploadPhotoFailed"),
    /**
     * Tracks when the user attempts to sign up or log in
     */
    AUTH_BUTTON("AuthButton"),
    LOGIN_BUTTON("LoginButton"),
    CREATE_ACCOUNT_BUTTON("CreateAccountButton"),
    FORGOT_PASSWORD_BUTTON("ForgotPasswordButton"),
    LOGIN_CLOSE_BUTTON("LoginCloseButton"),

    FINGERPRINT_REQUEST("FingerprintRequest"),
    SOUND_SETTING("SoundSetting"),
    FINGERPRINT_SETTING("FingerprintSetting"),
    CONNECTED_APPS_SETTING("ConnectedAppsSetting"),
    /**
     * Same value as NOTIFICAITON_SETTINGS above, so the two cannot be told apart by value.
     */
    NOTIFICATION_SETTINGS("NotificationSettings"),
    TURN_OFF_BATTERY_OPTIMIZATION("TurnOffBatteryOptimization"),
    /**
     * When the user successfully submits the member code survey for the first time on onboarding or signup
     */
    MEMBER_CODE_SURVEY("MemberCodeSurvey"),
    TUTORIAL_WELCOME_OK_BUTTON("TutorialWelcomeOkButton"),
    TUTORIAL_ADD_TASK_BUTTON("TutorialAddTaskButton"),
    TUTORIAL_ADD_TASK_BACK("TutorialAddTaskBack"),
    TUTORIAL_ENABLE_NOTIFICATIONS("TutorialEnableNotifications"),
    /**
     * When the user taps on an item in the tutorial coaching before exiting to signup
     */
    TUTORIAL_CHECK_REWARDS("TutorialCheckRewards"),
    TUTORIAL_VIEW_RANKING("TutorialViewRanking"),
    TUTORIAL_HEALTH_STATS("TutorialHealthStats"),
    TUTORIAL_REMIND_ME("TutorialRemindMe"),
    TUTORIAL_EXPLORE("TutorialExplore"),
    TUTORIAL_EXPLORE_TODAY("TutorialExploreToday"),
    TUTORIAL_POPOVER_OK("TutorialPopoverOk"),
    /**
     * When the user backs out from login/sign up screen and returns to social auth
     */
    EMAIL_LOGIN_BACK("EmailLoginBack"),
    EMAIL_AUTH_BACK("EmailAuthBack"),
    LOGIN_EXISTING_USER("LoginExistingUser"),
    LOGIN_NEW_USER("LoginNewUser"),
    REMEMBER_ME("RememberMe"),
    /**
     * Whether the biometrics popup appeared in the background
     */
    BIOMETRICS_POPUP("BiometricsPopup"),
    /**
     * When caching a request offline where we did not expect it, particularly that we do not expect
     * to reach backend due to caching a non-retryable request
     */
    OFFLINE_CACHE_FOR_REQUEST("OfflineCacheForRequest"),
    REGION_BUTTON("RegionButton"),
    LOG_BACK_IN_SCREEN("LogBackInScreen"),
    NEW_ACCOUNT_WARNING("NewAccountWarning"),
    CHOOSE_DIFFERENT_PROFILE("ChooseDifferentProfile"),
    CREATE_NEW_ACCOUNT("CreateNewAccount"),
    DUPLICATE_BLOCK("DuplicateBlock"),
    AUTH_OTHER_BUTTON("AuthOtherButton"),
    HISTORY_SUMMARY("HistorySummary"),
    SEE_HISTORY_DETAIL("SeeHistoryDetail"),
    HISTORY_BACK("HistoryBack"),
    TALLY_BOARD_STREAK("TallyBoardStreak"),
    TALLY_BOARD_LEVEL("TallyBoardLevel"),
    TALLY_BOARD_REWARDS("TallyBoardRewards"),
    TALLY_BOARD_HEARTS("TallyBoardHearts"),
    PHOTO_UPLOAD_RETRY("PhotoUploadRetry"),
    RETRY_REQUEST("RetryRequest"),
    RESEND_INVITE("ResendInvite"),
    PHYSIO_TITLE("PhysioTitle"),
    EVERY_DAY("EveryDay"),
    REGULAR_INTERVAL("RegularInterval"),
    SPECIFIC_DAYS("SpecificDays"),
    AS_NEEDED("AsNeeded"),
    /**
     * The value is TimesPerDayPicker, unlike the constant name.
     */
    TIMER_PER_DAY_PICKER("TimesPerDayPicker"),
    TASK_COMPONENT_DONE("TaskComponentDone"),
    TIME_PICKER("TimePicker"),
    INTERVAL_PICKER("IntervalPicker"),

    MEDICATION_UNIT("MedicationUnit"),
    MEDICATION_ICON("MedicationIcon"),
    MEDICATION_ICON_COLOR("MedicationIconColor"),

    SEND_PHONE_VERIFICATION_CODE("SendPhoneVerificationCode"),
    VERIFY_PHONE_NUMBER("VerifyPhoneNumber"),
    RESEND_PHONE_VERIFICATION_CODE("ResendPhoneVerificationCode"),
    PHONE_VERIFIED("PhoneVerified"),
    PHONE_VERIFICATION_ERROR("PhoneVerificationError"),

    FIND_SPONSOR("FindSponsor"),
    MY_PERX_SPONSOR("MyPerxSponsor"),
    SAVE_MEMBER_DETAILS("SaveMemberDetails"),

    AS_NEEDED_ADD_SCHEDULE("AsNeededAddSchedule"),
    AS_NEEDED_SELECT_SCHEDULE("AsNeededSelectSchedule"),
    REPORT_AS_NEEDED_CANCEL("ReportAsNeededCancel"),
    REPORT_AS_NEEDED_REPORT("ReportAsNeededReport"),
    // See more of the health tab (where the summary is)
    HEALTH_TAB_SUMMARY("HealthTabSummary"),
    // Tell android to download health summary to device
    SUMMARY_DOWNLOAD("SummaryDownload"),
    // Tells android to go to the place where health summary can be shared there
    SUMMARY_GO_TO_SHARE("SummaryGoToShare"),
    NOT_MY_PHONE_NUMBER("NotMyPhoneNumber"),
    /**
     * The value adds Voucher: NotReadyClaimVoucher.
     */
    NOT_READY_CLAIM("NotReadyClaimVoucher"),
    READY_TO_CLAIM("ReadyToClaim"),
    COMMUNITY_GUIDELINES("CommunityGuidelines"),
    INCOMING_CALL("IncomingCall"),

    REMOTE_CONFIG_RECEIVED("RemoteConfigReceived"),

    /**
     * All three values spell CallBack with a capital B.
     */
    REQUEST_CALLBACK_ATTEMPT("RequestCallBackAttempt"),
    REQUEST_CALLBACK_ERROR("RequestCallBackError"),
    REQUEST_CALLBACK_SUCCESS("RequestCallBackSuccess"),

    DOCUMENT_SUBMISSION_SELECT_DETAIL("DocumentSubmissionSelectDetail"),
    DOCUMENT_SUBMISSION_SELECT_SUPPLEMENT("DocumentSubmissionSelectSupplement"),
    DOCUMENT_SUBMISSION_SELECT_FILE_TYPE("DocumentSubmissionSelectFileType"),
    DOCUMENT_SUBMISSION_CANCEL_FILE("DocumentSubmissionCancelFile"),
    DOCUMENT_SUBMISSION_SUBMIT("DocumentSubmissionSubmit"),
    DOCUMENT_SUBMISSION_TAKE_PHOTO("DocumentSubmissionTakePhoto"),
    DOCUMENT_SUBMISSION_SUCCESS("DocumentSubmissionSuccess"),

    BOOK_EXTERNAL_APPOINTMENT("BookExternalAppointment"),
    /**
     * The semicolon ends the entry list. New entries go before it; any properties or functions
     * added to the enum go after it.
     */
    ;
}
