/*
 * Drives MainActivity, the menu, through its commands and drawer items under Robolectric, and
 * checks the intents each one starts. startMenu supplies the activity controller. nextStarted
 * reads the next started intent and gives null when none is left. Links, share text and mail
 * fields are compared as literal strings, so a changed resource or package name shows up here.
 */
package com.veldeza.games

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.TextView
import com.veldeza.psx.tekken_2.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    /**
     * Built anew for every test, since JUnit creates a new instance per test method.
     */
    private val menu = startMenu()
    /**
     * A getter rather than a stored value, because install recreates the activity and the
     * controller then returns the new one.
     */
    private val activity get() = menu.get()

    @Test
    fun startShowsTheCommandsColouredStyledLabelledAndAnimated() {
        // A second menu, only created, shows the start state before any time passes: the play
        // command is transparent and the toolbar is raised.
        val created = Robolectric.buildActivity(MainActivity::class.java).create().get()
        assertEquals(0f, created.findViewById<TextView>(R.id.command_play)!!.alpha)
        assertEquals(-150f, created.toolbar.translationY)
        // After one second of looper time, the entry animations have reached their end values.
        idleFor(1)
        val play = activity.findViewById<TextView>(R.id.command_play)!!
        assertEquals(1f, play.alpha)
        assertEquals(0f, activity.toolbar.translationY)
        assertEquals("Play", play.text.toString())
        assertTrue(play.isAllCaps)
        assertEquals(Typeface.BOLD, play.typeface.style)
        assertEquals(activity.getColor(R.color.text), play.currentTextColor)
        assertEquals(activity.getColor(R.color.control), (play.background as ColorDrawable).color)
        assertEquals("Exit", activity.findViewById<TextView>(R.id.action_exit)!!.text.toString())
        assertTrue(activity.bannerAd.loaded)
    }

    @Test
    fun shareCommandAndItemOpenAChooserWithTheShareTextAndStoreLink() {
        // The command on the page and the drawer item must start the same chooser.
        for (id in listOf(R.id.command_share, R.id.action_share)) {
            activity.click(id)
            val chooser = nextStarted()!!
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The chooser wraps the share intent as EXTRA_INTENT, and the text is read from that
            // inner intent.
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals("Play this game on your phone: myket://download/com.veldeza.psx.tekken_2", send.getStringExtra(Intent.EXTRA_TEXT))
        }
    }

    @Test
    fun otherOpensTheDeveloperPageAndNoStoreAppIsNoCrash() {
        activity.click(R.id.command_other)
        assertEquals("myket://developer/com.veldeza.psx.tekken_2", nextStarted()!!.dataString)
        // With checkActivities on, Robolectric throws for an intent that no activity handles, so
        // the second tap must start nothing and still not crash.
        shadowOf(activity.application).checkActivities(true)
        activity.click(R.id.command_other)
        assertNull(nextStarted())
    }

    @Test
    fun rateCommandAndItemOpenTheCommentPageAndNoStoreAppIsNoCrash() {
        for (id in listOf(R.id.command_rate, R.id.action_rate)) {
            activity.click(id)
            assertEquals("myket://comment?id=com.veldeza.psx.tekken_2", nextStarted()!!.dataString)
        }
        shadowOf(activity.application).checkActivities(true)
        activity.click(R.id.command_rate)
        assertNull(nextStarted())
    }

    @Test
    fun drawerTogglesByButtonAndMenuKeyOpensBySwipeAndClosesBySwipeAndBack() {
        activity.click(R.id.toggle_drawer)
        assertTrue(activity.isDrawerOpen)
        activity.press(KeyEvent.KEYCODE_MENU)
        assertFalse(activity.isDrawerOpen)
        // 10 to 250 on the content view opens the drawer and 250 to 10 closes it; 10 to 20 is too
        // short to count and changes nothing.
        swipe(10f, 250f)
        assertTrue(activity.isDrawerOpen)
        swipe(250f, 10f)
        assertFalse(activity.isDrawerOpen)
        swipe(10f, 20f)
        assertFalse(activity.isDrawerOpen)
        activity.press(KeyEvent.KEYCODE_MENU)
        // Back with the drawer open only closes the drawer; the activity keeps running.
        activity.press(KeyEvent.KEYCODE_BACK)
        assertFalse(activity.isDrawerOpen)
        assertFalse(activity.isFinishing)
    }

    private fun swipe(fromX: Float, toX: Float) {
        val time = SystemClock.uptimeMillis()
        // A down and an up at the same y with no moves between make a purely horizontal gesture.
        activity.contentView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 440f, 0))
        activity.contentView.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, 440f, 0))
    }

    @Test
    fun sendMailOpensAnEmailChooserWithTheAddressAndAppName() {
        activity.click(R.id.action_send_mail)
        val mail = nextStarted()!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The data is a bare mailto: and the recipient goes in EXTRA_EMAIL instead.
        assertEquals("mailto:", mail.dataString)
        assertArrayEquals(arrayOf("developer@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("PSX Game", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun aboutOpensTheAboutScreen() {
        activity.click(R.id.action_about)
        assertEquals(AboutActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun installRestartsTheMenuAndExitFinishesIt() {
        val before = activity
        // Install recreates the menu: once the looper runs, the controller holds a different
        // activity.
        activity.click(R.id.action_install)
        idleFor(0)
        assertNotSame(before, activity)
        activity.click(R.id.action_exit)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backWithTheDrawerClosedAsksBeforeClosing() {
        // Each button gets its own fresh back press; only the positive one finishes the activity.
        val buttons = listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE)
        for (button in buttons) {
            activity.press(KeyEvent.KEYCODE_BACK)
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
            idleFor(0)
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, activity.isFinishing)
        }
        // One of the other buttons opened the store comment page, which is still queued after the
        // loop.
        assertEquals("myket://comment?id=com.veldeza.psx.tekken_2", nextStarted()!!.dataString)
    }

    @Test
    fun backWhileAppCIsSetIsAPlainBack() {
        App.c = true
        activity.press(KeyEvent.KEYCODE_BACK)
        assertTrue(activity.isFinishing)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
