/*
 * Builds the hub menu as LiveData: it emits a loading state, waits for the first successful user
 * result from the repository, and adds one built-in entry for each behaviour the user has. It then
 * appends the user's health menu links and emits the whole list as a success.
 */
package com.talveno.android.feature.health.hub

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.MenuItemType
import com.talveno.android.data.models.MenuModel
import com.talveno.android.data.models.User
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.data.repositories.UserRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.firstOrNull

class HubViewModel @Inject constructor(private val userRepository: UserRepository) : ViewModel() {
    // Built once per view model, so recompositions that read it keep the same LiveData.
    val hubMenuItems: LiveData<ApiResponse<List<MenuModel>>> =
        liveData {
            emit(ApiResponse.loadingResponse())
            // firstOrNull skips failed or loading results and waits for the first success. If the
            // flow ends without one, the result is null, user is null, and the checks below add
            // nothing.
            val response = userRepository.getUserWithBehaviours(freshGet = false).firstOrNull { res -> res.isSuccess }
            val user = response?.data

            val menuItemList: MutableList<MenuModel> = ArrayList()

            // The order of these checks fixes the on-screen order of the built-in entries, which
            // always come before the web links.
            if ((user)?.hasBehavior(UserBehaviorType.canViewMeasurements) == true) {
                menuItemList.add(MenuModel(MenuItemType.MY_MEASUREMENTS))
            }
            if ((user)?.hasBehavior(UserBehaviorType.canViewHealthInsights) == true) {
                menuItemList.add(MenuModel(MenuItemType.INSIGHTS))
            }
            if ((user)?.hasBehavior(UserBehaviorType.canSubmitDocuments) == true) {
                menuItemList.add(MenuModel(MenuItemType.SUBMIT_DOCUMENT))
            }
            if ((user)?.hasBehavior(UserBehaviorType.canViewHealthSummary) == true) {
                menuItemList.add(MenuModel(MenuItemType.HEALTH_SUMMARY))
            }
            if ((user)?.hasBehavior(UserBehaviorType.canBookAppointment) == true) {
                menuItemList.add(MenuModel((MenuItemType.BOOK_APPOINTMENT)))
            }

            //Populate health menu items
            user?.healthMenuItems?.sortedBy { it.position }?.forEach {
                // Web entries are appended in ascending position order, for example positions 3,
                // 1, 2 come out as 1, 2, 3.
                menuItemList.add(MenuModel(MenuItemType.WEB, it))
            }

            // Success is emitted even with no user, so the screen then gets an empty list rather
            // than an error.
            emit(ApiResponse.successResponse(menuItemList))
        }
}
