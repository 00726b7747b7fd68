/*
 * Defines the fixed set of property keys attached to analytics events and user properties. Each
 * constant carries in value the exact string that is sent, and callers such as BranchHelper read
 * value when building parameter maps. The sent string does not always follow the constant name, so
 * when tracing a key seen in reports, search for the string as well as the constant.
 */
package com.talveno.android.utils

/**
 * value is the key callers send. Renaming a constant leaves the sent key unchanged, but editing
 * its string changes the key for every caller that reads it.
 */
enum class AnalyticsProperty(val value: String) {

    USERNAME("UserName"),
    FIRST_NAME("FirstName"),
    LAST_NAME("LastName"),
    FULL_NAME("FullName"),
    USER_EMAIL("Email"),
    /**
     * The sent key is MedicalCondition, which a search on the constant name will not find.
     */
    USER_CONDITION("MedicalCondition"),
    USER_BIRTH_YEAR("BirthYear"),
    USER_SEX("Sex"),
    USER_SIGN_UP("SignUpDate"),
    USER_ADHERANCE("Adherence"),

    GOLD_BALANCE("GoldBalance"),
    GOLD_WON_ALL_TIME("GoldWonAllTime"),

    MED_NAMES("MedicationNames"),
    MED_TIMES("MedicationTimes"),
    FREQUENCY("Frequency"),
    DOSAGE("Dosage"),

    BIOMETRICS("Biometrics"),

    MED_ICON_ID("MedIconId"),

    TUTORIAL_MODE("TutorialMode"),
    TUTORIAL_VERSION("TutorialVersion"),

    LAST_LOGIN("LastLogin"),
    LAST_ACTIVE("LastActive"),

    MIXPANEL_DISTINCT_ID("MixpanelDistinctId"),

    AFFILIATION_GROUP_ID("AffiliationGroupId"),
    SUB_GROUP_IDS("SubGroupIds"),

    CURRENT_PROGRAM_ID("CurrentProgramId"),
    GROUP_ID("GroupId"),
    AFFILIATION("Affiliation"),

    ANDROID_DEVICE_MODEL("AndroidDeviceModel"),
    DEVICE_ID("DeviceId"),

    PREDICTION_WILL_CHURN("PredictionWillChurn"),

    ALARM_SOUND("AlarmSoundChoice"),

    REMINDER_ON("ReminderNotificationOn"),

    TIMEZONE("Timezone"),
    LOCAL_TIME("LocalTime"),
    UNIVERSAL_TIME("UniversalTime"),

    APP_SESSIONS("AppSessions"),

    ANDROID_APP_VERSION("AndroidAppVersion"),
    ANDROID_APP_VERSION_CODE("AndroidAppVersionCode"),
    URL("URL"),
    IS_CUSTOM_TAB("IsCustomTab"),
    METHOD("Method"),
    REQUEST_NAME("RequestName"),
    REQUEST_DATA("RequestData"),
    RESPONSE_ID("ResponseId"),
    RESPONSE_DATA("ResponseData"),
    STATUS_CODE("StatusCode"),
    STATUS("Status"),
    MESSAGE("Message"),
    CONNECTION_STATUS("ConnectionStatus"),
    /**
     * BranchHelper sets this key to Branch or Other on the install and link events it sends.
     */
    PROVIDER("Provider"),
    ERROR_TITLE("ErrorTitle"),
    ERROR_DETAIL("ErrorDetail"),
    ERROR_MESSAGE("ErrorMessage"),
    ERROR_EXTRA_INFO("ErrorExtraInfo"),
    CLIENT_REQUEST_ID("ClientRequestId"),
    CRASH_ID("CrashId"),
    CRASH_TIME("CrashTime"),
    CRASH_CUSTOM_DATA("CrashCustomData"),

    MEMBER_CODE("MemberCode"),
    MEMBER_CODE_TYPE("MemberCodeType"),

    DURATION("Duration"),

