// Stand-in for Google Mobile Ads (not served); ad services are not rebuilt. Loading an ad always
// succeeds and is told to the app's listener on the main thread; showing a loaded ad plays it to the
// end at once, through the app's own listeners, as a watched ad would.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.TextView
import com.google.android.gms.ads.reward.RewardedVideoAd

object MobileAds {
    /**
     * Does nothing here, whereas the real MobileAds.initialize starts the Mobile Ads SDK with the
     * given application ID.
     */
    fun initialize(context: Context, applicationCode: String) {}

    fun getRewardedVideoAdInstance(context: Context) = RewardedVideoAd()
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

/** A banner place that shows a plain "Ad" label once loaded. */
class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun loadAd(request: AdRequest) {
        text = "Ad"
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdOpened() {}
    open fun onAdLeftApplication() {}
    open fun onAdClosed() {}
}

class InterstitialAd(private val context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            isLoaded = true
            adListener?.onAdLoaded()
        }
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        adListener?.onAdOpened()
        adListener?.onAdClosed()
    }
}
