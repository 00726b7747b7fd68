/*
 * Draws a card with a title and a heart icon next to the count, all taken from one HeartsState.
 * isLoading only chooses the modifier of the inner column, so the shimmer covers the padded
 * content while the card itself stays still. The count is shown whether or not loading is in
 * progress, so a known count still appears under the shimmer.
 */
package com.talveno.android.feature.rewards.mylevel.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talveno.android.R
import com.talveno.android.viewmodels.HeartsState
import com.valentinilk.shimmer.shimmer

/**
 * The user's heart count, in the same card style as the level cards. While loading, the content
 * shimmers; a count not known yet shows as "-".
 */
@Composable
fun HeartsCard(heartsState: HeartsState) {
    // Both branches keep the same full width and 16dp padding, so the layout does not shift when
    // loading ends.
    val modifier = if (heartsState.isLoading) {
        Modifier.fillMaxWidth().padding(16.dp).shimmer()
    } else {
        Modifier.fillMaxWidth().padding(16.dp)
    }

    // The card has no padding of its own. The spacing comes from the inner column's modifier.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        elevation = 2.dp
    ) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // uppercase() uses locale-independent rules, so the title is capitalised the same way
            // on every device locale.
            Text(
                text = stringResource(R.string.my_hearts).uppercase(),
                color = colorResource(R.color.gray),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon is decorative, so contentDescription is null and accessibility services
                // skip it, while the count next to it is still read.
                Image(
                    painter = painterResource(R.drawable.heart_unlocked),
                    contentDescription = null,
                    modifier = Modifier.size(32.dp)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = heartsState.heartsCount?.toString() ?: "-",
                    color = colorResource(R.color.redHeart),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