    MED_ID("MedicationId"),
    MED_NAME("MedicationName"),
    MED_TIME("MedicationTime"),
    TAKEN_STATUS("TakenStatus"),
    MEDICATION_LIST("MedicationList"),

    RESULT_ID("ResultId"),
    RESULT_TYPE("ResultType"),

    PRACTICE("Practice"),
    QUICK_PLAY("QuickPlay"),
    GAME_RESULT("GameResult"),
    GAME_ID("GameId"),
    GAME_INSTANCE_ID("GameInstanceId"),
    GAME_THEME_ID("GameThemeId"),
    GAME_THEME("GameTheme"),
    GAME_TITLE("GameTitle"),
    GAME_TYPE("GameType"),

    PRIZE_ID("PrizeId"),
    PRIZE_TITLE("PrizeTitle"),
    GOLD_WON("GoldWon"),

    POLE_NUM("PoleNum"),
    TOSS_NUM("TossNum"),
    TOSS_DISTANCE("TossDistance"),
    TOSS_USER_SPEED("TossUserSpeed"),
    TOSS_ADJUSTED_SPEED("TossAdjustedSpeed"),
    TOSS_MISSED_SPEED("TossMissedSpeed"),
    TOSS_SUCCESS_SPEED("TossSuccessSpeed"),
    TOSS_SUCCESS("TossSuccess"),

    TASK_TYPE("TaskType"),
    /**
     * The TODAY_CARD_ constants send keys starting with Card, without the Today part. CARD_OFFLINE
     * follows the same pattern.
     */
    TODAY_CARD_TASK_TYPE("CardTaskType"),
    TODAY_CARD_METHOD("CardMethod"),
    TODAY_CARD_RANK("CardRank"),
    TODAY_CARD_TOTAL("CardTotal"),
    TODAY_CARD_ORDER("CardOrder"),
    CARD_OFFLINE("CardOffline"),
    TODAY_CARD_DUE_TIME("CardDueTime"),
    TODAY_CARD_TITLE("CardTitle"),
    TODAY_CARD_DESCRIPTION("CardDescription"),
    TODAY_CARD_SCORE("CardScore"),
    SELF_REPORT_QUESTION("SelfReportQuestion"),
    SELF_REPORT_ANSWER("SelfReportAnswer"),
    DAILY_TASK_TYPE("DailyTaskType"),
    STREAK_LENGTH("StreakLength"),

    STORE_ITEM_NAME("StoreItemName"),
    STORE_ITEM_PRICE("StoreItemPrice"),
    STORE_ITEM_CURRENCY("StoreItemCurrency"),
    STORE_ITEM_REFERENCE_ID("StoreItemReferenceId"),
    STORE_ITEM_TYPE("StoreItemType"),
    STORE_ITEM_ENABLED("StoreItemEnabled"),

    GAME("Game"),
    PRIZE("Prize"),

    GOLD("Gold"),
    HEART("Heart"),

    PAGE_NUMBER("PageNumber"),
    PAGE_NAME("PageName"),
    PAGE_DESCRIPTION("PageDescription"),
    USER_INPUT_TYPE("UserInputType"),

    /**
     * The step keys drop the Tutorial part: StepNumber and StepName.
     */
    TUTORIAL_STEP_NUMBER("StepNumber"),
    TUTORIAL_STEP_NAME("StepName"),

    /**
     * Sends UnreadConversations, without the prefix used in the constant name.
     */
    INTERCOM_UNREAD_CONVERSATIONS("UnreadConversations"),

    FACEBOOK_USER_ID("FacebookUserId"),
    FACEBOOK_PAGE_NAME("FacebookPageName"),
    HEALTHCARE_PROFESSIONALS("HealthcareProfessional"),
    SPECTACTOR("Spectator"),

    REGISTERED_FOR_NOTIFICAITONS("RegisteredForNotifications"),

