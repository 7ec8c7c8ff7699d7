package com.veldeza.games

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.adivery.sdk.Adivery
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the menu as the launcher does, with the ad stand-in emptied, and waits out the unpacking. */
fun startMenu(): ActivityController<MainActivity> {
    // Adivery is a singleton object, so anything an earlier test left in it would otherwise carry
    // into the next one.
    Adivery.appId = null
    Adivery.prepared.clear()
    Adivery.listeners.clear()
    Adivery.shown.clear()
    return Robolectric.buildActivity(MainActivity::class.java).setup().also { awaitUnpacked(it.get()) }
}

/** Runs the main looper until the worker thread's unpacking has dismissed the progress dialog. */
fun awaitUnpacked(activity: MainActivity) {
    // The loop runs at most 500 rounds with a 20 ms sleep in each, so it gives up after roughly
    // ten seconds.
    repeat(500) {
        // The main looper is paused, so callbacks posted to it only run when this idles it.
        shadowOf(Looper.getMainLooper()).idle()
        if (!activity.progress.isShowing) return
        // The sleep gives the worker thread, which the looper does not drive, time to get further.
        Thread.sleep(20)
    }
    throw AssertionError("still unpacking")
}

fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/**
 * Takes and removes the oldest recorded startActivity intent, and gives null once none are left.
 */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()

fun Activity.press(keyCode: Int) {
    // Sends a down event and then an up event, so handlers that act on either one fire.
    window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
    window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
}
