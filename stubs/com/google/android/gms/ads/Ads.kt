// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
// MainFragment calls. Every request loads at once, a shown interstitial closes at once, and the
// banner view draws nothing.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdClosed() {}
    open fun onAdLoaded() {}
}

class InterstitialAd(context: Context?) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(adRequest: AdRequest) {
        isLoaded = true
        adListener?.onAdLoaded()
    }

    /**
     * Closes immediately here; the real SDK shows the ad until dismissed.
     */
    fun show() {
        isLoaded = false
        adListener?.onAdClosed()
    }
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(adRequest: AdRequest) {}
}

object MobileAds {
    fun initialize(context: Context?, applicationCode: String) {}
}
