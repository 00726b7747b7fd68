/*
 * Checks NavigationScreen.getRedirectionScreen against fixed strings. Known strings map to their
 * screens, while an unknown last segment or a different letter case gives null.
 * isTutorialRedirectionStep holds for the tutorial string but not for account.
 */
package com.talveno.android.viewmodels

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Shared layer: redirect strings (notifications, links, tutorial) resolve to the screen MainActivity opens. */
class NavigationScreenTest {

    @Test
    fun redirectStringsResolveExactlyAndUnknownOnesGiveNothing() {
        assertEquals(NavigationScreen.HEALTH_ADD_TASK_MEDICATION, NavigationScreen.getRedirectionScreen("health:schedule:addTask:medication"))
        assertEquals(NavigationScreen.SOCIAL_LEADERBOARD, NavigationScreen.getRedirectionScreen("community:leaderboard"))
        assertEquals(NavigationScreen.REWARDS_MY_GOLD, NavigationScreen.getRedirectionScreen("rewards"))
        assertEquals(NavigationScreen.REQUEST_CALL_BACK, NavigationScreen.getRedirectionScreen("health:actions:requestCallBack"))
        assertNull(NavigationScreen.getRedirectionScreen("health:schedule:addTask:other"))
        // Matching is case sensitive: the capitalised form of rewards gives null, though rewards
        // itself resolves.
        assertNull(NavigationScreen.getRedirectionScreen("Rewards"))
        assertTrue(NavigationScreen.isTutorialRedirectionStep(NavigationScreen.getRedirectionScreen("today:tutorial:addTask")))
        assertFalse(NavigationScreen.isTutorialRedirectionStep(NavigationScreen.getRedirectionScreen("account")))
    }
}
