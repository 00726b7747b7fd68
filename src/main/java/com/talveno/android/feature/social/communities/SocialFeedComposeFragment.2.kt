package com.talveno.android.feature.social.communities

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.SocialFeedModel
import com.talveno.android.feature.social.communities.views.CommunityList
import com.talveno.android.ui.PerxTheme

/**
 * Shows the community list inside the app theme and forwards item clicks unchanged.
 */
@Composable
fun SocialFeedsScreen(socialFeedsViewModel: SocialFeedsViewModel, onItemClick: (SocialFeedModel) -> Unit) {

    // Until the LiveData emits, the list gets a loading response instead of null.
    val communityItems by socialFeedsViewModel.allSocialFeeds.observeAsState(ApiResponse.loadingResponse())

    PerxTheme {
        CommunityList(
            communityFeeds = communityItems,
            onItemClick = onItemClick
        )
    }
}
