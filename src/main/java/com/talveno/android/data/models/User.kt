/*
 * User profile model that pairs stored account, subscription, menu and settings fields with
 * derived checks. Feature flags live in the behaviors map, where a missing key counts as false.
 * createdAt is turned into a local date in the device zone, falling back to today. Phone masking
 * uses libphonenumber to find how long the country code is before hiding the middle digits.
 */
package com.talveno.android.data.models

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import java.util.Date

data class User(
  val userId: String,
  val firstName: String,
  val lastName: String,
  val email: String,
  val username: String?,
  val dob: String,
  val hasAcceptedTerms: Boolean,
  var hasCompletedTutorial: Boolean,
  val sex: String,
  val auth0Id: String,
  var behaviors: Map<UserBehaviorType, Boolean>,
  val fcmRegistrationTokens: List<String>?,
  var outstandingConsents: List<LegalConsentModel>?,
  val intercomHmac: String?,
  val amityToken: String?,
  val photoId: String?,
  val createdAt: Date?,
  val hasActiveSubscription: Boolean?,
  val subscriptionExpiresAt: Date?,
  val subscriptions: List<SubscriptionModel>?,
  var menuItems: List<GroupMenuItem>?,
  var healthMenuItems: List<GroupMenuItem>?,
  var forbiddenTasks: List<TaskType>?,
  var bookingCodes: List<MedicalServiceType>?,
  var accessorAccessLinks: List<AccessLinkModel>?,
  var notificationSettings: NotificationSettings?,
  var phone: String?,
  var phoneVerified: Boolean?,
  var tutorialTasks: List<TaskType>?,
  var socialFeeds: List<SocialFeedModel>?
) {
  /**
   * A null list and an empty list both give false.
   */
  fun hasOutstandingConsents() = (this.outstandingConsents?.count() ?: 0) > 0
  fun hasBehavior(behavior: UserBehaviorType) = (this.behaviors[behavior] ?: false)

  val isFreeUser: Boolean
    get() {
    // The user is free unless canAccessPremiumFeatures is present and true.
    return !hasBehavior(UserBehaviorType.canAccessPremiumFeatures)
  }

  val isSpectator: Boolean
    get() {
    return hasBehavior(UserBehaviorType.canBeSpectator)
  }

  val fullName
    get() = firstName + " " + lastName

  /**
   * Both names must be non-empty, although fullName still joins them with a space when one is
   * empty.
   */
  fun hasFullName() = firstName.isNotEmpty() && this.lastName.isNotEmpty()

  val createdAtLocalDate: LocalDate
    get() = try {
      // If the conversion throws, today's date is used instead.
      DateTimeUtils.toInstant(createdAt).atZone(ZoneId.systemDefault()).toLocalDate()
    } catch (ex: Exception) { LocalDate.now() }

  /**
   * A null token list gives false.
   */
  fun hasFirebaseToken(fbToken: String) = this.fcmRegistrationTokens?.contains(fbToken) ?: false

  // Masks the digits between the country code and the last four characters
  fun getMaskedNumber(): String {
    val phone = this.phone
    if (phone.isNullOrBlank() == true) return ""
    var parsed: Phonenumber.PhoneNumber? = null
    try {
      val phoneUtil = PhoneNumberUtil.getInstance()
      // With no default region, a number without a leading plus fails to parse; parsed then stays
      // null and the prefix length becomes 0.
      parsed = phoneUtil.parse(this.phone, null)
    } catch (_: Exception){}
    val length = parsed?.countryCode?.toString()?.length ?: 0
    // The range starts after the plus and the country code and ends before the last four digits.
    // For example, "+441234567890" (13 chars, code "44") gives 3..8, producing "+44 XXXXXX7890".
    val range = IntRange(length + 1, (this.phone?.length ?: 0) - 5)
    // Numbers too short to mask are returned unchanged.
    if (range.first > range.last) return (this.phone ?: "")
    return phone.replaceRange(range, " " + "X".repeat(range.count()))
  }
}
