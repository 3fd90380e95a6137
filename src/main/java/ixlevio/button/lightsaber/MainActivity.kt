package ixlevio.button.lightsaber

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

import java.util.Random

/**
 * Single portrait, full-screen sound screen. A banner loads only when a ping succeeds, and a tap
 * sometimes loads an interstitial before playing the sound.
 */
class MainActivity : AppCompatActivity() {

    private var mAdView: AdView? = null
    private var mp: MediaPlayer? = null
    private lateinit var mInterstitialAd: InterstitialAd
    private var idAudio: Int = 0
    private var currentActivity: Context? = null
    private var interstitialOpen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        //Cargar datos
        cargar()

        //BANNER
        banner()


    }

    fun cargar() {
        MobileAds.initialize(this, getString(R.string.app))
        try {
            // On the first call mp is still null, so the NullPointerException is expected and
            // ignored. The finally block always builds a fresh player either way.
            mp!!.release()
        } catch (e: NullPointerException) {
        } finally {
            mp = null
            val rutas = "raw/song"

            // The raw resource is looked up by name at runtime, and getIdentifier returns 0 if it
            // does not exist. MediaPlayer.create returns null on failure, which reproducirSonido
            // checks for.
            idAudio = this.resources.getIdentifier(rutas, null, packageName)
            mp = MediaPlayer.create(this, idAudio)

        }
    }

    fun compartir(v: View) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.compartirUapo))
        startActivity(Intent.createChooser(sendIntent, "Share with"))
    }

    fun reproducirSonido() {
        if (mp != null) {

            if (mp!!.isPlaying) {
                // While the sound is playing, a tap rewinds it so that playback starts again from
                // the beginning.
                mp!!.seekTo(0)
                mp!!.start()
            } else {
                println("Me reproduzco")
                mp!!.start()
            }

        } else {
            println("NO me reproduzco")
        }

    }

    fun playUapo(v: View) {

        // The network check runs off the UI thread; an interstitial is requested back on it.
        Thread {
            if (isOnlineNet()) {
                var rm = Random()
                // nextInt(40) yields 0..39, so only one value in 40 (2.5% of taps while online)
                // requests an interstitial.
                var numero = rm.nextInt(40)
                if (numero == 4) {
                    runOnUiThread { fullScreenUapo() }
                }
            }
        }.start()

        // The sound plays on every tap. Neither the network check nor the interstitial request
        // delays it.
        reproducirSonido()


    }

    override fun onStop() {
        super.onStop()

        // Leaving the foreground ends this activity, so it is never kept in the back stack. An
        // interstitial over it only stops it, so that the user comes back to it.
        if (!interstitialOpen) finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        finish()

        mp?.stop()
        mp?.release()
    }

    fun comprobarPubli() {
        mAdView!!.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                // Código a ejecutar cuando un anuncio se haya cargado.
            }

            // A failed banner load triggers another load straight away, with no delay or retry
            // limit.
            override fun onAdFailedToLoad(errorCode: Int) {
                cargarPubli()
                // Código a ejecutar cuando un anuncio no se haya podido cargar.
            }

            override fun onAdOpened() {
                // Código a ejecutar cuando se abre un anuncio y cubre la pantalla.
            }

            override fun onAdLeftApplication() {
                // Código a ejecutar cuando el usuario haya pulsado sobre un anuncio
                // y haya abandonado la app (se abre la     app del Store).
            }

            override fun onAdClosed() {
                // Código a ejecutar cuando el usuario vuelva a la app tras pulsar
                // sobre un anuncio.
            }
        })
    }

    fun cargarPubli() {
        currentActivity = this@MainActivity
        mAdView = findViewById(R.id.ad_view)
        // Requests from these hashed device IDs receive test ads.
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

        mAdView!!.loadAd(adRequest)
    }

    /**
     * The banner is requested before its listener is attached. Both happen on the UI thread only
     * when the ping, run off it, succeeds.
     */
    fun banner() {
        Thread {
            if (isOnlineNet()) runOnUiThread {
                //Cargar publi
                cargarPubli()
                //Comprobar publi
                comprobarPubli()
            }
        }.start()

    }

    fun inicializarFull() {
        // Each call replaces the previous InterstitialAd with a new instance.
        mInterstitialAd = InterstitialAd(this@MainActivity)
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
            // The ad is shown as soon as it finishes loading, whenever that happens.
            override fun onAdLoaded() {
                println("Me he cargado")
                mInterstitialAd.show()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // A failed load is retried immediately, as often as it fails.
                cargarFull()
                println("Vuelvo a cargar")
            }

            override fun onAdOpened() {
                // Code to be executed when the ad is displayed.
                interstitialOpen = true
            }

            override fun onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            override fun onAdClosed() {
                // Code to be executed when when the interstitial ad is closed.
                interstitialOpen = false
            }
        })
    }

    /**
     * A failed ping or an exception both give false. It blocks, so callers run it off the UI thread.
     */
    fun isOnlineNet(): Boolean {

        try {
            // This sends one ping packet and blocks until the command exits. Exit status 0 means a
            // reply arrived, so the result is true.
            val p = Runtime.getRuntime().exec("ping -c 1 www.google.es")
            return p.waitFor() == 0
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }
}
