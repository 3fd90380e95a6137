package ixlevio.button.lightsaber

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
}
