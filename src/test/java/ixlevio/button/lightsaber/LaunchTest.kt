/*
 * Checks the launch path from the splash screen to MainActivity under different network
 * conditions, each set by creating marker files under target before calling Start. Start.launch
 * opens the launcher's screen and then whatever that screen starts. The assertions then check the
 * timing, that the splash is finishing, and how many interstitials the ad stub logged.
 */
package ixlevio.button.lightsaber

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val online = File("target/online")
    private val noFill = File("target/nofill")
    private val slow = File("target/slow")

    @After
    fun goOffline() {
        // Settling before the markers are deleted lets checks begun under this test's conditions
        // post and run now, not during the next test.
        Start.settle()
        online.delete()
        noFill.delete()
        slow.delete()
    }

    @Test
    fun offlineSplashOpensMainScreenAfterTwoSeconds() {
        val begun = System.currentTimeMillis()
        val (splash, main) = Start.launch()
        // Wall-clock time is used because openNext sleeps 50 ms for each 50 ms it advances the
        // looper, so a two-second splash delay also takes at least two real seconds.
        assertTrue(System.currentTimeMillis() - begun >= 2000)
        assertTrue(main is MainActivity)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun splashOpensAtOnceWhileNetworkCheckIsSlow() {
        slow.createNewFile()
        val begun = System.currentTimeMillis()
        val splash = Start.openLauncherScreen()
        // Only setup runs here, so staying under 1000 ms shows that a slow check does not hold up
        // opening the splash.
        assertTrue(System.currentTimeMillis() - begun < 1000)
        assertTrue(Start.openNext(splash) is MainActivity)
    }

    @Test
    fun onlineSplashOpensMainScreenOnceInterstitialLoadsAndShowsIt() {
        online.createNewFile()
        val (splash, main) = Start.launch()
        assertTrue(main is MainActivity)
        assertTrue(splash.isFinishing)
        assertEquals(1, Start.adsLogged("interstitial shown"))
    }

    @Test
    fun onlineSplashOpensMainScreenWhenNoInterstitialLoads() {
        online.createNewFile()
        noFill.createNewFile()
        val (splash, main) = Start.launch()
        assertTrue(main is MainActivity)
        assertTrue(splash.isFinishing)
        assertEquals(0, Start.adsLogged("interstitial shown"))
    }
}
