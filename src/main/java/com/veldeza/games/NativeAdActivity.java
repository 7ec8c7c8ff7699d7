/*
 * Shows a native ad with a skip button before a game starts, then hands over to GameActivity with
 * the same intent extras. When App.c is true on API 21 or later, onCreate calls next at once. The
 * layout, styling, skip countdown and ad loading run in every case, and otherwise next runs from
 * the countdown callback.
 */
package com.veldeza.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.adivery.sdk.AdiveryNativeAdView;
import com.veldeza.psx.tekken_2.R;

import unnamed.AdHelpersKt;
import unnamed.TextStyler;
import unnamed.ThemeColors;
import kotlin.Unit;

public final class NativeAdActivity extends Activity implements TextStyler, ThemeColors {

    /**
     * The fields are set in initViews and read through getters that throw while they are null, so
     * setupNativeAd must run after initViews.
     */
    public ViewGroup content;

    public AdiveryNativeAdView nativeAd;

    public Button skipAd;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() inside next() does not return from onCreate. The layout and ad setup below
        // still run after GameActivity has been started.
        if (App.c && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            next(null);
        }

        // Inflated before initViews so that the findViewById calls there find the ad view and the
        // skip button.
        setContentView(R.layout.activity_native_ad);
        initViews();
        setupNativeAd();
    }

    public final void initViews() {
        setContent(findViewById(android.R.id.content));

        setNativeAd(findViewById(R.id.adivery_native_ad));

        setSkipAd(findViewById(R.id.skip_button));
    }

    public final void setupNativeAd() {
        styleViews(getContent());

        // The callback passes the skip button to next. next ignores its view argument, which lets
        // onCreate call it with null.
        AdHelpersKt.startSkipCountdown(this, getSkipAd(), button -> {
            next(button);
            return Unit.INSTANCE;
        });

        AdHelpersKt.loadNativeAd(this, getNativeAd());
    }

    public final void next(final View view) {
        // All extras from the intent that opened this activity are copied, so GameActivity
        // receives the same values.
        final Intent intent = new Intent(this, GameActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        // Closes this screen after starting the game, so it does not stay below GameActivity.
        finish();
    }

    public final ViewGroup getContent() {
        final ViewGroup viewGroup = content;
        if (viewGroup != null) {
            return viewGroup;
        }

        throw new NullPointerException("lateinit property content has not been initialized");
    }

    public final void setContent(final ViewGroup viewGroup) {
        content = viewGroup;
    }

    public final AdiveryNativeAdView getNativeAd() {
        final AdiveryNativeAdView nativeAd = this.nativeAd;
        if (nativeAd != null) {
            return nativeAd;
        }

        throw new NullPointerException("lateinit property nativeAd has not been initialized");
    }

    public final void setNativeAd(final AdiveryNativeAdView adiveryNativeAdView) {
        nativeAd = adiveryNativeAdView;
    }

    public final Button getSkipAd() {
        final Button button = skipAd;
        if (button != null) {
            return button;
        }

        throw new NullPointerException("lateinit property skipAd has not been initialized");
    }

    public final void setSkipAd(final Button button) {
        skipAd = button;
    }

    /**
     * Like the text-styling members below, this forwards to the interface's Defaults helper with
     * this activity.
     */
    @Override
    public Unit applyColors(final View view) {
        return ThemeColors.ThemeColorsDefaults.applyColors(this, view);
    }

    @Override
    public void initColor(final View view) {
        ThemeColors.ThemeColorsDefaults.initColor(this, view);
    }

    @Override
    public void styleText(final TextView view) {
        TextStyler.TextStylerDefaults.styleText(this, view);
    }

    @Override
    public Unit styleViews(final View view) {
        return TextStyler.TextStylerDefaults.styleViews(this, view);
    }
}
