/*
 * Draws a card that summarises the user's rewards level: a logo loaded from a URL sits above a row
 * that pairs the level with the point total. Every value comes from the one UserLevelState
 * argument and is read again on each recomposition. The only thing held between recompositions is
 * the formatted points string. While isLoading is true, the same layout is drawn under a shimmer
 * effect rather than being swapped for a separate skeleton.
 */
package com.talveno.android.feature.rewards.mylevel.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.talveno.android.R
import com.talveno.android.feature.rewards.mylevel.VerticalDivider
import com.talveno.android.viewmodels.UserLevelState
import com.valentinilk.shimmer.shimmer
import java.text.NumberFormat
import java.util.Locale

/**
 * The caller's modifier applies only to the outer Card, and every inner element builds its own
 * Modifier from scratch.
 */
@Composable
fun MyLevelCard(
    modifier: Modifier = Modifier,
    userLevelState: UserLevelState
) {
    Card(
        modifier = modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        elevation = 2.dp,
    ) {
        Column(
            modifier = run {
                // The two branches differ only in shimmer(), with the same width and padding, so
                // the content does not shift when loading finishes.
                if (userLevelState.isLoading) {
                    Modifier
                        .fillMaxWidth()
                        .padding(16.dp)
                        .shimmer()
                } else {
                    Modifier
                        .fillMaxWidth()
                        .padding(16.dp)
                }
            },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val context = LocalContext.current
            // The badge drawable shows while the request is in flight, and Coil uses the fallback
            // when logoUrl is null. With crossfade, the loaded logo fades in over the badge.
            // weight(1f) gives the image whatever height the Column has left after the spacer and
            // the stats row.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(userLevelState.logoUrl)
                    .crossfade(true)
                    .build(),
                contentDescription = null,
                placeholder = painterResource(R.drawable.level_placeholder_badge),
                fallback = painterResource(R.drawable.level_placeholder_badge),
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            )

            Spacer(Modifier.height(24.dp))

            // SpaceEvenly puts equal gaps around the level column, the divider and the points
            // column.
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Locale.ROOT keeps the uppercasing independent of device casing rules, so a
                    // Turkish locale does not turn "i" into a dotted capital.
                    Text(
                        text = stringResource(R.string.my_level).uppercase(Locale.ROOT),
                        color = colorResource(R.color.gray),
                        fontSize = 14.sp
                    )

                    Spacer(Modifier.height(8.dp))

                    Text(
                        text = (userLevelState.level ?: "-").toString(),
                        color = colorResource(R.color.gold),
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                VerticalDivider(
                    height = 64.dp
                )

                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.my_points).uppercase(Locale.ROOT),
                        color = colorResource(R.color.gray),
                        fontSize = 14.sp
                    )

                    Spacer(Modifier.height(8.dp))

                    // Keyed on points, so the formatting runs again only when the point total
                    // changes. NumberFormat.getInstance uses the default locale's grouping, so
                    // 12500 shows as "12,500" in US English and "12.500" in German. Null points
                    // render as "-", matching the level column.
                    val formattedPoints = remember(userLevelState.points) {
                        userLevelState.points?.let { points ->
                            NumberFormat.getInstance().format(points)
                        } ?: "-"
                    }

                    Text(
                        text = formattedPoints,
                        color = colorResource(R.color.gold),
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
