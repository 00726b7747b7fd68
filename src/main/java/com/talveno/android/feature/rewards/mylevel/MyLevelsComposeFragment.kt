/*
 * Shows the user's level screen as a Compose UI hosted in a fragment. The fragment gets its
 * ViewModelFactory injected in onAttach. In onCreate it obtains a MyLevelViewModel scoped to the
 * parent fragment when there is one, and onCreateView builds a ComposeView that renders
 * MyLevelScreen. MyLevelScreen turns the ViewModel's LiveData into Compose state and stacks a
 * levels row, a current-level card, a next-level card and, when prizes can't be won, a hearts
 * card.
 */
package com.talveno.android.feature.rewards.mylevel

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.TalveNoApplication
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.viewmodels.MyLevelViewModel
import javax.inject.Inject
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.talveno.android.feature.rewards.mylevel.views.HeartsCard
import com.talveno.android.feature.rewards.mylevel.views.LevelsRow
import com.talveno.android.feature.rewards.mylevel.views.MyLevelCard
import com.talveno.android.feature.rewards.mylevel.views.NextLevelCard
import com.talveno.android.ui.PerxTheme
import com.talveno.android.viewmodels.HeartsState
import com.talveno.android.viewmodels.NextLevelState
import com.talveno.android.viewmodels.UserLevelState

class MyLevelsComposeFragment : BaseFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var myLevelViewModel: MyLevelViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoping to the parent fragment lets fragments under the same parent share one
        // MyLevelViewModel; with no parent, the ViewModel lives only as long as this fragment.
        val owner = parentFragment ?: this

        myLevelViewModel = ViewModelProviders.of(owner, viewModelFactory).get(MyLevelViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the view tree's lifecycle, that is, the
            // fragment's view rather than the fragment itself, so the composition is rebuilt on
            // each onCreateView.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MyLevelScreen(myLevelViewModel)
            }
        }
    }

    override fun onAttach(context: Context) {
        // Injection must happen here, before onCreate reads viewModelFactory; reading the
        // uninitialized lateinit would throw.
        super.onAttach(context)

        (requireActivity().application as TalveNoApplication)
            .appComponent.inject(this)
    }

    companion object {
        @JvmStatic
        fun newInstance() = MyLevelsComposeFragment()
    }
}

@Composable
fun MyLevelScreen(myLevelViewModel: MyLevelViewModel) {
    // Each observeAsState value is used until its LiveData emits: zero levels and loading states,
    // so the first frame shows the progress bar, which depends only on userLevelState.
    val levelsCount by myLevelViewModel.levelsCount.observeAsState(0)
    val userLevelState by myLevelViewModel.userLevelState.observeAsState(UserLevelState(isLoading = true))
    val nextLevelState by myLevelViewModel.nextLevelState.observeAsState(NextLevelState(isLoading = true))
    val heartsState by myLevelViewModel.heartsState.observeAsState(HeartsState(isLoading = true))
    // With no initial value, canWinPrizes stays null until an emission, and the hearts section
    // shows only when it is exactly false.
    val canWinPrizes by myLevelViewModel.canWinPrizes.observeAsState()

    PerxTheme {
        Box(contentAlignment = Alignment.TopStart) {
            // Progress bar for loading
            if (userLevelState.isLoading) {
                LinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(4.dp)
                )
            }

            // Column's scope is what lets MyLevelCard use Modifier.weight to take the height left
            // over by the other children.
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(8.dp))

                // Top row: Levels + Current Level
                LevelsRow(levelsCount, userLevelState.level)

                Spacer(modifier = Modifier.height(20.dp))

                // My Level card
                MyLevelCard(modifier = Modifier.weight(1f), userLevelState)

                Spacer(modifier = Modifier.height(16.dp))

                // Next Level
                NextLevelCard(nextLevelState)

                // Hearts section
                if (canWinPrizes == false) {
                    Spacer(modifier = Modifier.heightIn(min = 16.dp))
                    HeartsCard(heartsState)
                }

                Spacer(modifier = Modifier.height(32.dp))
            }
        }
    }
}

/**
 * Draws a thin vertical rule as a Box of the given height and thickness, filled with color, which
 * defaults to the theme's onSurface at 12% alpha.
 */
@Composable
fun VerticalDivider(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colors.onSurface.copy(alpha = 0.12f),
    thickness: Dp = 1.5.dp,
    height: Dp = 32.dp
) {
    Box(
        modifier
            .height(height)
            .width(thickness)
            .background(color)
    )
}
