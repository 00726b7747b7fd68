/*
 * Drives the Community tab through the running app on Device, against local servers shared by the
 * class. community() accepts the guidelines and waits for the feed. post() writes a post,
 * optionally attaching a picture handed in through the device system, and waits until the success
 * dialog closes back to the feed. The tests read the feed, post with and without a picture, see a
 * post refused, and join a community, checking the join on the server.
 */
package com.talveno.android.start

import android.graphics.Bitmap
import android.graphics.Color
import com.talveno.android.feature.social.newsfeed.AmityCommunityFeedWrapperActivity
import com.talveno.android.feature.social.newsfeed.AmityCreatePostWrapperActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import server.api.LocalServers
import java.io.File

/** The Community tab (jobs 55, 56), walked through the started app as a person walks it with the console. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CommunityJobsTest {

    companion object {
        @JvmStatic @BeforeClass
        fun startServers() = LocalServers.start()

        @JvmStatic @AfterClass
        fun stopServers() = LocalServers.stop()
    }

    private val device = Device()

    /** The Community tab, its guidelines accepted. */
    private fun community(): Device {
        device.loggedIn().tap("communityItem")
        assertTrue(device.until { find("positiveBtn") != null })
        device.tap("positiveBtn")  // the guidelines accepted: the tab's pages are set again, then the news feed reads its posts
        // A community's name showing marks the feed as loaded, which both tests build on.
        assertTrue(device.until { find("Heart health") != null })
        return device
    }

    /** A post written in the community shown, with the picture file if one is given; back in the community's feed. */
    private fun post(text: String, picture: File? = null) {
        device.tap("createPostBtn")
        assertTrue(device.until { shown(AmityCreatePostWrapperActivity::class.java) && find("postTextTv") != null })
        device.type("postTextTv", text)
        // With a picture, the image button makes the app ask for one. The device system answers
        // with the file's path, and the attachment preview must appear before posting.
        if (picture != null) {
            device.tap("menu_image_btn")
            assertTrue(device.until { describe().contains("asks for a picture") })
            device.system.picture(picture.path)
            assertTrue(device.until { find("attachIv") != null })
        }
        device.tap("Post")
        // Up to 30 seconds, more than until's default 20, for the success text.
        assertTrue(device.until(30_000) { find("Your post has been created.") != null })
        device.tap("positiveBtn")
        assertTrue(device.until { shown(AmityCommunityFeedWrapperActivity::class.java) })
    }

    @Test
    fun job55_theMemberReadsTheFeedAndPostsWithAndWithoutAPicture() {
        community()
        assertTrue(device.until { find("Three weeks of evening walks and my blood pressure is down.") != null && find("Heart health") != null })
        device.tap("Heart health")
        assertTrue(device.until { shown(AmityCommunityFeedWrapperActivity::class.java) && find("createPostBtn") != null })
        post("Evening walk done")
        assertTrue(device.until { find("Evening walk done") != null })
        // A real 200 by 300 JPEG, filled red at quality 90, written to a temporary file so the app
        // has an image to read.
        val picture = File.createTempFile("photo", ".jpg").apply {
            outputStream().use { Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        post("My walking shoes", picture)
        assertTrue(device.until { find("My walking shoes") != null })  // the newest post, at the top of the feed
        // The text view's parent stands for the post's row; views(row) lists it and every view
        // beneath it, searched for the picture.
        val row = device.find("My walking shoes")!!.parent as android.view.View
        assertTrue(device.until { views(row).any { it is android.widget.ImageView } })  // with its picture
        // Written out here rather than through post(), because post() waits for the success text
        // while this post must be refused.
        device.tap("createPostBtn")
        assertTrue(device.until { shown(AmityCreatePostWrapperActivity::class.java) && find("postTextTv") != null })
        device.type("postTextTv", "Try this miracle cure").tap("menu_image_btn")
        assertTrue(device.until { describe().contains("asks for a picture") })
        device.system.picture(picture.path)
        assertTrue(device.until { find("attachIv") != null })
        device.tap("Post")  // the picture is sent, then the post is refused for its banned words
        assertTrue(device.until(30_000) { find("Your post contains words that aren't allowed. Please edit it and try again.") != null })
    }

    @Test
    fun job56_theMemberBrowsesTheCommunitiesAndJoinsOne() {
        community().tap("Communities")
        // node searches Compose semantics nodes, not views, so the communities list is waited for
        // there. tap falls back to the same node search when no view matches.
        assertTrue(device.until { node("Diabetes support") != null })
        device.tap("Diabetes support")
        assertTrue(device.until { shown(AmityCommunityFeedWrapperActivity::class.java) && find("joinCommunityBtn") != null })
        device.tap("joinCommunityBtn")
        assertTrue(device.until { find("createPostBtn") != null })
        val api = LocalServers.api!!
        // Exactly one id: after the join the seeded member belongs to this community and no other.
        assertEquals(listOf("c-diabetes"), api.communitiesOf(api.seededUserId))
    }
}
