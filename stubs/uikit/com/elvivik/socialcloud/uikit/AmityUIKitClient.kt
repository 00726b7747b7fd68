// Stand-in for the social SDK UI kit's entry point (com.elvivik.socialcloud.uikit, not served by any
// registry): holds the one set of social UI settings that every feed screen reads.
package com.elvivik.socialcloud.uikit

import com.elvivik.socialcloud.uikit.social.AmitySocialUISettings

object AmityUIKitClient {

    // Read both as a property and through getSocialUISettings(), so the getter gets another JVM name.
    @get:JvmName("socialUISettings")
    val socialUISettings: AmitySocialUISettings = AmitySocialUISettings()

    fun getSocialUISettings(): AmitySocialUISettings = socialUISettings
}
