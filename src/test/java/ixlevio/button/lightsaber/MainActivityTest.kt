/*
 * Drives MainActivity through Robolectric's activity controller: tapping play and share, leaving
 * the screen, and going online to see banners and interstitials. Each test gets a fresh controller
 * that open() sets up after hostSound, and openOnline replaces it with one created while the
 * online marker exists. The player is read from the screen's private field mp by reflection and
 * inspected through ShadowMediaPlayer. Ad behaviour is observed only through the lines the ad stub
 * logs, counted by Start.adsLogged.
 */
package ixlevio.button.lightsaber

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val online = File("target/online")
    private val slow = File("target/slow")
    /**
     * JUnit creates a new test instance for each test, so every test starts from its own unstarted
     * controller.
     */
    private var controller = Robolectric.buildActivity(MainActivity::class.java)

    @Before
    fun open() {
        // This must run before setup, because the screen's player needs media info for raw/song to
        // exist when its source is set.
        Start.hostSound()
        controller.setup()
    }

    @After
    fun goOffline() {
        Start.settle()
        online.delete()
        slow.delete()
    }

    /** Opens the screen again with the network check answering (stubs/ping), and lets it answer. */
    private fun openOnline() {
        online.createNewFile()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        Start.settle()
    }

    private fun click(id: Int) = controller.get().findViewById<View>(id).performClick()

    /**
     * This depends on the field keeping the name mp; renaming it in MainActivity breaks every test
     * that reads the player.
     */
    private fun player() = MainActivity::class.java.getDeclaredField("mp")
        .apply { isAccessible = true }.get(controller.get()) as MediaPlayer

    @Test
    fun tapPlaysSongAndTapWhilePlayingStartsItAgain() {
        click(R.id.play)
        assertEquals(R.raw.song, shadowOf(player()).sourceResId)
        assertTrue(player().isPlaying)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // Advancing the looper clock by 300 ms moves the shadow player from 0 to 300 ms into the
        // 1000 ms song, which the second tap then resets.
        assertEquals(300, player().currentPosition)
        click(R.id.play)
        shadowOf(Looper.getMainLooper()).idle()
        // A position of 0 that is still playing shows that a tap during playback restarts the song
        // rather than pausing or stopping it.
        assertEquals(0, player().currentPosition)
        assertTrue(player().isPlaying)
    }

    @Test
    fun screenOpensAndTapPlaysAtOnceWhileNetworkCheckIsSlow() {
        slow.createNewFile()
        val begun = System.currentTimeMillis()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        click(R.id.play)
        // Under the slow marker, creating the screen and tapping play together stay under 1000 ms,
        // so the network check cannot be blocking the main thread.
        assertTrue(System.currentTimeMillis() - begun < 1000)
        assertTrue(player().isPlaying)
    }

    @Test
    fun shareOpensChooserWithShareText() {
        click(R.id.share)
        val chooser = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(controller.get().getString(R.string.compartirUapo), send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun leavingFinishesScreenAndReleasesSound() {
        click(R.id.play)
        controller.pause().stop()
        assertTrue(controller.get().isFinishing)
        controller.destroy()
        // State END is the state the shadow player reaches after release, so destroy must release
        // the player it created.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).state)
    }

    @Test
    fun bannerLoadsOnlyWhenOnline() {
        Start.settle()
        // This first settle drains any offline check, so a count of 0 here means no banner is
        // requested without the network.
        assertEquals(0, Start.adsLogged("banner requested"))
        openOnline()
        assertEquals(1, Start.adsLogged("banner requested"))
    }

    @Test
    fun tapsOnlineShowAnInterstitialNowAndThenWhileSoundPlaysAndScreenStaysUnderIt() {
        openOnline()
        var taps = 0
        // The loop taps at most about 500 times, sleeping 20 ms in real time for the background
        // check and idling the looper for posted ad callbacks, until the stub logs a show.
        while (Start.adsLogged("interstitial shown") == 0 && taps++ < 500) {
            click(R.id.play)
            assertTrue(player().isPlaying)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        Start.settle()
        assertTrue(Start.adsLogged("interstitial shown") >= 1)
        // Equal counts mean that every interstitial requested has been shown once settle has run,
        // with none left loaded and unshown.
        assertEquals(Start.adsLogged("interstitial requested"), Start.adsLogged("interstitial shown"))

        // The interstitial covers the screen, which stops it.
        controller.pause().stop()
        // This is the opposite of leavingFinishesScreenAndReleasesSound: being stopped under an
        // interstitial must not finish the screen.
        assertFalse(controller.get().isFinishing)
    }
}
