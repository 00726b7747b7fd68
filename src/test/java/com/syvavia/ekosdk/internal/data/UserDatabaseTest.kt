/*
 * Robolectric tests of the SDK's Room cache. Server-style JSON is parsed into DTOs with EkoGson,
 * mapped to entities and saved through DAOs. It is then read back through paged DataSource
 * factories and mapped to public models. Room work runs through offMain, and firstPage turns a
 * factory into the rows of its initial load.
 */
package com.syvavia.ekosdk.internal.data

import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.test.core.app.ApplicationProvider
import com.elvivik.socialcloud.sdk.social.community.AmityCommunitySortOption
import com.elvivik.socialcloud.sdk.social.data.community.CommunityEntityMapper
import com.elvivik.socialcloud.sdk.social.data.community.CommunityModelMapper
import com.elvivik.socialcloud.sdk.social.data.post.PostEntityMapper
import com.elvivik.socialcloud.sdk.social.data.post.PostModelMapper
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.elvivik.socialcloud.sdk.socket.util.EkoGson
import com.syvavia.ekosdk.internal.api.dto.EkoCommunityDto
import com.syvavia.ekosdk.internal.api.dto.EkoPostDto
import com.syvavia.ekosdk.internal.entity.GlobalPostEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** Server JSON → DTO → entity → the cache's paged queries → public model, on an in-memory UserDatabase. */
@RunWith(RobolectricTestRunner::class)
class UserDatabaseTest {

    private lateinit var db: UserDatabase

    @Before
    fun open() {
        // A new database is opened before each test and closed after it, so tests share no rows.
        db = BaseRoomDatabase.init(ApplicationProvider.getApplicationContext(), UserDatabase::class.java, "user", null, true)
    }

    @After
    fun close() = db.close()

    /** Room refuses the main thread, which is the test's thread under Robolectric. */
    private fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable(block)).get()

    private fun <T : Any> DataSource.Factory<Int, T>.firstPage(): List<T> =
        PagedList.Builder(create(), 10).setNotifyExecutor { it.run() }.setFetchExecutor { it.run() }.build().toList()

    @Test
    fun communityFoundByItsCategoryAndNotByAPrefixOfIt() = offMain {
        val dto = EkoGson.get().fromJson("""{"communityId": "c-1", "displayName": "Heart health", "isJoined": true,
            "membersCount": 3, "isDeleted": false, "categoryIds": ["cat-12"], "updatedAt": "2026-01-01T00:00:00.000Z"}""",
            EkoCommunityDto::class.java)
        // The community belongs to category "cat-12" only.
        db.communityDao().save(CommunityEntityMapper().map(listOf(dto)))

        val found = db.communityDao().getAllByCategoryIdForMember("", "cat-12", AmityCommunitySortOption.DISPLAY_NAME, null)
            .firstPage().map { CommunityModelMapper().map(it) }
        assertEquals(listOf("Heart health"), found.map { it.displayName })
        assertEquals(3, found[0].memberCount)
        assertTrue(found[0].isJoined())
        // "cat-1" is a prefix of the saved "cat-12", so an empty page shows that category matching
        // compares whole ids.
        assertTrue(db.communityDao().getAllByCategoryId("", "cat-1", AmityCommunitySortOption.DISPLAY_NAME, null).firstPage().isEmpty())
    }

    @Test
    fun postOfTheGlobalFeedComesBackAsTheModel() = offMain {
        val dto = EkoGson.get().fromJson("""{"postId": "p-1", "targetType": "community", "targetId": "c-1", "postedUserId": "u-1",
            "dataType": "text", "data": {"text": "Morning walk"}, "children": ["p-2"], "createdAt": "2026-01-01T00:00:00.000Z",
            "updatedAt": "2026-01-01T00:00:00.000Z"}""", EkoPostDto::class.java)
        // The post is saved with one child id, checked below through childPostIds.
        db.postDao().save(PostEntityMapper().map(listOf(dto)))
        // The global feed row ties p-1 in with rank 1; the feed data source below is expected to
        // return exactly this post through it.
        db.globalPostDao().insert(GlobalPostEntity().apply { postId = "p-1"; rank = 1 })

        val post = db.postDao().getGlobalPostDataSource().firstPage().map { PostModelMapper().map(it) }.single()
        // dataType "text" must come back as the TEXT data variant carrying the JSON's text.
        assertEquals("Morning walk", (post.data as AmityPost.Data.TEXT).text)
        assertEquals("c-1", (post.target as AmityPost.Target.COMMUNITY).targetCommunityId)
        assertEquals(listOf("p-2"), post.childPostIds)
    }
}
