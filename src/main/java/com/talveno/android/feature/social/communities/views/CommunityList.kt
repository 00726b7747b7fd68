/*
 * Shows a list of communities from an ApiResponse wrapper in Jetpack Compose. CommunityList checks
 * the response status and shows one of four states: a centered spinner while loading, a card with
 * a lazily built list of clickable rows when data holds at least one entry, an empty-state text
 * for a successful but null or empty list, and the response message or a fallback string for any
 * other status. Each row's content comes from CommunityItem, while the click handling and divider
 * are set in CommunityList. Test tags on each state let UI tests tell which state was drawn.
 */
package com.talveno.android.feature.social.communities.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.IconType
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.SocialFeedModel

@Composable
fun CommunityList(
    communityItems: ApiResponse<List<SocialFeedModel>>,
    onItemClick: (SocialFeedModel) -> Unit
) {
    Box(
        modifier = Modifier
            .background(colorResource(R.color.screenBackground))
            .padding(16.dp)
    ) {
        // Every status other than LOADING and SUCCESS falls to the last else and shows as an
        // error.
        when (communityItems.responseStatus) {
            ResponseStatus.LOADING -> {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center).testTag("loadingIndicator")
                )
            }
            ResponseStatus.SUCCESS -> {
                when {
                    // Elvis binds tighter than the comparison, so this reads as (size ?: 0) > 0.
                    // For example, null data gives 0 and a list of 3 gives 3, so only the second
                    // shows the list.
                    communityItems.data?.size ?: 0 > 0 -> {
                        Card {
                            LazyColumn {
                                // The non-null assertion depends on the check just above, which
                                // only lets non-null, non-empty data reach this branch.
                                items(communityItems.data!!) { item ->
                                    Box(
                                        modifier = Modifier.clickable {
                                            // The clickable sits on the wrapping Box, so a tap
                                            // anywhere on the row passes that row's model to the
                                            // caller.
                                            onItemClick(item)
                                        }.testTag("itemRow")
                                    ) {
                                        CommunityItem(item)
                                    }
                                    // A divider follows every row, including the last one.
                                    Divider()
                                }
                            }
                        }
                    }
                    else -> {
                        Text(
                            text = stringResource(id = R.string.no_communities_available),
                            style = MaterialTheme.typography.body1,
                            modifier = Modifier.align(Alignment.Center).testTag("emptyMessage")
                        )
                    }
                }
            }
            else -> {
                // A null message falls back to the generic error string.
                Text(
                    text = communityItems.message ?: stringResource(R.string.generic_error),
                    style = MaterialTheme.typography.body1,
                    modifier = Modifier.align(Alignment.Center).testTag("errorMessage")
                )
            }
        }
    }
}

@Composable
fun CommunityItem(item: SocialFeedModel) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val context = LocalContext.current
        // The when is used as an expression, so it must cover every IconType. A web icon loads
        // from the icon value and a local icon loads from its resource id.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(
                    when (item.iconType) {
                        IconType.WEB_IMAGE -> item.icon
                        IconType.LOCAL_IMAGE -> item.iconResourceId
                    }
                )
                .crossfade(true)
                .build(),
            modifier = Modifier.size(36.dp),
            contentDescription = null
        )
        // weight(1f) gives the text column all the leftover width, which pushes the arrow to the
        // trailing edge.
        Column(
            modifier = Modifier.weight(1f).padding(horizontal = 16.dp)
        ) {
            // A null title or subtitle is shown as empty text instead of failing.
            Text(
                text = item.title ?: "",
                style = MaterialTheme.typography.subtitle1
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = item.subtitle ?: "",
                style = MaterialTheme.typography.subtitle2
            )
        }
        // The arrow has a content description, but the icon above it does not.
        Image(painter = painterResource(id = R.drawable.arrow_right),
              contentDescription = stringResource(id = R.string.right_arrow_icon))
    }
}
