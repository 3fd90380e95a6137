package ixlevio.button.lightsaber

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun offlineSplashOpensMainScreenAfterTwoSeconds() {
        val begun = System.currentTimeMillis()
        val (splash, main) = Start.launch()
        assertTrue(System.currentTimeMillis() - begun >= 2000)
        assertTrue(main is MainActivity)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun onlineSplashOpensMainScreenOnceInterstitialLoadsAndShowsIt() {
        val online = File("target/online")
        online.createNewFile()
        try {
            val (splash, main) = Start.launch()
            assertTrue(main is MainActivity)
            assertTrue(splash.isFinishing)
            assertEquals(1, ShadowLog.getLogsForTag("Ads").count { it.msg.startsWith("interstitial shown") })
        } finally {
            online.delete()
        }
    }
}
