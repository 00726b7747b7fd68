/*
 * Robolectric tests that drive the social SDK's public repositories against a local SocialServer
 * started for each test. setUp points the client at the server and logs a member in, and awaitList
 * polls paged-list queries until they match. The first test joins a community, checks the member
 * filter, uploads an image, posts it and expects it at the head of the global feed. The second
 * expects a post with a banned word to fail with BAN_WORD_FOUND.
 */
package com.elvivik.socialcloud.sdk

import android.net.Uri
import android.os.Looper
import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.elvivik.socialcloud.sdk.core.file.AmityUploadResult
import com.elvivik.socialcloud.sdk.social.AmitySocialClient
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityFilter
import io.reactivex.Flowable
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
        // The server's URL is passed as both URL arguments, so every SDK call reaches the local
        // server.
        val url = server.start()
        AmityCoreClient.setup("test-key", url, url).blockingAwait()
        // Blocks until login completes, so each test starts signed in.
        AmityCoreClient.login("member-1").displayName("Ann").build().submit().blockingAwait()
    }

    @After
    fun tearDown() = server.stop()

    /** Waits (running the main looper, where paged lists deliver) for a list that passes the check. */
    private fun <T : Any> Flowable<PagedList<T>>.awaitList(check: (List<T>) -> Boolean): List<T> {
        // Replaced on every emission; the check and the return work on copies made with toList.
        var latest: List<T> = emptyList()
        val subscription = subscribe { latest = it }
        // Up to 200 rounds with 25 ms sleeps, about five seconds plus looper work, before the test
        // fails. Idling the main looper runs the pending tasks through which paged lists deliver.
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
        // Exactly two communities are expected in this category, none of them joined yet; the
        // member-filtered list must start empty.
        val popular = communities.getCommunities().categoryId("14ad811b695bded43460c7ff6b34f6f0").build().query()
            .awaitList { it.size == 2 }
        assertTrue(popular.none { it.isJoined() })
        communities.getCommunities().filter(AmityCommunityFilter.MEMBER).build().query().awaitList { it.isEmpty() }

        communities.joinCommunity("c-heart-health").blockingAwait()
        // After the join, the member filter must return just the joined community.
        val mine = communities.getCommunities().filter(AmityCommunityFilter.MEMBER).build().query().awaitList { it.size == 1 }
        assertEquals("Heart health", mine.single().displayName)

        // 64 bytes counting 0 to 63 serve as the upload payload.
        val photo = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // The upload emits progress results; only the first COMPLETE one is taken, and its file is
        // cast to an image.
        val image = AmityCoreClient.newFileRepository().uploadImage(Uri.fromFile(photo)).build().transfer()
            .filter { it is AmityUploadResult.COMPLETE }.blockingFirst().let { (it as AmityUploadResult.COMPLETE).getFile() } as AmityImage
        val post = AmitySocialClient.newPostRepository().createPost().targetCommunity("c-heart-health")
            .image(image).text("Morning walk done").build().post().blockingGet()

        // The new post must head the feed, matched by id.
        val feed = AmitySocialClient.newFeedRepository().getGlobalFeed().build().query().awaitList { it.isNotEmpty() }
        assertEquals(post.postId, feed.first().postId)
    }

    @Test
    fun bannedWordIsReportedAsSuch() {
        AmitySocialClient.newCommunityRepository().joinCommunity("c-diabetes").blockingAwait()
        // ignoreElement turns the post into a Completable whose blockingGet returns the error
        // instead of throwing, or null on success; the !! below then fails the test if the post
        // went through.
        val error = AmitySocialClient.newPostRepository().createPost().targetCommunity("c-diabetes")
            .text("Try this miracle cure").build().post().ignoreElement().blockingGet()
        assertEquals(AmityError.BAN_WORD_FOUND, AmityError.from(error!!))
    }
}
