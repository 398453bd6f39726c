/*
 * Robolectric tests drive MainActivity through its views. Each test taps the check button or the
 * banner, then advances the paused main looper with runClock so that delayed work and animations
 * run. It then asserts the status text, the logo's visibility, alpha and scale, or the URI of the
 * activity the banner starts.
 */
package com.galravik.loopdevicecheck

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own freshly set-up activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val loading = activity.getString(R.string.loading)
    /**
     * The getter looks the view up on every read, so each assertion sees the current text.
     */
    private val status get() = activity.findViewById<TextView>(R.id.status_textview).text.toString()
    private val logo get() = activity.findViewById<View>(R.id.logo_imageview)

    private fun tapCheck() = activity.findViewById<View>(R.id.check_button).performClick()
    private fun runClock(millis: Long) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    @Test
    fun checkShowsTheShellsAnswerOnceTheAdCloses() {
        tapCheck()
        assertEquals(loading, status)
        // The two steps pin the result to a window. At DELAY_TIME + 400 ms after the tap the
        // status still reads loading, and by DELAY_TIME + 600 ms it must show the answer.
        runClock(MainFragment.DELAY_TIME + 400)
        assertEquals(loading, status)
        runClock(200)
        // The code asks this machine's own shell: su on PATH for root, LOOP_MOUNTPOINT exported.
        val rooted = System.getenv("PATH").split(':').any { File(it, "su").canExecute() }
        val supported = rooted && System.getenv("LOOP_MOUNTPOINT") != null
        // Without root the root message wins; with root, an exported LOOP_MOUNTPOINT decides
        // success over failure.
        val expected = when {
            !rooted -> R.string.your_device_doesnt_have_root
            supported -> R.string.success
            else -> R.string.failure
        }
        assertEquals(activity.getString(expected), status)
        assertEquals(if (supported) View.VISIBLE else View.GONE, logo.visibility)
        // Three seconds later the logo's animation must have ended at full opacity and scale.
        runClock(3000)
        assertEquals(1f, logo.alpha)
        assertEquals(1f, logo.scaleX)
    }

    @Test
    fun aNewTapDropsThePendingResultAndHidesTheLogo() {
        tapCheck()
        runClock(3000)
        val result = status
        tapCheck()
        runClock(1000)
        tapCheck()
        // The result shows within 2100 ms of a tap, as the last step proves. Still loading 2900 ms
        // after the middle tap therefore means that tap's pending result was dropped.
        runClock(1900)
        assertEquals(loading, status)
        // Alpha 0 shows the new tap hid the earlier result's logo.
        assertEquals(0f, logo.alpha)
        runClock(200)
        assertEquals(result, status)
    }

    @Test
    fun noResultOnceTheActivityIsFinishing() {
        tapCheck()
        // Finishing before the delay ends must leave the status at loading.
        activity.finish()
        runClock(3000)
        assertEquals(loading, status)
    }

    @Test
    fun bannerGrowsInAndOpensTheInstallersMarketPage() {
        // The banner animates in without any tap.
        runClock(3000)
        val banner = activity.findViewById<View>(R.id.ibBanner)
        assertEquals(1f, banner.alpha)
        assertEquals(1f, banner.scaleX)
        banner.performClick()
        assertEquals("market://details?id=com.zpwebsites.linuxonandroid",
                shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun leavingWhileTheBannerGrowsInIsNoCrash() {
        // The activity is created and started but never resumed, then torn down. Running the clock
        // afterwards lets the pending banner animation fire after destroy, and the test passes
        // only if nothing throws.
        val starting = Robolectric.buildActivity(MainActivity::class.java).create().start()
        starting.get().finish()
        starting.stop().destroy()
        runClock(3000)
    }

    @Test
    fun bannerOpensTheWebStoreWithoutAMarketApp() {
        val web = Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.zpwebsites.linuxonandroid"))
        val store = ResolveInfo()
        store.activityInfo = ActivityInfo()
        store.activityInfo.packageName = "store"
        store.activityInfo.name = "Store"
        // Only the web URL resolves to an activity. checkActivities(true) makes starting an
        // unresolvable intent throw, so the market link fails and the web link must be started
        // instead.
        shadowOf(activity.packageManager).addResolveInfoForIntent(web, store)
        shadowOf(activity.application).checkActivities(true)
        activity.findViewById<View>(R.id.ibBanner).performClick()
        assertEquals(web.dataString, shadowOf(activity).nextStartedActivity.dataString)
    }
}
