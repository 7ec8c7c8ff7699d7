/*
 * Stand-ins for the emulator, which can't be had here: its game screen shows the extras that it
 * was started with, and its settings screen shows its title. Neither runs a game.
 */
package com.veldeza.games

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.veldeza.psx.tekken_2.R

class GameActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras ?: Bundle()
        setContentView(TextView(this).apply {
            text = extras.keySet().sorted().joinToString("\n") { "$it: ${extras.getString(it)}" }
        })
    }
}

class RetroPrefsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.settings) })
    }
}
