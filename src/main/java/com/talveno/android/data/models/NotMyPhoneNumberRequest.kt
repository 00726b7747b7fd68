/*
 * A SupportRequest built with the fixed argument "phoneNumberChange".
 */
package com.talveno.android.data.models

class NotMyPhoneNumberRequest : SupportRequest("phoneNumberChange")
