/*
 * Shows the health hub menu as Compose content inside a fragment. Dependencies are injected on
 * attach. The view is a ComposeView whose content watches the view model's menu LiveData and draws
 * the list. Item clicks go to the base class's onMenuItemClicked, and the info click opens a
 * message dialog.
 */
package com.talveno.android.feature.health.hub

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.MenuModel
import com.talveno.android.feature.common.base.BaseMenuFragment
import com.talveno.android.ui.PerxTheme

class HubComposeFragment : BaseMenuFragment() {

    /**
     * The factory is only set by the injection in onAttach, so this lazy view model must not be
     * read before the fragment is attached.
     */
    private val hubViewModel: HubViewModel by viewModels { viewModelFactory }

    //region Components

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        // Disposes the composition when the lifecycle of the view tree it is attached to is
        // destroyed, instead of when the view is detached from its window.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            HubMenuScreen(hubViewModel, ::onMenuItemClicked, ::aboutHealthHub)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val app = requireActivity().application as TalveNoApplication
        app.appComponent.inject(this)
    }

    //endregion

    //region Actions

    fun aboutHealthHub() {
        showMessage(
            getString(R.string.about_health_hub),
            getString(R.string.about_health_hub_description)
        )
    }

    //endregion

    companion object {
        @JvmStatic
        fun newInstance(): HubComposeFragment = HubComposeFragment()
    }
}

@Composable
fun HubMenuScreen(hubViewModel: HubViewModel, onItemClick: (MenuModel) -> Unit, onInfoClick: () -> Unit) {
    // Starts as a loading response, so the list shows its loading state until the LiveData first
    // emits a value.
    val menu = hubViewModel.hubMenuItems.observeAsState(ApiResponse.loadingResponse())
    PerxTheme {
        HubMenuList(menu.value, onItemClick, onInfoClick)
    }
}
