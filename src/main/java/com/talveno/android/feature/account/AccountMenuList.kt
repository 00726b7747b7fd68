/*
 * Renders an account menu from an API response. AccountMenuList picks one of three outcomes by
 * response status: a centered spinner, a scrolling list of sections, or a centered message.
 * AccountMenuSection stacks one section's items in a column. AccountMenuItem draws a single row
 * with either a bundled icon or an image loaded from a URL. The same onItemClick callback is
 * passed down unchanged from the list to every row.
 */
package com.talveno.android.feature.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.MenuModel
import com.talveno.android.data.models.MenuSection
import com.talveno.android.data.models.ResponseStatus

@Composable
fun AccountMenuList(menuItems: ApiResponse<List<MenuSection>>, onItemClick: (MenuModel) -> Unit) {
    Box(modifier = Modifier.fillMaxSize()) {

        // Stays "errorMessage" unless a successful response has no items, so tests can tell an
        // empty menu apart from a failure.
        var messageTag = "errorMessage"
        // Branches that draw their own content return from the Box early, so only the empty and
        // error cases reach the Text below with a string.
        val message = when (menuItems.responseStatus) {
            ResponseStatus.LOADING -> {
                CircularProgressIndicator(modifier = Modifier
                    .align(Alignment.Center)
                    .testTag("loadingIndicator"))
                // Returning here skips the message Text, so nothing is drawn over the spinner.
                return@Box
            }

            ResponseStatus.SUCCESS -> {
                // A null list and an empty list both fall through to the empty message, so data =
                // emptyList() ends with the "emptyMessage" tag.
                if (menuItems.data?.isNotEmpty() == true) {
                    LazyColumn(
                        modifier = Modifier.fillMaxHeight(),
                        verticalArrangement = Arrangement.spacedBy(16.dp)) {

                        item(content = topGapItem)
                        // The non-null assertion relies on the check above, which has already
                        // ruled out null data.
                        items(menuItems.data!!) {  menuSection ->
                            Box {
                                AccountMenuSection(menuSection, onItemClick = onItemClick)
                            }
                        }
                        item(content = bottomGapItem)
                    }

                    return@Box
                }

                messageTag = "emptyMessage"
                stringResource(R.string.no_menu_items_available)
            }

            else -> {
                // Covers every status other than loading and success. The server's message is
                // preferred, and the generic string is used only when that message is null.
                menuItems.message ?: stringResource(R.string.generic_error)
            }
        }

        Text(
            text = message,
            modifier = Modifier
                .align(Alignment.Center)
                .testTag(messageTag),
            style = MaterialTheme.typography.body1
        )
    }
}

@Composable
fun AccountMenuSection(section: MenuSection, onItemClick: (MenuModel) -> Unit) {
    Column(
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Rows follow the section's list order, and each row's click handler captures its own
        // item, so the callback receives that row's model.
        section.items.forEach { menuItem ->
            AccountMenuItem(menuItem,
                modifier = Modifier.clickable { onItemClick(menuItem) })
        }
    }
}

@Composable
fun AccountMenuItem(item: MenuModel, modifier: Modifier = Modifier) {
    // The caller's modifier comes before the padding, so the clickable area includes the padded
    // edges of the row.
    Row(verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color.White)
            .padding(16.dp)
            .testTag("itemRow")) {

        // A null or whitespace-only URL such as " " falls back to the local resource id; any other
        // value is fetched remotely.
        if( item.iconUrl.isNullOrBlank() ) {
            Icon(
                painter = painterResource(id = item.iconResId),
                contentDescription = "Item Icon",
                tint = Color.DarkGray)

        } else {
            val context = LocalContext.current
            // Applies the same dark-gray tint as the local icon, so both icon paths look alike.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(item.iconUrl)
                    .crossfade(true)
                    .build(),
                contentDescription = "Item Icon",
                colorFilter = ColorFilter.tint(Color.DarkGray),
            )
        }



        Spacer(modifier = Modifier.width(dimensionResource(R.dimen.space_medium)))

        Text(text = item.menuLabel)
    }
}
