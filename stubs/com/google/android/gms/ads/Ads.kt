/*
 * Stand-in for Google Mobile Ads, which no registry here serves: only the members that the app calls.
 * No ad is fetched or drawn. A load succeeds and answers through the listener on a later turn of the
 * main looper, as the real service does; while target/nofill exists it fails instead, as a request
 * that finds no ad, 100 ms later. Each load and show is logged under the tag "Ads".
 */
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.View
import java.io.File

private const val TAG = "Ads"

/** Tells the listener that is set by then, not the one set at the call. */
private fun answerLater(listener: () -> AdListener?) {
    val main = Handler(Looper.getMainLooper())
    if (File("target/nofill").exists()) main.postDelayed({ listener()?.onAdFailedToLoad(NO_FILL) }, 100)
    else main.post { listener()?.onAdLoaded() }
}

private const val NO_FILL = 3

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdOpened() {}
    open fun onAdLeftApplication() {}
    open fun onAdClosed() {}
}

class AdRequest private constructor() {
    class Builder {
        /**
         * The device id is dropped here, while the real builder records it so that this device
         * receives test ads.
         */
        fun addTestDevice(deviceId: String): Builder = this
        fun build() = AdRequest()
    }
}

object MobileAds {
    /**
     * This stub's body is empty, while the real call initializes the Mobile Ads SDK with the app's
     * id.
     */
    fun initialize(context: Context, applicationCode: String) {}
}

/** The banner's place in a layout. */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var listener: AdListener? = null

    fun setAdListener(listener: AdListener) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) {
        Log.i(TAG, "banner requested")
        answerLater { listener }
    }
}

class InterstitialAd(context: Context) {
    private var adUnitId: String? = null
    private var listener: AdListener? = null

    fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    fun setAdListener(listener: AdListener) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) {
        Log.i(TAG, "interstitial requested: $adUnitId")
        answerLater { listener }
    }

    fun show() {
        Log.i(TAG, "interstitial shown: $adUnitId")
        listener?.onAdOpened()
    }
}
