/*
 * Stand-in for the Adivery ad SDK, which can't be had here. It shows no ads and calls no network:
 * it keeps what the app hands it (the app id, prepared placements, placement listeners, the ads
 * that the app asked to show) so that a test can see it and drive a listener. It never rewards
 * on its own.
 */
package com.adivery.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

object Adivery {
    var appId: String? = null
    val prepared = mutableSetOf<String>()
    val listeners = mutableMapOf<String, AdiveryListener>()
    val shown = mutableListOf<String>()

    fun configure(application: Application, appId: String) {
        this.appId = appId
    }

    fun prepareAppOpenAd(activity: Activity, placementId: String) {
        prepared += placementId
    }

    fun showAppOpenAd(activity: Activity, placementId: String) {
        showAd(placementId)
    }

    fun prepareRewardedAd(activity: Activity, placementId: String) {
        prepared += placementId
    }

    fun addPlacementListener(placementId: String, listener: AdiveryListener) {
        listeners[placementId] = listener
    }

    fun removePlacementListener(placementId: String) {
        listeners.remove(placementId)
    }

    /** Only a prepared placement can show. */
    fun showAd(placementId: String) {
        if (placementId in prepared) shown += placementId
    }
}

open class AdiveryListener {
    open fun onRewardedAdClosed(placementId: String, rewarded: Boolean) {}
}

class AdiveryBannerAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var loaded = false
        private set

    fun loadAd() {
        loaded = true
    }
}

/** Its views are the ones with these ids among its children in the app's layout. */
class AdiveryNativeAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var loaded = false
        private set

    val callToActionView: TextView? get() = findViewById(R.id.ad_call_to_action)
    val headlineView: TextView? get() = findViewById(R.id.ad_headline)
    val iconView: ImageView? get() = findViewById(R.id.ad_icon)

    fun loadAd() {
        loaded = true
    }
}
