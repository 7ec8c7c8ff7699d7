/*
 * Runs the app step by step and narrates what happens, keeping its own stack of activity
 * controllers in screens. After every step, report turns started intents into new screens, drops
 * finished ones, and prints dialogs, toasts, ad state and visible texts. tap and press aim at a
 * showing dialog first, then at the front screen.
 */
package com.veldeza.games

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.adivery.sdk.Adivery
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.forEachView

/**
 * Starts the app as a phone would, with Robolectric as the phone: the manifest's Application and
 * launcher activity, then each step of -Dtaps (comma-separated): a view id name taps that view,
 * back and menu press those keys, wait:N lets N seconds pass, away:N leaves the app for N seconds,
 * and reward plays a viewer who watched the shown rewarded ad to the end. It prints what each step
 * did and the screen's texts, and saves the last screen as target/screen.png. It asserts nothing.
 *     mvn -q test -Dtest=StartApp -Dtaps=command_play,wait:7,skip_button
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Ordered bottom to top; the last controller is the front screen that every step acts on.
     */
    private val screens = ArrayList<ActivityController<out Activity>>()
    private val screen get() = screens.last().get()
    /**
     * Counts shown dialogs already printed, so each dialog is reported once; lastScreen serves
     * recreation the same way.
     */
    private var dialogsSeen = 0
    private var lastScreen: Activity? = null

    @Test
    fun start() {
        // Sets the device clock to the host's current time before anything runs.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        println("== start")
        bringUp(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        report()
        // Blank entries and spaces around commas are ignored; without -Dtaps only the start is
        // reported.
        for (step in System.getProperty("taps", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            // Stops early once every screen has finished, since the remaining steps have nothing
            // to act on.
            if (screens.isEmpty()) return println("== the app has closed")
            println("== $step")
            when {
                step == "back" -> press(KeyEvent.KEYCODE_BACK)
                step == "menu" -> press(KeyEvent.KEYCODE_MENU)
                // Rewards the most recently shown placement through its recorded listener, and
                // does nothing if no ad was shown.
                step == "reward" -> Adivery.shown.lastOrNull()?.let { Adivery.listeners[it]?.onRewardedAdClosed(it, true) }
                step.startsWith("wait:") -> idleFor(step.substring(5).toLong())
                // Pauses and stops the front screen, lets N seconds pass, then restarts, starts
                // and resumes it, as leaving the app and coming back would.
                step.startsWith("away:") -> screens.last().pause().stop().also { idleFor(step.substring(5).toLong()) }.restart().start().resume()
                else -> tap(step)
            }
            report()
        }
        if (screens.isEmpty()) return
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Starts the activity that the intent names, if it is one of the app's own, as the new screen. */
    private fun bringUp(intent: Intent) {
        // An intent that resolves to no activity here, such as a store link, is printed by report
        // but never opened.
        val name = app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name ?: return
        screens.lastOrNull()?.pause()
        @Suppress("UNCHECKED_CAST")
        screens += Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup()
    }

    private fun press(keyCode: Int) {
        // Keys go to a dialog that is still showing, otherwise to the front screen, so back can
        // answer an exit dialog.
        val window = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window ?: screen.window
        window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    }

    private fun tap(name: String) {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
            .takeIf { it != 0 } ?: app.resources.getIdentifier(name, "id", "android")
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        // The dialog is searched first; a view that exists but is not shown counts as absent.
        val view = (dialog?.findViewById<View>(id) ?: screen.findViewById<View>(id))?.takeIf { it.isShown }
        if (view == null) println("  no view $name on screen") else view.performClick()
    }

    /** Lets the main looper run (and the unpacking finish), then prints what happened. */
    private fun report() {
        // Each started intent becomes a new screen and the looper settles again, so a chain such
        // as menu to ad screen to game is followed in one report.
        settle()
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            println("  started: ${describe(intent)}")
            bringUp(intent)
            settle()
        }
        // Finished screens are torn down and removed, and the new front screen is resumed and
        // settled.
        val finished = screens.filter { it.get().isFinishing }
        if (finished.isNotEmpty()) {
            finished.forEach { it.pause().stop().destroy() }
            screens -= finished
            println("  finished: ${finished.joinToString { it.get().javaClass.simpleName }}")
            if (screens.isEmpty()) return
            screens.last().resume()
            settle()
        }
        val dialogs = ShadowDialog.getShownDialogs()
        dialogs.drop(dialogsSeen).forEach { println("  dialog shown: ${texts(it.window!!.decorView, false)}") }
        dialogsSeen = dialogs.size
        // The same class in a different instance means the activity was recreated, as after a
        // reward or install.
        if (screen !== lastScreen && screen.javaClass == lastScreen?.javaClass) println("  recreated: ${screen.javaClass.simpleName}")
        lastScreen = screen
        ShadowToast.getTextOfLatestToast()?.let { println("  toast: $it") }
        // Reset so that the next report shows only toasts raised after this one.
        ShadowToast.reset()
        println("  ads: app id ${Adivery.appId}, prepared ${Adivery.prepared}, shown ${Adivery.shown}")
        println("  screen ${screen.javaClass.simpleName}: ${texts(screen.window.decorView)}")
    }

    private fun settle() {
        (screen as? MainActivity)?.let { awaitUnpacked(it) }
        idleFor(1)
    }

    private fun texts(root: View, shownOnly: Boolean = true) = buildList {
        // Dialogs pass shownOnly false, so their texts print even from views that do not report as
        // shown.
        root.forEachView { if (it is TextView && (it.isShown || !shownOnly) && it.text.isNotEmpty()) add(it.text.toString()) }
    }.joinToString(" | ")

    private fun describe(intent: Intent): String = buildString {
        append(intent.component?.className ?: intent.action)
        intent.data?.let { append(" data=$it") }
        intent.extras?.let { extras ->
            for (key in extras.keySet().sorted()) {
                @Suppress("DEPRECATION")
                val value = extras.get(key)
                // Nested intents such as a chooser's EXTRA_INTENT are described recursively, and
                // arrays print their contents.
                append(" $key=").append(if (value is Intent) "[${describe(value)}]" else if (value is Array<*>) value.contentToString() else value)
            }
        }
    }
}
