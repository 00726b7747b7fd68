/*
 * Hosts the account menu, drawn with Compose inside a fragment that injects its dependencies on
 * attach. The fragment hands its view model and its base-class click handler to AccountMenuScreen,
 * which observes the menu LiveData and passes the response to AccountMenuList inside PerxTheme.
 */
package com.talveno.android.feature.account

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import com.talveno.android.TalveNoApplication
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.MenuModel
import com.talveno.android.data.models.MenuSection
import com.talveno.android.feature.common.base.BaseMenuFragment
import com.talveno.android.ui.PerxTheme
import kotlin.jvm.JvmStatic

class AccountComposeFragment : BaseMenuFragment() {

    /**
     * Resolved lazily on first read, which happens during composition, so the injection in
     * onAttach must already have set viewModelFactory.
     */
    private val accountViewModel: AccountViewModel by viewModels { viewModelFactory }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the fragment's view lifecycle, not the
            // fragment's, so a recreated view gets a fresh composition.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AccountMenuScreen(
                    accountViewModel = accountViewModel,
                    onItemClick = ::onMenuItemClicked
                )
            }
        }
    }

    override fun onAttach(context: Context) {
        // Runs before onCreateView.
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    companion object {

        @JvmStatic
        fun newInstance(): AccountComposeFragment {
            return AccountComposeFragment()
        }
    }
}

@Composable
fun AccountMenuScreen(
    accountViewModel: AccountViewModel,
    onItemClick: (MenuModel) -> Unit
) {
    // Until the LiveData emits, the list receives a loading response instead of null.
    val menuItemsResponse by accountViewModel.accountMenuItems.observeAsState(
        ApiResponse.loadingResponse<List<MenuSection>>()
    )

    PerxTheme {
        AccountMenuList(
            menuItems = menuItemsResponse,
            onItemClick = onItemClick
        )
    }
}
