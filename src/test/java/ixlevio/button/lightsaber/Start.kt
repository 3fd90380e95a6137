/*
 * Shared helpers that drive the app as a launcher would, plus a start test that can run on its
 * own. Tests call hostSound before any screen creates its player, launch or openLauncherScreen
 * with openNext to move from the splash to the next screen, adsLogged to count the ad stub's log
 * lines, and settle to let background network checks finish. The helpers run posted main-thread
 * work by idling the main looper explicitly, and they sleep in real time for work on other
 * threads.
 */
package ixlevio.button.lightsaber

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * The app's start in its host, Robolectric (README: `mvn test -Dtest=Start`). As a launcher does, it
 * takes the launch intent from the package manager and opens that screen, then the screen that it
 * starts, printing each one as it opens.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        launch()
        settle()
    }

    companion object {
        /** Robolectric decodes no audio: it is told of raw/song's own source, and of no other. */
        fun hostSound() {
            val app = RuntimeEnvironment.getApplication()
            // MediaInfo(1000, 0) gives the song a duration of 1000 ms and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.song}"),
                ShadowMediaPlayer.MediaInfo(1000, 0))
        }

        /** Gives the launcher's screen and the screen that it started. */
        fun launch(): Pair<Activity, Activity> {
            val first = openLauncherScreen()
            return Pair(first, openNext(first))
        }

        fun openLauncherScreen(): Activity {
            hostSound()
            val app = RuntimeEnvironment.getApplication()
            // The !! fails here if the manifest declares no launcher activity for the package.
            return open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        }

        /** Opens the screen that [first] starts, waiting up to 10 s for it. */
        fun openNext(first: Activity): Activity {
            var next: Intent? = null
            val deadline = System.currentTimeMillis() + 10_000
            // Each round waits 50 ms in real time and advances the looper clock by 50 ms. A 2000
            // ms splash delay therefore takes about 40 rounds, well inside the 10 s limit.
            while (next == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                next = shadowOf(first).nextStartedActivity
            }
            // If nothing has started by the deadline, next is still null and this throws.
            return open(next!!)
        }

        /** How many lines that the ad stand-in logged begin with [what]. */
        fun adsLogged(what: String) = ShadowLog.getLogsForTag("Ads").count { it.msg.startsWith(what) }

        /** Waits for the network checks begun so far (stubs/ping answers at once) and runs what they post. */
        fun settle() {
            // The 300 ms is a fixed wait, so checks that take longer are not covered.
            Thread.sleep(300)
            shadowOf(Looper.getMainLooper()).idle()
        }

        private fun open(intent: Intent): Activity {
            // Only explicit intents work here, and asSubclass throws if the named class is not an
            // Activity.
            val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(screen, intent).setup().get()
            println("Screen: ${screen.simpleName}")
            return activity
        }
    }
}
