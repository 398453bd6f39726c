/*
 * Checks whether the device exposes a loop-device mount point (only once root is detected) and
 * shows the outcome with spring-driven logo animation, a banner ad and an interstitial ad. Tapping
 * the check button starts hiding the logo, shows a loading message and, after a fixed delay,
 * either shows an interstitial that has finished loading or calls showResult directly. Closing the
 * interstitial reloads it and calls showResult half a second later. showResult runs two shell
 * probes and springs the logo back. Both springs map a value of 1 to a half-size transparent view
 * and 0 to a full-size opaque one.
 */
package com.galravik.loopdevicecheck

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.facebook.rebound.SimpleSpringListener
import com.facebook.rebound.Spring
import com.facebook.rebound.SpringSystem
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

import java.io.BufferedReader
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.InputStreamReader

class MainFragment : Fragment() {
    private lateinit var handler: Handler
    private lateinit var interstitialAd: InterstitialAd

    /**
     * Drives the logo's scale and alpha: 1.0 means hidden and 0.0 means fully shown. It is created
     * in initSpringAnimations, which must run before any tap or showResult uses it.
     */
    private lateinit var springLogo: Spring

    companion object {
        fun newInstance() = MainFragment()
        /**
         * Milliseconds between a check tap and showing the ad or the result.
         */
        const val DELAY_TIME: Long = 1500
        private const val LINUX_INSTALLER_PACKAGE_NAME = "com.zpwebsites.linuxonandroid"
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The interstitial's close callback reads handler, which is assigned only below. This
        // works because that callback can fire only after an ad is shown from a tap.
        loadInterstitial()
        loadBannerAd()
        initSpringAnimations()

        handler = Handler()

        this.view!!.findViewById<Button>(R.id.check_button).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                if (isLogoNotHidden()) {
                    playSpringAnimation()
                }
                this@MainFragment.view!!.findViewById<TextView>(R.id.status_textview).setText(R.string.loading)

                // Drops any callback still pending from an earlier tap, so rapid taps give one
                // result, 1500 ms after the last tap.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({
                    // An ad that is still loading is skipped rather than waited for. When an ad is
                    // shown, the result comes from onAdClosed instead of here.
                    if(interstitialAd.isLoaded) {
                        interstitialAd.show()
                    } else {
                        showResult()
                    }
                }, DELAY_TIME)
            }
        })

        this.view!!.findViewById<ImageButton>(R.id.ibBanner).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                openBanner()
            }
        })
    }

    private fun loadInterstitial() {
        interstitialAd = InterstitialAd(activity)
        interstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        interstitialAd.adListener = object: com.google.android.gms.ads.AdListener() {
            override fun onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial()
                // Shows the result 500 ms after the ad closes, while the next interstitial loads
                // for a later tap.
                handler.postDelayed({
                    showResult()
                }, 500)
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
            }
        }
        requestNewInterstitial()
    }

    /**
     * Does nothing once the activity is gone or finishing. Without root, the loop check is skipped
     * and the no-root message is shown. In both branches the logo spring targets 0 again, growing
     * it back, but it is visible only on success.
     */
    fun showResult() {
        if(activity != null && !activity!!.isFinishing) {
            if(isRoot()) {
                val loopDeviceExists = checkLoopDevice()

                view!!.findViewById<TextView>(R.id.status_textview).setText(
                        if (loopDeviceExists) R.string.success
                        else R.string.failure
                )
                view!!.findViewById<ImageView>(R.id.logo_imageview).visibility = if (loopDeviceExists) View.VISIBLE else View.GONE
                springLogo.setEndValue(0.0)
            } else {
                view!!.findViewById<TextView>(R.id.status_textview).setText(R.string.your_device_doesnt_have_root)
                view!!.findViewById<ImageView>(R.id.logo_imageview).visibility = View.GONE
                springLogo.setEndValue(0.0)
            }
        }
    }

    fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()
        interstitialAd.loadAd(adRequest)
    }

    fun playSpringAnimation() {
        springLogo.setEndValue(1.0)
    }

    /**
     * Counts as rooted when starting the su binary does not throw, for example with an IOException
     * when it is absent. The process is destroyed at once, without sending it commands or waiting
     * for it to exit.
     */
    private fun isRoot(): Boolean {
        var p: Process? = null
        try {
            p = Runtime.getRuntime().exec("su")
            return true
        } catch (e: Exception) {
            return false
        } finally {
            if (p != null) {
                try {
                    p.destroy()
                } catch (e: Exception) {
                }
            }
        }
    }

    fun isLogoNotHidden(): Boolean {
        // False only when the spring sits exactly at 1.0, so a tap while the logo is already fully
        // hidden skips restarting the animation.
        return springLogo.currentValue != 1.0
    }

    private fun initSpringAnimations() {
        //spring configs
        val springSystem = SpringSystem.create()
        //same for both
        springLogo = springSystem.createSpring()
        // Setting currentValue jumps straight to 1.0 without animating. No listener is attached
        // yet, so the view is updated by hand next.
        springLogo.currentValue = 1.0

        updateStatusUILogo(1.0f)
        // The banner starts at half size and transparent here; its spring grows it in below.
        updateStatusUIBanner(1.0f)

        //add listeners
        springLogo.addListener(object : SimpleSpringListener() {
            override fun onSpringUpdate(spring: Spring?) {
                // The listener hands the spring over as nullable, hence the !!; every tick
                // rescales the logo.
                updateStatusUILogo(spring!!.currentValue.toFloat())
            }
        })

        val springBanner = springSystem.createSpring()
        springBanner.currentValue = 1.0
        updateStatusUILogo(1.0f)
        springBanner.addListener(object : SimpleSpringListener() {
            override fun onSpringUpdate(spring: Spring?) {
                updateStatusUIBanner(spring!!.currentValue.toFloat())
            }
        })
        // Target 0 makes the banner spring grow it from half size to full size and fade it in,
        // once, at start.
        springBanner.setEndValue(0.0)
    }

    private fun loadBannerAd() {
        // Initializes the Mobile Ads SDK with the app id before the banner request is made.
        MobileAds.initialize(context, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX")

        val adRequest = AdRequest.Builder().build()
        val adView = view!!.findViewById<AdView>(R.id.ad_view)
        adView.loadAd(adRequest)
    }

    private fun updateStatusUILogo(value: Float) { // value between 0-1
        if (activity != null && !activity!!.isFinishing) {
            // Example: value 0.4 gives scale 0.8 and alpha 0.6. Rebound springs may overshoot, so
            // value can briefly leave 0..1, and scale and alpha follow it linearly.
            val scale = 1f - value * 0.5f
            view!!.findViewById<ImageView>(R.id.logo_imageview).scaleX = scale
            view!!.findViewById<ImageView>(R.id.logo_imageview).scaleY = scale
            view!!.findViewById<ImageView>(R.id.logo_imageview).alpha = 1f - value
        }
    }
    private fun updateStatusUIBanner(value: Float) { // value between 0-1
        // Same mapping as updateStatusUILogo, applied to the banner button.
        if (activity == null || activity!!.isFinishing) return
        val scale = 1f - value * 0.5f
        view!!.findViewById<ImageButton>(R.id.ibBanner).scaleX = scale
        view!!.findViewById<ImageButton>(R.id.ibBanner).scaleY = scale
        view!!.findViewById<ImageButton>(R.id.ibBanner).alpha = 1f - value
    }

    fun openBanner() {
        try {
            // Tries the Play Store app's market scheme first. If no app handles it, the catch
            // falls back to the web listing for the same package.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + LINUX_INSTALLER_PACKAGE_NAME)))
        } catch (e: ActivityNotFoundException) {
            startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$LINUX_INSTALLER_PACKAGE_NAME")
                    )
            )
        }
    }

    /**
     * Starts a plain shell, has it print its exported environment with export, then sends exit so
     * the output ends and readLine finally returns null. Returns true as soon as any line contains
     * LOOP_MOUNTPOINT; any exception is printed and the result stays false.
     */
    fun checkLoopDevice(): Boolean {
        var result = false
        var proc: Process? = null
        try {
            proc = Runtime.getRuntime().exec("sh")
            val os = DataOutputStream(proc.outputStream)
            os.writeBytes("export\n")
            os.flush()
            os.writeBytes("exit\n")
            os.flush()
            val reader = BufferedReader(InputStreamReader(DataInputStream(proc.inputStream)))
            var line: String? = reader.readLine()
            while (line != null) {
                if (line.contains("LOOP_MOUNTPOINT")) {
                    result = true
                    break
                }
                line = reader.readLine()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs on both success and failure so the shell process is not left running. After
            // exit it has normally ended already.
            proc?.destroy()
        }
        return result
    }
}
