package com.talveno.android.feature.social.communities
