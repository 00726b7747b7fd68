/*
 * Sends analytics events, user identity and user properties to several tracking SDKs (Firebase
 * Analytics, Intercom, Amplitude, Heap, LogRocket, Branch, Crashlytics) from one companion object.
 * Both trackEvent overloads lead to trackRawEvent, which copies the caller's properties into one
 * container per SDK, adds device context and then sends the event to each SDK. The error helpers
 * map request and auth failures onto events and go through the same path. setUserId,
 * setUserProperty and setUserProperties build the user profile on each SDK, and reset clears that
 * identity again. The shouldShowToast flag is read when the companion is initialized and checked
 * before any debug toast.
 */
package com.talveno.android.utils

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.Toast
import com.amplitude.api.Identify
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.logrocket.core.CustomEventBuilder
import com.logrocket.core.SDK
import com.talveno.android.TalveNoApplication
import com.talveno.android.data.LocalDataManagerHawkImpl
import com.talveno.android.data.models.User
import io.branch.referral.Branch
import io.heap.autocapture.ViewAutocaptureSDK
import io.heap.core.Heap
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import org.json.JSONObject
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import timber.log.Timber
import java.util.Date
import java.util.TimeZone
import kotlin.math.sqrt

/**
 * All members live in the companion, so callers use AnalyticsHelper.trackEvent(...) without
 * creating an instance.
 */
