// Part of the Google Mobile Ads stand-in (see MobileAds.kt): a rewarded video that loads at once
// and, when shown, is watched to the end and rewarded.
package com.google.android.gms.ads.reward

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest

class RewardedVideoAd internal constructor() {
    var rewardedVideoAdListener: RewardedVideoAdListener? = null
    var isLoaded = false
        private set

    fun loadAd(adUnitId: String, request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            isLoaded = true
            rewardedVideoAdListener?.onRewardedVideoAdLoaded()
        }
    }

    fun show() {
        val listener = rewardedVideoAdListener
        if (!isLoaded || listener == null) return
        isLoaded = false
        listener.onRewardedVideoAdOpened()
        listener.onRewardedVideoStarted()
        listener.onRewarded(RewardItem())
        listener.onRewardedVideoAdClosed()
    }

    fun pause(context: Context) {}

    fun resume(context: Context) {}

    fun destroy(context: Context) {
        rewardedVideoAdListener = null
    }
}

interface RewardedVideoAdListener {
    fun onRewarded(reward: RewardItem?)
    fun onRewardedVideoAdLeftApplication()
    fun onRewardedVideoAdClosed()
    fun onRewardedVideoAdFailedToLoad(errorCode: Int)
    fun onRewardedVideoAdLoaded()
    fun onRewardedVideoAdOpened()
    fun onRewardedVideoStarted()
}

/**
 * Has no type or amount here, unlike the real RewardItem, whose getType and getAmount describe the
 * reward earned.
 */
class RewardItem internal constructor()
