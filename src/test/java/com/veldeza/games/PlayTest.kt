/*
 * Follows the Play command end to end. The menu unpacks its files into the cache and data dirs and
 * starts NativeAdActivity with the emulator settings as string extras. The ad screen forwards
 * those extras to GameActivity once its countdown ends. Native graphics mode lets the ad icon
 * decode to a real bitmap whose width can be checked.
 */
package com.veldeza.games

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import com.veldeza.psx.tekken_2.R
import java.io.File
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayTest {
    private val menu = startMenu().get()

    private fun play(): Intent {
        menu.click(R.id.command_play)
        return nextStarted()!!
    }

    @Test
    fun playStartsTheAdScreenWithTheEmulatorExtrasFromTheUnpackedFiles() {
        val intent = play()
        assertEquals(NativeAdActivity::class.java.name, intent.component!!.className)
        assertEquals(File(menu.cacheDir, "roms/game.bin").path, intent.getStringExtra("ROM"))
        // Compared as canonical files, since the extra may name the core through a different but
        // equivalent path.
        assertEquals(File(menu.cacheDir, "cores/pcsx_rearmed.so"), File(intent.getStringExtra("LIBRETRO")!!).canonicalFile)
        assertEquals(File(menu.applicationInfo.dataDir, "retro.cfg").path, intent.getStringExtra("CONFIGFILE"))
        assertTrue(File(intent.getStringExtra("CONFIGFILE")!!).exists())
        assertEquals(menu.applicationInfo.dataDir, intent.getStringExtra("DATADIR"))
        // These keys only need to be present; their values are not checked.
        assertTrue(intent.extras!!.keySet().containsAll(listOf("IME", "EXTDIR", "ORIENTATION", "APK", "EXTERNAL")))
    }

    @Test
    fun theAdScreenShowsAHouseAdAndForwardsEveryExtraOnceTheCountdownEnds() {
        val intent = play()
        val screen = Robolectric.buildActivity(NativeAdActivity::class.java, intent).setup().get()
        val ads = JSONArray(File(menu.cacheDir, "ad/ads.json").readText())
        val headline = screen.findViewById<TextView>(R.id.ad_headline)!!.text.toString()
        // The shown ad is the one entry of ads.json whose n field equals the headline; single
        // fails if none or several match.
        val ad = (0 until ads.length()).map { ads.getJSONObject(it) }.single { it.getString("n") == headline }
        val button = screen.findViewById<TextView>(R.id.ad_call_to_action)!!
        assertEquals(ad.getString("a"), button.text.toString())
        assertEquals(48, (screen.findViewById<ImageView>(R.id.ad_icon)!!.drawable as BitmapDrawable).bitmap.width)
        button.performClick()
        assertEquals(ad.getString("l"), nextStarted()!!.dataString)

        // After one second the countdown reads 6, so the whole wait is seven seconds; a tap before
        // it ends starts nothing.
        idleFor(1)
        assertEquals("Skip in 6", screen.skipAd.text.toString())
        screen.skipAd.performClick()
        assertNull(nextStarted())
        idleFor(6)
        assertEquals("Skip", screen.skipAd.text.toString())
        screen.skipAd.performClick()
        val game = nextStarted()!!
        assertEquals(GameActivity::class.java.name, game.component!!.className)
        // Every extra of the menu's intent must reach the game intent with the same string value.
        for (key in intent.extras!!.keySet()) assertEquals(intent.getStringExtra(key), game.getStringExtra(key))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theAdScreenOpensWithTheAdFileMissingOrEmpty() {
        val intent = play()
        val ads = File(menu.cacheDir, "ad/ads.json")
        // The screen must come up with ads.json missing, and an empty array then leaves the
        // headline blank.
        ads.delete()
        Robolectric.buildActivity(NativeAdActivity::class.java, intent).setup()
        ads.writeText("[]")
        val screen = Robolectric.buildActivity(NativeAdActivity::class.java, intent).setup().get()
        assertEquals("", screen.findViewById<TextView>(R.id.ad_headline)!!.text.toString())
    }

    @Test
    fun withAppCSetTheAdScreenForwardsAtOnce() {
        val intent = play()
        // Set after play but before the ad screen is created, so creation alone forwards the
        // extras and finishes.
        App.c = true
        val screen = Robolectric.buildActivity(NativeAdActivity::class.java, intent).create().get()
        assertEquals(intent.getStringExtra("ROM"), nextStarted()!!.getStringExtra("ROM"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun settingsOpensTheEmulatorSettingsOfThisApp() {
        menu.click(R.id.command_settings)
        val intent = nextStarted()!!
        assertEquals(menu.packageName, intent.`package`)
        // The intent names only the package, so resolving it shows which activity answers:
        // RetroPrefsActivity.
        assertEquals(RetroPrefsActivity::class.java.name, menu.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
    }
}