    NOTIFICATION_CATEGORY("NotificationCategory"),
    NOTIFICAITON_ACTION("NotificationAction"),
    NOTIFICATION_TITLE("NotificationTitle"),
    NOTIFICAITON_SUBTITLE("NotificationSubtitle"),
    NOTIFICATION_TIME("NotificationTime"),
    NOTIFICATION_ID("NotificationId"),
    NOTIFICATION_IS_REMINDER("NotificationIsReminder"),
    NOTIFICATION_IS_IS_SNOOZE("NotificationIsSnooze"),
    NOTIFICATION_TASK_ID("NotificationTaskId"),
    /**
     * The four volume keys drop the Notification part of their constant names, for example
     * SystemVolume rather than NotificationSystemVolume.
     */
    NOTIFICATION_SYSTEM_VOLUME("SystemVolume"),
    NOTIFICATION_RINGTONE_VOLUME("RingtoneVolume"),
    NOTIFICATION_NOTIFICATION_VOLUME("NotificationVolume"),
    NOTIFICATION_ALARM_VOLUME("AlarmVolume"),
    IS_IGNORING_BATTERY_OPTIMIZATIONS("IsIgnoringBatteryOptimizations"),
    IS_NOTIFICATION_ACTION("IsNotificationAction"),

    PERMISSIONS_NAME("PermissionsName"),
    PERMISSIONS_NOTIFICAITONS("PermissionsNotifications"),
    PERMISSIONS_CAMERA("PermissionsCamera"),
    PERMISSIONS_PHOTOS("PermissionsPhotos"),
    /**
     * Sends the bare key Accepted, with no Permissions part.
     */
    PERMISSIONS_ACCEPTED("Accepted"),

    INTERESTING("Interesting"),

    SCREEN_SIZE_INCHES("ScreenSizeInches"),
    SCREEN_SIZE("ScreenSize"),
    SCREEN_RATIO("ScreenRatio"),

    SELECTED_OPTION("SelectedOption"),
    NOTIFICAITON_REMINDER_POWER_SAVER_OPTION("PowerSaverOption"),
    IS_FIRST_REMINDER("IsFirstReminder"),
    /**
     * Sends OptionSelected, the same string as OPTION_SELECTED below. Once sent, the two cannot be
     * told apart, and any lookup by value matches both.
     */
    RATE_APP_DIALOG_OPTION_SELECTED("OptionSelected"),

    IS_VISIBLE("IsVisible"),
    IS_OFFLINE("IsOffline"),
    ACTION("Action"),
    LOCATION("Location"),
    TITLE("Title"),
    ENABLED("Enabled"),

    VIEWER_NAME("ViewerName"),
    VIEWER_ROLE("ViewerRole"),

    AUTH_TYPE("AuthType"),
    PREFILL_LOGIN("PrefillLogin"),

    SORT_TYPE("SortType"),

    OPTION_SELECTED("OptionSelected"),

    OPTION("Option"),

    EDIT("Edit"),

    /**
     * This is the only key here that starts with a lowercase letter, so its exact case must be
     * kept wherever the string is compared.
     */
    HAS_PREMIUM("hasPremium"),
    REGION("Region"),
    LEGAL_ID("LegalId"),

    POSSIBLE_BOT("PossibleBot"),

    STATE("State"),

    MONTH("Month"),
    DATE("Date"),

    MEASUREMENT("Measurement"),
    MEASUREMENT_CATEGORY("MeasurementCategory"),
    SUGGESTED("Suggested"),

    COUNTRY("Country"),
    EXPERIMENT_PHONE_VERIFICATION("ExperimentPhoneVerification"),
    PHONE_VERIFICATION_START_DATE("PhoneVerificationStartDate"),

    TOTAL_PRIZE_AMOUNT("TotalPrizeAmount"),
    CLAIMED_PRIZE_AMOUNT("ClaimedPrizeAmount"),
    OPTION_AMOUNT("OptionAmount"),

    IDENTIFIER("Identifier"),

    FILE_TYPE("FileType"),

    SERVICE_TYPE("ServiceType"),
}
