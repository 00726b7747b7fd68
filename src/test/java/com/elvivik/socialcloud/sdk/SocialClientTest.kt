package com.elvivik.socialcloud.sdk

import android.net.Uri
import android.os.Looper
import androidx.paging.ExperimentalPagingApi
import androidx.paging.PagedList
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import androidx.sqlite.db.SupportSQLiteDatabase
import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.elvivik.socialcloud.sdk.core.file.AmityUploadResult
import com.elvivik.socialcloud.sdk.social.AmitySocialClient
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityFilter
import com.elvivik.socialcloud.sdk.social.data.post.PostEntityMapper
import com.elvivik.socialcloud.sdk.social.data.post.PostLocalDataStore
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.elvivik.socialcloud.sdk.socket.util.EkoGson
import com.syvavia.ekosdk.internal.api.dto.EkoPostDto
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.social.SocialServer
import java.io.File

/** The social calls the app makes, through the SDK, against the SDK backend's stand-in on this machine. */
@RunWith(RobolectricTestRunner::class)
class SocialClientTest {

    private val server = SocialServer()

    @Before
    fun setUp() {
        val url = server.start()
        AmityCoreClient.setup("test-key", url, url).blockingAwait()
        AmityCoreClient.login("member-1").displayName("Ann").build().submit().blockingAwait()
    }

    @After
    fun tearDown() = server.stop()

    /** Waits (running the main looper, where paged lists deliver) for a list that passes the check. */
    private fun <T : Any> Flowable<PagedList<T>>.awaitList(check: (List<T>) -> Boolean): List<T> {
        var latest: List<T> = emptyList()
        val subscription = subscribe { latest = it }
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check(latest.toList())) return latest.toList().also { subscription.dispose() }
            Thread.sleep(25)
        }
        subscription.dispose()
        throw AssertionError("list never matched: $latest")
    }

    @Test
    fun joinPostWithImageAndSeeItInTheGlobalFeed() {
        val communities = AmitySocialClient.newCommunityRepository()
        val popular = communities.getCommunities().categoryId("14ad811b695bded43460c7ff6b34f6f0").build().query()
            .awaitList { it.size == 2 }
        assertTrue(popular.none { it.isJoined() })
        communities.getCommunities().filter(AmityCommunityFilter.MEMBER).build().query().awaitList { it.isEmpty() }

        communities.joinCommunity("c-heart-health").blockingAwait()
        val mine = communities.getCommunities().filter(AmityCommunityFilter.MEMBER).build().query().awaitList { it.size == 1 }
        assertEquals("Heart health", mine.single().displayName)

        val photo = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val image = AmityCoreClient.newFileRepository().uploadImage(Uri.fromFile(photo)).build().transfer()
            .filter { it is AmityUploadResult.COMPLETE }.blockingFirst().let { (it as AmityUploadResult.COMPLETE).getFile() } as AmityImage
        val post = AmitySocialClient.newPostRepository().createPost().targetCommunity("c-heart-health")
            .image(image).text("Morning walk done").build().post().blockingGet()

        val feed = AmitySocialClient.newFeedRepository().getGlobalFeed().build().query().awaitList { it.isNotEmpty() }
        assertEquals(post.postId, feed.first().postId)
    }

    @Test
    fun bannedWordIsReportedAsSuch() {
        AmitySocialClient.newCommunityRepository().joinCommunity("c-diabetes").blockingAwait()
        val error = AmitySocialClient.newPostRepository().createPost().targetCommunity("c-diabetes")
            .text("Try this miracle cure").build().post().ignoreElement().blockingGet()
        assertEquals(AmityError.BAN_WORD_FOUND, AmityError.from(error!!))
    }

    /** Works on the SDK's database off the main thread, as Room requires. */
    private fun <T : Any> onDb(block: (SupportSQLiteDatabase) -> T): T =
        Single.fromCallable { block(UserDatabase.get().openHelper.writableDatabase) }.subscribeOn(Schedulers.io()).blockingGet()

    /** The ids the community post feeds hold. */
    private fun communityFeedIds() =
        onDb { db -> db.query("SELECT id FROM amity_paging_id WHERE nonce = 107").use { c -> List(c.count) { c.moveToNext(); c.getString(0) } } }

    private fun until(what: String, check: () -> Boolean) {
        repeat(200) { shadowOf(Looper.getMainLooper()).idle(); if (check()) return; Thread.sleep(25) }
        throw AssertionError("never: $what")
    }

    @Test
    @OptIn(ExperimentalPagingApi::class)
    fun newPostsWithTheSameUpdateTimeBothJoinTheCommunityFeed() {
        val scope = MainScope()
        val presenter = object : PagingDataPresenter<AmityPost>() { override suspend fun presentPagingDataEvent(event: PagingDataEvent<AmityPost>) {} }
        val feed = AmitySocialClient.newPostRepository().getPosts().targetCommunity("c-heart-health").build().getPagingData()
            .subscribe { scope.launch { presenter.collectFrom(it) } }
        try {
            until("first page") { communityFeedIds().isNotEmpty() }  // from here on, newer posts are watched for
            for ((id, day) in listOf("p-new-1" to 1, "p-new-2" to 2)) {
                PostLocalDataStore().savePosts(PostEntityMapper().map(listOf(EkoGson.get().fromJson("""{"postId": "$id", "targetType": "community",
                    "targetId": "c-heart-health", "postedUserId": "peer-1", "dataType": "text", "data": {"text": "Hello"},
                    "createdAt": "2099-01-0${day}T00:00:00.000Z", "updatedAt": "2099-01-01T00:00:00.000Z"}""", EkoPostDto::class.java))))
                    .subscribeOn(Schedulers.io()).blockingAwait()
                until("$id in the feed") { id in communityFeedIds() }
            }
        } finally {
            feed.dispose(); scope.cancel()
            // the SDK's cache outlives the test: leave the feed as a fresh run finds it
            onDb { it.execSQL("DELETE FROM amity_paging_id WHERE nonce = 107"); it.execSQL("DELETE FROM post WHERE postId LIKE 'p-new-%'") }
        }
    }
}
