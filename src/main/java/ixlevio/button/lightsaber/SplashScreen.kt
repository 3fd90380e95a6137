package ixlevio.button.lightsaber

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

/**
 * Entry screen that always leads to MainActivity. When online it moves on after an interstitial
 * loads; when offline it waits 2 seconds.
 */
class SplashScreen : AppCompatActivity() {
    private lateinit var mInterstitialAd: InterstitialAd


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Ads must be initialised here because an interstitial may be requested in next() before
        // MainActivity exists.
        MobileAds.initialize(this, getString(R.string.app))

        next()
    }

    fun next() {
        // The network check runs off the UI thread; the interstitial is requested back on it.
        Thread {
            if (isOnlineNet()) {
                runOnUiThread { fullScreenUapo() }
            } else {

                // On the offline path a background thread waits 2000 ms, then starts MainActivity
                // and closes this screen.
                val background = object : Thread() {
                    override fun run() {
                        try {
                            //Dormir durante 2 segundos
                            Thread.sleep(2 * 1000)

                            // Comenzando la siguiente actividad
                            val i = Intent(baseContext, MainActivity::class.java)
                            startActivity(i)
                            finish()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
                background.start()
            }
        }.start()
    }

    fun inicializarFull() {
        mInterstitialAd = InterstitialAd(this@SplashScreen)
        mInterstitialAd.setAdUnitId(getString(R.string.fullUapo))
    }

    private fun cargarFull() {
        val adRequest = AdRequest.Builder()
                .addTestDevice("0B4FC505FC79D8DC24D62C9F7B0E7FD7")
                .addTestDevice("2CCCF8BC6CE5B7DD5ECB8ED193C5ED87")
                .addTestDevice("0C7E5EB490379F36BD6B575A81F39385")
                .addTestDevice("435134906DDAD8C369550C17FA6E3B22")
                .addTestDevice("435134906DDAD8C369550C17FA6E3B22")
                .addTestDevice("0C7FCB657274A9DFDC7ACEA333EAF826")
                .addTestDevice("3B8ABF940CD31BF8A9AB58C784789D6A")
                .addTestDevice("39A8443C02F2FB5B41587C6F1E345A8D")
                .addTestDevice("1FE93D8102748165D472DD6BA2523BCD")
                .addTestDevice("0968D0CC92D732CDB8B0A4F7316B1A62")
                .addTestDevice("AEA90AD13125C387975899ED6790FB8A")
                .addTestDevice("0C7FCB657274A9DFDC7ACEA333EAF826")
                .addTestDevice("435134906DDAD8C369550C17FA6E3B22")
                .addTestDevice("3B8ABF940CD31BF8A9AB58C784789D6A")
                .build()
        mInterstitialAd.loadAd(adRequest)
    }

    fun fullScreenUapo() {

        inicializarFull()

        // Load ads into Interstitial Ads
        cargarFull()

        println("Aquí estoy")
        mInterstitialAd.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                println("Me he cargado")
                // This order closes the splash, opens MainActivity, and then shows the
                // interstitial on top of it.
                finish()
                // Comenzando la siguiente actividad
                val i = Intent(baseContext, MainActivity::class.java)
                startActivity(i)
                mInterstitialAd.show()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // With no ad to show, the splash moves on to MainActivity all the same.
                finish()
                startActivity(Intent(baseContext, MainActivity::class.java))
            }

            override fun onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            override fun onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            override fun onAdClosed() {
                // Code to be executed when when the interstitial ad is closed.
            }
        })
    }

    fun isOnlineNet(): Boolean {

        try {
            // Uses the same single-ping reachability check as MainActivity, so it also blocks
            // until ping exits; next() runs it off the UI thread.
            val p = Runtime.getRuntime().exec("ping -c 1 www.google.es")
            return p.waitFor() == 0
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }


}
