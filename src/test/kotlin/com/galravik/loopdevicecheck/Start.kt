/*
 * Walks through the app once as a user would. It prints the status before and after tapping Check,
 * the result after three seconds, whether the logo is fully shown, and the banner's target. It
 * asserts nothing; the output is for reading.
 */
package com.galravik.loopdevicecheck

import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Starts the app on Robolectric and uses it as a person would: `mvn -q test -Dtest=Start`. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val status = activity.findViewById<TextView>(R.id.status_textview)
        println("Status: \"" + status.text + "\"")
        activity.findViewById<View>(R.id.check_button).performClick()
        println("After tapping Check: " + status.text)
        // Three seconds of looper time covers the delayed result and the logo animation.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        println("Result: " + status.text)
        val logo = activity.findViewById<View>(R.id.logo_imageview)
        // Being visible is not enough; alpha 1 confirms the fade-in finished.
        println("Logo shown: " + (logo.visibility == View.VISIBLE && logo.alpha == 1f))
        activity.findViewById<View>(R.id.ibBanner).performClick()
        println("Banner opens: " + shadowOf(activity).nextStartedActivity.dataString)
    }
}