class AnalyticsHelper {
    companion object {

        /**
         * Public and mutable, so it can be switched at runtime; showToastMessage reads it on every
         * event.
         */
        var shouldShowToast = false

        /**
         * Runs once, when the companion is first touched, so TalveNoApplication.instance must
         * already be set by then.
         */
        init {
            if (isQABuild()) {
                // Reads a stored Boolean under "keyAnalyticsToast" and falls back to false when
                // nothing is stored.
                shouldShowToast = LocalDataManagerHawkImpl(TalveNoApplication.instance).getObject(
                    "keyAnalyticsToast",
                    Boolean::class.java,
                    false
                )
            }
            Timber.i("INITIALIAZING ANALYTICSHELPER")
        }

        /**
         * Track events using local and remote tracking libs
         * @param event the name of the event
         */
        fun trackEvent(event: AnalyticsEvents) {
            // Passing null still sends the timezone, local time and connectivity properties that
            // trackRawEvent adds.
            trackEvent(event, null)
        }


        /**
         * Track events using local and remote tracking libs
         * @param event the name of the event
         * @param propertiesMap list of properties (key and value pairs) that relate to the event
         */
        fun trackEvent(event: AnalyticsEvents, propertiesMap: Map<AnalyticsProperty, Any>?) {
            trackRawEvent(event.value, propertiesMap)
        }

        /**
         * Takes a plain event name so callers without an AnalyticsEvents constant can still track.
         * Spaces are removed from the event name for Firebase, Amplitude and the toast, e.g. "Sign
         * Up" becomes "SignUp", but Intercom and Heap get the name unchanged.
         */
        fun trackRawEvent(event: String, propertiesMap: Map<AnalyticsProperty, Any>?) {
            Timber.d("Tracking $event with props: $propertiesMap")
            // Four containers are built in parallel because each SDK takes a different type:
            // Firebase a Bundle, Intercom and Heap a map, Amplitude a JSONObject, LogRocket a
            // CustomEventBuilder.
            val bundle = Bundle()
            val mapper = HashMap<String, Any>()
            val properties = JSONObject()

            val logRocketProperties = CustomEventBuilder(event)

            propertiesMap?.let {
                for ((key, value) in it) {
                    // The try covers one entry at a time, so a failing put skips the rest of that
                    // entry and the loop goes on. One case is JSONObject.put, which rejects a NaN
                    // Double. Containers already written in that pass keep the value, so the
                    // containers can differ.
                    try {
                        // The Bundle always stores text, so Firebase sees every value as a String,
                        // whatever its type.
                        bundle.putString(key.value.replace(" ", ""), value.toString())
                        mapper[key.value.replace(" ", "")] = value
                        properties.put(key.value.replace(" ", ""), value)
                        // LogRocket keeps Boolean, Double and Int values typed; anything else,
                        // such as a Long 5L or a Float, is sent as its toString, "5".
                        when (value) {
                            is Boolean -> {
                                logRocketProperties.put(key.value.replace(" ", ""), value)
                            }
                            is Double -> {
                                logRocketProperties.put(key.value.replace(" ", ""), value)
                            }
                            is Int -> {
                                logRocketProperties.put(key.value.replace(" ", ""), value)
                            }
                            else -> {
                                logRocketProperties.put(key.value.replace(" ", ""), value.toString())
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            // The context properties are written after the caller's entries. A caller key that
            // ends up the same is therefore overwritten in the Bundle, the map and the JSON.
            val tz = TimeZone.getDefault()
            // The zone ID, e.g. "Europe/Berlin", not an offset.
            val timezone = tz.id
            bundle.putString(AnalyticsProperty.TIMEZONE.value, timezone)
            mapper[AnalyticsProperty.TIMEZONE.value] = timezone
            properties.put(AnalyticsProperty.TIMEZONE.value, timezone)
            logRocketProperties.put(AnalyticsProperty.TIMEZONE.value, timezone)

            // ThreeTenBP's LocalDateTime.toString gives ISO-8601 text with no zone or offset,
            // which is why the timezone is sent on its own.
            val localTime = LocalDateTime.now().toString()
            bundle.putString(AnalyticsProperty.LOCAL_TIME.value, localTime)
            mapper[AnalyticsProperty.LOCAL_TIME.value] = localTime
            properties.put(AnalyticsProperty.LOCAL_TIME.value, localTime)
            logRocketProperties.put(AnalyticsProperty.LOCAL_TIME.value, localTime)

            // When the provider is null, the offline and connection-type properties are left out
            // entirely rather than sent with default values.
            TalveNoApplication.instance.systemResourceProvider?.let {
                val isOnline = it.hasInternetConnection()
                // IS_OFFLINE is the inverse of hasInternetConnection. The Bundle gets "true" or
                // "false" as text, the other SDKs get a Boolean.
                bundle.putString(AnalyticsProperty.IS_OFFLINE.value, (isOnline.not()).toString())
                mapper[AnalyticsProperty.IS_OFFLINE.value] = isOnline.not()
                properties.put(AnalyticsProperty.IS_OFFLINE.value, isOnline.not())
                logRocketProperties.put(AnalyticsProperty.IS_OFFLINE.value, isOnline.not())

                val connectionType = it.getConnectionType().typeString
                bundle.putString(AnalyticsProperty.CONNECTION_STATUS.value, connectionType)
                mapper[AnalyticsProperty.CONNECTION_STATUS.value] = connectionType
                properties.put(AnalyticsProperty.CONNECTION_STATUS.value, connectionType)
                logRocketProperties.put(AnalyticsProperty.CONNECTION_STATUS.value, connectionType)
            }

            TalveNoApplication.instance.firebaseAnalytics.logEvent(
                event.replace(
                    " ",
                    ""
                ), bundle
            )
            // Intercom and Heap receive the unstripped event name, so the same event may appear
            // under two spellings across SDKs.
            Intercom.client().logEvent(event, mapper)
            TalveNoApplication.instance.amplitudeClient.logEvent(event.replace(" ", ""), properties)
            Heap.track(event, mapper)

            SDK.track(logRocketProperties)

            // The toast shows the stripped name and the JSON properties, the same data Amplitude
            // received.
            showToastMessage(event.replace(" ", ""), properties)
        }

        /**
         * Shows nothing unless shouldShowToast and isQABuild are both true. A null props prints an
         * empty string after the name.
         */
        private fun showToastMessage(eventName: String, props: JSONObject? = null) {
            if (shouldShowToast && isQABuild()) {
                Toast.makeText(TalveNoApplication.instance, "$eventName ${props ?: ""}", Toast.LENGTH_SHORT)
                    .show()

            }

        }

        /**
         * Unlike trackRawEvent, this takes plain String keys and sends only to Firebase, Intercom
         * and Amplitude. It adds no context properties, sends nothing to Heap or LogRocket and
         * shows no toast.
         */
        fun trackInstallReferrer(
            event: AnalyticsEvents = AnalyticsEvents.DYNAMIC_LINK_OPEN,
            properties: Map<String, Any>
        ) {
            // props keeps the keys as given and is only logged; the other three containers use the
            // space-free keys.
            val props = JSONObject()
            val bundle = Bundle()
            val mapper = HashMap<String, Any>()
            val jo = JSONObject()

            for ((key, value) in properties) {
                try {
                    props.put(key, value)
                    bundle.putString(key.replace(" ", ""), value.toString())
                    mapper[key.replace(" ", "")] = value
                    jo.put(key.replace(" ", ""), value)
                } catch (e: Exception) {
                }
            }

            Timber.d("Tracking $event with props $props")
            TalveNoApplication.instance.firebaseAnalytics.logEvent(event.value.replace(" ", ""), bundle)
            Intercom.client().logEvent(event.value, mapper)
            TalveNoApplication.instance.amplitudeClient.logEvent(event.value.replace(" ", ""), jo)
        }

        /**
         * Only writes a debug log; no SDK is called.
         */
        fun trackEventTime(event: AnalyticsEvents) {
            Timber.d("Tracking $event for timing")
        }

        /**
         * Tells Heap autocapture to skip interactions on this view; a null view is passed straight
         * through.
         */
        fun ignoreView(view: View?) {
            ViewAutocaptureSDK.ignoreInteractions(view)
        }

        /**
         * Each setUserProperty call here goes to Firebase, Amplitude, Intercom and Heap. With a
         * null user they receive null values, which Heap records as "-".
         */
        fun setUserProperties(user: User?) {
            Timber.d("User props: $user")

            setUserProperty(AnalyticsProperty.USERNAME, user?.username)
            setUserProperty(AnalyticsProperty.FIRST_NAME, user?.firstName)
            setUserProperty(AnalyticsProperty.LAST_NAME, user?.lastName)
            // FULL_NAME is sent only when hasFullName() is true; otherwise any value set earlier
            // stays on the profiles.
            if (user?.hasFullName() == true) {
                setUserProperty(AnalyticsProperty.FULL_NAME, user.fullName)
            }
            setUserProperty(AnalyticsProperty.USER_EMAIL, user?.email)
            setUserProperty(AnalyticsProperty.USER_SEX, user?.sex)

            Timber.d("DOB: ${user?.dob}")
            // The date of birth is parsed with createDateFromString and reduced to its four-digit
            // year, so only the year leaves the device.
            if (user?.dob != null) {
                val dob = createDateFromString(user.dob)
                val dobString = dob.toStringFormat("yyyy")
                Timber.d("Year: $dobString")
                setUserProperty(AnalyticsProperty.USER_BIRTH_YEAR, dobString)
            }

            setUserProperty(AnalyticsProperty.ANDROID_APP_VERSION, "3.11.0")
            setUserProperty(AnalyticsProperty.ANDROID_APP_VERSION_CODE, "396")
            // LAST_ACTIVE is set to the current moment on every call, so each refresh of the
            // profile also updates activity.
            setUserProperty(AnalyticsProperty.LAST_ACTIVE, Date().toTrackingDateFormat())
            user?.createdAt?.let { setUserProperty(AnalyticsProperty.USER_SIGN_UP, it.toTrackingDateFormat()) }

            // Crashlytics gets "-" when there is no user ID, so crash reports are not linked to an
            // earlier user.
            FirebaseCrashlytics.getInstance().setUserId(user?.userId ?: "-")
            // Runs after the current properties are set. The legacy keys differ from them, so
            // nothing just written is blanked.
            overrideOldProperties(user)

            // Attaches the Amplitude device and user IDs to Branch requests so Branch data can be
            // joined with Amplitude. The user ID becomes "" when absent.
            Branch.getInstance().setRequestMetadata("\$amplitude_device_id", TalveNoApplication.instance.amplitudeClient.deviceId)
            Branch.getInstance().setRequestMetadata("\$amplitude_user_id", user?.userId ?: "")
        }

        // Clears legacy properties for users created before June 2019
        private fun overrideOldProperties(user: User?) {
            // A null user or a null creation date makes the comparison null, which is not true, so
            // nothing is overridden.
            val userCreatedAt = user?.createdAtLocalDate
            if (userCreatedAt?.isBefore(LocalDate.of(2019, 6, 1)) == true) {
                // These use the String overload, so the values skip the TrackingLibrary checks and
                // never reach Heap.
                setUserProperty("Android App Version", "-")
                setUserProperty("Birth Year", "-")
                setUserProperty("code", "-")
                setUserProperty("email", "-")
                setUserProperty("first_name", "-")
                setUserProperty("last_name", "-")
                setUserProperty("name", "-")
                setUserProperty("Permisions : Camera", "-")
                setUserProperty("Turorial Mode", "-")
                setUserProperty("UserID", "-")
            }
        }

        /**
         * The branches are checked in order, so 503 matches SERVER_DOWNTIME before the 500..511
         * range. For example, 502 gives SERVER_ERROR, 404 gives SERVER_ALERT, 400 and 409 give
         * USER_ERROR, and 302 or 512 fall to SERVER_ALERT.
         */
        fun trackError(errorCode: Int, methodAndUrl: String, errorBodyString: String, requestName: String, requestId: String?) {
            val eventName = when (errorCode) {
                in 401..408 -> AnalyticsEvents.SERVER_ALERT
                400 -> AnalyticsEvents.USER_ERROR
                409 -> AnalyticsEvents.USER_ERROR
                503 -> AnalyticsEvents.SERVER_DOWNTIME
                in 500..511 -> AnalyticsEvents.SERVER_ERROR
                else -> AnalyticsEvents.SERVER_ALERT
            }
            // The response body goes through maskString before it is sent. STATUS_CODE stays an
            // Int, so LogRocket keeps it numeric.
            val map = hashMapOf(
                AnalyticsProperty.ERROR_MESSAGE to maskString(errorBodyString),
                AnalyticsProperty.ERROR_TITLE to String.format("Request: %s", methodAndUrl),
                AnalyticsProperty.REQUEST_NAME to requestName,
                AnalyticsProperty.STATUS_CODE to errorCode
            )
            // CLIENT_REQUEST_ID is added only when a request ID exists, so the property is absent
            // rather than null.
            requestId?.let { map[AnalyticsProperty.CLIENT_REQUEST_ID] = it }

            trackEvent(eventName, map)
        }

        /**
         * errorCode and errorDescription are optional; each is sent with a text prefix only when
         * non-null.
         */
        fun trackAuthError(title: String, message: String, errorCode: String?, errorDescription: String?) {
            val map = hashMapOf(
                AnalyticsProperty.ERROR_MESSAGE to message,
                AnalyticsProperty.ERROR_TITLE to title
            )
            errorCode?.let { map[AnalyticsProperty.ERROR_DETAIL] = String.format("ErrorCode: %s", it) }
            errorDescription?.let {
                map[AnalyticsProperty.ERROR_EXTRA_INFO] =
                    String.format("ErrorDescription: %s", errorDescription)
            }
            trackEvent(AnalyticsEvents.AUTH_ERROR, map)
        }

        /**
         * Same shape as trackAuthError, but with an Int code, and it tracks USER_ERROR.
         */
        fun trackUserError(title: String, message: String, errorCode: Int?, errorDescription: String?) {
            val map = hashMapOf(
                AnalyticsProperty.ERROR_MESSAGE to message,
                AnalyticsProperty.ERROR_TITLE to title
            )
            errorCode?.let { map[AnalyticsProperty.ERROR_DETAIL] = String.format("ErrorCode: %s", it.toString()) }
            errorDescription?.let {
                map[AnalyticsProperty.ERROR_EXTRA_INFO] =
                    String.format("ErrorDescription: %s", errorDescription)
            }
            trackEvent(AnalyticsEvents.USER_ERROR, map)
        }


        /**
         * Identity is set on Firebase, Branch, Amplitude, Intercom, Heap and LogRocket only when
         * userId is non-null. The Intercom hash and attribute updates below run on their own,
         * whether or not an ID was present.
         */
        fun setUserId(user: User?) {
            user?.userId?.let {
                Timber.d("SETTING USER ID FOR TRACKING EVENTS")
                TalveNoApplication.instance.firebaseAnalytics.setUserId(it)
                Branch.getInstance().setIdentity(it)
                TalveNoApplication.instance.amplitudeClient.setUserId(it)
                IntercomHelper.registerUser(it)
                Heap.identify(it)
                SDK.identify(it)
            }
            user?.intercomHmac?.let { IntercomHelper.setUserHash(it) }
            user?.let { IntercomHelper.updateUserAttrs(it) }
        }

        /**
         * Only Amplitude's stored ID is checked, so the answer turns false once reset clears it.
         */
        fun hasUserId(): Boolean {
            return TalveNoApplication.instance.amplitudeClient.userId != null
        }

        /**
         * Set user attributes / properties to track users
         * @param property the user property
         * @param propertyValue value of the user property; libraries not allowed to receive it get "-"
         */
        fun setUserProperty(property: AnalyticsProperty, propertyValue: String?) {
            Timber.d("Setting $property with $propertyValue")
            TalveNoApplication.instance.firebaseAnalytics.setUserProperty(
                property.value.replace(" ", ""),
                if (TrackingLibrary.FIREBASE.isAllowed(property)) propertyValue else "-"
            )
            val amplitudeProps =
                Identify().set(
                    property.value.replace(" ", ""),
                    if (TrackingLibrary.AMPLITUDE.isAllowed(property)) propertyValue else "-"
                )
            TalveNoApplication.instance.amplitudeClient.identify(amplitudeProps)
            val intercomAttr = UserAttributes.Builder()
                .withCustomAttribute(
                    property.value.replace(" ", ""),
                    if (TrackingLibrary.INTERCOM.isAllowed(property)) propertyValue else "-"
                )
                .build()
            Intercom.client().updateUser(intercomAttr)
            Heap.addUserProperties(
                hashMapOf(property.value to
                    if (TrackingLibrary.HEAP.isAllowed(property) && propertyValue != null) propertyValue else "-")
            )
        }

        /**
         * Raw-key overload with no TrackingLibrary check. It updates Firebase, Amplitude and
         * Intercom but not Heap.
         */
        fun setUserProperty(property: String, propertyValue: String?) {
            Timber.d("Setting $property with $propertyValue")
            TalveNoApplication.instance.firebaseAnalytics.setUserProperty(
                property.replace(" ", ""),
                propertyValue
            )
            val amplitudeProps =
                Identify().set(
                    property.replace(" ", ""),
                    propertyValue
                )
            TalveNoApplication.instance.amplitudeClient.identify(amplitudeProps)
            val intercomAttr = UserAttributes.Builder()
                .withCustomAttribute(
                    property.replace(
                        " ",
                        ""
                    ), propertyValue
                )
                .build()
            Intercom.client().updateUser(intercomAttr)
        }

        /**
         * Amplitude receives the IDs as an array; the other SDKs get joinToString's default ", "
         * form, e.g. ["a","b"] becomes "a, b". An empty list sends "" and an empty array. The key
         * is used without removing spaces.
         */
        fun setUserSubGroups(groupIds: List<String>) {
            Timber.d("Setting ${AnalyticsProperty.SUB_GROUP_IDS} with $groupIds")
            val value = AnalyticsProperty.SUB_GROUP_IDS.value
            val valueArgs = groupIds.joinToString()
            TalveNoApplication.instance.firebaseAnalytics.setUserProperty(
                value,
                valueArgs
            )

            val amplitudeProps =
                Identify().set(
                    value,
                    groupIds.toTypedArray()
                )
            TalveNoApplication.instance.amplitudeClient.identify(amplitudeProps)

            val intercomAttr = UserAttributes.Builder()
                .withCustomAttribute(
                    value,
                    valueArgs
                )
                .build()
            Intercom.client().updateUser(intercomAttr)

            Heap.addUserProperties(
                mutableMapOf(value to valueArgs)
            )
        }

        /**
         * Clears the Firebase and Amplitude user IDs. A new Amplitude device ID is generated so
         * later events are not tied to the old device identity. Branch is logged out and the
         * Intercom user is unregistered.
         */
        fun reset() {
            flush()
            TalveNoApplication.instance.firebaseAnalytics.setUserId(null)
            TalveNoApplication.instance.amplitudeClient.setUserId(null)
            TalveNoApplication.instance.amplitudeClient.regenerateDeviceId()
            Branch.getInstance().logout()
            IntercomHelper.unregisterUser()
        }

        fun flush() {
        }

        /**
         * Send analytics metadata
         */
        fun trackScreenSizeAndRatio(displayMetrics: DisplayMetrics) {
            // Physical size comes from pixels divided by dots per inch on each axis. For example,
            // 1080×1920 px at 420 dpi gives about 2.57 by 4.57 inches, a diagonal of about 5.25.
            val widthInches = displayMetrics.widthPixels / displayMetrics.xdpi
            val heightInches = displayMetrics.heightPixels / displayMetrics.ydpi
            val diagonalInches =
                sqrt((widthInches * widthInches + heightInches * heightInches).toDouble()).toFloat()

            // Thresholds are tested from small to large with exclusive upper bounds, so 5.25
            // inches falls under MEDIUM and exactly 6.5 inches under TABLET_SMALL.
            val screenSize = when {
                diagonalInches < 4.55 -> ScreenSize.SMALL
                diagonalInches < 5.6 -> ScreenSize.MEDIUM
                diagonalInches < 6.5 -> ScreenSize.LARGE
                diagonalInches < 9.0 -> ScreenSize.TABLET_SMALL
                diagonalInches < 10.5 -> ScreenSize.TABLET_MEDIUM
                else -> ScreenSize.TABLET_LARGE
            }

            // The long side is divided by the short side, so orientation does not matter. For
            // example, 1920/1080 ≈ 1.78 gives WIDE_SCREEN, while 2400/1080 ≈ 2.22 gives
            // ULTRA_WIDE_SCREEN; a square screen has a ratio of 1.0 and is WIDE_SCREEN.
            val screenRatio =
                if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                    if (displayMetrics.widthPixels * 1.0f / displayMetrics.heightPixels < 1.85f) ScreenRatio.WIDE_SCREEN else ScreenRatio.ULTRA_WIDE_SCREEN
                } else {
                    if (displayMetrics.heightPixels * 1.0f / displayMetrics.widthPixels < 1.85f) ScreenRatio.WIDE_SCREEN else ScreenRatio.ULTRA_WIDE_SCREEN
                }

            Timber.d("SCREEN SIZE INCHES: ${"%.1f".format(diagonalInches)}")
            Timber.d("SCREEN SIZE: ${screenSize.value}")
            Timber.d("SCREEN RATIO: ${screenRatio.value}")


            // String.format here uses the default locale, so the decimal separator follows the
            // device locale, e.g. "5.2" or "5,2".
            setUserProperty(AnalyticsProperty.SCREEN_SIZE_INCHES, "%.1f".format(diagonalInches))
            setUserProperty(AnalyticsProperty.SCREEN_SIZE, screenSize.value)
            setUserProperty(AnalyticsProperty.SCREEN_RATIO, screenRatio.value)
        }

        fun isQABuild(): Boolean {
            return false
        }

        /**
         * Masks JSON-like "key": "value" pairs whose value has at least five letters, digits or
         * allowed punctuation. The first two characters and the last one are kept, and the spacing
         * around the colon becomes ": ". For example, "code":"abcdefg" becomes "code": "ab****g".
         * Shorter values and the "%@" alternative are returned unchanged.
         */
        fun maskString(rawString: String): String {
            var maskedString = rawString
            try {
                val regex =
                    Regex("(\\\"[0-9a-zA-Z-\\'@.]*\\\") ?: ?\\\"(([0-9a-zA-Z-\\' @.]{2})[0-9a-zA-Z-\\' @.]{2," +
                        "}([0-9a-zA-Z-\\' @.])\\\")|(\\\"%@\\\" ?: ?\\\"([0-9a-zA-Z-\\'@.]*)\\\")")
                maskedString = regex.replace(rawString, {
                    // Group 1 is set only by the first alternative. A match from the "%@"
                    // alternative leaves it null, so that text is kept as it was.
                    if (it.groups[1] != null) {
                        val key = it.groupValues[1]
                        val firstChars = it.groupValues[3]
                        val lastChar = it.groupValues[4]
                        val value = "\"$firstChars****$lastChar\""
                        val result = "$key: $value"
                        result
                    } else {
                        it.value
                    }
                })
            } catch (e: Exception) {
                //Do nothing
            }
            return maskedString
        }
    }
}
