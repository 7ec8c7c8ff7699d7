/*
 * Checks under Robolectric how ad setup follows the start count and the Disable Ads reward, and
 * when the app-open ad shows. Adivery records the configured app id, the shown placement ids and
 * each placement's listener, so the tests can fire ad callbacks by hand.
 */
package com.veldeza.games

import com.adivery.sdk.Adivery
import com.veldeza.psx.tekken_2.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun firstStartDefersAdsToTheMenuAndTheNextStartConfiguresThemAtOnce() {
        assertTrue(App.c)
        startMenu()
        assertFalse(App.c)
        assertEquals("YOUR_ADIVERY_APP_ID", Adivery.appId)
        // Clearing the id and rerunning onCreate shows that a second start sets the id itself,
        // without opening the menu.
        Adivery.appId = null
        app.onCreate()
        assertFalse(App.c)
        assertEquals("YOUR_ADIVERY_APP_ID", Adivery.appId)
    }

    @Test
    fun disableAdsRewardTurnsAdsOffAndRecreatesTheMenuAndTheNextStartStaysWithoutAds() {
        val menu = startMenu()
        val before = menu.get()
        before.click(R.id.action_disable_ads)
        assertTrue("YOUR_REWARDED_PLACEMENT_ID" in Adivery.shown)
        val listener = Adivery.listeners.getValue("YOUR_REWARDED_PLACEMENT_ID")
        // A close without a reward must leave the same menu in place with ads still on.
        listener.onRewardedAdClosed("YOUR_REWARDED_PLACEMENT_ID", false)
        idleFor(0)
        assertSame(before, menu.get())
        assertFalse(before.isAdsDisabled)
        listener.onRewardedAdClosed("YOUR_REWARDED_PLACEMENT_ID", true)
        idleFor(0)
        assertNotSame(before, menu.get())
        assertTrue(menu.get().isAdsDisabled)

        app.onCreate()
        // While the reward window lasts, a new start leaves App.c set and configures no app id,
        // even after the menu opens.
        assertTrue(App.c)
        startMenu()
        assertTrue(App.c)
        assertNull(Adivery.appId)
    }

    @Test
    fun appOpenAdShowsOnlyAfterMoreThanSixSecondsAway() {
        val menu = startMenu()
        Adivery.shown.clear()
        menu.pause()
        // Five seconds away is below the threshold; seven seconds, after the next pause, is past
        // it.
        idleFor(5)
        menu.resume()
        assertFalse("YOUR_APP_OPEN_PLACEMENT_ID" in Adivery.shown)
        menu.pause()
        idleFor(7)
        menu.resume()
        assertTrue("YOUR_APP_OPEN_PLACEMENT_ID" in Adivery.shown)
    }
}
