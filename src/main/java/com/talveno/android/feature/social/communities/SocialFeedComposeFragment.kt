/*
 * Hosts a Compose screen that lists social feeds and opens the one the user taps. onAttach injects
 * the factory that the lazy viewModels delegate reads when the composition first touches
 * socialFeedsViewModel. SocialFeedsScreen observes the feeds LiveData as Compose state and passes
 * clicks back to showCommunityFeed. That method either opens the help center or starts the
 * community feed activity with the feed id.
 */
package com.talveno.android.feature.social.communities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import com.talveno.android.TalveNoApplication
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.SocialFeedModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.social.newsfeed.AmityCommunityFeedWrapperActivity
import com.talveno.android.utils.IntercomHelper
import javax.inject.Inject
import kotlin.jvm.JvmStatic
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.feature.social.communities.views.CommunityList
import com.talveno.android.ui.PerxTheme

class SocialFeedComposeFragment : BaseFragment() {
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    /**
     * Lazy delegate: the factory is read only on first access, inside setContent, after injection
     * has happened.
     */
    val socialFeedsViewModel: SocialFeedsViewModel by viewModels { viewModelFactory }

    companion object {
        @JvmStatic
        fun newInstance() = SocialFeedComposeFragment()
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ComposeView(requireContext()).apply {
        // Ties disposal of the composition to the view tree's lifecycle, so it is released when
        // the fragment's view is destroyed.
        setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        setContent {
            // The function reference keeps navigation in the fragment, which owns the activity
            // needed to start activities.
            SocialFeedsScreen(socialFeedsViewModel = socialFeedsViewModel, ::showCommunityFeed)
        }
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    private fun showCommunityFeed(feed: SocialFeedModel){
        val actualFeedId = feed.feedId
        // The technical feed opens the help center instead of a community feed
        if(actualFeedId == "technicalFeedId") {
            IntercomHelper.showHelpCenter()
        } else {
            val intent = Intent(requireActivity(), AmityCommunityFeedWrapperActivity::class.java)
            // Passes the raw feed id; the key string has to match the one
            // AmityCommunityFeedWrapperActivity reads.
            intent.putExtra("argAmityCommunityId", actualFeedId)
            startActivity(intent)
        }
    }
}

@Composable
fun SocialFeedsScreen(socialFeedsViewModel: SocialFeedsViewModel, onItemClick: (SocialFeedModel) -> Unit) {

    // Starting from a loading response gives CommunityList a value to render before the LiveData
    // emits its first result.
    val communityItems by socialFeedsViewModel.getAllSocialFeeds().observeAsState(ApiResponse.loadingResponse())

    PerxTheme {
        CommunityList(
            communityItems = communityItems,
            onItemClick = onItemClick
        )
    }
}
