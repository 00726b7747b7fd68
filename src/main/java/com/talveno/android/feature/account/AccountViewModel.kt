/*
 * Builds the account screen's menu as LiveData: it emits a loading response, waits for the first
 * successful user result from the repository, then emits five menu sections. The section builders
 * depend only on the user passed in. The profile and misc sections add entries according to the
 * user's behaviours. A null user keeps only the entries that are always shown, so the menu still
 * loads without user data.
 */
package com.talveno.android.feature.account

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.MenuItemType
import com.talveno.android.data.models.MenuModel
import com.talveno.android.data.models.MenuSection
import com.talveno.android.data.models.User
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.data.repositories.UserRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.firstOrNull

class AccountViewModel @Inject constructor(
    private val userRepository: UserRepository
) : ViewModel() {

    val accountMenuItems: LiveData<ApiResponse<List<MenuSection>>> =
        liveData {
            emit(ApiResponse.loadingResponse())
            // firstOrNull stops collecting at the first successful emission; if the flow completes
            // without one, user is null and the menu is built without any behaviour-gated items
            // rather than emitting an error.
            val user = userRepository.getUserWithBehaviours(false).firstOrNull { it.isSuccess }?.data
            // The order of these adds fixes the order in which the sections appear on screen.
            val menuItems = mutableListOf<MenuSection>().apply {
                add(getProfileSection(user))
                add(getSettingsSection())
                add(getSignOutSection())
                add(getMiscSection(user))
                add(getLegalsSection())
            }
            emit(ApiResponse.successResponse(menuItems))
        }

    private fun getProfileSection(user: User?) = MenuSection(
        mutableListOf<MenuModel>().apply {
            add(MenuModel(MenuItemType.EDIT_PROFILE))
            // Comparing with true treats a null user and a missing behaviour the same way, so the
            // entry is hidden in both cases.
            if (user?.hasBehavior(UserBehaviorType.canViewSponsor) == true)
                add(MenuModel(MenuItemType.PERX_SPONSOR))
            if (user?.hasBehavior(UserBehaviorType.canViewMedicalConditions) == true)
                add(MenuModel(MenuItemType.EDIT_MEDICAL_CONDITIONS))
            if (user?.hasBehavior(UserBehaviorType.canViewInsurers) == true)
                add(MenuModel(MenuItemType.INSURERS))
            // User-supplied web entries are sorted by ascending position (for example positions 3
            // and 1 give 1 then 3). They sit after the behaviour-gated entries and before the
            // access-control entry.
            user?.menuItems?.sortedBy { menuItem ->
                menuItem.position
            }?.forEach { menuItem ->
                add(MenuModel(MenuItemType.WEB, menuItem))
            }
            add(MenuModel(MenuItemType.HEALTH_INFO_ACCESS_CONTROL))
        }
    )

    private fun getSettingsSection() = MenuSection(
        mutableListOf<MenuModel>().apply {
            add(MenuModel(MenuItemType.SETTINGS))
        }
    )

    private fun getSignOutSection() = MenuSection(
        mutableListOf<MenuModel>().apply {
            add(MenuModel(MenuItemType.SIGN_OUT))
        }
    )

    private fun getMiscSection(user: User?) = MenuSection(
        mutableListOf<MenuModel>().apply {
            // FAQ is always listed, even when the user is null.
            add(MenuModel(MenuItemType.FAQ))
            if (user?.hasBehavior(UserBehaviorType.canContactSupport) == true)
                add(MenuModel(MenuItemType.CONTACT_US))
            if (user?.hasBehavior(UserBehaviorType.canInviteFriends) == true)
                add(MenuModel(MenuItemType.INVITE_FRIEND))
        }
    )

    /**
     * This section is fixed and does not depend on the user.
     */
    private fun getLegalsSection() = MenuSection(
        mutableListOf<MenuModel>().apply {
            add(MenuModel(MenuItemType.ABOUT))
            add(MenuModel(MenuItemType.TERMS_AND_CONDITIONS))
            add(MenuModel(MenuItemType.PRIVACY_POLICY))
            add(MenuModel(MenuItemType.COMMUNITY_GUIDELINES))
            add(MenuModel(MenuItemType.SEND_LOGS))
        }
    )
}
