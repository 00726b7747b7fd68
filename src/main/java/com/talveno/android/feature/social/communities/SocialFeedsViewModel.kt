package com.talveno.android.feature.social.communities

/**
 * Fixed string id for the technical feed.
 */
const val TECHNICAL_FEED = "technicalFeedId"
