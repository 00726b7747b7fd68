/*
 * Shows a health hub menu from an ApiResponse that wraps a list of MenuModel: a spinner while
 * loading, a message when the list is empty or the call fails, and otherwise a header row above a
 * two-column grid of cards. HubMenuList picks what to draw from responseStatus and passes the
 * callbacks down. HubHeader sends taps on its info icon to onInfoClick, and each HubMenuItem card
 * hands its own MenuModel to onItemClick. Test tags mark the loading, empty, error and item states
 * so UI tests can tell them apart.
 */
package com.talveno.android.feature.health.hub

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.MenuModel
import com.talveno.android.data.models.ResponseStatus

@Composable
fun HubMenuList(
    hubMenuItems: ApiResponse<List<MenuModel>>,
    onItemClick: (MenuModel) -> Unit,
    onInfoClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Only LOADING and SUCCESS get their own branches, so every other status value falls
        // through to the error text in the else branch.
        when (hubMenuItems.responseStatus) {
            ResponseStatus.LOADING -> {
                CircularProgressIndicator(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .testTag("loadingIndicator")
                )
            }

            ResponseStatus.SUCCESS -> {
                val menuItems = hubMenuItems.data
                // A SUCCESS response whose data is null counts as empty, just as an empty list
                // does. The header and grid are drawn only when there is at least one item.
                if (menuItems.isNullOrEmpty()) {
                    Text(
                        text = stringResource(R.string.no_menu_items_available),
                        modifier = Modifier
                            .align(Alignment.Center)
                            .testTag("emptyMessage"),
                        style = MaterialTheme.typography.body1
                    )
                } else {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        HubHeader(onInfoClick = onInfoClick)
                        Spacer(modifier = Modifier.height(16.dp))
                        // With two fixed columns the items fill rows left to right. For example,
                        // five items give three rows, and the last row holds a single card. Rows
                        // and columns are both spaced 24dp apart.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(2),
                            contentPadding = PaddingValues(vertical = 8.dp),
                            verticalArrangement = Arrangement.spacedBy(24.dp),
                            horizontalArrangement = Arrangement.spacedBy(24.dp)
                        ) {
                            // Every card gets the same onItemClick callback, and each card passes
                            // its own item when tapped, so the caller can tell which entry was
                            // chosen.
                            items(menuItems) { item ->
                                HubMenuItem(
                                    item = item,
                                    onItemClick = onItemClick
                                )
                            }
                        }
                    }
                }
            }

            else -> {
                // The response's own message is shown when it is not null; otherwise the generic
                // error string resource is used.
                val error = hubMenuItems.message ?: stringResource(R.string.generic_error)
                Text(
                    text = error,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .testTag("errorMessage"),
                    style = MaterialTheme.typography.body1
                )
            }
        }
    }
}

@Composable
fun HubHeader(
    onInfoClick: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label all the width the icon does not use, which pushes the info
        // icon to the end of the row.
        Text(
            text = stringResource(R.string.resources_tools_and_links),
            modifier = Modifier.weight(1f),
            color = colorResource(id = R.color.gray),
            fontSize = 14.sp,
        )
        // clickable comes before size and padding, so the whole 42dp box takes taps, while the
        // drawn icon is inset by 8dp on each side and shows at about 26dp.
        Image(
            painter = painterResource(id = R.drawable.ic_info),
            contentDescription = "Information",
            modifier = Modifier
                .clickable { onInfoClick() }
                .size(42.dp)
                .padding(8.dp)
        )
    }
}


@Composable
fun HubMenuItem(
    item: MenuModel,
    onItemClick: (MenuModel) -> Unit,
    modifier: Modifier = Modifier
) {
    // heightIn sets only a minimum, so a card is at least 110dp tall and can grow for a longer
    // label. Every card carries the same "itemRow" tag, so tests match all the cards at once.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 110.dp)
            .testTag("itemRow")
            .clickable { onItemClick(item) },
        shape = RoundedCornerShape(8.dp),
        elevation = 4.dp
    ) {
        Column(
            modifier = modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null or blank iconUrl falls back to the bundled drawable in iconResId. Otherwise
            // Coil loads the URL and crossfades the image in once it arrives. Both paths give the
            // icon a height of 40dp, so cards line up either way.
            if(item.iconUrl.isNullOrBlank()) {
                Image(
                    painter = painterResource(id = item.iconResId),
                    contentDescription = "Item Icon",
                    modifier = Modifier.height(40.dp)
                )
            } else {
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(item.iconUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = "Item Icon",
                    modifier = Modifier.height(40.dp)
                )
            }


            Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.space_small)))
            // The label is centred under the icon and wraps inside the card's width.
            Text(
                text = item.menuLabel,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}
