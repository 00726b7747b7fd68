/*
 * Renders a rewards card showing the user's points progress toward the next level, driven entirely
 * by a NextLevelState. The state's point values feed a ratio, which is animated and drawn as a
 * gold progress bar with a "0" label on the left and an "X of Y" label on the right. While
 * isLoading is true, the card's content gets a shimmer effect and the progress section stays
 * visible even without point values. A message from the state is always shown at the bottom.
 */
package com.talveno.android.feature.rewards.mylevel.views

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.ProgressIndicatorDefaults
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talveno.android.R
import com.talveno.android.viewmodels.NextLevelState
import com.valentinilk.shimmer.shimmer
import java.text.NumberFormat

/**
 * Stateless apart from the progress animation, so it redraws whenever the caller passes a new
 * NextLevelState.
 */
@Composable
fun NextLevelCard(
    nextLevelState: NextLevelState
) {
    // Both point values may be null, for example while loading. Each use below checks them before
    // reading them.
    val currentUserPoints = nextLevelState.userPoints
    val nextLevelPoints = nextLevelState.nextLevelPoints

    // shimmer() is composable, so the chain is built on each composition rather than in remember;
    // shimmer applies to the content only while loading, not to the card.
    val modifier = run {
        // Only the loading case adds shimmer. Both branches keep the same fill and 16dp padding,
        // so the layout does not shift when loading ends.
        if (nextLevelState.isLoading) {
            Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .shimmer()
        } else {
            Modifier
                .fillMaxWidth()
                .padding(16.dp)
        }
    }

    // The target fraction of the bar, for example 1500 of 3000 points gives 0.5. If either value
    // is missing, the target is 0.
    val progressPercent = if (currentUserPoints !== null && nextLevelPoints !== null) {
        currentUserPoints.toFloat() / nextLevelPoints.toFloat()
    } else {
        0F
    }

    // Progress ranges from 0 to 1
    val progress by animateFloatAsState(
        targetValue = progressPercent,
        animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec,
    )

    // The card itself takes a plain modifier. The shimmer-carrying modifier goes only to the inner
    // Column.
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
            // Progress towards the next level
            if (nextLevelState.isLoading || nextLevelState.nextLevelPoints !== null) {
                // This section also shows while loading with null points, so the title and an
                // empty bar appear under the shimmer.
                Text(
                    text = stringResource(R.string.next_level).uppercase(),
                    color = colorResource(R.color.gray),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )

                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // A fixed start label that sits at the left end of the bar through
                    // SpaceBetween.
                    Text(
                        text = "0",
                        color = colorResource(R.color.gray),
                        fontSize = 14.sp
                    )
                    // The "X of Y" label appears only once both values are known. NumberFormat
                    // uses the default locale's grouping, for example 1500 shows as "1,500" in a
                    // US locale.
                    if (nextLevelState.userPoints !== null && nextLevelState.nextLevelPoints !== null) {
                        Text(
                            text = "${NumberFormat.getInstance().format(nextLevelState.userPoints)} of ${NumberFormat.getInstance().format(nextLevelState.nextLevelPoints)}",
                            color = colorResource(R.color.gray),
                            fontSize = 14.sp,
                        )
                    }
                }
                // Draws the animated value rather than progressPercent, so a change in points
                // eases toward the new fill.
                LinearProgressIndicator(
                    progress = progress,
                    modifier = Modifier
                        .height(16.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp)),
                    color = colorResource(R.color.gold),
                    backgroundColor = colorResource(R.color.gray_e5e5e5)
                )
            }
            // Always shown. A null message becomes empty text, and the 40dp minimum height keeps
            // the card from collapsing.
            Text(
                text = nextLevelState.nextLevelMessage ?: AnnotatedString(""),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 40.dp),
                color = colorResource(R.color.darkGray),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp
            )
        }
    }
}
