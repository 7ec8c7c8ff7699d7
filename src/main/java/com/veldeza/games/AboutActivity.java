/*
 * Shows the about screen; onCreate runs the framework's setup, then inflates the activity_about
 * layout, and the class holds no other state.
 */
package com.veldeza.games;

import android.app.Activity;
import android.os.Bundle;

import com.veldeza.psx.tekken_2.R;

/**
 * Shows the app's name and a line about it.
 */
public final class AboutActivity extends Activity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
