/*
 * Supplies the social screens with LiveData for five things: the user's social feeds plus one help
 * entry, the communities the user belongs to, a signal when the newest global-feed post changes, a
 * single community, and the result of joining communities. The first three getters build their
 * LiveData on the first call and return that same instance afterwards, so every observer shares
 * one query. Each RxJava subscription started here goes into allDisposables, and onCleared
 * disposes all of them. The coroutine work runs in viewModelScope or in a liveData builder. The
 * category used for the bulk join depends on the user's region, read through localDataManager.
 */
package com.talveno.android.feature.social.communities

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.elvivik.socialcloud.sdk.social.AmitySocialClient
import com.elvivik.socialcloud.sdk.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityFilter
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.CountryRegion
import com.talveno.android.data.models.SocialFeedModel
import com.talveno.android.data.repositories.CommunitiesRepository
import com.talveno.android.data.repositories.UserRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import timber.log.Timber

class SocialFeedsViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val communitiesRepository: CommunitiesRepository,
    private val localDataManager: LocalDataManager
): ViewModel() {

    /**
     * Every stream started by the getters, by getAmityCommunity and by joinAllCommunities is kept
     * here until onCleared. getAmityCommunity adds a new entry on each call.
     */
    private val allDisposables = ArrayList<Disposable>()
    /**
     * Holds the user's feeds followed by the help entry, and this same list instance is posted as
     * the success data.
     */
    private val allCommunities = ArrayList<SocialFeedModel>()

    /**
     * Stays null until the first getAllSocialFeeds call, and that null check keeps the load to
     * once per ViewModel.
     */
    private var liveAllSocialFeeds: MutableLiveData<ApiResponse<List<SocialFeedModel>>>? = null

    fun getAllSocialFeeds(): LiveData<ApiResponse<List<SocialFeedModel>>> {
        if (liveAllSocialFeeds == null) {
            liveAllSocialFeeds = MutableLiveData(ApiResponse.loadingResponse())
            viewModelScope.launch {
                // The predicate skips loading states and suspends until the first settled user
                // value arrives. If the flow ends without one, itemUser is null and the list holds
                // only the help entry.
                val itemUser = userRepository.getUserWithBehaviours(false).firstOrNull {
                    !it.isLoading
                }
                val socialFeeds = itemUser?.data?.socialFeeds ?: emptyList()
                allCommunities.clear()
                allCommunities.addAll(socialFeeds)

                // Extra entry for reporting technical difficulties
                val help = SocialFeedModel(
                    "technicalFeedId",
                    TalveNoApplication.instance.getString(R.string.tech_difficulties),
                    TalveNoApplication.instance.getString(R.string.tech_difficulties_subtitle),
                    "ic_help",
                    null
                )
                // The help entry always goes last, so three feeds give a four-item success list
                // and no feeds gives one item. Its id equals TECHNICAL_FEED.
                allCommunities.add(help)
                liveAllSocialFeeds?.postValue(ApiResponse.successResponse(allCommunities))
            }
        }
        return liveAllSocialFeeds!!
    }

    /**
     * Null until the first getUserSocialFeeds call; later calls reuse the same LiveData and the
     * same membership query.
     */
    private var liveUserSocialFeeds: MutableLiveData<List<SocialFeedModel>>? = null

    fun getUserSocialFeeds(): LiveData<List<SocialFeedModel>> {
        if (liveUserSocialFeeds == null) {
            liveUserSocialFeeds = MutableLiveData()
            val repository = AmitySocialClient.newCommunityRepository()
            // Every emission of member communities replaces the whole posted list, and each
            // SocialFeedModel keeps the community object as its last argument.
            val allCommunitiesData = repository.getCommunities()
                .filter(AmityCommunityFilter.MEMBER)
                .build().query()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    Timber.w("User Feed on next: ${it.size}")
                    liveUserSocialFeeds?.postValue(it.map { community ->
                        SocialFeedModel(
                            community.communityId,
                            community.displayName,
                            community.description,
                            community.avatar?.getUrl(), community
                        )
                    })
                }.subscribe()
            allDisposables.add(allCommunitiesData)
        }
        return liveUserSocialFeeds!!
    }

    /**
     * Id of the newest post seen so far. It starts as null, so an empty first emission raises no
     * event.
     */
    private var lastPostAvailableId: String? = null
    private var liveNewPostAvailable: MutableLiveData<Unit>? = null

    fun getNewPostAvailable(): LiveData<Unit> {
        if (liveNewPostAvailable == null) {
            liveNewPostAvailable = MutableLiveData()

            val repository = AmitySocialClient.newFeedRepository()
            val allCommunitiesData = repository.getGlobalFeed()
                .build().query()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    Timber.w("Number of posts: ${it.size} and header ${it.firstOrNull()}")
                    // Only a change in the head post id fires the event. For example, emissions
                    // headed by A, A, B post twice, and an empty list after A posts once and
                    // resets the id to null.
                    if (lastPostAvailableId != it.firstOrNull()?.postId) {
                        Timber.w("Emiting new post event")
                        lastPostAvailableId = it.firstOrNull()?.postId
                        liveNewPostAvailable?.postValue(Unit)
                    }
                }.subscribe()
            allDisposables.add(allCommunitiesData)
        }
        return liveNewPostAvailable!!
    }

    /**
     * Not cached, so each call makes a new LiveData and a new subscription, and these last until
     * onCleared.
     */
    fun getAmityCommunity(communityId: String): LiveData<ApiResponse<AmityCommunity>> {
        val communityLiveData: MutableLiveData<ApiResponse<AmityCommunity>> = MutableLiveData(ApiResponse.loadingResponse())

        // The empty error handler passed to subscribe stops the failure, already reported by
        // doOnError, from reaching RxJava's global error handler.
        val getCommunity = AmitySocialClient.newCommunityRepository()
            .getCommunity(communityId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Equal emissions are not posted again, so observers see a new success only when
                // the community differs from the stored data.
                if (it != communityLiveData.value?.data) {
                    communityLiveData.postValue(ApiResponse.successResponse(it))
                }
            }
            .doOnError {
                communityLiveData.postValue(ApiResponse.errorResponse(it.message))
            }
            .subscribe({}, {})
        allDisposables.add(getCommunity)
        return communityLiveData
    }

    /**
     * Joins every community in the region's default category, using only the first non-empty page
     * of the query.
     */
    fun joinAllCommunities() {
        // Join only once, on the first non-empty page
        var isSubscribing = false
        val repository = AmitySocialClient.newCommunityRepository()
        val joinCommunities = repository.getCommunities()
            .categoryId(getDefaultCategoryId())
            .build().query()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // The flag makes later emissions do nothing. For example, pages [], [c1, c2], [c1,
                // c2, c3] join only c1 and c2.
                if (it.size > 0 && !isSubscribing) {
                    isSubscribing = true
                    it.forEach { community ->
                        repository.joinCommunity(community.communityId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnComplete {
                            }
                            .doOnError {
                            }
                            .subscribe()
                    }
                }
            }
            .doOnComplete {
            }
            .subscribe()
        allDisposables.add(joinCommunities)
    }

    /**
     * Emits loading first, then waits for a settled user value, then emits whatever the
     * repository's join returns.
     */
    fun joinACommunity(communityId: String): LiveData<ApiResponse<Unit>> = liveData {
        emit(ApiResponse.loadingResponse())
        val itemUser = userRepository.getUserWithBehaviours(false).firstOrNull {
            !it.isLoading
        }
        // Falls back to the literal id "me" when no user id is available.
        val userId = itemUser?.data?.userId ?: "me"
        emit(communitiesRepository.joinCommunity(communityId, userId))
    }

    override fun onCleared() {
        Timber.w("Clearing view model!")
        // Disposing here ends every stream the getters started, so none of them posts after the
        // ViewModel is gone.
        allDisposables.forEach {
            it.dispose()
        }
        super.onCleared()
    }

    // Default community category for the user's region
    private fun getDefaultCategoryId(): String {
        // Each region maps to a fixed category id, and both demo regions share one id. As a
        // returned expression, the when must cover every region.
        return when (CountryRegion.getUserRegion(localDataManager)) {
            CountryRegion.AU -> {
                "14ad811b695bded43460c7ff6b34f6f0"
            }
            CountryRegion.US -> {
                "924ae0e931dc652cd5048d065b25b1ad"
            }
            CountryRegion.AU_DEMO, CountryRegion.US_DEMO -> {
                "fbd015be070f048751af45f525e8a437"
            }
        }
    }
}

/**
 * Same id as the help entry added in getAllSocialFeeds, so callers can tell that entry apart from
 * real feeds.
 */
const val TECHNICAL_FEED = "technicalFeedId"
