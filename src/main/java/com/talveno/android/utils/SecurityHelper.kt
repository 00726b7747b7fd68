/*
 * Reports whether the device has a secure screen lock, choosing the check by SDK level. On M and
 * above it asks KeyguardManager whether the device is secure. Below M it checks the lock-pattern
 * setting first and then the keyguard's secure flag.
 */
package com.talveno.android.utils

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.provider.Settings

class SecurityHelper {
    companion object {
        fun isDeviceScreenLocked(mContext: Context): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isDeviceLocked(mContext)
            } else {
                // The pattern check short-circuits, so the keyguard is queried only when no
                // pattern is reported as enabled.
                isPatternSet(mContext) || isPassOrPinSet(mContext)
            }
        }

        /**
         * The lint suppression relies on the single caller reaching this method only on M or
         * above, where isDeviceSecure exists.
         */
        @SuppressLint("NewApi")
        private fun isDeviceLocked(mContext: Context): Boolean {
            val keyguardManager = mContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            return keyguardManager.isDeviceSecure
        }

        private fun isPatternSet(mContext: Context): Boolean {
            val cr = mContext.contentResolver
            // Any failure reading the setting, such as a missing entry, counts as no pattern, and
            // only the value 1 counts as enabled.
            return try {
                val lockPatternEnable = Settings.Secure.getInt(cr, Settings.Secure.LOCK_PATTERN_ENABLED)
                lockPatternEnable == 1
            } catch (ex: Exception) {
                false
            }

        }

        private fun isPassOrPinSet(mContext: Context): Boolean {
            // Checks whether the device is locked using normal lock settings like pass or pin.
            val keyguardManager = mContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            return keyguardManager.isKeyguardSecure
        }
    }
}
